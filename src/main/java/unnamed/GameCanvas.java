/*
 * Full-screen canvas that turns key and touch input into bits of the static keyState mask, and
 * each bit stays set until the matching release. Digit keys 0 to 9 map to bits 1 to 512, * to
 * 1024, # to 2048, and the negative codes -1 to -7 to 4096 up to 262144. A touch press hits either
 * a row of five buttons, which set the bits of digits 1, 3, 7, 9 and 0, or one of two bottom
 * corner squares, which set the -6 and -7 bits. Painting and show and hide events are passed to
 * the Engine.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas {
	public static int screenHeight;
	public static int screenWidth;
	/**
	 * Width and height in pixels of the two bottom corner touch squares.
	 */
	private static int[] buttonSize = new int[]{60, 60};
	private Engine engine;
	public static int keyState;
	/**
	 * Last press position outside every touch button; a release outside them sets it to 0,0.
	 */
	private static int[] pointerPos = new int[2];
	GameCanvas(Engine engine) {
		pointerPos[0] = 0;
		pointerPos[1] = 1;
		this.setFullScreenMode(true);
		this.engine = engine;
		// Records the size at once, so the corner hit tests have screen dimensions before any
		// later size change.
		this.sizeChanged(this.getWidth(), this.getHeight());
	}

	/**
	 * Codes 48 to 57 are the characters 0 to 9, 42 is * and 35 is #; each code matches at most one
	 * branch across the chain and the switch.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == -1) {
			keyState |= 4096;
		} else if (keyCode == -2) {
			keyState |= 8192;
		} else if (keyCode == -3) {
			keyState |= 16384;
		} else if (keyCode == -4) {
			keyState |= 32768;
		} else if (keyCode == -5) {
			keyState |= 65536;
		} else if (keyCode == -6) {
			keyState |= 131072;
		} else if (keyCode == -7) {
			keyState |= 262144;
		}

		switch (keyCode) {
			case 35:
				keyState |= 2048;
				break;
			case 42:
				keyState |= 1024;
				break;
			case 48:
				keyState |= 1;
				break;
			case 49:
				keyState |= 2;
				break;
			case 50:
				keyState |= 4;
				break;
			case 51:
				keyState |= 8;
				break;
			case 52:
				keyState |= 16;
				break;
			case 53:
				keyState |= 32;
				break;
			case 54:
				keyState |= 64;
				break;
			case 55:
				keyState |= 128;
				break;
			case 56:
				keyState |= 256;
				break;
			case 57:
				keyState |= 512;
		}

	}

	protected final void keyReleased(int keyCode) {
		if (keyCode == -1) {
			// Each mask is the complement of the bit the press set, so -4097 is ~4096 and a
			// release clears only its own bit.
			keyState &= -4097;
		} else if (keyCode == -2) {
			keyState &= -8193;
		} else if (keyCode == -3) {
			keyState &= -16385;
		} else if (keyCode == -4) {
			keyState &= -32769;
		} else if (keyCode == -5) {
			keyState &= -65537;
		} else if (keyCode == -6) {
			keyState &= -131073;
		} else if (keyCode == -7) {
			keyState &= -262145;
		}

		switch (keyCode) {
			case 35:
				keyState &= -2049;
				break;
			case 42:
				keyState &= -1025;
				break;
			case 48:
				keyState &= -2;
				break;
			case 49:
				keyState &= -3;
				break;
			case 50:
				keyState &= -5;
				break;
			case 51:
				keyState &= -9;
				break;
			case 52:
				keyState &= -17;
				break;
			case 53:
				keyState &= -33;
				break;
			case 54:
				keyState &= -65;
				break;
			case 55:
				keyState &= -129;
				break;
			case 56:
				keyState &= -257;
				break;
			case 57:
				keyState &= -513;
		}

	}

	/**
	 * Each repaint sets the default font, draws background 0 through Engine.drawBackground, then
	 * draws the engine's overlay on top.
	 */
	protected final void paint(Graphics g) {
		g.setFont(Fonts.defaultFont);
		Engine.drawBackground(g, 0);
		this.engine.renderOverlay(g);
	}

	protected final void pointerPressed(int x, int y) {
		// The row starts at half the width minus 60, and each button is 21 by 23 with a 25-pixel
		// step and its top at getHeight2() minus 25: with width 240 the buttons start at x 60, 85,
		// 110, 135 and 160. Only the first matching area sets a bit.
		if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState |= 2;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 25, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState |= 8;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 50, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState |= 128;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 75, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState |= 512;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 100, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState |= 1;
		} else if (GameUtil.intersects(x, y, 0, screenHeight - buttonSize[1], buttonSize[0], buttonSize[1])) {
			keyState |= 131072;
		} else if (GameUtil.intersects(x, y, screenWidth - buttonSize[0], screenHeight - buttonSize[1], buttonSize[0], buttonSize[1])) {
			keyState |= 262144;
		} else {
			pointerPos[0] = x;
			pointerPos[1] = y;
		}
	}

	protected final void pointerReleased(int x, int y) {
		// Lifting the finger releases every touch button, wherever it is lifted.
		keyState &= ~(2 | 8 | 128 | 512 | 1 | 131072 | 262144);
		if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState &= -3;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 25, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState &= -9;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 50, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState &= -129;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 75, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState &= -513;
		} else if (GameUtil.intersects(x, y, (Engine.getWidth() >> 1) - 50 - 10 + 100, Engine.getHeight2() - 2 - 23, 21, 23)) {
			keyState &= -2;
		} else if (GameUtil.intersects(x, y, 0, screenHeight - buttonSize[1], buttonSize[0], buttonSize[1])) {
			keyState &= -131073;
		} else if (GameUtil.intersects(x, y, screenWidth - buttonSize[0], screenHeight - buttonSize[1], buttonSize[0], buttonSize[1])) {
			keyState &= -262145;
		} else {
			// Reached only when the release is outside every button.
			pointerPos[0] = 0;
			pointerPos[1] = 0;
		}

	}

	protected final void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Show and hide are forwarded so the engine sees visibility changes of this canvas as well as
	 * the MIDlet's own start and pause.
	 */
	protected final void showNotify() {
		this.engine.onShow();
	}

	protected final void hideNotify() {
		this.engine.onHide();
	}
}
