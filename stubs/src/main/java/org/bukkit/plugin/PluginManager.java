// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager): the loaded plug-ins, their commands,
// and the @EventHandler methods of registered listeners, which fired events reach.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private final List<Object[]> handlers = new ArrayList<Object[]>();

	public void addPlugin(Plugin plugin, List<PluginCommand> pluginCommands) {
		plugins.add(plugin);
		commands.addAll(pluginCommands);
	}

	public Plugin getPlugin(String name) {
		for (Plugin p : plugins) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/** The command whose name or alias is the label. */
	public PluginCommand getCommand(String label) {
		for (PluginCommand c : commands) {
			if (c.matches(label)) {
				return c;
			}
		}
		return null;
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
				handlers.add(new Object[] { listener, m });
			}
		}
	}

	public void callEvent(Event event) {
		// Handlers run in registration order, with no EventPriority sorting and no ignoreCancelled
		// check, unlike Bukkit.
		for (Object[] h : new ArrayList<Object[]>(handlers)) {
			Method m = (Method) h[1];
			if (m.getParameterTypes()[0].isInstance(event)) {
				try {
					m.invoke(h[0], event);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					// A handler's exception is rethrown here and stops the later handlers, whereas
					// Bukkit logs it and goes on to the rest.
					throw new RuntimeException("Could not pass " + event.getClass().getSimpleName() + " to " + h[0].getClass().getName(), e.getCause());
				}
			}
		}
	}
}
