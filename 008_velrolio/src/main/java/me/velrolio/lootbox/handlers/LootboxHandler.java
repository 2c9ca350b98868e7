/*
 * Maps held items back to the configured lootboxes and keys, and checks which keys fit which
 * lootbox. An item matches an entry only when material, durability, display name and lore all
 * agree. A missing name counts as an empty string and missing lore as an empty list.
 */
package me.velrolio.lootbox.handlers;

import java.util.ArrayList;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.LootMaterial;
import me.velrolio.lootbox.objects.Lootbox;

import org.bukkit.inventory.ItemStack;

public class LootboxHandler {

	/**
	 * @param item
	 * @return Lootbox that matches the item.
	 */
	public static Lootbox getLootbox(ItemStack item) {
		ArrayList<String> lore = new ArrayList<String>();
		String name = "";
		LootMaterial lootMat = new LootMaterial(item.getType(), item.getDurability());
		if(item.hasItemMeta()) {
			
			if(item.getItemMeta().hasDisplayName()) {
				name = item.getItemMeta().getDisplayName();
			}
			
			if(item.getItemMeta().hasLore()) {
				lore = (ArrayList<String>) item.getItemMeta().getLore();
			}
		}
		
		// Configured lootboxes are scanned in order and the first full match is returned; null
		// means none matched.
		for (Lootbox l : Configuration.getLootboxes()) {
			if (!(l.getLootMaterial().getMaterial() == lootMat.getMaterial()))
				continue;
			if (!(l.getLootMaterial().getDmg() == lootMat.getDmg()))
				continue;
			if (!(l.getName().equals(name)))
				continue;
			// Lore is compared as a whole list, so the line order and each character, colour codes
			// included, must match.
			if (!(l.getLore().equals(lore)))
				continue;

			return l;
		}
		return null;
	}

	/**
	 * @param item
	 * @return Key that matches the item.
	 */
	public static Key getKey(ItemStack item) {
		ArrayList<String> lore = new ArrayList<String>();
		String name = "";
		LootMaterial lootMat = new LootMaterial(item.getType(), item.getDurability());
		if(item.hasItemMeta()) {
			
			if(item.getItemMeta().hasDisplayName()) {
				name = item.getItemMeta().getDisplayName();
			}
			
			if(item.getItemMeta().hasLore()) {
				lore = (ArrayList<String>) item.getItemMeta().getLore();
			}
		}
		
		// Uses the same matching rules as getLootbox, applied to the configured keys.
		for (Key key : Configuration.getKeys()) {
			if (!(key.getLootMaterial().getMaterial() == lootMat.getMaterial()))
				continue;
			if (!(key.getLootMaterial().getDmg() == lootMat.getDmg()))
				continue;
			if (!(key.getName().equals(name)))
				continue;
			if (!(key.getLore().equals(lore)))
				continue;

			return key;
		}
		return null;
		
	}
		
	/**
	 * @param key
	 * @param lootbox
	 * @return true if lootbox accepts key
	 */
	public static boolean opens(Key key, Lootbox lootbox){
		// Checks the lootbox's configured key list with contains, so the result depends on Key's
		// equals.
		if(Configuration.getKeys(lootbox).contains(key)) {
			return true;
		} 		return false;
	}
}
