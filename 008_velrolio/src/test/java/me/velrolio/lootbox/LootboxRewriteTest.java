/*
 * Drives the rewritten Lootbox plug-in, whose lootboxes and keys are config sections keyed by
 * UUID, through a console server and asserts on its text output. start boots the plug-in once so
 * it writes default config.yml, disables it, appends the rewrite-boxes.yml resource to that file
 * and boots a second server on the same folder, keeping the output up to Admin's join in loading.
 * Tests then give items by UUID and check listing, info, open, preview, right-click cancelling and
 * the chest-window editor. The editor is driven by clicks on raw window slots and by chat lines,
 * and its saves write sections back into config.yml, which text() rereads.
 */
package me.velrolio.lootbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class LootboxRewriteTest {

	static final String PRE = "§7[§6Lootbox§7] ";
	/**
	 * Section keys of the two lootboxes and two keys in rewrite-boxes.yml that load without
	 * warnings; give commands take these in place of names.
	 */
	static final String GEM = "6f1c2a44-0b9e-4c55-9d3a-1a2b3c4d5e01";
	static final String LOCKED = "6f1c2a44-0b9e-4c55-9d3a-1a2b3c4d5e02";
	static final String GOLD = "9a8b7c6d-1e2f-4a3b-8c4d-5e6f7a8b9c01";
	static final String DUD = "9a8b7c6d-1e2f-4a3b-8c4d-5e6f7a8b9c02";
	/**
	 * Expected rendering of one Gem lootbox in an inventory slot.
	 */
	static final String GEM_BOX = "54:0 x1 name=§bGem Box lore=[Full of, gems]";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected ConsoleServer server;
	/**
	 * Output of the join after the second enable, which the first-start test searches for load
	 * warnings.
	 */
	protected String loading;

	/** The first start writes the chat defaults; the lootboxes and keys of rewrite-boxes.yml are added and read on the next. */
	@Before
	public void start() throws Exception {
		server = new ConsoleServer(folder.getRoot(), false);
		server.load(new File("src/main/lootbox-rewrite"), new File("target/classes"));
		server.enable();
		server.run("");
		// Disabled before config.yml is rewritten, so the second server reads the appended entries
		// at its own enable.
		server.disable();
		// text() here returns the defaults from the first start; the resource is appended straight
		// after them, with no placeholder lines to remove.
		Files.write(config().toPath(), (text() + new String(Files.readAllBytes(Paths.get(getClass().getResource("/rewrite-boxes.yml").toURI())), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		// A new server on the same root folder picks up the edited file.
		server = new ConsoleServer(folder.getRoot(), false);
		server.load(new File("src/main/lootbox-rewrite"), new File("target/classes"));
		server.enable();
		loading = server.run("join Admin op");
		server.run("join Bob");
	}

	protected File config() {
		return new File(folder.getRoot(), "plugins/Lootbox/config.yml");
	}

	/**
	 * Rereads config.yml on each call, so assertions see what the plug-in last saved.
	 */
	protected String text() throws Exception {
		return new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartWritesTheChatDefaultsAndLoadsTheRestWithWarnings() throws Exception {
		// The defaults hold the chat settings under options, with & colour codes in quotes.
		assertTrue(text().startsWith("options:\n  chat:\n    prefix: '&7[&6Lootbox&7] '\n"));
		assertTrue(text().contains("    open-require-either: You need a lootbox (and key) to do this!\n"));
		// A lootbox with an unreadable material, a lootbox with bad rewards and a key with an
		// unreadable material are each skipped with a warning, and none is logged as severe.
		assertTrue(loading.contains("[WARNING] [Lootbox] Could not parse material from lootboxes.6f1c2a44-0b9e-4c55-9d3a-1a2b3c4d5e03.material! Skipping Item..."));
		assertTrue(loading.contains("[WARNING] [Lootbox] SKIPPING LOOTBOX: lootboxes.6f1c2a44-0b9e-4c55-9d3a-1a2b3c4d5e04.rewards"));
		assertTrue(loading.contains("[WARNING] [Lootbox] Could not parse material from keys.9a8b7c6d-1e2f-4a3b-8c4d-5e6f7a8b9c03.material! Skipping Item..."));
		assertFalse(loading.contains("SEVERE"));
		// Only the two lootboxes that loaded are listed.
		assertTrue(server.run("Admin: /lootbox list lootboxes").endsWith("-------------\n[Admin] " + PRE + " - §bGem Box\n[Admin] " + PRE + " - §cLocked Box\n"));
		// Dud Key is listed before Gold Key, the reverse of the order of their UUIDs.
		assertTrue(server.run("Admin: /lootbox list keys").endsWith("-------\n[Admin] " + PRE + " - §8Dud Key\n[Admin] " + PRE + " - §6Gold Key\n"));
		// Names are stored with underscores and & codes and listed with spaces and § codes; the
		// reload must pick up the renamed box.
		Files.write(config().toPath(), text().replace("name: '&bGem_Box'", "name: '&bRuby_Box'").getBytes(StandardCharsets.UTF_8));
		assertTrue(server.run("Admin: /lootbox reload").contains("[Admin] " + PRE + "config.yml reloaded!"));
		assertTrue(server.run("Admin: /lootbox list lootboxes").contains(" - §bRuby Box\n"));
	}

	@Test
	public void helpListsTheLinesOfThePlayersNodes() {
		String help = server.run("Admin: /lootbox");
		// A bare /lootbox shows the player help.
		assertTrue(help.contains(PRE + "§7Lootbox §6Player §7Help") && help.contains(PRE + "§6/lootbox preview §7- Previews what a lootbox in hand holds!"));
		// Admin help is a separate page with its own node.
		assertTrue(server.run("Admin: /lootbox help admin").contains(PRE + "§6/lootbox editor §7- Opens the Lootbox Menu to create and edit lootboxes/keys"));
		server.run("perm Bob lootbox.help");
		server.run("perm Bob lootbox.open");
		help = server.run("Bob: /lootbox help");
		assertTrue(help.contains("§6/lootbox help §7-") && help.contains("§6/lootbox open §7-"));
		// Bob holds only the help and open nodes, so the other player lines are left out.
		assertFalse(help.contains("/lootbox info") || help.contains("/lootbox list") || help.contains("/lootbox preview"));
		// The admin page needs lootbox.admin.help; once granted, it lists only the admin lines Bob
		// holds nodes for.
		assertTrue(server.run("Bob: /lootbox help admin").contains("[Bob] " + PRE + "You do not have permissions to do this!"));
		server.run("perm Bob lootbox.admin.help");
		server.run("perm Bob lootbox.admin.give");
		help = server.run("Bob: /lootbox help admin");
		assertTrue(help.contains("§6/lootbox give <username> <key/lootbox> §7-"));
		assertFalse(help.contains("/lootbox reload") || help.contains("/lootbox editor"));
	}

	@Test
	public void givesByUuidFromPlayersAndTheConsole() {
		server.run("Admin: /lootbox give Bob lootbox " + GEM);
		server.run("/lootbox give Bob key " + GOLD);
		// The lootbox and key land in slots 0 and 1, each with the name and lore from the
		// resource.
		assertEquals("Bob's inventory:\n  slot 0: " + GEM_BOX + "\n  slot 1: 131:0 x1 name=§6Gold Key lore=[Opens, locked boxes]\n", server.run("inv Bob"));
		assertTrue(server.run("Admin: /lootbox give Ghost lootbox " + GEM).contains("[Admin] " + PRE + "That player is not online!"));
		assertTrue(server.run("Admin: /lootbox give Bob lootbox nope").contains("[Admin] " + PRE + "An invalid Lootbox was specified!"));
		assertTrue(server.run("Admin: /lootbox give Bob key nope").contains("[Admin] " + PRE + "An invalid Key was specified!"));
		// A wrong type gets a chat message for a player sender and an INFO log line for the
		// console.
		assertTrue(server.run("Admin: /lootbox give Bob chest " + GEM).contains("[Admin] " + PRE + "Invalid usage of arguments!"));
		assertTrue(server.run("/lootbox give Bob chest " + GEM).contains("[INFO] [Lootbox] Invalid usage of the 'lootbox give' command!"));
		assertTrue(server.run("Bob: /lootbox give Bob key " + GOLD).contains("You do not have permissions"));
	}

	@Test
	public void listsWithWhatEachOpensOrWhatOpensIt() {
		// Any extra argument expands the list: each lootbox is followed by the keys that open it
		// and each key by the lootboxes it opens; Gem Box has none, and 'key' works like 'keys'.
		assertTrue(server.run("Admin: /lootbox list lootboxes e").endsWith(" - §bGem Box\n[Admin] " + PRE + " - §cLocked Box\n[Admin] " + PRE + "  + §6Gold Key\n"));
		assertTrue(server.run("Admin: /lootbox list key expand").endsWith(" - §8Dud Key\n[Admin] " + PRE + " - §6Gold Key\n[Admin] " + PRE + "  + §cLocked Box\n"));
		assertTrue(server.run("Bob: /lootbox list keys").contains("You do not have permissions"));
	}

	@Test
	public void infoTellsTheKeysOfALootboxOrTheLootboxesOfAKey() {
		server.run("/lootbox give Admin lootbox " + LOCKED);
		server.run("/lootbox give Admin key " + GOLD);
		// Holding the lootbox lists its keys.
		assertTrue(server.run("Admin: /lootbox info").endsWith(PRE + "Keys\n[Admin] " + PRE + "--------------\n[Admin] " + PRE + " - §6Gold Key\n"));
		server.run("hold Admin 1");
		// Holding the key lists its lootboxes.
		assertTrue(server.run("Admin: /lootbox info").endsWith(PRE + "Lootboxes\n[Admin] " + PRE + "--------------\n[Admin] " + PRE + " - §cLocked Box\n"));
		server.run("hold Admin 2");
		assertTrue(server.run("Admin: /lootbox info").contains("[Admin] " + PRE + "You must have a lootbox to do this!"));
	}

	@Test
	public void openUsesTheLootboxAndItsKeyAndGivesTheRewards() {
		// Locked box in slot 0 and Dud key in slot 1; Bob holds slot 0.
		server.run("/lootbox give Bob lootbox " + LOCKED);
		server.run("/lootbox give Bob key " + DUD);
		server.run("perm Bob lootbox.open");
		assertTrue(server.run("Bob: /lootbox open").contains("[Bob] " + PRE + "That is not the right key to open this!"));
		// Removes the Dud key, so Bob holds the box with no key at all.
		server.run("slot Bob 1 0");
		assertTrue(server.run("Bob: /lootbox open").contains("[Bob] " + PRE + "You do not have the right lootbox for this key!"));
		// Two Gold Keys stack in slot 1 while Bob still holds slot 0, so open finds the key
		// elsewhere in the inventory, not only in the hand.
		server.run("/lootbox give Bob key " + GOLD);
		server.run("/lootbox give Bob key " + GOLD);
		server.run("Bob: /lootbox open");
		// The box is used up and one key of the stack is used; the three rewards fill slot 0, then
		// slots 2 and 3.
		assertEquals("Bob's inventory:\n  slot 0: 266:0 x2\n  slot 1: 131:0 x1 name=§6Gold Key lore=[Opens, locked boxes]\n  slot 2: 12:0 x3\n  slot 3: 278:0 x1 enchantments={DURABILITY=2, LOOT_BONUS_BLOCKS=3}\n", server.run("inv Bob"));
		// The remaining key alone is not enough to open anything.
		assertTrue(server.run("Bob: /lootbox open").contains("[Bob] " + PRE + "You need a lootbox (and key) to do this!"));
		// Two Gem boxes stack in slot 0 and slots 1 to 35 are filled, leaving no room for rewards.
		server.run("slot Bob 0 0");
		server.run("/lootbox give Bob lootbox " + GEM);
		server.run("/lootbox give Bob lootbox " + GEM);
		for (int i = 1; i < 36; i++) {
			server.run("slot Bob " + i + " 276");
		}
		String out = server.run("Bob: /lootbox open");
		// With no free slot the reward is dropped into the world, followed by the broadcast, the
		// opener's message and the box's console command.
		assertTrue(out.contains("[drop] world 0,64,0: 264:0 x3 name=Shiny Gem lore=[a, b] enchantments={DAMAGE_ALL=2}\n[broadcast] " + PRE + "§eBob opened a Gem Box\n[Bob] " + PRE + "§aYou opened it, Bob!\n[INFO] CONSOLE issued an unknown command: /say Bob opened a box\n"));
		// The reward with chance 0, which the preview shows, does not come.
		assertFalse(out.contains("1:0 x5"));
		// Only one box of the stack of two is used per open.
		assertTrue(server.run("inv Bob").startsWith("Bob's inventory:\n  slot 0: " + GEM_BOX + "\n  slot 1: 276:0 x1\n"));
	}

	@Test
	public void previewOpensTheRewardsWithTheirChances() {
		server.run("/lootbox give Admin lootbox " + GEM);
		server.run("Admin: /lootbox preview");
		// A 9-slot window titled with the box name; the chance-0 reward shows a chance lore line.
		assertEquals("window 'Lootbox Preview - §bGem Box' size 9:\n  slot 0: 264:0 x3 name=Shiny Gem lore=[a, b] enchantments={DAMAGE_ALL=2}\n  slot 1: 1:0 x5 lore=[§7Chance: §40]\n", server.run("view Admin"));
		assertTrue(server.run("click Admin 1").contains("cancelled=true"));
		// Slot 12 lies past the window's nine slots, and that click is cancelled too.
		assertTrue(server.run("click Admin 12").contains("cancelled=true"));
		server.run("hold Admin 1");
		// Slot 1 is empty, so there is no lootbox in hand.
		assertTrue(server.run("Admin: /lootbox preview").contains("[Admin] " + PRE + "You must have a lootbox to do this!"));
	}

	@Test
	public void rightClickingWithAKeyOrLootboxIsCancelled() {
		// Slot 0 holds a lootbox, slot 1 a key, slot 2 a bare item of the same material and slot 3
		// nothing.
		server.run("/lootbox give Bob lootbox " + GEM);
		server.run("/lootbox give Bob key " + GOLD);
		server.run("slot Bob 2 54");
		assertTrue(server.run("rightclick Bob").contains("cancelled=true"));
		server.run("hold Bob 1");
		assertTrue(server.run("rightclick Bob").contains("cancelled=true"));
		server.run("hold Bob 2");
		// The bare item in slot 2 is not recognised as a lootbox, so its click goes through.
		assertTrue(server.run("rightclick Bob").contains("cancelled=false"));
		server.run("hold Bob 3");
		assertTrue(server.run("rightclick Bob").contains("cancelled=false"));
	}

	@Test
	public void editorOpensTheMenuAndItsEditors() {
		assertTrue(server.run("Bob: /lootbox editor").contains("You do not have permissions"));
		server.run("Admin: /lootbox editor");
		String menu = server.run("view Admin");
		assertTrue(menu.startsWith("window 'Lootbox Menu' size 9:\n  slot 0: 54:0 x1 name=Create Lootbox\n  slot 1: 131:0 x1 name=Create Key\n"));
		assertTrue(menu.contains("  slot 6: 264:0 x1 name=Credits\n  slot 7: 54:0 x1 name=Edit Lootbox\n  slot 8: 131:0 x1 name=Edit Key\n"));
		// A create button with an empty hand only answers in chat.
		assertTrue(server.run("click Admin 0").contains("[Admin] You cannot create a lootbox/key with air! Put the proper item in your hand.\nclick Admin 0: cancelled=true"));
		server.run("slot Admin 0 264");
		assertTrue(server.run("click Admin 1").contains("cancelled=true"));
		String editor = server.run("view Admin");
		assertTrue(editor.startsWith("window 'Lootbox Editor - CREATE KEY' size 9:\n  slot 0: 351:4 x1 name=Set Name\n"));
		// Slot 8 of the editor previews the held item.
		assertTrue(editor.contains("  slot 5: 351:2 x1 name=Finish\n  slot 8: 264:0 x1\n"));
		server.run("Admin: /lootbox editor");
		server.run("click Admin 7");
		// Edit Lootbox opens a 54-slot editor in which slot 17 is locked and slot 18 is free for
		// rewards.
		assertTrue(server.run("view Admin").startsWith("window 'Lootbox Editor - EDIT LOOTBOX' size 54:"));
		assertTrue(server.run("click Admin 17").contains("cancelled=true"));
		assertTrue(server.run("click Admin 18").contains("cancelled=false"));
	}

	/** Opens the menu and clicks one of its buttons, with the item in the held slot. */
	private void menu(int button) {
		server.run("Admin: /lootbox editor");
		// Button indices are slots of the 9-slot menu.
		server.run("click Admin " + button);
	}

	@Test
	public void menuListButtonsPrintTheLists() {
		server.run("Admin: /lootbox editor");
		// A list button prints the list and closes the menu.
		assertTrue(server.run("click Admin 3").endsWith("-------------\n[Admin] " + PRE + " - §bGem Box\n[Admin] " + PRE + " - §cLocked Box\nclick Admin 3: cancelled=true\n"));
		assertEquals("Admin has no window open\n", server.run("view Admin"));
		server.run("Admin: /lootbox editor");
		assertTrue(server.run("click Admin 5").contains(" - §8Dud Key\n[Admin] " + PRE + " - §6Gold Key\n"));
	}

	@Test
	public void createsALootboxThroughTheEditor() throws Exception {
		server.run("slot Admin 0 54");
		server.run("slot Admin 20 264 3");
		server.run("slot Admin 21 266 2");
		menu(0);
		// Slot 59 is past the 54 editor slots; that click goes through, while the shift-click
		// below is cancelled.
		assertTrue(server.run("click Admin 59").contains("cancelled=false"));
		assertTrue(server.run("shiftclick Admin 74").contains("cancelled=true"));
		// Set Name closes the window and waits for the next chat line.
		assertTrue(server.run("click Admin 0").contains("[Admin] Type the name in chat."));
		assertEquals("Admin has no window open\n", server.run("view Admin"));
		// The chat line is taken by the editor: it prints nothing and reaches no one.
		assertEquals("", server.run("chat Admin &dMy Treasure"));
		// Each press of button 1 takes one more lore line from chat.
		server.run("click Admin 1");
		server.run("chat Admin First line");
		server.run("click Admin 1");
		server.run("chat Admin &7Second");
		// Clicks 74 and 75 pick up the stacks from inventory slots 20 and 21, 54 further on in
		// this view, and clicks 18 and 19 drop them into the reward area.
		server.run("click Admin 74");
		server.run("click Admin 18");
		server.run("click Admin 75");
		server.run("click Admin 19");
		// Slot 8 shows the name and lore set so far, with & codes turned into §.
		assertTrue(server.run("view Admin").contains("  slot 8: 54:0 x1 name=§dMy Treasure lore=[First line, §7Second]\n"));
		String saved = server.run("click Admin 5");
		// The save message names the new section as lootboxes.<uuid>; the regex pulls that UUID
		// out.
		String uuid = saved.replaceAll("(?s).*as lootboxes\\.([-0-9a-f]+)!.*", "$1");
		// A new entry gets a quoted material, underscores for spaces in name and lore, and chance
		// 100 for each reward with no chance set.
		assertTrue(text().contains("  " + uuid + ":\n    material: '54'\n    name: '&dMy_Treasure'\n    lore:\n    - First_line\n    - '&7Second'\n    rewards:\n    - 264 3 chance:100\n    - 266 2 chance:100\n"));
		server.run("/lootbox give Bob lootbox " + uuid);
		assertEquals("Bob's inventory:\n  slot 0: 54:0 x1 name=§dMy Treasure lore=[First line, §7Second]\n", server.run("inv Bob"));
		server.run("Admin: /lootbox preview");
		assertEquals("window 'Lootbox Preview - §dMy Treasure' size 9:\n  slot 0: 264:0 x3\n  slot 1: 266:0 x2\n", server.run("view Admin"));
		server.run("slot Admin 1 54");
		server.run("hold Admin 1");
		menu(0);
		server.run("click Admin 0");
		server.run("chat Admin Never Saved");
		server.run("slot Admin 22 265 4");
		server.run("click Admin 76");
		server.run("click Admin 18");
		// Button 4 cancels: the window closes, nothing is written, and the placed stack returns to
		// the inventory, here at slot 2.
		server.run("click Admin 4");
		assertEquals("Admin has no window open\n", server.run("view Admin"));
		assertFalse(text().contains("Never"));
		assertTrue(server.run("inv Admin").endsWith("  slot 1: 54:0 x1\n  slot 2: 265:0 x4\n"));
		menu(0);
		server.run("click Admin 0");
		server.run("chat Admin Lost");
		server.run("click Admin 56");
		server.run("click Admin 18");
		// Closing the window without saving also returns the placed stack.
		server.run("close Admin");
		assertTrue(server.run("inv Admin").endsWith("  slot 1: 54:0 x1\n  slot 2: 265:0 x4\n"));
		// Once the editor session ends, chat is no longer captured and reaches others normally.
		assertEquals("[chat] <Admin> hello\n", server.run("chat Admin hello"));
	}

	@Test
	public void createsAKeyEditsALootboxAndClearsLore() throws Exception {
		server.run("slot Admin 0 131");
		server.run("Admin: /lootbox editor");
		server.run("click Admin 1");
		server.run("click Admin 0");
		server.run("chat Admin &aSilver Key");
		server.run("click Admin 1");
		server.run("chat Admin Shiny");
		// The UUID of the new key is taken from the 'as keys.' part of the save message.
		String uuid = server.run("click Admin 5").replaceAll("(?s).*as keys\\.([-0-9a-f]+)!.*", "$1");
		assertTrue(text().contains("  " + uuid + ":\n    material: '131'\n    name: '&aSilver_Key'\n    lore:\n    - Shiny\n"));
		assertTrue(server.run("Admin: /lootbox list keys").contains(" - §aSilver Key\n"));
		server.run("/lootbox give Admin lootbox " + GEM);
		server.run("hold Admin 1");
		// Holds the Gem lootbox from slot 1 and opens Edit Lootbox on it.
		menu(7);
		server.run("click Admin 0");
		server.run("chat Admin &bRuby Box");
		// Button 2 clears the lore, so the preview shows only the new name.
		server.run("click Admin 2");
		assertTrue(server.run("view Admin").contains("  slot 8: 54:0 x1 name=§bRuby Box\n"));
		server.run("click Admin 1");
		server.run("chat Admin red");
		// Saving an edit keeps the lootbox's existing UUID.
		assertTrue(server.run("click Admin 5").contains("as lootboxes." + GEM + "!"));
		// The material keeps its unquoted form and the rewards are kept as they were.
		assertTrue(text().contains("  " + GEM + ":\n    material: 54\n    name: '&bRuby_Box'\n    lore:\n    - red\n    rewards:\n    - 264 3 name:Shiny_Gem"));
		server.run("Admin: /lootbox preview");
		assertTrue(server.run("view Admin").startsWith("window 'Lootbox Preview - §bRuby Box' size 9:\n  slot 0: 264:0 x3 name=Shiny Gem"));
		server.run("slot Admin 2 54");
		server.run("hold Admin 2");
		menu(7);
		// A bare item of the lootbox material matches no entry, and the save is refused.
		assertTrue(server.run("click Admin 5").contains("[Admin] " + PRE + "That item is no lootbox or key! Nothing was saved."));
	}
}
