/*
 * Builds a view of a lootbox's rewards, sized to fit them. The rewards are first added to a
 * scratch 54-slot inventory to count the slots they fill, and that count is rounded up to whole
 * 9-slot rows. The real inventory is then filled with fresh copies whose lore shows each drop
 * chance.
 */
package me.velrolio.lootbox.gui;

import java.util.ArrayList;

import me.velrolio.lootbox.Logger;
import me.velrolio.lootbox.objects.LootItem;
import me.velrolio.lootbox.objects.Lootbox;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PreviewGUI {

	Inventory gui;
	
	@SuppressWarnings("deprecation")
	public PreviewGUI(Lootbox lootbox) {
		// 54 is the largest inventory size
		Inventory tmp = Bukkit.createInventory(null, 54);
		
		for(LootItem item : lootbox.getRewards()) {
			tmp.addItem(item.constructItem());
		}
		
		// count the occupied slots to size the preview
		int size = 0;
		for(int i = 0; i < tmp.getSize(); i++) {
			if(!(tmp.getItem(i) == null || tmp.getItem(i).getType() == Material.AIR)) {
				size++;
			}
		}
		
		
		
	
		int actualSize = 0;
		if(size % 9 == 0) {
			actualSize = size;
		} else {
			// For example, 10 filled slots give ceil(10 / 9) = 2 rows, which is 18 slots.
			actualSize = (int) (Math.ceil( size / 9D) * 9D);
		}		
		
		if(actualSize > 54) {
			actualSize = 54;
			Logger.warn("More than 56 item slots defined for lootboxes." + lootbox.getUUID() + ". GUI is incomplete.");
		}
		
		String fullName = "Lootbox Preview - " + lootbox.getName();

		// "Lootbox Preview - " is 18 characters, so names longer than 14 characters fall back to
		// the short title to stay within 32.
		if(fullName.length() > 32) {
			gui = Bukkit.createInventory(null, actualSize, "Lootbox Preview");
		} else {
			gui = Bukkit.createInventory(null, actualSize, "Lootbox Preview - " + lootbox.getName());
		}
		
		for(LootItem li : lootbox.getRewards()) {
			// change the item's lore to its chance, and add it to the gui.
			
		
			ItemStack item = li.constructItem();
			// Rewards with a chance of exactly 100 get no chance line.
			if(li.getChance() != 100) {
				ArrayList<String> lore = (ArrayList<String>) (item.getItemMeta().hasLore() ? item.getItemMeta().getLore() : new ArrayList<String>());
				lore.add("§7Chance: §4" + li.getChance());
				

				ItemMeta im = item.getItemMeta();
				im.setLore(lore);
				item.setItemMeta(im);
			}
				
			gui.addItem(item);
		}
	
	}
	
	public Inventory getGUI() {
		return this.gui;
	}
}
