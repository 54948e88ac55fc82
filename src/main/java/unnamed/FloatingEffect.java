/*
 * Holds one marker spawned at a world point: kind picks its image from GameState, value is the
 * amount it carries, and life starts at 12. Kind 2 also sets the CameraEffects shake flag for 3
 * ticks. A kind outside 0 to 7 leaves icon null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FloatingEffect {
    Image icon;
    int x;
    int y;
    int amount;
    int direction;
    boolean active = false;
    int life;
    int kind;

    public FloatingEffect(int worldX, int worldY, int value, int kind) {
        this.kind = kind;
        switch (kind) {
            case 0:
                this.icon = GameState.noEffectImage;
                break;

            case 1:
                this.icon = GameState.dodgeImage;
                break;

            case 2:
                this.icon = GameState.blastHitDigits;
                CameraEffects.shaking = true;
                CameraEffects.shakeTicks = 3;
                break;

            case 3:
                this.icon = GameState.lostHpDigits;
                break;

            case 4:
                this.icon = GameState.selfLostHpDigits;
                break;

            case 5:
                this.icon = GameState.levelUpImage;
                break;

            case 6:
                this.icon = GameState.selfHpDigits;
                break;

            case 7:
                this.icon = GameState.selfSpDigits;
        }

        // Direction is +1 or -1, chosen by comparing a random draw with 5.
        this.direction = GameUtil.randomInt(0, 10) >= 5 ? 1 : -1;
        this.x = worldX;
        this.y = worldY;
        this.amount = value;
        this.active = true;
        this.life = 12;
    }
}
