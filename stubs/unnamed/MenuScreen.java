package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the phone's billing screen (the operator's payment SDK, which can't be had here).
 * It shows the offer's title and text; any key answers unpaid: onPayResult(false) on the scene it
 * was given, and the display goes back to the game. Nothing is ever charged, and only a test's own
 * call of answer(true) gives a paid answer.
 */
public final class MenuScreen extends Canvas {
	private final MIDlet midlet;
	private final Displayable back;
	private final String title;
	private final String text;
	private BattleScene listener;

	public MenuScreen(MIDlet midlet, Displayable back, String appCode, String channelCode, Object a5, Object a6,
			int count, String title, String text, String phone) {
		this.midlet = midlet;
		this.back = back;
		this.title = title;
		this.text = text;
	}

	public final void setNextScene(BattleScene listener) {
		this.listener = listener;
	}

	protected final void keyPressed(int keyCode) {
		this.answer(false);
	}

	public final void answer(boolean paid) {
		Display.getDisplay(this.midlet).setCurrent(this.back);
		if (this.listener != null) {
			this.listener.onPayResult(paid);
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0xffffff);
		g.drawString(this.title, this.getWidth() >> 1, 40, Graphics.TOP | Graphics.HCENTER);
		g.drawString(this.text, this.getWidth() >> 1, 70, Graphics.TOP | Graphics.HCENTER);
		g.drawString("\u672a\u652f\u4ed8\uff0c\u6309\u4efb\u610f\u952e\u8fd4\u56de", this.getWidth() >> 1, 110, Graphics.TOP | Graphics.HCENTER);
	}
}
