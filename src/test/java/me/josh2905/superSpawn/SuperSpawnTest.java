/*
 * Drives the plugin through a scripted server. Each test first clears the plugins and "World one"
 * folders. It then starts a fresh Server that writes into one shared buffer, loads the plugin
 * through the test's own class loader and feeds console lines. play empties the buffer before each
 * batch, so each assertion sees only that batch's output. Tests also seed or read config.yml,
 * spawn.txt and players.txt directly, often while the server runs, to show when the plugin reads
 * or writes them.
 */
package me.josh2905.superSpawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Plays the stand-in server's console lines over the plugin, loaded from plugin.yml as the server loads it.
class SuperSpawnTest {
	/**
	 * These paths are relative to the working directory, which is also where the plugin's config
	 * file is resolved, because JavaPlugin builds it from a relative "plugins" folder.
	 */
	private static final String CONFIG = "plugins/SuperSpawn/config.yml", SPAWN = "plugins/SuperSpawn/spawn.txt";
	/**
	 * This is what "where" prints after a teleport to the point that setSpawn writes: whole
	 * coordinates come back as doubles, and yaw and pitch as floats.
	 */
	private static final String AT_SPAWN = "Steve is in world at 12.0, 65.0, -3.0, 93.0, -10.0\n";
	private static final String AT_X0 = "Steve is in world at 0.0, 65.0, -3.0, 93.0, -10.0\n";
	/**
	 * The buffer outlives restarts, because start wraps the same buffer in a new PrintStream.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void clean() throws IOException {
		// "World one" is the default "Name of main map", and the copy test creates it as a folder.
		for (String folder : new String[] { "plugins", "World one" }) {
			if (Files.exists(Path.of(folder))) {
				try (var paths = Files.walk(Path.of(folder))) {
					// Reverse path order deletes children before their parents, because
					// File.delete does nothing to a directory that is not empty.
					paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
				}
			}
		}
	}

	/**
	 * A second call in one test builds a new Server over the files left on disk, which imitates a
	 * restart; the old server is disabled only if "stop" was played.
	 */
	private void start(String... lines) throws Exception {
		server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
		server.loadPlugin(getClass().getClassLoader());
		play(lines);
	}

