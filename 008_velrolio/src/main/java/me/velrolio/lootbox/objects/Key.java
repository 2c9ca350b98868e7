/*
 * A key item built from a loot material, with an optional display name and lore and a UUID string
 * that is only stored and returned. constructItem builds a new ItemStack from these values on each
 * call.
 */
package me.velrolio.lootbox.objects;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Key {
	
	/**
	 * Held only for callers. constructItem never reads it, so two keys with different UUIDs build
	 * identical items.
	 */
	private String uuid;
	private String name;
	private ArrayList<String> lore = new ArrayList<String>();
	private LootMaterial lootMat;
	
	public Key(LootMaterial lootMat) {
		
		this.lootMat = lootMat;
		
	}
	
	public ItemStack constructItem() {
		
		ItemStack item = new ItemStack(lootMat.getMaterial());
		ItemMeta im = item.getItemMeta();
		
		// The name and lore are applied only when set. With no name and empty lore, the item keeps
		// the material's default name and shows no lore lines.
		if (name != null) {
			im.setDisplayName(name);
		}
		
		if (!lore.isEmpty()) {
			im.setLore(lore);
		}
		
		item.setItemMeta(im);
		
		// Set after setItemMeta, from the loot material's damage value, so items of the same
		// material can differ by variant.
		item.setDurability(lootMat.getDmg());
		return item;
		
	}
	
	public void setUUID(String uuid) {
		
		this.uuid = uuid;
		
	}
	
	public String getUUID() {
		
		return uuid;
		
	}
	
	public void setName(String name) {
		
		this.name = name;
		
	}
	
	public String getName() {
		
		return name;
		
	}
	
	public LootMaterial getLootMaterial() {
		
		return lootMat;
		
	}
	
	public void setLore(ArrayList<String> lore) {
		
		this.lore = lore;
		
	}
	
	public ArrayList<String> getLore() {
		
		return lore;
		
	}
	

}
