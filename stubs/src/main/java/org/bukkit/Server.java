// Stand-in for the Bukkit API (org.bukkit.Server): the server's players, worlds, plug-ins and console,
// printing what players are sent, broadcasts and log records as one line each.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	protected final Map<String, Player> players = new LinkedHashMap<String, Player>();
	protected final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final Logger logger = Logger.getAnonymousLogger();
	private final StringBuilder out = new StringBuilder();
	private boolean echo;

	public Server() {
		worlds.put("world", new World(this, "world"));
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel().getName() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		Bukkit.setServer(this);
	}

	/** Prints one line of what the server shows: to standard output when echoing, and to the line's result. */
	public void print(String line) {
		out.append(line).append('\n');
		if (echo) {
			System.out.println(line);
		}
	}

	protected void setEcho(boolean echo) {
		this.echo = echo;
	}

	/** Returns what was printed since the last call, and forgets it. */
	protected String takeOutput() {
		String s = out.toString();
		out.setLength(0);
		return s;
	}

	/**
	 * With no exact match this takes the first prefix match in join order, where Bukkit picks the
	 * one whose name is closest in length.
	 */
	public Player getPlayer(String name) {
		for (Player p : players.values()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		for (Player p : players.values()) {
			if (p.getName().toLowerCase().startsWith(name.toLowerCase())) {
				return p;
			}
		}
		return null;
	}

	public Logger getLogger() {
		return logger;
	}

	public int broadcastMessage(String message) {
		print("[broadcast] " + message);
		return players.size();
	}

	public World getWorld(String name) {
		return name == null ? null : worlds.get(name);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Bukkit throws IllegalArgumentException unless the size is a multiple of 9; this stub does
	 * not check.
	 */
	public Inventory createInventory(InventoryHolder owner, int size) {
		return new Inventory(size, "Chest");
	}

	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(size, title);
	}

	/** Runs a command line as the sender: a plug-in's command or alias, else the line is logged as unknown. As in Bukkit
	 *  the label is all before the first space, so a line that starts with one has none. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" +");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		String[] args = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		PluginCommand command = pluginManager.getCommand(label);
		if (command == null) {
			logger.info(sender.getName() + " issued an unknown command: /" + label + (args.length > 0 ? " " + String.join(" ", args) : ""));
			return false;
		}
		return command.execute(sender, label, args);
	}
}
