package unnamed;

/**
 * A recipe of /bin/compose.bin: an equipment piece of a type (1 weapon, 2 armour, 3 helm, 4 boots)
 * with the four stats columns 10 to 13 give. unlocked is 1 once the recipe can be equipped.
 */
public final class MissionSlot {
	/**
	 * BettingPanel compares this with the player's bonusSkillA..D to mark a piece as worn.
	 */
	int slotIndex;
	String name;
	int type;
	int atk, spd, def, mag;
	/**
	 * Not set by the constructor, so every recipe starts at 0, locked.
	 */
	int unlocked;
	String desc;

	/** Columns 2 to 9 are read by no part of the game. */
	public MissionSlot(int slotIndex, String name, int type, int c2, int c3, int c4, int c5, int c6, int c7,
			int c8, int c9, int atk, int spd, int def, int mag, String desc) {
		this.slotIndex = slotIndex;
		this.name = name;
		this.type = type;
		this.atk = atk;
		this.spd = spd;
		this.def = def;
		this.mag = mag;
		this.desc = desc;
	}
}
