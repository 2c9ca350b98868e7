/*
 * Runs the Event plugin through a ConsoleServer. An admin opens an event with optional first,
 * second and third place prizes, and players join and are sent to where the admin stood when it
 * started. Messages, bans, awards, saves and reloads are checked against chat output and against
 * config.yml, which holds both the saves and the running event. The server is built with or
 * without Vault, which decides whether awards pay out, and some tests disable it and start another
 * in the same folder, so only what the plugin wrote to disk carries over.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class EventTest {

	/**
	 * Prefix the plugin's chat messages start with; it is the default chat prefix in config.yml
	 * with & turned into §.
	 */
	private static final String PRE = "§7[§6Event§7] ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	@Before
	public void start() throws Exception {
		// Every test first gets a Vault-enabled server; the no-Vault test then calls start(false),
		// which builds a second server over the same folder.
		start(true);
	}

	private void start(boolean vault) throws Exception {
		server = new ConsoleServer(folder.getRoot(), vault);
		server.load(new File("target/classes"));
		server.enable();
		server.run("join Admin op");
		server.run("join Bob");
		// event.join is the only node Bob holds, so he can join but cannot run admin commands.
		server.run("perm Bob event.join");
		// The admin's position here becomes the event's join point, as the join and save tests
		// show.
		server.run("tp Admin world 100.5 65 -20.5");
	}

	/**
	 * Read fresh on each call, so it shows what the plugin has written so far, such as the player
	 * list after a join.
	 */
	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/Event/config.yml").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartWritesTheDefaults() throws Exception {
		assertTrue(config().startsWith("# Event v1.01"));
		assertTrue(config().contains("  chat:\n    prefix: '&7[&6Event&7] '\n"));
		assertTrue(config().contains("player-not-online: '&7That player is not in an event!'"));
		assertTrue(config().contains("saves: {}\n") && config().contains("event:\n  is-going: false\n"));
	}

	@Test
	public void startsAnEventWithOrWithoutAwards() {
		// Underscores in the name and description print as spaces; the three numbers are the
		// first, second and third place prizes.
		String out = server.run("Admin: /event start Big_Race Run_fast 100 50 25");
		assertTrue(out.contains("[broadcast] " + PRE + "§7The event §8Big Race §7has been opened!\n[broadcast] " + PRE + "§7Description: §8Run fast\n"));
		// A prize given at start echoes as typed (25), while a loaded save prints prizes as
		// doubles (100.0).
		assertTrue(out.contains("[broadcast] " + PRE + "§73rd Place: §825\n"));
		assertTrue(server.run("Admin: /event start Other Thing").contains(PRE + "§7There is an event going on!"));
		server.run("Admin: /event end");
		// With no prize numbers, no place lines are broadcast.
		assertFalse(server.run("Admin: /event start Quiet Nothing").contains("Place"));
		server.run("Admin: /event end");
		// Words where the prizes belong start nothing and print nothing but the log line, as Bob's
		// refused join confirms.
		assertEquals("", server.run("Admin: /event start Rich Race lots of money").replaceAll("\\[INFO\\].*\n", ""));
		assertTrue(server.run("Bob: /event join").contains("§7There is no event going on!"));
	}

	@Test
	public void joinTeleportsAndRecordsThePlayer() throws Exception {
		assertTrue(server.run("Bob: /event join").contains("[Bob] " + PRE + "§7There is no event going on!"));
		server.run("Admin: /event start Big_Race Run_fast");
		assertTrue(server.run("Bob: /event join").contains("[Bob] " + PRE + "§7You have joined the event §8Big Race§7!"));
		assertTrue(server.run("status Bob").startsWith("Bob at world 100.5 65.0 -20.5"));
		// Bob is listed under players in config.yml right after joining.
		assertTrue(config().contains("  players:\n  - Bob\n"));
	}

	@Test
	public void messagesReachTheEventOrEveryone() {
		server.run("join Carl");
		server.run("Admin: /event start Big_Race Run_fast");
		// Messaging an event that has no players must not log a SEVERE error.
		assertFalse(server.run("Admin: /event msg Nobody yet").contains("SEVERE"));
		server.run("Bob: /event join");
		String out = server.run("Admin: /event msg Hello &aracers");
		// &a is translated before sending, and only joined players receive the message, so Carl,
		// who never joined, sees nothing.
		assertTrue(out.contains("[Bob] " + PRE + "Hello §aracers"));
		assertFalse(out.contains("[Carl]"));
		// gmsg goes to everyone as a broadcast.
		assertTrue(server.run("Admin: /event gmsg Hi all").contains("[broadcast] " + PRE + "Hi all"));
	}

	@Test
	public void banningBarsThePlayer() {
		server.run("Admin: /event start Big_Race Run_fast");
		server.run("Bob: /event join");
		assertTrue(server.run("Admin: /event ban Bob").contains("[Bob] " + PRE + "§7You have been banned from this event!"));
		// A second ban on the same player is refused; the ban also blocks rejoining and drops Bob
		// from event messages.
		assertTrue(server.run("Admin: /event ban Bob").contains("§8Bob §7has already been banned from this event!"));
		assertTrue(server.run("Bob: /event join").contains("[Bob] " + PRE + "§7You have been banned from this event!"));
		assertFalse(server.run("Admin: /event msg Anyone").contains("[Bob]"));
		assertTrue(server.run("Admin: /event unban Bob").contains("[Admin] " + PRE + "§7You have unbanned §8Bob §7from this event!"));
		assertTrue(server.run("Admin: /event unban Bob").contains("§7That player has not been banned from this event!"));
		// A name that never joined the server is refused for both ban and unban.
		assertTrue(server.run("Admin: /event ban Ghost").contains("[Admin] " + PRE + "§7That player is not in an event!"));
		assertTrue(server.run("Admin: /event unban Ghost").contains("[Admin] " + PRE + "§7That player is not in an event!"));
		assertTrue(server.run("Bob: /event join").contains("You have joined"));
	}

	@Test
	public void awardsPayThePrizeThroughVault() throws Exception {
		server.run("Admin: /event start Big_Race Run_fast 100 50 25");
		String out = server.run("Admin: /event award Bob 2");
		assertTrue(out.contains("[broadcast] " + PRE + "§8Bob §7has won 2nd place!"));
		// Place 2 pays the second prize, 50, shown as $50.0, and the balance check confirms the
		// money arrived.
		assertTrue(out.contains("[Bob] " + PRE + "§7You have been awarded §8$50.0 §7for winning §82nd§7 place!"));
		assertEquals("Bob balance 50.0\n", server.run("balance Bob"));
		assertTrue(server.run("Admin: /event award Bob 2").contains("§7That place has alreadly been awarded to someone else!"));
		// After a restart from the same folder and a new event, place 2 can be awarded again.
		server.disable();
		start(true);
		server.run("Admin: /event start Next_Race Run_fast 100 50 25");
		assertTrue(server.run("Admin: /event award Bob 2").contains("§8Bob §7has won 2nd place!"));
		assertTrue(server.run("Admin: /event award Ghost 1").contains("§7That player is not in an event!"));
		server.run("Admin: /event end");
		server.run("Admin: /event start Quiet Nothing");
		// An event without prizes refuses every award.
		assertTrue(server.run("Admin: /event award Bob 1").contains("§7There are no awards for this event!"));
	}

	@Test
	public void awardsWithoutVaultSayNoVault() throws Exception {
		// The second server, built without Vault, refuses awards before paying anything.
		start(false);
		server.run("Admin: /event start Big_Race Run_fast 100 50 25");
		assertTrue(server.run("Admin: /event award Bob 1").contains("[Admin] " + PRE + "§7Vault is not installed so players cannot be awarded!"));
	}

	@Test
	public void savesLoadAndSurviveARestart() throws Exception {
		server.run("Admin: /event start Big_Race Run_fast 100 50 25");
		// The save is named as typed, with underscores kept, and a second save under the same name
		// is refused.
		assertTrue(server.run("Admin: /event save").contains("§7This event has been saved as '§8Big_Race§7'!"));
		assertTrue(server.run("Admin: /event save").contains("§7That save already exists!"));
		server.run("Admin: /event end");
		server.run("Admin: /event start Quiet Nothing");
		server.run("Admin: /event save");
		// Loading is refused while another event is running.
		assertTrue(server.run("Admin: /event load Big_Race").contains("§7There is an event going on!"));
		server.run("Admin: /event end");
		server.disable();
		start(true);
		// Both saves survive the restart; the listings print one per line, with spaces for
		// underscores.
		assertTrue(server.run("Admin: /event loadlist").contains("[Admin] " + PRE + "Big Race\n[Admin] " + PRE + "Quiet\n"));
		assertTrue(server.run("Admin: /event savelist").contains("Big Race"));
		String out = server.run("Admin: /event load Big_Race");
		assertTrue(out.contains("§7The event §8Big Race §7has been opened!") && out.contains("§71st Place: §8100.0"));
		// Admin moves away before Bob joins, so landing at 100.5 65.0 -20.5 shows that the join
		// point came from the save.
		server.run("tp Admin world 0 0 0");
		server.run("Bob: /event join");
		assertTrue(server.run("status Bob").startsWith("Bob at world 100.5 65.0 -20.5"));
		server.run("Admin: /event end");
		out = server.run("Admin: /event load Quiet");
		// A save without prizes loads with no place lines and no error.
		assertTrue(out.contains("§7The event §8Quiet §7has been opened!") && !out.contains("Place") && !out.contains("SEVERE"));
		server.run("Admin: /event end");
		assertTrue(server.run("Admin: /event load Nope").contains("§7The save for §8Nope§7 was not found!"));
		assertTrue(server.run("Admin: /event delete Quiet").contains("§7You have deleted the save '§8Quiet§7'!"));
		// Once a save is deleted, a second delete gets the not-found reply and the list drops the
		// name.
		assertTrue(server.run("Admin: /event delete Quiet").contains("§7The save for §8Quiet§7 was not found!"));
		assertFalse(server.run("Admin: /event loadlist").contains("Quiet"));
	}

	@Test
	public void endReloadHelpAndStop() throws Exception {
		server.run("Admin: /event start Big_Race Run_fast");
		assertTrue(server.run("Admin: /event end").contains("[broadcast] " + PRE + "§7The event §8Big Race §7has ended!"));
		assertTrue(server.run("Admin: /event end").contains("§7There is no event going on!"));
		server.run("Admin: /event start Big_Race Run_fast");
		// Commands with no 'Name:' prefix run as the console, whose replies appear as [INFO]
		// [Event] log lines.
		assertTrue(server.run("/event end").contains("[INFO] [Event] Server console has ended the event!"));
		assertTrue(server.run("/event end").contains("[INFO] [Event] There is no event going on!"));
		assertTrue(server.run("Admin: /event reload").contains(PRE + "§7Event has been reloaded!"));
		assertTrue(server.run("/event reload").contains("[INFO] [Event] Server console has reloaded Event!"));
		server.run("perm Bob event.help");
		// The /events alias opens the player help, which Bob sees once given event.help.
		assertTrue(server.run("Bob: /events").contains("§8/event join §0- §7Joins an active event."));
		// The first admin help page points to the second.
		assertTrue(server.run("Admin: /event help admin").contains("§8/event help admin 2 §0- §7Opens the second admin help page."));
		assertTrue(server.run("Admin: /event help admin 2").contains("§8/event reload §0- §7Reloads the config.yml."));
		server.run("Admin: /event start Big_Race Run_fast");
		server.run("Bob: /event join");
		server.disable();
		// Disabling with a live event and a joined player leaves config.yml showing no event and
		// an empty player list.
		assertTrue(config().contains("is-going: false") && config().contains("players: []"));
	}

	@Test
	public void playersWithoutTheNodesAreRefused() {
		server.run("join Carl");
		assertTrue(server.run("Carl: /event join").contains("[Carl] " + PRE + "§7You do not have permissions to do this!"));
		assertTrue(server.run("Bob: /event start Mine Race").contains("[Bob] " + PRE + "§7You do not have permissions to do this!"));
		assertTrue(server.run("Bob: /event help admin").contains("[Bob] " + PRE + "§7You do not have permissions to do this!"));
		// This node lets Bob start an event without prizes, but it does not cover ending one.
		server.run("perm Bob event.admin.start.no-award");
		assertTrue(server.run("Bob: /event start Mine Race").contains("§8Mine §7has been opened!"));
		assertTrue(server.run("Bob: /event end").contains("You do not have permissions"));
	}
}
