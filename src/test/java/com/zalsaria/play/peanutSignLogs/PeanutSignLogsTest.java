/*
 * Starts the plug-in in a Server over a fresh temporary plugins folder, with every log record and
 * reply printed into one shared buffer. Each test then feeds it console lines that place, edit,
 * break and destroy blocks, or run and complete the command, and checks the printed text. Each
 * test must call start first. console clears the buffer, so startup output can be read only before
 * the first console call.
 */
package com.zalsaria.play.peanutSignLogs;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Drives the plug-in through the stand-in host as a server would: console lines fire its events
 * and run its command, and what it logs and replies is read back.
 */
class PeanutSignLogsTest {

  /**
   * The plug-in's logger, the server's logger and the console's replies all print here, so one
   * string holds log lines and replies alike.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  /**
   * A new folder per test, so the data folder starts empty unless start writes config.yml into it.
   */
  @TempDir
  private Path plugins;
  private Server server;

  /**
   * Writes config.yml into the data folder before the first start, unless it is null.
   */
  private void start(final String config) throws Exception {
    if (config != null) {
      Files.createDirectories(this.dataFolder());
      Files.writeString(this.dataFolder().resolve("config.yml"), config);
    }
    // Constructing the server reads plugin.yml and the main class through this class loader and
    // enables the plug-in at once, so a config written afterwards is only seen on reload.
    this.server = new Server(this.getClass().getClassLoader(), this.plugins.toFile(), new PrintStream(this.output, true, UTF_8));
  }

  private Path dataFolder() {
    return this.plugins.resolve("PeanutSignLogs");
  }

  /**
   * Runs console lines and gives what they printed.
   */
  private String console(final String... lines) {
    // Cleared first so that startup messages and earlier lines are not returned; strip drops the
    // final line break.
    this.output.reset();
    for (final var line : lines) {
      this.server.console(line);
    }
    return this.output.toString(UTF_8).strip();
  }

  @Test
  void firstStartCopiesTheBundledFilesAndEnables() throws Exception {
    this.start(null);
    assertTrue(Files.exists(this.dataFolder().resolve("config.yml")));
    assertTrue(Files.exists(this.dataFolder().resolve("messages.yml")));
    assertEquals("[PeanutSignLogs] peanut-sign-logs enabled", this.output.toString(UTF_8).strip());
  }

  /**
   * The first value makes webhook.edited a string instead of a mapping; the second opens a list
   * that never closes, so it is not valid YAML.
   */
  @ParameterizedTest
  @ValueSource(strings = {"webhook:\n  edited: not a section\n", "console: [\n"})
  void configWithoutARequiredSectionOrNotYamlLeavesThePluginDisabled(final String config) throws Exception {
    this.start(config);
    final var log = this.output.toString(UTF_8);
    assertTrue(log.contains("[PeanutSignLogs] SEVERE: Failed to load peanut-sign-logs configuration"));
    assertTrue(log.contains("[PeanutSignLogs] peanut-sign-logs disabled"));
    // Once disabled the plug-in's handlers are not called, so the edit must log nothing.
    assertFalse(this.console("place 0 0 0 OAK_SIGN", "edit Steve 0 0 0 front Hi").contains("edited"));
  }

  @Test
  void logsAnEditWithOldAndNewTextKeepingSignTextLiteral() throws Exception {
    this.start(null);
    // Pipes split the text into lines, and the log joins them with spaces: "Hello" and "<player>"
    // give "Hello <player>", kept as written rather than filled in, while the first edit's "Hi" is
    // the old text.
    assertTrue(this.console("place -3 64 7 OAK_SIGN", "edit Steve -3 64 7 front Hi", "edit Alex -3 64 7 front Hello|<player>")
        .contains("[PeanutSignLogs] Alex edited OAK_SIGN in world at -3 64 7: \"Hi\" -> \"Hello <player>\""));
  }

  @Test
  void logsRemovalsWithBothSidesAndTheEmptyPlayerText() throws Exception {
    this.start(null);
    // A removal lists both sides and names the player who broke the sign.
    assertTrue(this.console("place 1 2 3 OAK_SIGN", "edit Steve 1 2 3 front A", "edit Steve 1 2 3 back B", "break Alex 1 2 3")
        .contains("[PeanutSignLogs] Alex removed OAK_SIGN in world at 1 2 3: front \"A\", back \"B\""));
    // destroy has no player, and the back side, never written, shows as (blank).
    assertTrue(this.console("place 4 5 6 OAK_WALL_SIGN", "edit Steve 4 5 6 front C", "destroy 4 5 6")
        .contains("[PeanutSignLogs] (no player) removed OAK_WALL_SIGN in world at 4 5 6: front \"C\", back \"(blank)\""));
  }

