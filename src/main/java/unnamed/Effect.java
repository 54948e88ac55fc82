/*
 * Holds one active effect at a map position with a kind and delay, its animation player reset to
 * sequence (0, 0).
 */
package unnamed;

public final class Effect {
	AnimPlayer anim;
	int posX;
	int posY;
	private int timer;
	boolean active;
	int kind;
	int delay;

	public Effect(final int posX, final int posY, final int kind) {
		this.kind = kind;
		this.anim = new AnimPlayer("/roleAndMap/texiao.ani", "/roleAndMap/");
		this.posX = posX;
		this.posY = posY;
		this.active = true;
		this.timer = 0;
		this.anim.resetSequence(0, 0);
	}
}
