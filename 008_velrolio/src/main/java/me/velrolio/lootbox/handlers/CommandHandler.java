/*
 * Routes each /lootbox subcommand to its command class. Players are checked for the matching
 * permission node before each action. Console senders can only use give, which passes a null
 * player to the give commands. A false return lets Bukkit show the command's usage text. That
 * happens for another label, an unrecognized player subcommand, and any console subcommand other
 * than give.
 */
package me.velrolio.lootbox.handlers;

import me.velrolio.lootbox.Logger;
import me.velrolio.lootbox.commands.CommandEditor;
import me.velrolio.lootbox.commands.CommandGiveKey;
import me.velrolio.lootbox.commands.CommandGiveLootbox;
import me.velrolio.lootbox.commands.CommandHelp;
import me.velrolio.lootbox.commands.CommandInfo;
import me.velrolio.lootbox.commands.CommandListKeys;
import me.velrolio.lootbox.commands.CommandListLootboxes;
import me.velrolio.lootbox.commands.CommandOpen;
import me.velrolio.lootbox.commands.CommandPreview;
import me.velrolio.lootbox.commands.CommandReload;
import me.velrolio.lootbox.utils.UtilChat;
import me.velrolio.lootbox.utils.UtilPermissible;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHandler implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,	String[] args) {
		// label is the alias that was actually typed, so a call through any other alias is
		// rejected here.
		if(!label.equals("lootbox")) {
			return false;
		}
		
		
		if(sender instanceof Player) {
			Player p = (Player) sender;
			// A bare /lootbox shows the normal help when the player has permission.
			if(args.length == 0) {
				if(UtilPermissible.hasPermission(p, "help", true)) {
					CommandHelp.execute(p, false);
				}
				return true;
			}
			
			// help and admin help
			if(args[0].equalsIgnoreCase("help")) {
				// Admin help needs exactly two arguments and the admin.help permission; otherwise
				// the player gets the normal help instead.
				if(args.length == 2 && args[1].equalsIgnoreCase("admin") && UtilPermissible.hasPermission(p, "admin.help", true)) {
					CommandHelp.execute(p, true);
				} else {
					if(UtilPermissible.hasPermission(p, "help", true)) {
						CommandHelp.execute(p, false);
					} else {
						p.sendMessage(UtilChat.getNoPermissions());
					}
				}
				return true;
			} 
			
			// open
			else if(args[0].equalsIgnoreCase("open")) {
				if(UtilPermissible.hasPermission(p, "open", true)) {
					CommandOpen.execute(p);
				}
				return true;
			} 
			
			// preview
			else if(args[0].equalsIgnoreCase("preview")) {
				if(UtilPermissible.hasPermission(p, "preview", true)) {
					CommandPreview.execute(p);
				}
				return true;
			} 
			
			// info
			else if(args[0].equalsIgnoreCase("info")) {
				if(UtilPermissible.hasPermission(p, "info", true)) {
					CommandInfo.execute(p);
				}
				return true;
			} 
			
			// give, give key, give lootbox
			else if(args[0].equalsIgnoreCase("give") && args.length == 4) {
				if(UtilPermissible.hasPermission(p, "admin.give", true)) {
					if(args[2].equalsIgnoreCase("lootbox")) {
						CommandGiveLootbox.execute(p, args[1], args[3]);
					} else if(args[2].equalsIgnoreCase("key")) {
						CommandGiveKey.execute(p, args[1], args[3]);
					} else {
						p.sendMessage(UtilChat.getInvalidArgs());
					}
				}
			} 
			
			// list keys, list lootboxes, list lootbox, list key
			else if(args[0].equalsIgnoreCase("list") && args.length > 1) {
				if(UtilPermissible.hasPermission(p, "list", true)) {
					// The key and lootbox checks are separate ifs. A second argument that matches
					// neither sends nothing and still returns true.
					if(args[1].equalsIgnoreCase("key") || args[1].equalsIgnoreCase("keys")) {
						if(args.length == 3) {
							// Only a third argument of e, expand or expanded asks for the expanded
							// listing; any other third argument gives the short one.
							if(args[2].equalsIgnoreCase("e") || args[2].equalsIgnoreCase("expand") || args[2].equalsIgnoreCase("expanded")) {
								CommandListKeys.execute(p, true);
							} else {
								CommandListKeys.execute(p, false);
							}
						} else {
							CommandListKeys.execute(p, false);
						}
					} 
					if(args[1].equalsIgnoreCase("lootbox") || args[1].equalsIgnoreCase("lootboxes") || args[1].equalsIgnoreCase("lootboxs")) {
						if(args.length == 3) {
							if(args[2].equalsIgnoreCase("e") || args[2].equalsIgnoreCase("expand") || args[2].equalsIgnoreCase("expanded")) {
								CommandListLootboxes.execute(p, true);
							} else {
								CommandListLootboxes.execute(p, false);
							}
						} else {
							CommandListLootboxes.execute(p, false);
						}
					} 
				}
			}
			
			// editor
			else if(args[0].equalsIgnoreCase("editor")) {
				if(UtilPermissible.hasPermission(p, "admin.editor", true)) {
					CommandEditor.execute(p);
				}
			}
			
			// reload
			else if(args[0].equalsIgnoreCase("reload")) {
				if(UtilPermissible.hasPermission(p, "admin.reload", true)) {
					CommandReload.execute(p);
				}
			} else {
				p.sendMessage(UtilChat.getInvalidArgs());
				
				// Also reached for give without exactly four arguments and for list with no second
				// argument.
				return false;
			}
			
			
			
			return true;
			
		} else {
			if(args.length == 0) {
				return false;
			}
			if(args[0].equalsIgnoreCase("give")) {
				// A console give with fewer than four arguments is only logged and still returns
				// true.
				if(args.length < 4) {
					Logger.info("Invalid usage of the 'lootbox give' command!");
				} else if(args[2].equalsIgnoreCase("lootbox")) {
					CommandGiveLootbox.execute(null, args[1], args[3]);
				} else if(args[2].equalsIgnoreCase("key")) {
					CommandGiveKey.execute(null, args[1], args[3]);
				} else {
					Logger.info("Invalid usage of the 'lootbox give' command!");
				}
				return true;
			}
			
			return false;
		}
	}
}
