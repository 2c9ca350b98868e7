/*
 * Gives an online player, looked up by name, the item built from the key with the given UUID. If
 * the target is offline or the UUID is unknown, nothing is given, and the requester is told only
 * when it is non-null.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandGiveKey {
	public static void execute(Player initial, String target, String key) {
		Player p = Bukkit.getServer().getPlayer(target);
		if (p == null) {
			if (initial != null)
				initial.sendMessage(UtilChat.getPlayerNotOnline());
			return;
		}
		// The UUID is checked against the keys that loaded, so a key skipped during reloadKeys
		// counts as invalid.
		if (Configuration.getKey(key) == null) {
			if (initial != null)
				initial.sendMessage(UtilChat.getInvalidKey());
			return;
		}
		p.getInventory().addItem(Configuration.getKey(key).constructItem());
	}
}
