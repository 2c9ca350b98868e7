/*
 * Sends the player either the admin help page or the player help page, chosen by the admin flag.
 * Each page has a header line and a divider, then one line per command. Every command line is
 * shown only when UtilPermissible.hasPermission passes for its permission suffix, so a player sees
 * only the commands they are allowed to use. The header is sent regardless, so a player with none
 * of the permissions still gets the title and divider.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.utils.UtilChat;
import me.velrolio.lootbox.utils.UtilPermissible;

import org.bukkit.entity.Player;

public class CommandHelp {
	public static void execute(Player p, boolean admin) {
		// The admin and player pages check separate permission names, such as "admin.help" versus
		// "help", so holding one does not show the other page's entries.
		if (admin) {
			p.sendMessage(UtilChat.getPrefix() + "§7Lootbox §4Admin §7Help");
			p.sendMessage(UtilChat.getPrefix() + "------------------------");
			if (UtilPermissible.hasPermission(p, "admin.help", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox help admin §7- Displays this help page");
			if (UtilPermissible.hasPermission(p, "admin.reload", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox reload §7- Reloads config.yml");
			if (UtilPermissible.hasPermission(p, "admin.give", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox give <username> <key/lootbox> §7- Gives a player a specified item using the UUID from the config.yml");
			if (UtilPermissible.hasPermission(p, "admin.editor", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox editor §7- Opens the Lootbox Menu to create and edit lootboxes/keys");
		} else {
			p.sendMessage(UtilChat.getPrefix() + "§7Lootbox §6Player §7Help");
			p.sendMessage(UtilChat.getPrefix() + "-------------------------");
			if (UtilPermissible.hasPermission(p, "help", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox help §7- Displays this help page");
			if (UtilPermissible.hasPermission(p, "info", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox info §7- Displays information about key/lootbox in hand");
			if (UtilPermissible.hasPermission(p, "open", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox open §7- Opens using lootbox in first slot and key in second slot");
			if (UtilPermissible.hasPermission(p, "list", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox list <keys/lootboxes> <e> §7- Lists all keys/lootboxes in the world!");
			if (UtilPermissible.hasPermission(p, "preview", false))
				p.sendMessage(UtilChat.getPrefix() + "§6/lootbox preview §7- Previews what a lootbox in hand holds!");
		}
	}
}
