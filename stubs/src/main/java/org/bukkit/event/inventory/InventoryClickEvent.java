// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click in an open window.
// getInventory() is the window's own (top) inventory; getSlot() the index within the inventory clicked,
// getRawSlot() the window's own slots first, then the player's inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {

	private final Player who;
	private final Inventory inventory;
	private final int slot;
	private final int rawSlot;

	public InventoryClickEvent(Player who, Inventory inventory, int slot, int rawSlot) {
		this.who = who;
		this.inventory = inventory;
		this.slot = slot;
		this.rawSlot = rawSlot;
	}

	public Player getWhoClicked() {
		return who;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public int getSlot() {
		return slot;
	}

	public int getRawSlot() {
		return rawSlot;
	}
}
