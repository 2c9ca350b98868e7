/*
 * Reads the material entry at a config path into a LootMaterial. It accepts a YAML integer id, a
 * string id such as "54", or a string "NAME:damage" or "id:damage" such as "STONE:3". A material
 * that can't be parsed or found logs a warning and returns null.
 */
package me.velrolio.lootbox.utils;

import me.velrolio.lootbox.Logger;
import me.velrolio.lootbox.objects.LootMaterial;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

public class UtilConfiguration {
	
	public static LootMaterial getLootMaterial(String path, FileConfiguration config){
		
		
		Material mat;
		Short dmg;
		
		// A quoted "54" is a String here, not an Integer, and so goes through the string branch.
		if(config.get(path) instanceof Integer){
			
			mat = Material.getMaterial(config.getInt(path));
			dmg = 0;
			
		}else if(config.get(path) instanceof String){
			
			String matString = config.getString(path);
			
			if(matString.contains(":")){
				
				String [] split = matString.split(":");
				try{
					
					// The name is tried first; if no material has that name, the part is read as a
					// numeric id, and a non-numeric unknown name ends in the catch.
					mat = Material.getMaterial(split[0]);
					if(mat == null){
						mat = Material.getMaterial(Integer.parseInt(split[0]));
					}
					dmg = Short.parseShort(split[1]);
				}catch(NumberFormatException e){
					
					Logger.warn("Could not parse material from " + path + "! Skipping Item...");
					return null;
				}
				
			}else{
				
				try{
					
					mat = Material.getMaterial(Integer.parseInt(matString));
					Short.valueOf((short) 0);
				}catch(NumberFormatException e){
					
					Logger.warn("Could not parse material from " + path + "! Skipping Item...");
					return null;
				}
				dmg = 0;
			}
		}else{
			
			Logger.warn("Could not parse material from " + path + "! Skipping Item...");
			return null;
		}
		
		if(mat == null){
			
			Logger.warn("Could not parse material from " + path + "! Skipping Item...");
			return null;
		}
		
		return new LootMaterial(mat, dmg);
		
	}
	
}
