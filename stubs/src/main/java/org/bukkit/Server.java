// Stand-in for the Paper server, not the server itself: the host that loads one plug-in jar,
// enables it, and turns console lines into its events and commands in one world named "world".
package org.bukkit;

import com.destroystokyo.paper.event.block.BlockDestroyEvent;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.block.sign.Side;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Server implements PluginManager {

  /**
   * The server whose plug-in is being created: JavaPlugin takes it from here.
   */
  public static Server loading;

  public final PluginMeta meta;
  public final File dataFolder;
  public final Logger logger;
  private final PrintStream out;
  private final Logger serverLogger;
  private final CommandSender console;
  private final World world = new World("world");
  private final Map<List<Integer>, Block> blocks = new HashMap<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private final List<Listener> listeners = new ArrayList<>();
  private final JavaPlugin plugin;
  private boolean enabled = true;

  /**
   * Reads plugin.yml through the loader, creates the main class with its data folder in
   * pluginsFolder/name, and enables it. Log records and replies are printed to out.
   */
  @SuppressWarnings("unchecked")
  public Server(final ClassLoader loader, final File pluginsFolder, final PrintStream out)
      throws IOException, ReflectiveOperationException {
    final Map<String, Object> yaml;
    try (final var in = loader.getResourceAsStream("plugin.yml")) {
      yaml = new Yaml().load(in);
    }
    this.meta = new PluginMeta(
        (String) yaml.get("name"),
        (String) yaml.get("main"),
        String.valueOf(yaml.get("version")),
        (List<String>) yaml.getOrDefault("authors", List.of()));
    for (final var name : ((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet()) {
      this.commands.put(name, new PluginCommand());
    }
    this.out = out;
    this.dataFolder = new File(pluginsFolder, this.meta.getName());
    this.logger = this.logger("[" + this.meta.getName() + "] ");
    this.serverLogger = this.logger("");
    this.console = new CommandSender() {
      @Override
      public void sendMessage(final Component message) {
        out.println(PlainTextComponentSerializer.plainText().serialize(message));
      }
    };
    loading = this;
    this.plugin = (JavaPlugin) loader.loadClass(this.meta.getMainClass()).getConstructor().newInstance();
    this.plugin.onEnable();
  }

  /**
   * Starts the plug-in jar named by the first argument and answers console lines until stop or the
   * end of input.
   */
  public static void main(final String[] args) throws Exception {
    final var jar = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
    final var server = new Server(jar, new File("plugins"), System.out);
    final var input = new BufferedReader(new InputStreamReader(System.in));
    for (var line = input.readLine(); line != null && server.console(line); line = input.readLine()) {
      // Each line is answered by console.
    }
    server.disablePlugin(server.plugin);
  }

  /**
   * Prints one line a record, with its level where that is not INFO, and the stack trace of its
   * exception.
   */
  private Logger logger(final String prefix) {
    final var logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override
      public void publish(final LogRecord record) {
        final var level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
        Server.this.out.println(prefix + level + record.getMessage());
        if (record.getThrown() != null) {
          record.getThrown().printStackTrace(Server.this.out);
        }
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    return logger;
  }

  public PluginManager getPluginManager() {
    return this;
  }

  public PluginCommand getPluginCommand(final String name) {
    return this.commands.get(name);
  }

  /**
   * The plugin argument is ignored; Bukkit ties the listener to that plug-in and unregisters it on
   * disable, which this stub imitates only through the enabled check in fire.
   */
  @Override
  public void registerEvents(final Listener listener, final Plugin plugin) {
    this.listeners.add(listener);
  }

  @Override
  public void disablePlugin(final Plugin plugin) {
    // Whatever plug-in is passed, this stub disables its only plug-in, and only once.
    if (this.enabled) {
      this.enabled = false;
      this.plugin.onDisable();
    }
  }

  /**
   * Answers one console line; false once it is stop. See the README for the lines.
   */
  public boolean console(final String line) {
    final var words = line.split(" ", 7);
    try {
      if (line.startsWith("/") || line.startsWith("tab /")) {
        this.command(line.substring(line.indexOf('/') + 1), line.startsWith("tab"));
        return true;
      }
      switch (words[0]) {
        case "place" -> {
          final var key = this.key(words, 1);
          final var location = new Location(this.world, key.get(0), key.get(1), key.get(2));
          this.blocks.put(key, new Block(location, Material.valueOf(words[4])));
        }
        case "edit" -> {
          final var block = this.block(words, 2);
          final var side = Side.valueOf(words[5].toUpperCase(Locale.ROOT));
          final var texts = (words.length > 6 ? words[6] : "").split("\\|", -1);
          final var written = new ArrayList<Component>();
          for (var i = 0; i < 4; i++) {
            written.add(Component.text(i < texts.length ? texts[i] : ""));
          }
          final var lines = List.copyOf(written);
          this.fire(new SignChangeEvent(block, this.player(words[1]), side, lines));
          // Written whatever the handlers did, since this stub's event can be neither cancelled
          // nor changed, whereas Bukkit writes the event's possibly edited lines and skips a
          // cancelled change.
          block.setLines(side, lines);
        }
        case "break" -> {
          final var block = this.block(words, 2);
          this.fire(new BlockBreakEvent(block, this.player(words[1])));
          this.blocks.values().remove(block);
        }
        case "destroy" -> {
          final var block = this.block(words, 1);
          this.fire(new BlockDestroyEvent(block));
          this.blocks.values().remove(block);
        }
        case "stop" -> {
          this.disablePlugin(this.plugin);
          return false;
        }
        default -> throw new IllegalArgumentException(
            "lines are place, edit, break, destroy, /<command>, tab /<command> and stop");
      }
      this.out.println("ok");
    } catch (final RuntimeException exception) {
      this.out.println("Could not run '" + line + "': " + exception.getMessage());
    }
    return true;
  }

  private List<Integer> key(final String[] words, final int from) {
    return List.of(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
  }

  private Block block(final String[] words, final int from) {
    final var key = this.key(words, from);
    final var block = this.blocks.get(key);
    if (block == null) {
      throw new IllegalArgumentException("no block at " + key);
    }
    return block;
  }

  private Player player(final String name) {
    return () -> name;
  }

  /**
   * Calls each @EventHandler method of each listener whose one parameter takes the event, while
   * the plug-in is enabled.
   */
  private void fire(final Object event) {
    // Handlers run in declared-method order, ignoring priority and ignoreCancelled, while Bukkit
    // orders them by priority from LOWEST to MONITOR.
    for (final var listener : this.enabled ? this.listeners : List.<Listener>of()) {
      for (final var method : listener.getClass().getDeclaredMethods()) {
        if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
            && method.getParameterTypes()[0].isInstance(event)) {
          try {
            method.setAccessible(true);
            method.invoke(listener, event);
          } catch (final InvocationTargetException | IllegalAccessException exception) {
            this.serverLogger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + this.meta.getName(),
                exception.getCause());
          }
        }
      }
    }
  }

  /**
   * Runs, or with tab lists the completions of, a command line as the console. An executor's
   * exception is logged and the sender told of an internal error.
   */
  private void command(final String text, final boolean tab) {
    final var words = text.split(" ", -1);
    final var command = this.enabled ? this.commands.get(words[0]) : null;
    final var args = Arrays.copyOfRange(words, 1, words.length);
    if (command == null) {
      this.out.println("Unknown command: /" + words[0]);
    } else if (tab) {
      this.out.println(command.tabComplete(this.console, words[0], args));
    } else {
      try {
        command.execute(this.console, words[0], args);
      } catch (final RuntimeException exception) {
        this.serverLogger.log(Level.SEVERE, "Unhandled exception running /" + text, exception);
        this.console.sendMessage(Component.text("An internal error occurred while running this command"));
      }
    }
  }
}
