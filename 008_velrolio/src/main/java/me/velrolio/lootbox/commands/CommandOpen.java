/*
 * Opens the lootbox in the first hotbar slot, using a key from the second slot when one is there.
 * execute looks up both items through LootboxHandler and decides whether the box may open. It then
 * takes one of each used item with changeInventory and only afterwards rolls the rewards in
 * reward. If the lootbox is missing, the key is wrong or a needed key is absent, the player gets a
 * chat message and the inventory is left as it was.
 */
package me.velrolio.lootbox.commands;

import java.util.HashMap;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.handlers.LootboxHandler;
import me.velrolio.lootbox.objects.Key;
import me.velrolio.lootbox.objects.LootItem;
import me.velrolio.lootbox.objects.Lootbox;
import me.velrolio.lootbox.utils.UtilChat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CommandOpen {

	public static void execute(Player player) {
		
		Key key = null;
		Lootbox lootbox = null;
		
		Inventory inventory = player.getInventory();

		if(inventory.getItem(0) != null) {
			lootbox = LootboxHandler.getLootbox(inventory.getItem(0));
		}
		
		if(inventory.getItem(1) != null) {
			key = LootboxHandler.getKey(inventory.getItem(1));
		}

		if(lootbox != null) {
			if(key != null) {
				// A key in slot 1 must be listed for this lootbox. If the lootbox has no keys
				// configured at all, any key here still gives the wrong-key message.
				if(LootboxHandler.opens(key, lootbox)) {
					changeInventory(inventory, 2);
					reward(player, lootbox);
				} else {
					player.sendMessage(UtilChat.getWrongKey());
				}
			} else {
				// Without a key, only lootboxes that have no configured keys open, and only slot 0
				// is used up.
				if(Configuration.getKeys(lootbox).isEmpty()) {
					changeInventory(inventory, 1);
					reward(player, lootbox);
				} else {
					player.sendMessage(UtilChat.getReqKey());
				}
			}
		} else {
			player.sendMessage(UtilChat.getReqLootboxOrKey());
		}	
	}

	@SuppressWarnings("deprecation")
	private static void reward(Player p, Lootbox l) {
		HashMap<Integer, ItemStack> noFit;
		Inventory inv = p.getInventory();
		// Each reward is rolled on its own, so one opening can give several items or none. A
		// chance of 25 passes when Math.random() is at most 0.25.
		for(LootItem item : l.getRewards()) {
			if(Math.random() <= item.getChance() / 100.0) {
				noFit = inv.addItem(item.constructItem());
				// addItem was given a single stack, so any leftover sits under index 0 and is
				// dropped at the player's feet.
				if(!noFit.isEmpty()) {
					p.getWorld().dropItem(p.getLocation(), noFit.get(0));
				}
			}
		}

		if(l.getBroadcastMessage() != null) {
			Bukkit.getServer().broadcastMessage(UtilChat.getPrefix() + l.getBroadcastMessage().replaceAll("\\{PLAYER\\}", p.getName()));
		}
		if(l.getOpenMessage() != null) {
			p.sendMessage(UtilChat.getPrefix() + l.getOpenMessage().replaceAll("\\{PLAYER\\}", p.getName()));
		}

		if(l.getExecuteCommands() != null) {
			for(String command : l.getExecuteCommands()) {
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("\\{PLAYER\\}", p.getName()));
			} 
		}
	}
	
	
	/**
	 * Takes one item from each of the first repeat slots: a stack of 3 becomes 2, and a stack of 1
	 * is replaced by air. execute calls it only after matching items in those slots.
	 */
	private static void changeInventory(Inventory inv, int repeat) {
		for(int i = 0; i < repeat; i++) {
			ItemStack replacement = inv.getItem(i);
			if(inv.getItem(i).getAmount()-1 == 0) {
				inv.setItem(i, new ItemStack(Material.AIR));
			} else {
			replacement.setAmount(inv.getItem(i).getAmount()-1);
			inv.setItem(i, replacement);
			}
		}
	}
}
