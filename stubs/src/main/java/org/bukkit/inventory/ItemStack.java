// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): type, amount, durability and meta.
package org.bukkit.inventory;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public ItemStack(ItemStack stack) {
		this(stack.type, stack.amount, stack.durability);
		this.meta = stack.meta == null ? null : stack.meta.clone();
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	/** A copy of the meta (an empty one when there is none), or null for AIR. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) {
			return null;
		}
		return meta == null ? new ItemMeta() : meta.clone();
	}

	/**
	 * Always true here; Bukkit returns false when the meta cannot apply to the type.
	 */
	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : itemMeta.clone();
		return true;
	}

	public boolean hasItemMeta() {
		return meta != null && !meta.isEmpty();
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return metaOf(this).getEnchants();
	}

	/** Equal but for the amount. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && durability == other.durability && metaOf(this).equals(metaOf(other));
	}

	private static ItemMeta metaOf(ItemStack stack) {
		return stack.meta == null ? new ItemMeta() : stack.meta;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
	}

	/**
	 * Uses only type and durability, unlike Bukkit, which also hashes amount and meta.
	 */
	@Override
	public int hashCode() {
		return type.hashCode() * 31 + durability;
	}

	/** One readable line: id:damage, amount, name, lore and enchantments. */
	public static String describe(ItemStack item) {
		if (item == null) {
			return "nothing";
		}
		String s = item.getTypeId() + ":" + item.durability + " x" + item.amount;
		ItemMeta m = metaOf(item);
		if (m.hasDisplayName()) {
			s += " name=" + m.getDisplayName();
		}
		if (m.hasLore()) {
			s += " lore=" + m.getLore();
		}
		if (m.hasEnchants()) {
			s += " enchantments=" + m.getEnchants();
		}
		return s;
	}

	/**
	 * Bukkit gives "ItemStack{TYPE x amount, meta}" instead of this line.
	 */
	@Override
	public String toString() {
		return describe(this);
	}
}
