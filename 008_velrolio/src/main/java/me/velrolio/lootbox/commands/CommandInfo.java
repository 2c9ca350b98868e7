package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.handlers.LootboxHandler;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.entity.Player;

public class CommandInfo {
	public static void execute(Player p) {
		// Both lookups use the item in hand. The lootbox result is checked first, so an item that
		// matches both is reported as a lootbox.
		Lootbox l = LootboxHandler.getLootbox(p.getItemInHand());
		Key k = LootboxHandler.getKey(p.getItemInHand());
		if (l != null) {
			p.sendMessage(UtilChat.getPrefix() + "Keys");
			p.sendMessage(UtilChat.getPrefix() + "--------------");
			// Lists the keys that reloadIntegration linked to this lootbox.
			for (Key kList : Configuration.getKeys(l))
				p.sendMessage(UtilChat.getPrefix() + " - " + kList.getName());
			return;
		}
		if (k != null) {
			p.sendMessage(UtilChat.getPrefix() + "Lootboxes");
			p.sendMessage(UtilChat.getPrefix() + "--------------");
			for (Lootbox lList : Configuration.getLootboxes(k))
				p.sendMessage(UtilChat.getPrefix() + " - " + lList.getName());
			return;
		}
		// Reached only when the held item is neither a lootbox nor a key.
		p.sendMessage(UtilChat.getNoLootItem());
	}
}
