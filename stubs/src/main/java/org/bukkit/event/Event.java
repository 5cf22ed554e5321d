// Stand-in for the old Bukkit Event: something that happened on the server, of one Type.
package org.bukkit.event;

public abstract class Event {
	private final Type type;

	protected Event(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public enum Type {
		PLAYER_JOIN, PLAYER_QUIT, PLAYER_RESPAWN, ENTITY_DAMAGE
	}

	// Listeners of a lower priority are called first.
	public enum Priority {
		Lowest, Normal, Highest
	}
}
