/*
 * Runs one battle stage as a Scene. load builds the stage's actors, images, music and intro from
 * stageId, musicId and message. update advances the actors each frame and settles hits between the
 * player's and the units' boxes. paint draws everything from the back layer to the HUD and also
 * drains the shared GameState effect lists. unload releases sprites and swaps each shared list for
 * a new empty Vector. Most state is static GameState fields that this class reads and rewrites, so
 * camera and message must be set and load must run before update or paint.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

public final class BattleScene implements Scene {
	/**
	 * Makes sure the menu built in handleInput is shown once per death; onPayResult clears it so a
	 * later death can show the menu again.
	 */
	private boolean reviveShown = false;
	/**
	 * Built in load only when camera and animFile are both non-null; update advances it one frame
	 * each tick and paint draws it before anything else.
	 */
	private AnimPlayer overlayAnim;

	/**
	 * Resource path and directory for overlayAnim; they must be set before load to have any
	 * effect.
	 */
	public String animFile, animDir;
	/**
	 * The player's navigator, assigned in load. While it runs, handleInput does not call
	 * player.update and paint hides the HUD and the soft-key labels.
	 */
	public ScriptInterpreter battleState;
	public Actor player;
	Actor partner, ally;
	/**
	 * The same array as GameState.actors. sortByDepth reorders it in place, so an index into it
	 * names a different actor after a sort.
	 */
	Actor[] units;
	/**
	 * Never assigned in this class, yet load, update and paint dereference it, so it must be set
	 * before load.
	 */
	Camera camera;
	Dialog hud;
	/**
	 * A 30x30 black image, tinted by ImageTinter, built only when showHpBar is set; it is passed
	 * to mapRenderer.render and to the BettingPanel constructor.
	 */
	private Image fadeImage;
	/**
	 * A grid of black rectangles drawn over the screen at the end of paint; it grows or shrinks
	 * each frame until it leaves its range and is marked dead.
	 */
	TileMap fadeMask;
	private Renderer mapRenderer;
	private boolean showHpBar = true;
	/**
	 * Maps a resource path to its Image, so load decodes each path once.
	 */
	private Hashtable imageCache = new Hashtable();

	/**
	 * Intro text. Its length decides whether load pauses for an intro, so it must be non-null
	 * before load.
	 */
	String message;
	/**
	 * Chooses the panel background and outline colour in load; values other than 0 to 4 keep
	 * whatever GameState already holds.
	 */
	int stageId;
	/**
	 * introTimer counts the intro frames down; at 0 or above, input is ignored and the intro panel
	 * is drawn. musicId 1 to 6 chooses a track; other values keep GameState.musicPath.
	 */
	public int introTimer, musicId;

	/**
	 * Created lazily in paint on the first paused debug frame, then drawn on later frames and
	 * given input by handleInput.
	 */
	BettingPanel resultPanel;
	/**
	 * Spawns drop items at a centre point over several frames; update drives it and paint draws
	 * its pulsing glow.
	 */
	ChainEffect chainEffect;

	/**
	 * Toasts drawn bottom-up in paint; addMessage keeps at most three.
	 */
	private Vector messages = new Vector();
	private Image frameImage, iconImage, comboImage;
	/**
	 * True between load and unload.
	 */
	public static boolean inBattle = false;

	/**
	 * Returns at once while the intro counts down. If the debug panel is open, only resultPanel
	 * gets input. Otherwise, unless the game is paused, the player and the hud get input. Once the
	 * hud is idle, either of two keys opens the panel, and the two differ only in the
	 * GameState.frameCounter they store. The death check at the end runs in every case.
	 */
	public final void handleInput() {
		if (introTimer >= 0) {
			return;
		}
		if (GameState.debugMode && introTimer < 0 && GameState.paused) {
			if (resultPanel != null) {
				resultPanel.handleInput(this);
			}
		} else {
			if (!GameState.paused) {
				// The player is frozen while a camera effect or a script is running, so a key
				// press cannot move it during scripted moves.
				if (player != null && !CameraEffects.enabled && !battleState.isRunning()) {
					player.update();
				}
				if (hud != null) {
					hud.handleInput();
				}
			}
			if (!hud.isActive()) {
				// The first key stores frameCounter 3 and the second stores 1. onPayResult grants
				// the panel's selected item only when the value is 3.
				if (Engine.getInstance().consumeKey(262144)) {
					if (!battleState.isRunning()) {
						if (MainMenu.musicOn) Engine.getInstance().stopMusic();
						GameState.debugMode = true;
						GameState.paused = true;
						GameState.frameCounter = 3;
					}
				} else if (Engine.getInstance().consumeKey(131072)) {
					if (!battleState.isRunning()) {
						if (MainMenu.musicOn) Engine.getInstance().stopMusic();
						GameState.debugMode = true;
						GameState.paused = true;
						GameState.frameCounter = 1;
					}
				}
			}
		}

		// Death counts only once one of the four death animations is playing, not as soon as hp
		// drops to 0. BettingPanel.debugMode is set so that onPayResult treats the menu's result
		// as a revive, and setNextScene(this) returns the display to this scene afterwards.
		if (player != null && player.hp <= 0 && (player.animId == player.deadUp || player.animId == player.deadDown || player.animId == player.deadLeft || player.animId == player.deadRight)) {
			BettingPanel.debugMode = true;
			if (reviveShown == false) {
				MenuScreen menuScreen = new MenuScreen(Main.getInstance(), Engine.getInstance().canvas, BettingPanel.appCode, BettingPanel.channelCode, null, null, 2, "原地复活", "立即原地复活继续探索。", BettingPanel.supportPhone);
				menuScreen.setNextScene(this);
				Display.getDisplay(Main.getInstance()).setCurrent(menuScreen);
				reviveShown = true;
			}
		}
	}

	/**
	 * Sets up a stage. enterStage must run before the reads of GameState.player, npcA, npcB and
	 * actors that follow it. camera and message must already be non-null, because follow and
	 * length() are called on them without a check.
	 */
	public final void load() {
		inBattle = true;
		hud = new Dialog();
		GameState.getInstance().enterStage(this);
		player = GameState.player;
		partner = GameState.npcA;
		ally = GameState.npcB;

		battleState = GameState.player.navigator;
		units = GameState.actors;

		// Units with a body get a sprite AnimPlayer and an effect animation loaded from the same
		// shared file for each unit. Other units get a static image through the cache, and a load
		// failure is only printed.
		for (int i = 0; i < units.length; ++i) {
			if (units[i].hasBody) {
				System.out.println(units[i].spritePath);
				units[i].sprite = new AnimPlayer(units[i].spritePath, units[i].resourceDir);
				units[i].effectAnim = new AnimPlayer("/roleAndMap/biaoqingpaopao.ani", "/roleAndMap/");
			} else {
				try {
					units[i].image = loadImage(units[i].spritePath);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		}

		if (camera != null && animFile != null) {
			overlayAnim = new AnimPlayer(animFile, animDir);
		}

		// Rebuilt on every load, so the tile fade plays again at the start of each stage.
		fadeMask = new TileMap(10, 10, Engine.getWidth(), Engine.getHeight2(), true);
		// These shared GameState images go through loadImage, so a path already in imageCache is
		// not decoded again.
		GameState.lostHpDigits = loadImage("/roleAndMap/numLostHp.ps");
		GameState.blastHitDigits = loadImage("/roleAndMap/numBlastHit.ps");
		GameState.selfLostHpDigits = loadImage("/roleAndMap/myselfLostHp.ps");
		GameState.dodgeImage = loadImage("/roleAndMap/shangbi.ps");
		GameState.selfHpDigits = loadImage("/roleAndMap/myselfHp.ps");
		GameState.selfSpDigits = loadImage("/roleAndMap/myselfSp.ps");
		GameState.noEffectImage = loadImage("/roleAndMap/wuxiao.ps");
		GameState.levelUpImage = loadImage("/roleAndMap/levelUp.ps");
		GameState.coinImage = loadImage("/roleAndMap/item.ps");
		GameState.shadowImage = loadImage("/roleAndMap/yingzi.ps");
		GameState.boxFrameImage = loadImage("/ui/kuang.ps");
		GameState.digitImage = loadImage("/ui/ui4.ps");
		frameImage = loadImage("/ui/zhangdoujiemian.ps");
		iconImage = loadImage("/ui/ui26.ps");
		comboImage = loadImage("/ui/ui33.ps");
		GameState.propsImage = loadImage("/ui/props.ps");
		GameState.skillIcons = loadImage("/ui/jinengtupiao.ps");
		// Each of the five stages pairs a panel background with an outline colour. drawPanel and
		// the soft-key labels in paint use both.
		switch (stageId) {
		case 0:
			GameState.panelBackground = loadImage("/ui/bk5.ps");
			GameState.outlineColor = 8612369;
			break;
		case 1:
			GameState.panelBackground = loadImage("/ui/bk2.ps");
			GameState.outlineColor = 1868302;
			break;
		case 2:
			GameState.panelBackground = loadImage("/ui/bk4.ps");
			GameState.outlineColor = 3043553;
			break;
		case 3:
			GameState.panelBackground = loadImage("/ui/bk3.ps");
			GameState.outlineColor = 13906996;
			break;
		case 4:
			GameState.panelBackground = loadImage("/ui/bk1.ps");
			GameState.outlineColor = 499349;
			break;
		default:
			break;
		}

		// A plain black square, tinted, that paint hands to the renderer and to the debug panel.
		if (showHpBar) {
			fadeImage = Image.createImage(30, 30);
			Graphics graphics;
			(graphics = fadeImage.getGraphics()).setColor(0);
			graphics.fillRect(0, 0, 30, 30);
			fadeImage = ImageTinter.getInstance().tintImage(fadeImage);
		}

		// The chosen path is kept in GameState.musicPath. Music is stopped in every case and
		// restarted only when MainMenu.musicOn is set, so turning music off still silences the
		// previous stage.
		switch (musicId) {
		case 1:
			GameState.musicPath = "/music/sea.mid";

			break;
		case 2:
			GameState.musicPath = "/music/sky.mid";

			break;
		case 3:
			GameState.musicPath = "/music/glass.mid";

			break;
		case 4:
			GameState.musicPath = "/music/hole.mid";

			break;
		case 5:
			GameState.musicPath = "/music/city.mid";

			break;
		case 6:
			GameState.musicPath = "/music/boss.mid";

			break;
		default:
			break;
		}
		Engine.getInstance().stopMusic();
		if (MainMenu.musicOn) {
			Engine.getInstance().playMusic(GameState.musicPath, -1);
		}

		// Per-stage resets: a new chain effect, a one-entry flag table, a renderer sized to the
		// play area, no boss bar and the stage not finished.
		chainEffect = new ChainEffect();
		GameState.flagTable = new boolean[1];
		GameState.getInstance();
		mapRenderer = new Renderer(GameState.weatherMode, Engine.getWidth(), Engine.getHeight2(), this);
		GameState.bossHp = 0;
		GameState.stageFinished = false;
		// A message of length 0 or 1 skips the intro. introTimer 0 makes the next update unpause
		// and drop to -1. A longer message pauses for 21 updates: they count 20 down to 0, unpause
		// on the 21st and leave -1.
		if (message.length() <= 1) {
			introTimer = 0;
			GameState.paused = false;
		} else {
			introTimer = 20;
			GameState.paused = true;
		}
		GameState.getInstance().loadActiveFlag();
		// Sorting before the camera move also sets CameraEffects.pendingCount when a script is
		// already running.
		sortByDepth(units);
		camera.follow(player.posX, player.posY);
		if (!battleState.isRunning()) {
			Hitbox[] conditions;
			// The first satisfied condition of type 1 starts battleState at that condition's
			// extra (a script id). It also pauses the engine and clears pending input, so no key press carries
			// over.
			for (int i = 0, len = (conditions = camera.getConditions()).length; i < len; i++) {
				Hitbox condition;
				if ((condition = camera.getConditions()[i]).satisfied && condition.type == 1) {
					int scriptId = condition.extra;
					battleState.start(scriptId);
					Engine.getInstance().setPaused(true);
					Engine.clearInput();
					break;
				}
			}
		}
	}

	/**
	 * One simulation frame. It counts the intro down and moves the camera even while paused. When
	 * not paused it ticks and sorts the units, then runs three hit passes: the player's box 1
	 * against the units' box 2, the player's skill box against the same, and the units' box 1
	 * against the player's box 2. After that it updates the navigator, the chain drops and the
	 * overlay animation.
	 */
	public final void update() {
		if (introTimer >= 0) {
			if (introTimer == 0) GameState.paused = false;
			introTimer--;
		}
		if (camera != null && player != null) {
			// CameraEffects.paused follows the unit at pendingCount, which sortByDepth keeps
			// current. CameraEffects.enabled follows the effect's own point. In all other cases
			// the camera follows the player.
			if (CameraEffects.paused) {
				camera.follow(units[CameraEffects.pendingCount].posX, units[CameraEffects.pendingCount].posY);
			} else if (CameraEffects.enabled) {
				camera.follow(CameraEffects.curX, CameraEffects.curY);
			} else {
				camera.follow(player.posX, player.posY);
			}
		}
		if (GameState.paused) {
			return;
		}
		if (units != null) {
			for (int i = 0; i < units.length; i++) units[i].tick(this);
			sortByDepth(units);
		}
		BattleScene scene = this;
		// lastSlot counts frames down. While it is above 0 the contact-damage loop below exits at
		// once, so the 20 set by onPayResult gives 20 frames without contact damage.
		if (GameState.lastSlot > 0) {
			GameState.lastSlot--;
		}
		short[] playerBox = scene.player.getBox(1);
		if (playerBox != null) for (int i = 0; i < scene.units.length; i++) {
			// Only active, awake kind-2 units whose attack is not done and whose hp is not
			// negative can take damage.
			if (!scene.units[i].active || scene.units[i].hp < 0 || scene.units[i].kind != 2 || scene.units[i].attackDone || !scene.units[i].awake) {
				continue;
			}
			short[] unitBox;
			if ((unitBox = scene.units[i].getBox(2)) != null && GameUtil.overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], unitBox[0], unitBox[1], unitBox[2], unitBox[3])) {
				// Damage is castTime shifted by up to ±20%, with integer division. A castTime of
				// 50 and a roll of 10 give 50 + 500/100 = 55. A castTime of 4 never shifts, since
				// 4*20/100 is 0.
				int dmg = scene.player.castTime;
				dmg += dmg * GameUtil.randomInt(-20, 20) / 100;
				// The roll, reduced mod 1000, is compared with attack power capped at 900. A
				// critical deals 3/2 damage (55 becomes 82) and shows as floating kind 2; a normal
				// hit shows as kind 3.
				if (GameUtil.randomInt(0, 10000) % 1000 <= (scene.player.getAttackPower() >= 900 ? 900 : scene.player.getAttackPower())) {
					scene.units[i].hp -= dmg * 3 / 2;
					GameState.messageQueue.addElement(new FloatingEffect(scene.units[i].posX, scene.units[i].posY - 40, dmg * 3 / 2, 2));
				} else {
					scene.units[i].hp -= dmg;
					GameState.messageQueue.addElement(new FloatingEffect(scene.units[i].posX, scene.units[i].posY - 40, dmg, 3));
				}
				// Picks the Effect kind paint draws from the player's animation group: 12–13 gives
				// 2, a vertical beam; 14–15 gives 1, a horizontal beam; 20–23 gives 3, rings;
				// 16–19 gives 5, crossed diagonals. Any other animation gives 0, which draws only
				// the animation.
				int kindCode = 0;
				if (scene.player.animId == 12 || scene.player.animId == 13) {
					kindCode = 2;
				} else if (scene.player.animId == 14 || scene.player.animId == 15) {
					kindCode = 1;
				} else if (scene.player.animId == 21 || scene.player.animId == 20 || scene.player.animId == 22 || scene.player.animId == 23) kindCode = 3;
				else if (scene.player.animId == 17 || scene.player.animId == 16 || scene.player.animId == 18 || scene.player.animId == 19) {
					kindCode = 5;
				}
				GameState.eventList.addElement(new Effect(unitBox[0] + unitBox[2] / 2, unitBox[1] + unitBox[3] / 2, kindCode));
				// A unit that survives with behavior 2 or 3 is pushed back 16 pixels: facing 1
				// moves +Y, 2 moves -Y, 3 moves +X and 4 moves -X, each only if tryMove allows it.
				if (scene.units[i].hp >= 0 && (scene.units[i].behavior == 2 || scene.units[i].behavior == 3)) {
					switch (scene.units[i].facing) {
					case 1:// '\001'
						if (scene.units[i].tryMove(0, 16)) scene.units[i].posY += 16;
						break;

					case 2:// '\002'
						if (scene.units[i].tryMove(0, -16)) scene.units[i].posY -= 16;
						break;

					case 3:// '\003'
						if (scene.units[i].tryMove(16, 0)) scene.units[i].posX += 16;
						break;

					case 4:// '\004'
						if (scene.units[i].tryMove(-16, 0)) scene.units[i].posX -= 16;
						break;

					default:
						break;
					}
				}
			}
			short[] unitBox2;
			// A behavior-9 unit struck on box 3 takes no damage; it only shows a zero floating
			// marker and the same hit effect.
			if (scene.units[i].behavior == 9 && (unitBox2 = scene.units[i].getBox(3)) != null && GameUtil.overlaps(playerBox[0], playerBox[1], playerBox[2], playerBox[3], unitBox2[0], unitBox2[1], unitBox2[2], unitBox2[3])) {
				GameState.messageQueue.addElement(new FloatingEffect(scene.units[i].posX, scene.units[i].posY - 40, 0, 0));
				int kindCode2 = 0;
				if (scene.player.animId == 12 || scene.player.animId == 13) {
					kindCode2 = 2;
				} else if (scene.player.animId == 14 || scene.player.animId == 15) {
					kindCode2 = 1;
				} else if (scene.player.animId == 21 || scene.player.animId == 20 || scene.player.animId == 22 || scene.player.animId == 23) kindCode2 = 3;
				else if (scene.player.animId == 17 || scene.player.animId == 16 || scene.player.animId == 18 || scene.player.animId == 19) {
					kindCode2 = 5;
				}
				GameState.eventList.addElement(new Effect(unitBox2[0] + unitBox2[2] / 2, unitBox2[1] + unitBox2[3] / 2, kindCode2));
			}
		}

		// While buffTimer is positive, the skill hit box is the first of collisionAnim's boxes 0
		// to 4 whose fifth element is 1; if none qualifies there is no skill hit this frame.
		short[] hitBox;
		Actor target = scene.player;
		int step = 1;
		Actor targetActor = target;
		if (target.buffTimer > 0) {
			short[] box2;
			if ((box2 = targetActor.collisionAnim.getCollisionBox(0, 0, targetActor.posX, targetActor.posY)) != null && box2[4] == 1) hitBox = box2;
			else {
				short[] box3;
				if ((box3 = targetActor.collisionAnim.getCollisionBox(0, step, targetActor.posX, targetActor.posY)) != null && box3[4] == 1) hitBox = box3;
				else {
					short[] box4;
					if ((box4 = targetActor.collisionAnim.getCollisionBox(0, 2, targetActor.posX, targetActor.posY)) != null && box4[4] == 1) hitBox = box4;
					else {
						short[] box5;
						if ((box5 = targetActor.collisionAnim.getCollisionBox(0, 3, targetActor.posX, targetActor.posY)) != null && box5[4] == 1) hitBox = box5;
						else {
							short[] box6;
							if ((box6 = targetActor.collisionAnim.getCollisionBox(0, 4, targetActor.posX, targetActor.posY)) != null && box6[4] == 1) hitBox = box6;
							else
								hitBox = null;
						}
					}
				}
			}
		} else {
			hitBox = null;
		}
		short[] hitBox2 = hitBox;
		if (hitBox != null) for (int j = 0; j < scene.units.length; j++)
			if (scene.units[j].active && scene.units[j].hp >= 0 && scene.units[j].kind == 2 && !scene.units[j].attackDone && scene.units[j].awake) {
				short[] unitBox3;
				if ((unitBox3 = scene.units[j].getBox(2)) != null && GameUtil.overlaps(hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3], unitBox3[0], unitBox3[1], unitBox3[2], unitBox3[3])) {
					// Skill damage comes from the skillCountC table at skill9Level, with the same
					// ±20% shift and the same capped critical roll. The effect is always kind 4,
					// which paint draws as jittered rings.
					int dmg2 = GameState.skillCountC[scene.player.skill9Level];
					dmg2 += GameState.skillCountC[scene.player.skill9Level] * GameUtil.randomInt(-20, 20) / 100;
					if (GameUtil.randomInt(0, 10000) % 1000 <= (scene.player.getAttackPower() >= 900 ? 900 : scene.player.getAttackPower())) {
						scene.units[j].hp -= dmg2 * 3 / 2;
						GameState.messageQueue.addElement(new FloatingEffect(scene.units[j].posX, scene.units[j].posY - 40, dmg2 * 3 / 2, 2));
					} else {
						scene.units[j].hp -= dmg2;
						GameState.messageQueue.addElement(new FloatingEffect(scene.units[j].posX, scene.units[j].posY - 40, dmg2, 3));
					}
					GameState.eventList.addElement(new Effect(unitBox3[0] + unitBox3[2] / 2, unitBox3[1] + unitBox3[3] / 2, 4));
				}
				short[] unitBox4;
				if (scene.units[j].behavior == 9 && (unitBox4 = scene.units[j].getBox(3)) != null && GameUtil.overlaps(hitBox2[0], hitBox2[1], hitBox2[2], hitBox2[3], unitBox4[0], unitBox4[1], unitBox4[2], unitBox4[3])) {
					GameState.messageQueue.addElement(new FloatingEffect(scene.units[j].posX, scene.units[j].posY - 40, 0, 0));
					GameState.eventList.addElement(new Effect(unitBox4[0] + unitBox4[2] / 2, unitBox4[1] + unitBox4[3] / 2, 4));
				}
			}

		short[] enemyBox;
		// Enemy contact pass, which lastSlot can cut short. Because && binds tighter than ||, a
		// unit at 0 hp or below is still checked when its behavior is 1.
		if ((enemyBox = scene.player.getBox(2)) != null) for (int k = 0; k < scene.units.length; k++) {
			if (GameState.lastSlot > 0) {
				break;
			}
			if (!scene.units[k].active || scene.units[k].hp <= 0 &&
					scene.units[k].behavior != 1 || scene.units[k].kind != 2 || scene.units[k].attackDone || !scene.units[k].awake) {
				continue;
			}
			short[] unitBox5;
			if ((unitBox5 = scene.units[k].getBox(1)) != null && GameUtil.overlaps(enemyBox[0], enemyBox[1], enemyBox[2], enemyBox[3], unitBox5[0], unitBox5[1], unitBox5[2], unitBox5[3])) {
				GameState.eventList.addElement(new Effect(enemyBox[0] + enemyBox[2] / 2, enemyBox[1] + enemyBox[3] / 2, 0));
				// The player's dodge is capped at 900 like attack power. A dodge shows floating
				// kind 1 with amount 0 and deals no damage.
				if (GameUtil.randomInt(0, 10000) % 1000 <= (scene.player.getDodge() >= 900 ? 900 : scene.player.getDodge())) GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, 0, 1));
				else {
					int dmg4;
					// Contact damage is the unit's baseDamage minus the player's speed stat,
					// floored at 0. For example, 30 - 12 gives 18, while 10 - 12 gives 0 and shows
					// the zero-damage icon. When invincible is set, hp is left unchanged but
					// the number is still displayed.
					if ((dmg4 = scene.units[k].pendingDamage - scene.player.getDefense() >= 0 ? scene.units[k].pendingDamage - scene.player.getDefense() : 0) > 0) {
						if (!GameState.invincible) scene.player.hp -= dmg4;
						GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, dmg4, 4));
					} else {
						GameState.messageQueue.addElement(new FloatingEffect(scene.player.posX, scene.player.posY - 40, 0, 1));
					}
				}
			}
		}
		if (player != null) {
			// The navigator runs after all hit passes, so a script it starts sees this frame's hp.
			player.navigator.update(this);
		}
		// While the chain is active, each of the six counters above 0 spawns one item per frame
		// and lowers remaining by one. skipIntro adds a second, identical item without an extra
		// decrement.
		if (chainEffect != null) {
			ChainEffect chain;
			if ((chain = chainEffect).active) {
				if (chain.countA > 0) {
					chain.countA--;
					chain.remaining--;
					if (GameState.skipIntro) {
						GameState.dropItemList.addElement(new DropItem(chain.effectA, chain.centerX, chain.centerY, 1));
					}
					GameState.dropItemList.addElement(new DropItem(chain.effectA, chain.centerX, chain.centerY, 1));
				}
				if (chain.countB > 0) {
					chain.countB--;
					chain.remaining--;
					if (GameState.skipIntro) {
						GameState.dropItemList.addElement(new DropItem(chain.effectB, chain.centerX, chain.centerY, 1));
					}
					GameState.dropItemList.addElement(new DropItem(chain.effectB, chain.centerX, chain.centerY, 1));
				}
				if (chain.countC > 0) {
					chain.countC--;
					chain.remaining--;
					if (GameState.skipIntro) {
						GameState.dropItemList.addElement(new DropItem(chain.effectC, chain.centerX, chain.centerY, 1));
					}
					GameState.dropItemList.addElement(new DropItem(chain.effectC, chain.centerX, chain.centerY, 1));
				}
				if (chain.countD > 0) {
					chain.countD--;
					chain.remaining--;
					if (GameState.skipIntro) {
						// The D, E and F drops carry amount divided by divisor: an amountD of 100
						// and a divisorD of 4 give 25 per item. Each divisor must be non-zero
						// while its count is above 0.
						GameState.dropItemList.addElement(new DropItem(22, chain.centerX, chain.centerY, chain.amountD / chain.divisorD));
					}
					GameState.dropItemList.addElement(new DropItem(22, chain.centerX, chain.centerY, chain.amountD / chain.divisorD));
				}
				if (chain.countE > 0) {
					chain.countE--;
					chain.remaining--;
					if (GameState.skipIntro) {
						GameState.dropItemList.addElement(new DropItem(23, chain.centerX, chain.centerY, chain.amountE / chain.divisorE));
					}
					GameState.dropItemList.addElement(new DropItem(23, chain.centerX, chain.centerY, chain.amountE / chain.divisorE));
				}
				if (chain.countF > 0) {
					chain.countF--;
					chain.remaining--;
					if (GameState.skipIntro) {
						GameState.dropItemList.addElement(new DropItem(24, chain.centerX, chain.centerY, chain.amountF / chain.divisorF));
					}
					GameState.dropItemList.addElement(new DropItem(24, chain.centerX, chain.centerY, chain.amountF / chain.divisorF));
				}
			}
			// Checked even while inactive, so a chain whose counts have run out switches off on
			// the next update.
			if (chain.remaining <= 0) {
				chain.active = false;
			}
		}
		if (overlayAnim != null) {
			overlayAnim.advanceFrame(0);
		}
	}

	/**
	 * Draws back to front: overlay animation, kind-10 images, the camera's back layer, kind-2
	 * units with behavior 1, the chain glow, drops, front missiles, needsInit units, the camera's
	 * front layer, kind 5 and 9 units, then the effect lists, the renderer, the flash, the
	 * letterbox, the HUD, the panels and the tile fade. Each shared list is walked from its end,
	 * so removing element i never skips one. Effects and floating numbers also move here, but only
	 * when not paused.
	 */
	public final void paint(Graphics graphics) {
		CameraEffects.applyShake(graphics, 0);
		if (camera != null) {
			if (overlayAnim != null) {
				overlayAnim.draw(graphics, 0, 0, 320, false);
			}
		}
		if (units != null) for (int i = 0, len = units.length; i < len; i++)
			if (units[i].kind == 10) {
				Actor unit = units[i];
				Camera cam1;
				int camX = (cam1 = camera).x;
				Camera cam2;
				int camY = (cam2 = camera).y;
				int offX = camX;
				Graphics graphics1 = graphics;
				Actor unit2 = unit;
				switch (unit.kind) {
				case 10:// '\n'
					// Anchor 33 is HCENTER|BOTTOM, so posX and posY are the image's bottom-centre
					// point.
					graphics1.drawImage(unit2.image, unit2.posX - offX, unit2.posY - camY, 33);
					break;

				default:
					break;
				}
			}
		if (camera != null) {
			camera.drawBack(graphics);
		}
		if (units != null) {
			for (int i = 0, len = units.length; i < len; i++)
				if (units[i].kind == 2 && units[i].behavior == 1) {
					Camera cam1;
					Camera cam2;
					units[i].render(graphics, (cam1 = camera).x, (cam2 = camera).y);
				}
		}
		if (chainEffect != null) {
			ChainEffect chain = chainEffect;
			BattleScene scene = this;
			Graphics graphics1 = graphics;
			ChainEffect chain2 = chain;
			if (chain.active) {
				graphics1.setColor(201, 240, 250);
				// The glow pulses on a 10-frame cycle. At phase 4 the filled ellipse is 4*5+6 = 26
				// by 4*3+4 = 16 pixels, with its left edge at centerX - 10 - 2 less the camera x.
				// The five rings around it are each a pixel or two larger.
				int x1 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene2 = scene;
				Camera cam1;
				int ox1 = x1 - (cam1 = scene.camera).x - 2;
				int y1 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 2;
				BattleScene scene3 = scene;
				Camera cam2;
				graphics1.fillArc(ox1, y1 - (cam2 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 6, Engine.getInstance().getFrameCount() % 10 * 3 + 4, 0, 360);
				graphics1.setColor(165, 230, 245);
				int x2 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene4 = scene;
				Camera cam3;
				int ox2 = x2 - (cam3 = scene.camera).x - 1;
				int y2 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 1;
				BattleScene scene5 = scene;
				Camera cam4;
				graphics1.drawArc(ox2, y2 - (cam4 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 2, Engine.getInstance().getFrameCount() % 10 * 3 + 2, 0, 360);
				graphics1.setColor(143, 223, 243);
				int x3 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene6 = scene;
				Camera cam5;
				int ox3 = x3 - (cam5 = scene.camera).x - 2;
				int y3 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 2;
				BattleScene scene7 = scene;
				Camera cam6;
				graphics1.drawArc(ox3, y3 - (cam6 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 4, Engine.getInstance().getFrameCount() % 10 * 3 + 4, 0, 360);
				graphics1.setColor(99, 211, 239);
				int x4 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene8 = scene;
				Camera cam7;
				int ox4 = x4 - (cam7 = scene.camera).x - 3;
				int y4 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 3;
				BattleScene scene9 = scene;
				Camera cam8;
				graphics1.drawArc(ox4, y4 - (cam8 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 6, Engine.getInstance().getFrameCount() % 10 * 3 + 6, 0, 360);
				graphics1.setColor(66, 202, 236);
				int x5 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene10 = scene;
				Camera cam9;
				int ox5 = x5 - (cam9 = scene.camera).x - 4;
				int y5 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 4;
				BattleScene scene11 = scene;
				Camera cam10;
				graphics1.drawArc(ox5, y5 - (cam10 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 8, Engine.getInstance().getFrameCount() % 10 * 3 + 8, 0, 360);
				graphics1.setColor(45, 196, 234);
				int x6 = chain2.centerX - Engine.getInstance().getFrameCount() % 10 * 5 / 2;
				BattleScene scene12 = scene;
				Camera cam11;
				int ox6 = x6 - (cam11 = scene.camera).x - 5;
				int y6 = chain2.centerY - Engine.getInstance().getFrameCount() % 10 * 3 / 2 - 5;
				BattleScene scene13 = scene;
				Camera cam12;
				graphics1.drawArc(ox6, y6 - (cam12 = scene.camera).y, Engine.getInstance().getFrameCount() % 10 * 5 + 10, Engine.getInstance().getFrameCount() % 10 * 3 + 10, 0, 360);
			}
		}
		// DropItem.render draws the item and may clear visible, after which the item is removed.
		int idx = GameState.dropItemList.size() - 1;
		for (; idx >= 0; --idx) {
			((DropItem) GameState.dropItemList.elementAt(idx)).render(graphics, this);
			if (!((DropItem) GameState.dropItemList.elementAt(idx)).visible) {
				GameState.dropItemList.removeElementAt(idx);
			}
		}
		// Only visible missiles flagged inFront are drawn here, below the units. Missile.update is
		// called on every missile later in paint.
		for (int i = GameState.selectDialogQueue.size() - 1; i >= 0; --i) {
			Missile effect = (Missile) GameState.selectDialogQueue.elementAt(i);
			BattleScene scene = this;
			Graphics graphics1 = graphics;
			Missile effect2 = effect;
			if (effect.visible && effect2.inFront) {
				AnimPlayer anim = effect2.animation;
				int animId = effect2.animId;
				int bx = effect2.x;
				BattleScene scene2 = scene;
				Camera cam1;
				int ax = bx - (cam1 = scene.camera).x;
				int by = effect2.y;
				BattleScene scene3 = scene;
				Camera cam2;
				anim.draw(graphics1, animId, ax, by - (cam2 = scene.camera).y, false);
			}
		}
		if (units != null) for (int i = 0, len = units.length; i < len; i++)
			if (!units[i].attackDone && units[i].needsInit) {
				Camera cam1;
				Camera cam2;
				units[i].render(graphics, (cam1 = camera).x, (cam2 = camera).y);
			}
		if (camera != null) {
			camera.drawFront(graphics);
		}
		if (units != null) for (int i = 0, len = units.length; i < len; i++)
			if (units[i].kind != 5 && units[i].kind != 9 && (!GameState.isLoading || units[i].kind != 1)) units[i].getClass();
		// Kinds 5 and 9 are drawn after the camera's front layer, so they appear above it.
		if (units != null) for (int i = 0, len = units.length; i < len; i++)
			if (units[i].kind == 5 || units[i].kind == 9) {
				Camera cam1;
				Camera cam2;
				units[i].render(graphics, (cam1 = camera).x, (cam2 = camera).y);
			}
		CameraEffects.applyShake(graphics, 1);
		// While GameState.isLoading is set, the player is drawn again above every actor layer.
		if (GameState.isLoading) {
			Camera cam1;
			Camera cam2;
			player.render(graphics, (cam1 = camera).x, (cam2 = camera).y);
		}
		CameraEffects.drawEffects(graphics, this);
		// Effects on eventList draw by kind, with delay == 0 selecting the brighter form, and turn
		// inactive once their animation reports its last frame. The last-frame check comes before
		// advancing, so the last frame is still drawn once.
		int i = GameState.eventList.size() - 1;
		for (; i >= 0; --i) {
			Effect effect = (Effect) GameState.eventList.elementAt(i);
			BattleScene scene = this;
			Graphics graphics1 = graphics;
			Effect effect2 = effect;
			if (effect.active && effect2.anim != null) {
				switch (effect2.kind) {
				case 1:// '\001'
					effect2.anim.draw(graphics1, 0, effect2.posX - scene.camera.x, effect2.posY - scene.camera.y, false);
					if (effect2.delay == 0) {
						graphics1.setColor(185, 248, 251);
						graphics1.fillRect(0, effect2.posY - scene.camera.y - 1 - 5, Engine.getWidth(), 4);
						graphics1.setColor(236, 255, 255);
						graphics1.fillRect(0, effect2.posY - scene.camera.y - 5, Engine.getWidth(), 2);
					} else {
						graphics1.setColor(236, 255, 255);
						graphics1.fillRect(0, effect2.posY - scene.camera.y - 5, Engine.getWidth(), 2);
					}
					break;

				case 2:// '\002'
					effect2.anim.draw(graphics1, 0, effect2.posX - scene.camera.x, effect2.posY - scene.camera.y, false);
					if (effect2.delay == 0) {
						graphics1.setColor(185, 248, 251);
						graphics1.fillRect(effect2.posX - scene.camera.x - 1, 0, 4, Engine.getHeight2());
						graphics1.setColor(236, 255, 255);
						graphics1.fillRect(effect2.posX - scene.camera.x, 0, 2, Engine.getHeight2());
					} else {
						graphics1.setColor(236, 255, 255);
						graphics1.fillRect(effect2.posX - scene.camera.x, 0, 2, Engine.getHeight2());
					}
					break;

				case 3:// '\003'
					effect2.anim.draw(graphics1, 0, effect2.posX - scene.camera.x, effect2.posY - scene.camera.y, false);
					if (effect2.delay == 0) {
						graphics1.setColor(185, 248, 251);
						graphics1.fillArc(effect2.posX - scene.camera.x - 40, effect2.posY - scene.camera.y - 40, 80, 80, 0, 360);
						graphics1.setColor(236, 255, 255);
						graphics1.fillArc(effect2.posX - scene.camera.x - 38, effect2.posY - scene.camera.y - 38, 76, 76, 0, 360);
					} else {
						graphics1.setColor(185, 248, 251);
						graphics1.drawArc(effect2.posX - scene.camera.x - 80, effect2.posY - scene.camera.y - 80, 160, 160, 0, 360);
						graphics1.drawArc(effect2.posX - scene.camera.x - 79, effect2.posY - scene.camera.y - 79, 158, 158, 0, 360);
						graphics1.setColor(236, 255, 255);
						graphics1.drawArc(effect2.posX - scene.camera.x - 78, effect2.posY - scene.camera.y - 78, 156, 156, 0, 360);
					}
					break;

				case 4:// '\004'
					// Kind 4 does not draw its animation; it marks frame 0 as drawn and places two
					// small ring pairs at a random point within ±10 pixels of the effect.
					effect2.anim.drawn[0] = true;
					if (effect2.delay == 0) {
						int sx = GameUtil.randomInt(effect2.posX - scene.camera.x -
								10, effect2.posX - scene.camera.x + 10);
						int sy = GameUtil.randomInt(effect2.posY - scene.camera.y -
								10, effect2.posY - scene.camera.y + 10);
						graphics1.setColor(185, 248, 251);
						graphics1.drawArc(sx - 6, sy - 6, 12, 12, 0, 360);
						graphics1.drawArc(sx - 6, sy - 6, 11, 11, 0, 360);
						graphics1.setColor(236, 255, 255);
						graphics1.drawArc(sx - 6, sy - 6, 10, 10, 0, 360);
						graphics1.drawArc(sx - 6, sy - 6, 9, 9, 0, 360);
					} else {
						int sx = GameUtil.randomInt(effect2.posX - scene.camera.x -
								10, effect2.posX - scene.camera.x + 10);
						int sy = GameUtil.randomInt(effect2.posY - scene.camera.y -
								10, effect2.posY - scene.camera.y + 10);
						graphics1.setColor(185, 248, 251);
						graphics1.drawArc(sx - 6, sy - 6, 12, 12, 0, 360);
						graphics1.drawArc(sx - 6, sy - 6, 11, 11, 0, 360);
						graphics1.setColor(236, 255, 255);
						graphics1.drawArc(sx - 6, sy - 6, 10, 10, 0, 360);
						graphics1.drawArc(sx - 6, sy - 6, 9, 9, 0, 360);
					}
					break;

				case 5:// '\005'
					effect2.anim.draw(graphics1, 0, effect2.posX - scene.camera.x, effect2.posY - scene.camera.y, false);
					if (effect2.delay == 0) {
						graphics1.setColor(185, 248, 251);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 3 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 3 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 3 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 3 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 3 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 3 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 3 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 3 + 200);
						graphics1.setColor(236, 255, 255);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 2 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 1 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 1 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 2 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 2 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 1 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 1 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 2 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 2 + 200);
					} else {
						graphics1.setColor(185, 248, 251);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 2 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 2 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 2 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 2 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 2 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 2 + 200);
						graphics1.setColor(236, 255, 255);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 1 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 1 - 200, effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 1 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y - 1 + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 200);
						graphics1.drawLine(effect2.posX - scene.camera.x + 200, effect2.posY - scene.camera.y + 1 - 200, effect2.posX - scene.camera.x - 200, effect2.posY - scene.camera.y + 1 + 200);
					}
					break;

				default:
					effect2.anim.draw(graphics1, 0, effect2.posX - scene.camera.x, effect2.posY - scene.camera.y, false);
					break;
				}
				if (effect2.anim.isLastFrame(0)) {
					effect2.active = false;
				}
				// advanceFrame's result becomes the next frame's delay, so a paused game freezes
				// effects in place.
				if (!GameState.paused) {
					effect2.delay = effect2.anim.advanceFrame(0);
				}
			}
			if (!((Effect) GameState.eventList.elementAt(i)).active) {
				GameState.eventList.removeElementAt(i);
			}
		}
		// Projectiles, bullets, sparks, bubbles and missiles each draw and move themselves through
		// their own method, and are removed as soon as their alive, active or visible flag is
		// false.
		i = GameState.pendingEvents.size() - 1;
		for (; i >= 0; --i) {
			((Projectile) GameState.pendingEvents.elementAt(i)).update(graphics, this);
			if (!((Projectile) GameState.pendingEvents.elementAt(i)).alive) {
				GameState.pendingEvents.removeElementAt(i);
			}
		}
		i = GameState.npcList.size() - 1;
		for (; i >= 0; --i) {
			((Bullet) GameState.npcList.elementAt(i)).draw(graphics, this);
			if (!((Bullet) GameState.npcList.elementAt(i)).alive) {
				GameState.npcList.removeElementAt(i);
			}
		}
		i = GameState.itemList.size() - 1;
		for (; i >= 0; --i) {
			((FireSpark) GameState.itemList.elementAt(i)).paintAndCollide(graphics, this);
			if (!((FireSpark) GameState.itemList.elementAt(i)).active) {
				GameState.itemList.removeElementAt(i);
			}
		}
		i = GameState.skillList.size() - 1;
		for (; i >= 0; --i) {
			((Bubble) GameState.skillList.elementAt(i)).updateAndDraw(graphics, this);
			if (!((Bubble) GameState.skillList.elementAt(i)).alive) {
				GameState.skillList.removeElementAt(i);
			}
		}
		i = GameState.selectDialogQueue.size() - 1;
		for (; i >= 0; --i) {
			((Missile) GameState.selectDialogQueue.elementAt(i)).update(graphics, this);
			if (!((Missile) GameState.selectDialogQueue.elementAt(i)).visible) {
				GameState.selectDialogQueue.removeElementAt(i);
			}
		}
		i = GameState.messageQueue.size() - 1;
		for (; i >= 0; --i) {
			FloatingEffect floating = (FloatingEffect) GameState.messageQueue.elementAt(i);
			BattleScene scene = this;
			Graphics graphics1 = graphics;
			FloatingEffect floating2 = floating;
			if (floating.active) {
				// Kinds 0, 1 and 5 draw a single icon anchored TOP|LEFT. The other kinds draw
				// amount as digits cut from a strip of 10 equal cells.
				switch (floating2.kind) {
				case 0:// '\0'
				case 1:// '\001'
				case 5:// '\005'
				{
					Image img = floating2.icon;
					int bx = floating2.x;
					BattleScene scene2 = scene;
					Camera cam1;
					int ax = bx - (cam1 = scene.camera).x;
					int by = floating2.y;
					BattleScene scene3 = scene;
					Camera cam2;
					graphics1.drawImage(img, ax, by - (cam2 = scene.camera).y, 20);
					break;
				}

				case 2:// '\002'
				case 3:// '\003'
				{
					int amount = floating2.amount;
					int bx = floating2.x;
					BattleScene scene2 = scene;
					Camera cam1;
					int ax = bx - (cam1 = scene.camera).x;
					int by = floating2.y;
					BattleScene scene3 = scene;
					Camera cam2;
					GameUtil.drawNumber(graphics1, amount, ax, by - (cam2 = scene.camera).y, floating2.icon, floating2.icon.getWidth() / 10, floating2.icon.getHeight(), 20);
					break;
				}

				case 4:// '\004'
				{
					int amount = floating2.amount;
					int bx = floating2.x;
					BattleScene scene2 = scene;
					Camera cam1;
					int ax = bx - (cam1 = scene.camera).x;
					int by = floating2.y;
					BattleScene scene3 = scene;
					Camera cam2;
					GameUtil.drawNumber(graphics1, amount, ax, by - (cam2 = scene.camera).y, floating2.icon, floating2.icon.getWidth() / 10, floating2.icon.getHeight(), 20);
					break;
				}

				case 6:// '\006'
				case 7:// '\007'
				{
					int amount = floating2.amount;
					int bx = floating2.x;
					BattleScene scene2 = scene;
					Camera cam1;
					int ax = bx - (cam1 = scene.camera).x;
					int by = floating2.y;
					BattleScene scene3 = scene;
					Camera cam2;
					GameUtil.drawNumber(graphics1, amount, ax, by - (cam2 = scene.camera).y, floating2.icon, floating2.icon.getWidth() / 10, floating2.icon.getHeight(), 20);
					break;
				}
				}
				if (!GameState.paused) {
					// While life is 0 or more, the number drifts sideways by direction*2 and rises
					// by life. A life of 12 rises 12, 9, 6, 3 and 0, then reaches -3 and -6 and is
					// removed: a total rise of 30 pixels. Kinds 6 and 7 lose 2 a frame instead, so
					// they linger longer.
					switch (floating2.kind) {
					case 0:// '\0'
					case 1:// '\001'
					case 5:// '\005'
						if (floating2.life >= 0) {
							floating2.x += floating2.direction << 1;
							floating2.y -= floating2.life;
						}
						floating2.life -= 3;
						break;

					case 2:// '\002'
					case 3:// '\003'
					case 4:// '\004'
						if (floating2.life >= 0) {
							floating2.x += floating2.direction << 1;
							floating2.y -= floating2.life;
						}
						floating2.life -= 3;
						break;

					case 6:// '\006'
					case 7:// '\007'
						if (floating2.life >= 0) {
							floating2.x += floating2.direction << 1;
							floating2.y -= floating2.life;
						}
						floating2.life -= 2;
						break;
					}
					if (floating2.life <= -6) {
						floating2.active = false;
					}
				}
			}
			if (!((FloatingEffect) GameState.messageQueue.elementAt(i)).active) {
				GameState.messageQueue.removeElementAt(i);
			}
		}
		mapRenderer.render(graphics, fadeImage, this);
		// Flashes red, black, red on successive frames while clearedStage counts up. The flag
		// clears on the frame where clearedStage mod 3 is 2, so the flash ends there whatever
		// phase it started in.
		if (GameState.touchedFlag) {
			if (GameState.clearedStage % 3 == 0) {
				graphics.setColor(0xff0000);
				graphics.fillRect(0, 0, 240, 320);
			} else if (GameState.clearedStage % 3 == 1) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
			} else if (GameState.clearedStage % 3 == 2) {
				graphics.setColor(0xff0000);
				graphics.fillRect(0, 0, 240, 320);
				GameState.touchedFlag = false;
			}
			++GameState.clearedStage;
		}
		// Black bars fadeLevel pixels tall at the top and bottom of the play area.
		if (CameraEffects.fading) {
			Graphics g = graphics;
			g.setColor(0);
			g.fillRect(0, 0, Engine.getWidth(), CameraEffects.fadeLevel);
			g.fillRect(0, Engine.getHeight2() - CameraEffects.fadeLevel, Engine.getWidth(),
					CameraEffects.fadeLevel);
		}
		// The HUD is shown only when no script is running. The bars are drawn when the player is
		// more than 60 pixels down the map; the skill row is drawn when the player is more than 40
		// pixels above the map's bottom edge.
		if (!player.navigator.isRunning()) {
			if (player.posY > 60) {
				if (showHpBar && !CameraEffects.fading) {
					graphics.setColor(4064273);
					graphics.fillRect(49, 3, 91, 3);
					graphics.fillRect(49, 11, 91, 3);
					graphics.fillRect(49, 20, 80, 3);
					graphics.setColor(203, 21, 0);
					// Bars scale to their full width: 60 of 120 hp fills 91*60/120 = 45 of the 91
					// pixels. The experience bar is 80 pixels wide.
					graphics.fillRect(49, 3, 91 * player.hp / player.getMaxHp(), 3);
					graphics.setColor(0, 173, 158);
					graphics.fillRect(49, 11, 91 * player.mp / player.getMaxMp(), 3);
					graphics.setColor(255, 132, 0);
					graphics.fillRect(49, 20, 80 * player.exp / player.expMax, 3);
					graphics.drawImage(frameImage, 0, 0, 20);
					GameUtil.drawNumber(graphics, player.level, 55, 29, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 17);
				}
				// The bossMaxHp check protects the division below. At 3 of 6 HP
				// the bar is 70 pixels wide.
				if (GameState.bossHp > 0 && GameState.bossMaxHp != 0) {
					graphics.setColor(62, 4, 17);
					graphics.fillRect(Engine.getWidth() - 165, 36, 140, 4);
					graphics.setColor(203, 21, 0);
					graphics.fillRect(Engine.getWidth() - 165, 36,
							140 * GameState.bossHp / GameState.bossMaxHp, 4);
					graphics.drawImage(comboImage, Engine.getWidth(), 32, 24);
				}
			}
			if (player.posY < camera.height - 40) {
				// The corner icon is drawn twice, the second time with transform 2 (mirror) at the
				// right, anchored BOTTOM|LEFT (36) and BOTTOM|RIGHT (40).
				graphics.drawRegion(iconImage, 0, 0, iconImage.getWidth(),
						iconImage.getHeight(), 0, 5, Engine.getHeight2() - 25, 36);
				graphics.drawRegion(iconImage, 0, 0, iconImage.getWidth(),
						iconImage.getHeight(), 2, Engine.getWidth() - 5, Engine.getHeight2() - 25, 40);
				if (player.hpItemIndex >= 0) {
					// propsImage is a strip of 12 cells. hpItemIndex chooses both the cell and the
					// upgrades entry whose uses count is printed beside it.
					graphics.drawRegion(GameState.propsImage, player.hpItemIndex * GameState.propsImage.getWidth() / 12, 0, GameState.propsImage.getWidth() / 12, GameState.propsImage.getHeight(), 0, 9, Engine.getHeight2() - 29, 36);
					GameUtil.drawNumber(graphics, ((Upgrade) player.upgrades.elementAt(player.hpItemIndex)).uses, 25, Engine.getHeight2() - 39, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 20);
				}
				if (player.mpItemIndex >= 0) {
					graphics.drawRegion(GameState.propsImage, player.mpItemIndex * GameState.propsImage.getWidth() / 12, 0, GameState.propsImage.getWidth() / 12, GameState.propsImage.getHeight(), 0, Engine.getWidth() - 9, Engine.getHeight2() - 29, 40);
					GameUtil.drawNumber(graphics, ((Upgrade) player.upgrades.elementAt(player.mpItemIndex)).uses, Engine.getWidth() - 25, Engine.getHeight2() - 39, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 40);
				}
				// Four slot frames sit at the centre offsets -50, -25, 0 and +25, matching the
				// skill icons and the fixed digits drawn below.
				graphics.drawRegion(iconImage, 0, 0, 21, 23, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 2, 33);
				graphics.drawRegion(iconImage, 0, 0, 21, 23, 0, (Engine.getWidth() >> 1) - 25, Engine.getHeight2() - 2, 33);
				graphics.drawRegion(iconImage, 0, 0, 21, 23, 0, (Engine.getWidth() >> 1) + 25, Engine.getHeight2() - 2, 33);
				graphics.drawRegion(iconImage, 0, 0, 21, 23, 0, (Engine.getWidth() >> 1) - 50, Engine.getHeight2() - 2, 33);
				// The skill icon is clipped to show its cooldown: a cell of 20 pixels with cost 10
				// and cooldown 4 draws 20*(10-4)/10 = 12 pixels. The icon strip has 11 cells, and
				// slots A to D use cells 0 to 3.
				if (player.slotC > 0) graphics.drawRegion(GameState.skillIcons, 2 * GameState.skillIcons.getWidth() / 11, 0, GameState.skillIcons.getWidth() / 11 * (player.cooldownC > 0 ? GameState.skillCostC[player.skill9Level] - Math.abs(player.cooldownC) : GameState.skillCostC[player.skill9Level]) / GameState.skillCostC[player.skill9Level], GameState.skillIcons.getHeight(), 0, (Engine.getWidth() >> 1) + 1, Engine.getHeight2() - 7, 33);
				if (player.slotB > 0) graphics.drawRegion(GameState.skillIcons, GameState.skillIcons.getWidth() / 11, 0, GameState.skillIcons.getWidth() / 11 * (player.cooldownB > 0 ? GameState.skillCostB[player.skill8Level] - Math.abs(player.cooldownB) : GameState.skillCostB[player.skill8Level]) / GameState.skillCostB[player.skill8Level], GameState.skillIcons.getHeight(), 0, (Engine.getWidth() >> 1) - 24, Engine.getHeight2() - 7, 33);
				if (player.slotD > 0) graphics.drawRegion(GameState.skillIcons, 3 * GameState.skillIcons.getWidth() / 11, 0, GameState.skillIcons.getWidth() / 11 * (player.cooldownD > 0 ? GameState.skillCostD[player.skill10Level] - Math.abs(player.cooldownD) : GameState.skillCostD[player.skill10Level]) / GameState.skillCostD[player.skill10Level], GameState.skillIcons.getHeight(), 0, (Engine.getWidth() >> 1) + 26, Engine.getHeight2() - 7, 33);
				if (player.slotA > 0) graphics.drawRegion(GameState.skillIcons, 0, 0, GameState.skillIcons.getWidth() / 11, GameState.skillIcons.getHeight(), 0, (Engine.getWidth() >> 1) - 49, Engine.getHeight2() - 7, 33);
				GameUtil.drawNumber(graphics, 1, (Engine.getWidth() >> 1) - 50, Engine.getHeight2() - 25, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 24);
				GameUtil.drawNumber(graphics, 3, (Engine.getWidth() >> 1) - 25, Engine.getHeight2() - 25, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 24);
				GameUtil.drawNumber(graphics, 7, Engine.getWidth() >> 1, Engine.getHeight2() - 25, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 24);
				GameUtil.drawNumber(graphics, 9, (Engine.getWidth() >> 1) + 25, Engine.getHeight2() - 25, GameState.digitImage, GameState.digitImage.getWidth() / 10, GameState.digitImage.getHeight(), 24);
			}
		}
		// The panel object is created on the first paused debug frame and drawn from the next
		// frame on, so that first frame shows nothing of it.
		if (GameState.debugMode && introTimer < 0 && GameState.paused) {
			if (resultPanel != null) {
				resultPanel.render(graphics, this);
			} else {
				resultPanel = new BettingPanel(fadeImage);
			}
		} else {
			if (GameState.messageTimer > 0) {
				// messageTimer counts down the frames lastMessage stays on
				// screen. The panel is centred with 20 pixels of padding on each side of the text.
				GameState.messageTimer--;
				// Shift binds looser than minus, so x is (screen width - text width - 40) >> 1: a
				// screen 240 wide with 100-pixel text gives 50. y is the vertically centred
				// position raised by a sixth of the play height.
				drawPanel(graphics,
						GameState.boxFrameImage,
						Engine.getWidth() -
						(Fonts.defaultFont.stringWidth(GameState.lastMessage) + 40) >> 1,
						(Engine.getHeight2() -
										(Fonts.defaultFont.getHeight() + 10) >>
								1) -
						(Engine.getHeight2() / 6),
						0x28 + Fonts.defaultFont.stringWidth(GameState.lastMessage),
						0xA + Fonts.defaultFont.getHeight(),
						GameState.lastMessage);
			}
			// Toast.draw ages each toast, and a toast is removed once its life reaches 0.
			for (i = messages.size() - 1; i >= 0; --i) {
				((Toast) messages.elementAt(i)).draw(graphics);
				if (((Toast) messages.elementAt(i)).life <= 0) {
					messages.removeElementAt(i);
				}
			}
			if (introTimer >= 0) {
				// The intro panel spans the width less 20, so x works out to (W - (W - 20)) >> 1 =
				// 10.
				drawPanel(graphics,
						GameState.boxFrameImage,
						Engine.getWidth() -
						(Engine.getWidth() - 20) >>
								1,
						(Engine.getHeight2() -
										(Fonts.defaultFont.getHeight() + 10) >>
								1) -
						(Engine.getHeight2() / 6),
						Engine.getWidth() - 20,
						0xA + Fonts.defaultFont.getHeight(),
						message);
			}
			if (hud != null) {
				hud.paint(graphics);
			}
			if (!player.navigator.isRunning()) {
				// Each label is drawn four times in outlineColor at one-pixel offsets and then
				// once in white on top, which gives outlined text.
				graphics.setColor(GameState.outlineColor);
				graphics.drawString("菜单", 6, Engine.getHeight2() - 5, Graphics.LEFT | Graphics.BASELINE);
				graphics.drawString("菜单", 4, Engine.getHeight2() - 5, Graphics.LEFT | Graphics.BASELINE);
				graphics.drawString("菜单", 5, Engine.getHeight2() - 5 + 1, Graphics.LEFT | Graphics.BASELINE);
				graphics.drawString("菜单", 5, Engine.getHeight2() - 5 - 1, Graphics.LEFT | Graphics.BASELINE);
				graphics.setColor(0xFFFFFF);
				graphics.drawString("菜单", 5, Engine.getHeight2() - 5, Graphics.LEFT | Graphics.BASELINE);
				graphics.setColor(GameState.outlineColor);
				graphics.drawString("商城", Engine.getWidth() - 5 + 1, Engine.getHeight2() - 5, Graphics.RIGHT | Graphics.BASELINE);
				graphics.drawString("商城", Engine.getWidth() - 5 - 1, Engine.getHeight2() - 5, Graphics.RIGHT | Graphics.BASELINE);
				graphics.drawString("商城", Engine.getWidth() - 5, Engine.getHeight2() - 5 + 1, Graphics.RIGHT | Graphics.BASELINE);
				graphics.drawString("商城", Engine.getWidth() - 5, Engine.getHeight2() - 5 - 1, Graphics.RIGHT | Graphics.BASELINE);
				graphics.setColor(0xFFFFFF);
				graphics.drawString("商城", Engine.getWidth() - 5, Engine.getHeight2() - 5, Graphics.RIGHT | Graphics.BASELINE);
			}
		}
		if (fadeMask != null && !fadeMask.dead) {
			TileMap fadeRef = fadeMask;
			graphics.setColor(0);
			// Fills a black rectangle of fillWidth by fillHeight at the origin of every tile,
			// covering one extra row and column so the area edge is covered.
			for (int row = 0; row < fadeRef.areaHeight / fadeRef.height + 1; row++) {
				for (int col = 0; col < fadeRef.areaWidth / fadeRef.width + 1; col++) {
					graphics.fillRect(fadeRef.width * col, fadeRef.height * row, fadeRef.fillWidth, fadeRef.fillHeight);
				}
			}
			// The fill changes by direction each frame. With a tile width of 10, once fillWidth
			// reaches 10 or falls below 0 the mask is marked dead and is not drawn again.
			fadeRef.fillWidth += fadeRef.direction;
			fadeRef.fillHeight += fadeRef.direction;
			if (fadeRef.fillWidth <= fadeRef.width - 1 && fadeRef.fillWidth >= 0) {
				return;
			}
			fadeRef.dead = true;
		}
	}

	/**
	 * Tears the stage down. navigator.reset must run before player is cleared. Each shared list is
	 * emptied and then replaced by a new Vector, so the next stage starts empty, and the static
	 * images load filled in are cleared.
	 */
	public final void unload() {
		CameraEffects.enabled = false;
		GameState.bossMaxHp = 0;
		inBattle = false;
		if (fadeImage != null) {
			fadeImage = null;
		}
		frameImage = null;
		player.navigator.reset();
		player = null;
		for (int i = 0, len = units.length; i < len; i++) {
			Actor unit;
			// Each kind releases the resources load or its own code built for it: kind 1 also
			// drops its skill effect and collision animation and clears its buff, and kind 2 drops
			// its death sprite.
			switch ((unit = units[i]).kind) {
			case 1:// '\001'
				unit.sprite.release();
				unit.skillFx.release();
				unit.collisionAnim.release();
				unit.buffTimer = 0;
				unit.skillFxActive = false;
				break;

			case 2:// '\002'
				unit.sprite.release();
				unit.deathSprite.release();
				unit.effect = null;
				break;

			case 3:// '\003'
			case 9:// '\t'
				unit.image = null;
				break;

			case 4:// '\004'
				unit.sprite.release();
				break;

			case 5:// '\005'
			case 8:// '\b'
				unit.sprite.release();
				break;

			case 6:// '\006'
			case 7:// '\007'
				unit.sprite.release();
				break;

			default:
				break;
			}
		}
		units = null;
		GameState.actors = null;
		if (camera != null) {
			camera.reset();
		}
		if (hud != null) {
			hud = null;
		}
		message = null;
		GameState.eventList.removeAllElements();
		GameState.eventList = null;
		GameState.eventList = new Vector();
		GameState.pendingEvents.removeAllElements();
		GameState.pendingEvents = null;
		GameState.pendingEvents = new Vector();
		GameState.messageQueue.removeAllElements();
		GameState.messageQueue = null;
		GameState.messageQueue = new Vector();
		GameState.dropItemList.removeAllElements();
		GameState.dropItemList = null;
		GameState.dropItemList = new Vector();
		GameState.npcList.removeAllElements();
		GameState.npcList = null;
		GameState.npcList = new Vector();
		GameState.itemList.removeAllElements();
		GameState.itemList = null;
		GameState.itemList = new Vector();
		GameState.skillList.removeAllElements();
		GameState.skillList = null;
		GameState.skillList = new Vector();
		GameState.selectDialogQueue.removeAllElements();
		GameState.selectDialogQueue = null;
		GameState.selectDialogQueue = new Vector();
		messages.removeAllElements();
		messages = null;
		messages = new Vector();
		imageCache.clear();
		imageCache = null;
		GameState.touchedFlag = false;
		if (chainEffect != null) {
			chainEffect.active = false;
			chainEffect = null;
		}
		GameState.stoneImage = null;
		GameState.bullet2Image = null;
		GameState.bullet3Image = null;
		GameState.bullet4Image = null;
		GameState.bullet5Image = null;
		GameState.boxFrameImage = null;
		mapRenderer = null;
		GameState.panelBackground = null;
		mapRenderer = null;
		GameState.lostHpDigits = null;
		GameState.blastHitDigits = null;
		GameState.selfLostHpDigits = null;
		GameState.dodgeImage = null;
		GameState.selfHpDigits = null;
		GameState.selfSpDigits = null;
		GameState.noEffectImage = null;
		GameState.levelUpImage = null;
		GameState.digitImage = null;
		GameState.skillIcons = null;
		iconImage = null;
		comboImage = null;
		GameState.propsImage = null;
		resultPanel = null;
		System.gc();
	}

	public final Camera getCamera() {
		return camera;
	}

	/**
	 * Besides sorting, while a script runs it stores the index of the first unit with hasPath in
	 * CameraEffects.pendingCount. Sorting moves units, so update can follow that unit only because
	 * this index is recomputed after every sort.
	 */
	private void sortByDepth(Actor[] actors) {
		if (actors == null) {
			return;
		}
		// Shell sort by posY so actors lower on screen are drawn later
		int n = actors.length + 1;
		for (int gap = n / 2; gap > 0; gap /= 2) {
			for (int k = gap; k < n; k++) {
				int m = k - gap;
				while (m >= gap) {
					Actor first = actors[m - 1];
					Actor second = actors[(m - 1) + gap];
					int cmp = first.posY < second.posY ? -1 : first.posY > second.posY ? 1 : 0;
					if (cmp > 0) {
						Actor swap = actors[m - 1];
						actors[m - 1] = actors[(m - 1) + gap];
						actors[(m - 1) + gap] = swap;
						m -= gap;
					} else {
						m = 0;
					}
				}
			}
		}
		if (player.navigator.isRunning()) for (int i = 0, len = units.length; i < len; i++)
			if (units[i].hasPath) {
				CameraEffects.pendingCount = i;
				break;
			}
	}

	/**
	 * Stores the map id in GameState and asks the Game instance to switch to scene 3.
	 */
	public static void setMode(int mode) {
		GameState.currentMapId = mode;
		Game.instance.setScene((byte) 3, true);
	}

	/**
	 * Draws a framed panel with outlined, centred text. The background is tiled under a clip: a
	 * 140-pixel width with a 32-pixel tile takes 140/32+1 = 5 columns. The corner image is drawn
	 * with transforms 0, 5, 3 and 6 (none, 90, 180 and 270 degrees). GameState.panelBackground
	 * must be non-null.
	 */
	private static void drawPanel(Graphics graphics, Image image, int x, int y, int width, int height, String text) {
		graphics.setClip(x, y, width, height);
		for (int i = 0; i < width / GameState.panelBackground.getWidth() + 1; i++) {
			for (int j = 0; j < height / GameState.panelBackground.getHeight() + 1; j++) {
				graphics.drawImage(GameState.panelBackground, x + i * GameState.panelBackground.getWidth(), y + j * GameState.panelBackground.getHeight(), 20);
			}
		}
		graphics.setColor(398099);
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.setColor(0xFB, 0xBD, 0x6A);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, x + width, y, Graphics.RIGHT | Graphics.TOP);
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
		graphics.setColor(GameState.outlineColor);
		graphics.drawString(text, x + (width >> 1) + 1, y + (height - Fonts.defaultFont.getHeight() >> 1),
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, x + (width >> 1) - 1, y + (height - Fonts.defaultFont.getHeight() >> 1),
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, x + (width >> 1), y + (height - Fonts.defaultFont.getHeight() >> 1) + 1,
				Graphics.HCENTER | Graphics.TOP);
		graphics.drawString(text, x + (width >> 1), y + (height - Fonts.defaultFont.getHeight() >> 1) - 1,
				Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(0xFFFFFF);
		graphics.drawString(text, x + (width >> 1), y + (height - Fonts.defaultFont.getHeight() >> 1),
				Graphics.HCENTER | Graphics.TOP);
		// Resets the clip to the full play area so later drawing is not cut to the panel.
		graphics.setClip(0, 0, Engine.getWidth(), Engine.getHeight2());
	}

	/**
	 * Returns the cached Image for path, or loads it through GameUtil and stores it in the cache.
	 */
	private Image loadImage(String path) {
		Image image = null;
		if (imageCache.containsKey(path)) {
			image = (Image) imageCache.get(path);
		} else {
			try {
				image = GameUtil.loadImage(path);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			imageCache.put(path, image);
		}
		return image;
	}

	/**
	 * Moves every existing toast up one font height, appends the new one, then drops the oldest
	 * until fewer than 4 remain: with 3 shown, adding a fourth removes the first.
	 */
	public final void addMessage(String text) {
		for (int i = 0; i < messages.size(); ++i) {
			((Toast) messages.elementAt(i)).y -= Fonts.defaultFont.getHeight();
		}
		messages.addElement(new Toast(text));
		while (messages.size() >= 4) {
			messages.removeElementAt(0);
		}
	}

	/**
	 * Handles the result of the menu or panel. A success while BettingPanel.debugMode is set
	 * revives the player. Separately, when frameCounter is 3, a success applies selectedItem 0 to
	 * 5. A failure during a revive leaves for scene 8. reviveShown is cleared in every case so a
	 * later death shows the menu again.
	 */
	public final void onPayResult(boolean success) {
		reviveShown = false;
		if (success) {
			System.out.println("callback-----支付成功");
			if (BettingPanel.debugMode) {
				Actor p1;
				(p1 = GameState.player).hp = 1200 + 50 * (p1.level - 1) + p1.strength * 50 + GameState.levelTable[p1.skill1Level];
				p1.mp = 600 + 25 * (p1.level - 1) + p1.vitality * 25 + GameState.damageTable[p1.skill2Level];
				switch (GameState.player.facing) {
				case 1:// '\001'
					GameState.player.animId = GameState.player.idleUp;
					break;

				case 2:// '\002'
					GameState.player.animId = GameState.player.idleDown;
					break;

				case 3:// '\003'
					GameState.player.animId = GameState.player.idleLeft;
					break;

				case 4:// '\004'
					GameState.player.animId = GameState.player.idleRight;
					break;
				default:
					break;
				}
				GameState.lastSlot = 20;
				BettingPanel.debugMode = false;
			}
			// Item 0 unlocks mission slots 36 to 39 and learns the matching skills. Item 1 sets
			// all five skill slots to 1.
			if (BettingPanel.selectedItem == 0 && GameState.frameCounter == 3) {
				((MissionSlot) GameState.player.missionSlots.elementAt(36)).unlocked = 1;
				((MissionSlot) GameState.player.missionSlots.elementAt(37)).unlocked = 1;
				((MissionSlot) GameState.player.missionSlots.elementAt(38)).unlocked = 1;
				((MissionSlot) GameState.player.missionSlots.elementAt(39)).unlocked = 1;
				GameState.player.learnSkill(36);
				GameState.player.learnSkill(37);
				GameState.player.learnSkill(38);
				GameState.player.learnSkill(39);
			} else if (BettingPanel.selectedItem == 1 && GameState.frameCounter == 3) {
				GameState.player.slotA = 1;
				GameState.player.slotB = 1;
				GameState.player.slotC = 1;
				GameState.player.slotD = 1;
				GameState.player.slotE = 1;
			} else if (BettingPanel.selectedItem == 2 && GameState.frameCounter == 3) {
				// Item 2 grants up to ten level-ups, stopping at 99. Each one raises expMax by
				// 20*(new level - 1), so going from level 5 to 6 adds 100, and each raises four
				// stats by 1 and refills hp and mp.
				for (int i = 0; i < 10; i++) {
					Actor p2;
					if ((p2 = GameState.player).level < 99) {
						p2.level++;
						p2.expMax += 20 * (p2.level - 1);
						p2.spawnCountA += 5;
						p2.vigor++;
						p2.strength++;
						p2.agility++;
						p2.vitality++;
						p2.hp = 1200 + 50 * (p2.level - 1) + p2.strength * 50 + GameState.levelTable[p2.skill1Level];
						p2.mp = 600 + 25 * (p2.level - 1) + p2.vitality * 25 + GameState.damageTable[p2.skill2Level];
					}
				}
			} else if (BettingPanel.selectedItem == 3 && GameState.frameCounter == 3) {
				// Items 3 and 4 add fixed gold and extra mp; item 5 sets skipIntro, which doubles
				// every chain drop in update.
				GameState.player.gold += 5000;
			} else if (BettingPanel.selectedItem == 4 && GameState.frameCounter == 3) {
				GameState.player.extraMp += 800;
			} else if (BettingPanel.selectedItem == 5 && GameState.frameCounter == 3) {
				GameState.skipIntro = true;
			}

		} else {
			System.out.println("callback-----未完成支付");
			// A failure during a revive clears hasTutorial and switches to scene 8 instead of
			// restoring the player.
			if (BettingPanel.debugMode) {
				GameState.hasTutorial = false;
				Game.instance.setScene((byte) 8, true);
				System.out.println("正常死亡");
				BettingPanel.debugMode = false;
			}
		}
	}
}