  @Test
  void blankEditsAndBreakingOtherBlocksLogNothing() throws Exception {
    this.start(null);
    // Each line prints just ok: an edit to empty text and breaking a block that is not a sign log
    // nothing.
    assertEquals("ok\nok\nok\nok", this.console("place 0 0 0 OAK_SIGN", "edit Steve 0 0 0 back ", "place 1 1 1 STONE", "break Steve 1 1 1"));
  }

  @Test
  void postsEditsAsJsonWithEveryStringFilled() throws Exception {
    // Capacity one, filled from the HTTP server's thread; polling with a timeout makes a missing
    // post fail instead of hanging.
    final var bodies = new ArrayBlockingQueue<String>(1);
    // Port 0 lets the system choose a free port, read back into the config below.
    final var http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", exchange -> {
      bodies.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
          + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    http.start();
    try {
      // Placeholders are filled in every string of the template, nested ones included, while the
      // number 3 is sent unchanged; a fresh sign's old text is (blank).
      this.start("""
          webhook:
            enabled: true
            url: http://127.0.0.1:%d/
            edited:
              content: <player> wrote <new>
              embed: {title: <sign> at <x> <y> <z>}
              fields: [<old>, 3]
          """.formatted(http.getAddress().getPort()));
      this.console("place 1 2 3 OAK_SIGN", "edit Steve 1 2 3 front Hi");
      assertEquals("application/json {\"content\":\"Steve wrote Hi\",\"embed\":{\"title\":\"OAK_SIGN at 1 2 3\"},\"fields\":[\"(blank)\",3]}",
          bodies.poll(10, TimeUnit.SECONDS));
    } finally {
      // Stopped even when the assertion fails, so the port is freed.
      http.stop(0);
    }
  }

  @Test
  void invalidWebhookUrlLogsAWarning() throws Exception {
    // The warning must appear among the lines that the edit printed.
    this.start("webhook:\n  enabled: true\n  url: not a url\n");
    assertTrue(this.console("place 0 0 0 OAK_SIGN", "edit Steve 0 0 0 front Hi")
        .contains("[PeanutSignLogs] WARNING: Invalid webhook URL"));
  }

  @Test
  void commandShowsHelpAndVersion() throws Exception {
    this.start(null);
    final var help = this.console("/peanut-sign-logs");
    assertTrue(help.startsWith("peanut-sign-logs: commands:"));
    assertEquals(help, this.console("/peanut-sign-logs nope"));
    assertEquals("peanut-sign-logs: version 1.0.0 by exampledev", this.console("/peanut-sign-logs version"));
  }

  @Test
  void reloadPicksUpAChangedConfigAndKeepsItWhenTheFileBreaks() throws Exception {
    this.start(null);
    // Replaces the console edit template, which the reload must pick up.
    Files.writeString(this.dataFolder().resolve("config.yml"), "console:\n  edited: changed to <new>\n");
    assertEquals("peanut-sign-logs: config.yml and messages.yml reloaded", this.console("/peanut-sign-logs reload"));
    Files.writeString(this.dataFolder().resolve("config.yml"), "console: [\n");
    // A config that is not YAML makes the reload fail, so no reply comes, yet the earlier settings
    // stay in force, as the next edit shows.
    assertFalse(this.console("/peanut-sign-logs reload").contains("reloaded"));
    assertTrue(this.console("place 0 0 0 OAK_SIGN", "edit Steve 0 0 0 front Hi").contains("[PeanutSignLogs] changed to Hi"));
  }

  @Test
  void completesTheFirstArgumentOnly() throws Exception {
    this.start(null);
    // Matching ignores case; a trailing space makes an empty argument that matches every
    // subcommand; a second argument gets nothing.
    assertEquals("[reload]", this.console("tab /peanut-sign-logs RE"));
    assertEquals("[help, reload, version]", this.console("tab /peanut-sign-logs "));
    assertEquals("[]", this.console("tab /peanut-sign-logs reload "));
  }
}
