/*
 * Tests the /loc command, also reachable as /location, through a ConsoleServer rebuilt for each
 * test, with an op player moved to a fixed spot and a second player left where he joined. Replies
 * are compared after log lines are stripped, covering coordinates sent to oneself, to one player
 * or to everyone, reading another player's coordinates, and muting senders.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class LocationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConsoleServer server;

	@Before
	public void start() throws Exception {
		server = new ConsoleServer(folder.getRoot(), false);
		server.load(new File("target/classes"));
		server.enable();
		server.run("join Alex op");
		server.run("join Steve");
		// Worked case: 10.5, 70, -3.2 is reported as 10, 70, -4, because each value is rounded
		// down, so -3.2 goes to -4 rather than -3.
		server.run("tp Alex world 10.5 70 -3.2");
	}

	/**
	 * Drops every [INFO] log line so that only chat text is compared.
	 */
	private static String body(String out) {
		return out.replaceAll("\\[INFO\\].*\n", "");
	}

	@Test
	public void tellsTheCoordinatesToThePlayerAnotherOrEveryone() {
		assertEquals("[Alex] §7Your coordinates:\n[Alex] §8X: §710\n[Alex] §8Y: §770\n[Alex] §8Z: §7-4\n", body(server.run("Alex: /loc")));
		assertEquals(body(server.run("Alex: /loc")), body(server.run("Alex: /location")));
		assertEquals("[Steve] §8Alex §7has sent you his coordinates:\n[Steve] §8X: §710\n[Steve] §8Y: §770\n[Steve] §8Z: §7-4\n", body(server.run("Alex: /loc u Steve")));
		// An offline target gets a reply sent back to the sender only.
		assertEquals("[Alex] §8Nobody §7is not online!\n", body(server.run("Alex: /loc u Nobody")));
		assertEquals("[broadcast] §8Alex §7has published his coordinates:\n[broadcast] §8X: §710\n[broadcast] §8Y: §770\n[broadcast] §8Z: §7-4\n", body(server.run("Alex: /loc g")));
		// Steve never moved, so his coordinates read 0, 64, 0.
		assertEquals("[Alex] §8Steve §7coordinates:\n[Alex] §8X: §70\n[Alex] §8Y: §764\n[Alex] §8Z: §70\n", body(server.run("Alex: /loc get Steve")));
	}

	@Test
	public void mutedPlayersCannotSend() {
		// Both send nodes are granted so that the refusals below come from the mute, not from a
		// missing node.
		server.run("perm Steve location.send.user");
		server.run("perm Steve location.send.global");
		assertTrue(server.run("Alex: /loc mute Steve").contains("§8Steve §7has been muted!"));
		assertTrue(server.run("Alex: /loc mute Steve").contains("§8Steve §7has alreadly been muted!"));
		assertTrue(server.run("Steve: /loc g").contains("[Steve] §7You have been muted and can no longer send location messages!"));
		assertTrue(server.run("Steve: /loc u Alex").contains("[Steve] §7You have been muted and can no longer send location messages!"));
		assertTrue(server.run("Alex: /loc unmute Steve").contains("§8Steve §7has been unmuted!"));
		assertTrue(server.run("Steve: /loc g").contains("[broadcast] §8Steve §7has published his coordinates:"));
		assertTrue(server.run("Alex: /loc unmute Steve").contains("§8Steve §7has never been muted!"));
		// A name that is not online is still muted, as the repeat mute and the later unmute
		// confirm.
		assertTrue(server.run("Alex: /loc mute Ghost").contains("§8Ghost §7is not online, muting anyways..."));
		assertTrue(server.run("Alex: /loc mute Ghost").contains("§8Ghost §7has alreadly been muted!"));
		assertTrue(server.run("Alex: /loc unmute Ghost").contains("§8Ghost §7has been unmuted!"));
		assertTrue(server.run("Alex: /loc unmute Ghost").contains("§8Ghost §7has never been muted!"));
	}

	@Test
	public void helpUsageAndNodes() {
		assertTrue(server.run("Alex: /loc help").contains("§8/loc unmute <username> §0- §7Re-allows a user to send location messages."));
		assertTrue(server.run("Alex: /loc spin").contains("[Alex] §7Invalid usage of command!"));
		// Steve has no node yet, so even his own /loc is refused; location.send.self then allows
		// it.
		assertTrue(server.run("Steve: /loc").contains("[Steve] §7You do not have permission to do this!"));
		assertTrue(server.run("Steve: /loc mute Alex").contains("[Steve] §7You do not have permission to do this!"));
		server.run("perm Steve location.send.self");
		assertTrue(server.run("Steve: /loc").contains("[Steve] §8Y: §764"));
	}
}
