package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu and shop, drawn over the frozen map while GameState.debugMode and
 * GameState.paused are set.
 */
public final class BettingPanel {
	/** A revive is pending: the player died and the revive offer was shown. */
	static boolean debugMode;
	/** The shop offer being bought. */
	static int selectedItem;
	static String appCode, channelCode, supportPhone;
	private Image dimTile;

	public BettingPanel(Image dimTile) {
		this.dimTile = dimTile;
	}

	public final void handleInput(BattleScene scene) {
		if (Engine.getInstance().consumeKey(131072 | 262144)) {
			this.close();
		}
	}

	private void close() {
		GameState.debugMode = false;
		GameState.paused = false;
		if (MainMenu.musicOn) {
			Engine.getInstance().showMessage(GameState.musicPath, -1);
		}
	}

	public final void render(Graphics g, BattleScene scene) {
		for (int x = 0; x < Engine.getWidth(); x += this.dimTile.getWidth()) {
			for (int y = 0; y < Engine.getHeight2(); y += this.dimTile.getHeight()) {
				g.drawImage(this.dimTile, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
