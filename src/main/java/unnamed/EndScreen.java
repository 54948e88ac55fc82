package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene 8: the ending when GameState.hasTutorial is set, else game over. After a short wait any key
 * clears the game and goes back to the main menu.
 */
public final class EndScreen implements Scene {
	private int frames;

	public final void load() {
		this.frames = 0;
		// The revive offer hid the game canvas, and hiding opens the in-game menu (Engine.onHide):
		// the game is over, so no menu may stay open into the next game.
		GameState.debugMode = false;
		GameState.paused = false;
		Engine.getInstance().stopMusic();
		Engine.clearInput();
	}

	public final void unload() {
	}

	public final void handleInput() {
		// Keys are ignored for the first ten updates, the same moment the prompt appears.
		if (this.frames > 10 && Engine.getInstance().hasInput()) {
			Engine.clearInput();
			// The game state is cleared before the main menu is built, so a new game starts fresh.
			GameState.reset();
			Game.instance.setScene((byte) 2, true);
		}
	}

	public final void update() {
		this.frames++;
	}

	public final void paint(Graphics g) {
		Engine.drawBackground(g, 0);
		g.setColor(0xffffff);
		g.drawString(GameState.hasTutorial ? "\u606d\u559c\u901a\u5173" : "\u6e38\u620f\u7ed3\u675f", Engine.getWidth() >> 1,
				Engine.getHeight2() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
		if (this.frames > 10) {
			g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", Engine.getWidth() >> 1, Engine.getHeight2() / 2 + 10,
					Graphics.TOP | Graphics.HCENTER);
		}
	}
}
