/*
 * Gives an online player, looked up by name, the item built from the lootbox with the given UUID.
 * If the target is offline or the UUID is unknown, nothing is given, and the requester is told
 * only when it is non-null.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandGiveLootbox {
	public static void execute(Player initial, String target, String lootbox) {
		Player p = Bukkit.getServer().getPlayer(target);
		if (p == null) {
			if (initial != null)
				initial.sendMessage(UtilChat.getPlayerNotOnline());
			return;
		}
		// Only lootboxes that survived reloadLootboxes are found, so a lootbox dropped for a bad
		// reward counts as invalid.
		if (Configuration.getLootbox(lootbox) == null) {
			if (initial != null)
				initial.sendMessage(UtilChat.getInvalidLootbox());
			return;
		}
		p.getInventory().addItem(Configuration.getLootbox(lootbox).constructItem());
	}
}
