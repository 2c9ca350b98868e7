// Stand-in for the Bukkit API (org.bukkit.World): a named world; dropped items are printed.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void dropItem(Location location, ItemStack item) {
		server.print("[drop] " + name + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + ": " + ItemStack.describe(item));
	}
}
