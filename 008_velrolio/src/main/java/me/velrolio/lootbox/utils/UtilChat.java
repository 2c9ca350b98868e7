/*
 * Loads every chat message from the options.chat section of config into static fields, adding the
 * prefix in front of each and turning & into §. init must run after the config is available; if
 * the prefix key is missing, setDefaults first writes the default texts and saves and reloads the
 * plugin config. The getters then return these cached strings, and the setters change them in
 * memory only.
 */
package me.velrolio.lootbox.utils;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.handlers.BukkitHandler;

import org.bukkit.configuration.file.FileConfiguration;

public class UtilChat {
	
	/**
	 * Each holds the finished message (prefix plus converted text) once init has run, and is null
	 * before that.
	 */
	private static String noPermissions;
	private static String prefix;
	private static String invalidArgs;
	private static String configReloaded;
	private static String rcvdLootbox;
	private static String openedLootbox;
	private static String noLootItem;
	private static String playerNotOnline;
	private static String invalidLootbox;
	private static String invalidKey;
	private static String wrongKey;
	private static String reqKey;
	private static String reqLootboxOrKey;
	
	public static void init() {
		
		FileConfiguration config = Configuration.getConfig();
		// Only the prefix key is checked; when it is absent all thirteen defaults are written,
		// replacing any other options.chat keys already present.
		if (config.get("options.chat.prefix") == null) {
			setDefaults();
		}
		
		// Every & is replaced, e.g. "&7[&6Lootbox&7] " becomes "§7[§6Lootbox§7] ", and each
		// message below is this prefix followed by its own converted text.
		prefix = config.getString("options.chat.prefix").replaceAll("&", "§");
		noPermissions = prefix + config.getString("options.chat.no-permissions").replaceAll("&", "§");
		invalidArgs = prefix + config.getString("options.chat.invalid-arguments").replaceAll("&", "§");
		configReloaded = prefix + config.getString("options.chat.reload").replaceAll("&", "§");
		rcvdLootbox = prefix + config.getString("options.chat.rcvd-lootbox").replaceAll("&", "§");
		openedLootbox = prefix + config.getString("options.chat.opened-lootbox").replaceAll("&", "§");
		noLootItem = prefix + config.getString("options.chat.no-item-in-hand").replaceAll("&", "§");
		playerNotOnline = prefix + config.getString("options.chat.player-not-online").replaceAll("&", "§");
		invalidLootbox = prefix + config.getString("options.chat.invalid-lootbox").replaceAll("&", "§");
		invalidKey = prefix + config.getString("options.chat.invalid-key").replaceAll("&", "§");
		wrongKey = prefix + config.getString("options.chat.open-wrong-key").replaceAll("&", "§");
		reqKey = prefix + config.getString("options.chat.open-require-lootbox").replaceAll("&", "§");
		reqLootboxOrKey = prefix + config.getString("options.chat.open-require-either").replaceAll("&", "§");
		
	}
	
	/**
	 * The defaults hold & codes and no prefix, since init adds the prefix and converts the codes
	 * when it reads them back.
	 */
	public static void setDefaults() {
		
		Configuration.getConfig().set("options.chat.prefix", "&7[&6Lootbox&7] ");
		Configuration.getConfig().set("options.chat.no-permissions", "You do not have permissions to do this!");
		Configuration.getConfig().set("options.chat.invalid-arguments", "Invalid usage of arguments! Type '&8/lootbox help&7' for info.");
		Configuration.getConfig().set("options.chat.reload", "config.yml reloaded!");
		Configuration.getConfig().set("options.chat.rcvd-lootbox", "You have been given a lootbox!");
		Configuration.getConfig().set("options.chat.opened-lootbox", "You have opened a lootbox!");
		Configuration.getConfig().set("options.chat.no-item-in-hand", "You must have a lootbox to do this!");
		Configuration.getConfig().set("options.chat.player-not-online", "That player is not online!");
		Configuration.getConfig().set("options.chat.invalid-lootbox", "An invalid Lootbox was specified!");
		Configuration.getConfig().set("options.chat.invalid-key", "An invalid Key was specified!");
		Configuration.getConfig().set("options.chat.open-wrong-key", "That is not the right key to open this!");
		Configuration.getConfig().set("options.chat.open-require-lootbox", "You do not have the right lootbox for this key!");
		Configuration.getConfig().set("options.chat.open-require-either", "You need a lootbox (and key) to do this!");
		
		BukkitHandler.getPlugin().saveConfig();
		BukkitHandler.getPlugin().reloadConfig();
		
	}
	
	
	// Getters & Setters
	public static String getNoLootItem() {
		return noLootItem;
	}
	/**
	 * Setters replace the cached text only: nothing is written to config, the value is used
	 * without prefix or & conversion, and the next init overwrites it.
	 */
	public static void setNoLootItem(String noLootItem) {
		UtilChat.noLootItem = noLootItem;
	}
	public static String getNoPermissions() {
		return noPermissions;
	}
	public static void setNoPermissions(String noPermissions) {
		UtilChat.noPermissions = noPermissions;
	}
	/**
	 * Unlike the other messages the prefix is returned bare; the editor's save messages prepend it
	 * themselves.
	 */
	public static String getPrefix() {
		return prefix;
	}
	public static void setPrefix(String prefix) {
		UtilChat.prefix = prefix;
	}
	public static String getInvalidArgs() {
		return invalidArgs;
	}
	public static void setInvalidArgs(String invalidArgs) {
		UtilChat.invalidArgs = invalidArgs;
	}
	public static String getConfigReloaded() {
		return configReloaded;
	}
	public static void setConfigReloaded(String configReloaded) {
		UtilChat.configReloaded = configReloaded;
	}
	public static String getRcvdLootbox() {
		return rcvdLootbox;
	}
	public static void setRcvdLootbox(String rcvdLootbox) {
		UtilChat.rcvdLootbox = rcvdLootbox;
	}
	public static String getOpenedLootbox() {
		return openedLootbox;
	}
	public static void setOpenedLootbox(String openedLootbox) {
		UtilChat.openedLootbox = openedLootbox;
	}
	public static String getPlayerNotOnline() {
		return playerNotOnline;
	}
	public static void setPlayerNotOnline(String playerNotOnline) {
		UtilChat.playerNotOnline = playerNotOnline;
	}
	public static String getInvalidLootbox() {
		return invalidLootbox;
	}
	public static void setInvalidLootbox(String invalidLootbox) {
		UtilChat.invalidLootbox = invalidLootbox;
	}
	public static String getInvalidKey() {
		return invalidKey;
	}
	public static void setInvalidKey(String invalidKey) {
		UtilChat.invalidKey = invalidKey;
	}
	public static String getWrongKey() {
		return wrongKey;
	}
	public static void setWrongKey(String wrongKey) {
		UtilChat.wrongKey = wrongKey;
	}
	public static String getReqKey() {
		return reqKey;
	}
	public static void setReqKey(String reqKey) {
		UtilChat.reqKey = reqKey;
	}
	public static String getReqLootboxOrKey() {
		return reqLootboxOrKey;
	}
	public static void setReqLootboxOrKey(String reqLootboxOrKey) {
		UtilChat.reqLootboxOrKey = reqLootboxOrKey;
	}

}
