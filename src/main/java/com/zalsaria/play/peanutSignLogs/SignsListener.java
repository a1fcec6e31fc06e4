/*
 * Turns sign edits and sign removals into log lines on the server console and, when enabled, into
 * JSON posts to a webhook. Each event handler reads the sign's text from its block state, flattens
 * the component lines into one plain string per side, and hands the strings to logEdit or
 * logRemove, which skip signs with no text on either side. publish then writes the console text
 * built by Config. Only if the webhook is enabled does it build the JSON body and post it
 * asynchronously on a shared HttpClient.
 */
package com.zalsaria.play.peanutSignLogs;

import com.destroystokyo.paper.event.block.BlockDestroyEvent;
import com.zalsaria.play.peanutSignLogs.config.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Listener that logs sign-related edits to the console and optional webhook.
 */
@NullMarked
public final class SignsListener implements Listener {

  private static final PlainTextComponentSerializer PLAIN_SERIALIZER = PlainTextComponentSerializer.plainText();
  /**
   * One client is shared by every request; the connect timeout bounds setting up a connection,
   * while REQUEST_TIMEOUT bounds each whole request.
   */
  private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
      .connectTimeout(Duration.ofSeconds(5))
      .build();
  private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(10);

  private final Config config;
  private final Logger logger;

  public SignsListener(final Config config, final Logger logger) {
    this.config = config;
    this.logger = logger;
  }

  /**
   * Serializes each component to plain text, drops lines that serialize to empty, trims the rest
   * and joins them with single spaces; for example, lines "Hi", "", " there " and "" give "Hi
   * there", and all-empty lines give the empty string that callers test for.
   */
  private static String joinComponentLines(final List<Component> lines) {
    final var builder = new StringBuilder();
    var first = true;

    for (final var line : lines) {
      final var text = PLAIN_SERIALIZER.serialize(line);
      if (text.isEmpty()) {
        continue;
      }
      if (!first) {
        builder.append(' ');
      }
      builder.append(text.trim());
      first = false;
    }

    return builder.toString();
  }

  private static void sendWebhook(final Logger logger, final String url, final String body) {
    final HttpRequest request;
    try {
      // URI.create throws IllegalArgumentException on a malformed URL, so a bad configured URL is
      // logged and no request is sent.
      request = HttpRequest.newBuilder()
          .uri(URI.create(url))
          .timeout(REQUEST_TIMEOUT)
          .header("Content-Type", "application/json")
          .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8))
          .build();
    } catch (final IllegalArgumentException exception) {
      logger.log(Level.WARNING, "Invalid webhook URL", exception);
      return;
    }

    // The send is asynchronous so the event thread never waits on the network; the response body
    // is discarded and only the status is checked, so 204 passes while 301 or 404 is logged as a
    // warning.
    HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
        .whenComplete((response, throwable) -> {
          if (throwable != null) {
            logger.log(Level.WARNING, "Failed to send webhook", throwable);
            return;
          }

          final var status = response.statusCode();
          if (status < 200 || status >= 300) {
            logger.log(Level.WARNING, "Webhook returned HTTP " + status);
          }
        });
  }

  @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
  private void onSignChange(final SignChangeEvent event) {
    // Returns early when the block's state is not a sign; the old lines are read from the block
    // state for the side being edited, and the new lines come from the event.
    if (!(event.getBlock().getState() instanceof final Sign initSignEntity)) {
      return;
    }

    this.logEdit(
        event.getPlayer(),
        initSignEntity.getBlock().getType(),
        initSignEntity.getLocation(),
        initSignEntity.getSide(event.getSide()).lines(),
        event.lines());
  }

  /*
   * Removals are logged from both BlockBreakEvent and BlockDestroyEvent. BlockDestroyEvent has no player,
   * so those removals are logged with a null player.
   */
  @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
  private void onSignRemove(final BlockBreakEvent event) {
    // Both sides are read because removing the sign loses the text on each; the player here is the
    // one breaking the block.
    if (!(event.getBlock().getState() instanceof final Sign removedSign)) {
      return;
    }

    this.logRemove(
        event.getPlayer(),
        removedSign.getBlock().getType(),
        removedSign.getLocation(),
        removedSign.getSide(Side.FRONT).lines(),
        removedSign.getSide(Side.BACK).lines());
  }

  @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
  private void onSignRemove(final BlockDestroyEvent event) {
    if (!(event.getBlock().getState() instanceof final Sign removedSign)) {
      return;
    }

    this.logRemove(
        null,
        removedSign.getBlock().getType(),
        removedSign.getLocation(),
        removedSign.getSide(Side.FRONT).lines(),
        removedSign.getSide(Side.BACK).lines());
  }

  private void logEdit(
      final Player player,
      final Material material,
      final Location location,
      final List<Component> oldLines,
      final List<Component> newLines) {
    final var oldText = joinComponentLines(oldLines);
    final var newText = joinComponentLines(newLines);
    // An edit with no text both before and after is not logged.
    if (oldText.isEmpty() && newText.isEmpty()) {
      return;
    }

    this.publish(
        this.config.consoleEdited(player, material, location, oldText, newText),
        () -> this.config.webhookEdited(player, material, location, oldText, newText));
  }

  private void logRemove(
      final @Nullable Player player,
      final Material material,
      final Location location,
      final List<Component> frontLines,
      final List<Component> backLines) {
    final var front = joinComponentLines(frontLines);
    final var back = joinComponentLines(backLines);
    if (front.isEmpty() && back.isEmpty()) {
      return;
    }

    this.publish(
        this.config.consoleRemoved(player, material, location, front, back),
        () -> this.config.webhookRemoved(player, material, location, front, back));
  }

  /**
   * The webhook body is passed as a Supplier so that its deep copy and JSON serialization happen
   * only when the webhook is enabled.
   */
  private void publish(final String consoleMessage, final Supplier<String> webhookBody) {
    this.logger.info(consoleMessage);
    if (this.config.webhookEnabled()) {
      sendWebhook(this.logger, this.config.webhookUrl(), webhookBody.get());
    }
  }
}
