/* Stands in for a Bukkit server, which these machines cannot fetch: it loads one plug-in and runs its commands. */
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** Every line the console showed, without colour codes. */
	public final List<String> console = new ArrayList<String>();
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender consoleSender = new CommandSender("CONSOLE");
	private final JavaPlugin plugin;

	/** Loads the plug-in that plugin.yml names, with its data folder in pluginsFolder, and enables it. */
	public Server(File pluginsFolder) throws ReflectiveOperationException {
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		String name = (String) description.get("name");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, name, new File(pluginsFolder, name));
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put(command.toString().toLowerCase(), new Command(command.toString()));
		}
		plugin.onEnable();
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return consoleSender;
	}

	/** The online player of that name; a new name comes online. */
	public Player player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(name));
		}
		return players.get(name);
	}

	/** Runs a command line, its leading / optional; the plug-in's own commands go to its onCommand. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			log(sender.getName() + " ran /" + String.join(" ", words));
		} else {
			plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.messages.add(message);
		}
		log(message);
	}

	public void log(String line) {
		String shown = plain(line);
		console.add(shown);
		System.out.println(shown);
	}

	public static String plain(String text) {
		return text.replaceAll("\u00a7.", "");
	}

	public void stop() {
		plugin.onDisable();
	}

	/** Runs console lines, "name: /command" as that player, and 20 ticks a second, until "stop" or the end of input. */
	public static void main(String[] args) throws Exception {
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			Scanner in = new Scanner(System.in);
			while (in.hasNextLine()) {
				lines.add(in.nextLine());
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		Server server = new Server(new File("plugins"));
		for (long nextTick = System.currentTimeMillis();;) {
			String line = lines.poll(nextTick - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if ("stop".equals(line)) {
				break;
			}
			try {
				if (line == null) {
					server.scheduler.tick();
					nextTick += 50;
				} else if (line.matches("\\w+: .*")) {
					String[] typed = line.split(": ", 2);
					server.dispatchCommand(server.player(typed[0]), typed[1]);
				} else if (!line.trim().isEmpty()) {
					server.dispatchCommand(server.consoleSender, line);
				}
			} catch (RuntimeException e) {
				server.log("Error running " + (line == null ? "a task" : line) + ": " + e);
			}
		}
		server.stop();
	}
}
