package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of an image like Graphics.drawRegion, in rows that sway sideways by up to
 * amplitude pixels as the frames go by; mirrored when mirror is set.
 */
public final class WaveRenderer {
	public static void drawWave(Graphics g, Image img, boolean mirror, int amplitude, int sx, int sy, int sw, int sh,
			int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// Resolves the anchor to a top-left corner, since each strip is drawn with anchor 20 (TOP
		// | LEFT).
		int left = (anchor & Graphics.HCENTER) != 0 ? x - sw / 2 : (anchor & Graphics.RIGHT) != 0 ? x - sw : x;
		int top = (anchor & Graphics.VCENTER) != 0 ? y - sh / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - sh : y;
		int frame = Engine.getInstance().getFrameCount();
		for (int row = 0; row < sh; row += 2) {
			// Example: amplitude 4 at row 0, frame 0 gives sin(0) = 0, no shift. The wave moves 2
			// rows per frame.
			int shift = (int) (amplitude * Math.sin((row + frame * 2) / 10.0));
			// Strips are 2 rows high; the last strip of an odd height is 1 row. Transform 2
			// mirrors each strip sideways.
			g.drawRegion(img, sx, sy + row, sw, Math.min(2, sh - row), mirror ? 2 : 0, left + shift, top + row, 20);
		}
	}
}
