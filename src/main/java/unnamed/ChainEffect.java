package unnamed;

/**
 * The drop fountain of a dead boss: Actor fills it, BattleScene spends and draws it.
 */
public final class ChainEffect {
	/**
	 * A plain holder: every field starts at false or 0 until Actor fills it.
	 */
	boolean active;
	int centerX, centerY;
	int effectA, effectB, effectC;
	int countA, countB, countC, countD, countE, countF;
	int amountD, amountE, amountF;
	int divisorD, divisorE, divisorF;
	int remaining;
}
