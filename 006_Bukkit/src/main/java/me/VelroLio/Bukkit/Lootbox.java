/*
 * Runs a Bukkit plugin that turns configured items into lootboxes and keys, lets players open them
 * by right-clicking, and gives out their contents. onEnable fills config.yml with default messages
 * and settings. onCommand serves /lootbox for players and the console. onPlayerInteract recognises
 * a held item as a lootbox or key by its material and damage, its colour-stripped display name and
 * its exact lore. openLootbox and the key branch share one item-line format, "id[:damage] amount
 * [name:..] [chance:N] [lore:a|b] [enchId:level]...", with chance rolls, and execComm runs each
 * lootbox's configured console commands. All state lives in the plugin config, which every method
 * reads afresh on each call.
 */
package me.VelroLio.Bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;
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
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Lootbox extends JavaPlugin implements Listener{

	/**
	 * Server-wide logger rather than the plugin's own, which is why every message written to it
	 * adds its own "[Lootbox]" tag by hand.
	 */
	Logger log = Bukkit.getServer().getLogger();

	@Override
	public void onEnable(){
		// Listener registration comes first; the config work below does not depend on it.
		this.getServer().getPluginManager().registerEvents(this, this);

		// Create folder if not exists
		if (!this.getDataFolder().exists()) {
			// The data folder must exist before config.yml can be written into it.
			this.getDataFolder().mkdir();
		}

		// Create default config.yml if not exists
		File temp = new File(getDataFolder(), "config.yml");
		// The bundled defaults are copied only when no file is on disk; the blocks below then add
		// whatever settings the loaded file still lacks.
		if (!temp.exists()) {
			this.saveDefaultConfig();
		}

		//If it's a new config
		if (!this.getConfig().contains("options")){
			//Chat
			this.getConfig().set("options.chat.prefix", "&7[&6Lootbox&7] ");
			// Every message is stored with & colour codes; each place that sends one replaces &
			// with § just before sending.
			this.getConfig().set("options.chat.no-permissions", "&7You do not have permission to do this!");
			this.getConfig().set("options.chat.improper-usage-of-command", "&7Improper usage of the command!");
			this.getConfig().set("options.chat.empty-lootbox", "&7The lootbox appears to be empty...");
			this.getConfig().set("options.chat.more-than-one-lootbox", "&7You can only have ONE lootbox in your hand while opening it!");
			this.getConfig().set("options.chat.more-than-one-key", "&7You can only have ONE key in your hand while using it!");
			this.getConfig().set("options.chat.full-inventory", "&7Your inventory is too full for this!");
			this.getConfig().set("options.chat.config-error", "&7Something went wrong in the Lootbox config.yml :C");
			this.getConfig().set("options.chat.reload", "&7Lootbox config.yml has been reloaded!");
			this.getConfig().set("options.chat.given-lootbox", "&7You have been given a lootbox!");
			this.getConfig().set("options.chat.gave-lootbox", "&7You have gave a lootbox!");
			this.getConfig().set("options.chat.given-key", "&7You have been given a key!");
			this.getConfig().set("options.chat.gave-key", "&7You have gave a key!");
			this.getConfig().set("options.chat.lootbox-given", "&7You have been given a lootbox!");
			this.getConfig().set("options.chat.no-key", "&7This box requires a key to open! If you have the proper one, right click with it!");
			this.getConfig().set("options.chat.nothing", "&7This key does not open anything!");
			this.getConfig().set("options.chat.no-lootbox-to-open", "&7This key can't open any lootboxes you have, make sure they aren't stacked!");
			this.getConfig().set("options.chat.no-exist", "&7That lootbox/key doesn't exist! Remember, names are case-sensitive!");
			this.getConfig().set("options.chat.offline-player", "&7That player is offline!");
			//Items
			this.getConfig().set("options.items.lootbox-item", "54");
			// Item settings are strings of the form id or id:damage, parsed by getConfigItemStack;
			// the lootbox item and this key item decide which held items the plugin inspects at
			// all.
			this.getConfig().set("options.items.key-item", "131");
			//Other
			this.getConfig().set("options.other.make-noise-when-lootbox-opens", true);
		}
		//If updating
		if (!this.getConfig().contains("options.chat.no-key-needed")){
			// These six keys are written together, and only when no-key-needed is missing, so a
			// config that already has no-key-needed gets none of the others added here.
			this.getConfig().set("options.chat.seperator", "&7----------------");
			this.getConfig().set("options.chat.lootboxes", "&8Lootboxes");
			this.getConfig().set("options.chat.keys", "&8Keys");
			this.getConfig().set("options.chat.improper-item", "&7You aren't holding the proper item!");
			this.getConfig().set("options.chat.no-key-needed", "&8No key needed to open this lootbox!");
			this.getConfig().set("options.chat.no-lootboxes", "&8This key doesn't open any lootbox!");
		}

		//If there is no "lootboxes" section in the config.yml
		if (!this.getConfig().contains("lootboxes")){
			// The lootboxes section is always created, so a later read of it under a path such as
			// lootboxes.<name> finds at least an empty section.
			this.getConfig().createSection("lootboxes");
		}

		//If there is no "keys" section in the config.yml
		if (!this.getConfig().contains("keys")){
			// The keys command calls getConfigurationSection("keys").getKeys, which needs this
			// section to exist even when no keys are configured.
			this.getConfig().createSection("keys");
		}

		//Set Header
		this.getConfig().options().header("Lootbox v1.2 (PluginAuthor) - http://plugins.example/lootbox/");

		// Save config.yml
		this.getConfig().options().copyHeader();
		// copyDefaults merges any defaults into the live config, saveConfig writes that merged
		// result to disk, and reloadConfig reads it back so later getConfig calls see exactly what
		// was saved.
		this.getConfig().options().copyDefaults(true);
		this.saveConfig();
		this.reloadConfig();
	}

	//When a player uses a command
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only the label lootbox is handled; any other label goes straight to the final return
		// true with nothing done.
		if (label.equalsIgnoreCase("lootbox")){
			// * If the sender is a Player
			if (sender instanceof Player){
				// Players get the full set of subcommands with permission checks and chat replies;
				// the console branch further down supports only reload and give, and logs its
				// results.
				Player initial = (Player) sender;
				// The length test comes first, so args[0] is never read from an empty array.
				if (args.length == 0 || args[0].equalsIgnoreCase("help")){
					if (isPermissible(initial, "help", true)){
						initial.sendMessage(pre() + "§7Lootbox Help");	
						initial.sendMessage(pre() + "§8----------------------");
						initial.sendMessage(pre() + "§7Right-clicking with a lootbox opens it! If it requires a key, put the lootbox you want to open in your '1' slot and right click with the corresponding key!");
						initial.sendMessage(pre() + "§7/lootbox help §0- §8Displays this help page.");
						initial.sendMessage(pre() + "§7/lootbox reload §0- §8Reloads the config.yml, save first.");
						initial.sendMessage(pre() + "§7/lootbox preview §0- §8Shows what you can get in a lootbox, excluding commands. (i.e. Money)");
						initial.sendMessage(pre() + "§7/lootbox keys §0- §8Shows what keys can be used to open the lootbox in hand.");
						initial.sendMessage(pre() + "§7/lootbox lootboxes §0- §8Shows what lootboxes can be opened with the key in hand.");
						initial.sendMessage(pre() + "§7/lootbox give <username> <lootbox:key> <lootbox/key name> §0- §8Gives a player a lootbox/key.");
					}
				}else if ((args[0].equalsIgnoreCase("reload")) || (args[0].equalsIgnoreCase("save"))){
					// Both reload and save only re-read config.yml from disk, so any changes held
					// in memory are replaced by the file's contents.
					if (isPermissible(initial, "admin.reload", true)){
						this.reloadConfig();
						initial.sendMessage(pre() + this.getConfig().getString("options.chat.reload").replaceAll("&", "§"));
					}
				}else if ((args[0].equalsIgnoreCase("lootboxes")) || (args[0].equalsIgnoreCase("lootboxs")) || args[0].equalsIgnoreCase("lootbox")) {
					// Lists the lootboxes that the held key names in its opens-lootboxes list.
					if (isPermissible(initial, "keys", true)){
						ItemStack heldItem = initial.getItemInHand();
						// Rebuilding the held item as a one-item stack with only its material and
						// damage makes the equals test ignore stack size and meta, because
						// getConfigItemStack also returns a one-item stack without meta. For
						// example, a stack of five renamed keys still passes this test.
						if (new ItemStack(heldItem.getType(), 1, heldItem.getDurability()).equals(getConfigItemStack("options.items.key-item"))){
							ItemMeta heldMeta = heldItem.getItemMeta();
							if (heldMeta.hasDisplayName() && heldMeta.hasLore()){
								//Offical Name
								String sn = ChatColor.stripColor(heldMeta.getDisplayName()).replaceAll(" ", "_");
								if (this.getConfig().contains("keys." + sn)){
									//Color + Replaced name
									String rn = sn.replaceAll("_", " ");
									// Rebuilds the display name the plugin itself gives such an
									// item: the configured colour plus the name with underscores
									// turned back into spaces. The held name must equal it apart
									// from case, and the lore must match the configured lore
									// exactly.
									rn = (this.getConfig().getString("keys." + sn + ".color")).replaceAll("&", "§") + rn;
									//Testing display name & lore
									ArrayList<String> testLore = (ArrayList<String>) heldMeta.getLore();
									ArrayList<String> configLore = getConfigLore(this.getConfig().getString("keys." + sn + ".lore"), false);
									if (!(testLore.equals(configLore) && rn.equalsIgnoreCase(heldMeta.getDisplayName()))){
										initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
										return true;
									}

									//If all passes
									initial.sendMessage(this.getConfig().getString("options.chat.lootboxes").replaceAll("&", "§"));
									initial.sendMessage(this.getConfig().getString("options.chat.seperator").replaceAll("&", "§"));
									// The list may be absent, which the null test in the loop
									// allows for. Entries without a matching lootbox section are
									// logged and skipped, and if none match, nothingFound stays
									// true and no-lootboxes is sent.
									ArrayList<String> list = (ArrayList<String>) this.getConfig().getList("keys." + sn + ".opens-lootboxes");
									boolean nothingFound = true;
									for (int i = 0; list != null && i < list.size(); i++){
										if (this.getConfig().contains("lootboxes." + list.get(i))){
											// The colour and the name are joined before & and _
											// are replaced, so both conversions apply to the
											// colour as well as to the name.
											initial.sendMessage((this.getConfig().getString("lootboxes." + list.get(i) + ".color") + list.get(i)).replaceAll("&", "§").replaceAll("_", " "));
											nothingFound = false;
										}else{
											log.warning("[Lootbox] Lootbox " + list.get(i) + " doesn't exist!");
										}
									}
									if (nothingFound){
										initial.sendMessage(this.getConfig().getString("options.chat.no-lootboxes").replaceAll("&", "§"));
									}
									return true;
								}
								initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
								return true;
							}
							initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
							return true;
						}
						// Reached when the held item's material or damage differs from the
						// configured key item. Like the two replies above, this one is sent
						// without the chat prefix.
						initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
					}
				}else if ((args[0].equalsIgnoreCase("keys")) || args[0].equalsIgnoreCase("key")){
					// Reverse lookup: scans every configured key and lists those whose
					// opens-lootboxes names the held lootbox.
					if (isPermissible(initial, "lootboxes", true)){
						ItemStack heldItem = initial.getItemInHand();
						if (new ItemStack(heldItem.getType(), 1, heldItem.getDurability()).equals(getConfigItemStack("options.items.lootbox-item"))){
							ItemMeta heldMeta = heldItem.getItemMeta();
							if (heldMeta.hasDisplayName() && heldMeta.hasLore()){
								//Offical Name
								String sn = ChatColor.stripColor(heldMeta.getDisplayName()).replaceAll(" ", "_");
								if (this.getConfig().contains("lootboxes." + sn)){
									//Color + Replaced name
									String rn = sn.replaceAll("_", " ");
									rn = (this.getConfig().getString("lootboxes." + sn + ".color")).replaceAll("&", "§") + rn;
									//Testing display name & lore
									ArrayList<String> testLore = (ArrayList<String>) heldMeta.getLore();
									ArrayList<String> configLore = getConfigLore(this.getConfig().getString("lootboxes." + sn + ".lore"), false);
									if (!(testLore.equals(configLore) && rn.equalsIgnoreCase(heldMeta.getDisplayName()))){
										initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
										return true;
									}

									//If all passes
									initial.sendMessage(this.getConfig().getString("options.chat.keys").replaceAll("&", "§"));
									initial.sendMessage(this.getConfig().getString("options.chat.seperator").replaceAll("&", "§"));
									boolean nothingFound = true;
									// getKeys(false) returns only the top-level key names, such as
									// Gold_Key, and not their nested settings.
									Set<String> keys = this.getConfig().getConfigurationSection("keys").getKeys(false);
									for (String key: keys){
										// contains compares exactly, so an entry must use the same
										// case and the underscore form of the lootbox name to be
										// listed.
										if (this.getConfig().getList("keys." + key + ".opens-lootboxes") != null && this.getConfig().getList("keys." + key + ".opens-lootboxes").contains(sn)){
											initial.sendMessage((this.getConfig().getString("keys." + key + ".color") + key).replaceAll("&", "§").replaceAll("_", " "));
											nothingFound = false;
										}
									}
									if (nothingFound){
										// Chosen only from the key lists; the lootbox's own
										// requires-a-key setting is not read here.
										initial.sendMessage(this.getConfig().getString("options.chat.no-key-needed").replaceAll("&", "§"));
									}
									return true;
								}
								initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
								return true;
							}
							initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
							return true;
						}
						initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
					}
				}else if ((args[0].equalsIgnoreCase("preview"))){
					// Shows the held lootbox's contents in a chest view, with each entry's chance
					// added to its lore.
					if (isPermissible(initial, "preview", true)){
						ItemStack heldItem = initial.getItemInHand();
						if (new ItemStack(heldItem.getType(), 1, heldItem.getDurability()).equals(getConfigItemStack("options.items.lootbox-item"))){
							ItemMeta heldMeta = heldItem.getItemMeta();
							if (heldMeta.hasDisplayName() && heldMeta.hasLore()){
								//Offical Name
								String sn = ChatColor.stripColor(heldMeta.getDisplayName()).replaceAll(" ", "_");
								if (this.getConfig().contains("lootboxes." + sn)){
									//Color + Replaced name
									String rn = sn.replaceAll("_", " ");
									rn = (this.getConfig().getString("lootboxes." + sn + ".color")).replaceAll("&", "§") + rn;
									//Testing display name & lore
									ArrayList<String> testLore = (ArrayList<String>) heldMeta.getLore();
									ArrayList<String> configLore = getConfigLore(this.getConfig().getString("lootboxes." + sn + ".lore"), false);
									if (!(testLore.equals(configLore) && rn.equalsIgnoreCase(heldMeta.getDisplayName()))){
										initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
										return true;
									}

									//If all passes
									ArrayList<String> list = (ArrayList<String>) this.getConfig().getList("lootboxes." + sn + ".items");
									// An empty items list gets the empty-lootbox message instead
									// of a preview.
									if (!list.isEmpty()){
										//Amount of Lootbox items
										int invSlots = list.size() - 1;
										for (int i = 0; i < list.size(); i++){
											String[] split = list.get(i).split(" ");
											boolean parsed = true;
											int id = 0;
											int amn = 1;
											String name = null;
											//If there is a damage value
											if (split[0].contains(":")){
												String[] doubleSplit = split[0].split(":");
												try{
													id = Integer.parseInt(doubleSplit[0]);
												}catch(NumberFormatException e){
													e.printStackTrace();
													parsed = false;
												}
											}else{
												try{
													id = Integer.parseInt(split[0]);
												}catch(NumberFormatException e){
													e.printStackTrace();
													parsed = false;
												}
											}
											try{
												amn = Integer.parseInt(split[1]);
											}catch(NumberFormatException e){
												e.printStackTrace();
												parsed = false;
											}
											//If there is more than 1 stack in the item
											ItemStack stack = new ItemStack(Material.getMaterial(id));
											// amn/stack.getMaxStackSize() is integer division done
											// before roundUp, and roundUp of a whole number adds
											// one. So 10/16 becomes 0 and then 1, and 64/64
											// becomes 1 and then 2.
											invSlots = invSlots + roundUp(amn/stack.getMaxStackSize());
										}
										// Content is limited to five rows (45 slots), so with the
										// header row the view holds at most 54 slots, and its size
										// is always a multiple of 9. In the example above,
										// roundUp(4/9.0) is 1, so the view gets 9 + 9 = 18 slots.
										if (45 >= roundUp(invSlots / 9.0) * 9){
											Inventory prev = Bukkit.getServer().createInventory(null, (roundUp(invSlots / 9.0) * 9) + 9, "Lootbox Preview");
											// Fills the whole first row with the held lootbox as a
											// header; addItem below then fills the first free
											// slots, from slot 9 on.
											for (int col = 0; col < 9; col++){
												prev.setItem(col, heldItem);
											}
											// Second pass: parses each line fully, with the damage
											// value too, to build the displayed items.
											for (int i = 0; i < list.size(); i++){
												String[] split = list.get(i).split(" ");
												ArrayList<String> lore = new ArrayList<String>(); 
												LinkedList<Integer> emap = new LinkedList<Integer>();
												LinkedList<Integer> amap = new LinkedList<Integer>();
												boolean parsed = true;
												int dmg = 0;
												int id = 0;
												int amn = 1;
												String name = null;
												//If there is a damage value
												if (split[0].contains(":")){
													String[] doubleSplit = split[0].split(":");
													try{
														id = Integer.parseInt(doubleSplit[0]);
														dmg = Integer.parseInt(doubleSplit[1]);
													}catch(NumberFormatException e){
														e.printStackTrace();
														parsed = false;
													}
												}else{
													try{
														id = Integer.parseInt(split[0]);
													}catch(NumberFormatException e){
														e.printStackTrace();
														parsed = false;
													}
												}
												try{
													amn = Integer.parseInt(split[1]);
												}catch(NumberFormatException e){
													e.printStackTrace();
													parsed = false;
												}
												// A line whose id or amount fails to parse is left
												// out of the preview entirely.
												if (parsed){
													int chance = 100;
													//Go through the string and deal with chance, name, enchants, and lores
													for (int splitIndex = 2; splitIndex < split.length; splitIndex++){
														//name:proper name
														//or chance:0-100
														String[] newSplit = split[splitIndex].split(":", 2);
														int ench = 0;
														int eamn = 0;
														// Name values turn & into § and _ into spaces,
														// because tokens cannot hold spaces; for example,
														// name:&aBig_Sword becomes §aBig Sword. The split
														// limit of 2 keeps any later colons inside the
														// value.
														if (newSplit[0].equalsIgnoreCase("name")){
															name = newSplit[1].replaceAll("&", "§").replaceAll("_", " ");
														}else if (newSplit[0].equalsIgnoreCase("chance")){
															boolean chanceParsed = true;
															try{
																// The preview shows the configured chance as it
																// stands and does not roll; an unparseable value
																// becomes 0, which hides the item below.
																chance = Integer.parseInt(newSplit[1]);
															}catch(NumberFormatException e){
																log.info("[Lootbox] Part of an item's chance was not set correctly in the config, giving it a chance of 0.");
																chance = 0;
															}
														}else if (newSplit[0].equalsIgnoreCase("lore")){
															// Lore tokens use | between lines and _ for spaces;
															// the true flag makes getConfigLore convert the
															// underscores.
															lore = getConfigLore(newSplit[1], true);
														}else{
															try{
																//Enchant:amplifier
																ench = Integer.parseInt(newSplit[0]);
																eamn = Integer.parseInt(newSplit[1]);
															}catch(NumberFormatException e){
																e.printStackTrace();
																parsed = false;
															}
															if (parsed){
																emap.add(ench);
																amap.add(eamn);
															}
														}
													}
													// Only a chance of exactly 0 hides a line; every
													// other value, including ones above 100, is shown
													// with that percentage.
													if (!(chance == 0)){
														ItemStack item = new ItemStack(Material.getMaterial(id), amn);
														ItemMeta meta = item.getItemMeta();
														for (int ei = 0; ei < amap.size(); ei++){
															// The true argument lets a level go beyond the
															// enchantment's normal maximum; the id and level
															// lists are filled in step, so index ei pairs them.
															meta.addEnchant(Enchantment.getById(emap.get(ei)), amap.get(ei), true);	
														}
														// The chance line goes after any configured lore
														// lines.
														lore.add("§7" + chance + "% Chance");
														meta.setLore(lore);
														if (!(name == null)){
															meta.setDisplayName(name);
														}
														item.setDurability((short) dmg);
														item.setItemMeta(meta);
														prev.addItem(item);
													}
												}
											}
											initial.openInventory(prev);
											return true;
										}
										// Reached when the content would need more than five rows.
										initial.sendMessage(this.getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
										return true;
									}
									initial.sendMessage(pre() + this.getConfig().getString("options.chat.empty-lootbox").replaceAll("&", "§"));
									return true;
								}
								initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
								return true;
							}
							initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
							return true;
						}
						initial.sendMessage(this.getConfig().getString("options.chat.improper-item").replaceAll("&", "§"));
					}
				}else if (args[0].equalsIgnoreCase("give") && args.length > 3){
					if (isPermissible(initial, "admin.give", true)){
						// getPlayer returns null when no online player matches the name, so an
						// offline target is reported and logged, and nothing is given.
						if ((Bukkit.getServer().getPlayer(args[1])) == null){
							initial.sendMessage(pre() + this.getConfig().getString("options.chat.offline-player").replaceAll("&", "§"));
							log.info("[Lootbox] " + initial.getName() + " tried to give " + args[1] + " a lootbox/key, but they were offline!");
						}else{
							Player target = Bukkit.getServer().getPlayer(args[1]);
							ItemStack lootboxItem = getConfigItemStack("options.items.lootbox-item");
							ItemStack keyItem = getConfigItemStack("options.items.key-item");
							// Both item settings must parse, even though only one of them is
							// given.
							if (lootboxItem == null || keyItem == null){           		
								initial.sendMessage(pre() + this.getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
								return true;
							}
							String dispName = "";
							// Joins every argument from index 3 on with single spaces, so names
							// made of several words can be typed as they appear.
							for (int i = 3; i < args.length; i++){
								if (i == 3){
									dispName += args[i];
								}else{
									dispName += " " + args[i];
								}
							}
							// Spaces become underscores, & becomes §, and colour codes are then
							// stripped. For example, "Gold &6Box" becomes Gold_&6Box, then
							// Gold_§6Box, then Gold_Box, which is the form used as the config key.
							dispName = ChatColor.stripColor(dispName.replaceAll(" ", "_").replaceAll("&", "§"));

							//Lootboxes
							if (args[2].equalsIgnoreCase("lootbox") || args[2].equalsIgnoreCase("box") || args[2].equalsIgnoreCase("chest")){
								if (this.getConfig().contains("lootboxes." + dispName)){
									ItemMeta meta = lootboxItem.getItemMeta();
									meta.setDisplayName((this.getConfig().getString("lootboxes." + dispName + ".color")).replaceAll("&", "§") + dispName.replaceAll("_", " "));
									meta.setLore(getConfigLore(this.getConfig().getString("lootboxes." + dispName + ".lore"), false));
									lootboxItem.setItemMeta(meta);
									initial.sendMessage(pre() + this.getConfig().getString("options.chat.gave-lootbox").replaceAll("&", "§"));
									target.sendMessage(pre() + this.getConfig().getString("options.chat.given-lootbox").replaceAll("&", "§"));
									// firstEmpty returns -1 when no slot is empty; the item is
									// then dropped at the target's feet instead of added. Both
									// players have already been told about the give by this point.
									if (target.getInventory().firstEmpty() == -1){
										target.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
										Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), lootboxItem);
										log.info("[Lootbox] " + initial.getName() + " has given " + target.getName() + " a lootbox, but they had no room so the item dropped at their feet.");
										return true;
									} 
									target.getInventory().addItem(lootboxItem);
									log.info("[Lootbox] " + initial.getName() + " has given " + target.getName() + " a lootbox.");
									return true;
								}
								initial.sendMessage(pre() + this.getConfig().getString("options.chat.no-exist").replaceAll("&", "§"));
								return true;
							}

							//Keys
							if (args[2].equalsIgnoreCase("key")){
								if (this.getConfig().contains("keys." + dispName)){
									ItemMeta meta = keyItem.getItemMeta();
									meta.setDisplayName((this.getConfig().getString("keys." + dispName + ".color")).replaceAll("&", "§") + dispName.replaceAll("_", " "));
									meta.setLore(getConfigLore(this.getConfig().getString("keys." + dispName + ".lore"), false));
									keyItem.setItemMeta(meta);
									initial.sendMessage(pre() + this.getConfig().getString("options.chat.gave-key").replaceAll("&", "§"));
									target.sendMessage(pre() + this.getConfig().getString("options.chat.given-key").replaceAll("&", "§"));
									if (target.getInventory().firstEmpty() == -1){
										target.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
										Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), keyItem);
										log.info("[Lootbox] " + initial.getName() + " has given " + target.getName() + " a key, but they had no room so the item dropped at their feet.");
										return true;
									} 
									target.getInventory().addItem(keyItem);
									log.info("[Lootbox] " + initial.getName() + " has given " + target.getName() + " a key.");
									return true;
								}
								initial.sendMessage(pre() + this.getConfig().getString("options.chat.no-exist").replaceAll("&", "§"));
								return true;
							}
							// The type argument was neither a lootbox word nor key.
							initial.sendMessage(pre() + this.getConfig().getString("options.chat.improper-usage-of-command").replaceAll("&", "§"));
							return true;
						}
					}
				}else{
					// Covers unknown subcommands and give with fewer than four arguments.
					initial.sendMessage(pre() + this.getConfig().getString("options.chat.improper-usage-of-command").replaceAll("&", "§"));
				}
			}else{
				// Console branch: no permission checks, and every outcome is logged because there
				// is no player to reply to.
				if (args.length == 1 && args[0].equalsIgnoreCase("reload")){
					this.reloadConfig();
					log.info("[Lootbox] config.yml reloaded!");
				}else if (args.length > 3 && args[0].equalsIgnoreCase("give")){
					if ((Bukkit.getServer().getPlayer(args[1])) == null){
						log.info("[Lootbox] Server console tried to give " + args[1] + " a lootbox/key, but they were offline!");
					}else{
						Player target = Bukkit.getServer().getPlayer(args[1]);
						ItemStack lootboxItem = getConfigItemStack("options.items.lootbox-item");
						ItemStack keyItem = getConfigItemStack("options.items.key-item");
						if (lootboxItem == null || keyItem == null){           		
							log.info("[Lootbox] Server console ran into a config.yml error while executing '/lootbox give' command, lootbox not given.");
							return true;
						}
						String dispName = "";
						for (int i = 3; i < args.length; i++){
							if (i == 3){
								dispName += args[i];
							}else{
								dispName += " " + args[i];
							}
						}
						// Same name normalisation as in the player give above, so the console uses
						// identical config keys.
						dispName = ChatColor.stripColor(dispName.replaceAll(" ", "_").replaceAll("&", "§"));

						//Lootboxes
						if (args[2].equalsIgnoreCase("lootbox") || args[2].equalsIgnoreCase("box") || args[2].equalsIgnoreCase("chest")){
							if (this.getConfig().contains("lootboxes." + dispName)){
								ItemMeta meta = lootboxItem.getItemMeta();
								meta.setDisplayName((this.getConfig().getString("lootboxes." + dispName + ".color")).replaceAll("&", "§") + dispName.replaceAll("_", " "));
								meta.setLore(getConfigLore(this.getConfig().getString("lootboxes." + dispName + ".lore"), false));
								lootboxItem.setItemMeta(meta);
								target.sendMessage(pre() + this.getConfig().getString("options.chat.given-lootbox").replaceAll("&", "§"));
								if (target.getInventory().firstEmpty() == -1){
									target.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
									Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), lootboxItem);
									log.info("[Lootbox] Server console has given " + target.getName() + " a lootbox, but they had no room so the item dropped at their feet.");
									return true;
								} 
								target.getInventory().addItem(lootboxItem);
								log.info("[Lootbox] Server console has given " + target.getName() + " a lootbox.");
								return true;
							}
							log.info("[Lootbox] Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
							return true;
						}

						//Keys
						if (args[2].equalsIgnoreCase("key")){
							if (this.getConfig().contains("keys." + dispName)){
								ItemMeta meta = keyItem.getItemMeta();
								meta.setDisplayName((this.getConfig().getString("keys." + dispName + ".color")).replaceAll("&", "§") + dispName.replaceAll("_", " "));
								meta.setLore(getConfigLore(this.getConfig().getString("keys." + dispName + ".lore"), false));
								keyItem.setItemMeta(meta);
								target.sendMessage(pre() + this.getConfig().getString("options.chat.given-key").replaceAll("&", "§"));
								if (target.getInventory().firstEmpty() == -1){
									target.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
									Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), keyItem);
									log.info("[Lootbox] Server console has given " + target.getName() + " a key, but they had no room so the item dropped at their feet.");
									return true;
								} 
								target.getInventory().addItem(keyItem);
								log.info("[Lootbox] Server console has given " + target.getName() + " a key.");
								return true;
							}
							log.info("[Lootbox] Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
							return true;
						}
						// The type argument was neither a lootbox word nor key.
						log.info("[Lootbox] Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
						return true;
					}
				}else{
					log.warning("[Lootbox] Server console tried to send a command, but it was not properly used!");
				}
			}

		}
		// Every path returns true, so Bukkit never prints the command's usage text.
		return true;    	
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		// Cancels every click in a view titled Lootbox Preview, so preview items cannot be taken
		// out. The match is on the title alone, so any other inventory with that title is locked
		// as well.
		if (event.getInventory().getName().equals("Lootbox Preview")){
			event.setCancelled(true);
		}
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event){
		// * If right click
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR){
			//If isn't a lootbox item nor key item
			ItemStack heldItem = event.getPlayer().getItemInHand();
			// Quick filter: only items matching the configured lootbox or key material and damage
			// go on; stack size and meta are ignored here, as in onCommand.
			if (!(new ItemStack(heldItem.getType(), 1, heldItem.getDurability()).equals(getConfigItemStack("options.items.lootbox-item")) || new ItemStack(heldItem.getType(), 1, heldItem.getDurability()).equals(getConfigItemStack("options.items.key-item")))){
				return;
			}
			//If no custom name or lore
			ItemMeta heldMeta = heldItem.getItemMeta();
			// Items made by the plugin always carry both a display name and lore, so an item
			// missing either is ignored.
			if (!(heldMeta.hasDisplayName() && heldMeta.hasLore())){
				return;
			}
			//Offical Name
			String sn = ChatColor.stripColor(heldMeta.getDisplayName()).replaceAll(" ", "_");
			// Keys are checked first, so a name configured under both keys and lootboxes is always
			// treated as a key.
			if (this.getConfig().contains("keys." + sn)){
				// Keys must be used one at a time; a stack of several gets the more-than-one-key
				// reply.
				if (event.getItem().getAmount() != 1){
					event.getPlayer().sendMessage(pre() + this.getConfig().getString("options.chat.more-than-one-key").replaceAll("&", "§"));
					return;
				}
				//Color + Replaced name
				String rn = sn.replaceAll("_", " ");
				rn = (this.getConfig().getString("keys." + sn + ".color")).replaceAll("&", "§") + rn;
				//Testing display name & lore
				ArrayList<String> testLore = (ArrayList<String>) heldMeta.getLore();
				ArrayList<String> configLore = getConfigLore(this.getConfig().getString("keys." + sn + ".lore"), false);
				// A mismatch returns without cancelling, so the item's normal right-click action
				// still happens.
				if (!(testLore.equals(configLore) && rn.equalsIgnoreCase(heldMeta.getDisplayName()))){
					return;
				}
				//Cancel any thing that would happen to the lootbox if it's an enderchest or regular chest
				event.setCancelled(true);
				// Checks the node lootbox.use.key.<permission>, lowercased by isPermissible.
				if (isPermissible(event.getPlayer(), "use.key." + this.getConfig().getString("keys." + sn + ".permission"), true)){
					ArrayList<String> n = (ArrayList<String>) this.getConfig().getList("keys." + sn + ".opens-lootboxes");
					if (n == null || n.size() == 0){
						event.getPlayer().sendMessage(pre() + this.getConfig().getString("options.chat.nothing").replaceAll("&", "§"));
						return;
					}
					PlayerInventory inventory = event.getPlayer().getInventory();
					//Looking for a single matching lootbox in the inventory
					ItemStack stack = new ItemStack(getConfigItemStack("options.items.lootbox-item"));
					String save = "";
					int slot = 0;
					boolean hasLB = false;
					// Scans the whole inventory in slot order. A candidate is a single, named item
					// with lore and of the lootbox material, and once hasLB is set, later slots
					// are skipped, so the first match that fits wins.
					for (int index = 0; index < inventory.getSize(); index++){
						if (!(hasLB)){
							if (inventory.getItem(index) != null && inventory.getItem(index).getType().equals(stack.getType()) && inventory.getItem(index).getAmount() == 1 && inventory.getItem(index).getItemMeta().hasLore() && inventory.getItem(index).getItemMeta().hasDisplayName()){
								for (int nameIndex = 0; nameIndex < n.size(); nameIndex++){
									// The stripped name in underscore form must equal an
									// opens-lootboxes entry exactly, and the lore must equal that
									// lootbox's configured lore; the name's colour is not compared
									// here.
									if (n.get(nameIndex).equals(ChatColor.stripColor(inventory.getItem(index).getItemMeta().getDisplayName().replaceAll(" ", "_"))) &&
											inventory.getItem(index).getItemMeta().getLore().equals(getConfigLore(this.getConfig().getString("lootboxes." + n.get(nameIndex) + ".lore"), false))){
										//Checking for min amounts of slots
										Player p = event.getPlayer();
										//Counting the empty slots
										ArrayList<String> list = (ArrayList<String>) this.getConfig().getList("lootboxes." + n.get(nameIndex) + ".items");
										// Counts empty slots, treating both null and AIR as empty.
										int c = 0;
										for (int invSlot = 0; invSlot < p.getInventory().getSize(); invSlot++){
											if (p.getInventory().getItem(invSlot) == null || p.getInventory().getItem(invSlot).getType().equals(Material.AIR)){
												c++;
											}
										}
										// Slots needed: the sum over lines of roundUp((amount - 1)
										// / max stack), with integer division. For example, 64 of
										// a 64-stack item gives roundUp(0) = 1, and 65 gives
										// roundUp(1) = 2, so each line counts as its number of
										// stacks, whatever its chance.
										int listSize = 0;
										for (int i = 0; i < list.size(); i++){
											String[] split = list.get(i).split(" ");
											boolean parsed = true;
											int id = 0;
											int amn = 1;
											String name = null;
											//If there is a damage value
											if (split[0].contains(":")){
												String[] doubleSplit = split[0].split(":");
												try{
													id = Integer.parseInt(doubleSplit[0]);
												}catch(NumberFormatException e){
													e.printStackTrace();
													parsed = false;
												}
											}else{
												try{
													id = Integer.parseInt(split[0]);
												}catch(NumberFormatException e){
													e.printStackTrace();
													parsed = false;
												}
											}
											try{
												amn = Integer.parseInt(split[1]);
											}catch(NumberFormatException e){
												e.printStackTrace();
												parsed = false;
											}
											ItemStack stack2 = new ItemStack(Material.getMaterial(id));
											//If there is more than one stack of the item
											listSize = roundUp((amn - 1)/stack2.getMaxStackSize()) + listSize;
										}
										if (c >= listSize){
											save = n.get(nameIndex);
											slot = index;
											hasLB = true;
										}else{
											// A matching lootbox with too little room sends this
											// reply and the scan goes on, so several such
											// lootboxes each send one.
											p.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
										}
									}
								}
							}
						}
					}
					if (hasLB){
						String path = save;
						// Removes the key from the hand; the lootbox itself is cleared from its
						// own slot further down.
						event.getPlayer().setItemInHand(new ItemStack(Material.AIR));
						//Commands
						{
							//Go through and do the commands
							ArrayList<String> execCommands = (ArrayList<String>) this.getConfig().getList("lootboxes." + path + ".execute-commands");
							// Commands run before any items are given, and a lootbox with no
							// execute-commands list reaches execComm as null.
							execComm(event.getPlayer(), execCommands);
						}
						ArrayList<String> list = (ArrayList<String>) this.getConfig().getList("lootboxes." + path + ".items");
						// open-message and broadcast-message are optional; {PLAYERNAME} is
						// replaced only in the broadcast.
						if (!(this.getConfig().getString("lootboxes." + path + ".open-message") == null)){
							event.getPlayer().sendMessage(pre() + this.getConfig().getString("lootboxes." + path + ".open-message").replaceAll("&", "§"));
						}
						if (!(this.getConfig().getString("lootboxes." + path + ".broadcast-message") == null)){
							Bukkit.getServer().broadcastMessage(pre() + this.getConfig().getString("lootboxes." + path + ".broadcast-message").replaceAll("&", "§").replaceAll("\\{PLAYERNAME}", event.getPlayer().getName()));
						}
						//Gives the items
						{
							//Empties the specific slot the lootbox is in
							event.getPlayer().getInventory().setItem(slot, new ItemStack(Material.AIR));
							// The setting is read as text, and parseBoolean is true only for the
							// text true, in any case.
							if (Boolean.parseBoolean(this.getConfig().getString("options.other.make-noise-when-lootbox-opens"))){
								event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.FIREWORK_LAUNCH, 1, 0);
							}
							// Gives each item line with the same format as openLootbox, rolling
							// any chance token.
							for (int i = 0; i < list.size(); i++){
								String[] split = list.get(i).split(" ");
								ArrayList<String> lore = new ArrayList<String>(); 
								LinkedList<Integer> emap = new LinkedList<Integer>();
								LinkedList<Integer> amap = new LinkedList<Integer>();
								boolean parsed = true;
								int dmg = 0;
								int id = 0;
								int amn = 1;
								String name = null;
								//If there is a damage value
								if (split[0].contains(":")){
									String[] doubleSplit = split[0].split(":");
									try{
										id = Integer.parseInt(doubleSplit[0]);
										dmg = Integer.parseInt(doubleSplit[1]);
									}catch(NumberFormatException e){
										e.printStackTrace();
										parsed = false;
									}
								}else{
									try{
										id = Integer.parseInt(split[0]);
									}catch(NumberFormatException e){
										e.printStackTrace();
										parsed = false;
									}
								}
								try{
									amn = Integer.parseInt(split[1]);
								}catch(NumberFormatException e){
									e.printStackTrace();
									parsed = false;
								}
								if (parsed){
									int chance = 100;
									//Go through the string and deal with name, enchants, and lores
									for (int splitIndex = 2; splitIndex < split.length; splitIndex++){
										//name:proper name
										//or chance:0-100
										String[] newSplit = split[splitIndex].split(":", 2);
										int ench = 0;
										int eamn = 0;
										if (newSplit[0].equalsIgnoreCase("name")){
											name = newSplit[1].replaceAll("&", "§").replaceAll("_", " ");
										}else if (newSplit[0].equalsIgnoreCase("chance")){
											boolean chanceParsed = true;
											try{
												chance = Integer.parseInt(newSplit[1]);
											}catch(NumberFormatException e){
												log.info("[Lootbox] Part of an item's chance was not set correctly in the config, giving it a chance of 0.");
												chance = 0;
												chanceParsed = false;
											}
											if (chanceParsed){
												//Randomizing an int from 1-100 then seeing if it meets the chance
												Random rand = new Random();
												// nextInt(100) + 1 gives 1 to 100, and the line is
												// won when chance >= num. For example, chance:30
												// with a roll of 45 loses and keeps the value 30, so
												// the item is skipped, while any chance of 100 or
												// more always wins.
												int num = rand.nextInt(100) + 1;
												if (chance >= num){
													//Marks the item as won
													chance = 100;
												}
											}
										}else if (newSplit[0].equalsIgnoreCase("lore")){
											lore = getConfigLore(newSplit[1], true);
										}else{
											try{
												//Enchant:amplifier
												ench = Integer.parseInt(newSplit[0]);
												eamn = Integer.parseInt(newSplit[1]);
											}catch(NumberFormatException e){
												e.printStackTrace();
												parsed = false;
											}
											if (parsed){
												emap.add(ench);
												amap.add(eamn);
											}
										}
									}
									// Lines without a chance token keep the default of 100 and are
									// always given; lost rolls and unparseable chances are not.
									if (chance == 100){
										ItemStack item = new ItemStack(Material.getMaterial(id), amn);
										ItemMeta meta = item.getItemMeta();
										for (int ei = 0; ei < amap.size(); ei++){
											meta.addEnchant(Enchantment.getById(emap.get(ei)), amap.get(ei), true);	
										}
										meta.setLore(lore);
										if (!(name == null)){
											meta.setDisplayName(name);
										}
										item.setDurability((short) dmg);
										item.setItemMeta(meta);
										event.getPlayer().getInventory().addItem(item);
									}
								}
							}
						}
						// Resends the inventory to the client after the direct slot changes above.
						event.getPlayer().updateInventory();
						return;
					}

					// No single, matching lootbox with room for its contents was found in the
					// inventory.
					event.getPlayer().sendMessage(pre() + this.getConfig().getString("options.chat.no-lootbox-to-open").replaceAll("&", "§"));
					return;
				}
			}else if (this.getConfig().contains("lootboxes." + sn)){
				// Cancelled before the name and lore check, so a held item of the lootbox material
				// whose stripped name matches a configured lootbox has its normal use blocked even
				// when the check below fails.
				event.setCancelled(true);
				//Color + Replaced name
				String rn = sn.replaceAll("_", " ");
				rn = (this.getConfig().getString("lootboxes." + sn + ".color")).replaceAll("&", "§") + rn;
				//Testing display name & lore
				ArrayList<String> testLore = (ArrayList<String>) heldMeta.getLore();
				ArrayList<String> configLore = getConfigLore(this.getConfig().getString("lootboxes." + sn + ".lore"), false);
				if (!(testLore.equals(configLore) && rn.equalsIgnoreCase(heldMeta.getDisplayName()))){
					return;
				}
				//Checks if a key is required
				if (this.getConfig().getBoolean("lootboxes." + sn + ".requires-a-key") == true){
					event.getPlayer().sendMessage(pre() + this.getConfig().getString("options.chat.no-key").replaceAll("&", "§"));
					return;
				}
				// Asks with a reply here; openLootbox checks the same node again without one.
				if (isPermissible(event.getPlayer(), "use.lootbox." + this.getConfig().getString("lootboxes." + sn + ".permission"), true)){
					openLootbox(event.getPlayer(), sn);
				}
			}
		}
	}

	//Opens the lootbox in the player's hand
	private void openLootbox(Player p, String path){
		// Both lists must be present, because getList returns null for a missing path and null
		// fails instanceof, and the hand must hold exactly one item.
		if ((!(this.getConfig().getList("lootboxes." + path + ".execute-commands") instanceof ArrayList<?>)) || 
				(!(this.getConfig().getList("lootboxes." + path + ".items") instanceof ArrayList<?>)) ||
				p.getItemInHand().getAmount() !=1){
			// The stack size is checked first, so a stacked lootbox gets the more-than-one reply
			// even when the config is also faulty.
			if (p.getItemInHand().getAmount() != 1){
				p.sendMessage(pre() + this.getConfig().getString("options.chat.more-than-one-lootbox").replaceAll("&", "§"));
			}else{
				p.sendMessage(pre() + this.getConfig().getString("options.chat.config-error").replaceAll("&", "§"));	
			}
			return;
		}
		//Checking for permission
		if (!isPermissible(p, "use.lootbox." + this.getConfig().getString("lootboxes." + path + ".permission"), false)){
			return;
		}
		//If the lootbox contains 1 or more items
		ArrayList<String> list = (ArrayList<String>) this.getConfig().getList("lootboxes." + path + ".items");
		// An empty items list gives only a message; the lootbox stays in the hand.
		if (list.isEmpty()){
			//empty lootbox
			p.sendMessage(pre() + this.getConfig().getString("options.chat.empty-lootbox").replaceAll("&", "§"));
			p.updateInventory();
			return;
		}
		//Checking for min amounts of slots
		int c = 0;
		// Counts empty slots, treating both null and AIR as empty.
		for (int invSlot = 0; invSlot < p.getInventory().getSize(); invSlot++){
			if (p.getInventory().getItem(invSlot) == null || p.getInventory().getItem(invSlot).getType().equals(Material.AIR)){
				c++;
			}
		}
		// Same stack-count formula as the key branch, so each line needs as many free slots as it
		// has stacks.
		int listSize = 0;
		for (int i = 0; i < list.size(); i++){
			String[] split = list.get(i).split(" ");
			boolean parsed = true;
			int id = 0;
			int amn = 1;
			String name = null;
			//If there is a damage value
			if (split[0].contains(":")){
				String[] doubleSplit = split[0].split(":");
				try{
					id = Integer.parseInt(doubleSplit[0]);
				}catch(NumberFormatException e){
					e.printStackTrace();
					parsed = false;
				}
			}else{
				try{
					id = Integer.parseInt(split[0]);
				}catch(NumberFormatException e){
					e.printStackTrace();
					parsed = false;
				}
			}
			try{
				amn = Integer.parseInt(split[1]);
			}catch(NumberFormatException e){
				e.printStackTrace();
				parsed = false;
			}
			ItemStack stack = new ItemStack(Material.getMaterial(id));
			//If there is more than one stack of the item
			listSize = roundUp((amn - 1)/stack.getMaxStackSize()) + listSize;
		}
		// Nothing is used up on this path: the lootbox stays in the hand when room is short.
		if (!(c >= listSize)){
			p.sendMessage(pre() + this.getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
			p.updateInventory();
			return;
		}
		//Commands
		{
			// The lootbox is removed before commands run, and only after every check has passed.
			p.getInventory().setItemInHand(new ItemStack(Material.AIR));
			//Go through and do the commands
			ArrayList<String> execCommands = (ArrayList<String>) this.getConfig().getList("lootboxes." + path + ".execute-commands");
			// Commands run before items are given.
			execComm(p, execCommands);
			if (!(this.getConfig().getString("lootboxes." + path + ".open-message") == null)){
				p.sendMessage(pre() + this.getConfig().getString("lootboxes." + path + ".open-message").replaceAll("&", "§"));
			}
			if (!(this.getConfig().getString("lootboxes." + path + ".broadcast-message") == null)){
				Bukkit.getServer().broadcastMessage(pre() + this.getConfig().getString("lootboxes." + path + ".broadcast-message").replaceAll("&", "§").replaceAll("\\{PLAYERNAME}", p.getName()));
			}
		}
		//Gives the items
		{
			if (Boolean.parseBoolean(this.getConfig().getString("options.other.make-noise-when-lootbox-opens"))){
				p.playSound(p.getLocation(), Sound.FIREWORK_LAUNCH, 1, 0);
			}
			// Each line is parsed, chance tokens are rolled, and the items that are won are added,
			// in the order the lines appear.
			for (int i = 0; i < list.size(); i++){
				String[] split = list.get(i).split(" ");
				ArrayList<String> lore = new ArrayList<String>(); 
				LinkedList<Integer> emap = new LinkedList<Integer>();
				LinkedList<Integer> amap = new LinkedList<Integer>();
				boolean parsed = true;
				int dmg = 0;
				int id = 0;
				int amn = 1;
				String name = null;
				//If there is a damage value
				if (split[0].contains(":")){
					String[] doubleSplit = split[0].split(":");
					try{
						id = Integer.parseInt(doubleSplit[0]);
						dmg = Integer.parseInt(doubleSplit[1]);
					}catch(NumberFormatException e){
						e.printStackTrace();
						parsed = false;
					}
				}else{
					try{
						id = Integer.parseInt(split[0]);
					}catch(NumberFormatException e){
						e.printStackTrace();
						parsed = false;
					}
				}
				try{
					amn = Integer.parseInt(split[1]);
				}catch(NumberFormatException e){
					e.printStackTrace();
					parsed = false;
				}
				if (parsed){
					int chance = 100;
					//Go through the string and deal with chance, name, enchants, and lores
					for (int splitIndex = 2; splitIndex < split.length; splitIndex++){
						//name:proper name
						//or chance:0-100
						String[] newSplit = split[splitIndex].split(":", 2);
						int ench = 0;
						int eamn = 0;
						if (newSplit[0].equalsIgnoreCase("name")){
							name = newSplit[1].replaceAll("&", "§").replaceAll("_", " ");
						}else if (newSplit[0].equalsIgnoreCase("chance")){
							boolean chanceParsed = true;
							try{
								chance = Integer.parseInt(newSplit[1]);
							}catch(NumberFormatException e){
								log.info("[Lootbox] Part of an item's chance was not set correctly in the config, giving it a chance of 0.");
								chance = 0;
								chanceParsed = false;
							}
							if (chanceParsed){
								//Randomizing an int from 1-100 then seeing if it meets the chance
								Random rand = new Random();
								// nextInt(100) + 1 gives 1 to 100, and the line is won when chance
								// >= num. For example, chance:75 with a roll of 75 wins, with 76
								// it loses, and chance:0 never wins.
								int num = rand.nextInt(100) + 1;
								if (chance >= num){
									//Marks the item as won
									chance = 100;
								}
							}
						}else if (newSplit[0].equalsIgnoreCase("lore")){
							lore = getConfigLore(newSplit[1], true);
						}else{
							try{
								//Enchant:amplifier
								ench = Integer.parseInt(newSplit[0]);
								eamn = Integer.parseInt(newSplit[1]);
							}catch(NumberFormatException e){
								e.printStackTrace();
								parsed = false;
							}
							if (parsed){
								emap.add(ench);
								amap.add(eamn);
							}
						}
					}
					// Only lines still at 100 are given: lines with no chance token, and rolls
					// that were won.
					if (chance == 100){
						ItemStack item = new ItemStack(Material.getMaterial(id), amn);
						ItemMeta meta = item.getItemMeta();
						for (int ei = 0; ei < amap.size(); ei++){
							meta.addEnchant(Enchantment.getById(emap.get(ei)), amap.get(ei), true);	
						}
						meta.setLore(lore);
						if (!(name == null)){
							meta.setDisplayName(name);
						}
						item.setDurability((short) dmg);
						item.setItemMeta(meta);
						// addItem fills partial stacks and free slots; room was counted above,
						// assuming every line would be given.
						p.getInventory().addItem(item);
					}
				}
			}
		}
		// Resends the inventory to the client after the changes above.
		p.updateInventory();
	}

	//Checks a lootbox permission (ops always pass), optionally telling the player when it is missing
	private boolean isPermissible(Player p, String perm, boolean ret){
		// Checks the node lootbox.<perm lowercased>, and operators always pass. For example, perm
		// use.lootbox.VIP checks lootbox.use.lootbox.vip; ret decides whether a missing permission
		// is reported to the player.
		if (!(p.hasPermission("lootbox." + perm.toLowerCase()) || p.isOp())){
			if (ret){
				p.sendMessage(pre() + this.getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
			}
			return false;
		}
		return true;
	}

	//Checks if a lore is a single lore or multi line lore
	private ArrayList<String> getConfigLore(String s, boolean rep){
		// Always returns at least one line, since text without | becomes a one-element list.
		ArrayList<String> lore = new ArrayList<String>();
		//Checking if the lore is multiple lines
		if (s.contains("|")){    		
			// The pipe is escaped because split takes a regular expression.
			String[] loreList = s.split("\\|");
			for (int i = 0; i < loreList.length; i++){
				// With rep true, underscores become spaces, for lore taken from an item-line token
				// that cannot hold spaces. With rep false, for lore set in a lootbox or key
				// section, underscores are kept. For example, "&7Line_one|&7Two" with rep true
				// gives [§7Line one, §7Two].
				if (rep){
					lore.add(loreList[i].replaceAll("&", "§").replaceAll("_", " "));
				}else{
					lore.add(loreList[i].replaceAll("&", "§"));
				}
			}
		}else{
			if (rep){
				lore.add(s.replaceAll("&", "§").replaceAll("_", " "));
			}else{
				lore.add(s.replaceAll("&", "§"));
			}
		}
		return lore;
	}

	//Gets an ItemStack from the config
	private ItemStack getConfigItemStack(String path){
		// Returns a new one-item stack on each call, so callers can change its meta freely; null
		// means the setting could not be parsed.
		String mat = this.getConfig().getString(path);
		//If there is custom damage value
		if (mat.contains(":")){
			String[] matList = mat.split(":");
			//If too many or too little inputs
			if (matList.length != 2){
				return null;
			}
			boolean parsed = true;
			// These starting values never reach the result, since any failed parse returns null.
			int id1 = 54;
			int id2 = 0;
			try{
				id1 = Integer.parseInt(matList[0]);
			}catch(NumberFormatException e){
				e.printStackTrace();
				parsed = false;
			}
			try{
				id2 = Integer.parseInt(matList[1]);
			}catch(NumberFormatException e){
				e.printStackTrace();
				parsed = false;
			}
			if (parsed){
				ItemStack item = new ItemStack(Material.getMaterial(id1));
				// The damage part goes into durability, which is what the handlers compare through
				// ItemStack.equals.
				item.setDurability((short) id2);
				return item;
			}
			return null;
		}
		// Plain id form: the stack keeps its default durability.
		int matId = 54;
		boolean parsed = true;
		try{
			matId = Integer.parseInt(mat);
		}catch(NumberFormatException e){
			e.printStackTrace();
			parsed = false;
		}
		if (parsed){
			return new ItemStack(Material.getMaterial(matId));
		}
		return null;
	}

	//Gets the chat prefix
	public String pre(){
		// Read fresh on each call, so a reload changes the prefix at once.
		return this.getConfig().getString("options.chat.prefix").replaceAll("&", "§");
	}

	//Returns the smallest whole number greater than the value
	public Integer roundUp(double value) {
		// Gives the smallest whole number strictly greater than the value: 2.3 rounds to 2, which
		// is not greater, so 3 is returned; 2.5 rounds to 3, which is returned; 3.0 gives 4, and 0
		// gives 1.
		int ret = (int) Math.round(value);
		if (ret>value) return ret;
		return ret+1;
	}

	//To execute the nested commands
	public void execComm(Player p, ArrayList<String> execCommands){
		//Go through and do the commands
		for (int cmdIndex = 0; cmdIndex < execCommands.size(); cmdIndex++){
			// Each command line is split on spaces. The first token that splits into exactly two
			// parts on a colon is its chance token, and a line with no such token is run as
			// written.
			String str = "";
			Boolean noChance = true;
			String[] cSplit = execCommands.get(cmdIndex).split(" ");
			//If there is a sub-command that needs a chance to be executed, if this resides it doesn't execute the full command
			for (int partIndex = 0; partIndex < cSplit.length; partIndex++){
				//If it is the part with the chance, it has only 1 colon to split
				if (noChance && cSplit[partIndex].split(":").length == 2){
					// Only the first such token counts; any later colon tokens stay in the command
					// as ordinary arguments.
					noChance = false;
					int cmdChance = 0;
					try{
						// Only the text after the colon is read. A non-number leaves the chance at
						// 0, so a token such as a namespaced item id taken as the chance token
						// keeps the whole command from running.
						cmdChance = Integer.parseInt(cSplit[partIndex].split(":")[1]);
					}catch(NumberFormatException e){
						log.info("[Lootbox] Part of an item's command's chance was not set correctly in the config, giving it a chance of 0.");
					}
					if (!(cmdChance == 0)){
						Random rand = new Random();
						// Runs when the roll of 1 to 100 is at most the chance; for example,
						// chance 25 runs on a roll of 1 to 25.
						if (cmdChance >= rand.nextInt(100) + 1){
							//builds the command string except the part with the chance
							for (int argIndex = 0; argIndex < cSplit.length; argIndex++){
								if (!(argIndex == partIndex)){
									// The first kept token starts the string without a leading
									// space: index 1 when the chance token is first, otherwise
									// index 0. For example, "c:50 say hi" becomes "say hi".
									if (argIndex == (partIndex == 0 ? 1 : 0)){
										str = cSplit[argIndex];
									}else{
										str += " " + cSplit[argIndex];
									}
								}
							}
							// Runs as the console sender, so the command does not depend on the
							// player's permissions; {PLAYERNAME} is replaced with the player's
							// name first.
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), str.replaceAll("\\{PLAYERNAME}", p.getName()));
						}
					}
				}
			}
			// Lines without a chance token are always dispatched, with the same placeholder
			// replacement.
			if (noChance){
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), execCommands.get(cmdIndex).replaceAll("\\{PLAYERNAME}", p.getName()));
			}
		}
	}

}
