/*
 * Loads the plugin's chat messages from messages.yml and keeps them as MiniMessage components in a
 * snapshot that is swapped on each load. The prefix is parsed first and offered as a <prefix> tag
 * to the reloaded and help messages, which are fully rendered at load time. The version message
 * stays a raw template and is rendered on each call, since it needs the plugin's version and
 * authors.
 */
package com.zalsaria.play.peanutSignLogs.config;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jspecify.annotations.NullMarked;

/**
 * Plugin message configuration and cached message components.
 */
@NullMarked
public final class Messages extends BaseConfig {

  private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

  private volatile Snapshot snapshot = Snapshot.empty();

  public Messages(final Plugin plugin) {
    super(plugin, "messages.yml");
  }

  @Override
  public void load(final boolean loadDefaults) {
    super.load(loadDefaults);
    this.snapshot = Snapshot.from(this.config);
  }

  @Override
  public void load() {
    this.load(true);
  }

  public Component prefix() {
    return this.snapshot.prefix();
  }

  public Component version(final PluginMeta meta) {
    final var current = this.snapshot;
    final var authors = String.join(", ", meta.getAuthors());
    // With an empty author list the joined string is blank and the fixed fallback name is used;
    // two authors give a comma-separated pair such as "A, B".
    final var authorText = authors.isBlank() ? "exampledev" : authors;

    // Unparsed placeholders insert the version and authors as literal text, so tag-like characters
    // in them are not interpreted; <authors> and <author> both resolve to the same text.
    return MINI_MESSAGE.deserialize(
        current.versionTemplate(),
        Placeholder.component("prefix", current.prefix()),
        Placeholder.unparsed("version", meta.getVersion()),
        Placeholder.unparsed("authors", authorText),
        Placeholder.unparsed("author", authorText));
  }

  public Component reloaded() {
    return this.snapshot.reloaded();
  }

  public Component help() {
    return this.snapshot.help();
  }

  private record Snapshot(
      Component prefix,
      String versionTemplate,
      Component reloaded,
      Component help) {

    private static Snapshot empty() {
      return new Snapshot(Component.empty(), "", Component.empty(), Component.empty());
    }

    private static Snapshot from(final YamlConfiguration config) {
      final var prefix = MINI_MESSAGE.deserialize(Objects.requireNonNull(config.getString("prefix")));
      final var prefixPlaceholder = Placeholder.component("prefix", prefix);

      return new Snapshot(
          prefix,
          Objects.requireNonNull(config.getString("version")),
          MINI_MESSAGE.deserialize(
              Objects.requireNonNull(config.getString("reloaded")),
              prefixPlaceholder),
          MINI_MESSAGE.deserialize(
              Objects.requireNonNull(config.getString("help")),
              prefixPlaceholder));
    }
  }
}
