/*
 * Implements a /discern command that lets a player inspect and edit the item held in hand.
 * onCommand branches on the first argument. With no argument it prints the item's ID, damage
 * value, display name, lore and enchantments; name sets a display name; lore adds one line,
 * removes one line or clears all lines. Each branch first checks a permission under the discern.
 * prefix through isPermissible, which also lets operators through. Input that matches no branch
 * falls to invalid for a usage hint. Edits change the item meta and then store it on the held
 * stack with setItemMeta.
 */
package me.VelroLio.Bukkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Discern extends JavaPlugin {

	/**
	 * Handles only the label discern sent by a player. Every path returns true, so Bukkit never
	 * falls back to printing the command's usage text.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
		// Console and other non-player senders get no reply.
		if(label.equalsIgnoreCase("discern") && (s instanceof Player)) {
			Player player = (Player)s;
			ItemStack iih = player.getItemInHand();
			if(args.length == 0) {
				if(this.isPermissible(player, "id", true)) {
					if(iih.equals(null) || iih.getType().equals(Material.AIR)) {
						player.sendMessage("§7Couldn't retreive information on this item!");
					} else {
						ItemMeta im = iih.getItemMeta();
						player.sendMessage("§7Discern Info");
						player.sendMessage("§8-----------------");
						// A damage value of zero prints the bare ID; otherwise the damage is
						// appended after a colon, so ID 35 with damage 14 shows 35:14.
						if(iih.getDurability() == 0) {
							player.sendMessage("§8ID: §7" + iih.getTypeId());
						} else {
							player.sendMessage("§8ID: §7" + iih.getTypeId() + ":" + iih.getDurability());
						}
						if(im.hasDisplayName()) {
							player.sendMessage("§8Name: §7" + im.getDisplayName());
						}
						if(im.hasLore()) {
							player.sendMessage("§8Lore: ");
							// Lore lines are printed in their stored order, in purple italics.
							for(int i = 0; i < im.getLore().size(); i++) {
								player.sendMessage("§5§o" + im.getLore().get(i));
							}
						}
						if(im.hasEnchants()) {
							player.sendMessage("§8Enchantments: ");
							Iterator<Entry<Enchantment, Integer>> it = iih.getEnchantments().entrySet().iterator();
							Entry<Enchantment, Integer> pairs;
							while(it.hasNext()) {
								pairs = it.next();
								Enchantment ench = pairs.getKey();
								player.sendMessage("§7" + ench.getName() + " (" + ench.getId() + ") - " + pairs.getValue() + " Levels");
							}
						} else {
							return true;
						}
					}
				}
			} else if(args[0].equalsIgnoreCase("help")) {
				if(this.isPermissible(player, "help", true)) {
					player.sendMessage("§7Discern Help");
					player.sendMessage("§8-----------------------");
					player.sendMessage("§8/discern §0- §7Gets information on the item in hand.");
					player.sendMessage("§8/discern name <name> §0- §7Names the item in hand.");
					player.sendMessage("§8/discern lore add <lore> §0- §7Adds a line of lore to the item in hand.");
					player.sendMessage("§8/discern lore remove <line number> §0- §7Removes a line of lore from the item in hand.");
					player.sendMessage("§8/discern lore removeall §0- §7Removes all lore on the item in hand.");
				}
			} else if(args[0].equalsIgnoreCase("name") && args.length > 1) {
				if(this.isPermissible(player, "name", true)) {
					if(iih.equals(null) || iih.getType().equals(Material.AIR)) {
						return true;
					} else {
						// Words after name are joined with single spaces. For /discern name Big
						// Sword the args are name, Big and Sword, giving the name Big Sword.
						String name = args[1];
						for(int i = 2; i < args.length; i++) {
							name += " " + args[i];
						}
						// Ampersands become section signs so players can type colour codes, e.g.
						// &cSword becomes a red Sword.
						name = name.replaceAll("&", "§");
						ItemMeta im = iih.getItemMeta();
						im.setDisplayName(name);
						iih.setItemMeta(im);
					}
				}
			} else if(args[0].equalsIgnoreCase("lore") && args.length > 1) {
				if(args[1].equalsIgnoreCase("add") && args.length > 2) {
					if(this.isPermissible(player, "lore.add", true)) {
						if(iih.equals(null) || iih.getType().equals(Material.AIR)) {
							player.sendMessage("§7Lore couldn't be added to this item!");
						} else {
							ItemMeta im = iih.getItemMeta();
							// Joins everything after lore add into one line, the same way as the
							// name branch.
							String name = args[2];
							for(int i = 3; i < args.length; i++) {
								name += " " + args[i];
							}
							name = name.replaceAll("&", "§");
							ArrayList<String> lore = new ArrayList<String>();
							// Starting from the existing lore keeps earlier lines, and the new
							// line goes at the end.
							if(im.hasLore()) {
								lore = (ArrayList<String>) im.getLore();
							}
							lore.add(name);
							im.setLore(lore);
							iih.setItemMeta(im);
							player.sendMessage("§7Lore has been added to this item!");
							return true;
						}
					}
				} else if(args[1].equalsIgnoreCase("remove") && args.length == 3) {
					if(this.isPermissible(player, "lore.remove", true)) {
						// Removal needs existing lore, so an item with none gets the failure
						// message.
						if(iih.equals(null) || iih.getType().equals(Material.AIR) || !(iih.getItemMeta().hasLore())) {
							player.sendMessage("§7Lore couldn't be removed on this item.");
						} else {
							ItemMeta im = iih.getItemMeta();
							ArrayList<String> lore = (ArrayList<String>) im.getLore();
							boolean go = true;
							int num = 0;
							try {
								num = Integer.parseInt(args[2]);
							} catch(NumberFormatException e) {
								// A non-numeric line number is reported as invalid usage instead
								// of being removed.
								go = false;
							}
							if(go) {
								// Line numbers are one-based. On an item with three lines, remove
								// 2 deletes list index 1, while remove 4 fails the size check
								// because 3 is less than 4.
								if(num <= 0) {
									player.sendMessage("§4" + num + " is not a valid lore number!");
								} else {
									if(lore.size() >= num) {
										lore.remove(num - 1);
										im.setLore(lore);
										iih.setItemMeta(im);
										player.sendMessage("§7The lore on line " + num + " has been removed!");
									} else {
										player.sendMessage("§7There is not that much lore on this item!");
									}
								}
							} else {
								this.invalid(player);
							}
						}
					}
				} else if(args[1].equalsIgnoreCase("removeall")) {
					if(this.isPermissible(player, "lore.remove", true)) {
						if(iih.equals(null) || iih.getType().equals(Material.AIR) || !(iih.getItemMeta().hasLore())) {
							// Tells apart an item that has meta but no lore from one that has no
							// meta at all.
							if(iih != null && iih.hasItemMeta()) {
								player.sendMessage("§7There is no lore on this item!");
							} else {
								player.sendMessage("§7Lore couldn't be removed on this item!");
							}
						} else {
							ItemMeta im = iih.getItemMeta();
							// Clears the lore by storing an empty list.
							im.setLore(new ArrayList<String>());
							iih.setItemMeta(im);
							player.sendMessage("§7All lore has been removed!");
						}
					}
				} else {
					this.invalid(player);
				}
			} else {
				this.invalid(player);
			}
		}
		return true;
	}
	
	/**
	 * Checks the node discern. plus the lowercased perm, so lore.add becomes discern.lore.add, and
	 * operators pass regardless. When shout is true a denied player is told so, and the result is
	 * false either way.
	 */
	public boolean isPermissible(Player p, String perm, boolean shout) {
		if(p.hasPermission("discern." + perm.toLowerCase()) || p.isOp()) {
			return true;
		} else {
			if(shout) {
				p.sendMessage("§4You do not have permission to do that!");
				return false;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Shared usage hint for arguments that match no branch or carry a non-numeric line number.
	 */
	public void invalid(Player p) {
		p.sendMessage("§4Invalid usage of command! Try /discern help");
	}
}
