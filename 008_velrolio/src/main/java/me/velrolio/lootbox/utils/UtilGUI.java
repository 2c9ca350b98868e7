/*
 * Builds a one-item stack with a display name, as used for GUI entries. The two-argument overload
 * passes damage value 0.
 */
package me.velrolio.lootbox.utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UtilGUI {
	
	public static ItemStack generateItem(Material mat, short dmg, String name) {
		
		ItemStack item = new ItemStack(mat, 1, dmg);
		ItemMeta im = item.getItemMeta();
		im.setDisplayName(name);
		item.setItemMeta(im);
		return item;
		
	}
	
	public static ItemStack generateItem(Material mat, String name) {
		
		return generateItem(mat, (short) 0, name);
		
	}

}
