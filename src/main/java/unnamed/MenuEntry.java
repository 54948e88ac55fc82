package unnamed;

/**
 * A quest of the player's quest log, from /bin/mission.bin.
 */
public final class MenuEntry {
	/**
	 * BettingPanel shows name as the quest row and text as its detail.
	 */
	int id;
	String name;
	String text;

	public MenuEntry(int id, String name, String text) {
		this.id = id;
		this.name = name;
		this.text = text;
	}
}
