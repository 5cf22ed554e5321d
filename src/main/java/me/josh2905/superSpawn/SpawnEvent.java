/*
 * Waits for a configured warmup, then teleports the player to the stored location, sends the
 * configured spawn message and logs the move; build one per teleport and call run to schedule it.
 */
package me.josh2905.superSpawn;

import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SpawnEvent{
	private int delay;
	private Player player;
	private Location loc;
	private SuperSpawn plugin;
	Logger log = Logger.getLogger("Minecraft");
	
	public SpawnEvent(Location loc,Player player,SuperSpawn plugin){
		this.loc = loc;
		this.player = player;
		this.plugin = plugin;
		// Converts the configured seconds to server ticks at 20 per second, so a 3 second warmup
		// waits 60 ticks.
		this.delay = plugin.getConfig().getInt("SuperSpawn.Spawn warmup in seconds") * 20;
	}

	public void run(){
		plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
            public void run(){
            	player.teleport(loc);
            	player.sendMessage(ChatColor.YELLOW+plugin.getConfig().getString("SuperSpawn.Spawn message"));
            	log.info("[SuperSpawn]"+player.getName()+" teleported to SuperSpawn");
            }
		}, delay);
	}
	
}
