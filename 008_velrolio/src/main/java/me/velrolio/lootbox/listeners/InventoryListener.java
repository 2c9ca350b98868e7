package me.velrolio.lootbox.listeners;

import me.velrolio.lootbox.enums.EditorType;
import me.velrolio.lootbox.gui.EditorGUI;
import me.velrolio.lootbox.handlers.BukkitHandler;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryListener implements Listener {
	
	private String[] guis = {"Lootbox Preview", "Lootbox Menu", "Lootbox Editor"};
	
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		
		Inventory inv = e.getInventory();
		
		String invName = inv.getName();
		for (String prefix : guis) {
			if (invName.startsWith(prefix)) {
				
				Player p = (Player) e.getWhoClicked();
				
				if (invName.startsWith(guis[1])) {
					
					clickMenu(p, e.getSlot());
					
				}
				
				if (invName.startsWith(guis[2])) {
					
					
					if (e.getSlot() < 18) {
						e.setCancelled(true);
					}
					
					clickEditor();
					
					return;
				}
				
				
				e.setCancelled(true);
				return;
			}
		
		}
		
	}
	
	public void clickMenu(final Player p, int slot) {
		
		final ItemStack iih = p.getItemInHand();
		
		if (iih == null || iih.getType() == Material.AIR) {
			
			p.sendMessage("You cannot create a lootbox/key with air! Put the proper item in your hand.");
			return;
			
		}
		
		if (slot == 0) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory((new EditorGUI(iih, EditorType.CREATE_LOOTBOX)).getGUI());
					
				}
			}, 20L);
			
			return;
		}
		
		if (slot == 1) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					p.openInventory((new EditorGUI(iih, EditorType.CREATE_KEY).getGUI()));
					
				}
			}, 20L);
			
			return;
		}
		
		
		if (slot == 7) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory((new EditorGUI(iih, EditorType.EDIT_LOOTBOX).getGUI()));
				}
			}, 20L);
			
			return;
		}
		
		
		if (slot == 8) {
			
			p.closeInventory();
			BukkitHandler.getPlugin().getServer().getScheduler().scheduleSyncDelayedTask(BukkitHandler.getPlugin(), new Runnable() {
			
				@Override
				public void run() {
					
					p.openInventory((new EditorGUI(iih, EditorType.EDIT_KEY).getGUI()));
					
				}
			}, 20L);
			
			return;
		}
		
	}
	
	public void clickEditor() {}
	
}
