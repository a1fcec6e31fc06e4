/*
 * Holds the sign-log settings as an immutable snapshot rebuilt on each load, and formats console
 * lines and webhook JSON bodies from its templates. Console templates are plain strings with
 * placeholders such as <player>, <sign>, <world>, <x>, <y> and <z>, plus <old> and <new> for edits
 * or <front> and <back> for removals. Webhook templates are nested maps copied out of the YAML.
 * Each call deep-copies the template, replaces placeholders in every string it contains, and
 * serializes the result with Gson.
 */
package com.zalsaria.play.peanutSignLogs.config;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Sign logging configuration and message templates.
 */
@NullMarked
public final class Config extends BaseConfig {

  private static final Gson GSON = new Gson();

  /**
   * Volatile so that a reload hands the whole new snapshot at once to event handlers reading it;
   * before the first load it holds empty values with the webhook disabled.
   */
  private volatile Snapshot snapshot = Snapshot.empty();

  public Config(final Plugin plugin) {
    super(plugin, "config.yml");
  }

  @Override
  public void load(final boolean loadDefaults) {
    super.load(loadDefaults);
    // The snapshot is rebuilt only after the base load succeeds; Snapshot.from throws
    // NullPointerException if a required key is missing even from the defaults, and the old
    // snapshot stays in place.
    this.snapshot = Snapshot.from(this.config);
  }

  @Override
  public void load() {
    this.load(true);
  }

  /**
   * Keys are cast to String and would throw ClassCastException otherwise. Maps, lists and nested
   * configuration sections are copied recursively as Maps and Lists; other values stay shared.
   */
  private static Map<String, Object> deepCopy(final Map<?, ?> map) {
    final var copy = new LinkedHashMap<String, Object>(map.size());
    for (final var entry : map.entrySet()) {
      copy.put((String) entry.getKey(), deepCopyValue(entry.getValue()));
    }
    return copy;
  }

  private static Object deepCopyValue(final Object value) {
    return switch (value) {
      case final Map<?, ?> map -> deepCopy(map);
      // ConfigurationSection values are flattened into plain maps so that Gson and walkAndReplace
      // see only Maps, Lists and scalars.
      case final ConfigurationSection section -> deepCopy(section.getValues(false));
      case final List<?> list -> deepCopyList(list);
      default -> value;
    };
  }

  private static List<Object> deepCopyList(final List<?> list) {
    final var copy = new ArrayList<Object>(list.size());
    for (final var value : list) {
      copy.add(deepCopyValue(value));
    }
    return copy;
  }

  public String emptyText() {
    return this.snapshot.emptyText();
  }

  public String emptyPlayer() {
    return this.snapshot.emptyPlayer();
  }

  public String consoleEdited(
      final Player player,
      final Material material,
      final Location location,
      final String oldText,
      final String newText) {
    // Edits always come with a player, so <player> takes that player's name.
    return this.applyEditedPlaceholders(
        this.snapshot.consoleEditedTemplate(),
        player,
        material,
        location,
        oldText,
        newText);
  }

  public String consoleRemoved(
      final @Nullable Player player,
      final Material material,
      final Location location,
      final String front,
      final String back) {
    // For removals from BlockDestroyEvent the player is null, and <player> becomes the configured
    // empty.player text.
    return this.applyRemovedPlaceholders(
        this.snapshot.consoleRemovedTemplate(),
        player,
        material,
        location,
        front,
        back);
  }

  public boolean webhookEnabled() {
    return this.snapshot.webhookEnabled();
  }

  public String webhookUrl() {
    return this.snapshot.webhookUrl();
  }

  public String webhookEdited(
      final Player player,
      final Material material,
      final Location location,
      final String oldText,
      final String newText) {
    // The copy matters because walkAndReplace changes the map in place; without it, the first
    // event's values would overwrite the placeholders in the stored template.
    final var body = deepCopy(this.snapshot.webhookEditedTemplate());
    walkAndReplace(body, s -> this.applyEditedPlaceholders(s, player, material, location, oldText, newText));
    return GSON.toJson(body);
  }

