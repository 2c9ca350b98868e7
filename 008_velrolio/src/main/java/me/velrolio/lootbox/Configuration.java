/*
 * Holds the loaded lootboxes, keys, the links between them and one preview GUI per lootbox, all in
 * static maps keyed by the UUID strings used as section names under "lootboxes" and "keys" in the
 * plugin config. init reloads the config file and then fills these maps in order: lootboxes, keys,
 * the links between them, and previews. The link and preview steps read the maps that the earlier
 * steps filled. Command classes read this state through the static getters, which either copy
 * values into new lists or hand out the live maps.
 */
package me.velrolio.lootbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import me.velrolio.lootbox.gui.PreviewGUI;
import me.velrolio.lootbox.handlers.BukkitHandler;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.LootItem;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;
import me.velrolio.lootbox.utils.UtilConfiguration;
import me.velrolio.lootbox.utils.UtilItem;

import org.bukkit.configuration.file.FileConfiguration;

public class Configuration {

	// Format should be String uuid whenever possible

	private static HashMap<String, Lootbox> lootboxes = new HashMap<String, Lootbox>();
	private static HashMap<String, Key> keys = new HashMap<String, Key>();

	/**
	 * Maps a key UUID to the lootbox UUIDs it opens, keeping only UUIDs that were present in
	 * lootboxes when reloadIntegration ran.
	 */
	private static HashMap<String, ArrayList<String>> keyLootboxes = new HashMap<String, ArrayList<String>>();
	/**
	 * Reverse of keyLootboxes: maps a lootbox UUID to the UUIDs of keys that open it, filled only
	 * for pairs where both sides loaded.
	 */
	private static HashMap<String, ArrayList<String>> lootboxKeys = new HashMap<String, ArrayList<String>>();

	/**
	 * One PreviewGUI per lootbox, keyed by the lootbox UUID.
	 */
	private static HashMap<String, PreviewGUI> previews = new HashMap<String, PreviewGUI>();

	public static void init() {
		reloadConfig();
		UtilChat.init();
		// Lootboxes must be loaded before the integration step, which compares the keys'
		// opens-lootboxes entries against the loaded lootboxes.
		reloadLootboxes();
		// Keys must also be loaded before integration, because its second pass checks
		// keys.containsKey. Previews come last because they are built from the loaded lootboxes.
		reloadKeys();
		reloadIntegration();
		reloadPreviews();
	}

