// Stand-in for the Bukkit API (org.bukkit.entity.Player): an online player; what they are sent, and the
// sounds they hear, print as lines naming them.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements CommandSender, InventoryHolder {

	private final Server server;
	private final String name;
	private final boolean op;
	private final Set<String> permissions = new HashSet<String>();
	private Location location;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<PotionEffectType, PotionEffect>();
	private Inventory openInventory;

	public Player(Server server, String name, boolean op, Location location) {
		this.server = server;
		this.name = name;
		this.op = op;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean isOp() {
		return op;
	}

	/** A node granted to the player; a node not granted is had by ops, as Bukkit's default for undeclared nodes. */
	public boolean hasPermission(String node) {
		return permissions.contains(node.toLowerCase()) || op;
	}

	public void addPermission(String node) {
		permissions.add(node.toLowerCase());
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location to) {
		location = to;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}

	public void updateInventory() {
	}

	public boolean hasPotionEffect(PotionEffectType type) {
		return effects.containsKey(type);
	}

	/**
	 * Replaces an effect of the same type; Bukkit returns false and keeps the old one unless
	 * forced.
	 */
	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public Map<PotionEffectType, PotionEffect> getActivePotionEffects() {
		return effects;
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		server.print("[" + name + "] (sound " + sound + ")");
	}

	/**
	 * Bukkit first closes an open window, firing InventoryCloseEvent; this replaces it without an
	 * event.
	 */
	public void openInventory(Inventory inventory) {
		openInventory = inventory;
	}

	/** Closes the open window, if any, and tells the listeners. */
	public void closeInventory() {
		Inventory closed = openInventory;
		openInventory = null;
		if (closed != null) {
			server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
		}
	}

	/** The window the player has open, or null. */
	public Inventory getOpenWindow() {
		return openInventory;
	}
}
