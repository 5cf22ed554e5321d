// Stand-in for Bukkit's Entity: anything in a world that can be hurt.
package org.bukkit.entity;

public interface Entity {
}
