// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): a player's 36 slots and held hotbar slot.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

	private int held;

	public PlayerInventory() {
		super(36, "container.inventory");
	}

	public void setHeldItemSlot(int slot) {
		held = slot;
	}

	/** The stack in the held slot, or an AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		ItemStack item = getItem(held);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	public void setItemInHand(ItemStack item) {
		setItem(held, item);
	}
}
