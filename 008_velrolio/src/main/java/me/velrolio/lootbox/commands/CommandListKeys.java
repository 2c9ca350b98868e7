/*
 * Lists the name of every loaded key, in HashMap order. In expanded mode, each key is followed by
 * the names of the lootboxes it opens, marked with "+" and indented one more space.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.entity.Player;

public class CommandListKeys {
	public static void execute(Player p, boolean expanded) {
		if (expanded) {
			p.sendMessage(UtilChat.getPrefix() + "Keys");
			p.sendMessage(UtilChat.getPrefix() + "-------");
			for (Key k : Configuration.getKeys()) {
				p.sendMessage(UtilChat.getPrefix() + " - " + k.getName());
				// The lootboxes shown are the links built by reloadIntegration, so only lootboxes
				// that loaded appear.
				for (Lootbox l : Configuration.getLootboxes(k)) {
					p.sendMessage(UtilChat.getPrefix() + "  + " + l.getName());
				}
			}
			return;
		} else {
			p.sendMessage(UtilChat.getPrefix() + "Keys");
			p.sendMessage(UtilChat.getPrefix() + "-------");
			for (Key k : Configuration.getKeys())
				p.sendMessage(UtilChat.getPrefix() + " - " + k.getName());
		}
	}
}
