/*
 * Transition screen shown between scenes. load picks a random tip, wraps it to 200 pixels and
 * loads the icon. update adds 10 to progress per frame, and once progress passes 100 it asks Game
 * to switch to the scene held in state. paint reads tipLines and loadingIcon, so load must run
 * first; unload drops both.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class LoadingScreen implements Scene, Runnable {

	// 载入百分比
	private int progress;

	/**
	 * Scene id handed to Game.setScene when loading finishes. The value 1 switches on the first
	 * update and draws nothing.
	 */
	public byte state;

	/**
	 * Passed unchanged as the second argument of setScene.
	 */
	public boolean viaLoading;

	private String[] tipLines;

	/* loading font */
	private static Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// 载入图标
	private Image loadingIcon;

	public LoadingScreen() {
	}

	public final void load() {
		/* set progress to 0 */
		progress = 0;

		tipLines = null;
		// randomInt(0, 9) picks one of ten tip indices.
		String str = GameState.getInstance().getTip(GameUtil.randomInt(0, 9));
		if (str == null || str.equals("")) {
			tipLines = new String[]{""};
		} else {
			String[] lines = null;
			StringBuffer buffer = new StringBuffer("");

			// 按显示宽度拆分成多行
			for (int i = 0; i < str.length(); i++) {
				buffer.append(str.charAt(i));
				// Wraps the same way as GameUtil.wrapText, but with this screen's small system
				// font and a fixed width of 200 pixels.
				if (font.stringWidth(buffer.toString()) > 200) {
					buffer.deleteCharAt(buffer.length() - 1);

					if (lines == null) {
						lines = new String[1];
					} else {
						String[] newArray = new String[lines.length + 1];
						System.arraycopy(lines, 0, newArray, 0, lines.length);
						lines = newArray;
					}
					lines[lines.length - 1] = buffer.toString();

					buffer.delete(0, buffer.length());

					// 重新检查刚被删除的字符
					i--;
				}
			}

			if (buffer.length() > 0) {
				if (lines == null) {
					lines = new String[1];
				} else {
					String[] newArray = new String[lines.length + 1];
					System.arraycopy(lines, 0, newArray, 0, lines.length);
					lines = newArray;
				}
				lines[lines.length - 1] = buffer.toString();
			}

			tipLines = lines;
		}

		try {
			loadingIcon = Image.createImage("/menu/loading.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void unload() {
		tipLines = null;
		loadingIcon = null;
	}

	public final void handleInput() {

	}

	public final void update() {
		/* state 1 finishes at once, others advance by 10% per frame */
		if (state == 1) {
			// Jumping straight to 110 passes the > 100 test in this same call.
			progress = 100 + 10;
		} else {
			progress += 10;
		}

		// Starting from 0, ten updates reach 100, and the eleventh reaches 110 and switches
		// scenes.
		if (progress > 100) {
			Game.instance.setScene(state, viaLoading);
		}
	}

	public final void paint(Graphics g) {
		g.setFont(font);

		// state 1 draws nothing
		if (state == 1) {
			return;
		}

		/* clear screen and draw loading text */
		g.setColor(0x000000);
		g.fillRect(0, 0, Engine.getWidth(), Engine.getHeight2());

		g.setColor(0xffffff);
		// A progress of exactly 100 is shown as 95, so neither the text nor the bar reads 100
		// before the switch.
		g.drawString("正在加载" + (progress == 100 ? 95 : progress) + "%",
				Engine.getWidth() >> 1, Engine.getHeight2() - 50,
				Graphics.BASELINE | Graphics.HCENTER);

		// 绘制提示文字
		for (int i = 0; i < tipLines.length; i++) {
			g.drawString(tipLines[i], Engine.getWidth() >> 1, 10
					+ font.getHeight() * i, Graphics.TOP
					| Graphics.HCENTER);
		}

		// The red bar starts at the icon's left edge and grows to (icon width / 10) * percent /
		// 10. For example, a 120-pixel icon at 50 percent gives 12 * 50 / 10 = 60 pixels.
		g.setColor(0xff0000);
		/* draw loading bar */
		g.fillRoundRect(
				(Engine.getWidth() - loadingIcon.getWidth() >> 1),
				Engine.getHeight2() - 42, (loadingIcon.getWidth() / 10
						* (progress == 100 ? 95 : progress) / 10), 4, 8,
				8);
		// 绘制loading图标
		g.drawImage((loadingIcon), (Engine.getWidth() >> 1),
				Engine.getHeight2() - 45, Graphics.TOP
						| Graphics.HCENTER);
	}

	public void run() {
	}
}
