// Stand-in for Bukkit's World: a named world with its own spawn point and a clock in ticks.
package org.bukkit;

public class World {
	private final String name;
	private final Location spawn;
	private long time;

	public World(String name) {
		this.name = name;
		this.spawn = new Location(this, 0, 64, 0, 0, 0);
	}

	public String getName() {
		return name;
	}

	public long getTime() {
		return time;
	}

	public Location getSpawnLocation() {
		return spawn;
	}

	void tick() {
		time++;
	}
}
