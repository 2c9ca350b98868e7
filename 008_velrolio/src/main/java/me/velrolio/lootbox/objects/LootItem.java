/*
 * One possible loot drop: a loot material and stack size, with an optional name, lore and
 * enchantments, and a chance that starts at 100. constructItem builds a fresh ItemStack from the
 * current values on each call. getLore and getEnchantments return the stored collections
 * themselves, so editing them changes the items built afterwards.
 */
package me.velrolio.lootbox.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LootItem {
	
	private LootMaterial lootMat;
	private int amount;
	/**
	 * The default when setChance is never called. This class neither checks the value nor reads
	 * it.
	 */
	private int chance = 100;
	private String name;
	private ArrayList<String> lore = new ArrayList<String>();
	private HashMap<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
	
	public LootItem(LootMaterial lootMat, int amount) {
		
		this.lootMat = lootMat;
		this.amount = amount;
		
	}
	
	public ItemStack constructItem() {
		
		// The amount is passed through as given and is not clamped here.
		ItemStack item = new ItemStack(lootMat.getMaterial(), amount);
		ItemMeta im = item.getItemMeta();
		
		if (name != null) {
			im.setDisplayName(name);
		}
		
		if (!lore.isEmpty()) {
			im.setLore(lore);
		}
		
		for (Entry<Enchantment, Integer> e : enchantments.entrySet()) {
			// The true argument is ignoreLevelRestriction, so a level above the enchantment's
			// normal maximum, such as 10, is kept as given.
			im.addEnchant(e.getKey(), e.getValue(), true);
		}
		
		item.setItemMeta(im);
		
		// Applied after the meta, from the loot material's damage value, in the same way as in
		// Key.
		item.setDurability(lootMat.getDmg());
		return item;
		
	}
	
	public LootMaterial getLootMaterial() {
		
		return lootMat;
		
	}
	
	public int getAmount() {
		
		return amount;
		
	}
	
	public void setChance(int chance) {
		
		this.chance = chance;
		
	}
	
	public int getChance() {
		
		return chance;
		
	}
	
	public void setName(String name) {
		
		this.name = name;
		
	}
	
	public String getName() {
		
		return name;
		
	}
	
	public void setLore(ArrayList<String> lore) {
		
		this.lore = lore;
		
	}
	
	public ArrayList<String> getLore() {
		
		return lore;
		
	}
	
	public HashMap<Enchantment, Integer> getEnchantments() {
		
		return enchantments;
		
	}
	
	public void setEnchantments(HashMap<Enchantment, Integer> enchantments) {
		
		this.enchantments = enchantments;
		
	}
	

}
