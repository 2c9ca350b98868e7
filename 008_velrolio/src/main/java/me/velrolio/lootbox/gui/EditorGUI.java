/*
 * Holds one editor session: an inventory with control buttons across the top row and, in slot 8,
 * the item being built. Its methods change that item's name and lore. Lootbox modes get six rows,
 * so a rewards area follows the separator row, while key modes get a single row. finish hands back
 * the edited item.
 */
package me.velrolio.lootbox.gui;

import java.util.ArrayList;
import java.util.List;

import me.velrolio.lootbox.enums.EditorType;
import me.velrolio.lootbox.utils.UtilGUI;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EditorGUI {
	
	private EditorType type;
	private Inventory gui;
	
	
	private ItemStack primaryItem;
	
	public EditorGUI(ItemStack primaryItem, EditorType type) {
		this.type = type;
		this.primaryItem = primaryItem;
		if(type.equals(EditorType.CREATE_LOOTBOX) || type.equals(EditorType.EDIT_LOOTBOX)) {
			// Underscores in the mode name become spaces and each word's first letter is
			// capitalized, so CREATE_LOOTBOX gives the title "Lootbox Editor - CREATE LOOTBOX".
			gui = Bukkit.createInventory(null, 54, "Lootbox Editor - " + WordUtils.capitalize(type.toString().replaceAll("_", " ")));
		} else {
			gui = Bukkit.createInventory(null, 9, "Lootbox Editor - " + WordUtils.capitalize(type.toString().replaceAll("_", " ")));
		}
		
		gui.setItem(0, UtilGUI.generateItem(Material.INK_SACK, (short) 4, "Set Name"));
		gui.setItem(1, UtilGUI.generateItem(Material.INK_SACK, (short) 5, "Add Lore"));
		gui.setItem(2, UtilGUI.generateItem(Material.INK_SACK, (short) 6, "Clear Lore"));
		gui.setItem(4, UtilGUI.generateItem(Material.REDSTONE, "Cancel"));
		gui.setItem(5, UtilGUI.generateItem(Material.INK_SACK, (short) 2, "Finish"));
		
		// Start on the second line of the GUI
		for(int i = 9; i < 18 && i < gui.getSize(); i++) {
			// Only the 54-slot lootbox editors reach this line. With 9 slots the size check ends
			// the loop at once, so key editors get no separator row.
			gui.setItem(i, UtilGUI.generateItem(Material.STRING, "v Rewards v"));
		}
		
		gui.setItem(8, primaryItem);
		
	}
	
	// getItemMeta() returns a copy, so changes are written back with setItemMeta()
	public void addLore(String line) {
		ItemMeta meta = primaryItem.getItemMeta();
		// Starts a new list when the item has no lore yet, so the first call creates a one-line
		// lore.
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
		lore.add(line);
		meta.setLore(lore);
		primaryItem.setItemMeta(meta);
	}
	
	public void clearLore() {
		ItemMeta meta = primaryItem.getItemMeta();
		// Setting null removes the lore entirely instead of leaving an empty list.
		meta.setLore(null);
		primaryItem.setItemMeta(meta);
	}
	
	public void setName(String name) {
		ItemMeta meta = primaryItem.getItemMeta();
		meta.setDisplayName(name);
		primaryItem.setItemMeta(meta);
	}
	
	public ItemStack finish() {
		return primaryItem;
	}
	public Inventory getGUI() {
		return this.gui;
	}
	public EditorType getType() {
		return this.type;
	}
}
