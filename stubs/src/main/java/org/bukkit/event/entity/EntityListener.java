// Stand-in for the old Bukkit EntityListener: a plugin overrides the entity events it wants.
package org.bukkit.event.entity;

import org.bukkit.event.Listener;

public class EntityListener implements Listener {
	public void onEntityDamage(EntityDamageEvent event) {
	}
}
