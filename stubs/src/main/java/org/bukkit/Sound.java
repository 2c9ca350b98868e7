// Stand-in for the Bukkit API (org.bukkit.Sound): the sounds the plug-ins play.
package org.bukkit;

/**
 * Bukkit's enum has many more sounds.
 */
public enum Sound {
	FIREWORK_LAUNCH
}
