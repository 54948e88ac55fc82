/*
 * Holds a mutable integer x, y pair that setPosition sets in one call.
 */
package unnamed;

public final class Point {
   public int x;
   public int y;

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
