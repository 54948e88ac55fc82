/*
 * Shows a short text centred near the bottom of the screen in a fixed font and colour until 20
 * unpaused frames of drawing have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Toast {
   int y = 0;
   private String text;
   int life; //生命

   public Toast(String text) {
      this.y = Engine.getHeight2() - 35;
      this.text = text;
      this.life = 20; //20帧后消失
   }

   public final void draw(Graphics graphics) {
      if (this.life <= 0)
         return;

      graphics.setFont(Fonts.defaultFont);
      graphics.setColor(140, 99, 248);
      graphics.drawString(this.text, Engine.getWidth() >> 1, this.y,
            Graphics.HCENTER | Graphics.BASELINE);

      if (!GameState.paused) {
         // Only unpaused frames count down, so a toast stays visible for the whole pause.
         this.life--;
      }
   }
}
