/*
 * Holds one loaded sprite set: the tile layout, images keyed by id, rows looked up by their first
 * value, and per-cell hit boxes and masks.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class SpriteData {
    public short columnCount;
    public short rowCount;
    public byte tileWidth;
    public byte tileHeight;
    public byte[] mainIds;
    public byte[] imageIds;
    public String[] imageNames;
    public Image[] images;
    public short[][] rows;
    public short[] offsets;
    public short[][] extraRows;
    public Hitbox[][] cells;
    public byte[][] masks;

    /**
     * Finds the image with a matching id by linear scan; an unknown id falls back to images[0].
     */
    public final Image getImage(int imgId) {
        int idx = 0;
        int len = this.imageIds.length;
        for (int i = 0; i < len; ++i) {
            if (this.imageIds[i] == imgId) {
                idx = i;
                break;
            }
        }
        return this.images[idx];
    }

    /**
     * Returns the first row whose element 0 equals id, or null when no row does.
     */
    public final short[] findRow(int id) {
        int len = this.rows.length;
        for (int i = 0; i < len; ++i) {
            if (this.rows[i][0] == id) {
                return this.rows[i];
            }
        }
        return null;
    }
}
