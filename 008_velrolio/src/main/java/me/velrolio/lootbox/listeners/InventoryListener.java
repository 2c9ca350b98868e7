/*
 * Drives the lootbox menu and editor inventories. A click in an inventory whose title starts with
 * one of the three titles is routed: the menu opens listings or, one second after closing, an
 * editor built from the held item; in the editor the first two rows are buttons and the lower
 * slots take reward items. keep registers an editor, the name and lore buttons park the player in
 * awaiting until onChat applies their message, and save or cancel (Escape included) remove the
 * player's entries.
 */
package me.velrolio.lootbox.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.velrolio.lootbox.Configuration;
import me.velrolio.lootbox.commands.CommandListKeys;
import me.velrolio.lootbox.commands.CommandListLootboxes;
import me.velrolio.lootbox.enums.EditorType;
import me.velrolio.lootbox.gui.EditorGUI;
import me.velrolio.lootbox.handlers.BukkitHandler;
import me.velrolio.lootbox.handlers.LootboxHandler;
import me.velrolio.lootbox.objects.LootItem;
import me.velrolio.lootbox.objects.LootMaterial;
import me.velrolio.lootbox.utils.UtilChat;
import me.velrolio.lootbox.utils.UtilItem;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryListener implements Listener {
	
	/**
	 * Titles are matched by prefix; index 1 is the menu and index 2 the editor, while a preview
	 * (index 0) only has every click cancelled.
	 */
	private String[] guis = {"Lootbox Preview", "Lootbox Menu", "Lootbox Editor"};
	
	// The editor each player has open, the item as it was when it opened, and what their next chat message is for
	// (the chat thread reads editors and awaiting too)
	private ConcurrentHashMap<String, EditorGUI> editors = new ConcurrentHashMap<String, EditorGUI>();
	/**
	 * Unlike the other two maps this is a plain HashMap; the shown code only touches it from click
	 * and close events and scheduled tasks, all on the server thread.
	 */
	private HashMap<String, ItemStack> originals = new HashMap<String, ItemStack>();
	private ConcurrentHashMap<String, String> awaiting = new ConcurrentHashMap<String, String>();
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		
		Inventory inv = e.getInventory();
		
		String invName = inv.getName();
		// Every matching branch returns, so at most one prefix handles a click; menu and preview
		// clicks are always cancelled, editor clicks only as the check below decides.
		for (String prefix : guis) {
			if (invName.startsWith(prefix)) {
				
				Player p = (Player) e.getWhoClicked();
				
				if (invName.startsWith(guis[1])) {
					
					clickMenu(p, e.getRawSlot());
					
				}
				
				if (invName.startsWith(guis[2])) {
					
					
					// Its first two rows are buttons; a shift-click from the player's inventory would fill their free slots
					if (e.getRawSlot() < inv.getSize() ? e.getRawSlot() < 18 : e.isShiftClick()) {
						e.setCancelled(true);
					}
					
					// Raw slots of the player's own inventory start at the top inventory's size,
					// so they never match the editor's button numbers.
					clickEditor(p, e.getRawSlot());
					
					return;
				}
				
				
				e.setCancelled(true);
				return;
			}
		
		}
		
	}
	
	/**
	 * Slots 3 and 5 need nothing in hand; any other slot first requires a non-air held item, so an
	 * empty hand gets the message even on a slot with no button. Slots 0, 1, 7 and 8 open the
	 * editor to create a lootbox, create a key, edit a lootbox or edit a key.
	 */
	public void clickMenu(final Player p, int slot) {
		
		if (slot == 3) {
			
			p.closeInventory();
			CommandListLootboxes.execute(p, false);
			return;
		}
		
		if (slot == 5) {
			
			p.closeInventory();
			CommandListKeys.execute(p, false);
			return;
		}
		
		final ItemStack iih = p.getItemInHand();
		
		if (iih == null || iih.getType() == Material.AIR) {
			
			p.sendMessage("You cannot create a lootbox/key with air! Put the proper item in your hand.");
			return;
			
		}
		
		if (slot == 0) {
			
			p.closeInventory();
			// The editor opens 20 ticks (one second) after the menu closes, and keep registers it
			// only when the task runs; the item used is the one held at click time.
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory(keep(p, new EditorGUI(iih, EditorType.CREATE_LOOTBOX)).getGUI());
					
				}
			}, 20L);
			
			return;
		}
		
		if (slot == 1) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					p.openInventory(keep(p, new EditorGUI(iih, EditorType.CREATE_KEY)).getGUI());
					
				}
			}, 20L);
			
			return;
		}
		
		
		if (slot == 7) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory(keep(p, new EditorGUI(iih, EditorType.EDIT_LOOTBOX)).getGUI());
				}
			}, 20L);
			
			return;
		}
		
		
		if (slot == 8) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory(keep(p, new EditorGUI(iih, EditorType.EDIT_KEY)).getGUI());
					
				}
			}, 20L);
			
			return;
		}
		
	}
	
	/**
	 * A later keep for the same player replaces both entries. The original is taken from finish()
	 * before any edit, which is what cancel hands back and what save uses to find an existing
	 * lootbox or key.
	 */
	private EditorGUI keep(Player p, EditorGUI editor) {
		
		editors.put(p.getName(), editor);
		originals.put(p.getName(), new ItemStack(editor.finish()));
		return editor;
	}
	
	/**
	 * Acts only on slots 0, 1, 2, 4 and 5 of the player's registered editor: name, lore, clear
	 * lore, cancel and save.
	 */
	public void clickEditor(Player p, int slot) {
		
		EditorGUI editor = editors.get(p.getName());
		
		if (editor == null) {
			return;
		}
		
		if (slot == 0 || slot == 1) {
			
			// The awaiting entry must exist before closeInventory, or onClose would take this
			// close for Escape and cancel the editor.
			awaiting.put(p.getName(), slot == 0 ? "name" : "lore");
			p.closeInventory();
			p.sendMessage(slot == 0 ? "Type the name in chat." : "Type the line of lore in chat.");
			return;
		}
		
		if (slot == 2) {
			
			editor.clearLore();
			editor.getGUI().setItem(8, editor.finish());
			return;
		}
		
		if (slot == 4 || slot == 5) {
			
			// Removing the editor before closing means onClose finds none and does not run cancel
			// a second time.
			editors.remove(p.getName());
			p.closeInventory();
			ItemStack original = originals.remove(p.getName());
			if (slot == 5) {
				save(p, editor, original);
				return;
			}
			
			// Cancel gives back the item as it was and the rewards put in the editor
			p.setItemInHand(original);
			for (int i = 18; i < editor.getGUI().getSize(); i++) {
				if (editor.getGUI().getItem(i) != null) {
					p.getInventory().addItem(editor.getGUI().getItem(i));
				}
			}
		}
	}
	
	// Closing the editor other than by its buttons (Escape) cancels it
	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		
		EditorGUI editor = editors.get(e.getPlayer().getName());
		// Only a close of an editor with no chat input pending counts as cancel; the name and lore
		// buttons close it with awaiting set.
		if (editor != null && e.getInventory().getName().startsWith(guis[2]) && !awaiting.containsKey(e.getPlayer().getName())) {
			clickEditor((Player) e.getPlayer(), 4);
		}
	}
	
	// Chat comes on a thread of its own: the editor is changed on the server's
	@EventHandler
	public void onChat(final AsyncPlayerChatEvent e) {
		
		final Player p = e.getPlayer();
		final EditorGUI editor = editors.get(p.getName());
		// remove both reads and clears the pending request, so one message answers it once; other
		// chat passes through.
		final String what = editor == null ? null : awaiting.remove(p.getName());
		
		if (what == null) {
			return;
		}
		
		e.setCancelled(true);
		BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
		
			@Override
			public void run() {
				
				if (what.equals("name")) {
					// & becomes §, the game's formatting sign, e.g. "&6Gold" is set as "§6Gold".
					editor.setName(e.getMessage().replaceAll("&", "§"));
				} else {
					editor.addLore(e.getMessage().replaceAll("&", "§"));
				}
				editor.getGUI().setItem(8, editor.finish());
				p.openInventory(editor.getGUI());
			}
		}, 1L);
	}
	
	// Writes what the editor made to config.yml and loads it
	@SuppressWarnings("deprecation")
	private void save(Player p, EditorGUI editor, ItemStack original) {
		
		String path;
		if (editor.getType() == EditorType.CREATE_LOOTBOX) {
			path = "lootboxes." + UUID.randomUUID();
		} else if (editor.getType() == EditorType.CREATE_KEY) {
			path = "keys." + UUID.randomUUID();
		} else if (editor.getType() == EditorType.EDIT_LOOTBOX && LootboxHandler.getLootbox(original) != null) {
			path = "lootboxes." + LootboxHandler.getLootbox(original).getUUID();
		} else if (editor.getType() == EditorType.EDIT_KEY && LootboxHandler.getKey(original) != null) {
			path = "keys." + LootboxHandler.getKey(original).getUUID();
		} else {
			p.sendMessage(UtilChat.getPrefix() + "That item is no lootbox or key! Nothing was saved.");
			return;
		}
		
		FileConfiguration config = Configuration.getConfig();
		ItemStack item = editor.finish();
		ItemMeta im = item.getItemMeta();
		// Only a new entry gets a material, so edits keep the stored one. Durability 0 writes the
		// numeric id as a string, e.g. "54"; otherwise name and damage, e.g. "STONE:3", both forms
		// UtilConfiguration.getLootMaterial reads.
		if (!config.contains(path)) {
			config.set(path + ".material", item.getDurability() == 0 ? "" + item.getTypeId() : item.getType().name() + ":" + item.getDurability());
		}
		if (im.hasDisplayName()) {
			// Stored with & for § and underscores for spaces, e.g. "§6Gold Box" becomes
			// "&6Gold_Box". Lore is always written, as an empty list if there is none.
			config.set(path + ".name", im.getDisplayName().replaceAll("§", "&").replaceAll(" ", "_"));
		}
		ArrayList<String> lore = new ArrayList<String>();
		if (im.hasLore()) {
			for (String line : im.getLore()) {
				lore.add(line.replaceAll("§", "&").replaceAll(" ", "_"));
			}
		}
		config.set(path + ".lore", lore);
		
		ArrayList<String> rewards = new ArrayList<String>();
		for (int i = 18; i < editor.getGUI().getSize(); i++) {
			ItemStack reward = editor.getGUI().getItem(i);
			if (reward != null) {
				ItemMeta rm = reward.getItemMeta();
				LootItem li = new LootItem(new LootMaterial(reward.getType(), reward.getDurability()), reward.getAmount());
				li.setName(rm.getDisplayName());
				li.setLore(rm.hasLore() ? (ArrayList<String>) rm.getLore() : new ArrayList<String>());
				li.setEnchantments(new HashMap<Enchantment, Integer>(rm.getEnchants()));
				rewards.add(UtilItem.getString(li));
			}
		}
		// With no reward placed, the stored rewards are left as they were.
		if (!rewards.isEmpty()) {
			config.set(path + ".rewards", rewards);
		}
		
		Configuration.saveConfig();
		Configuration.init();
		p.sendMessage(UtilChat.getPrefix() + "Saved to config.yml as " + path + "!");
	}
	
}
