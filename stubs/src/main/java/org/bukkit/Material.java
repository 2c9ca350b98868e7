// Stand-in for the Bukkit API (org.bukkit.Material): the materials the plug-ins name or read from their
// configs, with their legacy numeric ids and max stack sizes.
package org.bukkit;

public enum Material {
	AIR(0, 0),
	STONE(1),
	DIRT(3),
	COBBLESTONE(4),
	CHEST(54),
	ENDER_CHEST(130),
	TRIPWIRE_HOOK(131),
	ANVIL(145),
	IRON_INGOT(265),
	GOLD_INGOT(266),
	DIAMOND(264),
	DIAMOND_SWORD(276, 1),
	STRING(287),
	BUCKET(325, 16),
	WATER_BUCKET(326, 1),
	LAVA_BUCKET(327, 1),
	REDSTONE(331),
	MILK_BUCKET(335, 1),
	PAPER(339),
	INK_SACK(351),
	EMERALD(388);

	private final int id;
	private final int maxStack;

	Material(int id) {
		this(id, 64);
	}

	Material(int id, int maxStack) {
		this.id = id;
		this.maxStack = maxStack;
	}

	public int getId() {
		return id;
	}

	public int getMaxStackSize() {
		return maxStack;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	public static Material getMaterial(String name) {
		try {
			return valueOf(name.toUpperCase());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
