package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. Game makes a scene current and then loads it; Engine updates, feeds input
 * to and paints the current one every frame.
 */
public interface Scene {
	/**
	 * Called after Game makes the scene current; unload runs only when another scene replaces it.
	 */
	void load();

	void unload();

	void handleInput();

	void update();

	void paint(Graphics g);
}
