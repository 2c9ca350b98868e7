/*
 * Reruns the inherited lootbox tests against the 1.4 build by overriding the two hooks, so the
 * inherited start, writeBoxes and version check use the 1.4 folder loaded together with
 * target/classes. The added tests use the held slot as the editor's target: name, lore and chance
 * are written into the item's meta, info reads them back, and create turns the first inventory
 * slots into config entries that give and right-click then use. Later tests splice boxes.yml in
 * only where a name or permission clash is needed.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Lootbox 1.4: all that 1.3 does (the tests it extends), and the editor, info, list, create and help. */
public class Lootbox14Test extends LootboxTest {

	@Override
	protected File[] plugin() {
		return new File[] { new File("src/main/lootbox-1.4"), new File("target/classes") };
	}

	@Override
	protected String version() {
		// The inherited first-start test checks that config.yml opens with this version.
		return "1.4";
	}

	@Test
	public void editorNamesLoresAndChancesTheItemInHand() {
		// A stack of 3 in slot 0, the held slot.
		server.run("slot Admin 0 264 3");
		assertTrue(server.run("Admin: /lootbox editor name Shiny Gem").contains(PRE + "§7A name has been successfully added to the item!"));
		assertTrue(server.run("Admin: /lootbox editor lore Full of &6light").contains(PRE + "§7A line of lore has been successfully added to the item!"));
		assertTrue(server.run("Admin: /lootbox editor chance 50").contains(PRE + "§7A chance has been successfully added to the item!"));
		// The name gains a §7 prefix, & codes in lore become § codes, and the chance is stored as
		// an extra lore line 'N% Chance'.
		assertTrue(server.run("inv Admin").contains("slot 0: 264:0 x3 name=§7Shiny Gem lore=[Full of §6light, §750% Chance]"));
		// An out-of-range chance and a non-numeric one are both refused, as is a name with no
		// text.
		assertTrue(server.run("Admin: /lootbox editor chance 101").contains(PRE + "§7Improper usage of the command!"));
		assertTrue(server.run("Admin: /lootbox editor chance half").contains(PRE + "§7Improper usage of the command!"));
		assertTrue(server.run("Admin: /lootbox editor name").contains(PRE + "§7Improper usage of the command!"));
		// Slot 5 is empty, so the hand holds nothing.
		server.run("hold Admin 5");
		assertTrue(server.run("Admin: /lootbox editor name Air").contains(PRE + "§7You must be holding an item!"));
	}

	@Test
	public void infoShowsTheItemInHand() {
		// The value after the colon is the damage value, shown back in the ID line.
		server.run("slot Admin 0 276:7");
		server.run("Admin: /lootbox editor name &bBlade");
		server.run("Admin: /lootbox editor lore Sharp");
		// Info lines carry no chat prefix, and each lore line comes back with §5§o before its
		// text.
		assertTrue(server.run("Admin: /lootbox info").contains("[Admin] §7Lootbox Info\n[Admin] §8-----------------\n[Admin] §8ID: §7276:7\n[Admin] §8Name: §7§bBlade\n[Admin] §8Lore: \n[Admin]  §7- §5§oSharp\n"));
		server.run("hold Admin 1");
		assertTrue(server.run("Admin: /lootbox info").contains(PRE + "§7You must be holding an item!"));
	}

	@Test
	public void listsNodesKeysAndLootboxes() throws Exception {
		writeBoxes();
		assertTrue(server.run("Admin: /lootbox list permissions").contains(PRE + "§8 - /lootbox create [nokey] - lootbox.admin.create"));
		assertTrue(server.run("Admin: /lootbox list key").contains(PRE + "§7Keys - Permission Nodes\n[Admin] " + PRE + "§6Gold Key §8- §7lootbox.use.key.gold\n"));
		String boxes = server.run("Admin: /lootbox list boxes");
		assertTrue(boxes.contains(PRE + "§bGem Box §8- §7lootbox.use.lootbox.gem\n") && boxes.contains("Locked Box §8- §7lootbox.use.lootbox.locked"));
		// 'boxes' and 'lootboxes' give the same list: one output ends with everything after the
		// first line of the other.
		assertTrue(server.run("Admin: /lootbox list lootboxes").endsWith(boxes.substring(boxes.indexOf('\n'))));
		assertTrue(server.run("Admin: /lootbox list everything").contains(PRE + "§7Improper usage of the command!"));
		assertTrue(server.run("Admin: /lootbox list").contains(PRE + "§7Improper usage of the command!"));
	}

