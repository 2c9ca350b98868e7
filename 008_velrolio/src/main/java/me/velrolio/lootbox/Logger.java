/*
 * Sends info and warning messages to the server's logger, each prefixed with "[Lootbox]" so the
 * plug-in's lines stand out.
 */
package me.velrolio.lootbox;

import org.bukkit.Bukkit;

public class Logger {

	public static void info(String message) {
		Bukkit.getServer().getLogger().info("[Lootbox] " + message);
	}

	public static void warn(String message) {
		Bukkit.getServer().getLogger().warning("[Lootbox] " + message);
	}
}
