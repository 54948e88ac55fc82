/*
 * A shrinking effect of two types: type 0 draws a vertical beam of three nested bars, and type 1
 * scatters random circles and sets the CameraEffects shake flag until the effect ends. Callers
 * alternate drawEffect and step, which shrinks size. isFinished reports the end once size is 0 or
 * below and also clears the shake flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LightEffect {
    private int size;
    private int type;

    public LightEffect(int size, int type) {
        this.size = size;
        this.type = type;
        if (type == 1) {
            CameraEffects.shaking = true;
            // The shake tick count is set to -1 for type 1; isFinished is what clears the shake
            // flag.
            CameraEffects.shakeTicks = -1;
        }
    }

    public final void drawEffect(Graphics g, int centerX, int height) {
        switch (type) {
            case 0:
                g.setColor(9, 9, 213);
                // Beam layers from the outside in: size + 10 wide, size + 4 wide, then size wide
                // in black, all centered on centerX and running from y 0 to height.
                g.fillRect(centerX - (size + 10) / 2, 0, size + 10, height);
                g.setColor(45, 247, 232);
                g.fillRect(centerX - (size + 4) / 2, 0, size + 4, height);
                g.setColor(0);
                g.fillRect(centerX - size / 2, 0, size, height);
                return;

            case 1:
                int count;
                // Type 1 uses height as its vertical centre. Size parity picks the look, and step
                // lowers size by one each time, so filled discs 20 to 40 across and double rings
                // 40 to 80 across alternate on every step. Each of the four shapes is offset from
                // -80 - diameter to 80 on each axis.
                if (size % 2 == 0) {
                    for (count = 0; count < 4; count++) {
                        int diameter = GameUtil.randomInt(20, 40);
                        int offsetX = GameUtil.randomInt(-80 - diameter, 80);
                        int offsetY = GameUtil.randomInt(-80 - diameter, 80);

                        g.setColor(185, 248, 251);
                        g.fillArc(centerX + offsetX, height + offsetY, diameter, diameter, 0, 360);
                        g.setColor(236, 255, 255);
                        g.fillArc(centerX + offsetX + 2, height + offsetY + 2, diameter - 4, diameter - 4, 0, 360);

                    }
                } else {
                    for (count = 0; count < 4; count++) {
                        int diameter = GameUtil.randomInt(40, 80);
                        int offsetX = GameUtil.randomInt(-80 - diameter, 80);
                        int offsetY = GameUtil.randomInt(-80 - diameter, 80);

                        g.setColor(185, 248, 251);
                        g.drawArc(centerX + offsetX, height + offsetY, diameter, diameter, 0, 360);
                        g.drawArc(centerX + offsetX + 1, height + offsetY + 1, diameter - 2, diameter - 2, 0, 360);

                        g.setColor(236, 255, 255);
                        g.drawArc(centerX + offsetX + 2, height + offsetY + 2, diameter - 4, diameter - 4, 0, 360);
                    }
                }

                return;
        }

    }

    /**
     * Returns a per-step amount and shrinks size. Type 0 gives 5 - size / 4 and drops size by 4
     * (size 20 gives 0, size 16 gives 1); type 1 gives 16 - size and drops it by 1 (size 10 gives
     * 6). Any other type returns 5 - size / 4 and leaves size unchanged.
     */
    public final int step() {
        int step = 5 - size / 4;
        switch (type) {
            case 0:
                step = 5 - size / 4;
                size -= 4;
                break;

            case 1:
                step = 16 - size;
                size--;
                break;
        }

        return step;
    }

    public final boolean isFinished() {
        // Once size is 0 or below, every call clears the shared shake flag, whatever the type.
        if (size <= 0) {
            CameraEffects.shaking = false;
            return true;
        }
        return false;
    }
}
