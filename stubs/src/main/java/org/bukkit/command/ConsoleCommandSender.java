// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): the server console.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	/**
	 * Bukkit's console prints the message bare, without this prefix.
	 */
	public void sendMessage(String message) {
		server.print("[CONSOLE] " + message);
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean isOp() {
		return true;
	}

	public boolean hasPermission(String name) {
		return true;
	}
}
