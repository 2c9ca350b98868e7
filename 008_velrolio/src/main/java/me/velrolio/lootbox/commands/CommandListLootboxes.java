/*
 * Lists the name of every loaded lootbox, in HashMap order. In expanded mode, each lootbox is
 * followed by the names of the keys that open it, marked with "+" and indented one more space.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.entity.Player;

public class CommandListLootboxes {
	public static void execute(Player p, boolean expanded) {
		if (expanded) {
			p.sendMessage(UtilChat.getPrefix() + "Lootboxes");
			p.sendMessage(UtilChat.getPrefix() + "-------------");
			for (Lootbox l : Configuration.getLootboxes()) {
				p.sendMessage(UtilChat.getPrefix() + " - " + l.getName());
				// The keys shown come from lootboxKeys, which holds only keys that loaded and name
				// this lootbox in opens-lootboxes.
				for (Key k : Configuration.getKeys(l)) {
					p.sendMessage(UtilChat.getPrefix() + "  + " + k.getName());
				}
			}
			return;
		} else {
			p.sendMessage(UtilChat.getPrefix() + "Lootboxes");
			p.sendMessage(UtilChat.getPrefix() + "-------------");
			for (Lootbox l : Configuration.getLootboxes())
				p.sendMessage(UtilChat.getPrefix() + " - " + l.getName());
		}
	}
}
