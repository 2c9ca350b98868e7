/*
 * Entry point of the plug-in. On enable it stores itself in a static field that getPlugin returns,
 * then loads the configuration and prepares the splash GUI. It then binds the "lootbox" command to
 * CommandHandler and registers the interact and inventory listeners.
 */
package me.velrolio.lootbox.handlers;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.gui.SplashGUI;
import me.velrolio.lootbox.listeners.InteractListener;
import me.velrolio.lootbox.listeners.InventoryListener;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitHandler extends JavaPlugin {

	private static BukkitHandler plugin;

	@Override
	public void onEnable() {
		// This is assigned before anything else runs, so any code reached below that calls
		// getPlugin gets this instance instead of null.
		plugin = this;
		Configuration.init();
		SplashGUI.init();
		getCommand("lootbox").setExecutor(new CommandHandler());
		getServer().getPluginManager().registerEvents(new InteractListener(), this);
		getServer().getPluginManager().registerEvents(new InventoryListener(), this);
	}

	public static BukkitHandler getPlugin() {
		return plugin;
	}
}
