/*
 * Implements a Bukkit plugin that keeps lootbox and key definitions in config.yml, hands those
 * items out, opens them on right-click and pays out chance-rolled rewards. onEnable fills in
 * missing chat messages and sections. onCommand dispatches the /lootbox subcommands, and the two
 * event handlers react to right-clicks and to clicks in the preview window. isLootbox and isKey
 * recognise a held item by comparing its material, display name and lore with the config.
 * openLootbox then turns the stored item strings into stacks with getLootboxItems and
 * getLootboxChance, rolls each one, and lets getItemsToGive choose between the min and max counts.
 * The plugin config is the shared store: create writes item strings with toLootboxString in the
 * same space-separated format that getLootboxItems parses back.
 */
package me.VelroLio.Bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class and also its own event listener, so the same instance handles commands,
 * interaction events and inventory clicks.
 */
public class Lootbox extends JavaPlugin implements Listener {
	/**
	 * Every console message from the plugin goes through this logger, mostly behind the chat
	 * prefix from pre().
	 */
	Logger log = Bukkit.getServer().getLogger();
	/**
	 * Reassigned with a new Random for each reward roll in openLootbox. getItemsToGive and
	 * execComm use their own local Random objects instead.
	 */
	Random rand;

	/**
	 * Runs once at plugin start and registers this instance for events, so onPlayerInteract and
	 * onInventoryClick only fire after this call. It then makes sure config.yml exists and holds
	 * every key that later code reads with getString.
	 */
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}

		File file = new File(getDataFolder(), "config.yml");

		// saveDefaultConfig copies the bundled config.yml only when no file exists on disk, so an
		// admin's edited file is never overwritten here.
		if (!file.exists()) {
			saveDefaultConfig();
		}

		// Adds missing default options to the config
		if (!getConfig().contains("options")) {
			getConfig().set("options.chat.prefix", "&7[&6Lootbox&7] ");
			getConfig().set("options.chat.no-permissions",
					"&7You do not have permission to do this!");
			getConfig().set("options.chat.improper-usage-of-command",
					"&7Improper usage of the command!");
			getConfig().set("options.chat.empty-lootbox",
					"&7The lootbox appears to be empty...");
			getConfig().set(
					"options.chat.more-than-one-lootbox",
					"&7You can only have ONE lootbox in your hand while opening it!");
			getConfig().set(
					"options.chat.more-than-one-key",
					"&7You can only have ONE key in your hand while using it!");
			getConfig().set("options.chat.full-inventory",
					"&7Your inventory is too full for this!");
			getConfig().set("options.chat.config-error",
					"&7Something went wrong in the Lootbox config.yml :C");
			getConfig().set("options.chat.reload",
					"&7Lootbox config.yml has been reloaded!");
			getConfig().set("options.chat.given-lootbox",
					"&7You have been given a lootbox!");
			getConfig().set("options.chat.gave-lootbox",
					"&7You have gave a lootbox!");
			getConfig().set("options.chat.given-key",
					"&7You have been given a key!");
			getConfig().set("options.chat.gave-key",
					"&7You have gave a key!");
			getConfig().set("options.chat.lootbox-given",
					"&7You have been given a lootbox!");
			getConfig()
					.set("options.chat.no-key",
							"&7This box requires a key to open! If you have the proper one, right click with it!");
			getConfig().set("options.chat.nothing",
					"&7This key does not open anything!");
			getConfig()
					.set("options.chat.no-lootbox-to-open",
							"&7This key can't open any lootboxes you have, make sure they aren't stacked!");
			getConfig().set("options.chat.no-exist",
					"&7That lootbox/key doesn't exist! Remember, names are case-sensitive!");
			getConfig().set("options.chat.offline-player",
					"&7That player is offline!");
			// Item types are numeric material ids stored as strings. getConfigItemStack also
			// accepts "id:data", but create parses the whole value with Integer.parseInt, so only
			// a plain id passes there; anything else ends in the config-error message.
			getConfig().set("options.items.lootbox-item", "54");
			getConfig().set("options.items.key-item", "131");
			getConfig().set("options.other.make-noise-when-lootbox-opens",
					true);
		}
		// Each later block is guarded by a single sentinel key. If that key is present the whole
		// group is taken as present, so deleting only another key of the group will not bring it
		// back on restart.
		if (!getConfig().contains("options.chat.no-key-needed")) {
			getConfig().set("options.chat.seperator", "&7----------------");
			getConfig().set("options.chat.lootboxes", "&8Lootboxes");
			getConfig().set("options.chat.keys", "&8Keys");
			getConfig().set("options.chat.improper-item",
					"&7You aren't holding the proper item!");
			getConfig().set("options.chat.no-key-needed",
					"&8No key needed to open this lootbox!");
			getConfig().set("options.chat.no-lootboxes",
					"&8This key doesn't open any lootbox!");
		}
		if (!getConfig().contains("options.chat.lootbox-too-big")) {
			getConfig().set("options.chat.not-a-lootbox",
					"&7You are not holding a lootbox!");
			getConfig().set("options.chat.not-a-key",
					"&7You are not holding a key!");
			getConfig()
					.set("options.chat.lootbox-too-big",
							"&7This lootbox contains too many items to open! Contact an administrator!");
		}
		if (!getConfig().contains("options.chat.lootbox-created")) {
			getConfig().set("options.chat.editor-name-complete",
					"&7A name has been successfully added to the item!");
			getConfig().set("options.chat.editor-lore-complete",
					"&7A line of lore has been successfully added to the item!");
			getConfig().set("options.chat.editor-chance-complete",
					"&7A chance has been successfully added to the item!");
			getConfig().set("options.chat.no-item",
					"&7You must be holding an item!");
			getConfig()
					.set("options.chat.empty-inventory",
							"&7You must have something in your inventory to do this! Lootbox not created.");
			getConfig().set("options.chat.already-exists",
					"&7That lootbox/key already exists! Lootbox not created.");
			getConfig()
					.set("options.chat.permission-in-use",
							"&7That permission is already in use! Lootbox not created.");
			getConfig()
					.set("options.chat.how-to-create",
							"&7The first item in your inventory has to be a lootbox item and the second has to be a key item. They both need a name and lore. If you want a non-key lootbox, use '/lootbox create nokey' and have your first inventory slot as a lootbox item. Lootbox not created.");
			getConfig().set("options.chat.lootbox-created",
					"&7You have created a lootbox!");
		}
		// Both sections are created empty when missing, because the keys, list and create commands
		// call getConfigurationSection("keys"/"lootboxes").getKeys directly.
		if (!getConfig().contains("lootboxes")) {
			getConfig().createSection("lootboxes");
		}
		if (!getConfig().contains("keys")) {
			getConfig().createSection("keys");
		}

		getConfig()
				.options()
				.header("Lootbox v1.4 (QuillWarden) - http://plugins.example/lootbox/");
		// copyDefaults(true) merges any defaults into the live config. Saving and then reloading
		// makes the in-memory config match exactly what was written to disk.
		getConfig().options().copyHeader();
		getConfig().options().copyDefaults(true);
		saveConfig();
		reloadConfig();
	}

	/**
	 * Handles only the "lootbox" label, and every return path yields true, so Bukkit never prints
	 * a usage line. Players get the full set of subcommands; the console only gets reload and
	 * give.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		if (label.equalsIgnoreCase("lootbox")) {
			if (sender instanceof Player) {
				Player initial = (Player) sender;
				// No arguments or "help" falls through to the help page at the bottom. Any other
				// first argument selects a subcommand.
				if (args.length != 0 && !args[0].equalsIgnoreCase("help")) {
					// give needs at least four arguments: give <player> <lootbox|box|chest|key>
					// <name words...>. A shorter give drops into the chain below and ends at
					// improper usage.
					if (args[0].equalsIgnoreCase("give") && args.length > 3) {
						if (isPermissible(initial, "admin.give", true)) {
							if (Bukkit.getServer().getPlayer(args[1]) != null) {
								Player target = Bukkit.getServer().getPlayer(
										args[1]);
								// Fresh stacks are built from the configured ids on every call. A
								// null here means an id string failed to parse, which is reported
								// as a config error.
								ItemStack is = getConfigItemStack("options.items.lootbox-item");
								ItemStack keyItem = getConfigItemStack("options.items.key-item");
								if (is != null && keyItem != null) {
									String dispName = "";
									// Joins the name words from index 3 with single spaces. For
									// example, ["give","Bob","box","Gold","Chest"] gives "Gold
									// Chest".
									for (int i = 3; i < args.length; i++) {
										if (i == 3) {
											dispName += args[i];
										} else {
											dispName += " " + args[i];
										}
									}
									// Turns the typed name into a config key. Spaces become
									// underscores, and "&" becomes the section sign before
									// stripColor so that "&" colour codes are removed as well:
									// "&6Gold Chest" becomes "Gold_Chest".
									dispName = ChatColor
											.stripColor(dispName.replaceAll(
													" ", "_").replaceAll("&",
													"\247"));
									if (args[2].equalsIgnoreCase("lootbox")
											|| args[2].equalsIgnoreCase("box")
											|| args[2].equalsIgnoreCase("chest")) {
										if (getConfig().contains(
												"lootboxes." + dispName)) {
											// Rebuilds the display name as the configured colour
											// plus the name with underscores turned back into
											// spaces, and the lore from the "|"-separated config
											// string. This must match what isLootbox compares, or
											// the given item will not be recognised later.
											ItemMeta im = is.getItemMeta();
											im.setDisplayName(getConfig()
													.getString(
															"lootboxes."
																	+ dispName
																	+ ".color")
													.replaceAll("&", "\247")
													+ dispName.replaceAll("_",
															" "));
											im.setLore(getConfigLore(
													getConfig()
															.getString(
																	"lootboxes."
																			+ dispName
																			+ ".lore"),
													false));
											is.setItemMeta(im);
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.gave-lootbox")
															.replaceAll("&",
																	"\247"));
											target.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.given-lootbox")
															.replaceAll("&",
																	"\247"));
											// firstEmpty() is -1 only when no slot is empty. In
											// that case the item is dropped at the target's
											// location instead of being added, and the command
											// returns early.
											if (target.getInventory()
													.firstEmpty() == -1) {
												target.sendMessage(pre()
														+ getConfig()
																.getString(
																		"options.chat.full-inventory")
																.replaceAll(
																		"&",
																		"\247"));
												Bukkit.getServer()
														.getWorld(
																target.getWorld()
																		.getName())
														.dropItem(
																target.getLocation(),
																is);
												log.info(pre()
														+ initial.getName()
														+ " has given "
														+ target.getName()
														+ " a lootbox, but they had no room so the item dropped at their feet.");
												return true;
											} else {
												target.getInventory().addItem(
														is);
												log.info(pre()
														+ initial.getName()
														+ " has given "
														+ target.getName()
														+ " a lootbox.");
												return true;
											}
										} else {
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.no-exist")
															.replaceAll("&",
																	"\247"));
											return true;
										}
									} else if (args[2].equalsIgnoreCase("key")) {
										if (getConfig().contains(
												"keys." + dispName)) {
											ItemMeta im = keyItem.getItemMeta();
											im.setDisplayName(getConfig()
													.getString(
															"keys."
																	+ dispName
																	+ ".color")
													.replaceAll("&", "\247")
													+ dispName.replaceAll("_",
															" "));
											im.setLore(getConfigLore(
													getConfig()
															.getString(
																	"keys."
																			+ dispName
																			+ ".lore"),
													false));
											keyItem.setItemMeta(im);
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.gave-key")
															.replaceAll("&",
																	"\247"));
											target.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.given-key")
															.replaceAll("&",
																	"\247"));
											if (target.getInventory()
													.firstEmpty() == -1) {
												target.sendMessage(pre()
														+ getConfig()
																.getString(
																		"options.chat.full-inventory")
																.replaceAll(
																		"&",
																		"\247"));
												Bukkit.getServer()
														.getWorld(
																target.getWorld()
																		.getName())
														.dropItem(
																target.getLocation(),
																keyItem);
												log.info(pre()
														+ initial.getName()
														+ " has given "
														+ target.getName()
														+ " a key, but they had no room so the item dropped at their feet.");
												return true;
											} else {
												target.getInventory().addItem(
														keyItem);
												log.info(pre()
														+ initial.getName()
														+ " has given "
														+ target.getName()
														+ " a key.");
												return true;
											}
										} else {
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.no-exist")
															.replaceAll("&",
																	"\247"));
											return true;
										}
									} else {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.improper-usage-of-command")
														.replaceAll("&", "\247"));
										return true;
									}
								} else {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.config-error")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.offline-player")
												.replaceAll("&", "\247"));
								log.info(pre()
										+ initial.getName()
										+ " tried to give "
										+ args[1]
										+ " a lootbox/key, but they were offline!");
							}
						}
					} else if (args[0].equalsIgnoreCase("reload")
							|| args[0].equalsIgnoreCase("save")) {
						// Re-reads config.yml from disk, which discards any in-memory change that
						// was not saved. The "save" alias does the same reload.
						if (isPermissible(initial, "admin.reload", true)) {
							reloadConfig();
							initial.sendMessage(pre()
									+ getConfig()
											.getString("options.chat.reload")
											.replaceAll("&", "\247"));
						}
					} else if (args[0].equalsIgnoreCase("keys")
							|| args[0].equalsIgnoreCase("key")) {
						// Lists each key whose opens-lootboxes list contains the held lootbox's
						// config name. nnk stays true when no key lists it, which prints the
						// no-key-needed line.
						if (isPermissible(initial, "keys", true)) {
							ItemStack iih = initial.getItemInHand();
							if (isLootbox(iih)) {
								ItemMeta iihm = iih.getItemMeta();
								// sn is the config key form of the held name, for example "§6Gold
								// Chest" becomes "Gold_Chest"; the opens-lootboxes lists store
								// names in this same form.
								String sn = ChatColor.stripColor(
										iihm.getDisplayName()).replaceAll(" ",
										"_");
								String rn = sn.replaceAll("_", " ");
								rn = getConfig().getString(
										"lootboxes." + sn + ".color")
										.replaceAll("&", "\247")
										+ rn;
								initial.sendMessage(pre()
										+ getConfig()
												.getString("options.chat.keys")
												.replaceAll("&", "\247"));
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.seperator")
												.replaceAll("&", "\247"));
								boolean nnk = true;
								for (String key : getConfig()
										.getConfigurationSection("keys")
										.getKeys(false)) {
									// getList returns null for a key that has no opens-lootboxes
									// entry, so the null test comes before contains.
									if (getConfig().getList(
											"keys." + key + ".opens-lootboxes") != null
											&& getConfig().getList(
											"keys." + key + ".opens-lootboxes")
											.contains(sn)) {
										initial.sendMessage(pre()
												+ (getConfig().getString(
														"keys." + key + ".color")
														+ key)
														.replaceAll("&", "\247")
														.replaceAll("_", " "));
										nnk = false;
									}
								}
								if (nnk) {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.no-key-needed")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.not-a-lootbox")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("lootboxes")
							|| args[0].equalsIgnoreCase("lootboxs")
							|| args[0].equalsIgnoreCase("lootbox")) {
						// The inverse of the keys listing: reads the held key's own
						// opens-lootboxes list and prints each named lootbox. Names without a
						// lootboxes section are skipped and only logged to the console.
						if (isPermissible(initial, "lootboxes", true)) {
							ItemStack iih = initial.getItemInHand();
							if (isKey(iih)) {
								ItemMeta iihm = iih.getItemMeta();
								String sn = ChatColor.stripColor(
										iihm.getDisplayName()).replaceAll(" ",
										"_");
								String rn = sn.replaceAll("_", " ");
								rn = getConfig().getString(
										"keys." + sn + ".color").replaceAll(
										"&", "\247")
										+ rn;
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.lootboxes")
												.replaceAll("&", "\247"));
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.seperator")
												.replaceAll("&", "\247"));
								ArrayList<String> list = (ArrayList<String>) getConfig()
										.getList(
												"keys." + sn
														+ ".opens-lootboxes");
								boolean nnk = true;
								// The list != null test inside the loop condition handles a key
								// with no opens-lootboxes list; the loop then never runs and nnk
								// stays true.
								for (int i = 0; list != null && i < list.size(); i++) {
									if (getConfig().contains(
											"lootboxes." + list.get(i))) {
										initial.sendMessage(pre()
												+ (getConfig().getString(
														"lootboxes."
																+ list.get(i)
																+ ".color") + list
														.get(i))
														.replaceAll("&", "\247")
														.replaceAll("_", " "));
										nnk = false;
									} else {
										log.warning(pre() + "Lootbox "
												+ list.get(i)
												+ " doesn't exist!");
									}
								}
								if (nnk) {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.no-lootboxes")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.not-a-key")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("editor")) {
						// Edits the meta of the item in hand so an admin can build lootbox, key
						// and reward items before running create.
						if (isPermissible(initial, "admin.editor", true)) {
							ItemStack iih = initial.getItemInHand();
							if (hasItemInHand(iih)) {
								if (args.length > 2
										&& args[1].equalsIgnoreCase("name")) {
									String name = args[2];
									// A name without a leading "&" code gets "&7" in front, so
									// "/lootbox editor name Gold Box" sets "§7Gold Box". Later
									// words are joined with spaces.
									if (!name.startsWith("&")) {
										name = "&7" + name;
									}
									for (int i = 3; i < args.length; i++) {
										name += " " + args[i];
									}
									name = name.replaceAll("&", "\247");
									ItemMeta im = iih.getItemMeta();
									im.setDisplayName(name);
									iih.setItemMeta(im);
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.editor-name-complete")
													.replaceAll("&", "\247"));
									return true;
								} else if (args.length > 2
										&& args[1].equalsIgnoreCase("lore")) {
									// Appends one line to the item's lore, keeping any existing
									// lines, with "&" codes turned into section signs.
									ItemMeta im = iih.getItemMeta();
									String name = args[2];
									for (int i = 3; i < args.length; i++) {
										name += " " + args[i];
									}
									name = name.replaceAll("&", "\247");
									ArrayList<String> lore = new ArrayList<String>();
									if (im.hasLore()) {
										lore = (ArrayList<String>) im.getLore();
									}
									lore.add(name);
									im.setLore(lore);
									iih.setItemMeta(im);
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.editor-lore-complete")
													.replaceAll("&", "\247"));
									return true;
								} else if (args.length == 3
										&& args[1].equalsIgnoreCase("chance")) {
									ItemMeta im = iih.getItemMeta();
									boolean go = true;
									int chance = 100;
									try {
										chance = Integer.parseInt(args[2]);
									} catch (NumberFormatException e) {
										go = false;
									}
									if (go && (chance > -1 && chance < 101)) {
										ArrayList<String> lore = new ArrayList<String>();
										if (im.hasLore()) {
											lore = (ArrayList<String>) im
													.getLore();
										}
										lore.add("§7" + chance + "% Chance");
										im.setLore(lore);
										iih.setItemMeta(im);
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.editor-chance-complete")
														.replaceAll("&", "\247"));
									} else {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.improper-usage-of-command")
														.replaceAll("&", "\247"));
									}
								} else {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.improper-usage-of-command")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.no-item")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("list")) {
						// list needs exactly two arguments. Each key or lootbox line shows the
						// colour, the name with spaces, and the node a player needs:
						// lootbox.use.key.<permission> or lootbox.use.lootbox.<permission>.
						if (isPermissible(initial, "admin.list", true)) {
							if (args.length == 2) {
								if (args[1].equalsIgnoreCase("permissions")) {
									initial.sendMessage(pre()
											+ "§7Permission Nodes:");
									initial.sendMessage(pre()
											+ "§8 - /lootbox help - lootbox.help");
									initial.sendMessage(pre()
											+ "§8 - /lootbox preview - lootbox.preview");
									initial.sendMessage(pre()
											+ "§8 - /lootbox keys - lootbox.keys");
									initial.sendMessage(pre()
											+ "§8 - /lootbox lootboxes - lootbox.lootboxes");
									initial.sendMessage(pre()
											+ "§8 - /lootbox info - lootbox.info");
									initial.sendMessage(pre()
											+ "§8 - /lootbox editor <name/lore/chance> <args> - lootbox.admin.editor");
									initial.sendMessage(pre()
											+ "§8 - /lootbox list <permissions/keys/lootboxes> - lootbox.admin.list");
									initial.sendMessage(pre()
											+ "§8 - /lootbox create [nokey] - lootbox.admin.create");
									initial.sendMessage(pre()
											+ "§8 - /lootbox reload - lootbox.admin.reload");
									initial.sendMessage(pre()
											+ "§8 - /lootbox give - lootbox.admin.give");
									initial.sendMessage(pre()
											+ "§7Note: This does not include usage permissions, please see the following for usage permissions:");
									initial.sendMessage(pre()
											+ "§8 - /lootbox list keys");
									initial.sendMessage(pre()
											+ "§8 - /lootbox list lootboxes");
								} else if (args[1].equalsIgnoreCase("keys")
										|| args[1].equalsIgnoreCase("key")) {
									initial.sendMessage(pre()
											+ "§7Keys - Permission Nodes");
									for (String key : getConfig()
											.getConfigurationSection("keys")
											.getKeys(false)) {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"keys." + key
																		+ ".color")
														.replaceAll("&", "\247")
												+ key.replaceAll("_", " ")
												+ " §8- §7"
												+ "lootbox.use.key."
												+ getConfig()
														.getString(
																"keys."
																		+ key
																		+ ".permission"));
									}
									return true;
								} else if (args[1].equalsIgnoreCase("lootboxes")
										|| args[1].equalsIgnoreCase("lootboxs")
										|| args[1].equalsIgnoreCase("lootbox")
										|| args[1].equalsIgnoreCase("boxes")
										|| args[1].equalsIgnoreCase("boxs")
										|| args[1].equalsIgnoreCase("box")) {
									initial.sendMessage(pre()
											+ "§7Lootboxes - Permission Nodes");
									for (String lootbox : getConfig()
											.getConfigurationSection(
													"lootboxes").getKeys(false)) {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"lootboxes."
																		+ lootbox
																		+ ".color")
														.replaceAll("&", "\247")
												+ lootbox.replaceAll("_", " ")
												+ " §8- §7"
												+ "lootbox.use.lootbox."
												+ getConfig()
														.getString(
																"lootboxes."
																		+ lootbox
																		+ ".permission"));
									}
									return true;
								} else {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.improper-usage-of-command")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.improper-usage-of-command")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("info")) {
						// Prints the held item's numeric id, with ":durability" only when
						// durability is non-zero, followed by its name, lore lines and
						// enchantments with their numeric ids.
						if (isPermissible(initial, "info", true)) {
							ItemStack iih = initial.getItemInHand();
							if (hasItemInHand(iih)) {
								ItemMeta im = iih.getItemMeta();
								initial.sendMessage("§7Lootbox Info");
								initial.sendMessage("§8-----------------");
								if (iih.getDurability() == 0) {
									initial.sendMessage("§8ID: §7"
											+ iih.getTypeId());
								} else {
									initial.sendMessage("§8ID: §7"
											+ iih.getTypeId() + ":"
											+ iih.getDurability());
								}
								if (im.hasDisplayName()) {
									initial.sendMessage("§8Name: §7"
											+ im.getDisplayName());
								}
								if (im.hasLore()) {
									initial.sendMessage("§8Lore: ");
									for (int i = 0; i < im.getLore().size(); i++) {
										initial.sendMessage(" §7- §5§o"
												+ im.getLore().get(i));
									}
								}
								if (im.hasEnchants()) {
									initial.sendMessage("§8Enchantments: ");
									Iterator<Map.Entry<Enchantment, Integer>> it = iih
											.getEnchantments().entrySet()
											.iterator();
									while (it.hasNext()) {
										@SuppressWarnings("rawtypes")
										Map.Entry pairs = (Map.Entry) it.next();
										Enchantment ench = (Enchantment) pairs
												.getKey();
										initial.sendMessage("§7"
												+ ench.getName() + " ("
												+ ench.getId() + ") - "
												+ pairs.getValue() + " Levels");
									}
									// Returning here only in the enchantment branch has the same
									// effect as falling through, because the method ends with
									// return true.
									return true;
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.no-item")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("create")) {
						// Only the exact form "create nokey" clears the key requirement; "create"
						// with any other second word still requires a key.
						boolean reqkey = true;
						if (args.length == 2 && args[1].equalsIgnoreCase("nokey")) {
							reqkey = false;
						}
						if (isPermissible(initial, "admin.create", true)) {
							Inventory iinv = initial.getInventory();
							// The layout is positional. Slot 0 must hold the lootbox item and,
							// when a key is required, slot 1 the key item; every later slot
							// becomes a reward.
							ItemStack[] list = iinv.getContents();
							if (list.length != 0) {
								int fid = 0;
								int sid = 0;
								boolean go = true;
								try {
									fid = Integer.parseInt(getConfig()
											.getString("options.items.lootbox-item"));
									sid = Integer.parseInt(getConfig()
											.getString("options.items.key-item"));
								} catch (NumberFormatException e) {
									go = false;
								}
								if (go) {
									boolean quickpass = false;
									if (reqkey) {
										// quickpass needs each required slot to hold the
										// configured material id and to have both a display name
										// and lore, since isLootbox and isKey later match on
										// exactly those.
										if (list[0] != null && list[0].getTypeId() == fid 
												&& list[0].hasItemMeta() && list[0].getItemMeta().hasLore() && list[0].getItemMeta().hasDisplayName()
												&& list[1] != null && list[1].getTypeId() == sid && list[1].hasItemMeta() && list[1].getItemMeta().hasLore() && list[1].getItemMeta().hasDisplayName()) {
											quickpass = true;
										}
									} else {
										if (list[0] != null && list[0].getTypeId() == fid 
												&& list[0].hasItemMeta() && list[0].getItemMeta().hasLore() && list[0].getItemMeta().hasDisplayName()) {
											quickpass = true;
										}
									}
									if (quickpass) {
										ArrayList<String> flore = (ArrayList<String>) list[0]
												.getItemMeta().getLore();
										ArrayList<String> slore = new ArrayList<String>();
										String sname = "";
										String suname = "";
										if (reqkey) slore = (ArrayList<String>) list[1]
												.getItemMeta().getLore();
										String fname = list[0].getItemMeta()
												.getDisplayName();
										if (reqkey) sname = list[1].getItemMeta()
												.getDisplayName();
										// Config keys come from the display names with spaces
										// turned into underscores and colours stripped, for
										// example "§6Gold Chest" becomes "Gold_Chest"; give and
										// isLootbox use the same form.
										String funame = ChatColor
												.stripColor(list[0].getItemMeta()
														.getDisplayName()
														.replaceAll(" ", "_"));
										if (reqkey) suname = ChatColor
												.stripColor(list[1].getItemMeta()
														.getDisplayName()
														.replaceAll(" ", "_"));
										// Stops if the lootbox name already exists, or, when a key
										// is required, if the key name exists.
										if (!getConfig().contains(
												"lootboxes." + funame)
												&& !(reqkey &&
												getConfig().contains("keys."
														+ suname))) {
											String fpath = "lootboxes." + funame;
											String spath = "";
											if (reqkey) spath = "keys." + suname;
											getConfig().createSection(fpath);
											if (reqkey) getConfig().createSection(spath);
											String fcolor = "&f&o";
											String scolor = "&f&o";
											// Only the first colour code is kept as the stored
											// colour. "§6§lGold" stores "&6", and a name with no
											// leading section sign stores "&f&o".
											if (fname.startsWith("§")) {
												fcolor = "&" + fname.charAt(1);
											}
											if (reqkey && sname.startsWith("§")) {
												scolor = "&" + sname.charAt(1);
											}
											getConfig().set(fpath + ".color",
													fcolor);
											if (reqkey) getConfig().set(spath + ".color",
													scolor);
											// Lore lines are joined with "|" and section signs
											// turned back into "&", the format getConfigLore
											// splits again. For example ["§5Rare","Shiny"] is
											// stored as "&5Rare|Shiny".
											String fstr = flore.get(0)
													.replaceAll("§", "&");
											String sstr = "";
											if (reqkey) sstr = slore.get(0)
													.replaceAll("§", "&");
											for (int i = 1; i < flore.size(); i++) {
												fstr += "|"
														+ flore.get(i)
																.replaceAll(
																		"§",
																		"&");
											}
											getConfig().set(fpath + ".lore",
													fstr);
											if (reqkey) for (int i = 1; i < slore.size(); i++) {
												sstr += "|"
														+ slore.get(i)
																.replaceAll(
																		"§",
																		"&");
											}
											if (reqkey) getConfig().set(spath + ".lore",
													sstr);
											// sgo turns false when another lootbox's or key's
											// stored permission equals the new name, ignoring
											// case. Permissions are the lowercased names, so
											// "Gold_Chest" clashes with an existing "gold_chest".
											boolean sgo = true;
											for (String box : getConfig()
													.getConfigurationSection(
															"lootboxes")
													.getKeys(false)) {
												if (!box.equals(funame)) {
													if (getConfig().getString(
															"lootboxes."
																	+ box
																	+ ".permission")
															.equalsIgnoreCase(
																	funame)) {
														sgo = false;
													}
												}
											}
											if (reqkey) for (String key : getConfig()
													.getConfigurationSection(
															"keys").getKeys(
															false)) {
												if (!key.equals(suname)) {
													if (getConfig()
															.getString(
																	"keys."
																			+ key
																			+ ".permission")
															.equalsIgnoreCase(
																	suname)) {
														sgo = false;
													}
												}
											}
											// On success the lootbox gets its lowercased
											// permission and the requires-a-key flag. The key gets
											// its own permission and an opens-lootboxes list
											// holding only the new lootbox.
											if (sgo) {
												getConfig().set(fpath + ".permission", funame.toLowerCase());
												if (reqkey) {
													getConfig().set(fpath + ".requires-a-key", true);
													getConfig().set(spath + ".permission", suname.toLowerCase());
												} else {
													getConfig().set(fpath + ".requires-a-key", false);
												}
												ArrayList<String> newList = new ArrayList<String>();
												newList.add(funame);
												if (reqkey) getConfig().set(spath + ".opens-lootboxes", newList);
												initial.sendMessage(pre()
														+ getConfig()
																.getString(
																		"options.chat.lootbox-created")
																.replaceAll(
																		"&",
																		"\247"));
											} else {
												initial.sendMessage(pre()
														+ getConfig()
																.getString(
																		"options.chat.permission-in-use")
																.replaceAll(
																		"&",
																		"\247"));
												// Setting a path to null removes the sections
												// created above, so a rejected create leaves no
												// partial entry in memory; nothing is saved on this
												// path.
												getConfig().set(fpath, null);
												if (reqkey) getConfig().set(spath, null);
												return true;
											}
											// Rewards are every non-empty slot after the lootbox
											// (and key) slots, across the whole inventory size,
											// each stored as a toLootboxString line.
											ArrayList<String> allItems = new ArrayList<String>();
											if (reqkey) {
												for (int i = 2; i < iinv
														.getSize(); i++) {
													ItemStack item = iinv
															.getItem(i);
													if (item != null
															&& !item.getType()
																	.equals(Material.AIR)) {
														allItems.add(toLootboxString(item));
													}
												}
											} else {
												for (int i = 1; i < iinv
														.getSize(); i++) {
													ItemStack item = iinv
															.getItem(i);
													if (item != null
															&& !item.getType()
																	.equals(Material.AIR)) {
														allItems.add(toLootboxString(item));
													}
												}
											}
											getConfig().set(fpath + ".items",
													allItems);
											// Saving and then reloading writes the new entries to
											// config.yml and reads them straight back, so the next
											// lookups see the stored form.
											saveConfig();
											reloadConfig();
											return true;
										} else {
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.already-exists")
															.replaceAll("&",
																	"\247"));
										}
									} else {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.how-to-create")
														.replaceAll("&", "\247"));
									}
								} else {
									initial.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.config-error")
													.replaceAll("&", "\247"));
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.empty-inventory")
												.replaceAll("&", "\247"));
							}
						}
					} else if (args[0].equalsIgnoreCase("preview")) {
						// Shows the rewards in a 45-slot read-only chest titled "Lootbox Preview".
						// Clicks in it are cancelled by onInventoryClick, which matches on that
						// title.
						if (isPermissible(initial, "preview", true)) {
							ItemStack iih = initial.getItemInHand();
							if (isLootbox(iih)) {
								ItemMeta iihm = iih.getItemMeta();
								String sn = ChatColor.stripColor(iihm.getDisplayName())
										.replaceAll(" ", "_");
								String rn = sn.replaceAll("_", " ");
								rn = getConfig()
										.getString(
												"lootboxes." + sn
														+ ".color").replaceAll(
												"&", "\247")
										+ rn;
								if (isLootbox(iih)) {
									ArrayList<String> list = (ArrayList<String>) getConfig()
											.getList(
													"lootboxes." + sn + ".items");
									// A lootbox with no items list, or an empty one, only gets the
									// empty-lootbox message.
									if (list == null || list
											.isEmpty()) {
										initial.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.empty-lootbox")
														.replaceAll("&", "\247"));
									} else {
										String path = ChatColor.stripColor(iih
												.getItemMeta().getDisplayName()
												.replaceAll(" ", "_"));
										ArrayList<ItemStack> items = getLootboxItems(path);
										Inventory prev = Bukkit
												.getServer()
												.createInventory(
														null,
														45,
														"Lootbox Preview");
										// prev is still empty here, so this tests whether the
										// rewards fit in 36 free slots. That is exactly the room
										// left under the nine-slot header row of the 45-slot view.
										if (canFitItems(prev, items)) {
											// The first row, slots 0 to 8, is filled with the held
											// lootbox as a header, and addItem then places the
											// rewards from slot 9 onward.
											for (int slotIndex = 0; slotIndex < 9; slotIndex++) {
												prev.setItem(slotIndex, iih);
											}
											// chances is read from the same item strings as items,
											// and the index i pairs each stack with its chance.
											ArrayList<Integer> chances = getLootboxChance(path);
											for (int i = 0; i < items.size(); i++) {
												ItemStack is = items.get(i);
												if (!is.hasItemMeta() || !is.getItemMeta().hasLore()) {
													// An item without meta gets setItemMeta(null), after
													// which getItemMeta returns fresh meta that can hold
													// the chance line.
													if (!is.hasItemMeta()) is.setItemMeta(null);
													ItemMeta im = is.getItemMeta();
													ArrayList<String> lore = new ArrayList<String>();
													lore.add("§7" + chances.get(i) + "% Chance");
													im.setLore(lore);
													is.setItemMeta(im);
													// Rewards with a chance of 0 still get the chance
													// line but are left out of the preview window.
													if (chances.get(i) != 0) {
														prev.addItem(is);
													}
												} else {
													ItemMeta im = is.getItemMeta();
													ArrayList<String> lore = (ArrayList<String>) im.getLore();
													lore.add("§7" + chances.get(i) + "% Chance");
													im.setLore(lore);
													is.setItemMeta(im);
													if (chances.get(i) != 0) {
														prev.addItem(is);
													}
												}
											}
											initial.openInventory(prev);
											return true;
										} else {
											initial.sendMessage(pre()
													+ getConfig()
															.getString(
																	"options.chat.lootbox-too-big")
															.replaceAll("&", "\247"));
										}
									}
								}
							} else {
								initial.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.not-a-lootbox")
												.replaceAll("&", "\247"));
							}
						}
					} else {
						initial.sendMessage(pre()
								+ getConfig()
										.getString(
												"options.chat.improper-usage-of-command")
										.replaceAll("&", "\247"));
					}
				} else {
					// Each help line is shown only if the player holds the matching node. ret is
					// false so that missing nodes send no denial message.
					if (isPermissible(initial, "help", true)) {
						initial.sendMessage(pre() + "§7Lootbox Help");
						initial.sendMessage(pre()
								+ "§8----------------------");
						initial.sendMessage(pre()
								+ "§7Right-clicking with a lootbox opens it! If it requires a key, put the lootbox you want to open in your '1' slot and right click with the corresponding key!");
						initial.sendMessage(pre()
								+ "§7/lootbox help §0- §8Displays this help page.");
						if (isPermissible(initial, "preview", false)) initial.sendMessage(pre()
								+ "§7/lootbox preview §0- §8Shows what you can get in a lootbox, excluding commands. (i.e. Money)");
						if (isPermissible(initial, "keys", false)) initial.sendMessage(pre()
								+ "§7/lootbox keys §0- §8Shows what keys can be used to open the lootbox in hand.");
						if (isPermissible(initial, "lootboxes", false)) initial.sendMessage(pre()
								+ "§7/lootbox lootboxes §0- §8Shows what lootboxes can be opened with the key in hand.");
						if (isPermissible(initial, "info", false)) initial.sendMessage(pre()
								+ "§7/lootbox info §0- §8Get information on an item.");
						if (isPermissible(initial, "admin.reload", false)) initial.sendMessage(pre()
								+ "§7/lootbox reload §0- §8Reloads the config.yml, save first.");
						if (isPermissible(initial, "admin.list", false)) initial.sendMessage(pre()
								+ "§7/lootbox list <permissions/lootboxes/keys> §0- §8Lists the commands/lootboxes/keys and their permission nodes.");
						if (isPermissible(initial, "admin.editor", false)) initial.sendMessage(pre()
								+ "§7/lootbox editor <name/lore/chance> <args> §0- §8Give an item a name/lore/chance.");
						if (isPermissible(initial, "admin.give", false)) initial.sendMessage(pre()
								+ "§7/lootbox give <username> <lootbox:key> <lootbox/key name> §0- §8Gives a player a lootbox/key.");
						if (isPermissible(initial, "admin.create", false)) initial.sendMessage(pre()
								+ "§7/lootbox create [nokey] §0- §8Create a lootbox. Visit the dev page (http://plugins.example/lootbox/) for more info.");
					}
				}
			} else {
				// Console senders get only reload and give. give mirrors the player version, but
				// outcomes go to the log and only the target receives chat messages.
				if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
					reloadConfig();
					log.info(pre() + "config.yml reloaded!");
				} else if (args.length > 3 && args[0].equalsIgnoreCase("give")) {
					if (Bukkit.getServer().getPlayer(args[1]) != null) {
						Player target = Bukkit.getServer().getPlayer(args[1]);
						ItemStack is = getConfigItemStack("options.items.lootbox-item");
						ItemStack keyItem = getConfigItemStack("options.items.key-item");
						if (is != null && keyItem != null) {
							String dispName = "";
							for (int i = 3; i < args.length; i++) {
								if (i == 3) {
									dispName += args[i];
								} else {
									dispName += " " + args[i];
								}
							}
							// The same key conversion as the player give path: spaces become
							// underscores, "&" codes are turned into section signs and then
							// stripped.
							dispName = ChatColor.stripColor(dispName.replaceAll(
									" ", "_").replaceAll("&", "\247"));
							if (args[2].equalsIgnoreCase("lootbox")
									|| args[2].equalsIgnoreCase("box")
									|| args[2].equalsIgnoreCase("chest")) {
								if (getConfig().contains(
										"lootboxes." + dispName)) {
									ItemMeta im = is.getItemMeta();
									im.setDisplayName(getConfig().getString(
											"lootboxes." + dispName + ".color")
											.replaceAll("&", "\247")
											+ dispName.replaceAll("_", " "));
									im.setLore(getConfigLore(
											getConfig().getString(
													"lootboxes." + dispName
															+ ".lore"), false));
									is.setItemMeta(im);
									target.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.given-lootbox")
													.replaceAll("&", "\247"));
									if (target.getInventory().firstEmpty() == -1) {
										target.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.full-inventory")
														.replaceAll("&", "\247"));
										Bukkit.getServer()
												.getWorld(
														target.getWorld()
																.getName())
												.dropItem(target.getLocation(),
														is);
										log.info(pre()
												+ "Server console has given "
												+ target.getName()
												+ " a lootbox, but they had no room so the item dropped at their feet.");
										return true;
									} else {
										target.getInventory().addItem(is);
										log.info(pre()
												+ "Server console has given "
												+ target.getName()
												+ " a lootbox.");
										return true;
									}
								} else {
									log.info(pre()
											+ "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
									return true;
								}
							} else if (args[2].equalsIgnoreCase("key")) {
								if (getConfig().contains("keys." + dispName)) {
									ItemMeta im = keyItem.getItemMeta();
									im.setDisplayName(getConfig().getString(
											"keys." + dispName + ".color")
											.replaceAll("&", "\247")
											+ dispName.replaceAll("_", " "));
									im.setLore(getConfigLore(getConfig()
											.getString(
													"keys." + dispName + ".lore"),
											false));
									keyItem.setItemMeta(im);
									target.sendMessage(pre()
											+ getConfig()
													.getString(
															"options.chat.given-key")
													.replaceAll("&", "\247"));
									if (target.getInventory().firstEmpty() == -1) {
										target.sendMessage(pre()
												+ getConfig()
														.getString(
																"options.chat.full-inventory")
														.replaceAll("&", "\247"));
										Bukkit.getServer()
												.getWorld(
														target.getWorld()
																.getName())
												.dropItem(target.getLocation(),
														keyItem);
										log.info(pre()
												+ "Server console has given "
												+ target.getName()
												+ " a key, but they had no room so the item dropped at their feet.");
										return true;
									} else {
										target.getInventory().addItem(keyItem);
										log.info(pre()
												+ "Server console has given "
												+ target.getName() + " a key.");
										return true;
									}
								} else {
									log.info(pre()
											+ "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
									return true;
								}
							} else {
								log.info(pre()
										+ "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
								return true;
							}
						} else {
							log.info(pre()
									+ "Server console ran into a config.yml error while executing '/lootbox give' command, lootbox not given.");
						}
					} else {
						log.info(pre() + "Server console tried to give "
								+ args[1]
								+ " a lootbox/key, but they were offline!");
					}
				} else {
					log.warning(pre()
							+ "Server console tried to send a command, but it was not properly used!");
				}
			}
		}
		return true;
	}
	
	/**
	 * Turns a stack into one config item string: "id[:data] amount [lore:...] [chance:N]
	 * [name:...] [enchId:level ...]". Spaces inside values become underscores because
	 * getLootboxItems splits the string on spaces. Example: id 276, amount 1, lore ["§5Old
	 * blade","§750% Chance"], name "§bEdge", enchantment 16 at level 3 gives "276 1
	 * lore:&5Old_blade chance:50 name:&bEdge 16:3".
	 */
	public String toLootboxString(ItemStack item) {
		// Empty slots give null; create skips null and air before calling this, so it never stores
		// a null line.
		if (item == null || item.getType().equals(Material.AIR)) return null;
		String fullString = "";
		if (item.getDurability() == 0) {
			fullString += item.getTypeId();
		} else {
			fullString += item.getTypeId() + ":" + item.getDurability();
		}
		fullString += " " + item.getAmount();
		int chance = -1;
		if (item.hasItemMeta()) {
			ItemMeta im = item.getItemMeta();
			if (im.hasLore()) {
				String loreString = "";
				ArrayList<String> lore = (ArrayList<String>) im.getLore();
				// A chance line is "§7N% Chance", as the editor writes it. Splitting on "%" gives
				// "§750", and removing "§7" leaves "50". A value outside 0 to 100 or an unparsable
				// one sets chance back to -1, so the chance is left out.
				if (lore
						.get(0).startsWith("§7") && lore.get(0).endsWith("% Chance")) {
					String[] split = lore.get(0).split("%");
					String tempString = split[0].replaceAll("§7", "");
					boolean go = true;
					try {
						chance = Integer.parseInt(tempString);
					} catch (NumberFormatException e) {
						go = false;
					}
					if (!go || chance > 100 || chance < 0) {
						chance = -1;
					}
				} else {
					loreString = lore.get(0).replaceAll("§", "&")
							.replaceAll(" ", "_");
				}
						
				// Later lines are checked the same way, and a later chance line overwrites an
				// earlier one. Every other line is added to the lore string, separated by "|".
				for (int i = 1; i < lore.size(); i++) {
					if (lore
							.get(i).startsWith("§7") && lore.get(i).endsWith("% Chance")) {
						String[] split = lore.get(i).split("%");
						String tempString = split[0].replaceAll("§7", "");
						boolean go = true;
						try {
							chance = Integer.parseInt(tempString);
						} catch (NumberFormatException e) {
							go = false;
						}
						if (!go || chance > 100 || chance < 0) {
							chance = -1;
						}
					} else {
						if (loreString == "") {
							loreString = lore.get(i).replaceAll("§", "&")
									.replaceAll(" ", "_");
						} else {
							loreString += "|"
									+ lore.get(i).replaceAll("§", "&")
											.replaceAll(" ", "_");
						}
					}
				}
				if (loreString != "") {
					// The chance line itself never goes into lore; it is written only as the
					// separate "chance:" token.
					fullString += " lore:"
							+ loreString.replaceAll(" ", "_");
				}
				if (chance != -1) {
					fullString += " chance:" + chance;
				}
			}
			if (im.hasDisplayName()) {
				fullString += " name:"
						+ im.getDisplayName().replaceAll("§", "&")
								.replaceAll(" ", "_");
			}
			if (im.hasEnchants()) {
				Iterator<Map.Entry<Enchantment, Integer>> it = im.getEnchants().entrySet()
						.iterator();
				while (it.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry) it.next();
					// Enchantments become bare "id:level" tokens. getLootboxItems reads any token
					// that is not name, chance or lore as an enchantment.
					fullString += " " + ((Enchantment)pairs.getKey()).getId() + ":" + pairs.getValue();
				}
			} else {
				return fullString;
			}
		} else {
			return fullString;
		}
		return fullString;
	}
	
	/**
	 * Cancels every click in an inventory whose title is "Lootbox Preview", so rewards cannot be
	 * taken out of the preview. The match is by title only.
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		if (event.getInventory().getName().equals("Lootbox Preview")) {
			event.setCancelled(true);
		}
	}

	/**
	 * Only right-clicks on a block or on air are handled. A held key searches the inventory for a
	 * lootbox it opens; a held lootbox opens directly when it needs no key.
	 */
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
			ItemStack iih = event.getPlayer().getItemInHand();
			if (isKey(iih)) {
				ItemMeta iihm = iih.getItemMeta();
				String sn = ChatColor.stripColor(iihm.getDisplayName()).replaceAll(" ",
						"_");
				// The key must be a single item. A stack of keys gets the more-than-one-key
				// message and nothing else happens.
				if (event.getItem().getAmount() == 1) {
					String rn = sn.replaceAll("_", " ");
					rn = getConfig().getString("keys." + sn + ".color")
							.replaceAll("&", "\247") + rn;
					ArrayList<String> testLore = (ArrayList<String>) iihm.getLore();
					ArrayList<String> configLore = getConfigLore(getConfig()
							.getString("keys." + sn + ".lore"), false);
					if (testLore.equals(configLore)
							&& rn.equalsIgnoreCase(iihm.getDisplayName())) {
						// The event is cancelled once the key is matched, so the held item's
						// normal right-click action, such as being placed, does not happen.
						event.setCancelled(true);
						// The key's node is lootbox.use.key.<permission>. openLootbox checks the
						// lootbox's own node again later.
						if (isPermissible(
								event.getPlayer(),
								"use.key."
										+ getConfig().getString(
												"keys." + sn + ".permission"), true)) {
							ArrayList<String> n = (ArrayList<String>) getConfig()
									.getList(
											"keys." + sn + ".opens-lootboxes");
							if (n != null && n.size() != 0) {
								Inventory inv = event.getPlayer().getInventory();
								// Used only for its material: slots are matched by type here, and
								// the name and lore checks that follow pick the exact lootbox.
								ItemStack stack = new ItemStack(
										getConfigItemStack("options.items.lootbox-item"));
								String save = "";
								int slot = 0;
								boolean hasLB = false;
								// Scans the whole inventory and stops choosing after the first
								// match. A slot counts only when it holds exactly one lootbox-type
								// item whose stripped name is in the key's opens-lootboxes list
								// and whose lore equals that lootbox's config lore, so stacked
								// lootboxes are passed over.
								for (int invIndex = 0; invIndex < inv.getSize(); invIndex++) {
									if (!hasLB) {
										if (inv.getItem(invIndex) != null
												&& inv.getItem(invIndex).getType()
														.equals(stack.getType())) {
											if (inv.getItem(invIndex).getAmount() == 1) {
												if (inv.getItem(invIndex)
														.getItemMeta().hasLore()
														&& inv.getItem(invIndex)
																.getItemMeta()
																.hasDisplayName()) {
													for (int listIndex = 0; listIndex < n
															.size(); listIndex++) {
														if (n.get(listIndex)
																.equals(ChatColor.stripColor(inv
																		.getItem(invIndex)
																		.getItemMeta()
																		.getDisplayName()
																		.replaceAll(
																				" ",
																				"_")))) {
															if (inv.getItem(
																	invIndex)
																	.getItemMeta()
																	.getLore()
																	.equals(getConfigLore(
																			getConfig()
																					.getString(
																							"lootboxes."
																									+ n.get(listIndex)
																									+ ".lore"),
																			false))) {
																Player p = event.getPlayer();
																ArrayList<String> list = (ArrayList<String>) getConfig().getList("lootboxes." + n.get(listIndex) + ".items");
																// A lootbox with no items list counts as fitting.
																// Otherwise its rewards must fit, and when they do
																// not, the player is told and the scan goes on to
																// other slots.
																if (getConfig().getList("lootboxes." + n.get(listIndex) + ".items") == null || canFitItems(p.getInventory(), getLootboxItems(n.get(listIndex)))) {
																	save = n.get(listIndex);
																	slot = invIndex;
																	hasLB = true;
																} else {
																	p.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "\247"));
																}
															}
														}
													}
												}
											}

										}
									}
								}
								if (hasLB) {
									final String path = save;
									final Player p = event.getPlayer();
									// The matched lootbox is taken out of its slot before opening.
									// openLootbox then works on the item in hand, which is the
									// key: it needs the key to be single, checks the lootbox
									// permission, and on success replaces the key with air.
									ItemStack lootbox = p.getInventory().getItem(slot);
									p.getInventory().setItem(slot, null);
									openLootbox(event.getPlayer(), save);
									// openLootbox takes the key from the hand only when it opens the lootbox: else the lootbox goes back
									if (isKey(p.getItemInHand())) {
										p.getInventory().setItem(slot, lootbox);
									}
								} else {
									event.getPlayer().sendMessage(
											pre()
													+ getConfig()
															.getString(
																	"options.chat.no-lootbox-to-open")
															.replaceAll("&", "\247"));
								}
							} else {
								event.getPlayer().sendMessage(
										pre()
												+ getConfig()
														.getString(
																"options.chat.nothing")
														.replaceAll("&", "\247"));
							}
						}
					}
				} else {
					event.getPlayer().sendMessage(pre() + getConfig().getString("options.chat.more-than-one-key").replaceAll("&", "\247"));
				}
			} else if (isLootbox(iih)) {
				ItemMeta iihm = iih.getItemMeta();
				String sn = ChatColor.stripColor(iihm.getDisplayName()).replaceAll(" ",
						"_");
				// A held lootbox is cancelled at once. Lootboxes flagged requires-a-key only send
				// the no-key message; the others are opened with the lootbox itself as the item
				// consumed from the hand.
				event.setCancelled(true);
				String rn = sn.replaceAll("_", " ");
				rn = getConfig().getString("lootboxes." + sn + ".color")
						.replaceAll("&", "\247") + rn;
				if (getConfig()
						.getBoolean("lootboxes." + sn + ".requires-a-key")) {
					event.getPlayer().sendMessage(
							pre()
									+ getConfig()
											.getString("options.chat.no-key")
											.replaceAll("&", "\247"));
				} else {
					if (isPermissible(
							event.getPlayer(),
							"use.lootbox."
									+ getConfig().getString(
											"lootboxes." + sn + ".permission"), true)) {
						openLootbox(event.getPlayer(), sn);
					}
				}
			}
		}
	}

	/**
	 * The item in hand is what gets consumed, either the lootbox or the key that opened it, and it
	 * must be a single item. The lootbox's node lootbox.use.lootbox.<permission> is checked before
	 * anything else.
	 */
	private void openLootbox(Player p, String path) {
		if (p.getItemInHand().getAmount() == 1) {
			if (isPermissible(p,
					"use.lootbox."
							+ getConfig().getString(
									"lootboxes." + path + ".permission") + "", true)) {
				// An items list that exists but is empty only sends the empty message and takes
				// nothing. A missing list is allowed, so the box can still run commands and send
				// messages.
				if ((getConfig().getList("lootboxes." + path + ".items") != null) && (getConfig().getList("lootboxes." + path + ".items")).isEmpty()) {
					p.sendMessage(pre()
							+ getConfig().getString("options.chat.empty-lootbox")
									.replaceAll("&", "\247"));
				} else {
					ArrayList<ItemStack> items = getLootboxItems(path);
					// The fit check comes before anything is taken, so a full inventory leaves the
					// held item in place.
					if (getConfig().getList("lootboxes." + path + ".items") == null || canFitItems(p.getInventory(), items)) {
						// The held item is consumed first, then commands, messages, sound and item
						// rewards follow in that order.
						p.getInventory().setItemInHand(new ItemStack(Material.AIR));
						if (getConfig().getList(
								"lootboxes." + path + ".execute-commands") != null) {
							ArrayList<String> eC = (ArrayList<String>) getConfig()
									.getList(
											"lootboxes." + path + ".execute-commands");
							execComm(p, eC);
						}
						if (getConfig().getString(
								"lootboxes." + path + ".open-message") != null) {
							p.sendMessage(pre()
									+ getConfig()
											.getString(
													"lootboxes." + path
															+ ".open-message")
											.replaceAll("&", "\247"));
						}
						if (getConfig().getString(
								"lootboxes." + path + ".broadcast-message") != null) {
							Bukkit.getServer().broadcastMessage(
										pre() + getConfig()
												.getString(
														"lootboxes." + path
																+ ".broadcast-message")
												.replaceAll("&", "\247")
												.replaceAll("\\{PLAYERNAME}", p.getName()));
						}
						// The option is read as a string and parsed, so both a boolean value and
						// the text "true" turn the sound on.
						if (Boolean
								.parseBoolean(getConfig().getString(
										"options.other.make-noise-when-lootbox-opens"))) {
							p.playSound(p.getLocation(), Sound.FIREWORK_LAUNCH,
									1, 0);
						}
						if (getConfig().getList("lootboxes." + path + ".items") != null) {
							ArrayList<Integer> chances = getLootboxChance(path);
							ArrayList<ItemStack> mustItems = new ArrayList<ItemStack>();
							ArrayList<ItemStack> otherItems = new ArrayList<ItemStack>();
							ArrayList<ItemStack> leastItems = new ArrayList<ItemStack>();
							// Each reward is sorted by one roll from 1 to 100. A chance of exactly
							// 100 goes to otherItems, a chance at or above the roll goes to
							// mustItems, and the rest go to leastItems. For example, chance 30
							// with roll 25 lands in mustItems and with roll 31 in leastItems;
							// chance 0 always lands in leastItems.
							for (int i = 0; i < items.size(); i++) {
								int chance = chances.get(i);
								rand = new Random();
								int num = rand.nextInt(100) + 1;
								if (chance == 100) {
									otherItems.add(items.get(i));
								} else if (chance >= num) {
									mustItems.add(items.get(i));
								} else {
									leastItems.add(items.get(i));
								}
							}
							// -1 from either helper marks an unreadable min-items or max-items
							// value. The held item has already been set to air at this point.
							if (getMaxItems(path) == -1
									|| getMinItems(path) == -1) {
								p.sendMessage(pre()
										+ getConfig()
												.getString(
														"options.chat.config-error")
												.replaceAll("&", "\247"));
							} else {
								ArrayList<ItemStack> giveItems = getItemsToGive(
										getMinItems(path), getMaxItems(path),
										mustItems, otherItems, leastItems);
								for (int i = 0; i < giveItems.size(); i++) {
									p.getInventory().addItem(giveItems.get(i));
								}
							}
						}
					} else {
						p.sendMessage(pre()
								+ getConfig()
										.getString(
												"options.chat.full-inventory")
										.replaceAll("&", "\247"));
					}
				}
				// Sends the changed inventory to the client, since the hand and inventory were
				// changed outside a normal click.
				p.updateInventory();
			}
		} else if (p.getItemInHand().getAmount() != 1) {
			p.sendMessage(pre() + getConfig().getString("options.chat.more-than-one-lootbox").replaceAll("&", "\247"));
		} else {
			p.sendMessage(pre()
					+ getConfig()
							.getString("options.chat.config-error")
							.replaceAll("&", "\247"));
		}
	}

	/**
	 * Builds the node "lootbox." plus the lowercased perm, so "use.lootbox.Gold" checks
	 * "lootbox.use.lootbox.gold". Ops always pass. ret chooses whether a denial sends the
	 * no-permissions message.
	 */
	private boolean isPermissible(Player p, String perm, boolean ret) {
		if (p.hasPermission("lootbox." + perm.toLowerCase()) || p.isOp()) {
			return true;
		} else {
			if (ret) {
				p.sendMessage(pre()
						+ getConfig().getString("options.chat.no-permissions")
								.replaceAll("&", "\247"));
				return false;
			} else {
				return false;
			}
		}
	}

	/**
	 * Splits a stored lore string on "|" and turns "&" into section signs. rep additionally turns
	 * "_" into spaces: "&5Rare|Shiny_one" gives ["§5Rare","Shiny one"] with rep and keeps
	 * "Shiny_one" without it. Lootbox and key lore is stored with real spaces, so those checks
	 * pass false; lore inside item strings has underscores, so getLootboxItems passes true.
	 */
	private ArrayList<String> getConfigLore(String s, boolean rep) {
		ArrayList<String> lore = new ArrayList<String>();
		if (s.contains("|")) {
			String[] loreList = s.split("\\|");
			for (int i = 0; i < loreList.length; i++) {
				if (rep) {
					lore.add(loreList[i].replaceAll("&", "\247").replaceAll("_", " "));
				} else {
					lore.add(loreList[i].replaceAll("&", "\247"));
				}
			}
			return lore;
		} else {
			if (rep) {
				lore.add(s.replaceAll("&", "\247").replaceAll("_", " "));
			} else {
				lore.add(s.replaceAll("&", "\247"));
			}
			return lore;
		}
	}

	/**
	 * Reads either "id" or "id:data". A value with more than one colon, or a part that fails to
	 * parse, returns null after printing the stack trace. Callers treat null as a config error or
	 * as no match.
	 */
	private ItemStack getConfigItemStack(String path) {
		String mat = getConfig().getString(path);
		if (mat.contains(":")) {
			String[] matList = mat.split(":");
			if (matList.length != 2) {
				return null;
			} else {
				boolean go = true;
				int id1 = 54;
				int id2 = 0;
				try {
					id1 = Integer.parseInt(matList[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					go = false;
				}
				try {
					id2 = Integer.parseInt(matList[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					go = false;
				}
				if (go) {
					// The data part is stored as the stack's durability, which isLootbox and isKey
					// compare along with the type.
					ItemStack item = new ItemStack(Material.getMaterial(id1));
					item.setDurability((short) id2);
					return item;
				} else {
					return null;
				}

			}
		} else {
			int matId = 54;
			boolean go = true;
			try {
				matId = Integer.parseInt(mat);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				go = false;
			}
			if (go) {
				return new ItemStack(Material.getMaterial(matId));
			} else {
				return null;
			}
		}
	}

	/**
	 * Every chat and log line starts with this prefix, with "&" codes turned into section signs on
	 * each call.
	 */
	public String pre() {
		return getConfig().getString("options.chat.prefix").replaceAll("&", "\247");
	}

	/**
	 * Runs each configured command as the console, with {PLAYERNAME} replaced by the opener's
	 * name. The first space-separated token that splits into exactly two parts on ":" is taken as
	 * a chance marker, whatever its text before the colon, and its second part is the percentage.
	 * Example: "chance:40 say hi {PLAYERNAME}" runs "say hi <name>" when a roll from 1 to 100 is
	 * 40 or less.
	 */
	public void execComm(Player p, ArrayList<String> eC) {
		for (int cmdIndex = 0; cmdIndex < eC.size(); cmdIndex++) {
			String command = eC.get(cmdIndex);
			Boolean noChance = true;
			String[] cSplit = eC.get(cmdIndex).split(" ");
			for (int partIndex = 0; partIndex < cSplit.length; partIndex++) {
				if (noChance) {
					if (cSplit[partIndex].split(":").length == 2) {
						noChance = false;
						int chance = 0;
						try {
							chance = Integer.parseInt(cSplit[partIndex]
									.split(":")[1]);
						} catch (NumberFormatException e) {
							log.info(pre()
									+ "Part of an item's command's chance was not set correctly in the config, giving it a chance of 0.");
						}
						// A chance of 0, including an unparsable one, means the command never
						// runs. noChance is already false, so it also skips the unconditional
						// dispatch below.
						if (chance != 0) {
							Random chanceRoll = new Random();
							if (chance >= (chanceRoll.nextInt(100) + 1)) {
								for (int argIndex = 0; argIndex < cSplit.length; argIndex++) {
									if (argIndex != partIndex) {
										// Rebuilds the command without the marker token. The first
										// kept token is index 1 when the marker is at index 0,
										// otherwise index 0.
										if (argIndex == (partIndex == 0 ? 1 : 0)) {
											command = cSplit[argIndex];
										} else {
											command += " " + cSplit[argIndex];
										}
									}
								}
								Bukkit.getServer()
										.dispatchCommand(
												Bukkit.getServer()
														.getConsoleSender(),
												command.replaceAll(
														"\\{PLAYERNAME}",
														p.getName()));
							}
						}
					}
				}
			}
			// Commands with no marker token run every time.
			if (noChance) {
				Bukkit.getServer().dispatchCommand(
						Bukkit.getServer().getConsoleSender(),
						command.replaceAll("\\{PLAYERNAME}", p.getName()));
			}
		}
	}

	/**
	 * Parses each item string into a stack. Token 0 is "id" or "id:data", token 1 is the amount,
	 * and later tokens are name:, lore:, chance: or "enchId:level". A bad id or amount drops that
	 * line. Returns null when the lootbox has no items list.
	 */
	public ArrayList<ItemStack> getLootboxItems(String path) {
		if (getConfig().getList("lootboxes." + path + ".items") == null) {
			return null;
		} else {
			ArrayList<ItemStack> items = new ArrayList<ItemStack>();
			ArrayList<String> list = (ArrayList<String>) getConfig().getList(
					"lootboxes." + path + ".items");
			for (int i = 0; i < list.size(); i++) {
				String[] split = list.get(i).split(" ");
				ArrayList<String> lore = new ArrayList<String>();
				LinkedList<Integer> emap = new LinkedList<Integer>();
				LinkedList<Integer> amap = new LinkedList<Integer>();
				boolean go = true;
				int dmg = 0;
				int id = 0;
				int amn = 1;
				String name = null;
				if (split[0].contains(":")) {
					String[] doubleSplit = split[0].split(":");
					try {
						id = Integer.parseInt(doubleSplit[0]);
						dmg = Integer.parseInt(doubleSplit[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						go = false;
					}
				} else {
					try {
						id = Integer.parseInt(split[0]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						go = false;
					}
				}
				try {
					amn = Integer.parseInt(split[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					go = false;
				}
				if (go) {
					for (int splitIndex = 2; splitIndex < split.length; splitIndex++) {
						// The limit of 2 keeps any further ":" inside the value, so a name such as
						// "name:&6A:B" keeps "&6A:B".
						String[] newSplit = split[splitIndex].split(":", 2);
						int ench = 0;
						int eamn = 0;

						if (newSplit[0].equalsIgnoreCase("name")) {
							name = newSplit[1].replaceAll("&", "\247").replaceAll("_", " ");
						} else if (newSplit[0].equalsIgnoreCase("chance")) {
							// Do nothing to keep from NumberFormatExceptions
						} else if (newSplit[0].equalsIgnoreCase("lore")) {
							lore = getConfigLore(newSplit[1], true);
						} else {
							try {
								ench = Integer.parseInt(newSplit[0]);
								eamn = Integer.parseInt(newSplit[1]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								go = false;
							}
							if (go) {
								emap.add(ench);
								amap.add(eamn);
							}
						}
					}
					ItemStack is = new ItemStack(Material.getMaterial(id), amn);
					ItemMeta im = is.getItemMeta();
					// Enchantments are added with the unsafe flag true, so levels above the normal
					// maximum are kept.
					for (int enchIndex = 0; enchIndex < amap.size(); enchIndex++) {
						im.addEnchant(Enchantment.getById(emap.get(enchIndex)),
								amap.get(enchIndex), true);
					}
					im.setLore(lore);
					if (name != null) {
						im.setDisplayName(name);
					}
					is.setDurability((short) dmg);
					is.setItemMeta(im);
					items.add(is);
				}
			}
			return items;
		}
	}

	/**
	 * Returns one chance per item string, in list order. The default is 100 when no chance: token
	 * is present, and 0 for an unparsable one. Callers check that the items list exists before
	 * calling.
	 */
	public ArrayList<Integer> getLootboxChance(String path) {
		ArrayList<Integer> chances = new ArrayList<Integer>();
		ArrayList<String> list = (ArrayList<String>) getConfig().getList(
				"lootboxes." + path + ".items");
		for (int i = 0; i < list.size(); i++) {
			String[] split = list.get(i).split(" ");
			int chance = 100;
			for (int splitIndex = 2; splitIndex < split.length; splitIndex++) {
				String[] newSplit = split[splitIndex].split(":", 2);
				if (newSplit[0].equalsIgnoreCase("chance")) {
					try {
						chance = Integer.parseInt(newSplit[1]);
					} catch (NumberFormatException e) {
						log.info(pre()
								+ "Part of an item's chance was not set correctly in the config, giving it a chance of 0.");
						chance = 0;
					}
				}
			}
			chances.add(chance);
		}
		return chances;
	}

	/**
	 * A held item is a lootbox only when its type and durability match the configured lootbox
	 * item, compared as count-1 stacks so the stack size is ignored. Its stripped name must also
	 * be a lootboxes key, its lore must equal the config lore exactly, and its name must equal
	 * colour plus name, ignoring case. Example: colour "&6", key "Gold_Chest", held name "§6Gold
	 * Chest" matches.
	 */
	public boolean isLootbox(ItemStack iih) {
		if (iih != null && new ItemStack(iih.getType(), 1, iih.getDurability())
				.equals(getConfigItemStack("options.items.lootbox-item"))) {
			ItemMeta iihm = iih.getItemMeta();
			if (iihm.hasDisplayName() && iihm.hasLore()) {
				String sn = ChatColor.stripColor(iihm.getDisplayName()).replaceAll(
						" ", "_");
				if (getConfig().contains("lootboxes." + sn)) {
					String rn = sn.replaceAll("_", " ");
					rn = getConfig().getString("lootboxes." + sn + ".color")
							.replaceAll("&", "\247")
							+ rn;
					ArrayList<String> testLore = (ArrayList<String>) iihm.getLore();
					ArrayList<String> configLore = getConfigLore(getConfig()
							.getString("lootboxes." + sn + ".lore"), false);
					if (testLore.equals(configLore)
							&& rn.equalsIgnoreCase(iihm.getDisplayName())) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Same test as isLootbox, against the configured key item and the "keys" section.
	 */
	public boolean isKey(ItemStack iih) {
		if (iih != null && new ItemStack(iih.getType(), 1, iih.getDurability())
				.equals(getConfigItemStack("options.items.key-item"))) {
			ItemMeta iihm = iih.getItemMeta();
			if (iihm.hasDisplayName() && iihm.hasLore()) {
				String sn = ChatColor.stripColor(iihm.getDisplayName()).replaceAll(
						" ", "_");
				if (getConfig().contains("keys." + sn)) {
					String rn = sn.replaceAll("_", " ");
					rn = getConfig().getString("keys." + sn + ".color")
							.replaceAll("&", "\247")
							+ rn;
					ArrayList<String> testLore = (ArrayList<String>) iihm.getLore();
					ArrayList<String> configLore = getConfigLore(getConfig()
							.getString("keys." + sn + ".lore"), false);
					if (testLore.equals(configLore)
							&& rn.equalsIgnoreCase(iihm.getDisplayName())) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Simulates adding the rewards to a throwaway 36-slot inventory filled with copies of slots 0
	 * to 35 of inv. addItem returns the leftovers, so any non-empty result means something would
	 * not fit. Both the real inventory and the reward stacks are left untouched because only
	 * copies are added.
	 */
	public boolean canFitItems(Inventory inv, ArrayList<ItemStack> items) {
		Inventory copy = Bukkit.getServer().createInventory(null, 36);
		for (int i = 0; i < 36; i++) {
			if (inv.getItem(i) != null) {
				copy.addItem(new ItemStack(inv.getItem(i)));
			}
		}
		boolean can = true;
		for (int i = 0; i < items.size(); i++) {
			if (!copy.addItem(new ItemStack(items.get(i))).isEmpty()) {
				can = false;
			}
		}
		copy.clear();
		return can;
	}

	/**
	 * mustItems hold the rewards that won their roll, otherItems the 100% rewards, and leastItems
	 * those that lost. Random picks remove the chosen entry, so no stack is given twice. Example:
	 * min 2, max 3 with one won, two 100% and four lost gives the won item plus one random 100%
	 * item.
	 */
	public ArrayList<ItemStack> getItemsToGive(int min, int max,
			ArrayList<ItemStack> mustItems, ArrayList<ItemStack> otherItems,
			ArrayList<ItemStack> leastItems) {
		ArrayList<ItemStack> returnList = new ArrayList<ItemStack>();
		// Too few winners for the minimum: every winner is kept and the rest of the minimum is
		// filled up.
		if (mustItems.size() < min) {
			returnList.addAll(mustItems);
			if (otherItems.size() + mustItems.size() + leastItems.size() >= min) {
				// The winners plus the 100% items are still below min, so all of those are given
				// and lost rolls are drawn at random to reach min exactly.
				if (otherItems.size() + mustItems.size() < min) {
					returnList.addAll(otherItems);
					for (int i = 0; i < min
							- (mustItems.size() + otherItems.size()); i++) {
						Random rand = new Random();
						int num = rand.nextInt(leastItems.size());
						returnList.add(leastItems.get(num));
						leastItems.remove(num);
					}
					return returnList;
				} else {
					// Otherwise only enough random 100% items to reach min are added; here the
					// minimum, not the maximum, sets the count.
					for (int i = 0; i < min - mustItems.size(); i++) {
						Random rand = new Random();
						int num = rand.nextInt(otherItems.size());
						returnList.add(otherItems.get(num));
						otherItems.remove(num);
					}
					return returnList;
				}
			} else {
				// The whole pool is smaller than min, so every reward is given.
				returnList.addAll(otherItems);
				returnList.addAll(leastItems);
				return returnList;
			}
		} else if (mustItems.size() > max) {
			for (int i = 0; i < max; i++) {
				Random rand = new Random();
				int num = rand.nextInt(mustItems.size());
				returnList.add(mustItems.get(num));
				mustItems.remove(num);
			}
			return returnList;
		} else {
			// Between min and max: winners plus every 100% item when they fit under max.
			if (mustItems.size() + otherItems.size() <= max) {
				returnList.addAll(mustItems);
				returnList.addAll(otherItems);
				return returnList;
			} else {
				returnList = mustItems;
				// the 100% items fill what room the maximum leaves
				for (int i = mustItems.size(); i < max; i++) {
					Random rand = new Random();
					int num = rand.nextInt(otherItems.size());
					returnList.add(otherItems.get(num));
					otherItems.remove(num);
				}
				return returnList;
			}
		}
	}

	/**
	 * Returns max-items as an int. A missing value gives 100000, which in practice means no limit.
	 * An integer or a numeric string is accepted; anything else gives -1, which openLootbox
	 * reports as a config error.
	 */
	public int getMaxItems(String path) {
		boolean go = true;
		int max = 0;
		if (getConfig().get("lootboxes." + path + ".max-items") == null) {
			max = 100000;
		} else if (getConfig().get("lootboxes." + path + ".max-items") instanceof Integer) {
			max = getConfig()
					.getInt("lootboxes." + path + ".max-items");
		} else if (getConfig().get("lootboxes." + path + ".max-items") instanceof String) {
			try {
				max = Integer.parseInt(getConfig().getString("lootboxes."
						+ path + ".max-items"));
			} catch (NumberFormatException e) {
				go = false;
			}
		} else {
			go = false;
		}
		if (go) {
			return max;
		} else {
			return -1;
		}
	}

	/**
	 * Returns min-items the same way as getMaxItems, except that a missing value means 0.
	 */
	public int getMinItems(String path) {
		boolean go = true;
		int min = 0;
		if (getConfig().get("lootboxes." + path + ".min-items") == null) {
			min = 0;
		} else if (getConfig().get("lootboxes." + path + ".min-items") instanceof Integer) {
			min = getConfig()
					.getInt("lootboxes." + path + ".min-items");
		} else if (getConfig().get("lootboxes." + path + ".min-items") instanceof String) {
			try {
				min = Integer.parseInt(getConfig().getString("lootboxes."
						+ path + ".min-items"));
			} catch (NumberFormatException e) {
				go = false;
			}
		} else {
			go = false;
		}
		if (go) {
			return min;
		} else {
			return -1;
		}
	}

	/**
	 * An empty hand shows up as an air stack, which counts as holding nothing.
	 */
	public boolean hasItemInHand(ItemStack iih) {
		if (iih.equals(null) || iih.getType().equals(Material.AIR)) {
			return false;
		} else {
			return true;
		}
	}
}
