/*
 * Pairs a Bukkit Material with a short damage value, which Lootbox.constructItem applies as the
 * item's durability.
 */
package me.velrolio.lootbox.objects;

import org.bukkit.Material;

public class LootMaterial {
	
	private final Material mat;
	private final short dmg;
	
	public LootMaterial(Material mat, short dmg) {
		
		this.mat = mat;
		this.dmg = dmg;
		
	}
	
	public Material getMaterial() {
		return mat;
	}
	
	public short getDmg() {
		return dmg;
	}
	

}
