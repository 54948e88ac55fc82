package unnamed;

/**
 * A recovery item from /bin/recovery.bin; uses is how many the player holds.
 */
public final class Upgrade {
	int hpRestore;
	int mpRestore;
	int price;
	int id;
	String name;
	/**
	 * Not set by the constructor, so a new item starts with 0 held.
	 */
	int uses;

	public Upgrade(int hpRestore, int mpRestore, int price, int id, String name) {
		this.hpRestore = hpRestore;
		this.mpRestore = mpRestore;
		this.price = price;
		this.id = id;
		this.name = name;
	}
}
