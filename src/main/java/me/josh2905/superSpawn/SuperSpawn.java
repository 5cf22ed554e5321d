/*
 * Bukkit plugin entry point that keeps one server-wide spawn point in a text file and teleports
 * players to it on command. On enable it loads config defaults, registers the player and entity
 * listeners, creates plugins/SuperSpawn/ with spawn.txt and players.txt, and can fill players.txt
 * once from the main map's players folder. /setsuperspawn writes the sender's location to
 * spawn.txt, and /superspawn reads it back. A teleport can be refused during battle, using the
 * entity listener's recorded time, or delayed through SpawnEvent when a warmup is set. The config
 * field is filled in onEnable, so every config read depends on onEnable running first.
 */
package me.josh2905.superSpawn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperSpawn extends JavaPlugin {
	private final SuperSpawnPlayerListener playerListener = new SuperSpawnPlayerListener(this);
	/**
	 * Besides receiving damage events, this listener is queried by onCommand for a player's last
	 * recorded battle time.
	 */
	private final SuperSpawnEntityListener entityListener = new SuperSpawnEntityListener(this);
	Logger log = Logger.getLogger("Minecraft");
	File configFile;
	/**
	 * Null until loadConfiguration runs in onEnable.
	 */
	FileConfiguration config;

	public SuperSpawn() {

	}

	public void onDisable() {
		// Writes the in-memory config, including the reset import flag, back to config.yml on
		// shutdown.
		this.saveConfig();
		this.log.info("[SuperSpawn] disabled.");
	}

	public void onEnable() {
		this.log.info("[SuperSpawn] enabled.");
		// Must come before the config reads further down in this method, because it assigns the
		// config field.
		loadConfiguration();
		// Register our events
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvent(Event.Type.PLAYER_JOIN, this.playerListener,
				Event.Priority.Highest, this);
		pm.registerEvent(Event.Type.PLAYER_RESPAWN, this.playerListener,
				Event.Priority.Lowest, this);
		pm.registerEvent(Event.Type.PLAYER_QUIT, this.playerListener,
				Event.Priority.Normal, this);

		pm.registerEvent(Event.Type.ENTITY_DAMAGE, this.entityListener,
				Event.Priority.Normal, this);

		// Create plugin folder
		boolean success = (new File("plugins/SuperSpawn/")).mkdir();
		if (success) {
			this.log.info("[SuperSpawn] Directory: plugins/SuperSpawn/ created");
		}

		// Check for files
		try {
			// createNewFile is true only for a newly created file, so an existing spawn is never
			// overwritten here.
			success = (new File("plugins/SuperSpawn/spawn.txt")).createNewFile();
			if (success) {
				this.log.info("[SuperSpawn] File spawn.txt created");
				Writer output = new FileWriter(
						"plugins/SuperSpawn/spawn.txt", true);
				// Same six-field layout /setsuperspawn writes (x,y,z,yaw,pitch,world), but this
				// all-zero line acts as the "no spawn set" marker checked in onCommand.
				output.write("0,0,0,0,0,0");
				output.close();

				this.log.info("[SuperSpawn] setting spawn to default.");
			}
			success = (new File("plugins/SuperSpawn/players.txt"))
					.createNewFile();
			if (success) {
				this.log.info("[SuperSpawn] File: players.txt created");
			}

			// One-time import of players who joined before the plugin was installed.
			if (this.config.getBoolean("SuperSpawn.Copy already joined players")) {
				File dir = new File(this.config
						.getString("SuperSpawn.Name of main map") + "/players/");
				File[] files = dir.listFiles();
				// listFiles() is null when the map folder doesn't exist
				if (files != null) {
					Writer output = new FileWriter(
							"plugins/SuperSpawn/players.txt", false);
					for (File f : files) {
						String fileName = f.getName();
						// Strips the extension from each player file, e.g. "Steve.dat" becomes
						// "Steve".
						String playerName = fileName.substring(0, fileName.lastIndexOf("."));
						output.write(playerName + "\r\n");
					}
					output.close();
					System.out.println("[SuperSpawn] Added already joined players.");
					// Clearing the flag and saving stops the import from running again on the next
					// enable.
					this.config.set("SuperSpawn.Copy already joined players", false);
					this.saveConfig();
				}
			}
		} catch (IOException x) {
			// Any IOException skips the remaining steps of the try block; enabling still finishes.
			System.out.println(x.toString());
		}
	}

	public void loadConfiguration() {
		this.config = getConfig();
		// Each call registers a default and, on a fresh install, also sets the value explicitly.
		addNode("SuperSpawn.Spawn warmup in seconds", 0);
		addNode("SuperSpawn.No spawn in battle", false);
		addNode("SuperSpawn.Spawn message", "spawned.");
		addNode("SuperSpawn.Language(english/german)", "english");
		addNode("SuperSpawn.Firstspawn message", "Welcome to our Server!");
		addNode("SuperSpawn.Name of main map", "World one");
		addNode("SuperSpawn.Copy already joined players", false);

		// With copyDefaults, keys missing from an existing config.yml are filled from the defaults
		// when it is saved.
		this.config.options().copyDefaults(true);
		this.saveConfig();
	}

	private void addNode(String key, Object value) {
		File configFile = new File("plugins" + File.separator
				+ getDescription().getName() + File.separator + "config.yml");
		this.config.addDefault(key, value);
		// If config.yml already exists, only the default is registered, so values a user edited
		// are kept.
		if (!configFile.exists()) {
			this.config.set(key, value);
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		// Stays false for non-player senders and for calls with arguments, so Bukkit then shows
		// the command's usage text.
		boolean succeed = false;
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("setsuperspawn")) {
				// Operators pass even without the permission node.
				if (!player.hasPermission("SuperSpawn.set") && !player.isOp()) {
					player.sendMessage(ChatColor.RED
							+ "You don't have permission to use this command.");
					// True after a refusal so no usage text follows the error message.
					succeed = true;
				} else {
					if (args.length == 0) {
						try {
							Writer output = new FileWriter(
									"plugins/SuperSpawn/spawn.txt", false);
							output.flush();
							// Int casts truncate toward zero, e.g. x = -12.7 is stored as -12 and
							// y = 64.9 as 64.
							output.write((int) player.getLocation().getX() + ","
									+ (int) player.getLocation().getY() + ","
									+ (int) player.getLocation().getZ() + ","
									+ (int) player.getLocation().getYaw() + ","
									+ (int) player.getLocation().getPitch()
									+ "," + player.getWorld().getName());
							output.close();
							succeed = true;
							// Any language value other than "german" falls back to English.
							if (this.config.getString(
									"SuperSpawn.Language(english/german)")
									.equalsIgnoreCase("german")) {
								player.sendMessage(ChatColor.YELLOW
										+ "SuperSpawn gesetzt!");
							} else {
								player.sendMessage(ChatColor.YELLOW
										+ "SuperSpawn set!");
							}
							this.log.info("[SuperSpawn] was changed by "
									+ player.getName());
						} catch (IOException e) {

							this.log.info(e.toString());

						}
					}
				}

			}
			if (cmd.getName().equalsIgnoreCase("superspawn")) {
				if (!player.hasPermission("SuperSpawn.goto") && !player.isOp()) {
					if (this.config.getString(
							"SuperSpawn.Language(english/german)")
							.equalsIgnoreCase("german")) {
						player.sendMessage(ChatColor.RED
								+ "Du hast keine Berrechtigung diesen Befehl auszuführen.");
					} else {
						player.sendMessage(ChatColor.RED
								+ "You don't have permission to use this command.");
					}
					succeed = true;
				} else {
					if (args.length == 0) {

						try {
							BufferedReader br = new BufferedReader(
									new FileReader("plugins/SuperSpawn/spawn.txt"));
							// Only the first line is read; it holds the whole spawn record.
							String ln = br.readLine();
							String[] coords = ln.split("\\,");
							br.close();
							// The "0,0,0,0,0,0" default written on first enable is read as "no spawn set".
							if (!ln.equals("0,0,0,0,0,0")) {
								// coords[5] is the world name, looked up on the server; the other
								// five fields are parsed as ints.
								Location loc = new Location(getServer()
										.getWorld(coords[5]), Integer
										.parseInt(coords[0]), Integer.parseInt(coords[1]),
										Integer.parseInt(coords[2]), Integer.parseInt(coords[3]),
										Integer.parseInt(coords[4]));

								// The battle check runs only when the option is on, the listener
								// has a nonzero time for the player, and the player lacks the
								// bypass permission.
								if (this.config.getBoolean("SuperSpawn.No spawn in battle")
										&& this.entityListener.getPlayerTime(player) != 0
										&& !player.hasPermission("SuperSpawn.allow.spawnInBattle")) {
									int pTime = this.entityListener
											.getPlayerTime(player);
									int sTime = (int) player.getWorld().getTime();
									int amount = 100;
									// Refuses the spawn if the recorded time is at most 100 ticks
									// before the current world time, e.g. pTime 1000 with sTime
									// 1050 is refused, while sTime 1150 passes; if sTime is below
									// pTime the check fails and the spawn goes ahead.
									if (pTime + amount >= sTime
											&& pTime <= sTime) {
										if (this.config.getString(
												"SuperSpawn.Language(english/german)")
												.equalsIgnoreCase("german")) {
											player.sendMessage(ChatColor.RED
													+ "Du kannst im Kampf nicht spawnen!");
										} else {
											player.sendMessage(ChatColor.RED
													+ "you are not allowed to spawn in battle!");
										}
									} else {
										// A zero warmup or the noWarmupSpawn permission skips the
										// delay and teleports at once.
										if (this.config.getInt("SuperSpawn.Spawn warmup in seconds") != 0
												&& !player
														.hasPermission("SuperSpawn.allow.noWarmupSpawn")) {
											if (this.config.getString(
													"SuperSpawn.Language(english/german)")
													.equalsIgnoreCase("german")) {
												player.sendMessage(ChatColor.YELLOW
														+ "Warte noch "
														+ this.config.getInt("SuperSpawn.Spawn warmup in seconds")
														+ " Sekunden, um zu spawnen.");
											} else {
												player.sendMessage(
														ChatColor.YELLOW
																+ "Warming up for "
																+ this.config.getInt("SuperSpawn.Spawn warmup in seconds")
																+ " seconds");
											}
											// SpawnEvent receives the target, the player and this
											// plugin; its run() is called here directly.
											new SpawnEvent(loc, player, this).run();
										} else {
											// ##############################
											// SPAWNING
											// ##############################
											player.teleport(loc);
											player.sendMessage(ChatColor.YELLOW
													+ this.config.getString("SuperSpawn.Spawn message"));
											this.log.info("[SuperSpawn]"
													+ player.getName()
													+ " teleported to SuperSpawn");
										}
									}
								} else {
									// Same warmup-or-teleport choice as the in-battle branch, used
									// when the battle check does not apply.
									if (this.config.getInt("SuperSpawn.Spawn warmup in seconds") != 0
											&& !player
													.hasPermission("SuperSpawn.allow.noWarmupSpawn")) {
										if (this.config.getString(
												"SuperSpawn.Language(english/german)")
												.equalsIgnoreCase("german")) {
											player.sendMessage(ChatColor.YELLOW
													+ "Warte noch "
													+ this.config.getInt("SuperSpawn.Spawn warmup in seconds")
													+ " Sekunden, um zu spawnen.");
										} else {
											player.sendMessage(ChatColor.YELLOW
													+ "Warming up for "
													+ this.config.getInt("SuperSpawn.Spawn warmup in seconds")
													+ " seconds");
										}
										new SpawnEvent(loc, player, this).run();
									} else {
										// ##############################
										// SPAWNING
										// ##############################
										player.teleport(loc);
										player.sendMessage(ChatColor.YELLOW
												+ this.config.getString("SuperSpawn.Spawn message"));
										this.log.info("[SuperSpawn]"
												+ player.getName()
												+ " teleported to SuperSpawn");
									}
								}
							} else {
								if (this.config.getString("SuperSpawn.Language(english/german)")
										.equalsIgnoreCase("german")) {
									player.sendMessage(ChatColor.RED
											+ "Spieler wurde nicht teleportiert: Kein SuperSpawn wurde gesetzt.");
								} else {
									player.sendMessage(ChatColor.RED
											+ "Player was not teleported: no superspawn was set.");
								}
							}
							// Set even when the spawn was refused or unset, since the player
							// already got a message.
							succeed = true;
						} catch (IOException e) {

							// On a read failure succeed stays false, so the usage text is shown
							// after the log entry.
							this.log.info(e.toString());

						}
					}
				}
			}
		}
		return succeed;
	}

}
