/*
 * A horizontal bullet that draws itself, hits the player and moves within one update call per
 * frame. Its image is picked by animation path suffix and cached in GameState statics, so every
 * projectile of a type shares one loaded image. It travels 10 px per update in its facing
 * direction. It dies after one hit, or when it leaves the visible area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Projectile {
	private int x;
	private int y;
	boolean alive;
	private Image image;
	private int speed;
	private int damage;
	private boolean mirrored;
	private short[] hitBox;

	/**
	 * Unknown paths fall back to the stone image. A load failure is printed and leaves image null.
	 */
	public Projectile(int x, int y, int reserved1, int reserved2, String animPath, int damage, boolean mirrored) {
		this.damage = damage;
		try {
			if (animPath.endsWith("/roleAndMap/xiaoguai_2.ani")) {
				if (GameState.stoneImage == null) {
					GameState.stoneImage = GameUtil.loadImage("/roleAndMap/stone.ps");
				}
				this.image = GameState.stoneImage;
			} else if (animPath.endsWith("/roleAndMap/xiaoguai_3.ani")) {
				if (GameState.bullet2Image == null) {
					GameState.bullet2Image = GameUtil.loadImage("/roleAndMap/zidan2.ps");
				}
				this.image = GameState.bullet2Image;
			} else if (animPath.endsWith("/roleAndMap/xiaoguai_4.ani")) {
				if (GameState.bullet3Image == null) {
					GameState.bullet3Image = GameUtil.loadImage("/roleAndMap/zidan3.ps");
				}
				this.image = GameState.bullet3Image;
			} else if (animPath.endsWith("/roleAndMap/xiaoguai_5.ani")) {
				if (GameState.bullet4Image == null) {
					GameState.bullet4Image = GameUtil.loadImage("/roleAndMap/zidan4.ps");
				}
				this.image = GameState.bullet4Image;
			} else if (animPath.endsWith("/roleAndMap/xiaoguai_6.ani")) {
				if (GameState.bullet5Image == null) {
					GameState.bullet5Image = GameUtil.loadImage("/roleAndMap/zidan5.ps");
				}
				this.image = GameState.bullet5Image;
			} else {
				if (GameState.stoneImage == null) {
					GameState.stoneImage = GameUtil.loadImage("/roleAndMap/stone.ps");
				}
				this.image = GameState.stoneImage;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		this.x = x;
		this.y = y;
		this.alive = true;
		this.mirrored = mirrored;
		if (this.mirrored) {
			this.speed = -10;
		} else {
			this.speed = 10;
		}
	}

	public final void update(final Graphics graphics, final BattleScene battle) {
		if (this.alive) {
			if (!this.mirrored) {
				// Anchor 20 is TOP|LEFT. The image is drawn 42 px ahead in the facing direction,
				// and transform 2 in drawRegion is a horizontal mirror.
				graphics.drawImage(this.image, this.x - battle.camera.x + 42, this.y - battle.camera.y, 20);
			} else {
				graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), 2, this.x - battle.camera.x - 42, this.y - battle.camera.y, 20);
			}
			final BattleScene battleRef = battle;
			final Projectile self = this;
			// While paused the projectile is still drawn but neither tests hits nor moves.
			if (!GameState.paused) {
				self.hitBox = battleRef.player.getBox(2);
				// With no player box, the hit test is skipped but movement still happens.
				if ((self.hitBox != null)) {
					if ((self.alive && !GameState.isLoading)) {
						// The projectile's box is shifted 48 px down and made 10 px taller than
						// its image.
						final boolean overlap = GameUtil.overlaps(self.hitBox[0], self.hitBox[1], self.hitBox[2], self.hitBox[3], self.x, self.y + 48, self.image.getWidth(), self.image.getHeight() + 10);
						if (overlap) {
							GameState.eventList.addElement(new Effect(self.hitBox[0] + self.hitBox[2] / 2, self.hitBox[1] + self.hitBox[3] / 2, 0));
							// Dodge is capped at 900, so a hit is avoided with a chance of at most
							// about 90%.
							if (GameUtil.randomInt(0, 10000) % 1000 <= ((battleRef.player.getDodge() >= 900) ? 900 : battleRef.player.getDodge())) {
								// The roll modulo 1000 lies in 0 to 999, so with dodge 150 any
								// result of 150 or less avoids the hit.
								GameState.messageQueue.addElement(new FloatingEffect(battleRef.player.posX, battleRef.player.posY - 40, 0, 1));
							} else {
								final int dmg;
								// Damage is reduced by defense and floored at 0, so 30 against
								// defense 12 deals 18. A result of 0 shows the same feedback as a
								// dodge.
								if ((dmg = ((self.damage - battleRef.player.getDefense() >= 0) ? (self.damage - battleRef.player.getDefense()) : 0)) > 0) {
									if (!GameState.invincible) {
										// When invincible, HP is kept, but the damage number is
										// still queued.
										battleRef.player.hp -= dmg;
									}
									GameState.messageQueue.addElement(new FloatingEffect(battleRef.player.posX, battleRef.player.posY - 40, dmg, 4));
								} else {
									GameState.messageQueue.addElement(new FloatingEffect(battleRef.player.posX, battleRef.player.posY - 40, 0, 1));
								}
							}
							self.alive = false;
						}
					}

				}
				self.x += self.speed;
				// It stays alive only while x is no further left than minus its width, and its
				// camera-relative x and y stay within the screen width plus its width and between
				// 0 and getHeight2.
				if ((self.x >= 0 - self.image.getWidth() && self.x - battleRef.camera.x <= Engine.getWidth() + self.image.getWidth() && self.y - battleRef.camera.y >= 0)) {
					if (self.y - battleRef.camera.y <= Engine.getHeight2()) {

						return;
					}
				}
				self.alive = false;
			}
		}
	}
}
