/*
 * Checks the Discern plugin through a ConsoleServer rebuilt for each test. An op player holds an
 * item, and /discern renames it, edits its lore line by line and prints its details, while
 * assertions read the chat replies and the inventory dump. One test also enchants the held item
 * through the Bukkit API so that the info listing covers enchantments.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class DiscernTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	@Before
	public void start() throws Exception {
		server = new ConsoleServer(folder.getRoot(), false);
		server.load(new File("target/classes"));
		server.enable();
		server.run("join Alex op");
	}

	@Test
	public void showsTheInfoOfTheItemInHand() {
		server.run("slot Alex 0 276:5");
		server.run("Alex: /discern name &6Blade of Doom");
		server.run("Alex: /discern lore add &7Sharp edge");
		ItemStack blade = Bukkit.getServer().getPlayer("Alex").getItemInHand();
		ItemMeta meta = blade.getItemMeta();
		// Id 16 shows up in the listing as DAMAGE_ALL (16) at level 3.
		meta.addEnchant(Enchantment.getById(16), 3, true);
		// Writing the meta back with setItemMeta is what puts the enchantment on the held stack.
		blade.setItemMeta(meta);
		String info = server.run("Alex: /discern");
		// Expected layout: header, divider, ID as id:damage, the name with & already turned into
		// §, each lore line, then each enchantment with its id and level.
		assertTrue(info.contains("[Alex] §7Discern Info\n[Alex] §8-----------------\n[Alex] §8ID: §7276:5\n[Alex] §8Name: §7§6Blade of Doom\n[Alex] §8Lore: \n[Alex] §5§o§7Sharp edge\n[Alex] §8Enchantments: \n[Alex] §7DAMAGE_ALL (16) - 3 Levels\n"));
		server.run("slot Alex 0 264");
		// With damage 0 the ID shows as 264 alone, not 264:0.
		assertTrue(server.run("Alex: /discern").contains("[Alex] §8ID: §7264\n"));
		// Switching to an empty hotbar slot leaves nothing to describe.
		server.run("hold Alex 4");
		assertTrue(server.run("Alex: /discern").contains("§7Couldn't retreive information on this item!"));
	}

	@Test
	public void editsTheLoreLineByLine() {
		server.run("slot Alex 0 264");
		assertTrue(server.run("Alex: /discern lore removeall").contains("§7Lore couldn't be removed on this item!"));
		server.run("Alex: /discern lore add one");
		server.run("Alex: /discern lore add two");
		// Lore lines are numbered from 1: 0 is invalid, 3 is past the two lines added, and a word
		// instead of a number is a usage error.
		assertTrue(server.run("Alex: /discern lore remove 0").contains("§40 is not a valid lore number!"));
		assertTrue(server.run("Alex: /discern lore remove 3").contains("§7There is not that much lore on this item!"));
		assertTrue(server.run("Alex: /discern lore remove one").contains("§4Invalid usage of command! Try /discern help"));
		assertTrue(server.run("Alex: /discern lore remove 1").contains("§7The lore on line 1 has been removed!"));
		assertTrue(server.run("inv Alex").contains("slot 0: 264:0 x1 lore=[two]"));
		assertTrue(server.run("Alex: /discern lore removeall").contains("§7All lore has been removed!"));
		server.run("Alex: /discern name &bGem");
		// Once named, the item reports that it has no lore, unlike the unnamed item at the start,
		// where removeall got a different refusal.
		assertTrue(server.run("Alex: /discern lore removeall").contains("§7There is no lore on this item!"));
		assertTrue(server.run("inv Alex").contains("slot 0: 264:0 x1 name=§bGem\n"));
	}

	@Test
	public void helpUsageAndNodes() {
		assertTrue(server.run("Alex: /discern help").contains("§8/discern lore removeall §0- §7Removes all lore on the item in hand."));
		assertTrue(server.run("Alex: /discern spin").contains("§4Invalid usage of command! Try /discern help"));
		server.run("join Steve");
		server.run("slot Steve 0 264");
		assertTrue(server.run("Steve: /discern name Mine").contains("[Steve] §4You do not have permission to do that!"));
		server.run("perm Steve discern.name");
		server.run("Steve: /discern name Mine");
		// The exact dump shows that the rename added only the name.
		assertEquals("Steve's inventory:\n  slot 0: 264:0 x1 name=Mine\n", server.run("inv Steve"));
	}
}
