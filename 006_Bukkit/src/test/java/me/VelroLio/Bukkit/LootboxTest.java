/*
 * Tests the Lootbox plugin end to end. A first start writes config.yml with empty lootboxes and
 * keys sections, and writeBoxes splices in definitions from src/test/resources/boxes.yml and
 * reloads. The tests then give boxes and keys, list which keys open which boxes, preview contents
 * and open boxes by right-clicking. Assertions read chat, sounds, console commands, inventory and
 * window dumps, and drops.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class LootboxTest {

	private static final String PRE = "§7[§6Lootbox§7] ";
	/**
	 * The Gem Box as it sits in a slot: id 54 from the lootbox-item setting, with the name and
	 * lore from its definition; reused for inventory, drop and preview lines.
	 */
	private static final String GEM_BOX = "54:0 x1 name=§bGem Box lore=[Full of, gems]";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	@Before
	public void start() throws Exception {
		server = new ConsoleServer(folder.getRoot(), false);
		server.load(new File("target/classes"));
		server.enable();
		server.run("join Admin op");
		server.run("join Bob");
	}

	private File config() {
		return new File(folder.getRoot(), "plugins/Lootbox/config.yml");
	}

	/** Writes the lootboxes and keys of boxes.yml in place of the empty sections, and reloads. */
	private void writeBoxes() throws Exception {
		// Both empty-map lines are removed first so that, once boxes.yml is appended, lootboxes
		// and keys are each defined only once.
		String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8).replace("lootboxes: {}\n", "").replace("keys: {}\n", "");
		Files.write(config().toPath(), (text + new String(Files.readAllBytes(Paths.get("src/test/resources/boxes.yml")), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		server.run("/lootbox reload");
	}

	@Test
	public void firstStartWritesTheDefaultsAndReloadRereads() throws Exception {
		String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
		assertTrue(text.startsWith("# Lootbox v1.2"));
		assertTrue(text.contains("    lootbox-item: '54'\n    key-item: '131'\n") && text.contains("make-noise-when-lootbox-opens: true"));
		assertTrue(text.contains("lootboxes: {}\nkeys: {}\n"));
		// An extra top-level lootbox-item line is appended; the reloads after it must still work
		// and Gem_Box must still be givable.
		Files.write(config().toPath(), "lootbox-item: '54'\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		writeBoxes();
		assertTrue(server.run("Admin: /lootbox reload").contains("[Admin] " + PRE + "§7Lootbox config.yml has been reloaded!"));
		assertTrue(server.run("/lootbox reload").contains("[INFO] [Lootbox] config.yml reloaded!"));
		assertTrue(server.run("Admin: /lootbox give Bob box Gem_Box").contains("You have gave a lootbox!"));
	}

	@Test
	public void givesLootboxesAndKeysFromPlayersAndTheConsole() throws Exception {
		writeBoxes();
		// A box name may be typed with a space across two arguments, or with an underscore as in
		// Gem_Box elsewhere.
		String out = server.run("Admin: /lootbox give Bob box Gem Box");
		assertTrue(out.contains("[Admin] " + PRE + "§7You have gave a lootbox!") && out.contains("[Bob] " + PRE + "§7You have been given a lootbox!"));
		assertTrue(server.run("/lootbox give Bob key Gold_Key").contains("[Bob] " + PRE + "§7You have been given a key!"));
		server.run("Admin: /lootbox give Bob chest Locked_Box");
		// Items land in give order in slots 0 to 2, and 'chest' is taken like 'box', as the Locked
		// Box in slot 2 shows.
		assertEquals("Bob's inventory:\n  slot 0: " + GEM_BOX + "\n  slot 1: 131:0 x1 name=§6Gold Key lore=[Opens, locked boxes]\n  slot 2: 54:0 x1 name=§cLocked Box lore=[Locked]\n", server.run("inv Bob"));
		assertTrue(server.run("Admin: /lootbox give Ghost box Gem_Box").contains("[Admin] " + PRE + "§7That player is offline!"));
		assertTrue(server.run("/lootbox give Ghost box Gem_Box").contains("tried to give Ghost a lootbox/key, but they were offline!"));
		assertTrue(server.run("Admin: /lootbox give Bob box Nope").contains(PRE + "§7That lootbox/key doesn't exist!"));
		assertTrue(server.run("Admin: /lootbox give Bob bag Gem_Box").contains(PRE + "§7Improper usage of the command!"));
		// Filling all 36 slots with id 1 leaves no room, so the box is dropped at 0,64,0 instead
		// and Bob is told his inventory is full.
		for (int i = 0; i < 36; i++) {
			server.run("slot Bob " + i + " 1");
		}
		out = server.run("Admin: /lootbox give Bob box Gem_Box");
		assertTrue(out.contains("[Bob] " + PRE + "§7Your inventory is too full for this!") && out.contains("[drop] world 0,64,0: " + GEM_BOX));
	}

	@Test
	public void listsTheKeysOfALootboxAndTheLootboxesOfAKey() throws Exception {
		writeBoxes();
		// Give order sets the slots: 0 Locked Box, 1 Gem Box, 2 Gold Key, 3 Dud Key; hold picks
		// among them below.
		server.run("/lootbox give Admin box Locked_Box");
		server.run("/lootbox give Admin box Gem_Box");
		server.run("/lootbox give Admin key Gold_Key");
		server.run("/lootbox give Admin key Dud_Key");
		// With the Locked Box in hand, keys lists what opens it (Gold Key), while lootboxes wants
		// a key in hand.
		assertTrue(server.run("Admin: /lootbox keys").contains("[Admin] §8Keys\n[Admin] §7----------------\n[Admin] §6Gold Key\n"));
		assertTrue(server.run("Admin: /lootbox lootboxes").contains("[Admin] §7You aren't holding the proper item!"));
		server.run("hold Admin 1");
		assertTrue(server.run("Admin: /lootbox keys").contains("[Admin] §8No key needed to open this lootbox!"));
		server.run("hold Admin 2");
		// Gold Key opens Locked Box; keys now refuses because a key is held.
		assertTrue(server.run("Admin: /lootbox lootboxes").contains("[Admin] §7----------------\n[Admin] §cLocked Box\n"));
		assertTrue(server.run("Admin: /lootbox keys").contains("[Admin] §7You aren't holding the proper item!"));
		server.run("hold Admin 3");
		assertTrue(server.run("Admin: /lootbox lootboxes").contains("[Admin] §8This key doesn't open any lootbox!"));
		server.run("perm Bob lootbox.lootboxes");
		assertTrue(server.run("Bob: /lootbox lootboxes").contains("You do not have permission"));
		// lootbox.lootboxes alone does not let Bob list boxes, yet keys gets past its permission
		// check with no node at all and fails only on what he holds.
		assertTrue(server.run("Bob: /lootbox keys").contains("[Bob] §7You aren't holding the proper item!"));
	}

	@Test
	public void previewShowsTheItemsWithTheirChances() throws Exception {
		writeBoxes();
		server.run("/lootbox give Admin box Gem_Box");
		// A working preview prints nothing in chat; instead it opens a window, which is read back
		// with view.
		assertEquals("", server.run("Admin: /lootbox preview").replaceAll("\\[INFO\\].*\n", ""));
		String view = server.run("view Admin");
		// The window has 18 slots. The first row repeats the box, as slots 0 and 8 show, and the
		// second row lists its contents from slot 9, each with a chance line added to its lore;
		// the one item gets 100%, and nothing follows in slot 10.
		assertTrue(view.startsWith("window 'Lootbox Preview' size 18:\n  slot 0: " + GEM_BOX + "\n"));
		assertTrue(view.contains("  slot 8: " + GEM_BOX + "\n  slot 9: 264:0 x3 name=Shiny Gem lore=[a, b, §7100% Chance] enchantments={DAMAGE_ALL=2}\n"));
		assertFalse(view.contains("slot 10"));
		assertTrue(server.run("click Admin 9").contains("cancelled=true"));
		server.run("/lootbox give Admin box Empty_Box");
		server.run("hold Admin 1");
		assertTrue(server.run("Admin: /lootbox preview").contains(PRE + "§7The lootbox appears to be empty..."));
	}

	@Test
	public void rightClickOpensALootboxWithoutAKey() throws Exception {
		writeBoxes();
		server.run("/lootbox give Admin box Gem_Box");
		String out = server.run("rightclick Admin");
		// Opening runs the box's commands as the console with the player's name filled in; they
		// are logged as unknown because this server has no such commands.
		assertTrue(out.contains("[INFO] CONSOLE issued an unknown command: /say Admin opened a box\n[INFO] CONSOLE issued an unknown command: /eco give Admin 100\n[INFO] CONSOLE issued an unknown command: /say Admin won\n"));
		assertFalse(out.contains("never"));
		// After the commands come the private message, the broadcast and the launch sound, and the
		// right-click itself is cancelled.
		assertTrue(out.contains("[Admin] " + PRE + "§aYou opened it!\n[broadcast] " + PRE + "§eAdmin opened a Gem Box\n[Admin] (sound FIREWORK_LAUNCH)\nrightclick Admin: cancelled=true"));
		// The box is used up and its one item fills slot 0, without the chance line that the
		// preview adds.
		assertEquals("Admin's inventory:\n  slot 0: 264:0 x3 name=Shiny Gem lore=[a, b] enchantments={DAMAGE_ALL=2}\n", server.run("inv Admin"));
		server.run("/lootbox give Admin box Locked_Box");
		server.run("hold Admin 1");
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7This box requires a key to open!"));
		server.run("/lootbox give Admin box Empty_Box");
		server.run("hold Admin 2");
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7The lootbox appears to be empty..."));
		server.run("/lootbox give Admin box Gem_Box");
		server.run("/lootbox give Admin box Gem_Box");
		server.run("hold Admin 3");
		// The two Gem Boxes stack in slot 3, and a stack of boxes is refused.
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7You can only have ONE lootbox in your hand while opening it!"));
	}

	@Test
	public void rightClickWithAKeyOpensALootboxItOpens() throws Exception {
		writeBoxes();
		server.run("/lootbox give Admin key Gold_Key");
		// Holding a key with no box it opens in the inventory is refused; after a Locked Box is
		// given, the same right-click opens it.
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7This key can't open any lootboxes you have"));
		server.run("/lootbox give Admin box Locked_Box");
		assertTrue(server.run("rightclick Admin").contains("[Admin] (sound FIREWORK_LAUNCH)"));
		// Key and box are both used up, and the Locked Box's three rewards fill slots 0 to 2 with
		// their enchantments.
		assertEquals("Admin's inventory:\n  slot 0: 266:0 x2\n  slot 1: 12:0 x3\n  slot 2: 278:0 x1 name=Lucky Pick enchantments={LOOT_BONUS_BLOCKS=3, DURABILITY=2}\n", server.run("inv Admin"));
		server.run("/lootbox give Admin key Dud_Key");
		server.run("hold Admin 3");
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7This key does not open anything!"));
		server.run("/lootbox give Admin key Gold_Key");
		server.run("/lootbox give Admin key Gold_Key");
		server.run("hold Admin 4");
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7You can only have ONE key in your hand while using it!"));
		for (int i = 3; i < 36; i++) {
			server.run("slot Admin " + i + " 276");
		}
		// Slots 2 to 35 end up full and slots 0 and 1 are cleared with id 0, so the box and key
		// given next take the last two free slots.
		server.run("slot Admin 0 0");
		server.run("slot Admin 1 0");
		server.run("slot Admin 2 276");
		server.run("/lootbox give Admin box Locked_Box");
		server.run("/lootbox give Admin key Gold_Key");
		server.run("hold Admin 1");
		assertTrue(server.run("inv Admin").contains("slot 0: 54:0 x1 name=§cLocked Box"));
		// With no free slot left, opening is refused with the full-inventory message.
		assertTrue(server.run("rightclick Admin").contains(PRE + "§7Your inventory is too full for this!"));
	}

	@Test
	public void lootboxAndKeyItemsMayHaveADamageValue() throws Exception {
		writeBoxes();
		String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
		// Adding damage values to both item settings and reloading still lets newly given boxes
		// and keys open, so the id:damage form is accepted.
		Files.write(config().toPath(), text.replace("lootbox-item: '54'", "lootbox-item: '54:1'").replace("key-item: '131'", "key-item: '131:2'").getBytes(StandardCharsets.UTF_8));
		server.run("/lootbox reload");
		server.run("/lootbox give Admin box Gem_Box");
		assertTrue(server.run("rightclick Admin").contains("[Admin] (sound FIREWORK_LAUNCH)"));
		server.run("/lootbox give Admin key Gold_Key");
		server.run("/lootbox give Admin box Locked_Box");
		server.run("hold Admin 1");
		assertTrue(server.run("rightclick Admin").contains("[Admin] (sound FIREWORK_LAUNCH)"));
	}

	@Test
	public void helpUsageAndNodes() throws Exception {
		writeBoxes();
		assertTrue(server.run("Admin: /lootbox").contains(PRE + "§7/lootbox give <username> <lootbox:key> <lootbox/key name> §0- §8Gives a player a lootbox/key."));
		assertTrue(server.run("Admin: /lootbox spin").contains(PRE + "§7Improper usage of the command!"));
		assertTrue(server.run("Bob: /lootbox help").contains("[Bob] " + PRE + "§7You do not have permission to do this!"));
		assertTrue(server.run("Bob: /lootbox give Bob box Gem_Box").contains("You do not have permission"));
		server.run("/lootbox give Bob box Gem_Box");
		// A box given by the console still needs a node to open: lootbox.use.lootbox.gem covers
		// Gem Box, and lootbox.use.key.gold does the same for Gold Key.
		assertTrue(server.run("rightclick Bob").contains("[Bob] " + PRE + "§7You do not have permission to do this!"));
		server.run("perm Bob lootbox.use.lootbox.gem");
		assertTrue(server.run("rightclick Bob").contains("[Bob] (sound FIREWORK_LAUNCH)"));
		server.run("/lootbox give Bob key Gold_Key");
		server.run("/lootbox give Bob box Locked_Box");
		server.run("hold Bob 1");
		assertTrue(server.run("rightclick Bob").contains("[Bob] " + PRE + "§7You do not have permission to do this!"));
		server.run("perm Bob lootbox.use.key.gold");
		assertTrue(server.run("rightclick Bob").contains("[Bob] (sound FIREWORK_LAUNCH)"));
	}
}
