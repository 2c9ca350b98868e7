// Stand-in for the Bukkit API (org.bukkit.ChatColor): removing § colour codes.
package org.bukkit;

public final class ChatColor {

	private ChatColor() {
	}

	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?i)§[0-9A-FK-OR]", "");
	}
}
