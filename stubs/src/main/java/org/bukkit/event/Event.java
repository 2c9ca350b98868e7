// Stand-in for the Bukkit API (org.bukkit.event.Event): something that happened, passed to listeners.
package org.bukkit.event;

public abstract class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
