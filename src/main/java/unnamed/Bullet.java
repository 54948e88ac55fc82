/*
 * An enemy projectile that is both drawn and advanced by draw, which is called once per frame
 * until alive turns false. The constructor picks an animation sequence and a motion by mode. Mode
 * 0 flies in a random one of eight directions, mode 1 flies along one of sixteen given directions,
 * and mode 2 flies straight toward a target point with a step computed once. Each frame draw tests
 * the bullet's hit box against the player's box and applies dodge and defense through the shared
 * GameState queues and the scene's player. It then moves the bullet and kills it once it leaves
 * the camera's size range.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet {
    private AnimPlayer animation;
    private int x, y;
    /**
     * Either 0, 1 or 2; it picks both the constructor setup and the branch draw uses for hits and
     * movement.
     */
    private int mode;
    private int animId;
    private int targetX, targetY;
    /**
     * While false, draw skips the hit test for that frame. Mode 1 starts false and draw sets it
     * true at the end of each frame, so a mode 1 bullet cannot hit on its first drawn frame.
     */
    private boolean active;
    boolean alive;
    private int direction;
    /**
     * Step length for modes 0 and 1; mode 2 moves by dx and dy instead.
     */
    private int speed = 4;
    /**
     * Per-frame step for mode 2 only, set once in the constructor.
     */
    private int dx, dy;
    private int damage;
    private short[] playerBox;
    private short[] hitBox;

    /**
     * targetX and targetY are read only in mode 2, and in mode 0 direction is replaced by a random
     * value from 1 to 8.
     */
    public Bullet(int x, int y, int mode, int direction, int targetX, int targetY, int damage) {
        this.damage = damage;
        animation = new AnimPlayer("/roleAndMap/jingweizidan.ani", "/roleAndMap/");
        this.mode = mode;
        this.x = x;
        this.y = y;
        alive = true;

        switch (mode) {
            case 0:
                animId = 0;
                speed = 4;
                active = true;
                break;

            case 2:
                animId = 13;
                this.targetX = targetX;
                this.targetY = targetY;
                
                int cmpX = this.targetX - this.x;
                int sgnX = (cmpX > 0) ? 1 : (cmpX < 0 ? -1 : 0);
                // A target straight above or below the bullet (no x offset), or on the bullet
                // itself, kills the bullet at once.
                if (sgnX == 0 || Math.abs(this.targetX - this.x) + Math.abs(this.targetY - this.y) == 0) {
                    alive = false;
                } else {
                    int dx = Math.abs(this.targetX - this.x);
                    int sum = Math.abs(this.targetX - this.x) + Math.abs(this.targetY - this.y);
                    // Splits a total step of about 20 between the axes in proportion to each
                    // offset. Example: offset (30, -10) gives sum 40 and x share 30*100/40 = 75,
                    // so speedRatio = 20*75/100 = 15 and dx = 15. The y branch gives 10*100/40 =
                    // 25, then 5, so dy = -5. Integer division can make the two parts add up to
                    // less than 20.
                    int speedRatio = (20 * (dx * 100 / sum)) / 100;
                    this.dx = speedRatio * ((this.targetX - this.x > 0) ? 1 : (this.targetX - this.x < 0 ? -1 : 0));
                }
                
                if (Math.abs(this.targetX - this.x) + Math.abs(this.targetY - this.y) == 0) {
                    alive = false;
                    active = true;
                    break;
                }
                
                // A target level with the bullet (no y offset) also kills it, so a mode 2 bullet
                // only lives when both offsets are non-zero.
                int sgnY = (this.targetY - this.y > 0) ? 1 : (this.targetY - this.y < 0 ? -1 : 0);
                if (sgnY == 0) {
                    alive = false;
                    active = true;
                } else {
                    int dy = Math.abs(this.targetY - this.y);
                    int sum = Math.abs(this.targetX - this.x) + Math.abs(this.targetY - this.y);
                    int speedRatio = (20 * (dy * 100 / sum)) / 100;
                    this.dy = speedRatio * ((this.targetY - this.y > 0) ? 1 : (this.targetY - this.y < 0 ? -1 : 0));
                    active = true;
                }
                break;

            case 1:
                // Maps the sixteen direction codes to animation sequences 1 to 12 and 14 to 17. An
                // unlisted code leaves animId at 0.
                switch (direction) {
                    case 1: animId = 1; break;
                    case 2: animId = 2; break;
                    case 3: animId = 3; break;
                    case 4: animId = 4; break;
                    case 9: animId = 5; break;
                    case 11: animId = 6; break;
                    case 12: animId = 7; break;
                    case 10: animId = 8; break;
                    case 7: animId = 9; break;
                    case 8: animId = 10; break;
                    case 5: animId = 11; break;
                    case 6: animId = 12; break;
                    case 15: animId = 14; break;
                    case 13: animId = 16; break;
                    case 16: animId = 17; break;
                    case 14: animId = 15; break;
                }
                // Along a straight axis, draw moves a mode 1 bullet twice this, 16 per frame.
                speed = 8;
                active = false;
                break;
        }

        if (mode == 0) {
            this.direction = GameUtil.randomInt(1, 8);
        } else {
            this.direction = direction;
        }
    }

    /**
     * Draws at the bullet's position minus the camera offset. While GameState.paused is set it
     * only draws, so nothing moves or hits.
     */
    public final void draw(Graphics g, BattleScene gameState) {
        if (!alive) return;

        animation.draw(g, animId, x - gameState.getCamera().x,
                y - gameState.getCamera().y, false);
        if (GameState.paused) return;

        playerBox = gameState.player.getBox(2);
        // Uses the first of collision boxes 0, 1 and 2 whose entry 4 equals 1; with none of them,
        // hitBox is null and no hit is tested this frame. Entries 0 to 3 serve as x, y, width and
        // height, since the hit effect is placed at x + width/2, y + height/2.
        hitBox = animation.getCollisionBox(animId, 0, x, y);
        if (hitBox != null && hitBox[4] == 1) {
            // 已初始化hitBox
        } else {
            hitBox = animation.getCollisionBox(animId, 1, x, y);
            if (hitBox != null && hitBox[4] == 1) {
                // 已初始化hitBox
            } else {
                hitBox = animation.getCollisionBox(animId, 2, x, y);
                if (hitBox != null && hitBox[4] == 1) {
                    // 已初始化hitBox
                } else {
                    hitBox = null;
                }
            }
        }

        switch (mode) {
            case 0:
                // A hit needs the bullet active, both boxes present, no loading in progress and
                // GameState.lastSlot at or below zero. A mode 0 bullet is not killed by a hit, so
                // it can hit again on later overlapping frames.
                if (active && playerBox != null && hitBox != null && !GameState.isLoading && GameState.lastSlot <= 0) {
                    if (GameUtil.overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                        GameState.eventList.addElement(new Effect(playerBox[0] + playerBox[2] / 2,
                                playerBox[1] + playerBox[3] / 2, 0));
                        // Dodge roll: a value reduced mod 1000 is compared with the player's dodge
                        // capped at 900. A dodge of 150 dodges when the roll is 0 to 150, and no
                        // dodge value dodges a roll above 900. A dodge shows the same zero number
                        // (type 1) as a fully blocked hit.
                        if (GameUtil.randomInt(0, 10000) % 1000 <= (gameState.player.getDodge() >= 900 ? 900 : gameState.player.getDodge())) {
                            GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                    gameState.player.posY - 40, 0, 1));
                        } else {
                            // Damage is reduced by defense and floored at zero. Example: damage 30
                            // against defense 12 takes 18 hp and shows 18 with type 4.
                            int dmg = damage - gameState.player.getDefense() < 0 ? 0 : damage - gameState.player.getDefense();
                            if (dmg > 0) {
                                // While invincible is set the damage number still shows, but hp
                                // is left unchanged.
                                if (!GameState.invincible) {
                                    gameState.player.hp -= dmg;
                                }
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, dmg, 4));
                            } else {
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, 0, 1));
                            }
                        }
                    }
                }

                // Codes 1 to 4 move up, down, left and right. Codes 5 to 8 move both axes by
                // speed, so a diagonal covers speed on each axis.
                switch (direction) {
                    case 1: y -= speed; break;
                    case 2: y += speed; break;
                    case 3: x -= speed; break;
                    case 4: x += speed; break;
                    case 5: x += speed; y -= speed; break;
                    case 6: x -= speed; y -= speed; break;
                    case 7: x -= speed; y += speed; break;
                    case 8: x += speed; y += speed; break;
                }
                break;

            case 1:
                if (active && playerBox != null && hitBox != null && !GameState.isLoading && GameState.lastSlot <= 0) {
                    if (GameUtil.overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                        GameState.eventList.addElement(new Effect(playerBox[0] + playerBox[2] / 2,
                                playerBox[1] + playerBox[3] / 2, 0));
                        // Unlike mode 0, a mode 1 or mode 2 bullet disappears on its first hit,
                        // before the dodge roll.
                        alive = false;
                        if (GameUtil.randomInt(0, 10000) % 1000 <= (gameState.player.getDodge() >= 900 ? 900 : gameState.player.getDodge())) {
                            GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                    gameState.player.posY - 40, 0, 1));
                        } else {
                            int dmg = damage - gameState.player.getDefense() < 0 ? 0 : damage - gameState.player.getDefense();
                            if (dmg > 0) {
                                if (!GameState.invincible) {
                                    gameState.player.hp -= dmg;
                                }
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, dmg, 4));
                            } else {
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, 0, 1));
                            }
                        }
                    }
                }

                switch (direction) {
                    // Axis directions move 2*speed, which is 16 with speed 8. Codes 5 to 12 move
                    // 3/2 speed on one axis and 1/2 speed on the other (12 and 4). Codes 13 to 16
                    // move 12 on both axes.
                    case 1: y -= speed << 1; break;
                    case 2: y += speed << 1; break;
                    case 3: x -= speed << 1; break;
                    case 4: x += speed << 1; break;
                    case 5: y -= speed * 3 / 2; x += speed / 2; break;
                    case 6: y -= speed * 3 / 2; x -= speed / 2; break;
                    case 7: y += speed * 3 / 2; x -= speed / 2; break;
                    case 8: y += speed * 3 / 2; x += speed / 2; break;
                    case 9: x -= speed * 3 / 2; y += speed / 2; break;
                    case 10: x -= speed * 3 / 2; y -= speed / 2; break;
                    case 11: x += speed * 3 / 2; y += speed / 2; break;
                    case 12: x += speed * 3 / 2; y -= speed / 2; break;
                    case 13: x += speed * 3 / 2; y -= speed * 3 / 2; break;
                    case 14: x += speed * 3 / 2; y += speed * 3 / 2; break;
                    case 15: x -= speed * 3 / 2; y += speed * 3 / 2; break;
                    case 16: x -= speed * 3 / 2; y -= speed * 3 / 2; break;
                }
                break;

            case 2:
                if (active && playerBox != null && hitBox != null && !GameState.isLoading && GameState.lastSlot <= 0) {
                    if (GameUtil.overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                        GameState.eventList.addElement(new Effect(playerBox[0] + playerBox[2] / 2,
                                playerBox[1] + playerBox[3] / 2, 0));
                        alive = false;
                        if (GameUtil.randomInt(0, 10000) % 1000 <= (gameState.player.getDodge() >= 900 ? 900 : gameState.player.getDodge())) {
                            GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                    gameState.player.posY - 40, 0, 1));
                        } else {
                            int dmg = damage - gameState.player.getDefense() < 0 ? 0 : damage - gameState.player.getDefense();
                            if (dmg > 0) {
                                if (!GameState.invincible) {
                                    gameState.player.hp -= dmg;
                                }
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, dmg, 4));
                            } else {
                                GameState.messageQueue.addElement(new FloatingEffect(gameState.player.posX,
                                        gameState.player.posY - 40, 0, 1));
                            }
                        }
                    }
                }
                // Moves by the step fixed in the constructor. A bullet killed there returns from
                // draw at its first line, so it never reaches this step.
                x += dx;
                y += dy;
                break;
        }

        // Compares world coordinates with the camera's width and height, not its position. The
        // bullet lives only while x stays within 0 to the camera width and y within 0 to the
        // camera height.
        if (x > gameState.getCamera().width || x < 0 || y > gameState.getCamera().height || y < 0) {
            alive = false;
        }

        // Advances this bullet's own animation even on the frame it was killed. active is then set
        // for the next frame, which is what enables hits for mode 1.
        animation.advanceFrame(animId);
        active = true;
    }
}
