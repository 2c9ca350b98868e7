/*
 * Converts rewards between LootItem and the one-line config form "<id>[:<damage>] <amount>"
 * followed by optional name:, lore: (lines joined by |), chance: and <enchantment id>:<level>
 * tokens. Text uses underscores for spaces and & for §. getString writes the same form getLootItem
 * reads. The path only labels warnings; with a null path errors are silent. Most errors return
 * null; a bad chance becomes 0.
 */
package me.velrolio.lootbox.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

import me.velrolio.lootbox.Logger;
import me.velrolio.lootbox.objects.LootItem;
import me.velrolio.lootbox.objects.LootMaterial;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class UtilItem {
	
	
	// Parse a String into a LootItem
	public static LootItem getLootItem(String s, String path){
		
		String [] split = s.split(" ");
		// The id and amount tokens are required; an empty string splits to a single token and also
		// returns null.
		if(split.length < 2){
			
			if(path != null){
				Logger.warn("Config.yml Error: " + path + "rewards contains an unidentifiable item!");
				Logger.warn("SKIPPING LOOTBOX: " + path);
			}
			return null;
		}
		
		int id;
		short dmg = 0;
		if(split[0].contains(":")){
			
			String [] doubleSplit = split[0].split(":");
			try{
				
				id = Integer.parseInt(doubleSplit[0]);
				dmg = Short.parseShort(doubleSplit[1]);
			}catch(NumberFormatException e){
			
				if(path != null){
					Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable item id!");
					Logger.warn("SKIPPING LOOTBOX: " + path);
				}
				return null;
			}
			
		}else{
			
			try{
				id = Integer.parseInt(split[0]);
			}catch(NumberFormatException e){
				
				if(path != null){
					Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable item id!");
					Logger.warn("SKIPPING LOOTBOX: " + path);
				}
				return null;
			}
		}
		
		int amn;
		try{
			
			amn = Integer.parseInt(split[1]);
		}catch(NumberFormatException e){
			
			if(path != null){
				Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable item amount!");
				Logger.warn("SKIPPING LOOTBOX: " + path);
			}
			return null;
		}
		
		int chance = 100;
		ArrayList<String> lore = new ArrayList<String>();
		String name = null;
		HashMap<Enchantment, Integer> enchantments = new HashMap<Enchantment, Integer>();
		for(int i = 2; i < split.length; i ++){
			if(split[i].contains(":")){
				
				// The -1 limit keeps a trailing empty part, so "name:" gives an empty name rather
				// than a missing index; parts after a second colon are ignored.
				String[] doubleSplit = split[i].split(":", -1);
				if(doubleSplit[0].equalsIgnoreCase("name")){
					
					name = doubleSplit[1].replaceAll("_", " ").replaceAll("&", "§");
				}else if(doubleSplit[0].equalsIgnoreCase("lore")){
					
					if(doubleSplit[1].contains("|")){
						
						String[] tripleSplit = doubleSplit[1].split("\\|");
						for(int j = 0; j < tripleSplit.length; j ++){
							
							lore.add(tripleSplit[j].replaceAll("_", " ").replaceAll("&", "§"));
						}
					}else{
						
						lore.add(doubleSplit[1].replaceAll("_", " ").replaceAll("&", "§"));
					}
				}else if(doubleSplit[0].equalsIgnoreCase("chance")){
					
					// Unlike other errors, a bad chance doesn't drop the item: it continues with
					// chance 0.
					try{
						
						chance = Integer.parseInt(doubleSplit[1]);
					}catch(NumberFormatException e){
						
						if(path != null){
							Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable chance!");
							Logger.warn("IGNORING CHANCE, SETTING CHANCE TO 0");
						}
						chance = 0;
					}
				}else{// try to assign enchantment
					
					try{
						
						// Any other key must be a numeric enchantment id with a numeric level; an
						// unknown id is thrown into the same catch, so the whole item is rejected.
						int eid = Integer.parseInt(doubleSplit[0]);
						int lvl = Integer.parseInt(doubleSplit[1]);
						if(Enchantment.getById(eid) == null){
							throw new NumberFormatException("No enchantment " + eid);
						}
						enchantments.put(Enchantment.getById(eid), lvl);
						
					}catch(NumberFormatException e){
						
						if(path != null){
							Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable argument!");
							Logger.warn("IGNORING INVALID ARGUMENT");
						}
						return null;
					}
					
				}
				
			}else{
				
				if(path != null){
					Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable argument!");
					Logger.warn("IGNORING INVALID ARGUMENT");
				}
				return null;
			}
			
		}
		
		if(Material.getMaterial(id) == null){
			
			if(path != null){
				Logger.warn("Config.yml Error: " + path + "rewards contains an item with an unidentifiable item id!");
				Logger.warn("SKIPPING LOOTBOX: " + path);
			}
			return null;
		}
		
		LootItem li = new LootItem(new LootMaterial(Material.getMaterial(id), dmg), amn);
		li.setChance(chance);
		li.setName(name);
		li.setLore(lore);
		li.setEnchantments(enchantments);
		return li;
		
	}
	

	/**
	 * The damage is written only when non-zero and the chance always, e.g. amount 3 of id 264 with
	 * chance 100 and no name or lore gives "264 3 chance:100". Enchantments follow the map's
	 * iteration order.
	 */
	public static String getString(LootItem s){
		
		LootMaterial lootMat = s.getLootMaterial();
		String string = "" + lootMat.getMaterial().getId();
		if(lootMat.getDmg() != 0){
			string += ":" + lootMat.getDmg();
		}
		string += " " + s.getAmount();
		if(s.getName() != null){
			string += " name:" + s.getName().replaceAll("§", "&").replaceAll(" ", "_");
		}
		for(int i = 0; i < s.getLore().size(); i ++){
			string += (i == 0 ? " lore:" : "|") + s.getLore().get(i).replaceAll("§", "&").replaceAll(" ", "_");
		}
		string += " chance:" + s.getChance();
		for(Entry<Enchantment, Integer> e : s.getEnchantments().entrySet()){
			string += " " + e.getKey().getId() + ":" + e.getValue();
		}
		return string;
		
	}

}
