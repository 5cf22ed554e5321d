// Stand-in for Bukkit's PluginManager: hands each event to the listeners registered for its type.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Registration> registrations = new ArrayList<Registration>();

	/**
	 * The plugin argument is ignored, whereas Bukkit ties each listener to its plugin.
	 */
	public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
		registrations.add(new Registration(type, listener, priority));
		// The sort is stable, so listeners of one priority keep the order they came in.
		registrations.sort(Comparator.comparing(Registration::priority));
	}

	public void callEvent(Event event) {
		// A listener's exception propagates here, whereas Bukkit catches and logs it.
		for (Registration registration : registrations) {
			if (registration.type() != event.getType()) {
				continue;
			}
			switch (event.getType()) {
			case PLAYER_JOIN -> ((PlayerListener) registration.listener()).onPlayerJoin((PlayerJoinEvent) event);
			case PLAYER_QUIT -> ((PlayerListener) registration.listener()).onPlayerQuit((PlayerQuitEvent) event);
			case PLAYER_RESPAWN -> ((PlayerListener) registration.listener()).onPlayerRespawn((PlayerRespawnEvent) event);
			case ENTITY_DAMAGE -> ((EntityListener) registration.listener()).onEntityDamage((EntityDamageEvent) event);
			}
		}
	}

	private record Registration(Event.Type type, Listener listener, Event.Priority priority) {
	}
}
