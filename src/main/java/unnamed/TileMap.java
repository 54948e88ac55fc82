/*
 * Holds a 10-by-10 tile size, a direction of 1 or -1, and an area size. In reveal mode, the fill
 * starts at the full tile size and the direction is -1.
 */
package unnamed;

public final class TileMap {

	// tile宽和高
	int width, height;
	
	// 方向(1,-1)
	int direction = 1;
	
	// 遮罩区域宽高
	int areaWidth, areaHeight;
	
	int fillWidth, fillHeight;
	
	boolean dead = false;

	public TileMap(int width, int height, int areaWidth, int areaHeight, boolean reveal) {
		this.width = 10;
		this.height = 10;
		
		if (reveal) {
			// 方向取反
			this.fillWidth = this.width;
			this.fillHeight = this.height;
			this.direction = -1;
		}
		
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
	}

}
