// Stand-in for Bukkit's BukkitScheduler: runs tasks on the server's tick once their delay has passed.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long now;

	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(new Task(now + delay, task));
	}

	public void tick() {
		now++;
		List<Task> due = tasks.stream().filter(task -> task.at() <= now).toList();
		tasks.removeAll(due);
		due.forEach(task -> task.task().run());
	}

	private record Task(long at, Runnable task) {
	}
}
