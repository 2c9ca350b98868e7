/*
 * Cancels any player interaction made while the held item is recognised by LootboxHandler as a key
 * or a lootbox, so such items can't be placed or used in the usual way.
 */
package me.velrolio.lootbox.listeners;

import me.velrolio.lootbox.handlers.LootboxHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class InteractListener implements Listener {
	
	@EventHandler
	public void onPlace(PlayerInteractEvent e) {
		
		ItemStack iih = e.getPlayer().getItemInHand();
		
		if (iih == null) {
			return;
		}
		
		if (LootboxHandler.getKey(iih) != null || LootboxHandler.getLootbox(iih) != null) {
			
			e.setCancelled(true);
		}
	}

}
