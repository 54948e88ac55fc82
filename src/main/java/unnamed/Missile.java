/*
 * A skill projectile. Each update draws its animation unless inFront is set. Then, while the game
 * is neither paused nor loading and lastSlot is not positive, it tests the frame's first active
 * collision box against the player's box 2 and applies a dodge roll, defense and hp loss. Finally
 * it sets the draw order for animation 1, advances the frame, and hides itself after the last
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 技能投掷物
public final class Missile {
	
	// 动画动作编号
	int animId;
	
	/**
	 * Each missile builds its own player from the skill animation file.
	 */
	AnimPlayer animation;
	
	int x, y;
	boolean visible;

	public Missile(int x, int y, int damage, int animId) {
		// 初始化技能位置,使施法者发出的技能并不跟随施法者移动
		this.x = x;
		this.y = y;
		this.damage = damage;
		visible = true;
		this.animId = animId;
		inFront = false;
		animation = new AnimPlayer("/roleAndMap/chiyoujineng.ani", "/roleAndMap/");
	}

	// 伤害值
	private int damage;

	// 被攻击盒
	private short[] hitBox;

	// 攻击盒
	private short[] referenceRect;

	// 画到人物的前面
	boolean inFront;

	/**
	 * 绘制并与主角比较计算伤害值
	 * @param g
	 * @param battle
	 */
	public final void update(Graphics g, BattleScene battle) {

		if (!visible) {
			return;
		}
		
		if(!inFront)
			animation.draw(g, animId, x-battle.getCamera().x, y-battle.getCamera().y, false);

		// 游戏暂停，则停止动作
		if (GameState.paused) {
			return;
		}

		// 主角的被攻击盒
		hitBox = battle.player.getBox(2);
		// 攻击盒：依次取第0、1、2个有效的碰撞框
		this.referenceRect = animation.getCollisionBox(animId, 0, x, y);
		// A box counts only when its fifth entry is 1. If none of the three qualifies, no hit is
		// tested this frame.
		if(referenceRect==null || referenceRect[4] != 1)
			referenceRect = animation.getCollisionBox(animId, 1, x, y);
		if(referenceRect==null || referenceRect[4] != 1)
			referenceRect = animation.getCollisionBox(animId, 2, x, y);
		if(referenceRect==null || referenceRect[4] != 1)
			referenceRect = null;
		
		// 计算伤害点数
		if (hitBox != null && referenceRect != null) {
			
			if (visible) {
				// 游戏未在读取状态
				if (!GameState.isLoading) {
					if (GameState.lastSlot <= 0) {
						// The hit test runs on every frame the boxes overlap, so a box that stays
						// on the player can hit on several frames.
						if (GameUtil.overlaps(hitBox[0],
												hitBox[1],
												hitBox[2],
												hitBox[3], 
												referenceRect[0],
												referenceRect[1],
												referenceRect[2],
												referenceRect[3])) {
							// 添加攻击碰撞特效到同步列表
							GameState.eventList.addElement(new Effect(hitBox[0] + hitBox[2] / 2,
									hitBox[1] + hitBox[3] / 2, 0));
							// Dodge is capped at 900. The roll % 1000 falls in 0..999, so
							// values 0..dodge dodge; with 900 that is 901 in 1000.
							int dodge = (battle.player.getDodge() >= 900) ? 900 : battle.player.getDodge();
							// 躲避率计算
							if (GameUtil.randomInt(0, 10000) % 1000 <= dodge) {
								// 躲开事件
								GameState.messageQueue.addElement(new FloatingEffect(battle.player.posX, battle.player.posY - 40, 0, 1));
							} else {
								// 伤害值
								int eff = damage;
								// 伤害点数计算
								int imp = eff - battle.player.getDefense() >= 0 ? eff
										- battle.player.getDefense() : 0;
								// Damage after defense is never negative. For example, damage 30
								// against defense 12 deals 18, while defense 40 shows the
								// no-damage effect.
								if (imp > 0) {
									// The damage text is still queued when invincible blocks
									// the hp loss.
									if (!GameState.invincible) {
										battle.player.hp -= imp;
									}
									// 添加扣血特效
									GameState.messageQueue.addElement(new FloatingEffect(battle.player.posX, battle.player.posY - 40, imp, 4));
								} else {
									// 未造成伤害
									GameState.messageQueue.addElement(new FloatingEffect(battle.player.posX, battle.player.posY - 40, 0, 1));
								}
							}
						}
					}
				}
			}
		}
		
		// 根据与主角的纵向位置决定绘制层次
		if (animId == 1) {
			// The missile is in front when y - 15 is not greater than posY. With posY 100, a
			// missile at y 115 is in front and one at y 116 is behind.
			if ((y - 15) > battle.player.posY) {
				inFront = false;
			} else {
				inFront = true;
			}
		}
		// The last frame is checked before advancing, so that frame is still drawn and hit-tested
		// once before the missile hides.
		if(animation.isLastFrame(animId)) {
			visible = false;
		}
		animation.advanceFrame(animId);
	}
}
