// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): the kinds of potion effect used.
package org.bukkit.potion;

public final class PotionEffectType {

	public static final PotionEffectType JUMP = new PotionEffectType("JUMP");

	private final String name;

	private PotionEffectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
