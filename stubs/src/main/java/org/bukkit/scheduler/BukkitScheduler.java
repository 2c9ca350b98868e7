// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): delayed tasks, run by the host
// after the console line that scheduled them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<Runnable> pending = new ArrayList<Runnable>();

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		pending.add(task);
		return pending.size();
	}

	/** Runs every task scheduled so far, and those they schedule. */
	public void runPending() {
		while (!pending.isEmpty()) {
			pending.remove(0).run();
		}
	}
}
