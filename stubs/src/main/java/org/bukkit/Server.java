// Stand-in for Bukkit's Server and a Minecraft server: loads the jars in plugins/, then plays one console line at a time.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's Server is an interface the server software implements; here it is a concrete class with
 * its own console-line loop.
 */
public class Server {
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	// Every player seen in this run, kept after they quit, as a server keeps their saved state.
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Set<String> online = new HashSet<String>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PrintStream out;
	private final CommandSender console;

	public Server(PrintStream out) {
		this.out = out;
		this.console = out::println;
		world("world");
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%n");
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (!server.handle(line)) {
				return;
			}
		}
		server.stop();
	}

	public void loadPlugin(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugins.add(plugin);
		plugin.onEnable();
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	// Plays one console line; false once the server has stopped.
	public boolean handle(String line) {
		String[] words = line.trim().split(" +");
		try {
			if (words[0].startsWith("/")) {
				command(console, words, 0);
			} else if (words.length > 1 && words[1].startsWith("/")) {
				command(online(words[0]), words, 1);
			} else {
				switch (words[0]) {
				case "join" -> join(words[1]);
				case "quit" -> {
					pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
					online.remove(words[1]);
				}
				case "op" -> player(words[1]).setOp(true);
				case "perm" -> player(words[1]).addPermission(words[2]);
				case "move" -> move(player(words[1]), words);
				case "hit" -> pluginManager.callEvent(new EntityDamageEvent(online(words[1]),
						EntityDamageEvent.DamageCause.valueOf(words.length > 2 ? words[2] : "ENTITY_ATTACK")));
				case "respawn" -> respawn(online(words[1]));
				case "wait" -> tick(Integer.parseInt(words[1]));
				case "where" -> where(player(words[1]));
				case "stop" -> {
					stop();
					return false;
				}
				default -> throw new IllegalArgumentException();
				}
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			out.println("Not understood: " + line);
		}
		return true;
	}

	private void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	private Player player(String name) {
		Player player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name);
		}
		return player;
	}

	private Player online(String name) {
		if (!online.contains(name)) {
			throw new IllegalArgumentException(name);
		}
		return players.get(name);
	}

	private void join(String name) {
		Player player = players.computeIfAbsent(name, key -> new Player(key, world("world").getSpawnLocation(), out));
		online.add(name);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void move(Player player, String[] words) {
		World world = words.length > 7 ? world(words[7]) : player.getWorld();
		player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
				Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6])));
	}

	private void respawn(Player player) {
		PlayerRespawnEvent event = new PlayerRespawnEvent(player, world("world").getSpawnLocation());
		pluginManager.callEvent(event);
		player.teleport(event.getRespawnLocation());
	}

	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			worlds.values().forEach(World::tick);
			scheduler.tick();
		}
	}

	private void where(Player player) {
		Location location = player.getLocation();
		out.println(player.getName() + " is in " + location.getWorld().getName() + " at " + location.getX() + ", "
				+ location.getY() + ", " + location.getZ() + ", " + location.getYaw() + ", " + location.getPitch());
	}

	private void command(CommandSender sender, String[] words, int at) {
		// Only the plugin.yml command key is matched, whereas Bukkit also accepts a command's
		// declared aliases.
		String label = words[at].substring(1).toLowerCase();
		String[] args = Arrays.copyOfRange(words, at + 1, words.length);
		for (JavaPlugin plugin : plugins) {
			Map<String, Object> command = plugin.getDescription().getCommands().get(label);
			if (command != null) {
				if (!plugin.onCommand(sender, new Command(label), label, args)) {
					// The usage is sent as written, and a missing usage prints "null"; Bukkit
					// replaces <command> with the label and sends nothing for an empty usage.
					sender.sendMessage(String.valueOf(command.get("usage")));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command");
	}
}
