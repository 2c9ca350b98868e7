/*
 * Toggles a long jump-boost potion effect on the sending player, or with "admin <name>" on another
 * online player. Each branch first checks a permission through checkPerms, and the on/off state is
 * never stored: it is read from whether a jump effect is currently active.
 */
package me.VelroLio.Bukkit;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Flappy extends JavaPlugin {
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(commandLabel.equalsIgnoreCase("flappy") && sender instanceof Player){
			// Duration is in ticks and the amplifier is zero-based, so this is jump level 5 for
			// 999999 ticks, built once for both toggle branches.
			PotionEffect jump = new PotionEffect(PotionEffectType.JUMP, 999999, 4);
			Player player = (Player) sender;
			//Toggling Flappiness
			if(args.length==0){
				if(checkPerms(player, "flappy.player")){
					// Any active jump effect counts, so one from another source is removed as
					// well.
					if(player.hasPotionEffect(PotionEffectType.JUMP)){
						player.sendMessage("§7Your wings have disappeared!");
						player.removePotionEffect(PotionEffectType.JUMP);
					}else{
						player.sendMessage("§7Your wings have appeared!");
						player.addPotionEffect(jump);
					}
				}
			//The admin flappy command, only works on online players
			}else if(args[0].equalsIgnoreCase("admin")&&args.length==2){
				if(checkPerms(player, "flappy.admin")){
					// Returns null unless a matching player is online.
					Player target = Bukkit.getServer().getPlayer(args[1]);
					if(target!=null){
						if(target.hasPotionEffect(PotionEffectType.JUMP)){
							target.sendMessage("§7An external force has made your wings disappear...");
							target.removePotionEffect(PotionEffectType.JUMP);
						}else{
							target.sendMessage("§7An external force has made your wings appear...");
							target.addPotionEffect(jump);
						}
					}else{
						player.sendMessage("§4That player is not online!");
					}
				}
			}else if(args[0].equalsIgnoreCase("help")){
				if(checkPerms(player, "flappy.help")){
					player.sendMessage("§7Flappy Help");
					player.sendMessage("§8----------------------");
					player.sendMessage("§7/flappy §8- §4Toggles your flappiness!");
					player.sendMessage("§7/flappy admin <player> §8- §4Toggles another's flappiness!");
				}
			}else{
				player.sendMessage("§4You do not have permission to do this!");
			}
		}
		// Returning true for every input, non-player senders included, keeps Bukkit from printing
		// the command's usage text.
		return true;
	}
	//Checks perms for player, and op
	private boolean checkPerms(Player player, String perm){
		// Operators pass without the node; a refusal messages the player here, so callers only
		// branch on the result.
		if(player.hasPermission(perm) || player.isOp()){
			return true;
		}else{
			player.sendMessage("§4You do not have permission to do this!");
			return false;
		}
	}
}
