/*
 * A one-shot animated hazard at a fixed world position. Each frame paintAndCollide draws its
 * animation relative to the camera, tests the animation's active hit box against the player's box,
 * and reports a dodge or damage through the shared GameState queues. It turns itself inactive
 * after its last animation frame, and while the game is paused it draws but skips collision and
 * frame advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FireSpark {
    private int x;
    private int y;
    /**
     * Cleared after the last frame; paintAndCollide does nothing once it is false.
     */
    boolean active;
    private AnimPlayer animation;
    /**
     * Raw damage before the player's defense is subtracted.
     */
    private int power;
    private short[] playerBox;
    private short[] hitBox;

    public FireSpark(int worldX, int worldY, int power) {
        this.power = power;
        this.x = worldX;
        this.y = worldY;
        this.active = true;
        this.animation = new AnimPlayer("/roleAndMap/huosiguangxiao.ani", "/roleAndMap/");
    }

    public final void paintAndCollide(Graphics g, BattleScene scene) {
        if (!this.active) {
            return;
        }

        this.animation.draw(g, 0, this.x - scene.getCamera().x, this.y - scene.getCamera().y, false);

        if (GameState.paused) {
            return;
        }

        this.playerBox = scene.player.getBox(2);

        // The hit box is the first of boxes 0, 1 and 2 in the current frame whose flag at index 4
        // is 1; if none has that flag, this frame cannot hit.
        short[] box0 = this.animation.getCollisionBox(0, 0, this.x, this.y);
        if (box0 != null && box0[4] == 1) {
            this.hitBox = box0;
        } else {
            short[] box1 = this.animation.getCollisionBox(0, 1, this.x, this.y);
            if (box1 != null && box1[4] == 1) {
                this.hitBox = box1;
            } else {
                short[] box2 = this.animation.getCollisionBox(0, 2, this.x, this.y);
                if (box2 != null && box2[4] == 1) {
                    this.hitBox = box2;
                } else {
                    this.hitBox = null;
                }
            }
        }

        // No hit is checked while GameState.isLoading is set or lastSlot is above 0. Nothing here
        // prevents repeat hits, so every frame that still overlaps applies the result again.
        if (this.playerBox != null && this.hitBox != null && !GameState.isLoading && GameState.lastSlot <= 0) {
            short[] player = this.playerBox;
            short[] area = this.hitBox;
            if (GameUtil.overlaps(player[0], player[1], player[2], player[3], area[0], area[1], area[2], area[3])) {
                // A hit effect is queued at the centre of the player's box, with indexes 2 and 3
                // taken as width and height.
                GameState.eventList.addElement(new Effect(this.playerBox[0] + this.playerBox[2] / 2,
                        this.playerBox[1] + this.playerBox[3] / 2, 0));
                // Dodge roll: a value from 0 to 999 compared with the dodge rate, which is capped at
                // 900, so at least about 10% of hits land. A dodge shows kind 1 with value 0.
                if (GameUtil.randomInt(0, 10000) % 1000 <= (scene.player.getDodge() >= 900 ? 900 : scene.player.getDodge())) {
                    GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, 0, 1));
                } else {
                    // Damage is power minus defense, floored at 0. For example, power 50
                    // and defense 30 deal 20. HP is not reduced while invincible is set.
                    int damage = this.power - scene.player.getDefense() >= 0 ? this.power - scene.player.getDefense() : 0;
                    if (damage > 0) {
                        if (!GameState.invincible) {
                            scene.player.hp -= damage;
                        }
                        GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, damage, 4));
                    } else {
                        GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, 0, 1));
                    }
                }
            }
        }

        // The last frame is checked before advancing, so it is drawn once and then the effect
        // ends.
        if (this.animation.isLastFrame(0)) {
            this.active = false;
        }

        this.animation.advanceFrame(0);
    }
}
