/*
 * Holds one lootbox's configured data: its rewards, key, display text, material, messages and
 * commands. constructItem turns the material, name and lore into the ItemStack players hold. Every
 * setter stores the list or value it is given as is, so a list passed in stays shared with the
 * caller.
 */
package me.velrolio.lootbox.objects;

import java.util.ArrayList;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Lootbox {
	
	private ArrayList<LootItem> rewards = new ArrayList<LootItem>();
	/**
	 * The key under "lootboxes." in config; the editor's save builds its path from it.
	 */
	private String uuid;
	private String name;
	private ArrayList<String> lore = new ArrayList<String>();
	private LootMaterial lootMat;
	private String openMessage;
	private String broadcastMessage;
	private ArrayList<String> executeCommands = new ArrayList<String>();
	
	public Lootbox(LootMaterial lootMat) {
		
		this.lootMat = lootMat;
		
	}
	
	/**
	 * Builds a single item of the material; a null name or empty lore leaves that part of the meta
	 * unset. The damage is applied as durability after the meta, e.g. a LootMaterial with damage 3
	 * gives durability 3.
	 */
	public ItemStack constructItem() {
		
		ItemStack item = new ItemStack(lootMat.getMaterial());
		ItemMeta im = item.getItemMeta();
		
		if (name != null) {
			im.setDisplayName(name);
		}
		
		if (!lore.isEmpty()) {
			im.setLore(lore);
		}
		
		item.setItemMeta(im);
		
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
	
	public void setLootMaterial(LootMaterial lootMat) {
		
		this.lootMat = lootMat;
		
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
	
	public void setRewards(ArrayList<LootItem> rewards) {
		
		this.rewards = rewards;
		
	}
	
	public ArrayList<LootItem> getRewards() {
		
		return rewards;
		
	}
	
	public String getOpenMessage() {
		
		return openMessage;
		
	}
	
	public void setOpenMessage(String openMessage) {
		
		this.openMessage = openMessage;
		
	}
	
	public String getBroadcastMessage() {
		
		return broadcastMessage;
		
	}
	
	public void setBroadcastMessage(String broadcastMessage) {
		
		this.broadcastMessage = broadcastMessage;
		
	}
	
	public ArrayList<String> getExecuteCommands() {
		
		return executeCommands;
		
	}
	
	public void setExecuteCommands(ArrayList<String> executeCommands) {
		
		this.executeCommands = executeCommands;
		
	}
	

}
