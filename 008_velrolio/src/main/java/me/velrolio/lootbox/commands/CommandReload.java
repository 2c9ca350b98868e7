/*
 * Runs Configuration.init again. p may be null, and then the reload happens without any chat
 * confirmation.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.entity.Player;

public class CommandReload {
	public static void execute(Player p) {
		Configuration.init();
		if(p != null) {
			p.sendMessage(UtilChat.getConfigReloaded());
		}
	}
}
