// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): display name, lore and enchantments.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Cloneable {

	private String displayName;
	private List<String> lore;
	private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<Enchantment, Integer>();

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public boolean hasLore() {
		return lore != null && !lore.isEmpty();
	}

	/** A copy of the lore lines, or null when there are none. */
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<String>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<String>(lore);
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	public Map<Enchantment, Integer> getEnchants() {
		return new LinkedHashMap<Enchantment, Integer>(enchants);
	}

	/**
	 * This stub always stores the level and returns true, ignoring the flag. Bukkit refuses a
	 * level outside the enchantment's range unless restrictions are ignored, and returns false
	 * when nothing changed.
	 */
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		enchants.put(ench, level);
		return true;
	}

	public boolean isEmpty() {
		return displayName == null && lore == null && enchants.isEmpty();
	}

	@SuppressWarnings("unchecked")
	@Override
	public ItemMeta clone() {
		try {
			ItemMeta copy = (ItemMeta) super.clone();
			copy.lore = lore == null ? null : new ArrayList<String>(lore);
			copy.enchants = (LinkedHashMap<Enchantment, Integer>) enchants.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemMeta)) {
			return false;
		}
		ItemMeta m = (ItemMeta) o;
		return (displayName == null ? m.displayName == null : displayName.equals(m.displayName))
				&& (lore == null ? m.lore == null : lore.equals(m.lore)) && enchants.equals(m.enchants);
	}

	@Override
	public int hashCode() {
		return displayName == null ? 0 : displayName.hashCode();
	}
}