	@Test
	public void createWritesALootboxAndKeyThatGiveAndRightClickUse() throws Exception {
		// Slot 0 becomes the lootbox item, slot 1 the key item and slots 2 and 3 the rewards, each
		// given name, lore or chance through the editor.
		server.run("slot Admin 0 54");
		server.run("Admin: /lootbox editor name &aTreasure Chest");
		server.run("Admin: /lootbox editor lore Full of gold");
		server.run("Admin: /lootbox editor lore and more");
		server.run("slot Admin 1 131");
		server.run("hold Admin 1");
		server.run("Admin: /lootbox editor name &eTreasure Key");
		server.run("Admin: /lootbox editor lore Opens treasure");
		server.run("slot Admin 2 264 3");
		server.run("hold Admin 2");
		server.run("Admin: /lootbox editor name Shiny");
		server.run("Admin: /lootbox editor chance 100");
		server.run("slot Admin 3 266 2");
		server.run("hold Admin 3");
		server.run("Admin: /lootbox editor chance 0");
		// Create reads the inventory in slot order, as the written config below shows.
		assertTrue(server.run("Admin: /lootbox create").contains(PRE + "§7You have created a lootbox!"));
		String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
		// The name becomes the section key with spaces as underscores, its leading colour code
		// moves into 'color', lore lines are joined with '|', the permission is the lowercased
		// key, and each reward is written as 'id amount chance:N' plus its name with § turned back
		// into &.
		assertTrue(text.contains("  Treasure_Chest:\n    color: '&a'\n    lore: Full of gold|and more\n    permission: treasure_chest\n    requires-a-key: true\n    items:\n    - 264 3 chance:100 name:&7Shiny\n    - 266 2 chance:0\n"));
		// The key's opens-lootboxes lists only the box created with it.
		assertTrue(text.contains("  Treasure_Key:\n    color: '&e'\n    lore: Opens treasure\n    permission: treasure_key\n    opens-lootboxes:\n    - Treasure_Chest\n"));
		assertTrue(server.run("Admin: /lootbox create").contains(PRE + "§7That lootbox/key already exists! Lootbox not created."));
		// A new operator checks end to end that the written entries can be given and opened.
		server.run("join Cat op");
		server.run("/lootbox give Cat box Treasure_Chest");
		server.run("/lootbox give Cat key Treasure_Key");
		server.run("hold Cat 1");
		assertTrue(server.run("rightclick Cat").contains("[Cat] (sound FIREWORK_LAUNCH)"));
		// Only the reward with chance 100 arrives; the one with chance 0 is absent.
		assertEquals("Cat's inventory:\n  slot 0: 264:0 x3 name=§7Shiny\n", server.run("inv Cat"));
	}

	@Test
	public void createWithoutAKeyAndItsRefusals() throws Exception {
		server.run("slot Admin 0 54");
		// A bare item with no name or lore in slot 0 is refused even with nokey.
		assertTrue(server.run("Admin: /lootbox create nokey").contains(PRE + "§7The first item in your inventory has to be a lootbox item"));
		server.run("Admin: /lootbox editor name Gem Box");
		server.run("Admin: /lootbox editor lore Mine");
		// With a name and lore added, plain create still gets the same refusal.
		assertTrue(server.run("Admin: /lootbox create").contains(PRE + "§7The first item in your inventory has to be a lootbox item"));
		writeBoxes();
		// After writeBoxes a box named Gem Box already exists.
		assertTrue(server.run("Admin: /lootbox create nokey").contains(PRE + "§7That lootbox/key already exists!"));
		server.run("Admin: /lootbox editor name Gem");
		// The name 'Gem' is new, but its lowercased permission matches the existing Gem Box node,
		// so nothing is written.
		assertTrue(server.run("Admin: /lootbox create nokey").contains(PRE + "§7That permission is already in use! Lootbox not created."));
		assertFalse(new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8).contains("  Gem:"));
		server.run("Admin: /lootbox editor name Ruby Box");
		server.run("slot Admin 1 264 2");
		// With nokey, the rewards start at slot 1.
		assertTrue(server.run("Admin: /lootbox create nokey").contains(PRE + "§7You have created a lootbox!"));
		server.run("slot Admin 1 0");
		// Slot 1 is cleared and the held Ruby Box in slot 0 opens without a key, leaving its
		// reward in that slot.
		assertTrue(server.run("rightclick Admin").contains("[Admin] (sound FIREWORK_LAUNCH)"));
		assertEquals("Admin's inventory:\n  slot 0: 264:0 x2\n", server.run("inv Admin"));
	}

	@Test
	public void helpListsOnlyTheLinesThePlayerMayUse() {
		// Bob gets just these two nodes, so help must omit every other line.
		server.run("perm Bob lootbox.help");
		server.run("perm Bob lootbox.preview");
		String help = server.run("Bob: /lootbox help");
		assertTrue(help.contains("/lootbox help §0-") && help.contains("/lootbox preview §0-"));
		assertFalse(help.contains("/lootbox keys") || help.contains("/lootbox give") || help.contains("/lootbox create"));
		// An operator sees the create line in the bare usage.
		assertTrue(server.run("Admin: /lootbox").contains("§7/lootbox create [nokey] §0-"));
	}
}
