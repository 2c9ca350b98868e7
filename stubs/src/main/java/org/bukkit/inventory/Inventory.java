// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): numbered slots under a title.
// setItem stores a copy; getItem returns the stored stack (null when empty), so changes to it show.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

	private final ItemStack[] slots;
	private final String title;

	public Inventory(int size, String title) {
		this.slots = new ItemStack[size];
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item == null || item.getType() == Material.AIR ? null : new ItemStack(item);
	}

	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Tops up similar stacks to their max stack size, then fills empty slots; returns what did not fit by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int n = 0; n < items.length; n++) {
			ItemStack item = items[n];
			int amount = item.getAmount();
			int max = item.getMaxStackSize();
			for (int i = 0; i < slots.length && amount > 0; i++) {
				if (slots[i] != null && slots[i].isSimilar(item) && slots[i].getAmount() < max) {
					int moved = Math.min(amount, max - slots[i].getAmount());
					slots[i].setAmount(slots[i].getAmount() + moved);
					amount -= moved;
				}
			}
			// as in Bukkit, a stack that tops up others is left holding what they did not take
			if (amount > 0 && amount < item.getAmount()) {
				item.setAmount(amount);
			}
			for (int i = 0; i < slots.length && amount > 0; i++) {
				if (slots[i] == null) {
					ItemStack put = new ItemStack(item);
					put.setAmount(Math.min(amount, max));
					slots[i] = put;
					amount -= put.getAmount();
				}
			}
			if (amount > 0) {
				// Bukkit puts the argument stack itself in the map; this stub puts a copy.
				ItemStack rest = new ItemStack(item);
				rest.setAmount(amount);
				left.put(n, rest);
			}
		}
		return left;
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	public void clear() {
		for (int i = 0; i < slots.length; i++) {
			slots[i] = null;
		}
	}
}
