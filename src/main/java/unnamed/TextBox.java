/*
 * Wraps text into a Vector of display lines and paints them clipped to a fixed box, with black
 * outlines per character and colour markers. addText only appends, and paint draws whatever is
 * stored. When the lines fill the box or overflow it, paint shifts them by scrollOffset and
 * scrolls either one pixel per call or one line per call according to scrollMode, which the caller
 * sets. When they fit, they are centred vertically and scrollOffset is ignored. isAtBottom reads
 * the line count recorded by the last paint without auto-scroll, so it needs such a paint first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
   private Vector lines;
   private Font font;
   private int x;
   private int y;
   private int width;
   private int height;
   /**
    * Pixels added to every line's y in the scrolling layout. At 0 the first line sits at the top,
    * negative values move the text up, and auto-scroll resets the offset to height so the text
    * re-enters from below.
    */
   private int scrollOffset;
   private int textColor;
   /**
    * Read on each manual-scroll paint: -2 moves one line down, -1 moves one line up and any other
    * value holds. paint never resets it, so a value left set keeps stepping on every paint until
    * the end is reached.
    */
   int scrollMode;
   /**
    * Set only by manual-scroll paints, and isAtBottom relies on it.
    */
   private int lineCount;
   /**
    * Private and only ever set to true in the constructor, so the per-character outlined path is
    * the one that runs.
    */
   private boolean outlined;

   public TextBox(int x, int y, int width, int height) {
      this.lines = new Vector();
      this.textColor = 16777215;
      // Face 0, style 0 and size 8 are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
      this.font = Font.getFont(0, 0, 8);
      this.scrollOffset = 0;
      this.outlined = true;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.setFont(this.font);
   }

   public final void setTextColor(int color) {
      this.textColor = color;
   }

   public final void setFont(Font font) {
      this.font = font;
      this.font.getHeight();
   }

   /**
    * Breaks text into lines no wider than width - 6 and appends them to the ones already stored. A
    * newline ends a line.
    */
   public final void addText(String text) {
      // Six pixels are kept spare, so a box 100 wide wraps at 94.
      int wrapWidth = this.width - 6;
      Font textFont = this.font;
      String s1 = text;
      TextBox box = this;
      new Vector();
      char[] cs = s1.toCharArray();
      StringBuffer buffer = new StringBuffer(10);
      byte flag = 0;
      int length = cs.length;
      for (int index = 0; index < length; ++index) {
         char ch = cs[index];
         switch (ch) {
            case '\n':
               // A newline pushes the current buffer even when it is empty, so two newlines in a
               // row leave a blank line. A carriage return is skipped.
               flag = 1;
               break;
            case '\r':
               break;
            default:
               buffer.append(ch);
               // Measures the whole buffer every time, so the wrapping cost grows with line
               // length.
               int lineWidth = textFont.stringWidth(buffer.toString());
               // Drops the character that overflowed and steps back so it begins the next line. A
               // single character wider than the box keeps a line of its own.
               if (buffer.length() > 1 && lineWidth > wrapWidth) {
                  flag = 1;
                  buffer.deleteCharAt(buffer.length() - 1);
                  --index;
               }
               // Flushes the tail at the last character. If that character overflows, index steps
               // back first and the shortened line is pushed. The loop then re-reads the
               // character, and this check pushes it as a one-character line.
               if (index == length - 1) {
                  flag = 1;
               }
         }
         if (flag != 0) {
            box.lines.addElement(buffer.toString());
            buffer = new StringBuffer(10);
            flag = 0;
         }
      }
   }

   public final void paint(Graphics graphics, boolean autoScroll) {
      graphics.setColor(this.textColor);
      graphics.setFont(this.font);
      // Copies the Vector into an array once, so the loops below index it directly.
      String[] textLines = new String[this.lines.size()];

      int lineIndex;
      for(lineIndex = 0; lineIndex < this.lines.size(); ++lineIndex) {
         textLines[lineIndex] = (String)this.lines.elementAt(lineIndex);
      }

      graphics.setClip(this.x, this.y, this.width, this.height);
      // Starts white on each paint and carries across characters and lines, so a marker opened on
      // one line keeps the following lines red until a closing marker appears.
      int glyphColor = 16777215;
      // With font height 12 and box height 60, five lines (60 pixels) take the scrolling layout.
      // Four lines (48 pixels) are centred with a (60 - 48) / 2 = 6 pixel top margin.
      if (textLines.length * this.font.getHeight() >= this.height) {
         for(lineIndex = 0; lineIndex < textLines.length; ++lineIndex) {
            if (this.outlined) {
               for(int charIndex = 0; charIndex < textLines[lineIndex].length(); ++charIndex) {
                  // '<' and the CJK open bracket turn the glyphs red, and '>' and the close
                  // bracket turn them white again. The markers are not drawn, but they still
                  // count in x positions.
                  if (textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("<") || textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("\u300a")) {
                     glyphColor = 16711680;
                  } else if (textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith(">") || textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("\u300b")) {
                     glyphColor = 16777215;
                  } else {
                     // Four black copies offset by one pixel form the outline, then the glyph
                     // itself goes on top in white, or red between markers; the chosen colour
                     // affects only non-outlined text.
                     graphics.setColor(0);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.scrollOffset + this.y + lineIndex * this.font.getHeight() + 1, 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.scrollOffset + this.y + lineIndex * this.font.getHeight() - 1, 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)) + 1, this.scrollOffset + this.y + lineIndex * this.font.getHeight(), 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)) - 1, this.scrollOffset + this.y + lineIndex * this.font.getHeight(), 20);
                     graphics.setColor(glyphColor);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.scrollOffset + this.y + lineIndex * this.font.getHeight(), 20);
                  }
               }
            } else {
               // The plain path draws each line whole in textColor, markers included.
               graphics.drawString(textLines[lineIndex], this.x, this.scrollOffset + this.y + lineIndex * this.font.getHeight(), 20);
            }
         }

         if (autoScroll) {
            // Moves the text up one pixel per paint until it has fully left the top, then restarts
            // it from below. With 10 lines, font height 12 and a box of 60, 5 lines show and the
            // limit is (10 - 5) * 12 + 60 = 120, so the offset runs from 0 to -120 and then jumps
            // to 60.
            if (-1 * this.scrollOffset < (textLines.length - this.height / this.font.getHeight()) * this.font.getHeight() + this.height) {
               --this.scrollOffset;
            } else {
               this.scrollOffset = this.height;
            }
         } else {
            this.lineCount = textLines.length;
            if (-1 * this.scrollOffset < (textLines.length - this.height / this.font.getHeight()) * this.font.getHeight()) {
               // Down arrow near the bottom-right corner, shown while lines remain below the box.
               graphics.fillTriangle(this.x + this.width - 3, this.y - 10 + this.height, this.x + this.width, this.y - 10 + this.height - 5, this.x + this.width - 6, this.y - 10 + this.height - 5);
            }

            if (this.scrollOffset != 0) {
               // Up arrow near the top-right corner, shown whenever the text is scrolled.
               graphics.fillTriangle(this.x + this.width - 3, this.y + 10, this.x + this.width, this.y + 10 + 5, this.x + this.width - 6, this.y + 10 + 5);
            }

            // Stepping happens after drawing, so the new offset shows on the next paint. -2 stops
            // once the last line is in view, and -1 stops at offset 0.
            if (this.scrollMode == -2) {
               if (-1 * this.scrollOffset < (textLines.length - this.height / this.font.getHeight()) * this.font.getHeight()) {
                  this.scrollOffset -= this.font.getHeight();
               }
            } else if (this.scrollMode == -1 && this.scrollOffset < 0) {
               this.scrollOffset += this.font.getHeight();
            }
         }
      } else {
         // The text fits, so the lines are centred as one block and scrollOffset is ignored.
         for(lineIndex = 0; lineIndex < textLines.length; ++lineIndex) {
            if (this.outlined) {
               for(int charIndex = 0; charIndex < textLines[lineIndex].length(); ++charIndex) {
                  if (textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("<") || textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("\u300a")) {
                     glyphColor = 16711680;
                  } else if (textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith(">") || textLines[lineIndex].substring(charIndex, charIndex + 1).endsWith("\u300b")) {
                     glyphColor = 16777215;
                  } else {
                     graphics.setColor(0);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex + 1, 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex - 1, 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)) + 1, this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex, 20);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)) - 1, this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex, 20);
                     graphics.setColor(glyphColor);
                     graphics.drawString(textLines[lineIndex].substring(charIndex, charIndex + 1), this.x + this.font.stringWidth(textLines[lineIndex].substring(0, charIndex)), this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex, 20);
                  }
               }
            } else {
               graphics.drawString(textLines[lineIndex], this.x, this.y + (this.height - textLines.length * this.font.getHeight()) / 2 + this.font.getHeight() * lineIndex, 20);
            }
         }
      }

      // Restores a full-screen clip so that later drawing is not confined to the box.
      graphics.setClip(0, 0, Engine.getWidth(), Engine.getHeight2());
   }

   public final boolean isAtBottom() {
      // With 10 lines, font height 12 and a box of 60, this needs an offset of -60 or lower. With
      // lineCount 0, before any manual paint, the limit is negative and this returns true at
      // offset 0.
      return -1 * this.scrollOffset >= (this.lineCount - this.height / this.font.getHeight()) * this.font.getHeight();
   }
}
