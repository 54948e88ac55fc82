package unnamed;

public final class TileMap {

	// tile宽和高
	int width, height;
	
	// 方向(1,-1)
	int direction = 1;
	
	// 绘制坐标
	int posX, posY;
	
	int startX, startY;
	
	boolean dead = false;

	/**
	 * The width and height arguments are ignored; the size is always 10 by 10.
	 */
	public TileMap(int width, int height, int dx, int dy, boolean animate) {
		this.width = 10;
		this.height = 10;
		
		if (animate) {
			// 方向取反
			this.startX = this.width;
			this.startY = this.height;
			this.direction = -1;
		}
		
		this.posX = dx;
		this.posY = dy;
	}

}
