// Stand-in for the Bukkit server: loads the plug-in from plugin.yml and takes console lines (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit's Server is an interface; this class reads console lines in main and fires chat events
 * synchronously on that thread, not asynchronously.
 */
public class Server {

	private final Map<String, Player> players = new LinkedHashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<String> commands = new ArrayList<>();
	private final CommandSender console = message -> System.out.println(message);
	private final Logger logger = new Logger(null, null) {
		@Override
		public void log(LogRecord record) {
			System.out.println(record.getMessage());
		}
	};
	private final JavaPlugin plugin;

	// Reads plugin.yml, creates the class that main: names and enables it
	public Server() throws Exception {
		Bukkit.server = this;
		String main = null;
		BufferedReader yml = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml")));
		for (String line; (line = yml.readLine()) != null;) {
			if (line.startsWith("main:")) {
				main = line.substring(5).trim();
			} else if (line.matches("  \\S+:")) {
				commands.add(line.trim().replace(":", ""));
			}
		}
		yml.close();
		plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			server.console(line);
		}
		server.plugin.onDisable();
	}

	// One console line: join NAME [op], quit NAME, NAME: /command args, NAME: text, /command args
	public void console(String line) throws Exception {
		String[] words = line.split(" ");
		int colon = line.indexOf(": ");
		if (line.startsWith("/")) {
			command(console, line);
		} else if (words[0].equals("join")) {
			players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op")));
		} else if (words[0].equals("quit")) {
			fire(new PlayerQuitEvent(players.get(words[1])));
			players.remove(words[1]);
		} else if (colon > 0) {
			Player player = players.get(line.substring(0, colon));
			String text = line.substring(colon + 2);
			if (text.startsWith("/")) {
				command(player, text);
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
				fire(event);
				if (!event.isCancelled()) {
					for (Player online : players.values()) {
						// Sent to every online player as "<name> text", with no format string or
						// recipient set, unlike Bukkit.
						online.sendMessage("<" + player.getName() + "> " + text);
					}
				}
			}
		}
	}

	// Hands a command that plugin.yml declares to the plug-in
	private void command(CommandSender sender, String line) {
		String[] words = line.substring(1).split(" ");
		if (!commands.contains(words[0])) {
			sender.sendMessage("Unknown command.");
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage("/" + words[0]);
		}
	}

	// Calls each listener's @EventHandler method that takes this event
	private void fire(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Every matching handler runs in registration order, with no EventPriority or
				// ignoreCancelled, unlike Bukkit.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	/**
	 * This Server serves as the PluginManager; registerEvents ignores its plugin argument.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public Logger getLogger() {
		return logger;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
