/*
 * Declares a static displayInventory method whose body does nothing when called.
 */
package me.velrolio.lootbox.handlers;

public class InventoryHandler {
	
	public static void displayInventory() {
	}
}
