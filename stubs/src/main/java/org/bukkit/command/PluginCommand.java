// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a command from a plugin.yml, with its
// aliases, run by the plug-in itself unless another executor is set.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin owner;
	private final List<String> aliases;
	private CommandExecutor executor;

	public PluginCommand(String name, List<String> aliases, Plugin owner) {
		super(name);
		this.aliases = aliases;
		this.owner = owner;
		this.executor = owner;
	}

	public boolean matches(String label) {
		if (getName().equalsIgnoreCase(label)) {
			return true;
		}
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(label)) {
				return true;
			}
		}
		return false;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor == null ? owner : executor;
	}

	/** Runs the command; when it returns false the sender is sent its usage, "/<name>", as Bukkit does. */
	public boolean execute(CommandSender sender, String label, String[] args) {
		// Unlike Bukkit, there is no permission check, and the executor's exceptions are not
		// wrapped in CommandException.
		if (!executor.onCommand(sender, this, label, args)) {
			sender.sendMessage("/" + getName());
			return false;
		}
		return true;
	}
}
