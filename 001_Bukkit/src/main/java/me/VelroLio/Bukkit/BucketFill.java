/*
 * A Bukkit plugin whose /fill command turns empty buckets in a player's inventory into water, lava
 * or milk buckets. onEnable prepares config.yml, which holds every chat message and the default
 * liquid. onCommand reads the arguments and calls one of three fill methods with a flag that picks
 * the held item or the whole inventory. Each fill method first asks isPermissible, then replaces
 * items. Every message is read from the config with '&' turned into '§' colour codes, so a message
 * key that is absent from the config cannot be shown.
 */
package me.VelroLio.Bukkit;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BucketFill extends JavaPlugin {

	/**
	 * Runs at plugin start, so the config is ready before any command reads it.
	 */
	public void onEnable() {
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}
		File file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			saveDefaultConfig();
		}
		// The defaults are written only when the whole options section is absent; a config that
		// has options but lacks a single key is left as it is here.
		if (!getConfig().contains("options")) {
			getConfig().set("options.chat.invalid-usage-of-command", "&7Invalid usage of command! Try '&8/fill help&7' for help!");
			getConfig().set("options.chat.no-permissions", "&7You do not have permission to do that!");
			getConfig().set("options.chat.config-error", "&7Something went wrong in the config.yml!");
			getConfig().set("options.chat.no-bucket-in-hand", "&7You don't have a bucket in hand!");
			getConfig().set("options.chat.no-buckets", "&7You don't have any buckets that can be filled!");
			getConfig().set("options.chat.buckets-stacked", "&7You cannot fill stacked buckets!");
			getConfig().set("options.chat.buckets-filled", "&7Your buckets have been filled!");
			getConfig().set("options.chat.bucket-filled", "&7Your bucket has been filled!");
			getConfig().set("options.chat.reload", "&7config.yml has been reloaded!");
			getConfig().set("options.default-fill", "water");
		}
		getConfig().options().header("BucketFill v1.0 (ExampleAuthor) - http://plugins.example/bucket-fill/");
		getConfig().options().copyHeader();
		getConfig().options().copyDefaults(true);
		// Saving writes the in-memory values and the header to disk, and the reload then reads
		// that file back, so getConfig reflects what was saved.
		saveConfig();
		reloadConfig();
	}

	/**
	 * Only players are handled; a console sender falls through and gets no reply, since every
	 * branch needs a Player to fill.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player initial = (Player) sender;
			// The label is the alias actually typed, so only "fill" in any letter case reaches the
			// branches below.
			if (label.equalsIgnoreCase("fill")) {
				// With no arguments the held bucket is filled with options.default-fill; any other
				// value sends the config-error message.
				if (args.length == 0) {
					if (getConfig().getString("options.default-fill").equalsIgnoreCase("water")) {
						fillWater(initial, false);
					} else if (getConfig().getString("options.default-fill").equalsIgnoreCase("lava")) {
						fillLava(initial, false);
					} else if (getConfig().getString("options.default-fill").equalsIgnoreCase("milk")) {
						fillMilk(initial, false);
					} else {
						initial.sendMessage(getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
					}
				} else if (args[0].equalsIgnoreCase("all")) {
					if (args.length == 2) {
						if (args[1].equalsIgnoreCase("water")) {
							fillWater(initial, true);
						} else if (args[1].equalsIgnoreCase("lava")) {
							fillLava(initial, true);
						} else if (args[1].equalsIgnoreCase("milk")) {
							fillMilk(initial, true);
						} else {
							initial.sendMessage(getConfig().getString("options.chat.invalid-usage-of-command").replaceAll("&", "§"));
						}
					} else if (getConfig().getString("options.default-fill").equalsIgnoreCase("water")) {
						fillWater(initial, true);
					} else if (getConfig().getString("options.default-fill").equalsIgnoreCase("lava")) {
						fillLava(initial, true);
					} else if (getConfig().getString("options.default-fill").equalsIgnoreCase("milk")) {
						fillMilk(initial, true);
					} else {
						initial.sendMessage(getConfig().getString("options.chat.config-error").replaceAll("&", "§"));
					}
				} else if (args[0].equalsIgnoreCase("water")) {
					// Here "all" may also come second, so "/fill water all" fills the whole
					// inventory, while "/fill water" or "/fill water foo" fills only the held
					// bucket.
					if (args.length == 2 && args[1].equalsIgnoreCase("all")) {
						fillWater(initial, true);
					} else {
						fillWater(initial, false);
					}
				} else if (args[0].equalsIgnoreCase("lava")) {
					if (args.length == 2 && args[1].equalsIgnoreCase("all")) {
						fillLava(initial, true);
					} else {
						fillLava(initial, false);
					}
				} else if (args[0].equalsIgnoreCase("milk")) {
					if (args.length == 2 && args[1].equalsIgnoreCase("all")) {
						fillMilk(initial, true);
					} else {
						fillMilk(initial, false);
					}
				} else if (args[0].equalsIgnoreCase("reload")) {
					// Reloading re-reads config.yml from disk, so edits to messages or the default
					// liquid take effect without a restart.
					if (isPermissible(initial, "reload", true)) {
						reloadConfig();
						initial.sendMessage(getConfig().getString("options.chat.reload").replaceAll("&", "§"));
					}
				} else if (args[0].equalsIgnoreCase("help")) {
					if (isPermissible(initial, "help", true)) {
						initial.sendMessage("§8BucketFill Help");
						initial.sendMessage("§7-----------------------");
						initial.sendMessage("§8/fill help §0- §7Displays this help page.");
						initial.sendMessage("§8/fill reload §0- §7Reloads the config.yml");
						// The help text shows the current default liquid, in lower case.
						initial.sendMessage("§8/fill §0- §7Fills the bucket with the default liquid, " + getConfig().getString("options.default-fill").toLowerCase() + ".");
						initial.sendMessage("§8/fill <water | lava | milk> §0- §7Fills your bucket in hand with water, lava, or milk.");
						initial.sendMessage("§8/fill all <water | lava | milk> §0- §7Fills all your buckets in your inventory with water, lava, or milk.");
					}
				} else {
					initial.sendMessage(getConfig().getString("options.chat.invalid-usage-of-command").replaceAll("&", "§"));
				}
			}
		}
		// Returning true for every input stops Bukkit from printing the command's usage text.
		return true;
	}

	/**
	 * In "all" mode, every inventory slot index below getSize is scanned. In hand mode, only the
	 * held item is checked. Both paths use the milk permissions.
	 */
	private void fillMilk(Player p, boolean all) {
		if (all) {
			if (isPermissible(p, "milk.all", true)) {
				int counter = 0;
				boolean multi = false;
				for (int i = 0; i < p.getInventory().getSize(); i++) {
					if (p.getInventory().getItem(i) != null) {
						if (p.getInventory().getItem(i).getType() == Material.BUCKET) {
							// Stacks are skipped because setting a single filled bucket would
							// remove the rest of the stack. For example, a stack of 3 would lose 2
							// buckets.
							if (p.getInventory().getItem(i).getAmount() > 1) {
								multi = true;
							} else {
								p.getInventory().setItem(i, new ItemStack(Material.MILK_BUCKET, 1));
								counter++;
							}
						}
					}
				}
				// Both messages can be sent. With one lone bucket and one stack of 3, one milk
				// bucket is made and the player sees "stacked" and then "filled". With only the
				// stack of 3, they see "stacked" and then "no buckets".
				if (multi) {
					p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
				}
				if (counter != 0) {
					p.sendMessage(getConfig().getString("options.chat.buckets-filled").replaceAll("&", "§"));
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-buckets").replaceAll("&", "§"));
				}
			}
		} else {
			if (isPermissible(p, "milk.hand", true)) {
				if (p.getItemInHand().getType().equals(Material.BUCKET)) {
					if (p.getItemInHand().getAmount() > 1) {
						p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
					} else {
						// The held single bucket is replaced outright, not emptied and refilled,
						// so any other data on the old item is not kept.
						p.setItemInHand(new ItemStack(Material.MILK_BUCKET, 1));
						p.sendMessage(getConfig().getString("options.chat.bucket-filled").replaceAll("&", "§"));
					}
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-bucket-in-hand").replaceAll("&", "§"));
				}
			}
		}
	}

	/**
	 * Follows the same steps as fillMilk but makes lava buckets and checks the lava.all and
	 * lava.hand permissions.
	 */
	private void fillLava(Player p, boolean all) {
		if (all) {
			if (isPermissible(p, "lava.all", true)) {
				int counter = 0;
				boolean multi = false;
				for (int i = 0; i < p.getInventory().getSize(); i++) {
					if (p.getInventory().getItem(i) != null) {
						if (p.getInventory().getItem(i).getType() == Material.BUCKET) {
							if (p.getInventory().getItem(i).getAmount() > 1) {
								multi = true;
							} else {
								// The slot keeps its position because the item is set at index i
								// instead of being added elsewhere.
								p.getInventory().setItem(i, new ItemStack(Material.LAVA_BUCKET, 1));
								counter++;
							}
						}
					}
				}
				if (multi) {
					p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
				}
				if (counter != 0) {
					p.sendMessage(getConfig().getString("options.chat.buckets-filled").replaceAll("&", "§"));
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-buckets").replaceAll("&", "§"));
				}
			}
		} else {
			if (isPermissible(p, "lava.hand", true)) {
				if (p.getItemInHand().getType().equals(Material.BUCKET)) {
					if (p.getItemInHand().getAmount() > 1) {
						p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
					} else {
						p.setItemInHand(new ItemStack(Material.LAVA_BUCKET, 1));
						p.sendMessage(getConfig().getString("options.chat.bucket-filled").replaceAll("&", "§"));
					}
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-bucket-in-hand").replaceAll("&", "§"));
				}
			}
		}
	}

	/**
	 * Follows the same steps as fillMilk but makes water buckets and checks the water.all and
	 * water.hand permissions.
	 */
	private void fillWater(Player p, boolean all) {
		if (all) {
			if (isPermissible(p, "water.all", true)) {
				int counter = 0;
				boolean multi = false;
				for (int i = 0; i < p.getInventory().getSize(); i++) {
					if (p.getInventory().getItem(i) != null) {
						if (p.getInventory().getItem(i).getType() == Material.BUCKET) {
							if (p.getInventory().getItem(i).getAmount() > 1) {
								multi = true;
							} else {
								p.getInventory().setItem(i, new ItemStack(Material.WATER_BUCKET, 1));
								counter++;
							}
						}
					}
				}
				// The stacked warning is independent of the count below, so a player can see it
				// together with the filled message.
				if (multi) {
					p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
				}
				if (counter != 0) {
					p.sendMessage(getConfig().getString("options.chat.buckets-filled").replaceAll("&", "§"));
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-buckets").replaceAll("&", "§"));
				}
			}
		} else {
			if (isPermissible(p, "water.hand", true)) {
				if (p.getItemInHand().getType().equals(Material.BUCKET)) {
					if (p.getItemInHand().getAmount() > 1) {
						p.sendMessage(getConfig().getString("options.chat.buckets-stacked").replaceAll("&", "§"));
					} else {
						p.setItemInHand(new ItemStack(Material.WATER_BUCKET, 1));
						p.sendMessage(getConfig().getString("options.chat.bucket-filled").replaceAll("&", "§"));
					}
				} else {
					p.sendMessage(getConfig().getString("options.chat.no-bucket-in-hand").replaceAll("&", "§"));
				}
			}
		}
	}

	/**
	 * Grants access when the player holds "bucketfill." plus perm in lower case, or is an
	 * operator. For example, "Lava.All" checks bucketfill.lava.all. Otherwise it returns false,
	 * and when shout is true the no-permissions message is sent first.
	 */
	public boolean isPermissible(Player p, String perm, boolean shout) {
		if (!p.hasPermission("bucketfill." + perm.toLowerCase())) {
			if (!p.isOp()) {
				if (shout) {
					p.sendMessage(getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
				} else {
					return false;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
		// Reached only after the shouting branch has sent its message, so denial is false in both
		// modes.
		return false;
	}

}
