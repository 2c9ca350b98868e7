/*
 * Opens the prepared preview inventory for the lootbox the player is holding, or tells the player
 * the held item is no lootbox. The preview is looked up from Configuration by the lootbox's UUID.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.handlers.LootboxHandler;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class CommandPreview {

	public static void execute(Player player) {
		
		ItemStack itemInHand = player.getItemInHand();
		
		Lootbox lootbox = LootboxHandler.getLootbox(itemInHand);
		
		if(lootbox != null) {
			player.openInventory(Configuration.getPreview(lootbox.getUUID()).getGUI());
		} else {
			player.sendMessage(UtilChat.getNoLootItem());
		}
	}
}
