// Stand-in for the old Bukkit PlayerListener: a plugin overrides the player events it wants.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
	public void onPlayerJoin(PlayerJoinEvent event) {
	}

	public void onPlayerQuit(PlayerQuitEvent event) {
	}

	public void onPlayerRespawn(PlayerRespawnEvent event) {
	}
}
