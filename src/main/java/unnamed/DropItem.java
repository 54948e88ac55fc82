/*
 * Models one dropped pickup in a battle scene; render both draws it and, unless the game is
 * paused, advances it by one frame. An item starts flying with a random velocity and slows until
 * velY reaches 0. It then moves toward the player by 8 pixels per axis per frame. Reaching the
 * player's exact position applies a reward chosen by kind and posts a message. A growing double
 * ring is then drawn for a few frames before the item hides itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DropItem
{
  private int     posX;
  private int     posY;
  private int     velX;
  private int     velY;
  private int     kind;
  /**
   * Cleared when the collection ring has finished; after that render does nothing.
   */
  boolean         visible;
  private boolean launched;
  private boolean collected;
  private int     width;
  private int     height;
  private int     amount;
  
  /**
   * Starts the item flying, with velX and velY taken from GameUtil.randomInt with bounds of 8 and
   * 10 either side of zero.
   */
  public DropItem(final int kind, final int posX, final int posY, final int amount, final byte variant) {
    this.amount = amount;
    this.kind = kind;
    this.posX = posX;
    this.posY = posY;
    this.velX = GameUtil.randomInt(-8, 8);
    this.velY = GameUtil.randomInt(-10, 10);
    this.visible = true;
    this.launched = true;
    this.collected = false;
  }
  
  /**
   * Same as the other constructor but with bounds of 12 either side of zero for both velocities.
   */
  public DropItem(final int kind, final int posX, final int posY, final int amount) {
    this.amount = amount;
    this.kind = kind;
    this.posX = posX;
    this.posY = posY;
    this.velX = GameUtil.randomInt(-12, 12);
    this.velY = GameUtil.randomInt(-12, 12);
    this.visible = true;
    this.launched = true;
    this.collected = false;
  }
  
  public final void render(final Graphics graphics, final BattleScene battleScene) {
    if (!this.visible) {
      return;
    }
    // The two shadow draws meet at the item's screen point. Anchor 40 is BOTTOM|RIGHT for the
    // plain copy and 36 is BOTTOM|LEFT for the copy with transform 2, the mirror transform, which
    // gives a shadow symmetric about posX.
    if (this.launched && !this.collected) {
      final Graphics graphics2 = graphics;
      final Image shadowImage = GameState.shadowImage;
      final int n = 0;
      final int n2 = 0;
      final int width = GameState.shadowImage.getWidth();
      final int height = GameState.shadowImage.getHeight();
      final int n3 = 0;
      final int posX = this.posX;
      final BattleScene battleScene2 = battleScene;
      final int n4 = posX - battleScene2.getCamera().x;
      final int posY = this.posY;
      final BattleScene battleScene3 = battleScene;
      graphics2.drawRegion(shadowImage, n, n2, width, height, n3, n4, posY - battleScene3.getCamera().y, 40);
      final Graphics graphics3 = graphics;
      final Image shadowImage2 = GameState.shadowImage;
      final int n5 = 0;
      final int n6 = 0;
      final int width2 = GameState.shadowImage.getWidth();
      final int height2 = GameState.shadowImage.getHeight();
      final int n7 = 2;
      final int posX2 = this.posX;
      final BattleScene battleScene4 = battleScene;
      final int n8 = posX2 - battleScene4.getCamera().x;
      final int posY2 = this.posY;
      final BattleScene battleScene5 = battleScene;
      graphics3.drawRegion(shadowImage2, n5, n6, width2, height2, n7, n8, posY2 - battleScene5.getCamera().y, 36);
      final Graphics graphics4 = graphics;
      final Image coinImage = GameState.coinImage;
      // The coin sheet holds 25 equal frames side by side and kind selects one: a 250-wide sheet
      // gives 10-wide frames, and kind 23 starts at x 230.
      final int n9 = this.kind * GameState.coinImage.getWidth() / 25;
      final int n10 = 0;
      final int n11 = GameState.coinImage.getWidth() / 25;
      final int height3 = GameState.coinImage.getHeight();
      final int n12 = 0;
      final int n13 = this.posX;
      final BattleScene battleScene6 = battleScene;
      final int n14 = n13 - battleScene6.getCamera().x;
      final int posY3 = this.posY;
      final BattleScene battleScene7 = battleScene;
      // The coin, anchored BOTTOM|HCENTER, is lifted by |velY|*5 pixels plus half the shadow
      // height. So velY 10 raises it 50 pixels higher, and it settles once velY is 0.
      final int n15 = posY3 - battleScene7.getCamera().y - Math.abs(this.velY) * 5;
      graphics4.drawRegion(coinImage, n9, n10, n11, height3, n12, n14, n15 - GameState.shadowImage.getHeight() / 2, 33);
    }
    else if (this.launched && this.collected) {
      // A collected item draws a white outline and, one pixel outside it, a light-blue outline,
      // both centred on the position and sized by width and height.
      graphics.setColor(255, 255, 255);
      final Graphics graphics5 = graphics;
      final int n16 = this.posX - this.width / 2;
      final BattleScene battleScene8 = battleScene;
      final int n17 = n16 - battleScene8.getCamera().x;
      final int n18 = this.posY - this.height / 2;
      final BattleScene battleScene9 = battleScene;
      graphics5.drawArc(n17, n18 - battleScene9.getCamera().y, this.width, this.height, 0, 360);
      graphics.setColor(107, 232, 245);
      final Graphics graphics6 = graphics;
      final int n19 = this.posX - this.width / 2;
      final BattleScene battleScene10 = battleScene;
      final int n20 = n19 - battleScene10.getCamera().x - 1;
      final int n21 = this.posY - this.height / 2;
      final BattleScene battleScene11 = battleScene;
      graphics6.drawArc(n20, n21 - battleScene11.getCamera().y - 1, this.width + 2, this.height + 2, 0, 360);
    }
    final BattleScene battleScene12 = battleScene;
    final DropItem dropItem = this;
    // Pausing stops only the motion below; the item has already been drawn.
    if (GameState.paused) {
      return;
    }
    if (dropItem.launched && !dropItem.collected) {
      // While still flying the item scatters; once it lands it is pulled toward the player.
      if (dropItem.velY != 0) {
        // velY moves one step toward 0 each frame while velX stays constant: velX 2, velY 3 moves
        // by (2,3), (2,2), (2,1), then the item lands. An item launched with velY 0 lands at once
        // and never scatters.
        if (dropItem.velY > 0) {
          dropItem.posX += dropItem.velX;
          dropItem.posY += dropItem.velY;
          --dropItem.velY;
        }
        else if (dropItem.velY < 0) {
          dropItem.posX += dropItem.velX;
          dropItem.posY += dropItem.velY;
          ++dropItem.velY;
        }
      }
      else if (GameUtil.overlaps(dropItem.posX - 100, dropItem.posY - 100, 1000, 1000, battleScene12.player.posX, battleScene12.player.posY, 1000, 1000)) {
        // Once landed, the item homes on the player only while GameUtil.overlaps reports that the
        // two 1000-sized boxes meet; otherwise it stays where it is.
        if (dropItem.posX > battleScene12.player.posX) {
          dropItem.posX -= 8;
          if (dropItem.posX <= battleScene12.player.posX) {
            dropItem.posX = battleScene12.player.posX;
          }
        }
        else if (dropItem.posX < battleScene12.player.posX) {
          dropItem.posX += 8;
          if (dropItem.posX >= battleScene12.player.posX) {
            dropItem.posX = battleScene12.player.posX;
          }
        }
        if (dropItem.posY > battleScene12.player.posY) {
          dropItem.posY -= 8;
          if (dropItem.posY <= battleScene12.player.posY) {
            dropItem.posY = battleScene12.player.posY;
          }
        }
        else if (dropItem.posY < battleScene12.player.posY) {
          dropItem.posY += 8;
          if (dropItem.posY >= battleScene12.player.posY) {
            dropItem.posY = battleScene12.player.posY;
          }
        }
        // Collection needs an exact match on both axes, which the clamps above produce once each
        // remaining distance is 8 or less.
        if (dropItem.posY == battleScene12.player.posY && dropItem.posX == battleScene12.player.posX) {
          dropItem.collected = true;
          dropItem.width = 8;
          dropItem.height = 8;
          // Kinds 22, 23 and 24 add experience (only below level 99, followed by a level-up
          // check), gold and extraMp respectively. Any other kind adds amount to the level of the
          // item at that index in player.items.
          if (dropItem.kind == 22) {
            if (battleScene12.player.level < 99) {
              battleScene12.player.exp += dropItem.amount;
              battleScene12.player.checkLevelUp();
            }
          }
          else if (dropItem.kind == 23) {
            battleScene12.player.gold += dropItem.amount;
          }
          else if (dropItem.kind == 24) {
            battleScene12.player.extraMp += dropItem.amount;
          }
          else {
            final NamedValue namedValue = (NamedValue)battleScene12.player.items.elementAt(dropItem.kind);
            namedValue.level += dropItem.amount;
          }
          // The name is looked up in player.items by kind for every kind, including 22 to 24, so
          // player.items must have more than kind elements.
          battleScene12.addMessage("获得" + ((NamedValue)battleScene12.player.items.elementAt(dropItem.kind)).name + dropItem.amount);
        }
      }
    }
    else if (dropItem.launched && dropItem.collected) {
      // Width starts at 8 on collection and grows by 4 per frame, so rings of 8, 12 and 16 are
      // drawn and the item hides on the update that reaches 20.
      dropItem.width += 4;
      dropItem.height += 4;
      if (dropItem.width >= 18) {
        dropItem.visible = false;
      }
    }
  }
}
