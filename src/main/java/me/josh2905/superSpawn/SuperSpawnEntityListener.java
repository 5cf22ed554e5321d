/*
 * Records the world time of each player's latest entity attack while the no-spawn-in-battle
 * setting is on; getPlayerTime reads it back, returning 0 for a player with no recorded hit.
 */
package me.josh2905.superSpawn;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;

public class SuperSpawnEntityListener extends EntityListener{
	private SuperSpawn plugin;
	/**
	 * Static, so every listener instance shares one map; each new hit overwrites the player's
	 * entry and this class never removes entries.
	 */
	private static HashMap<Player,Integer> lastHitTimes = new HashMap<Player,Integer>();
	
	public SuperSpawnEntityListener(SuperSpawn superSpawn) {
		this.plugin = superSpawn;
	}

	public void onEntityDamage(EntityDamageEvent event){
		if(event.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK)){
			if(event.getEntity() instanceof Player){
				Player player = (Player) event.getEntity();
				if(plugin.getConfig().getBoolean("SuperSpawn.No spawn in battle")){
					lastHitTimes.put(player,(int) player.getWorld().getTime());
				}
			}
		}
	}
	
	public int getPlayerTime(Player player){
		if(lastHitTimes.containsKey(player)){
			return lastHitTimes.get(player);
		}else{
			return 0;
		}
	}
}
