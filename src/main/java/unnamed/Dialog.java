/*
 * Shows one of three panels on screen: a talk box with a portrait and name tag, a centered choice
 * menu, or a short centered message that closes by itself. The flags visible, menuMode and
 * messageMode together pick which one paint and handleInput serve, and each show method sets them
 * to one combination. A caller opens a panel with showWithFace, showMenu or showMessage, then
 * calls handleInput and paint each frame. Results come back through the public confirmed, chosen
 * and messageMode fields and getChoice. drawFrame gives all three panels the same tiled, bordered
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {

    /**
     * Scrolling text area for the talk box and the message box; showWithFace and showMessage each
     * replace it with a new one, showMenu leaves it alone.
     */
    private TextBox panel;
    /**
     * True while the talk box is up; showMenu and showMessage set it false because their paint and
     * input branches require it false.
     */
    private boolean visible;
    private boolean faceOnRight;
    private String text;
    private Image face;
    private String name;
    private int nameColor;
    private int nameWidth;
    private int lineHeight;
    private String[] options;
    private int[] optionValues;
    private String title;
    /**
     * Highest option index, used only for the menu height; options.length still sets how many rows
     * are drawn and how the selection wraps.
     */
    private byte lastOptionIndex;
    /**
     * Menu cursor, kept between 0 and options.length - 1 by the wrap-around in handleInput.
     */
    private int selectedOption;
    private int chosenValue;
    private boolean menuMode;
    private int x;
    private int y;
    private int width;
    private int height;
    private int itemHeight;
    public boolean chosen;
    public boolean messageMode;
    /**
     * Paint calls left before a message closes itself; showMessage sets it to 30.
     */
    private int closeTimer;
    /**
     * Style 1 draws the message as a single line; any other value draws the wrapped messageLines.
     */
    private int messageStyle;
    private String[] messageLines;
    public boolean confirmed;

    /**
     * Opens the talk box at height y across the given width. The text goes into a new TextBox
     * inset 12 px on each side and 56 px tall inside a 60 px frame, and nameColor is used for both
     * the text and the name tag. The mode and unused arguments are not read. A nonzero rightFlag
     * puts the portrait on the right and the name tag on the left.
     */
    public final void showWithFace(int mode, int y, int width, int unused, String text, int nameColor, int rightFlag, String faceId, String name) {
        if (this.panel != null) {
            this.panel = null;
        }
        this.panel = new TextBox(12, y + 2, width - 24, 56);
        this.panel.addText(text);
        this.panel.setTextColor(nameColor);
        this.name = name;
        this.nameColor = nameColor;
        // Name width and line height size the name tag that paint draws above the box.
        this.nameWidth = Fonts.defaultFont.stringWidth(name);
        this.lineHeight = Fonts.defaultFont.getHeight();
        this.x = 0;
        this.y = y;
        this.width = width;
        this.height = 60;
        this.visible = true;
        this.menuMode = false;
        this.messageMode = false;
        this.confirmed = false;
        this.text = text;
        if (rightFlag == 0) {
            this.faceOnRight = false;
        } else {
            this.faceOnRight = true;
        }
        this.face = null;

        // Portrait lookup: a name ending in one of ten fixed suffixes selects face1 to face10 in
        // /roleAndMap/; otherwise faceId, if longer than one character, names the file. Any load
        // failure is printed and leaves face null, which paint skips.
        try {
            if (name.endsWith("\u5218\u5907")) {
                this.face = GameUtil.loadImage("/roleAndMap/face1.ps");
                return;
            }
            if (name.endsWith("\u5173\u7fbd")) {
                this.face = GameUtil.loadImage("/roleAndMap/face2.ps");
                return;
            }
            if (name.endsWith("\u5f20\u98de")) {
                this.face = GameUtil.loadImage("/roleAndMap/face3.ps");
                return;
            }
            if (name.endsWith("\u8bf8\u845b\u4eae")) {
                this.face = GameUtil.loadImage("/roleAndMap/face4.ps");
                return;
            }
            if (name.endsWith("\u66f9\u64cd")) {
                this.face = GameUtil.loadImage("/roleAndMap/face5.ps");
                return;
            }
            if (name.endsWith("\u5b59\u575a")) {
                this.face = GameUtil.loadImage("/roleAndMap/face6.ps");
                return;
            }
            if (name.endsWith("\u9ec4\u76d6")) {
                this.face = GameUtil.loadImage("/roleAndMap/face7.ps");
                return;
            }
            if (name.endsWith("\u7518\u5b81")) {
                this.face = GameUtil.loadImage("/roleAndMap/face8.ps");
                return;
            }
            if (name.endsWith("\u8c82\u8749")) {
                this.face = GameUtil.loadImage("/roleAndMap/face9.ps");
                return;
            }
            if (name.endsWith("\u9752\u9f99")) {
                this.face = GameUtil.loadImage("/roleAndMap/face10.ps");
                return;
            }
            // A faceId naming a .png is read as its .ps counterpart: for "a.png" the text before
            // "png" is "a.", giving "a.ps". Anything after "png" is dropped as well.
            if (faceId.length() > 1) {
                int idx;
                if ((idx = faceId.indexOf("png")) != -1) {
                    String base = faceId.substring(0, idx);
                    faceId = new StringBuffer(String.valueOf(base)).append("ps").toString();
                }
                try {
                    this.face = GameUtil.loadImage(new StringBuffer("/roleAndMap/").append(faceId).toString());
                    return;
                } catch (Exception e) {
                    Exception err = e;
                    e.printStackTrace();
                    return;
                }
            }
            return;
        } catch (Exception e) {
            Exception err = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * True only while the talk box is open; menus and messages report through chosen and
     * messageMode instead.
     */
    public final boolean isActive() {
        return this.visible;
    }

    /**
     * Drops the panel and portrait references without changing any mode flag.
     */
    public final void dismiss() {
        this.panel = null;
        this.face = null;
    }

    /**
     * Sets up a centered menu: the title takes the first row and options follow one row each,
     * every row at least 20 px tall. With a 20 px row and lastIndex 3 the frame is 80 px tall and
     * its top sits at (screen height - 100) / 2. The selection starts at 0 and chosen stays false
     * until a choice is made.
     */
    public final void showMenu(String[] items, int lastIndex, int[] values, String title, int width) {
        this.options = items;
        // Stored as a byte, so lastIndex has to stay within byte range.
        this.lastOptionIndex = (byte) lastIndex;
        this.optionValues = values;
        this.title = title;
        this.itemHeight = Fonts.defaultFont.getHeight();
        if (this.itemHeight <= 20) {
            this.itemHeight = 20;
        }
        this.height = this.itemHeight * (this.lastOptionIndex + 1);
        this.width = width;
        this.y = (Engine.getHeight2() - this.height - this.itemHeight) / 2;
        this.x = (Engine.getWidth() - width) / 2;
        this.menuMode = true;
        this.visible = false;
        this.messageMode = false;
        this.chosen = false;
        this.selectedOption = 0;
    }

    /**
     * Prepares a message box of the given size, which closes after 30 paint calls or on the
     * confirm key. For any style but 1, the text is wrapped greedily to width - 5 pixels into
     * messageLines. With width 40 (maxW 35) and 12 px glyphs, "ABCD" gives "AB" (24 px) and then
     * "CD", since "ABC" at 36 px overflows.
     */
    public final void showMessage(int width, int height, String text, int style) {
        this.messageStyle = style;
        this.visible = false;
        this.menuMode = false;
        this.messageMode = true;
        this.width = width;
        this.height = height;
        this.text = null;
        this.text = text;
        this.closeTimer = 30;
        this.itemHeight = Fonts.defaultFont.getHeight();
        if (this.itemHeight <= 20) {
            this.itemHeight = 20;
        }
        if (this.messageStyle != 1) {
            this.messageLines = null;
            int maxW = width - 5;
            String msg = text;
            String[] lineArray;
            // A width of 5 or less yields no lines; null or empty text yields one empty line.
            if (maxW <= 0) {
                lineArray = null;
            } else if (msg == null || msg.equals("")) {
                lineArray = new String[]{""};
            } else {
                String[] lines = null;
                StringBuffer buf = new StringBuffer("");
                for (int i = 0; i < msg.length(); i++) {
                    buf.append(msg.charAt(i));
                    // Greedy wrap: when adding a character overflows the width, that character is
                    // pushed back (i--) and starts the next line. One character alone wider than
                    // maxW keeps its own line.
                    if (buf.length() > 1 && Fonts.defaultFont.stringWidth(buf.toString()) > maxW) {
                        buf.deleteCharAt(buf.length() - 1);
                        int sz;
                        String[] tmp;
                        // Each finished line grows the array by one slot, copying the earlier
                        // lines over.
                        if (lines == null) {
                            tmp = new String[1];
                            sz = 0;
                        } else {
                            tmp = new String[lines.length + 1];
                            System.arraycopy(lines, 0, tmp, 0, lines.length);
                            sz = lines.length;
                        }
                        int tmpLen = sz;
                        lines = tmp;
                        tmp[tmpLen] = buf.toString();
                        buf.delete(0, buf.length());
                        i--;
                    }
                }
                // Whatever remains after the last overflow becomes the final line.
                if (buf.length() > 0) {
                    int sz;
                    String[] tmp;
                    if (lines == null) {
                        tmp = new String[1];
                        sz = 0;
                    } else {
                        tmp = new String[lines.length + 1];
                        System.arraycopy(lines, 0, tmp, 0, lines.length);
                        sz = lines.length;
                    }
                    int tmpLen = sz;
                    lines = tmp;
                    tmp[tmpLen] = buf.toString();
                }
                lineArray = lines;
            }
            this.messageLines = lineArray;
        }
        if (this.panel != null) {
            this.panel = null;
        }
        // The panel is centered on screen, inset 3 px on each side inside the message frame, with
        // white text.
        this.panel = new TextBox((Engine.getWidth() - width >> 1) + 3, (Engine.getHeight2() - height >> 1) + 3, width - 6, height - 6);
        this.panel.addText(text);
        this.panel.setTextColor(16777215);
    }

    /**
     * Draws whichever panel the mode flags select. In message mode it also counts closeTimer down,
     * so a message's lifetime is measured in paint calls, not input calls.
     */
    public final void paint(Graphics g) {
        g.setFont(Fonts.defaultFont);
        g.setFont(Fonts.defaultFont);
        if (this.visible && !this.menuMode && !this.messageMode) {
            drawFrame(g, GameState.boxFrameImage, this.x, this.y, this.width, this.height);
            this.panel.paint(g, false);
            // With the portrait on the right, its bottom-right corner (anchor 40) sits on the box
            // top at the screen edge and the name tag goes at the left. Otherwise the portrait's
            // bottom-left corner (anchor 36) sits at x 5 and the tag is flush with the right edge.
            // The tag is nameWidth + 30 wide and ends at the box top; the name is centered on a
            // baseline 8 px above the box.
            if (this.faceOnRight) {
                if (this.face != null) {
                    g.drawImage(this.face, Engine.getWidth() - 5, this.y, 40);
                }
                g.setColor(this.nameColor);
                drawFrame(g, GameState.boxFrameImage, this.x, this.y - this.lineHeight - 10, this.nameWidth + 30, this.lineHeight + 10);
                g.drawString(this.name, this.x + (this.nameWidth + 30) / 2, this.y - 8, 65);
                return;
            }
            if (this.face != null) {
                g.drawImage(this.face, 5, this.y, 36);
            }
            g.setColor(this.nameColor);
            drawFrame(g, GameState.boxFrameImage, Engine.getWidth() - this.nameWidth - 30, this.y - this.lineHeight - 10, this.nameWidth + 30, this.lineHeight + 10);
            g.drawString(this.name, Engine.getWidth() - (this.nameWidth + 30) / 2, this.y - 8, 65);
            return;
        }
        // Menu rows: the title is centered in row 0 and option i in row i + 1, each at y +
        // itemHeight / 2 plus its row offset, anchored top-center.
        if (this.menuMode && !this.visible && !this.messageMode) {
            g.setFont(Fonts.defaultFont);
            drawFrame(g, GameState.boxFrameImage, this.x, this.y, this.width, this.height);
            g.setColor(16777215);
            g.drawString(this.title, Engine.getWidth() >> 1, this.y + this.itemHeight / 2, 17);
            for (int i = 0; i < this.options.length; i += 1) {
                if (this.selectedOption == i) {
                    // The selected option and its outline share one highlight color; the other
                    // options are white.
                    g.setColor(203, 208, 9);
                } else {
                    g.setColor(16777215);
                }
                g.drawString(this.options[i], Engine.getWidth() >> 1, this.y + this.itemHeight / 2 + this.itemHeight * (i + 1), 17);
            }
            g.setColor(203, 208, 9);
            // Two rounded outlines one pixel apart thicken the highlight around the selected row.
            g.drawRoundRect((Engine.getWidth() >> 1) - (this.width - 10) / 2 - 1, this.y + this.itemHeight / 2 + this.itemHeight * (this.selectedOption + 1) - 1, this.width - 10 - 2, this.itemHeight - 2, 8, 8);
            g.drawRoundRect((Engine.getWidth() >> 1) - (this.width - 10) / 2, this.y + this.itemHeight / 2 + this.itemHeight * (this.selectedOption + 1), this.width - 10, this.itemHeight, 8, 8);
            return;
        }
        if (!this.menuMode && !this.visible && this.messageMode) {
            // The frame is centered and then raised by a sixth of the screen height; the text
            // below uses the same lift.
            drawFrame(g, GameState.boxFrameImage, Engine.getWidth() - this.width >> 1, (Engine.getHeight2() - this.height >> 1) - Engine.getHeight2() / 6, this.width, this.height);
            if (this.messageStyle != 1) {
                // Lines are stacked fontHeight + 1 apart, starting (line count / 2, integer
                // division) font heights above center, so a 3-line message starts one font height
                // up.
                for (int i = 0; i < this.messageLines.length; i += 1) {
                    // Each line is drawn four times in outlineColor, shifted one pixel right,
                    // left, down and up, then once in white on top, which gives it an outline.
                    g.setColor(GameState.outlineColor);
                    g.drawString(this.messageLines[i], (Engine.getWidth() >> 1) + 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - this.messageLines.length / 2 * Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() + 1) * i - Engine.getHeight2() / 6, 17);
                    g.drawString(this.messageLines[i], (Engine.getWidth() >> 1) - 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - this.messageLines.length / 2 * Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() + 1) * i - Engine.getHeight2() / 6, 17);
                    g.drawString(this.messageLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - this.messageLines.length / 2 * Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() + 1) * i + 1 - Engine.getHeight2() / 6, 17);
                    g.drawString(this.messageLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - this.messageLines.length / 2 * Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() + 1) * i - 1 - Engine.getHeight2() / 6, 17);
                    g.setColor(16777215);
                    g.drawString(this.messageLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - this.messageLines.length / 2 * Fonts.defaultFont.getHeight() + (Fonts.defaultFont.getHeight() + 1) * i - Engine.getHeight2() / 6, 17);
                }
            } else {
                // Style 1 draws the whole text as one outlined line in the same way, without
                // wrapping.
                g.setColor(GameState.outlineColor);
                g.drawString(this.text, (Engine.getWidth() >> 1) + 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - Engine.getHeight2() / 6, 17);
                g.drawString(this.text, (Engine.getWidth() >> 1) - 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - Engine.getHeight2() / 6, 17);
                g.drawString(this.text, Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 + 1 - Engine.getHeight2() / 6, 17);
                g.drawString(this.text, Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - 1 - Engine.getHeight2() / 6, 17);
                g.setColor(16777215);
                g.drawString(this.text, Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - this.itemHeight / 2 - Engine.getHeight2() / 6, 17);
            }
            // After 30 paints this clears the public messageMode flag, and the message is no
            // longer drawn.
            this.closeTimer -= 1;
            if (this.closeTimer <= 0) {
                this.messageMode = false;
            }
        }
    }

    /**
     * Routes keys to the open panel and stops after the first key it consumes. In the menu, 8448
     * advances the selection, 4100 moves it back and 65568 confirms; in the talk box and the
     * message the first two set the panel's scrollMode.
     */
    public final void handleInput() {
        if (this.visible && !this.menuMode && !this.messageMode) {
            if (Engine.getInstance().consumeKey(8448)) {
                this.panel.scrollMode = -2;
                return;
            }
            if (Engine.getInstance().consumeKey(4100)) {
                this.panel.scrollMode = -1;
                return;
            }
            // Confirm closes the talk box only once the text is at the bottom; before that it
            // scrolls the way 8448 does. Closing sets confirmed and clears visible.
            if (Engine.getInstance().consumeKey(65568)) {
                if (!this.panel.isAtBottom()) {
                    this.panel.scrollMode = -2;
                    return;
                }
                this.confirmed = true;
                this.visible = false;
                this.menuMode = false;
                return;
            }
            // A call that consumes none of the three keys resets scrollMode to 0.
            this.panel.scrollMode = 0;
        } else {
            // This branch covers every state except an open menu, and only message mode reacts
            // here.
            if (!this.menuMode || this.visible || this.messageMode) {
                if (!this.menuMode && !this.visible && this.messageMode) {
                    // Style 1 closes only on confirm; the other styles also pass 8448 and 4100 on
                    // to the panel's scrollMode.
                    if (this.messageStyle == 1) {
                        if (Engine.getInstance().consumeKey(65568)) {
                            this.messageMode = false;
                            this.closeTimer = 0;
                            return;
                        }
                    } else if (Engine.getInstance().consumeKey(65568)) {
                        this.messageMode = false;
                        this.closeTimer = 0;
                        return;
                    } else if (Engine.getInstance().consumeKey(8448)) {
                        this.panel.scrollMode = -2;
                        return;
                    } else if (Engine.getInstance().consumeKey(4100)) {
                        this.panel.scrollMode = -1;
                    }
                }
                return;
            }
            // The selection wraps: moving past the last option goes to 0, and moving before 0 goes
            // to the last.
            if (Engine.getInstance().consumeKey(8448)) {
                this.selectedOption += 1;
                if (this.selectedOption >= this.options.length) {
                    this.selectedOption = 0;
                    return;
                }
                return;
            }
            if (Engine.getInstance().consumeKey(4100)) {
                this.selectedOption -= 1;
                if (this.selectedOption < 0) {
                    this.selectedOption = this.options.length - 1;
                    return;
                }
                return;
            }
            // Confirm records the value mapped to the selected row, sets chosen and leaves menu
            // mode, after which paint draws nothing.
            if (Engine.getInstance().consumeKey(65568)) {
                // The chosen value is read through getChoice once chosen is set.
                this.chosenValue = this.optionValues[this.selectedOption];
                this.chosen = true;
                this.visible = false;
                this.menuMode = false;
            }
        }
    }

    /**
     * Value from optionValues for the last confirmed menu row; it keeps that value until the next
     * confirm.
     */
    public final int getChoice() {
        return this.chosenValue;
    }

    /**
     * Clips to the rectangle and tiles panelBackground with one extra column and row so a partial
     * tile fills the rest; w 100 with 32 px tiles gives 4 columns, cut at 100. It then draws two
     * inset borders and the atlas at each corner, rotated 0, 90, 180 and 270 degrees (Sprite
     * transforms 0, 5, 3, 6) with the matching corner anchor. Afterwards the clip is reset to 0,0
     * by Engine width and getHeight2.
     */
    private static void drawFrame(Graphics g, Image atlas, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int i = 0; i < w / GameState.panelBackground.getWidth() + 1; i++) {
            for (int j = 0; j < h / GameState.panelBackground.getHeight() + 1; j++) {
                g.drawImage(GameState.panelBackground, x + i * GameState.panelBackground.getWidth(), y + j * GameState.panelBackground.getHeight(), 20);
            }
        }
        g.setColor(398099);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(251, 189, 106);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.drawRegion(atlas, 0, 0, atlas.getWidth(), atlas.getHeight(), 0, x, y, 20);
        g.drawRegion(atlas, 0, 0, atlas.getWidth(), atlas.getHeight(), 5, x + w, y, 24);
        g.drawRegion(atlas, 0, 0, atlas.getWidth(), atlas.getHeight(), 3, x + w, y + h, 40);
        g.drawRegion(atlas, 0, 0, atlas.getWidth(), atlas.getHeight(), 6, x, y + h, 36);
        g.setClip(0, 0, Engine.getWidth(), Engine.getHeight2());
    }
}
