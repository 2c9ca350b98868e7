/*
 * Opens the inventory from SplashGUI for the given player.
 */
package me.velrolio.lootbox.commands;

import me.velrolio.lootbox.gui.SplashGUI;

import org.bukkit.entity.Player;

public class CommandEditor {
	public static void execute(Player p) {
		p.openInventory(SplashGUI.getGUI());
	}
}
