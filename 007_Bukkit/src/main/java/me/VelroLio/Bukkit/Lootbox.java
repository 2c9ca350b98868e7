/*
 * Runs a server plugin that turns configured items into lootboxes and keys: right-clicking a
 * lootbox, or a key that opens a lootbox held elsewhere in the inventory, clears the hand, runs
 * the box's commands and gives a random pick of its items. onEnable seeds config.yml with messages
 * and empty lootboxes/keys sections. onCommand handles help, give, reload, the key and lootbox
 * listings, and a read-only preview inventory whose clicks onInventoryClick cancels. isLootbox and
 * isKey check item identity against the config, getLootboxItems and getLootboxChance parse item
 * lines in the same order, and getItemsToGive trims the rolled items to the box's min/max.
 */
package me.VelroLio.Bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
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

public class Lootbox extends JavaPlugin implements Listener
{
	/**
	 * Server-wide logger for console output; every line written to it here starts with pre().
	 */
	Logger log = Bukkit.getServer().getLogger();
    
    public void onEnable()
    {
    	// Registers this same object as the listener, so the two @EventHandler methods below
    	// receive click and interact events.
    	getServer().getPluginManager().registerEvents(this, this);
        
        if (this.getDataFolder().exists() == false)
        {
        	this.getDataFolder().mkdir();
        }
        
        // The bundled default config is copied out only when config.yml does not exist yet, so an
        // existing file is not replaced by the default copy.
        File file = new File(getDataFolder(), "config.yml");
        if (!file.exists())
        {
            this.saveDefaultConfig();
        }
    	
      
        // Each of the three option groups is written only when its marker key is missing. The
        // whole first group is skipped once any options section exists, so a config that has
        // options but lacks lootbox-too-big gains just the third group and keeps its own values.
        if (getConfig().contains("options") == false)
        {
        	getConfig().set("options.chat.prefix", "&7[&6Lootbox&7] ");
        	getConfig().set("options.chat.no-permissions", "&7You do not have permission to do this!");
        	getConfig().set("options.chat.improper-usage-of-command", "&7Improper usage of the command!");
        	getConfig().set("options.chat.empty-lootbox", "&7The lootbox appears to be empty...");
        	getConfig().set("options.chat.more-than-one-lootbox", "&7You can only have ONE lootbox in your hand while opening it!");
        	getConfig().set("options.chat.more-than-one-key", "&7You can only have ONE key in your hand while using it!");
        	getConfig().set("options.chat.full-inventory", "&7Your inventory is too full for this!");
        	getConfig().set("options.chat.config-error", "&7Something went wrong in the Lootbox config.yml :C");
        	getConfig().set("options.chat.reload", "&7Lootbox config.yml has been reloaded!");
        	getConfig().set("options.chat.given-lootbox", "&7You have been given a lootbox!");
        	getConfig().set("options.chat.gave-lootbox", "&7You have gave a lootbox!");
        	getConfig().set("options.chat.given-key", "&7You have been given a key!");
        	getConfig().set("options.chat.gave-key", "&7You have gave a key!");
        	getConfig().set("options.chat.lootbox-given", "&7You have been given a lootbox!");
        	getConfig().set("options.chat.no-key", "&7This box requires a key to open! If you have the proper one, right click with it!");
        	getConfig().set("options.chat.nothing", "&7This key does not open anything!");
        	getConfig().set("options.chat.no-lootbox-to-open", "&7This key can't open any lootboxes you have, make sure they aren't stacked!");
        	getConfig().set("options.chat.no-exist", "&7That lootbox/key doesn't exist! Remember, names are case-sensitive!");
        	getConfig().set("options.chat.offline-player", "&7That player is offline!");
        	// Item settings are numeric material ids, optionally written id:data, and are parsed
        	// by getConfigItemStack.
        	getConfig().set("options.items.lootbox-item", "54");
        	getConfig().set("options.items.key-item", "131");
        	getConfig().set("options.other.make-noise-when-lootbox-opens", true);
        }
        
        if (getConfig().contains("options.chat.no-key-needed") == false)
        {
        	getConfig().set("options.chat.seperator", "&7----------------");
        	getConfig().set("options.chat.lootboxes", "&8Lootboxes");
        	getConfig().set("options.chat.keys", "&8Keys");
        	getConfig().set("options.chat.improper-item", "&7You aren't holding the proper item!");
        	getConfig().set("options.chat.no-key-needed", "&8No key needed to open this lootbox!");
        	getConfig().set("options.chat.no-lootboxes", "&8This key doesn't open any lootbox!");
        }
        
        if (getConfig().contains("options.chat.lootbox-too-big") == false)
        {
        	getConfig().set("options.chat.not-a-lootbox", "&7You are not holding a lootbox!");
        	getConfig().set("options.chat.not-a-key", "&7You are not holding a key!");
        	getConfig().set("options.chat.lootbox-too-big", "&7This lootbox contains too many items to open! Contact an administrator!");
        }
       
        // Both sections must exist: the keys listing in onCommand iterates
        // getConfigurationSection("keys") directly.
        if (getConfig().contains("lootboxes") == false)
        {
        	getConfig().createSection("lootboxes");
        }
             
        if (getConfig().contains("keys") == false)
        {
        	getConfig().createSection("keys");
        }
        
    	getConfig().options().header("Lootbox v1.3 (PluginAuthor) - https://plugins.example/lootbox/");
    	getConfig().options().copyHeader();
    	// copyDefaults(true) lets values from the bundled default config fill keys that are absent
    	// from the file when it is saved.
    	getConfig().options().copyDefaults(true);
    	
    	// Writes the seeded keys to disk, then re-reads the file so getConfig() reflects what was
    	// saved.
    	saveConfig();
    	reloadConfig();
    	
    	
    }

    
    /**
     * Dispatches /lootbox subcommands by args[0]. Players get chat feedback and are checked
     * against lootbox.* permissions; the console supports only reload and give and reports through
     * the log. Every path returns true, so the server never prints the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
    	// Only the label lootbox is handled; a call under any other label does nothing and still
    	// returns true.
    	if (label.equalsIgnoreCase("lootbox"))
    	{
			if (sender instanceof Player)
			{
				Player player = (Player) sender;
				// The length test comes first, so a bare /lootbox never reads args[0].
				if (args.length == 0 || args[0].equalsIgnoreCase("help"))
	    		{
					if (isPermissible(player, "help", true))
					{
						player.sendMessage(pre() + "§7" + "Lootbox Help");
						player.sendMessage(pre() + "§8" + "----------------------");
						player.sendMessage(pre() + "§7" + "Right-clicking with a lootbox opens it! If it requires a key, put the lootbox you want to open in your '1' slot and right click with the corresponding key!");
						player.sendMessage(pre() + "§7" + "/lootbox help §0- §8" + "Displays this help page.");
						player.sendMessage(pre() + "§7" + "/lootbox reload §0- §8" + "Reloads the config.yml, save first.");
						player.sendMessage(pre() + "§7" + "/lootbox preview §0- §8" + "Shows what you can get in a lootbox, excluding commands. (i.e. Money)");
						player.sendMessage(pre() + "§7" + "/lootbox keys §0- §8" + "Shows what keys can be used to open the lootbox in hand.");
						player.sendMessage(pre() + "§7" + "/lootbox lootboxes §0- §8" + "Shows what lootboxes can be opened with the key in hand.");
						player.sendMessage(pre() + "§7" + "/lootbox give <username> <lootbox:key> <lootbox/key name> §0- §8" + "Gives a player a lootbox/key.");
					}
					
				}
				else if (args[0].equalsIgnoreCase("give") && args.length > 3)
				{
					// Reached only with four or more arguments; a shorter give matches no later
					// test and ends at the improper-usage message.
					if (isPermissible(player, "admin.give", true))
					{
						
						// getPlayer returns null for a player who is not online, so the give is
						// refused before any item is built.
						if (Bukkit.getServer().getPlayer(args[1]) == null)
						{
							player.sendMessage(pre() + getConfig().getString("options.chat.offline-player").replaceAll("&", "§"));
						 	log.info(pre() + player.getName() + " tried to give " + args[1] + " a lootbox/key, but they were offline!");
						}
						else
						{
							Player target = Bukkit.getServer().getPlayer(args[1]);
							// Both configured stacks are built fresh for each give. If either is
							// null because of a malformed id, the whole command stops with
							// config-error, even when only the other item type was asked for.
							ItemStack lootboxItem = getConfigItemStack("options.items.lootbox-item");
							ItemStack keyItem = getConfigItemStack("options.items.key-item");
							
							if (lootboxItem == null || keyItem == null)
							{
								player.sendMessage(pre() + getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
								return true;
							}
							
							String dispName = "";
							
							// Rejoins arguments 3 onward with single spaces, so /lootbox give
							// <player> box Rare Box yields "Rare Box".
							for (int i = 3; i < args.length; i++)
							{
								if (i == 3)
								{
									dispName = dispName + args[i];
								}
								else
								{
									dispName = dispName + " " + args[i];
								}
							}
							// Spaces become underscores, and & codes are turned into § codes and
							// then stripped, which gives the config key: both "Rare Box" and
							// "&6Rare Box" become Rare_Box.
							dispName = ChatColor.stripColor(dispName.replaceAll(" ", "_").replaceAll("&", "§"));
							// box and chest are accepted as synonyms for lootbox, and the type
							// word is compared ignoring case.
							if (args[2].equalsIgnoreCase("lootbox") || args[2].equalsIgnoreCase("box") || args[2].equalsIgnoreCase("chest"))
							{
								
								if(getConfig().contains("lootboxes." + dispName))
								{
									ItemMeta meta = lootboxItem.getItemMeta();
									// The display name is the configured colour followed by the
									// name with underscores turned back into spaces: colour &6
									// with Rare_Box gives §6Rare Box. isLootbox accepts the item
									// only while it keeps this name and the lore set below.
									meta.setDisplayName(getConfig().getString("lootboxes." + dispName + ".color").replaceAll("&", "§") + dispName.replaceAll("_", " "));
									meta.setLore(getConfigLore(getConfig().getString("lootboxes." + dispName + ".lore"), false));
									lootboxItem.setItemMeta(meta);
									
									// Both confirmation messages are sent before the space check,
									// so they go out even when the item ends up dropped.
									player.sendMessage(pre() + getConfig().getString("options.chat.gave-lootbox").replaceAll("&", "§"));
									target.sendMessage(pre() + getConfig().getString("options.chat.given-lootbox").replaceAll("&", "§"));

									// firstEmpty() is -1 when no slot is empty, and only then is
									// the item dropped at the target's location. A partly filled
									// stack that could take the item does not count as room.
									if (target.getInventory().firstEmpty() != -1)
									{
										target.getInventory().addItem(lootboxItem);
										log.info(pre() + player.getName() + " has given " + target.getName() + " a lootbox.");
									}
									else
									{
										target.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
										Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), lootboxItem);
										log.info(pre() + player.getName() + " has given " + target.getName() + " a lootbox, but they had no room so the item dropped at their feet.");
									}
																	
								}
								else
								{
									player.sendMessage(pre() + getConfig().getString("options.chat.no-exist").replaceAll("&", "§"));
								}
								
															
								
							}
							else if (args[2].equalsIgnoreCase("key"))
							{
								// Same steps as the lootbox branch, using the keys section and the
								// key item.
								if(getConfig().contains("keys." + dispName))
								{
									ItemMeta meta = keyItem.getItemMeta();
									meta.setDisplayName(getConfig().getString("keys." + dispName + ".color").replaceAll("&", "§") + dispName.replaceAll("_", " "));
									meta.setLore(getConfigLore(getConfig().getString("keys." + dispName + ".lore"), false));
									keyItem.setItemMeta(meta);
									
									player.sendMessage(pre() + getConfig().getString("options.chat.gave-key").replaceAll("&", "§"));
									target.sendMessage(pre() + getConfig().getString("options.chat.given-key").replaceAll("&", "§"));

									if (target.getInventory().firstEmpty() != -1)
									{
										target.getInventory().addItem(keyItem);
										log.info(pre() + player.getName() + " has given " + target.getName() + " a key.");											
									}
									else
									{
										target.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
										Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), keyItem);
										log.info(pre() + player.getName() + " has given " + target.getName() + " a key, but they had no room so the item dropped at their feet.");
									}
																	
								}
								else
								{
									player.sendMessage(pre() + getConfig().getString("options.chat.no-exist").replaceAll("&", "§"));
								}
								
								
																
								
							}
							else
							{
								 player.sendMessage(pre() + getConfig().getString("options.chat.improper-usage-of-command").replaceAll("&", "§"));
							}
						}
					}
				}
				// LISTS
				
	    		else if (args[0].equalsIgnoreCase("reload") || args[0].equalsIgnoreCase("save"))
	    		{
	    			// reload and save both re-read config.yml from disk; neither writes the file.
	    			if (isPermissible(player, "admin.reload", true))
	    			{
	    				reloadConfig();
	    				player.sendMessage(pre() + getConfig().getString("options.chat.reload").replaceAll("&", "§"));
	    			}
	    		}
	    		else if (args[0].equalsIgnoreCase("keys") || args[0].equalsIgnoreCase("key"))
	    		{
	    			// GETS LIST OF KEYS
	    			if (isPermissible(player, "keys", true))
	    			{
	    				ItemStack item = player.getItemInHand();
	    				// The held item must pass isLootbox, so an item of the right material
	    				// whose name or lore differs from the config is reported as not-a-lootbox.
	    				if (isLootbox(item))
	    				{	
	    					ItemMeta meta = item.getItemMeta();
	    					// Recovers the config key from the visible name by stripping colours
	    					// and turning spaces into underscores.
	    					String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
	    					String dispName = name.replaceAll("_", " ");
	    					dispName = getConfig().getString("lootboxes." + name + ".color").replaceAll("&", "§") + dispName;
	    					
	    					ArrayList<String> keys = new ArrayList<String>();
	    					
    						player.sendMessage(pre() + getConfig().getString("options.chat.keys").replaceAll("&", "§"));
    						player.sendMessage(pre() + getConfig().getString("options.chat.seperator").replaceAll("&", "§"));
    						
    						// Collects every key whose opens-lootboxes list contains this
    						// lootbox's underscored name; keys without that list are skipped by
    						// the null check.
    						for (String key : getConfig().getConfigurationSection("keys").getKeys(false))
    						{
    							if (getConfig().getList("keys." + key + ".opens-lootboxes") != null && getConfig().getList("keys." + key + ".opens-lootboxes").contains(name))
	        					{
    								keys.add(key);
	        					}
    						}
    					
    						// An empty result is shown as no-key-needed. That reflects only that
    						// no key lists the box, not the box's requires-a-key setting.
    						if (keys.size() == 0)
    						{
    							player.sendMessage(pre() + getConfig().getString("options.chat.no-key-needed").replaceAll("&", "§"));
    						}
    						else
    						{
    							for (int i = 0; i < keys.size(); i++)
    							{
    								// Colour and name are joined before the replacements, so the
    								// colour's & codes are converted and underscores in the name
    								// show as spaces.
    								player.sendMessage(pre() + (getConfig().getString("keys." + keys.get(i) + ".color") + keys.get(i)).replaceAll("&", "§").replaceAll("_", " "));
    							}
    						}
    					}
    					else
    					{
    						player.sendMessage(pre() + getConfig().getString("options.chat.not-a-lootbox").replaceAll("&", "§"));
    					}
    					
    					
	    			}
	    		}
	    		else if (args[0].equalsIgnoreCase("lootboxes") || args[0].equalsIgnoreCase("lootboxs") || args[0].equalsIgnoreCase("lootbox"))
	    		{
	    			// LIST OF LOOTBOXES
	    			if (isPermissible(player, "lootboxes", true))
	    			{
	    				ItemStack item = player.getItemInHand();
	    				if (isKey(item))
	    				{
	    					ItemMeta meta = item.getItemMeta();
	    					String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
	    					String dispName = name.replaceAll("_", " ");
	    					dispName = getConfig().getString("keys." + name + ".color").replaceAll("&", "§") + dispName;
	    					
	    					player.sendMessage(pre() + getConfig().getString("options.chat.lootboxes").replaceAll("&", "§"));
    						player.sendMessage(pre() + getConfig().getString("options.chat.seperator").replaceAll("&", "§"));
    						// found starts true and becomes false once an existing lootbox has
    						// been printed, so a true value afterwards means nothing was listed.
    						boolean found = true;
	    					
	    					// getList is null when the key has no opens-lootboxes entry; the loop
	    					// condition covers that case and leaves found true.
	    					ArrayList<String> lootboxes = ((ArrayList<String>) getConfig().getList("keys." + name + ".opens-lootboxes"));
	    					for (int i = 0; lootboxes != null && i < lootboxes.size(); i++)
	    					{
	    						// Names listed on a key but missing from the lootboxes section are
	    						// not shown to the player; they are logged as warnings.
	    						if (getConfig().contains("lootboxes." + lootboxes.get(i)))
	    						{
	    							player.sendMessage(pre() + (getConfig().getString("lootboxes." + lootboxes.get(i) + ".color") + lootboxes.get(i)).replaceAll("&", "§").replaceAll("_", " "));
	    							found = false;
	    						}
	    						else
	    						{
	    							log.warning(pre() + "Lootbox " + lootboxes.get(i) + " doesn't exist!");
	    						}
    						}
	    					
	    					if (found)
    						{
    							player.sendMessage(pre() + getConfig().getString("options.chat.no-lootboxes").replaceAll("&", "§"));
    						}
	    				}
	    				else
	    				{
	    					player.sendMessage(pre() + getConfig().getString("options.chat.not-a-key").replaceAll("&", "§"));
	    				}
	    			}
	    		}
	    		
	    		
	    		
				// PREVIEW
				else if (args[0].equalsIgnoreCase("preview"))
				{
					if (isPermissible(player, "preview", true))
					{
						ItemStack lootbox = player.getItemInHand();
						if (isLootbox(lootbox))
						{
							ItemMeta meta = lootbox.getItemMeta();
							String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
							String dispName = name.replaceAll("_", " ");
							dispName = getConfig().getString("lootboxes." + name + ".color").replaceAll("&", "§") + dispName;
							
							if (isLootbox(lootbox))
							{
								ArrayList<String> list = (ArrayList<String>) getConfig().getList("lootboxes." + name + ".items");
								if (list.isEmpty())
								{
									player.sendMessage(pre() + getConfig().getString("options.chat.empty-lootbox").replaceAll("&", "§"));
								}
								else
								{		
									String itemName = ChatColor.stripColor(lootbox.getItemMeta().getDisplayName().replaceAll(" ", "_"));
									ArrayList<ItemStack> items = getLootboxItems(itemName);
									// The fit check runs while this 45-slot inventory is still
									// empty. canFitItems looks at 36 slots, which is what remains
									// after the 9 filler copies of the lootbox are set in slots 0
									// to 8, so the test matches the room the items will have.
									Inventory inv = Bukkit.getServer().createInventory(null, 45, "Lootbox Preview");
									if (canFitItems(inv, items))
									{
										for (int i = 0; i < 9; i = i+1)
										{
											inv.setItem(i, lootbox);
										}
										// chances holds one value per config line, and
										// items.get(i) is paired with chances.get(i) by position.
										ArrayList<Integer> chances = getLootboxChance(itemName);
							
										for (int i = 0; i < items.size(); i++)
										{
											ItemStack item = items.get(i);
											// An item that already has lore from its config line
											// gets the chance appended as a new last line; any
											// other item gets a one-line lore. For chance:25 that
											// line reads "25% Chance".
											if (item.hasItemMeta() && item.getItemMeta().hasLore())
											{
												ItemMeta lootboxMeta = item.getItemMeta();
												ArrayList<String> lootboxLore = (ArrayList<String>) lootboxMeta.getLore();
												lootboxLore.add("§7" + chances.get(i) + "% Chance");
												lootboxMeta.setLore(lootboxLore);
												item.setItemMeta(lootboxMeta);
												// An item with chance 0 can never be rolled, so it
												// is left out of the preview.
												if (chances.get(i) != 0)
												{
													inv.addItem(item);
												}
											}
											else
											{
												if(item.hasItemMeta() == false)
												{
													item.setItemMeta(null);
												}
												ItemMeta lootboxMeta = item.getItemMeta();
												ArrayList<String> lootboxLore = new ArrayList<String>();
												lootboxLore.add("§7" + chances.get(i) + "% Chance");
												lootboxMeta.setLore(lootboxLore);
												item.setItemMeta(lootboxMeta);
												
												if (chances.get(i) != 0)
												{
													inv.addItem(item);
												}
											}	
										}

										// The inventory is only for viewing; onInventoryClick
										// cancels clicks in it because of its title.
										player.openInventory(inv);
									}
									else
									{
										player.sendMessage(pre() + getConfig().getString("options.chat.lootbox-too-big").replaceAll("&", "§"));
									}
								}
							}
							
							
						}
						else
						{
							player.sendMessage(pre() + getConfig().getString("options.chat.not-a-lootbox").replaceAll("&", "§"));
						}
					} 
				}
				
				
				else
				{
					player.sendMessage(pre() + getConfig().getString("options.chat.improper-usage-of-command").replaceAll("&", "§"));
				}
			}
    		
			else
			{
    			
				// The console path has no permission checks and sends nothing back to the sender,
				// so every outcome goes to the log. reload here needs exactly one argument, and
				// save is not accepted.
				if (args.length == 1 && args[0].equalsIgnoreCase("reload"))
				{
					reloadConfig();
	    			log.info(pre() + "config.yml reloaded!");
				}
				else if (args.length > 3 && args[0].equalsIgnoreCase("give"))
				{
						
					// Mirrors the player give branch, except that failures are only logged; the
					// target still receives its given message.
					if (Bukkit.getServer().getPlayer(args[1]) == null)
					{
					 	log.info(pre() + "Server console tried to give " + args[1] + " a lootbox/key, but they were offline!");
					}
					else
					{
						Player target = Bukkit.getServer().getPlayer(args[1]);
						ItemStack lootboxItem = getConfigItemStack("options.items.lootbox-item");
						ItemStack keyItem = getConfigItemStack("options.items.key-item");
						
						if (lootboxItem == null || keyItem == null)
						{
							log.info(pre() + "Server console ran into a config.yml error while executing '/lootbox give' command, lootbox not given.");
							return true;
						}
						
						String dispName = "";
						
						for (int i = 3; i < args.length; i++)
						{
							if (i == 3)
							{
								dispName = dispName + args[i];
							}
							else
							{
								dispName = dispName + " " + args[i];
							}
						}
						dispName = ChatColor.stripColor(dispName.replaceAll(" ", "_").replaceAll("&", "§"));
						if (args[2].equalsIgnoreCase("lootbox") || args[2].equalsIgnoreCase("box") || args[2].equalsIgnoreCase("chest"))
						{
							
							if(getConfig().contains("lootboxes." + dispName))
							{
								ItemMeta meta = lootboxItem.getItemMeta();
								meta.setDisplayName(getConfig().getString("lootboxes." + dispName + ".color").replaceAll("&", "§") + dispName.replaceAll("_", " "));
								meta.setLore(getConfigLore(getConfig().getString("lootboxes." + dispName + ".lore"), false));
								lootboxItem.setItemMeta(meta);
								target.sendMessage(pre() + getConfig().getString("options.chat.given-lootbox").replaceAll("&", "§"));

								if (target.getInventory().firstEmpty() != -1)
								{
									target.getInventory().addItem(lootboxItem);
									log.info(pre() + "Server console has given " + target.getName() + " a lootbox.");
								}
								else
								{
									target.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
									Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), lootboxItem);
									log.info(pre() + "Server console has given " + target.getName() + " a lootbox, but they had no room so the item dropped at their feet.");
								}
																
							}
							else
							{
								log.info(pre() + "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
							}
							
														
							
						}
						else if (args[2].equalsIgnoreCase("key"))
						{
							if(getConfig().contains("keys." + dispName))
							{
								ItemMeta meta = keyItem.getItemMeta();
								meta.setDisplayName(getConfig().getString("keys." + dispName + ".color").replaceAll("&", "§") + dispName.replaceAll("_", " "));
								meta.setLore(getConfigLore(getConfig().getString("keys." + dispName + ".lore"), false));
								keyItem.setItemMeta(meta);
								target.sendMessage(pre() + getConfig().getString("options.chat.given-key").replaceAll("&", "§"));

								if (target.getInventory().firstEmpty() != -1)
								{
									target.getInventory().addItem(keyItem);
									log.info(pre() + "Server console has given " + target.getName() + " a key.");											
								}
								else
								{
									target.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
									Bukkit.getServer().getWorld(target.getWorld().getName()).dropItem(target.getLocation(), keyItem);
									log.info(pre() + "Server console has given " + target.getName() + " a key, but they had no room so the item dropped at their feet.");
								}
																
							}
							else
							{
								log.info(pre() + "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
							}
							
							
																
							
						}
						else
						{
							log.info(pre() + "Server console incorrectly executed the '/lootbox give' command, lootbox not given.");
						}
					}
				}
				else
				{
					// Any other console input, including /lootbox with no arguments, only logs
					// this warning.
					log.warning(pre() + "Server console tried to send a command, but it was not properly used!");
				}
			}
    		 
    	}    		
		return true;
    }
    
	// CANCEL CLICKS INSIDE THE LOOTBOX PREVIEW INVENTORY
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event)
	{
		// The title must stay identical to the one passed to createInventory in the preview
		// branch. Any inventory with this title has all its clicks cancelled, which keeps preview
		// items from being taken.
		if (event.getInventory().getName().equals("Lootbox Preview"))
		{
			event.setCancelled(true);
		}				
	}
	
	// INTERACT EVENT
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event)
    {
		// Only right clicks, in air or on a block, are handled. The key test comes first, so an
		// item that passes both tests is handled as a key.
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR)
		{
			ItemStack hand = event.getPlayer().getItemInHand();
			if (isKey(hand))
			{
				ItemMeta meta = hand.getItemMeta();
				// name is the config key under keys: a held key named §eGold Key gives Gold_Key.
				String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
				// A stack of keys is refused here. openLootbox also requires a single item in
				// hand, because it clears the whole hand slot when it opens a box.
				if (event.getItem().getAmount() == 1)
				{
	
					String dispName = name.replaceAll("_", " ");
					dispName = getConfig().getString("keys." + name + ".color").replaceAll("&", "§") + dispName;
					
					// CHECK TO SEE IF THE META IS ACTUALLY THE SAME
					ArrayList<String> metaLore = (ArrayList<String>) meta.getLore();
					ArrayList<String> testLore = getConfigLore(getConfig().getString("keys." + name + ".lore"), false);
					
					if (metaLore.equals(testLore) && dispName.equalsIgnoreCase(meta.getDisplayName()))
					{
						event.setCancelled(true);
						// The permission node is built from the key's own permission setting:
						// permission gold checks lootbox.use.key.gold, since isPermissible adds
						// the prefix and lowercases the text.
						if (isPermissible(event.getPlayer(), "use.key." + getConfig().getString("keys." + name + ".permission"), true))
						{
							// Names of the lootboxes this key opens; a missing or empty list sends
							// the nothing message.
							ArrayList<String> lbList = (ArrayList<String>) getConfig().getList("keys." + name + ".opens-lootboxes");
							if (lbList != null && lbList.size() != 0)
							{	
								boolean open = false;
								Inventory inv = event.getPlayer().getInventory();
	
								// Only the material type of the configured lootbox item is used in
								// the scan below. Its data value is ignored there, and name and
								// lore do the rest of the matching.
								ItemStack lootboxItemStack = new ItemStack(getConfigItemStack("options.items.lootbox-item"));
								String hasLootbox = "";
								int itemSlot = 0;
								
								// Scans the whole inventory, not only the hotbar. Once open is
								// set, later slots are skipped, so the first matching lootbox in
								// slot order that fits is chosen.
								for (int i = 0; i < inv.getSize(); i++)
								{
									if (open == false)
									{
										if (inv.getItem(i) != null && inv.getItem(i).getType().equals(lootboxItemStack.getType()))
										{
											// Stacked lootboxes are passed over, in line with the
											// no-lootbox-to-open message that asks players not to
											// stack them.
											if (inv.getItem(i).getAmount() == 1)
											{
												if (inv.getItem(i).getItemMeta().hasLore() && inv.getItem(i).getItemMeta().hasDisplayName())
												{
													for (int w = 0; w < lbList.size(); w++)
													{
														String lootboxName = ChatColor.stripColor(inv.getItem(i).getItemMeta().getDisplayName().replaceAll(" ", "_"));
														
														// A slot matches when its underscored name is on the
														// key's list and its lore equals that lootbox's
														// configured lore. Unlike isLootbox, this test does
														// not compare the coloured display name.
														if (lbList.get(w).equals(lootboxName) && inv.getItem(i).getItemMeta().getLore().equals(getConfigLore(getConfig().getString("lootboxes." + lbList.get(w) + ".lore"), false)))
														{
															
															Player player = event.getPlayer();
															ArrayList<String> lootbox = (ArrayList<String>) getConfig().getList("lootboxes." + lbList.get(w) + ".items");
															ArrayList<ItemStack> items = getLootboxItems(lbList.get(w));
															
															// Capacity is tested against the matched lootbox's
															// items while the lootbox still occupies its slot. A
															// box that does not fit sends full-inventory, and
															// the scan moves on to the next slot.
															if (canFitItems(player.getInventory(), items))
															{	
																hasLootbox = lbList.get(w);	
																itemSlot = i;
																open = true;
																

															}
															else
															{
																player.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
															}
														}
														
													}
												}
											}
											
										}
									
									}
								}
								if (open)
								{
									Player player = event.getPlayer();
									// The lootbox is set aside and its slot emptied before
									// openLootbox runs, so the fit check there counts that slot as
									// free.
									ItemStack lootbox = player.getInventory().getItem(itemSlot);
						    		player.getInventory().setItem(itemSlot, null);
									openLootbox(event.getPlayer(), hasLootbox);
									// openLootbox takes the key from the hand only when it opens the lootbox: else the lootbox goes back
									if (isKey(player.getItemInHand()))
									{
										player.getInventory().setItem(itemSlot, lootbox);
									}
								}
								else
								{
									event.getPlayer().sendMessage(pre() + getConfig().getString("options.chat.no-lootbox-to-open").replaceAll("&", "§"));
								}
							}
							else
							{
								event.getPlayer().sendMessage(pre() + getConfig().getString("options.chat.nothing").replaceAll("&", "§"));
							}
							
						}
					}
					
				}
				else
				{
					event.getPlayer().sendMessage(pre() + getConfig().getString("options.chat.more-than-one-key").replaceAll("&", "§"));
				}
				
			}
			else if (isLootbox(hand))
			{
				ItemMeta meta = hand.getItemMeta();
				String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
				
				// Cancelling stops the held item's default use, such as placing it.
				event.setCancelled(true);
				String dispName = name.replaceAll("_", " ");
				dispName = getConfig().getString("lootboxes." + name + ".color").replaceAll("&", "§") + dispName;
				
				// A box with requires-a-key set to true can only be opened through the key path
				// above; a missing setting reads as false.
				if (getConfig().getBoolean("lootboxes." + name + ".requires-a-key") == true)
				{
					event.getPlayer().sendMessage(pre() + getConfig().getString("options.chat.no-key").replaceAll("&", "§"));
				}
				else
				{
					// openLootbox checks this same permission again before opening.
					if (isPermissible(event.getPlayer(), "use.lootbox." + getConfig().getString("lootboxes." + name + ".permission"), true))
					{
						openLootbox(event.getPlayer(), name);
					}
				}
			}	
		}
    }
	
    /**
     * Opens lootbox name and consumes whatever the player holds: the lootbox itself, or the key in
     * the key path. It first checks that execute-commands and items are both lists, that the hand
     * holds exactly one item, the permission and the free space. It then clears the hand, runs the
     * commands, sends messages and the sound, rolls each item, and gives what getItemsToGive
     * keeps.
     */
    private void openLootbox(Player player, String name)
    {
    	
    	
		// getList returns null for a missing entry, which fails instanceof. So both lists must be
		// present, though either may be empty; an empty items list gets the empty-lootbox message
		// below.
		if (getConfig().getList("lootboxes." + name + ".execute-commands") instanceof ArrayList && getConfig().getList("lootboxes." + name + ".items") instanceof ArrayList && player.getItemInHand().getAmount() == 1)
		{
			if (isPermissible(player, "use.lootbox." + getConfig().getString("lootboxes." + name + ".permission"), true))
			{
				
				// An empty items list only sends empty-lootbox: the hand is not cleared and no
				// commands run.
				if (getConfig().getList("lootboxes." + name + ".items").isEmpty())
				{
					player.sendMessage(pre() + getConfig().getString("options.chat.empty-lootbox").replaceAll("&", "§"));
				}
				else
				{
					ArrayList<ItemStack> items = getLootboxItems(name);
					// The capacity check uses every parsed item of the box, not just the ones the
					// roll will keep, so a box is refused whenever all its items together would
					// not fit.
					if (canFitItems(player.getInventory(), items))
					{
						// The hand is cleared before anything is given, which consumes the single
						// lootbox or key.
						player.getInventory().setItemInHand(new ItemStack(Material.AIR));
						
						ArrayList<String> list = (ArrayList<String>) getConfig().getList("lootboxes." + name + ".execute-commands");
						// Commands run as the console, each subject to its own chance token; see
						// execComm.
						execComm(player, list);
						if (getConfig().getString("lootboxes." + name + ".open-message") != null)
						{
							player.sendMessage(pre() + getConfig().getString("lootboxes." + name + ".open-message").replaceAll("&", "§"));
						}
						if (getConfig().getString("lootboxes." + name + ".broadcast-message") != null)
						{
							// {PLAYERNAME} is replaced with the opener's name. The brace is
							// escaped because replaceAll takes a regular expression.
							Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("lootboxes." + name + ".broadcast-message").replaceAll("&", "§").replaceAll("\\{PLAYERNAME}", player.getName()));
						}
						// parseBoolean yields true only for the text true, ignoring case; a
						// missing value gives false.
						if (Boolean.parseBoolean(getConfig().getString("options.other.make-noise-when-lootbox-opens")))
						{
							player.playSound(player.getLocation(), Sound.FIREWORK_LAUNCH, 1.0F, 0.0F);
						}
						
						
						ArrayList<Integer> chances = getLootboxChance(name);
						
						ArrayList<ItemStack> mustItems = new ArrayList<ItemStack>();
						ArrayList<ItemStack> otherItems = new ArrayList<ItemStack>();
						ArrayList<ItemStack> leastItems = new ArrayList<ItemStack>();
						// Sorts each item by a roll from 1 to 100. Chance 100 goes to otherItems
						// as guaranteed, a chance at or above the roll goes to mustItems, and
						// everything else goes to leastItems. With chance 30 the item lands in
						// mustItems on rolls 1 to 30, a 30% rate. Chance 0 never lands there, and
						// a chance over 100 always does but still counts as rolled, not
						// guaranteed.
						for (int i = 0; i < items.size(); i++)
						{
							int chance = chances.get(i);
							
							Random rand = new Random();
							
							int num = rand.nextInt(100) + 1;
							
							if (chance == 100)
							{
								otherItems.add(items.get(i));
							}
							else if (chance >= num)
							{
								mustItems.add(items.get(i));
							}
							else
							{
								leastItems.add(items.get(i));
							}
							
						}
					
						// getMinItems and getMaxItems return -1 for a value that is neither an
						// integer nor numeric text; in that case only config-error is sent and no
						// items are given.
						if (getMaxItems(name) != -1 && getMinItems(name) != -1)
						{
							ArrayList<ItemStack> giveItems = getItemsToGive(getMinItems(name), getMaxItems(name), mustItems, otherItems, leastItems);
						
							for (int i = 0; i < giveItems.size(); i++)
							{
								player.getInventory().addItem(giveItems.get(i));
							}
							
						}
						else
						{
							player.sendMessage(pre() + getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
						}
						
					}
					else
					{
						player.sendMessage(pre() + getConfig().getString("options.chat.full-inventory").replaceAll("&", "§"));
					}
					
				}
				// Resends the inventory to the client after each attempt that passed the
				// permission check.
				player.updateInventory();
			}
		}
		else if (player.getItemInHand().getAmount() != 1)
		{
			player.sendMessage(pre() + getConfig().getString("options.chat.more-than-one-lootbox").replaceAll("&", "§"));
		}
		else
		{
			player.sendMessage(pre() + getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
		}
    }

    
    /**
     * Checks lootbox.<perm> with perm lowercased, so use.lootbox.Rare becomes
     * lootbox.use.lootbox.rare, and operators pass regardless. nperm decides whether a denial also
     * sends no-permissions; every call here passes true.
     */
    private boolean isPermissible(Player player, String perm, boolean nperm)
    {
    	if (player.hasPermission("lootbox." + perm.toLowerCase()) || player.isOp())
    	{
			return true;
    	}
    	else
    	{
    		if (nperm)
    		{
    			player.sendMessage(pre() + (getConfig().getString("options.chat.no-permissions").replaceAll("&", "§")));
    			return false;
    		}
    		else
    		{
    			return false;
    		}
		}
    }
    
    /**
     * Turns a config lore string into lore lines: & becomes § and | separates lines. With fix,
     * underscores also become spaces, which item lines need because they are split on spaces:
     * &7First_line|&8Second gives §7First line and §8Second. Lootbox and key lore use fix false,
     * and isLootbox, isKey and the key scan compare against the same conversion that built the
     * lore.
     */
    private ArrayList<String> getConfigLore(String lore, boolean fix)
    {
    	ArrayList<String> returnList = new ArrayList<String>();
    	if (lore.contains("|"))
    	{
    		// The pipe is escaped because String.split takes a regular expression.
    		String[] lores = lore.split("\\|");
			for (int i = 0; i < lores.length;i++)
			{
				if (fix)
				{
					returnList.add(lores[i].replaceAll("&", "§").replaceAll("_", " "));
				}
				else
				{
					returnList.add(lores[i].replaceAll("&", "§"));
				}
			}
		}
	    else
	    {
	    	if (fix)
			{
				returnList.add(lore.replaceAll("&", "§").replaceAll("_", " "));
			}
			else
			{
				returnList.add(lore.replaceAll("&", "§"));
			}
	    }
    	return returnList;
    }
    
    /**
     * Builds the configured lootbox or key stack from an id alone, or from id:data with the data
     * value set as durability; 12:3 gives material 12 with durability 3. More than one colon, or
     * text that is not a number, prints the parse error and returns null, which callers treat as a
     * config error or a non-match.
     */
    private ItemStack getConfigItemStack(String path)
    {
    	String input = getConfig().getString(path);
    	if (input.contains(":"))
		{
			String[] parts = input.split(":");
			if (parts.length != 2)
			{
				return null;
			}
			else
			{
				boolean valid = true;
				// This starting value is never returned, because a failed parse leads to null.
				int type = 54;
    			int subtype = 0;
    			try
    			{
    				type = Integer.parseInt(parts[0]);
    			}
    			catch (NumberFormatException ex)
    			{
    				ex.printStackTrace();
    				valid = false;
    			}
    			
    			try
    			{
    				subtype = Integer.parseInt(parts[1]);
    			}
    			catch (NumberFormatException ex)
    			{
    				ex.printStackTrace();
    				valid = false;
    			}
    			if (valid == false)
    			{
    				return null;
    			}
    			else
    			{
    				ItemStack itemStack = new ItemStack(Material.getMaterial(type));
					itemStack.setDurability((short) subtype);
					return itemStack;
    			}
			}
		}
		else
		{
			boolean valid = true;
			int type = 54;
			
			try
			{
				type = Integer.parseInt(input);
			}
			catch (NumberFormatException ex)
			{
				ex.printStackTrace();
				valid = false;
			}
			if (valid == false)
			{
				return null;
			}
			else
			{
				return new ItemStack(Material.getMaterial(type));
			}
		}
    }
    
    /**
     * Reads the prefix from the live config on every call, so a reload changes it at once.
     */
    public String pre()
	 {
		 return getConfig().getString("options.chat.prefix").replaceAll("&", "§");
	 }
    
    /**
     * Runs each configured command line as the console, with {PLAYERNAME} replaced by the player's
     * name. A line without a chance token runs as written; a line with one runs only on a
     * successful roll from 1 to 100, with the token removed. For example, chance:40 give
     * {PLAYERNAME} stone runs give <name> stone when the roll is 40 or lower.
     */
    public void execComm(Player player, ArrayList<String> commands)
	{
    	for (int i = 0; i < commands.size(); i++)
    	{
    		String command = "";
    		String parts[] = commands.get(i).split(" ");
    		
    		// The first word of the form x:number gives the command's chance and is left out of the command
    		Boolean yay = true;
    		for (int a = 0; a < parts.length; a++)
    		{
    			// Any token that splits into exactly two parts on a colon counts, and only the
    			// first such token is used, so a word in the command itself that contains a single
    			// colon is also read as the chance.
    			if (yay && parts[a].split(":").length == 2)
    			{
    				yay = false;
    				int percent = 0;
					try
					{
						// Only the part after the colon is read, so the word before it can be
						// anything; a non-number leaves percent at 0.
						percent = Integer.parseInt(parts[a].split(":")[1]);
					}
					catch (java.lang.NumberFormatException e)
					{
						log.info(pre() + "Part of an item's command's chance was not set correctly in the config, giving it a chance of 0.");
						
					}
					
					// A percent of 0, configured or from a bad number, means the command never
					// runs. yay is already false, so the plain path below does not run it either.
					if (percent != 0)
					{

						Random rand = new Random();
						
						int num = rand.nextInt(100) + 1;
						
						if (percent >= num)
						{
	
							// Rebuilds the command from all the other tokens in order. The first
							// kept token is index 1 when the chance token came first and index 0
							// otherwise, and later tokens are joined with a space.
							for (int w = 0; w < parts.length; w++)
	    					{
	    						if (w != a)
	    						{
	    							if (w == (a == 0 ? 1 : 0))
		    						{
		    							command = parts[w];
		    						}
		    						else
		    						{
		    							command = command + " " + parts[w];
		    						}
	    						}
	    					}
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command.replaceAll("\\{PLAYERNAME}", player.getName()));
						}
						
					}
    			}
    		}
    		
    		// yay is still true only when no token looked like a chance token.
    		if (yay)
    		{
    			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), commands.get(i).replaceAll("\\{PLAYERNAME}", player.getName()));
    		}
    		
    		

    	}
	}
    
    /**
     * Parses each line of lootboxes.<name>.items into an ItemStack. A line has space-separated
     * parts: id or id:data, a count, then optional name:, chance:, lore: and enchantment-id:level
     * tokens. 1:2 3 name:&aBig_Rock chance:25 gives three items of material 1 with durability 2,
     * named §aBig Rock. A line whose id, data or count is not a number is skipped, so the result
     * can be shorter than the config list.
     */
    public ArrayList<ItemStack> getLootboxItems(String name)
    {
    	ArrayList<ItemStack> items = new ArrayList<ItemStack>();
    	
    	ArrayList<String> configItems = (ArrayList<String>) getConfig().getList("lootboxes." + name + ".items");
		for (int i = 0; i < configItems.size(); i++)
		{
			String[] split = configItems.get(i).split(" ");
			String lootName = null;
			ArrayList<String> lore = new ArrayList<String>();
			
			LinkedList<Integer> enchants = new LinkedList<Integer>();
			LinkedList<Integer> enchlevels = new LinkedList<Integer>();
			
			
			
			boolean valid = true;
			
			int dataValue = 0;
			int type = 0;
			int count = 1;
			
			// With id:data both parts are parsed in one try block, so a bad data value skips the
			// line even though the id parsed.
			if (split[0].contains(":"))
			{
				String[] split2 = split[0].split(":");
				
				
				try
				{
					type = Integer.parseInt(split2[0]);
					dataValue = Integer.parseInt(split2[1]);
				}
				catch (java.lang.NumberFormatException e)
				{
					e.printStackTrace();
					valid = false;
				}
			}
			else
			{
				try
				{
					type = Integer.parseInt(split[0]);
				}
				catch (java.lang.NumberFormatException e)
				{
					e.printStackTrace();
					valid = false;
				}
			}
			try
			{
				count = Integer.parseInt(split[1]);
			}
			catch (java.lang.NumberFormatException e)
			{
				e.printStackTrace();
				valid = false;
			}
			if (valid)
			{
				for (int w = 2; w < split.length; w++)
				{
					// The limit of 2 keeps any further colons inside the value, such as in a name
					// or lore.
					String[] meta = split[w].split(":", 2);
					
					int dense = 0;
					int levels = 0;

					if (meta[0].equalsIgnoreCase("name"))
					{
						lootName = meta[1].replaceAll("&", "§").replaceAll("_", " ");
					}
					else if (meta[0].equalsIgnoreCase("chance"))
					{
						// read by getLootboxChance
					}
					else if (meta[0].equalsIgnoreCase("lore"))
					{
						lore = getConfigLore(meta[1], true);
					}
					else
					{
						// Any token other than name, chance or lore must be a numeric
						// enchantment-id:level pair.
						try
						{
							dense = Integer.parseInt(meta[0]);
							levels = Integer.parseInt(meta[1]);
						}
						catch (java.lang.NumberFormatException e)
						{
							e.printStackTrace();
							valid = false;
						}
						if (valid == true)
						{
							enchants.add(dense);
							enchlevels.add(levels);
						}
					}
					
				}
				
				ItemStack item = new ItemStack(Material.getMaterial(type), count);
				ItemMeta meta = item.getItemMeta();
				
				for (int b = 0; b < enchlevels.size(); b++)
				{
					// Enchantments are added by numeric id, and the true argument allows levels
					// above the enchantment's normal maximum.
					meta.addEnchant(Enchantment.getById(enchants.get(b)), enchlevels.get(b), true);
				}
				
				// Lore is always set, as an empty list when the line has no lore token.
				meta.setLore(lore);
				if (lootName != null)
				{
					meta.setDisplayName(lootName);
				}
				
				item.setDurability((short) dataValue);
				item.setItemMeta(meta);
				
				items.add(item);
				
			}     	
		}
		
		return items;
    	
    }
    

    /**
     * Returns one chance per config line of the box, in line order, for pairing with
     * getLootboxItems by index. The value is 100 when the line has no chance token, the parsed
     * number when it has one, and 0 with a log message when that number is invalid. As in
     * getLootboxItems, only tokens from the third onward are read.
     */
    public ArrayList<Integer> getLootboxChance(String name)
    {
    	ArrayList<Integer> returnInteger = new ArrayList<Integer>();
    	ArrayList<String> configItems = (ArrayList<String>) getConfig().getList("lootboxes." + name + ".items");
		for (int i = 0; i < configItems.size(); i++)
		{
			String[] split = configItems.get(i).split(" ");
			
			int chance = 100;
			
			for (int w = 2; w < split.length; w++)
			{

				String[] meta = split[w].split(":", 2);
				
				if (meta[0].equalsIgnoreCase("chance"))
				{
					try
					{
						chance = Integer.parseInt(meta[1]);
					}
					catch (java.lang.NumberFormatException e)
					{
						log.info(pre() + "Part of an item's chance was not set correctly in the config, giving it a chance of 0.");
						chance = 0;
					}
					
				}

			}
			returnInteger.add(chance);
			
		}
		
		return returnInteger;
    }
    
    /**
     * Decides whether an item is a configured lootbox in four tests. Its type and data value must
     * equal the configured lootbox item; a one-item copy is compared, so stack size is ignored. It
     * must have a display name and lore, its stripped underscored name must be a key under
     * lootboxes, and its lore and coloured name must equal what give produces. §6Rare Box needs
     * lootboxes.Rare_Box with colour &6; the name test ignores case, the lore test does not.
     */
    public boolean isLootbox(ItemStack item)
    {
    	if (item != null)
		{
			if (new ItemStack(item.getType(), 1, item.getDurability()).equals(getConfigItemStack("options.items.lootbox-item")))
			{
				ItemMeta meta = item.getItemMeta();
				if (meta.hasDisplayName() && meta.hasLore())
				{
					String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
					if (getConfig().contains("lootboxes." + name))
					{
						String dispName = name.replaceAll("_", " ");
						dispName = getConfig().getString("lootboxes." + name + ".color").replaceAll("&", "§") + dispName;
						
						ArrayList<String> metaLore = (ArrayList<String>) meta.getLore();
						ArrayList<String> testLore = getConfigLore(getConfig().getString("lootboxes." + name + ".lore"), false);
						if (metaLore.equals(testLore) && dispName.equalsIgnoreCase(meta.getDisplayName()))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
				
			}
			else
			{
				return false;
			}
			
		}
		else
		{
			return false;
		}
    }
    
    /**
     * Runs the same four tests as isLootbox, against the key item and the keys section.
     */
    public boolean isKey(ItemStack item)
    {
    	if (item != null)
		{
			if (new ItemStack(item.getType(), 1, item.getDurability()).equals(getConfigItemStack("options.items.key-item")))
			{
				ItemMeta meta = item.getItemMeta();
				if (meta.hasDisplayName() && meta.hasLore())
				{
					String name = ChatColor.stripColor(meta.getDisplayName()).replaceAll(" ", "_");
					if (getConfig().contains("keys." + name))
					{
						String dispName = name.replaceAll("_", " ");
						dispName = getConfig().getString("keys." + name + ".color").replaceAll("&", "§") + dispName;
						
						ArrayList<String> metaLore = (ArrayList<String>) meta.getLore();
						ArrayList<String> testLore = getConfigLore(getConfig().getString("keys." + name + ".lore"), false);
						if (metaLore.equals(testLore) && dispName.equalsIgnoreCase(meta.getDisplayName()))
						{
							return true;
						}
						else
						{
							return false;
						}
					}
					else
					{
						return false;
					}
				}
				else
				{
					return false;
				}
				
			}
			else
			{
				return false;
			}
			
		}
		else
		{
			return false;
		}
    }
    
    /**
     * Tests whether items would fit into the first 36 slots of oldinv without touching it. Copies
     * of those slots go into a scratch 36-slot inventory, then a copy of each item is added;
     * addItem returns what it could not place, and any leftover makes the answer false. Because
     * copies are added rather than set slot by slot, partial stacks merge, so the test measures
     * free room rather than the exact layout.
     */
    public boolean canFitItems(Inventory oldinv, ArrayList<ItemStack> items)
	{
    	Inventory inv = Bukkit.getServer().createInventory(null, 36);
		for (int i = 0; i != 36; i++)
		{
			if (oldinv.getItem(i) != null)
			{
				inv.addItem(new ItemStack(oldinv.getItem(i)));
			}
		}
		
		boolean ret = true;
		for (int w = 0; w < items.size(); w++)
		{	
			if (!inv.addItem(new ItemStack(items.get(w))).isEmpty())
			{
				ret = false;
			}
		}
		inv.clear();
		return ret; 
	}
	/**
	 * Chooses the final items from the roll groups: mustItems won their roll, otherItems had
	 * chance 100, and leastItems lost it. Below min, the wins are topped up first from guaranteed
	 * items and then from random losers. At or above min, guaranteed items are added only while
	 * room under max remains, and losers are never given. Random picks are removed from the lists
	 * passed in.
	 */
	public ArrayList<ItemStack> getItemsToGive(int min, int max, ArrayList<ItemStack> mustItems, ArrayList<ItemStack> otherItems, ArrayList<ItemStack> leastItems)
	{
		
		ArrayList<ItemStack> returnList = new ArrayList<ItemStack>();
		
		// Too few wins: all of them are given, and the other groups fill the shortfall.
		if (mustItems.size() < min)
		{
			//give mustitems
			
			returnList.addAll(mustItems);

			// When all three groups together still fall short of min, everything is given, so
			// fewer than min items can result.
			if (!(otherItems.size() + mustItems.size() + leastItems.size() >= min))
			{
				//add otherItems and leastItems to list
				returnList.addAll(otherItems);
				returnList.addAll(leastItems);
			}
			else
			{
				// Wins plus guaranteed items still short: all guaranteed items are added, and
				// random distinct losers fill the gap. With min 5, 1 win and 2 guaranteed, 2
				// random losers are added.
				if (otherItems.size() + mustItems.size() < min)
				{
					// add otherItems to list

					returnList.addAll(otherItems);
					
					for (int r = 0; r < (min - (mustItems.size() + otherItems.size())); r++)
					{
						Random rand = new Random();
						int num = rand.nextInt(leastItems.size());
						
						returnList.add(leastItems.get(num));
						leastItems.remove(num);
					}
					
				}
				else
				{
					// Wins plus guaranteed items reach min: only min minus the wins are picked at
					// random from the guaranteed items, and the rest are not given. With min 3, 1
					// win and 4 guaranteed, the result is the win plus 2 of the 4.
					for (int r = 0; r < (min - (mustItems.size())); r++)
					{
						// add random items from otherItems ArrayList until number is reached (number, not array size) to list.
						Random rand = new Random();
						int num = rand.nextInt(otherItems.size());
						
						returnList.add(otherItems.get(num));
						otherItems.remove(num);
					}
				}
			}
			
		}
		else
		{
			// More wins than max: max of them are picked at random, and no guaranteed items are
			// given.
			if (mustItems.size() > max)
			{
				for (int t = 0; t < max; t++)
				{
					// tacks on an item onto returnList at random.
					
					Random rand = new Random();
					int num = rand.nextInt(mustItems.size());
					returnList.add(mustItems.get(num));
					mustItems.remove(num);
					
				}
			}
			else
			{
				// Everything kept fits under max, so all wins and all guaranteed items are given.
				if (mustItems.size() + otherItems.size() <= max)
				{
					returnList.addAll(mustItems);
					returnList.addAll(otherItems);
				}
				else
				{
					// Otherwise returnList becomes mustItems itself and is filled up to max with
					// random guaranteed items: max 5 with 2 wins and 6 guaranteed gives the wins
					// plus 3 of the 6.
					returnList = mustItems;
					// the 100% items fill what room the maximum leaves
					for (int t = mustItems.size(); t < max; t++)
					{
						Random rand = new Random();
						int num = rand.nextInt(otherItems.size());
						returnList.add(otherItems.get(num));
						otherItems.remove(num);
					}
				}
				
			}
		}
		return returnList;

	}
	
	/**
	 * Reads max-items for the box. A missing value means 100000, and an integer or numeric text is
	 * used as is. Anything else, including non-numeric text, returns -1, which openLootbox treats
	 * as a config error.
	 */
	public int getMaxItems(String lootbox)
	{
		boolean valid = true;
		int max = 0;
		
		if (getConfig().get("lootboxes." + lootbox + ".max-items") == null)
		{
			max = 100000;
		}
		else if (getConfig().get("lootboxes." + lootbox + ".max-items") instanceof Integer)
		{
			max = getConfig().getInt("lootboxes." + lootbox + ".max-items");
		}
		else if (getConfig().get("lootboxes." + lootbox + ".max-items") instanceof String)
		{
			try
			{
				max = Integer.parseInt(getConfig().getString("lootboxes." + lootbox + ".max-items"));
			}
			catch (NumberFormatException ex)
			{
				valid = false;
			}
		}
		else
		{
			valid = false;
		}
		
		if (valid)
		{
			return max;
		}
		else
		{
			return -1;
		}
			
		
	}
	
	/**
	 * Follows the same rules as getMaxItems for min-items, except that a missing value means 0, so
	 * by default no minimum applies.
	 */
	public int getMinItems(String lootbox)
	{
		boolean valid = true;
		int min = 0;
		
		if (getConfig().get("lootboxes." + lootbox + ".min-items") == null)
		{
			min = 0;
		}
		else if (getConfig().get("lootboxes." + lootbox + ".min-items") instanceof Integer)
		{
			min = getConfig().getInt("lootboxes." + lootbox + ".min-items");
		}
		else if (getConfig().get("lootboxes." + lootbox + ".min-items") instanceof String)
		{
			try
			{
				min = Integer.parseInt(getConfig().getString("lootboxes." + lootbox + ".min-items"));
			}
			catch (NumberFormatException ex)
			{
				valid = false;
			}
		}
		else
		{
			valid = false;
		}
		
		if (valid)
		{
			return min;
		}
		else
		{
			return -1;
		}
			
		
	}
	
}