	/**
	 * Copies the map values into a new list, so callers can change the list without touching the
	 * map. The order follows HashMap iteration, not the config order.
	 */
	public static ArrayList<Key> getKeys() {
		ArrayList<Key> retKeys = new ArrayList<Key>();
		if (keys.isEmpty()) {
			return retKeys;
		}
		@SuppressWarnings("rawtypes")
		Iterator iter = keys.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, Key> entry = (Entry<String, Key>) iter.next();
			retKeys.add(entry.getValue());
		}
		return retKeys;
	}

	public static ArrayList<Lootbox> getLootboxes() {
		ArrayList<Lootbox> retLootboxes = new ArrayList<Lootbox>();
		if (lootboxes.isEmpty()) {
			return retLootboxes;
		}
		@SuppressWarnings("rawtypes")
		Iterator iter = lootboxes.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Entry<String, Lootbox> entry = (Entry<String, Lootbox>) iter.next();
			retLootboxes.add(entry.getValue());
		}
		return retLootboxes;
	}

	/**
	 * Returns the backing map itself, so any change a caller makes alters what every other getter
	 * sees.
	 */
	public static HashMap<String, Lootbox> getLootboxesWithUUIDs() {
		return lootboxes;
	}

	public static HashMap<String, Key> getKeysWithUUIDs() {
		return keys;
	}

	/**
	 * Resolves each linked key UUID through getKey. The result is empty when no links have been
	 * built yet.
	 */
	public static ArrayList<Key> getKeys(Lootbox l) {
		ArrayList<Key> retKeys = new ArrayList<Key>();
		if (lootboxKeys.isEmpty()) {
			return retKeys;
		}
		for (String key : lootboxKeys.get(l.getUUID())) {
			retKeys.add(getKey(key));
		}
		return retKeys;
	}

	public static ArrayList<Lootbox> getLootboxes(Key k) {
		ArrayList<Lootbox> retLootboxes = new ArrayList<Lootbox>();
		if (keyLootboxes.isEmpty()) {
			return retLootboxes;
		}
		for (String lootbox : keyLootboxes.get(k.getUUID())) {
			retLootboxes.add(getLootbox(lootbox));
		}
		return retLootboxes;
	}

	@SuppressWarnings("unchecked")
	public static void reloadIntegration() {
		FileConfiguration config = getConfig();
		if (getConfig().getConfigurationSection("keys") == null) {
			return;
		}
		// First pass: for every UUID under "keys", including keys that reloadKeys skipped, keep
		// only the opens-lootboxes entries that name a loaded lootbox. For example, [a, b] with
		// only a loaded gives [a] and a warning for b; a missing or non-list value gives an empty
		// list.
		for (String uuid : getConfig().getConfigurationSection("keys").getKeys(false)) {
			ArrayList<String> opens = new ArrayList<String>();
			if (config.get("keys." + uuid + ".opens-lootboxes") == null) {
			} else {
				if (config.get("keys." + uuid + ".opens-lootboxes") instanceof ArrayList<?>) {
					for (String s : (ArrayList<String>) config.getList("keys." + uuid + ".opens-lootboxes")) {
						if (lootboxes.containsKey(s)) {
							opens.add(s);
						} else {
							Logger.warn("Lootbox UUID '" + s + "' in keys." + uuid
									+ ".opens-lootboxes is not a valid Lootbox UUID! Skipping UUID...");
						}
					}
				}
			}
			if (opens.isEmpty()) {
				Logger.info("keys." + uuid + " opens no valid lootboxes...");
			}
			// put replaces any earlier list for the same key UUID.
			keyLootboxes.put(uuid, opens);
		}
		@SuppressWarnings("rawtypes")
		Iterator iter = lootboxes.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Lootbox> entry = (Entry<String, Lootbox>) iter.next();
			// Each loaded lootbox first gets an empty list, so the next pass can append to it and
			// lootboxes with no keys still have an entry.
			lootboxKeys.put(entry.getKey(), new ArrayList<String>());
		}
		for (String uuid : getConfig().getConfigurationSection("keys").getKeys(false)) {
			if (!(config.get("keys." + uuid + ".opens-lootboxes") instanceof ArrayList<?>)) {
			} else {
				for (String s : (ArrayList<String>) config.getList("keys." + uuid + ".opens-lootboxes")) {
					// Also requires the key to be loaded, so a key skipped for a bad name or
					// material gets no entry in any lootbox's list, even though it does have a
					// keyLootboxes entry.
					if (lootboxes.containsKey(s) && keys.containsKey(uuid)) {
						lootboxKeys.get(s).add(uuid);
					}
				}
			}
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public static void reloadLootboxes() {
		// Cleared so that lootboxes removed from the config do not survive a reload.
		lootboxes.clear();

		FileConfiguration config = getConfig();
		if (getConfig().getConfigurationSection("lootboxes") == null) {
			return;
		}
		for (String uuid : getConfig().getConfigurationSection("lootboxes").getKeys(false)) {
			if (config.get("lootboxes." + uuid + ".material") == null) {
				Logger.warn("lootboxes." + uuid + ".material is not specified! Skipping lootbox...");
				continue;
			} else {
				Lootbox l = new Lootbox(UtilConfiguration.getLootMaterial("lootboxes." + uuid + ".material", config));
				// A null material from getLootMaterial skips the lootbox with no further log here.
				if (l.getLootMaterial() == null) {
					continue;
				}
				l.setUUID(uuid);
				if (config.get("lootboxes." + uuid + ".open-message") == null) {
				} else {
					if (config.get("lootboxes." + uuid + ".open-message") instanceof String) {
						// The open and broadcast messages only turn & into §; underscores stay,
						// unlike in the name and lore.
						l.setOpenMessage(config.getString("lootboxes." + uuid + ".open-message").replaceAll("&", "§"));
					}
				}
				if (config.get("lootboxes." + uuid + ".broadcast-message") == null) {
				} else {
					if (config.get("lootboxes." + uuid + ".broadcast-message") instanceof String) {
						l.setBroadcastMessage(config.getString("lootboxes." + uuid + ".broadcast-message").replaceAll(
								"&", "§"));
					}
				}
				if (config.get("lootboxes." + uuid + ".execute-commands") == null) {
				} else {
					if (config.get("lootboxes." + uuid + ".execute-commands") instanceof ArrayList<?>) {
						l.setExecuteCommands((ArrayList<String>) config.getList("lootboxes." + uuid
								+ ".execute-commands"));
					}
				}
				// A missing or non-string name logs a warning and the lootbox is never stored.
				if (config.get("lootboxes." + uuid + ".name") == null
						|| !(config.get("lootboxes." + uuid + ".name") instanceof String)) {
					Logger.warn("lootboxes." + uuid + ".name is not specified! Skipping lootbox...");
				} else {
					// Underscores become spaces and & becomes §, so "&6Gold_Box" becomes "§6Gold
					// Box".
					l.setName(config.getString("lootboxes." + uuid + ".name").replaceAll("_", " ")
							.replaceAll("&", "§"));
					ArrayList<String> lore = new ArrayList<String>();
					if (config.get("lootboxes." + uuid + ".lore") == null
							|| !(config.get("lootboxes." + uuid + ".lore") instanceof ArrayList<?>)) {
						// Without a lore list the lootbox keeps an empty lore.
						Logger.warn("lootboxes." + uuid + ".lore is not specified! Continuing anyways...");
					} else {
						for (String s : (ArrayList<String>) config.get("lootboxes." + uuid + ".lore")) {
							lore.add(s.replaceAll("_", " ").replaceAll("&", "§"));
						}
					}
					l.setLore(lore);
					ArrayList<LootItem> loots = new ArrayList<LootItem>();
					if (config.get("lootboxes." + uuid + ".rewards") == null
							|| !(config.get("lootboxes." + uuid + ".rewards") instanceof ArrayList<?>)) {
						// With no rewards list the lootbox is still stored, without setRewards
						// being called.
						Logger.info("lootboxes." + uuid + " gives no rewards...");
					} else {
						ArrayList<String> stringLoots = (ArrayList<String>) config.getList("lootboxes." + uuid
								+ ".rewards");
						for (String s : stringLoots) {
							loots.add(UtilItem.getLootItem(s, "lootboxes." + uuid + ".rewards"));
						}
						// If any reward string fails to parse into a LootItem, the whole lootbox
						// is dropped, not just that reward.
						if (loots.contains(null)) {
							continue;
						}
						l.setRewards(loots);
					}
					lootboxes.put(uuid, l);
				}
			}
		}
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	public static void reloadKeys() {
		// Cleared so that keys removed from the config do not survive a reload.
		keys.clear();

		FileConfiguration config = getConfig();
		if (getConfig().getConfigurationSection("keys") == null) {
			return;
		}
		for (String uuid : getConfig().getConfigurationSection("keys").getKeys(false)) {
			// The material must be a String or an Integer here, whereas lootboxes only check that
			// it is not null.
			if ((config.get("keys." + uuid + ".material") == null)
					|| !(config.get("keys." + uuid + ".material") instanceof String
					|| config.get("keys." + uuid + ".material") instanceof Integer)) {
				Logger.warn("keys." + uuid + ".material is not specified! Skipping key...");
				continue;
			} else {
				Key k = new Key(UtilConfiguration.getLootMaterial("keys." + uuid + ".material", config));
				if (k.getLootMaterial() == null) {
					continue;
				}
				k.setUUID(uuid);
				if (config.get("keys." + uuid + ".name") == null
						|| !(config.get("keys." + uuid + ".name") instanceof String)) {
					Logger.warn("keys." + uuid + ".name is not specified! Skipping key...");
					// A key with no valid name is not stored.
					continue;
				} else {
					k.setName(config.getString("keys." + uuid + ".name").replaceAll("_", " ").replaceAll("&", "§"));
					ArrayList<String> lore = new ArrayList<String>();
					if (config.get("keys." + uuid + ".lore") == null
							|| !(config.get("keys." + uuid + ".lore") instanceof ArrayList<?>)) {
						// After this warning the key is still stored, with an empty lore list.
						Logger.warn("keys." + uuid + ".lore is not specified! Skipping key...");
					} else {
						for (String s : (ArrayList<String>) config.get("keys." + uuid + ".lore")) {
							lore.add(s.replaceAll("_", " ").replaceAll("&", "§"));
						}
					}
					k.setLore(lore);
					keys.put(uuid, k);
				}
			}
		}
	}

	/**
	 * Puts a new PreviewGUI under each loaded lootbox's UUID, replacing any earlier preview for
	 * that UUID.
	 */
	public static void reloadPreviews() {
		if (getLootboxes() == null) {
			return;
		}
		for (Lootbox l : getLootboxes()) {
			previews.put(l.getUUID(), new PreviewGUI(l));
		}
	}

	public static PreviewGUI getPreview(Lootbox l) {
		return previews.get(l.getUUID());
	}

	public static PreviewGUI getPreview(String uuid) {
		return previews.get(uuid);
	}

	public static Lootbox getLootbox(String uuid) {
		return lootboxes.get(uuid);
	}

	public static Key getKey(String uuid) {
		return keys.get(uuid);
	}

	/**
	 * Every read goes through the plugin's current FileConfiguration, so after reloadConfig all
	 * loaders see the freshly read file.
	 */
	public static FileConfiguration getConfig() {
		return BukkitHandler.getPlugin().getConfig();
	}

	public static void saveConfig() {
		BukkitHandler.getPlugin().saveConfig();
	}

	public static void reloadConfig() {
		BukkitHandler.getPlugin().reloadConfig();
	}
}
