/*
 * Handles the loc and location commands for players. It reports block coordinates to the sender,
 * to one named online player or to everyone, and lets admins read another player's coordinates. It
 * also keeps a list of lowercased names that may not share coordinates. Every subcommand first
 * passes isPermissible, which accepts a "location."-prefixed permission node or operator status.
 * The mute list lives only in this plugin instance and starts empty each time the instance is
 * created.
 */
package me.VelroLio.Bukkit;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Location extends JavaPlugin
{
	//Variables
	ArrayList<String> muted = new ArrayList<String>();
	
	//Command
	public boolean onCommand(CommandSender sender,
			Command cmd,
			String label,
			String[] args){
		// Only these two labels are handled; any other label, and any sender that is not a player
		// (such as the console), gets no reply at all.
		if ((label.equalsIgnoreCase("loc"))|| (label.equalsIgnoreCase("location"))){
			if (sender instanceof Player)
			{
				Player initial = (Player)sender;
				// With no arguments the sender sees only their own coordinates, so the mute list
				// is not consulted.
				if (args.length == 0){
					//Self
					if (isPermissible(initial, "send.self", true)) {
						initial.sendMessage("§7Your coordinates:");
						initial.sendMessage("§8X: §7" + initial.getLocation().getBlockX());
						initial.sendMessage("§8Y: §7" + initial.getLocation().getBlockY());
						initial.sendMessage("§8Z: §7" + initial.getLocation().getBlockZ());
					}
				}else{
					//Help
					if (args[0].equalsIgnoreCase("help")) {
						if (isPermissible(initial, "help", true)) {
							initial.sendMessage("§7Location Help");
							initial.sendMessage("§8------------------------");
							initial.sendMessage("§8/loc help §0- §7Displays this help page.");
							initial.sendMessage("§8/loc §0- §7Gives yourself your coordinates.");
							initial.sendMessage("§8/loc u <username> §0- §7Gives another player your coordinates.");
							initial.sendMessage("§8/loc g §0- §7Gives your coordinates to everybody.");
							initial.sendMessage("§8/loc mute <username> §0- §7Disallows a user from sending location messages.");
							initial.sendMessage("§8/loc unmute <username> §0- §7Re-allows a user to send location messages.");
						}
					}else
						//Private Players
					if ((args[0].equalsIgnoreCase("u") || args[0].equalsIgnoreCase("user") || args[0].equalsIgnoreCase("username")) && args.length == 2) {
						if (isPermissible(initial, "send.user", true)) {
							// Permission is checked before mute status, so a muted player without
							// the permission node sees only the permission message.
							if (muted.contains(initial.getName().toLowerCase())) {
								initial.sendMessage("§7You have been muted and can no longer send location messages!");
							}else
								if (Bukkit.getServer().getPlayer(args[1]) != null) {
									Player target = Bukkit.getServer().getPlayer(args[1]);
									target.sendMessage("§8"+initial.getName() + " §7has sent you his coordinates:");
									target.sendMessage("§8X: §7" + initial.getLocation().getBlockX());
									target.sendMessage("§8Y: §7" + initial.getLocation().getBlockY());
									target.sendMessage("§8Z: §7" + initial.getLocation().getBlockZ());
								}else{
									initial.sendMessage("§8" + args[1] + " §7is not online!");
								}
						}
					}else
						//Global
					if (args[0].equalsIgnoreCase("g") || args[0].equalsIgnoreCase("global")) {
						if (isPermissible(initial, "send.global", true)) {
							if (muted.contains(initial.getName().toLowerCase())) {
								initial.sendMessage("§7You have been muted and can no longer send location messages!");
							}else{
								Bukkit.getServer().broadcastMessage("§8" + initial.getName() + " §7has published his coordinates:");
								Bukkit.getServer().broadcastMessage("§8X: §7" + initial.getLocation().getBlockX());
								Bukkit.getServer().broadcastMessage("§8Y: §7" + initial.getLocation().getBlockY());
								Bukkit.getServer().broadcastMessage("§8Z: §7" + initial.getLocation().getBlockZ());
							}
						}
					}else
						//Mute
					if (args[0].equalsIgnoreCase("mute") && args.length == 2) {
						if (isPermissible(initial, "admin.mute", true)) {
							if (Bukkit.getServer().getPlayer(args[1]) != null) {
								// For an online target, the name returned by the server is stored
								// rather than the text typed.
								if (muted.contains(Bukkit.getServer().getPlayer(args[1]).getName().toLowerCase())) {
									initial.sendMessage("§8" + Bukkit.getServer().getPlayer(args[1]).getName()  + " §7has alreadly been muted!");
								}else{
									initial.sendMessage("§8" + Bukkit.getServer().getPlayer(args[1]).getName() + " §7has been muted!");
									muted.add(Bukkit.getServer().getPlayer(args[1]).getName().toLowerCase());
								}
							}else{
								// An offline name is stored as typed, in lowercase. A later mute
								// or unmute by an online lookup matches it only if the typed text
								// equals the real name ignoring case.
								if (muted.contains(args[1].toLowerCase())) {
									initial.sendMessage("§8" + args[1]  + " §7has alreadly been muted!");	
								}else{
									initial.sendMessage("§8" + args[1] + " §7is not online, muting anyways...");
									muted.add(args[1].toLowerCase());
								}
							}
						}
					}else
						//Get another player's coordinates
					if (args[0].equalsIgnoreCase("get") && args.length == 2) {
						if (isPermissible(initial, "admin.get", true)) {
							if (Bukkit.getServer().getPlayer(args[1]) != null) {
								Player target = Bukkit.getServer().getPlayer(args[1]);
								initial.sendMessage("§8" + target.getName() + " §7coordinates:");
								initial.sendMessage("§8X: §7" + target.getLocation().getBlockX());
								initial.sendMessage("§8Y: §7" + target.getLocation().getBlockY());
								initial.sendMessage("§8Z: §7" + target.getLocation().getBlockZ());
							}else{
								initial.sendMessage("§8" + args[1] + " §7is not online!");
							}
						}
					}else
						//Unmute
					if (args[0].equalsIgnoreCase("unmute") && args.length == 2) {
						if (isPermissible(initial, "admin.unmute", true)) {
							if (Bukkit.getServer().getPlayer(args[1]) != null) {
								if (muted.contains(Bukkit.getServer().getPlayer(args[1]).getName().toLowerCase())) {
									initial.sendMessage("§8" + Bukkit.getServer().getPlayer(args[1]).getName() + " §7has been unmuted!");
									// Removes by index, which drops only the first match; since
									// mute never adds duplicates, that clears the name.
									muted.remove(muted.indexOf(Bukkit.getServer().getPlayer(args[1]).getName().toLowerCase()));
								}else{
									initial.sendMessage("§8" + Bukkit.getServer().getPlayer(args[1]).getName() + " §7has never been muted!");
								}
							}else{
								if (muted.contains(args[1].toLowerCase())) {
									initial.sendMessage("§8" + args[1] + " §7has been unmuted!");
									muted.remove(muted.indexOf(args[1].toLowerCase()));
								}else
									initial.sendMessage("§8" + args[1] + " §7has never been muted!");	
							}
						}
					}else{
						//Command not found response!
						initial.sendMessage("§7Invalid usage of command!");
					}
				}
			}
		}
		// Returning true on every path stops Bukkit from showing the command's usage text, even
		// when nothing matched.
		return true;
	}
	
	/**
	 * Builds the node as "location." plus the lowercased perm, so "send.user" checks
	 * "location.send.user"; operators always pass. When shout is true a denial message is sent.
	 * Every call in this class passes true.
	 */
	public boolean isPermissible(Player p, String perm, boolean shout){
		if (p.hasPermission("location." + perm.toLowerCase()) || p.isOp()) {
			return true;
		}else{
			if (shout) {
				p.sendMessage("§7You do not have permission to do this!");
				return false;
			}else
				return false;
		}
	}
}
