/*
 * Grants when the player has lootbox.<permission> or is an operator; on refusal it sends the
 * no-permissions message only when shout is true.
 */
package me.velrolio.lootbox.utils;

import org.bukkit.entity.Player;

public class UtilPermissible {
	
	public static boolean hasPermission(Player p, String permission, boolean shout){
		
		if(p.hasPermission("lootbox." + permission)
			|| p.isOp()){
			
			return true;
		}else{
			
			if(shout == true){
				p.sendMessage(UtilChat.getNoPermissions());
			}
			return false;
		}
		
	}

}
