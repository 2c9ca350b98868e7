// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): what owns an inventory.
package org.bukkit.inventory;

/**
 * Empty here; Bukkit's declares getInventory().
 */
public interface InventoryHolder {
}