  public String webhookRemoved(
      final @Nullable Player player,
      final Material material,
      final Location location,
      final String front,
      final String back) {
    final var body = deepCopy(this.snapshot.webhookRemovedTemplate());
    walkAndReplace(body, s -> this.applyRemovedPlaceholders(s, player, material, location, front, back));
    return GSON.toJson(body);
  }

  private String applyPlaceholders(
      final String template,
      final @Nullable Player player,
      final Material material,
      final Location location) {
    // Fails with NullPointerException if the location has no world.
    final var world = Objects.requireNonNull(location.getWorld(), "location.world");
    // Coordinates are block coordinates, so a location at x 10.7, y 64.0, z -5.2 fills <x>, <y>
    // and <z> with 10, 64 and -6.
    return template
        .replace("<player>", player == null ? this.emptyPlayer() : player.getName())
        .replace("<sign>", material.name())
        .replace("<world>", world.getName())
        .replace("<x>", String.valueOf(location.getBlockX()))
        .replace("<y>", String.valueOf(location.getBlockY()))
        .replace("<z>", String.valueOf(location.getBlockZ()));
  }

  private String applyEditedPlaceholders(
      final String template,
      final Player player,
      final Material material,
      final Location location,
      final String oldText,
      final String newText) {
    // An empty side text is shown as the configured empty.text value rather than as an empty
    // string.
    return this.applyPlaceholders(template, player, material, location)
        .replace("<old>", oldText.isEmpty() ? this.emptyText() : oldText)
        .replace("<new>", newText.isEmpty() ? this.emptyText() : newText);
  }

  private String applyRemovedPlaceholders(
      final String template,
      final @Nullable Player player,
      final Material material,
      final Location location,
      final String front,
      final String back) {
    return this.applyPlaceholders(template, player, material, location)
        .replace("<front>", front.isEmpty() ? this.emptyText() : front)
        .replace("<back>", back.isEmpty() ? this.emptyText() : back);
  }

  @SuppressWarnings("unchecked")
  private void walkAndReplace(final Map<String, Object> map, final UnaryOperator<String> replacer) {
    for (final var entry : map.entrySet()) {
      final var value = entry.getValue();

      switch (value) {
        case final String s -> entry.setValue(replacer.apply(s));
        case final Map<?, ?> m -> this.walkAndReplace((Map<String, Object>) m, replacer);
        case final List<?> l -> entry.setValue(this.walkAndReplaceList(l, replacer));
        default -> { }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private List<Object> walkAndReplaceList(final List<?> list, final UnaryOperator<String> replacer) {
    final var result = new ArrayList<Object>(list.size());

    for (final var value : list) {
      switch (value) {
        case final String s -> result.add(replacer.apply(s));
        case final Map<?, ?> m -> {
          this.walkAndReplace((Map<String, Object>) m, replacer);
          result.add(m);
        }
        case final List<?> l -> result.add(this.walkAndReplaceList(l, replacer));
        default -> result.add(value);
      }
    }

    return result;
  }

  private record Snapshot(
      String emptyText,
      String emptyPlayer,
      String consoleEditedTemplate,
      String consoleRemovedTemplate,
      boolean webhookEnabled,
      String webhookUrl,
      Map<String, Object> webhookEditedTemplate,
      Map<String, Object> webhookRemovedTemplate) {

    private static Snapshot empty() {
      return new Snapshot("", "", "", "", false, "", Map.of(), Map.of());
    }

    private static Snapshot from(final YamlConfiguration config) {
      // Every string key and both webhook sections are required; webhook.enabled is the only
      // optional key and reads as false when absent.
      return new Snapshot(
          Objects.requireNonNull(config.getString("empty.text")),
          Objects.requireNonNull(config.getString("empty.player")),
          Objects.requireNonNull(config.getString("console.edited")),
          Objects.requireNonNull(config.getString("console.removed")),
          config.getBoolean("webhook.enabled"),
          Objects.requireNonNull(config.getString("webhook.url")),
          deepCopy(Objects.requireNonNull(config.getConfigurationSection("webhook.edited")).getValues(false)),
          deepCopy(Objects.requireNonNull(config.getConfigurationSection("webhook.removed")).getValues(false)));
    }
  }
}
