/*
 * Checks the /flappy toggle through a ConsoleServer rebuilt for each test. Each use flips a player
 * between a JUMP effect at amplifier 4 and no effects, whether the player runs it or an op runs
 * the admin form on another online player, and permission nodes gate each form.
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

public class FlappyTest {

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
	}

	@Test
	public void togglesTheWings() {
		// The exact match pins the output to the log line plus one reply.
		assertEquals("[INFO] Alex issued server command: /flappy\n[Alex] §7Your wings have appeared!\n", server.run("Alex: /flappy"));
		assertTrue(server.run("status Alex").endsWith("effects: JUMP amplifier 4\n"));
		assertTrue(server.run("Alex: /flappy").contains("[Alex] §7Your wings have disappeared!"));
		// The second toggle clears the effect, leaving an empty effects list.
		assertTrue(server.run("status Alex").endsWith("effects:\n"));
	}

	@Test
	public void adminTogglesAnotherOnlinePlayer() {
		assertTrue(server.run("Alex: /flappy admin Steve").contains("[Steve] §7An external force has made your wings appear..."));
		assertTrue(server.run("status Steve").endsWith("effects: JUMP amplifier 4\n"));
		assertTrue(server.run("Alex: /flappy admin Steve").contains("[Steve] §7An external force has made your wings disappear..."));
		// Only online players can be targeted.
		assertTrue(server.run("Alex: /flappy admin Nobody").contains("[Alex] §4That player is not online!"));
	}

	@Test
	public void helpAndNodes() {
		assertTrue(server.run("Alex: /flappy help").contains("§7/flappy admin <player> §8- §4Toggles another's flappiness!"));
		assertTrue(server.run("Steve: /flappy").contains("[Steve] §4You do not have permission to do this!"));
		assertTrue(server.run("Steve: /flappy help").contains("[Steve] §4You do not have permission to do this!"));
		server.run("perm Steve flappy.player");
		assertTrue(server.run("Steve: /flappy").contains("[Steve] §7Your wings have appeared!"));
		// flappy.player covers the self toggle but not the admin form.
		assertTrue(server.run("Steve: /flappy admin Alex").contains("[Steve] §4You do not have permission to do this!"));
		// From the console, plain /flappy prints nothing at all.
		assertEquals("", server.run("/flappy"));
	}
}