	/**
	 * The buffer is reset before the lines run, so output from earlier lines, including start's,
	 * is not returned.
	 */
	private String play(String... lines) {
		output.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	private static void write(String path, String text) throws IOException {
		Files.createDirectories(Path.of(path).getParent());
		Files.writeString(Path.of(path), text);
	}

	private static String read(String path) throws IOException {
		return Files.readString(Path.of(path));
	}

	/**
	 * The stored format is x,y,z,yaw,pitch,world as whole numbers.
	 */
	private static void setSpawn() throws IOException {
		write(SPAWN, "12,65,-3,93,-10,world");
	}

	@Test
	void enableWritesDefaultFiles() throws Exception {
		start();
		// Keys are written in the order the defaults were added.
		assertEquals("SuperSpawn:\n  Spawn warmup in seconds: 0\n  No spawn in battle: false\n  Spawn message: spawned.\n"
				+ "  Language(english/german): english\n  Firstspawn message: Welcome to our Server!\n"
				+ "  Name of main map: World one\n  Copy already joined players: false\n", read(CONFIG));
		// This default file counts as no spawn set, as refusalsAndUsage shows.
		assertEquals("0,0,0,0,0,0", read(SPAWN));
		assertEquals("", read("plugins/SuperSpawn/players.txt"));
	}

	@Test
	void copiesAlreadyJoinedPlayersOnceTheMainMapIsThere() throws Exception {
		// Only one key is given; the other keys are filled from the defaults when the config is
		// saved.
		write(CONFIG, "SuperSpawn:\n  Copy already joined players: true\n");
		start();
		assertTrue(read(CONFIG).contains("Copy already joined players: true"));
		// The copy waits until the main map's players folder exists; then the names are written
		// with CRLF line ends and the flag is switched back off so the copy runs once.
		write("World one/players/Notch.dat", "");
		start();
		assertEquals("Notch\r\n", read("plugins/SuperSpawn/players.txt"));
		assertTrue(read(CONFIG).contains("Copy already joined players: false"));
	}

	@Test
	void setSuperSpawnStoresThePointTruncatedTowardZero() throws Exception {
		start("join Steve", "op Steve");
		// 12.7 becomes 12, -3.9 becomes -3 and -10.5 becomes -10. Flooring would give -4 and -11.
		// The "nether" world is created by the move.
		assertEquals("[Steve] §eSuperSpawn set!\n", play("move Steve 12.7 65.2 -3.9 93.9 -10.5 nether", "Steve /setsuperspawn"));
		assertEquals("12,65,-3,93,-10,nether", read(SPAWN));
	}

	@Test
	void superSpawnTeleportsToTheStoredPoint() throws Exception {
		// Permission nodes are lowercased both when granted and when checked, so this grants
		// SuperSpawn.goto.
		start("join Steve", "perm Steve superspawn.goto");
		setSpawn();
		assertEquals("[Steve] §espawned.\n" + AT_SPAWN, play("Steve /superspawn", "where Steve"));
		// Rewriting spawn.txt while the server runs changes the next teleport, and an x of 0 is
		// still treated as a set spawn.
		write(SPAWN, "0,65,-3,93,-10,world");
		assertEquals("[Steve] §espawned.\n" + AT_X0, play("Steve /superspawn", "where Steve"));
	}

	@Test
	void refusalsAndUsage() throws Exception {
		start("join Steve");
		String refused = "[Steve] §cYou don't have permission to use this command.\n";
		// Steve is neither op nor granted either node, so both commands are refused.
		assertEquals(refused + refused, play("Steve /setsuperspawn", "Steve /superspawn"));
		assertEquals("[Steve] §cPlayer was not teleported: no superspawn was set.\n", play("op Steve", "Steve /superspawn"));
		// Extra arguments get only the usage line from plugin.yml. From the console, /superspawn
		// also gets its usage, printed with no name prefix.
		assertEquals("[Steve] /setsuperspawn\n[Steve] /superspawn\n/superspawn\n",
				play("Steve /setsuperspawn here", "Steve /superspawn now", "/superspawn"));
		// Refused and usage-only calls leave spawn.txt untouched.
		assertEquals("0,0,0,0,0,0", read(SPAWN));
	}

	@Test
	void superSpawnWaitsForTheWarmup() throws Exception {
		// 3 seconds is 60 ticks at 20 per second: after 59 ticks Steve is still at the world
		// spawn, and the 60th tick runs the teleport.
		write(CONFIG, "SuperSpawn:\n  Spawn warmup in seconds: 3\n");
		start("join Steve", "perm Steve SuperSpawn.goto");
		setSpawn();
		assertEquals("[Steve] §eWarming up for 3 seconds\nSteve is in world at 0.0, 64.0, 0.0, 0.0, 0.0\n",
				play("Steve /superspawn", "wait 59", "where Steve"));
		assertEquals("[Steve] §espawned.\n" + AT_SPAWN, play("wait 1", "where Steve"));
		// With noWarmupSpawn the teleport is immediate and no warmup line is sent.
		assertEquals("[Steve] §espawned.\n", play("perm Steve SuperSpawn.allow.noWarmupSpawn", "Steve /superspawn"));
	}

	@Test
	void superSpawnIsRefusedForAHundredTicksAfterAnAttack() throws Exception {
		write(CONFIG, "SuperSpawn:\n  No spawn in battle: true\n");
		// After this the world clock reads 10, not 0, when the hits happen.
		start("join Steve", "perm Steve SuperSpawn.goto", "wait 10");
		setSpawn();
		// FALL damage does not count as battle.
		assertEquals("[Steve] §espawned.\n", play("hit Steve FALL", "Steve /superspawn"));
		// "hit" defaults to ENTITY_ATTACK. 100 ticks after the hit the spawn is still refused, and
		// one tick later it is allowed.
		assertEquals("[Steve] §cyou are not allowed to spawn in battle!\n", play("hit Steve", "wait 100", "Steve /superspawn"));
		assertEquals("[Steve] §espawned.\n", play("wait 1", "Steve /superspawn"));
		// spawnInBattle overrides the refusal straight after an attack.
		assertEquals("[Steve] §espawned.\n", play("hit Steve", "perm Steve SuperSpawn.allow.spawnInBattle", "Steve /superspawn"));
	}

	@Test
	void germanMessages() throws Exception {
		write(CONFIG, "SuperSpawn:\n  Language(english/german): german\n  No spawn in battle: true\n  Spawn warmup in seconds: 1\n");
		start("join Steve");
		// Trace: no node gives a refusal, goto alone finds no spawn set, set stores the point, a
		// hit blocks the spawn, and 101 ticks later the 1-second warmup starts.
		assertEquals("[Steve] §cDu hast keine Berrechtigung diesen Befehl auszuführen.\n"
				+ "[Steve] §cSpieler wurde nicht teleportiert: Kein SuperSpawn wurde gesetzt.\n[Steve] §eSuperSpawn gesetzt!\n"
				+ "[Steve] §cDu kannst im Kampf nicht spawnen!\n[Steve] §eWarte noch 1 Sekunden, um zu spawnen.\n",
				play("Steve /superspawn", "perm Steve SuperSpawn.goto", "Steve /superspawn", "perm Steve SuperSpawn.set",
						"move Steve 5 64 5 0 0", "Steve /setsuperspawn", "wait 10", "hit Steve", "Steve /superspawn", "wait 101",
						"Steve /superspawn"));
	}

	@Test
	void firstJoinIsListedAndSentToTheSpawn() throws Exception {
		setSpawn();
		start();
		assertEquals("[Steve] §eWelcome to our Server!\n" + AT_SPAWN, play("join Steve", "where Steve"));
		assertEquals("Steve\r\n", read("plugins/SuperSpawn/players.txt"));
		// Rejoining prints nothing, because only a first join is greeted and sent to the spawn.
		assertEquals("", play("quit Steve", "join Steve"));
		write(SPAWN, "0,65,-3,93,-10,world");
		// A new player's first join reads the rewritten spawn.txt.
		assertEquals(("[Steve] §eWelcome to our Server!\n" + AT_X0).replace("Steve", "Alex"), play("join Alex", "where Alex"));
	}

	@Test
	void returningPlayerIsPutBackWhereTheyQuit() throws Exception {
		// "move" works on a player who has quit, so the rejoin has to restore the quit position 7,
		// 70, 7 for the assertion to hold.
		start("join Steve", "move Steve 7 70 7 0 0", "quit Steve", "move Steve 1 1 1 0 0");
		assertEquals("Steve is in world at 7.0, 70.0, 7.0, 0.0, 0.0\n", play("join Steve", "where Steve"));
	}

	@Test
	void respawnIsAtTheSuperSpawnOnceSet() throws Exception {
		start("join Steve", "move Steve 9 9 9 0 0");
		// With no spawn set, respawn leaves the world spawn 0, 64, 0 in place.
		assertEquals("Steve is in world at 0.0, 64.0, 0.0, 0.0, 0.0\n", play("respawn Steve", "where Steve"));
		setSpawn();
		assertEquals(AT_SPAWN, play("respawn Steve", "where Steve"));
		write(SPAWN, "0,65,-3,93,-10,world");
		assertEquals(AT_X0, play("respawn Steve", "where Steve"));
	}

	@Test
	void editedSettingsAreKeptAndUsedAfterARestart() throws Exception {
		start("join Steve", "stop");
		write(CONFIG, "SuperSpawn:\n  Spawn message: Home!\n");
		setSpawn();
		start();
		// The edited key keeps its place and missing defaults are appended after it, because set
		// adds new keys at the end of a LinkedHashMap.
		assertTrue(read(CONFIG).contains("Spawn message: Home!\n  Spawn warmup in seconds: 0\n"));
		assertEquals("[Steve] §eHome!\n", play("join Steve", "op Steve", "Steve /superspawn"));
		assertEquals("12,65,-3,93,-10,world", read(SPAWN));
	}

	@Test
	void disableSavesTheConfigAndLogs() throws Exception {
		List<String> logged = new ArrayList<String>();
		// The filter returns add's result, which is true, so records are still logged while their
		// messages are collected.
		Logger.getLogger("Minecraft").setFilter(record -> logged.add(record.getMessage()));
		start();
		// Deleting the file shows that stop writes the config back from memory.
		Files.delete(Path.of(CONFIG));
		play("stop");
		// The "Minecraft" logger is global, so the filter is removed before other tests run.
		Logger.getLogger("Minecraft").setFilter(null);
		assertTrue(read(CONFIG).contains("Spawn message: spawned."));
		assertTrue(logged.contains("[SuperSpawn] disabled."));
	}
}
