/*
 * Runs one server event at a time as a Bukkit plugin, and keeps all of its live state in
 * config.yml. A single command handler reads the first argument and branches into join, start,
 * end, save, load, delete, messaging, ban, unban and money awards. The branches read and write the
 * "event.*" keys through getConfig() and then call sr(), which saves to disk and reloads, so the
 * file is the state shared between commands and restarts. Chat text comes from "options.chat.*"
 * with the prefix from pre() added, and each '&' becomes the section sign so colour codes work.
 * Permission checks go through isPermissible, and award pays out through the Vault Economy service
 * that setupEconomy confirms.
 */
package me.VelroLio.Bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Event extends JavaPlugin implements Listener {
	/**
	 * Uses the server-wide logger rather than the plugin's own, which is why every log line below
	 * adds the "[Event]" tag by hand.
	 */
	Logger log = Bukkit.getServer().getLogger();
	
	Plugin vault = getServer().getPluginManager().getPlugin("Vault");

	//Start and stop methods
	public void onEnable() {
		// Without an economy the plugin only logs and keeps loading, so starting and joining
		// events still work; the award command checks again when it runs and replies with the
		// no-vault message.
		if(!setupEconomy())log.info("[Event] No vault economy found!");
		getServer().getPluginManager().registerEvents(this, this);
		// The data folder has to exist before saveDefaultConfig can write config.yml into it.
		if(!getDataFolder().exists())getDataFolder().mkdir();
		File file = new File(getDataFolder(), "config.yml");
		// The bundled default file is copied only when no config.yml is on disk, so an admin's
		// edited messages survive restarts.
		if(!file.exists())saveDefaultConfig();
		getConfig().options().header("Event v1.01 (ExampleAuthor) - http://plugins.example/event/");
		// Defaults are written only when the whole options.chat section is absent. A config that
		// already has the section does not get message keys that are added here later.
		if(!getConfig().contains("options.chat")){
			getConfig().set("options.chat.prefix", "&7[&6Event&7] ");
			getConfig().set("options.chat.no-vault", "&7Vault is not installed so players cannot be awarded!");
			getConfig().set("options.chat.no-permissions", "&7You do not have permissions to do this!");
			getConfig().set("options.chat.reload", "&7Event has been reloaded!");
			getConfig().set("options.chat.invalid-usage-of-command", "&7Invalid usage of command! Try &8/event help");
			getConfig().set("options.chat.new-event", "&7The event &8{EVENTNAME} &7has been opened!");
			getConfig().set("options.chat.desc", "&7Description: &8{DESCRIPTION}");
			getConfig().set("options.chat.how-to-join", "&7Type '/event join' to join!");
			getConfig().set("options.chat.join-event", "&7You have joined the event &8{EVENTNAME}&7!");
			getConfig().set("options.chat.event-ended", "&7The event &8{EVENTNAME} &7has ended!");
			getConfig().set("options.chat.first-reward", "&71st Place: &8{REWARD}");
			getConfig().set("options.chat.second-reward", "&72nd Place: &8{REWARD}");
			getConfig().set("options.chat.third-reward", "&73rd Place: &8{REWARD}");
			getConfig().set("options.chat.first-award", "&8{PLAYERNAME} &7has won 1st place!");
			getConfig().set("options.chat.second-award", "&8{PLAYERNAME} &7has won 2nd place!");
			getConfig().set("options.chat.third-award", "&8{PLAYERNAME} &7has won 3rd place!");
			// The '$' is literal text in front of the amount; only {AMOUNT} and {PLACE} are
			// replaced, with brace-escaped regexes in the award branch.
			getConfig().set("options.chat.winner", "&7You have been awarded &8${AMOUNT} &7for winning &8{PLACE}&7 place!");
			getConfig().set("options.chat.cannot-award", "&7There are no awards for this event!");
			getConfig().set("options.chat.place-taken", "&7That place has alreadly been awarded to someone else!");
			getConfig().set("options.chat.no-event-going", "&7There is no event going on!");
			getConfig().set("options.chat.event-going", "&7There is an event going on! Type '&8/event end&7' to end it!");
			getConfig().set("options.chat.player-not-online", "&7That player is not in an event!");
			getConfig().set("options.chat.banned", "&7You have been banned from this event!");
			getConfig().set("options.chat.unbanned", "&7You have been unbanned from this event!");
			getConfig().set("options.chat.player-banned", "&8{PLAYERNAME} &7has already been banned from this event!");
			getConfig().set("options.chat.player-not-banned", "&7That player has not been banned from this event!");
			getConfig().set("options.chat.admin-ban-message", "&7You have banned &8{PLAYERNAME} &7from this event!");
			getConfig().set("options.chat.admin-unban-message", "&7You have unbanned &8{PLAYERNAME} &7from this event!");
			getConfig().set("options.chat.delete", "&7You have deleted the save '&8{EVENTNAME}&7'!");
			getConfig().set("options.chat.save", "&7This event has been saved as '&8{EVENTNAME}&7'!");
			getConfig().set("options.chat.save-already-exists", "&7That save already exists!");
			getConfig().set("options.chat.save-no-exist", "&7The save for &8{EVENTNAME}&7 was not found! Remember, it is case-sensitive!");
		}
		// The saves section has to exist because save and savelist call
		// getConfigurationSection("saves") and iterate its keys directly.
		if(!(getConfig().contains("saves"))){
			getConfig().createSection("saves");
		}
		// Each enable puts the live event back into a closed placeholder state with no awards and
		// a zeroed location, so nothing left from an earlier run can be joined until start or load
		// runs.
		getConfig().set("event.is-going", false);
		getConfig().set("event.name", "Name");
		getConfig().set("event.desc", "Description");
		getConfig().set("event.can-award", false);
		getConfig().set("event.first", null);
		getConfig().set("event.second", null);
		getConfig().set("event.third", null);
		getConfig().set("event.locWorld", null);
		getConfig().set("event.locX", 0);
		getConfig().set("event.locY", 0);
		getConfig().set("event.locZ", 0);
		getConfig().set("event.locYaw", 0);
		getConfig().set("event.locPitch", 0);
		// copyHeader makes the header set above get written into the file, and copyDefaults(true)
		// copies any defaults from the bundled config into the saved file.
		getConfig().options().copyHeader();
		getConfig().options().copyDefaults(true);
		// Saving and then reloading replaces the in-memory config with a fresh parse of the file,
		// so later reads see the same values and types that YAML gives back.
		saveConfig();
		reloadConfig();
	}
	
	/**
	 * Does the same reset as /event end, without the broadcast, so the player list, the ban list
	 * and the three awarded flags are empty the next time the file is read.
	 */
	public void onDisable() {
		getConfig().set("event.is-going", false);
		getConfig().set("event.first-awarded", false);
		getConfig().set("event.second-awarded", false);
		getConfig().set("event.third-awarded", false);
		// Stores an empty list rather than null, so getList returns an empty list and the contains
		// checks in join and ban work on it directly.
		getConfig().set("event.players", new ArrayList());
		getConfig().set("event.banned", new ArrayList());
		log.info("[Event] Any ongoing event has been closed and cleared!");
		sr();
	}

	//Command(s)
	@SuppressWarnings({ "unchecked"})
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		// Handles only the labels event and events. Players get every subcommand, while the
		// console gets only end and reload. Every path returns true, so Bukkit never shows a usage
		// line; every error goes back as a chat message or a log line.
		if(label.equalsIgnoreCase("event") || label.equalsIgnoreCase("events")){
			if(sender instanceof Player){
				Player initial = (Player) sender;
				// Any first argument other than "help" goes to the subcommand chain. No arguments,
				// or "help", falls through to the help routing at the bottom.
				if(!(args.length == 0) && !args[0].equalsIgnoreCase("help")){
					if(args[0].equalsIgnoreCase("join")){
						// shout is true here, so a player without permission has already received
						// the no-permissions message when this returns.
						if(!isPermissible(initial, "join", true))return true;
						if(getConfig().getBoolean("event.is-going")){
							// Bans are stored as player names and matched with an exact,
							// case-sensitive contains against getName().
							if(getConfig().getList("event.banned") != null && getConfig().getList("event.banned").contains(initial.getName())){
								initial.sendMessage(pre() + getConfig().getString("options.chat.banned").replaceAll("&", "§"));
							} else {
								log.info("[Event] " + initial.getName() + " joined an event!");
								// Builds the join point from the stored event.loc* keys. X, Y and
								// Z are read through getString and parseDouble because start
								// stores them as doubles while load stores them as text, and
								// getString turns either form into a parsable string.
								initial.teleport(new Location(Bukkit.getWorld(getConfig().getString("event.locWorld")), Double.parseDouble(getConfig().getString("event.locX")), Double.parseDouble(getConfig().getString("event.locY")), Double.parseDouble(getConfig().getString("event.locZ")), (float) getConfig().getDouble("event.locYaw"), (float) getConfig().getDouble("event.locPitch")));
								// Underscores in the event name are shown as spaces, so a name
								// entered as Big_Race appears as "Big Race". The name placeholder
								// uses a literal replace.
								initial.sendMessage(pre() + getConfig().getString("options.chat.join-event").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
								// The first joiner creates the list. Later joiners are appended
								// only if absent, so each name appears at most once, and rejoining
								// still teleports the player again.
								if(getConfig().getList("event.players") == null){
									ArrayList<String> list = new ArrayList<String>();
									list.add(initial.getName());
									getConfig().set("event.players", list);
								} else {
									ArrayList<String> list = (ArrayList<String>) getConfig().getList("event.players");
									if(!(list.contains(initial.getName()))){
										list.add(initial.getName());
										getConfig().set("event.players", list);
									}
								}
								// Persists the player list right away so that msg, ban and reload
								// all see the new participant.
								sr();
							}
						} else {
							initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						}
					} else if(args[0].equalsIgnoreCase("end")){
						if(isPermissible(initial, "admin.end", true)){
							if(getConfig().getBoolean("event.is-going")){
								// Clears the run state (players, bans and awarded flags) but keeps
								// the name, description and location; the broadcast below still
								// reads event.name.
								getConfig().set("event.is-going", false);
								getConfig().set("event.first-awarded", false);
								getConfig().set("event.second-awarded", false);
								getConfig().set("event.third-awarded", false);
								getConfig().set("event.players", new ArrayList());
								getConfig().set("event.banned", new ArrayList());
								Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.event-ended").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
								log.info("[Event] " + initial.getName() + " has ended the event!");
								sr();
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("reload")){
						if(isPermissible(initial, "admin.reload", true)){
							// Rereads config.yml from disk, so edits made to the file by hand take
							// effect. Every branch that changes state calls sr() first, so no
							// in-memory change is pending here.
							reloadConfig();
							log.info("[Event] " + initial.getName() + " has reloaded Event!");
							initial.sendMessage(pre() + getConfig().getString("options.chat.reload").replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("save")){
						if(isPermissible(initial, "admin.save", true)){
							if(getConfig().getBoolean("event.is-going")){
								// Builds the save key from the event name: spaces become
								// underscores, '&' codes become section signs, and stripColor
								// removes them. For example "&6Big Race" becomes "&6Big_Race",
								// then "§6Big_Race", then "saves.Big_Race".
								String path = "saves." + ChatColor.stripColor(getConfig().getString("event.name").replaceAll(" ", "_").replaceAll("&", "§"));
								boolean go = true;
								// The duplicate check ignores case, so an existing key "big_race"
								// also blocks saving "Big_Race".
								for(String key : getConfig().getConfigurationSection("saves").getKeys(false))if(("saves."+key).equalsIgnoreCase(ChatColor.stripColor(path)))go = false;
								if(go){
									// Copies every event field as text through getString. Numbers
									// and booleans end up stored as strings in the save, and load
									// and award parse them back. A null prize stays null, so that
									// key is not written.
									getConfig().set(path + ".name", getConfig().getString("event.name"));
									getConfig().set(path + ".desc", getConfig().getString("event.desc"));
									getConfig().set(path + ".can-award", getConfig().getString("event.can-award"));
									getConfig().set(path + ".first", getConfig().getString("event.first"));
									getConfig().set(path + ".second", getConfig().getString("event.second"));
									getConfig().set(path + ".third", getConfig().getString("event.third"));
									getConfig().set(path + ".locWorld", getConfig().getString("event.locWorld"));
									getConfig().set(path + ".locX", getConfig().getString("event.locX"));
									getConfig().set(path + ".locY", getConfig().getString("event.locY"));
									getConfig().set(path + ".locZ", getConfig().getString("event.locZ"));
									getConfig().set(path + ".locYaw", getConfig().getString("event.locYaw"));
									getConfig().set(path + ".locPitch", getConfig().getString("event.locPitch"));
									log.info("[Event] " + initial.getName() + " has created a new event - " + getConfig().getString(path + ".name") + "!");
									// The reply shows the saved name with its colour codes
									// removed.
									initial.sendMessage(pre() + getConfig().getString("options.chat.save").replace("{EVENTNAME}", ChatColor.stripColor(getConfig().getString(path + ".name").replaceAll("&", "§"))).replaceAll("&", "§"));
									sr();
								} else initial.sendMessage(pre() + getConfig().getString("options.chat.save-already-exists").replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("delete")){
						if(isPermissible(initial, "admin.delete", true)){
							String saveName = "";
							// Joins every word after the subcommand with underscores, so "/event
							// delete Big Race" targets "saves.Big_Race", the same form save
							// creates. The lookup below is case-sensitive, unlike the duplicate
							// check in save.
							for(int i = 1; i < args.length; i++){
								if(i == 1)saveName = args[i];
								else saveName = saveName + "_" + args[i];
							}
							String path = "saves." + ChatColor.stripColor(saveName.replaceAll("&", "§"));
							if(getConfig().contains(path)){
								// Setting the path to null removes the whole save subsection,
								// including all of its fields.
								getConfig().set(path, null);
								initial.sendMessage(pre() + getConfig().getString("options.chat.delete").replace("{EVENTNAME}", saveName).replaceAll("&", "§"));
								sr();
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.save-no-exist").replace("{EVENTNAME}", args[1]).replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("load")){
						if(isPermissible(initial, "admin.load", true)){
							// Loading is refused while an event is running, so the live event's
							// fields are never overwritten in the middle of a run.
							if(!getConfig().getBoolean("event.is-going")){
								String saveName = "";
								// The save name is rebuilt with underscores exactly as in delete,
								// so the words typed must match the stored key in case.
								for(int i = 1; i < args.length; i++){
									if(i == 1)saveName = args[i];
									else saveName = saveName + "_" + args[i];
								}
								String path = "saves." + ChatColor.stripColor(saveName.replaceAll("&", "§"));
								if(getConfig().contains(path)){
									// Copies every stored field back into event.* as text, and
									// only then marks the event as going. The broadcasts that
									// follow read the values just loaded.
									getConfig().set("event.name", getConfig().getString(path + ".name"));
									getConfig().set("event.desc", getConfig().getString(path + ".desc"));
									getConfig().set("event.can-award", getConfig().getString(path + ".can-award"));
									getConfig().set("event.first", getConfig().getString(path + ".first"));
									getConfig().set("event.second", getConfig().getString(path + ".second"));
									getConfig().set("event.third", getConfig().getString(path + ".third"));
									getConfig().set("event.locWorld", getConfig().getString(path + ".locWorld"));
									getConfig().set("event.locX", getConfig().getString(path + ".locX"));
									getConfig().set("event.locY", getConfig().getString(path + ".locY"));
									getConfig().set("event.locZ", getConfig().getString(path + ".locZ"));
									getConfig().set("event.locYaw", getConfig().getString(path + ".locYaw"));
									getConfig().set("event.locPitch", getConfig().getString(path + ".locPitch"));
									getConfig().set("event.is-going", true);
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.new-event").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.desc").replace("{DESCRIPTION}", getConfig().getString("event.desc")).replaceAll("&", "§").replaceAll("_", " "));
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.how-to-join").replaceAll("&", "§"));
									// can-award comes back as text, so it is parsed: "true", in
									// any case, enables the prize lines, and anything else,
									// including null, skips them.
									if(Boolean.parseBoolean(getConfig().getString("event.can-award"))){
										// The braces are escaped because replaceAll takes a regex.
										// The reward shown is the stored string, for example
										// "100.0" for a prize started as 100.
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.first-reward").replaceAll("\\{REWARD}", getConfig().getString("event.first")).replaceAll("&", "§"));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.second-reward").replaceAll("\\{REWARD}", getConfig().getString("event.second")).replaceAll("&", "§"));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.third-reward").replaceAll("\\{REWARD}", getConfig().getString("event.third")).replaceAll("&", "§"));
									}
									log.info("[Event] " + initial.getName() + " has loaded an event!");
									sr();
								} else initial.sendMessage(pre() + getConfig().getString("options.chat.save-no-exist").replace("{EVENTNAME}", args[1]).replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.event-going").replaceAll("&", "§"));
						} else return true;
					} else if((args[0].equalsIgnoreCase("message") || args[0].equalsIgnoreCase("msg")) && args.length > 1){
						if(isPermissible(initial, "admin.message", true)){
							if(getConfig().getBoolean("event.is-going")){
								String name = "";
								// Rejoins the arguments with spaces, so "/event msg Round two
								// starts" sends "Round two starts".
								for(int i = 1; i < args.length; i++){
									if(i == 1)name = args[i];
									else name = name + " " + args[i];
								}
								ArrayList<String> pn = (ArrayList<String>) getConfig().getList("event.players");
								// The null check in the loop condition covers an event nobody has
								// joined. Names of players who are not online are skipped without
								// notice.
								for(int index = 0; pn != null && index < pn.size(); index++){
									if(Bukkit.getServer().getPlayer(pn.get(index)) != null){
										Player p = Bukkit.getServer().getPlayer(pn.get(index));
										p.sendMessage(pre() + name.replaceAll("&", "§"));
									}
								}
								log.info("[Event] " + initial.getName() + " has sent a local event message: " + name.replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else {
							return true;
						}
					} else if((args[0].equalsIgnoreCase("gmessage") || args[0].equalsIgnoreCase("gmsg")) && args.length > 1){
						if(isPermissible(initial, "admin.gmessage", true)){
							String name = "";
							for(int i = 1; i < args.length; i++){
								if(i == 1)name = args[i];
								else name = name + " " + args[i];
							}
							// The text keeps its '&' colour codes, converted here, so admins can
							// colour the message.
							Bukkit.getServer().broadcastMessage(pre() + name.replaceAll("&", "§"));
							log.info("[Event] " + initial.getName() + " has sent a global event message: " + name.replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("ban") && args.length > 1){
						if(isPermissible(initial, "admin.ban", true)){
							if(getConfig().getBoolean("event.is-going")){
								// The target must be online, because the name comes from the
								// Player object; an offline name gets the player-not-online reply.
								if(Bukkit.getServer().getPlayer(args[1]) != null){
									Player target = Bukkit.getServer().getPlayer(args[1]);
									// A fresh list is used when no ban list exists yet. Otherwise
									// the stored list is taken and appended to. Either way it is
									// written back before sr().
									ArrayList<String> banned = new ArrayList<String>();
									if(getConfig().getList("event.banned") == null){
										banned.add(target.getName());
										if(getConfig().getList("event.players") != null && getConfig().getList("event.players").contains(target.getName())){
											// A banned player is also taken off the participant
											// list, so later msg sends skip them. They are not
											// moved out of the event area.
											getConfig().getList("event.players").remove(getConfig().getList("event.players").indexOf(target.getName()));
										}
										log.info("[Event] " + initial.getName() + " has banned " + target.getName() + " from the event!");
										initial.sendMessage(pre() + getConfig().getString("options.chat.admin-ban-message").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
										target.sendMessage(pre() + getConfig().getString("options.chat.banned").replaceAll("&", "§"));
									} else {
										banned = (ArrayList<String>) getConfig().getList("event.banned");
										if(banned.contains(target.getName())){
											initial.sendMessage(pre() + getConfig().getString("options.chat.player-banned").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
										} else {
											banned.add(target.getName());
											if(getConfig().getList("event.players") != null && getConfig().getList("event.players").contains(target.getName())){
												getConfig().getList("event.players").remove(getConfig().getList("event.players").indexOf(target.getName()));
											}
											log.info("[Event] " + initial.getName() + " has banned " + target.getName() + " from the event!");
											initial.sendMessage(pre() + getConfig().getString("options.chat.admin-ban-message").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
											target.sendMessage(pre() + getConfig().getString("options.chat.banned").replaceAll("&", "§"));
										}
									}
									// The ban list is written back and saved on every path through
									// this branch, including when the target was already banned.
									getConfig().set("event.banned", banned);
									sr();
								} else initial.sendMessage(pre() + getConfig().getString("options.chat.player-not-online").replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else return true;
					} else if(args[0].equalsIgnoreCase("unban") && args.length > 1){
						if(isPermissible(initial, "admin.unban", true)){
							if(getConfig().getBoolean("event.is-going")){
								if(Bukkit.getServer().getPlayer(args[1]) != null){
									Player target = Bukkit.getServer().getPlayer(args[1]);
									// Unbanning needs the target online and currently on the ban
									// list. It removes the first match by index, and the player is
									// not re-added as a participant.
									if(getConfig().getList("event.banned") != null && getConfig().getList("event.banned").contains(target.getName())){
										getConfig().getList("event.banned").remove(getConfig().getList("event.banned").indexOf(target.getName()));
										log.info("[Event] " + initial.getName() + " has unbanned " + target.getName() + " from the event!");
										initial.sendMessage(pre() + getConfig().getString("options.chat.admin-unban-message").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
										target.sendMessage(pre() + getConfig().getString("options.chat.unbanned").replaceAll("&", "§"));
										sr();
									} else initial.sendMessage(pre() + getConfig().getString("options.chat.player-not-banned").replaceAll("&", "§"));
								} else initial.sendMessage(pre() + getConfig().getString("options.chat.player-not-online").replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else return true;
					} else if((args[0].equalsIgnoreCase("award") || args[0].equalsIgnoreCase("reward")) && args.length == 3){
						if(isPermissible(initial, "admin.award", false) || isPermissible(initial, "admin.award", false)){
							if(getConfig().getBoolean("event.is-going")){
								// can-award may be a boolean from start or text from load;
								// getString plus parseBoolean handles both.
								if(Boolean.parseBoolean(getConfig().getString("event.can-award"))){
									if(Bukkit.getServer().getPlayer(args[1]) != null){
										Player target = Bukkit.getServer().getPlayer(args[1]);
										if(args[2].equalsIgnoreCase("1")){
											// Each place can be awarded once per event. The flag
											// is set before the deposit, and end or disable clear
											// it.
											if(!(getConfig().getBoolean("event.first-awarded"))){
												if(setupEconomy()){
													getConfig().set("event.first-awarded", true);
													Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.first-award").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
													// rsp cannot be null here, because setupEconomy just
													// returned true only when a registration with a
													// provider exists.
													RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
													Economy econ = rsp.getProvider();
													// The prize is parsed from its stored text on each
													// award. A prize started as 100 is stored as 100.0,
													// so the player gets 100.0 and the message reads
													// "$100.0".
													econ.depositPlayer(target.getName(), Double.parseDouble(getConfig().getString("event.first")));
													target.sendMessage(pre() + getConfig().getString("options.chat.winner").replaceAll("\\{AMOUNT}", getConfig().getString("event.first")).replaceAll("\\{PLACE}", "1st").replaceAll("&", "§"));
													log.info("[Event] " + initial.getName() + " has awarded " + target.getName() + " 1st place!");
												} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-vault").replaceAll("&", "§"));
											} else initial.sendMessage(pre() + getConfig().getString("options.chat.place-taken").replaceAll("&", "§"));
										} else if(args[2].equalsIgnoreCase("2")){
											if(!(getConfig().getBoolean("event.second-awarded"))){
												if(setupEconomy()){
													getConfig().set("event.second-awarded", true);
													Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.second-award").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
													RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
													Economy econ = rsp.getProvider();
													econ.depositPlayer(target.getName(), Double.parseDouble(getConfig().getString("event.second")));
													target.sendMessage(pre() + getConfig().getString("options.chat.winner").replaceAll("\\{AMOUNT}", getConfig().getString("event.second")).replaceAll("\\{PLACE}", "2nd").replaceAll("&", "§"));
													log.info("[Event] " + initial.getName() + " has awarded " + target.getName() + " 2nd place!");
												} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-vault").replaceAll("&", "§"));
											} else {
												initial.sendMessage(pre() + getConfig().getString("options.chat.place-taken").replaceAll("&", "§"));
											}
										} else if(args[2].equalsIgnoreCase("3")){
											if(!(getConfig().getBoolean("event.third-awarded"))){
												if(setupEconomy()){
													getConfig().set("event.third-awarded", true);
													Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.third-award").replaceAll("\\{PLAYERNAME}", target.getName()).replaceAll("&", "§"));
													RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
													Economy econ = rsp.getProvider();
													econ.depositPlayer(target.getName(), Double.parseDouble(getConfig().getString("event.third")));
													target.sendMessage(pre() + getConfig().getString("options.chat.winner").replaceAll("\\{AMOUNT}", getConfig().getString("event.third")).replaceAll("\\{PLACE}", "3rd").replaceAll("&", "§"));
													log.info("[Event] " + initial.getName() + " has awarded " + target.getName() + " 3rd place!");
												} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-vault").replaceAll("&", "§"));
											} else {
												initial.sendMessage(pre() + getConfig().getString("options.chat.place-taken").replaceAll("&", "§"));
											}
										} else {
											initial.sendMessage(pre() + getConfig().getString("options.chat.invalid-usage-of-command").replaceAll("&", "§"));
										}
									} else initial.sendMessage(pre() + getConfig().getString("options.chat.player-not-online").replaceAll("&", "§"));
								} else initial.sendMessage(pre() + getConfig().getString("options.chat.cannot-award").replaceAll("&", "§"));
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-event-going").replaceAll("&", "§"));
						} else initial.sendMessage(pre() + getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
					} else if(args[0].equalsIgnoreCase("savelist") || args[0].equalsIgnoreCase("loadlist")){
						// Either the savelist or the loadlist permission is enough. shout is false
						// so the denial message is sent once, in the else branch.
						if(isPermissible(initial, "admin.savelist", false) || isPermissible(initial, "admin.loadlist", false)){
							initial.sendMessage(pre() + "§7Saves:");
							initial.sendMessage(pre() + "§7---------");
							for(String key : getConfig().getConfigurationSection("saves").getKeys(false)){
								// Lists each save by its stored display name, with underscores
								// shown as spaces, not by its config key.
								initial.sendMessage(pre() + getConfig().getString("saves." + key + ".name").replaceAll("_", " ").replaceAll("&", "§"));
							}
						} else {
							initial.sendMessage(pre() + getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
						}
					} else if(args[0].equalsIgnoreCase("start")){
						// Starting is refused while an event is running. Argument count then picks
						// between the two forms before the permission check, so a wrong count
						// gives invalid-usage even without permission.
						if(!(getConfig().getBoolean("event.is-going"))){
							if(args.length == 3){
								// The three-argument form, "/event start <name> <description>",
								// opens an event with no prizes. Both words must use underscores
								// for spaces.
								if(isPermissible(initial, "admin.start.no-award", false) || isPermissible(initial, "admin.start.no-reward", false)){
									getConfig().set("event.name", args[1]);
									getConfig().set("event.desc", args[2]);
									getConfig().set("event.can-award", false);
									getConfig().set("event.first", null);
									getConfig().set("event.second", null);
									getConfig().set("event.third", null);
									// The starting player's current position becomes the join
									// point. The world is stored by name, and coordinates, yaw and
									// pitch are stored as numbers.
									getConfig().set("event.locWorld", initial.getLocation().getWorld().getName());
									getConfig().set("event.locX", initial.getLocation().getX());
									getConfig().set("event.locY", initial.getLocation().getY());
									getConfig().set("event.locZ", initial.getLocation().getZ());
									getConfig().set("event.locYaw", initial.getLocation().getYaw());
									getConfig().set("event.locPitch", initial.getLocation().getPitch());
									getConfig().set("event.is-going", true);
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.new-event").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.desc").replace("{DESCRIPTION}", getConfig().getString("event.desc")).replaceAll("&", "§").replaceAll("_", " "));
									Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.how-to-join").replaceAll("&", "§"));
									log.info("[Event] " + initial.getName() + " has started an event!");
									sr();
								} else {
									initial.sendMessage(pre() + getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
								}
							} else if(args.length == 6){
								if(isPermissible(initial, "admin.start.with-award", false) || isPermissible(initial, "admin.start.with-reward", false)){
									// All three prizes are parsed before anything is written. In
									// "/event start Race Run 100 50 x" the third parse fails, so
									// go is false and the command ends with nothing changed.
									double first = 0;
									double second = 0;
									double third = 0;
									boolean go = true;
									try {
										first = Double.parseDouble(args[3]);
										second = Double.parseDouble(args[4]);
										third = Double.parseDouble(args[5]);
									} catch(NumberFormatException e){
										go = false;
									}
									if(go){
										getConfig().set("event.name", args[1]);
										getConfig().set("event.desc", args[2]);
										getConfig().set("event.can-award", true);
										// Prizes are stored as doubles, so save later records them
										// as text such as "100.0".
										getConfig().set("event.first", first);
										getConfig().set("event.second", second);
										getConfig().set("event.third", third);
										getConfig().set("event.locWorld", initial.getLocation().getWorld().getName());
										getConfig().set("event.locX", initial.getLocation().getX());
										getConfig().set("event.locY", initial.getLocation().getY());
										getConfig().set("event.locZ", initial.getLocation().getZ());
										getConfig().set("event.locYaw", initial.getLocation().getYaw());
										getConfig().set("event.locPitch", initial.getLocation().getPitch());
										getConfig().set("event.is-going", true);
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.new-event").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.desc").replace("{DESCRIPTION}", getConfig().getString("event.desc")).replaceAll("&", "§").replaceAll("_", " "));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.how-to-join").replaceAll("&", "§"));
										// The start broadcast shows the raw argument text, "100",
										// while later messages built from the stored value show
										// "100.0".
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.first-reward").replaceAll("\\{REWARD}", args[3]).replaceAll("&", "§"));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.second-reward").replaceAll("\\{REWARD}", args[4]).replaceAll("&", "§"));
										Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.third-reward").replaceAll("\\{REWARD}", args[5]).replaceAll("&", "§"));
										log.info("[Event] " + initial.getName() + " has started an event!");
										sr();
									}
								} else {
									initial.sendMessage(pre() + getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
								}
							} else initial.sendMessage(pre() + getConfig().getString("options.chat.invalid-usage-of-command").replaceAll("&", "§"));
						} else {
							initial.sendMessage(pre() + getConfig().getString("options.chat.event-going").replaceAll("&", "§"));
						}
					} else {
						initial.sendMessage(pre() + getConfig().getString("options.chat.invalid-usage-of-command").replaceAll("&", "§"));
					}
				} else {
					// Help routing works like this: no arguments or any plain "help" shows the
					// player page; "help admin" shows admin page 1; "help admin 2" shows page 2;
					// any other third word falls back to page 1.
					if(args.length == 0){
						sendHelp(initial, false, "1");
					} else if(args.length == 2 && args[1].equalsIgnoreCase("admin")){
						sendHelp(initial, true, "1");
					} else if(args.length == 3 && args[1].equalsIgnoreCase("admin")){
						if(args[2].equalsIgnoreCase("2")){
							sendHelp(initial, true, "2");
						} else sendHelp(initial, true, "1");
					} else sendHelp(initial, false, "1");
				}
			} else if(args.length > 0 && args[0].equalsIgnoreCase("end")){
				// The console can end an event with the same reset as the player branch; the log
				// names the console as the one who ended it.
				if(getConfig().getBoolean("event.is-going")){
					getConfig().set("event.is-going", false);
					getConfig().set("event.first-awarded", false);
					getConfig().set("event.second-awarded", false);
					getConfig().set("event.third-awarded", false);
					getConfig().set("event.players", new ArrayList());
					getConfig().set("event.banned", new ArrayList());
					Bukkit.getServer().broadcastMessage(pre() + getConfig().getString("options.chat.event-ended").replace("{EVENTNAME}", getConfig().getString("event.name")).replaceAll("&", "§").replaceAll("_", " "));
					log.info("[Event] Server console has ended the event!");
					sr();
				} else {
					log.info("[Event] There is no event going on!");
				}
			} else if(args.length > 0 && args[0].equalsIgnoreCase("reload")){
				// The console reload only rereads the file and logs it; there is no chat reply.
				reloadConfig();
				log.info("[Event] Server console has reloaded Event!");
			} else {
					// Every other console subcommand, including a missing argument, only logs this
					// line.
					log.info("[Event] That is not a valid command or it has not been added to console capability yet!");
			}
		}
		return true;
	}

	/**
	 * Returns true only when a plugin named Vault is loaded and a registered Economy service has a
	 * non-null provider. Award calls this each time, so an economy registered after startup is
	 * still found.
	 */
	private boolean setupEconomy() {
		if(getServer().getPluginManager().getPlugin("Vault") == null)return false;
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp == null)return false;
		Economy econ = rsp.getProvider();
		return econ != null;
	}

	//Saves the config and reloads it from disk
	private void sr(){
		saveConfig();
		reloadConfig();
	}

	/**
	 * Admin pages need event.admin.help and the player page needs event.help, each denied with the
	 * no-permissions message. Page "1", in any case, selects admin page 1, and any other string
	 * selects page 2.
	 */
	public void sendHelp(Player p, boolean admin, String page){
		if(admin){
			if(isPermissible(p, "admin.help", true)){
				if(page.equalsIgnoreCase("1")){
					p.sendMessage(pre() + "§8Event Help");
					p.sendMessage(pre() + "§8--------------------");
					p.sendMessage(pre() + "§8/event help admin §0- §7Opens this help page.");
					p.sendMessage(pre() + "§8/event start <name> <description> §0- §7Opens an event with a given name and description. Use underscores (_) instead of spaces in the name and description. No awards.");
					p.sendMessage(pre() + "§8/event start <name> <description> <1st prize> <2nd prize> <3rd prize> §0- §7Opens an event with a given name and description. Use underscores (_) instead of spaces in the name and description. Awards are money given through the /event award command.");
					p.sendMessage(pre() + "§8/event award <username> <place (1:2:3)> §0- §7Awards the given prize money to the given username");
					p.sendMessage(pre() + "§8/event ban <username> §0- §7Bans the given user from joining the current event.");
					p.sendMessage(pre() + "§8/event unban <username> §0- §7Unbans the given user from the current event.");
					p.sendMessage(pre() + "§8/event end §0- §7Ends the current event.");
					p.sendMessage(pre() + "§8/event help admin 2 §0- §7Opens the second admin help page.");
				} else {
					p.sendMessage(pre() + "§8Event Help");
					p.sendMessage(pre() + "§8--------------------");
					p.sendMessage(pre() + "§8/event help admin 2 §0- §7Opens this help page.");
					p.sendMessage(pre() + "§8/event msg <message> §0- §7Sends an event message to all event participants.");
					p.sendMessage(pre() + "§8/event gmsg <message> §0- §7Sends a prefixed broadcast to all online users.");
					p.sendMessage(pre() + "§8/event save §0- §7Saves the current event to /event loadlist.");
					p.sendMessage(pre() + "§8/event load <save name> §0- §7Opens a previously saved event.");
					p.sendMessage(pre() + "§8/event delete <save name> §0- §7Deletes a previously saved event.");
					p.sendMessage(pre() + "§8/event loadlist §0- §7Displays all events that can be loaded.");
					p.sendMessage(pre() + "§8/event reload §0- §7Reloads the config.yml.");
				}
			}
		} else {
			if(isPermissible(p, "help", true)){
				p.sendMessage(pre() + "§8Event Help");
				p.sendMessage(pre() + "§8--------------------");
				p.sendMessage(pre() + "§8/event help §0- §7Opens this help page.");
				p.sendMessage(pre() + "§8/event join §0- §7Joins an active event.");
				p.sendMessage(pre() + "§8/event help admin §0- §7Opens an admin help page.");
			}
		}
	}

	//Misc.
	public boolean isPermissible(Player p, String perm, boolean shout){
		if(p.hasPermission("event." + perm.toLowerCase()) || p.isOp()){
			return true;
		} else if(shout){
			p.sendMessage(pre() + getConfig().getString("options.chat.no-permissions").replaceAll("&", "§"));
			return false;
		} else return false;
	}

	/**
	 * Rereads the prefix on every call, so a config reload changes the prefix at once; '&' codes
	 * become section signs, for example "&7[" shows as a grey bracket.
	 */
	public String pre(){
		return getConfig().getString("options.chat.prefix").replaceAll("&", "§");
	}
}
