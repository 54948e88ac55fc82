package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view of one tile map: it owns the parsed .map, the trigger areas and the scroll position.
 * x and y are the top-left of the view in map pixels; width and height are the map's size.
 */
public final class Camera {
	public int x, y;
	public int width, height;
	private int viewX, viewY, viewWidth, viewHeight;
	private SpriteData map;
	/**
	 * Empty, not null, until set; after reset() it is null.
	 */
	private Hitbox[] conditions = new Hitbox[0];

	public Camera(String mapPath, String imageDir, boolean flag) throws Exception {
		this.map = MapLoader.loadMap(mapPath);
		int count = this.map.imageNames == null ? 0 : this.map.imageNames.length;
		this.map.images = new Image[count];
		for (int i = 0; i < count; i++) {
			this.map.images[i] = GameUtil.loadImage(imageDir + this.map.imageNames[i]);
		}
		// Map size in pixels, used to keep the view inside the map.
		this.width = this.map.columnCount * this.map.tileWidth;
		this.height = this.map.rowCount * this.map.tileHeight;
	}

	public final void setViewport(int x, int y, int w, int h) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/** Centres the view on a map point, kept inside the map. */
	public final void follow(int wx, int wy) {
		// Example: a 240-wide view on a 480-wide map at wx 460 gives min(340, 240) = 240. A map
		// narrower than the view gives 0.
		this.x = Math.max(0, Math.min(wx - (this.viewWidth >> 1), this.width - this.viewWidth));
		this.y = Math.max(0, Math.min(wy - (this.viewHeight >> 1), this.height - this.viewHeight));
	}

	/** The ground: every tile layer. */
	public final void drawBack(Graphics g) {
		if (this.map.masks == null) {
			return;
		}
		for (int layer = 0; layer < this.map.masks.length; layer++) {
			byte[] cells = this.map.masks[layer];
			// Each layer is (column, row, tile id) triples; tile id 0 is an empty cell.
			for (int i = 0; i < cells.length; i += 3) {
				if (cells[i + 2] != 0) {
					this.drawTile(g, cells[i], cells[i + 1], cells[i + 2], Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	/** The pieces larger than a cell, drawn over the actors, standing on their cell's bottom. */
	public final void drawFront(Graphics g) {
		if (this.map.offsets == null) {
			return;
		}
		// row + 1 with a BOTTOM anchor puts the piece's bottom on the bottom edge of its cell, so
		// tall pieces reach up into the cells above.
		for (int i = 0; i + 2 < this.map.offsets.length; i += 3) {
			this.drawTile(g, this.map.offsets[i], this.map.offsets[i + 1] + 1, this.map.offsets[i + 2], Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private void drawTile(Graphics g, int col, int row, int tileId, int anchor) {
		short[] tile = this.map.findRow(tileId);
		if (tile == null) {
			return;
		}
		int px = col * this.map.tileWidth - this.x + this.viewX;
		int py = row * this.map.tileHeight - this.y + this.viewY;
		// Skips tiles wholly outside the view. The py - tile[5] test covers bottom-anchored
		// pieces, which extend upward from py.
		if (px + tile[4] < this.viewX || px > this.viewX + this.viewWidth || py + tile[5] < this.viewY
				|| py - tile[5] > this.viewY + this.viewHeight) {
			return;
		}
		// tile[1] selects the image, tile[2..3] give the source corner and tile[4..5] the size.
		g.drawRegion(this.map.getImage(tile[1]), tile[2], tile[3], tile[4], tile[5], 0, px, py, anchor);
	}

	/** The map's collision rectangle that overlaps the probe, or null when the probe is free. */
	public final Hitbox findCollision(Hitbox probe) {
		if (this.map.cells == null) {
			return null;
		}
		// The first overlapping box found is returned, even when the probe overlaps more than one.
		for (int i = 0; i < this.map.cells.length; i++) {
			for (int k = 0; k < this.map.cells[i].length; k++) {
				Hitbox box = this.map.cells[i][k];
				if (GameUtil.overlaps(box.x, box.y, box.width, box.height, probe.x, probe.y, probe.width, probe.height)) {
					return box;
				}
			}
		}
		return null;
	}

	public final Hitbox[] getConditions() {
		return this.conditions;
	}

	public final void setConditions(Hitbox[] conditions) {
		this.conditions = conditions;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Drawing or collision tests after this fail, since map is null.
	 */
	public final void reset() {
		this.map = null;
		this.conditions = null;
	}
}
