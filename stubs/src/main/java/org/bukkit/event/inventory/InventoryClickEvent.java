// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click in an open window.
// getInventory() is the window's own (top) inventory; getSlot() the index within the inventory clicked,
// getRawSlot() the window's own slots first, then the player's inventory; isShiftClick() a shift-click.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {

	private final Player who;
	private final Inventory inventory;
	private final int slot;
	private final int rawSlot;
	private final boolean shiftClick;

	public InventoryClickEvent(Player who, Inventory inventory, int slot, int rawSlot, boolean shiftClick) {
		this.who = who;
		this.inventory = inventory;
		this.slot = slot;
		this.rawSlot = rawSlot;
		this.shiftClick = shiftClick;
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

	public boolean isShiftClick() {
		return shiftClick;
	}
}
