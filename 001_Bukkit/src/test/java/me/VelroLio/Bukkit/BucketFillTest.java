/*
 * Drives the BucketFill plugin end to end. Before each test, a ConsoleServer is built in a fresh
 * temporary folder, loads and enables the compiled classes, and joins an op player. Tests then
 * send command strings through run and assert on the returned text or on the config.yml the plugin
 * writes, so edits made in one test never reach another.
 */
package me.VelroLio.Bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ConsoleServer;

public class BucketFillTest {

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

	/**
	 * Re-reads the file on every call, so it reflects any edits made earlier in the same test.
	 */
	private String config() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/BucketFill/config.yml").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void firstStartWritesTheDefaults() throws Exception {
		assertTrue(config().startsWith("# BucketFill v1.0"));
		assertTrue(config().contains("default-fill: water"));
		assertTrue(config().contains("bucket-filled: '&7Your bucket has been filled!'"));
	}

	@Test
	public void fillsTheBucketInHandWithTheDefaultOrTheNamedLiquid() {
		// Worked case: slot 0 is set to id 325, and a plain /fill uses default-fill (water) and
		// leaves 326:0 x1; lava leaves 327 and milk leaves 335. The slot is set back to 325 before
		// each fill because the previous fill replaced it.
		server.run("slot Alex 0 325");
		// Removing every [INFO] log line leaves only the player's chat, so the reply must be
		// exactly one line.
		assertEquals("[Alex] §7Your bucket has been filled!\n", server.run("Alex: /fill").replaceAll("\\[INFO\\].*\n", ""));
		assertTrue(server.run("inv Alex").contains("slot 0: 326:0 x1"));
		server.run("slot Alex 0 325");
		server.run("Alex: /fill lava");
		assertTrue(server.run("inv Alex").contains("slot 0: 327:0 x1"));
		server.run("slot Alex 0 325");
		server.run("Alex: /fill milk");
		assertTrue(server.run("inv Alex").contains("slot 0: 335:0 x1"));
	}

	@Test
	public void fillsEverySingleEmptyBucketWithAll() {
		server.run("slot Alex 0 325");
		server.run("slot Alex 5 325");
		// Slot 7 holds three at once and must stay 325:0 x3, so 'all' fills only single buckets
		// and skips stacks.
		server.run("slot Alex 7 325 3");
		assertTrue(server.run("Alex: /fill all lava").contains("§7Your buckets have been filled!"));
		String inv = server.run("inv Alex");
		assertTrue(inv.contains("slot 0: 327:0 x1") && inv.contains("slot 5: 327:0 x1") && inv.contains("slot 7: 325:0 x3"));
		server.run("slot Alex 1 325");
		// 'all' works before or after the liquid, and on its own it falls back to the default,
		// giving 326.
		server.run("Alex: /fill milk all");
		assertTrue(server.run("inv Alex").contains("slot 1: 335:0 x1"));
		server.run("slot Alex 2 325");
		server.run("Alex: /fill all");
		assertTrue(server.run("inv Alex").contains("slot 2: 326:0 x1"));
	}

	@Test
	public void refusalsGetTheirMessages() throws Exception {
		server.run("slot Alex 0 325 2");
		assertTrue(server.run("Alex: /fill").contains("§7You cannot fill stacked buckets!"));
		// Id 1 replaces the bucket, so the hand holds no bucket for this refusal and the next.
		server.run("slot Alex 0 1");
		assertTrue(server.run("Alex: /fill water").contains("§7You don't have a bucket in hand!"));
		assertTrue(server.run("Alex: /fill all").contains("§7You don't have any buckets that can be filled!"));
		assertTrue(server.run("Alex: /fill all juice").contains("§7Invalid usage of command! Try '§8/fill help§7' for help!"));
		assertTrue(server.run("Alex: /fill juice").contains("§7Invalid usage of command!"));
		// An unknown liquid is written into default-fill on disk; once /fill reload re-reads it, a
		// plain /fill reaches the config error instead of filling.
		Files.write(new File(folder.getRoot(), "plugins/BucketFill/config.yml").toPath(), config().replace("default-fill: water", "default-fill: honey").getBytes(StandardCharsets.UTF_8));
		assertTrue(server.run("Alex: /fill reload").contains("§7config.yml has been reloaded!"));
		assertTrue(server.run("Alex: /fill").contains("§7Something went wrong in the config.yml!"));
	}

	@Test
	public void helpAndNodes() {
		assertTrue(server.run("Alex: /fill help").contains("§8/fill §0- §7Fills the bucket with the default liquid, water."));
		server.run("join Steve");
		server.run("slot Steve 0 325");
		// Steve joined without op, so he is refused until given bucketfill.water.hand, and that
		// node alone still does not open /fill help.
		assertTrue(server.run("Steve: /fill").contains("[Steve] §7You do not have permission to do that!"));
		server.run("perm Steve bucketfill.water.hand");
		assertTrue(server.run("Steve: /fill").contains("[Steve] §7Your bucket has been filled!"));
		assertTrue(server.run("Steve: /fill help").contains("You do not have permission"));
	}
}
