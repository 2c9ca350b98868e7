// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): every enchantment of the 1.7/1.8 game by id,
// under Bukkit's names.
package org.bukkit.enchantments;

public class Enchantment {

	private static final Enchantment[] KNOWN = {
			new Enchantment(0, "PROTECTION_ENVIRONMENTAL"),
			new Enchantment(1, "PROTECTION_FIRE"),
			new Enchantment(2, "PROTECTION_FALL"),
			new Enchantment(3, "PROTECTION_EXPLOSIONS"),
			new Enchantment(4, "PROTECTION_PROJECTILE"),
			new Enchantment(5, "OXYGEN"),
			new Enchantment(6, "WATER_WORKER"),
			new Enchantment(7, "THORNS"),
			new Enchantment(8, "DEPTH_STRIDER"),
			new Enchantment(16, "DAMAGE_ALL"),
			new Enchantment(17, "DAMAGE_UNDEAD"),
			new Enchantment(18, "DAMAGE_ARTHROPODS"),
			new Enchantment(19, "KNOCKBACK"),
			new Enchantment(20, "FIRE_ASPECT"),
			new Enchantment(21, "LOOT_BONUS_MOBS"),
			new Enchantment(32, "DIG_SPEED"),
			new Enchantment(33, "SILK_TOUCH"),
			new Enchantment(34, "DURABILITY"),
			new Enchantment(35, "LOOT_BONUS_BLOCKS"),
			new Enchantment(48, "ARROW_DAMAGE"),
			new Enchantment(49, "ARROW_KNOCKBACK"),
			new Enchantment(50, "ARROW_FIRE"),
			new Enchantment(51, "ARROW_INFINITE"),
			new Enchantment(61, "LUCK"),
			new Enchantment(62, "LURE") };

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

	/** As in Bukkit, an enchantment hashes by its id, so maps of them keep one order from run to run. */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Just the name; Bukkit gives "Enchantment[id, name]", so printed enchantment maps differ.
		return name;
	}
}
