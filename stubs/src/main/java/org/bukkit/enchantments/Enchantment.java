// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): a handful of real enchantments by id.
package org.bukkit.enchantments;

public class Enchantment {

	private static final Enchantment[] KNOWN = {
			new Enchantment(0, "PROTECTION_ENVIRONMENTAL"),
			new Enchantment(16, "DAMAGE_ALL"),
			new Enchantment(19, "KNOCKBACK"),
			new Enchantment(20, "FIRE_ASPECT"),
			new Enchantment(32, "DIG_SPEED"),
			new Enchantment(34, "DURABILITY") };

	private final int id;
	private final String name;

	private Enchantment(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public static Enchantment getById(int id) {
		for (Enchantment e : KNOWN) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
