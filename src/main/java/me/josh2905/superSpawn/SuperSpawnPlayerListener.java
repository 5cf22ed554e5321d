/*
 * Handles player join, quit and respawn using two text files under plugins/SuperSpawn: players.txt
 * lists names already seen, and spawn.txt holds one comma-separated spawn line. On a first join
 * the name is appended and the player is sent to the stored spawn. A returning player goes back to
 * where they last quit, taken from a map filled on quit. Respawns use the same stored spawn.
 */
package me.josh2905.superSpawn;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

public class SuperSpawnPlayerListener extends PlayerListener
{
	/**
	 * Static, so the most recently constructed listener sets the plugin that every instance uses.
	 */
	public static SuperSpawn plugin;
	/**
	 * Held only in memory and keyed by Player object, so it is empty after a restart.
	 */
	private static HashMap<Player,Location> quitLocations = new HashMap<Player,Location>();
	Logger log = Logger.getLogger("Minecraft");

	public SuperSpawnPlayerListener(SuperSpawn superspawn){
		plugin = superspawn;
	}

	public void onPlayerJoin(PlayerJoinEvent event)
	{
		boolean found = false;
		String name = event.getPlayer().getName();
		try
		{
			BufferedReader bf = new BufferedReader(new FileReader("plugins/SuperSpawn/players.txt"));
			log.info("[SuperSpawn] searching for "+name+" in file...");
			String line;
			// Reads line by line until an exact name match or end of file; found holds only the
			// latest comparison, which is true only when the loop stopped on a match.
			do{
				line = bf.readLine();
				if(line != null){
					found = line.equals(name);
				}
			}while(line != null && found == false);
			bf.close();
			if(found){
				log.info("[SuperSpawn] Player found");
				if(quitLocations.containsKey(event.getPlayer())){
					event.getPlayer().teleport(quitLocations.get(event.getPlayer()));
					log.info("[SuperSpawn] Player teleported to previous location.");
				}
				return;
			}else{
				try{
					System.out.println("[SuperSpawn] Player not found");
					Writer output = new FileWriter("plugins/SuperSpawn/players.txt", true);
					output.write(name+"\r\n");
					output.close();
					System.out.println("[SuperSpawn] Player added");
					BufferedReader br = new BufferedReader(new FileReader("plugins/SuperSpawn/spawn.txt"));
					String ln = br.readLine();
					// Fields are x,y,z,yaw,pitch,world, so 10,64,-5,90,0,world puts the player at
					// 10,64,-5 with yaw 90 and pitch 0 in the world named world.
					String[] coords = ln.split("\\,");
					br.close();
					// The first-enable default means no spawn is set, so the player keeps the default spawn.
					if(!ln.equals("0,0,0,0,0,0")){
						event.getPlayer().teleport(new Location(plugin.getServer().getWorld(coords[5]), Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]), Integer.parseInt(coords[3]), Integer.parseInt(coords[4])));
						event.getPlayer().sendMessage(ChatColor.YELLOW+plugin.getConfig().getString("SuperSpawn.Firstspawn message"));
					}
					return;
				}catch(IOException x){
					System.out.println(x.toString());
				}
			}
		}catch(IOException x){
			System.out.println(x.toString());
		}
	}
	
	public void onPlayerQuit(PlayerQuitEvent event)
	{
		quitLocations.put(event.getPlayer(),event.getPlayer().getLocation());
	}	
	
	public void onPlayerRespawn(PlayerRespawnEvent event)
	{
		try{
			BufferedReader br = new BufferedReader(new FileReader("plugins/SuperSpawn/spawn.txt"));
			String ln = br.readLine();
			String[] coords = ln.split("\\,");
			br.close();
			// Same all-zero default check as on join; when it matches, the server's own respawn
			// location is left unchanged.
			if(!ln.equals("0,0,0,0,0,0")){
				event.setRespawnLocation(new Location(plugin.getServer().getWorld(coords[5]), Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]), Integer.parseInt(coords[3]), Integer.parseInt(coords[4])));
			}
		}catch(IOException x){
			System.out.println(x.toString());
		}
	}
}
