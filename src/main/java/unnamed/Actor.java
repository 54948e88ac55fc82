/*
 * Holds the state, drawing, input, AI and stats for every unit on a battle map, with kind and
 * behavior choosing the code path. update reads keys and moves kind 1 only. tick runs enemy AI
 * routines and animation bookkeeping and refills kind 1 HP and MP. render draws, and for enemies
 * it also runs the death effect, rolls loot, clears boss projectiles and counts down to respawn.
 * Moves are tested with fitsBox against the camera's width and height and with tileFree against
 * map collisions. Contact with units or trigger zones starts scripts through the shared
 * ScriptInterpreter, and id fields stop one contact from starting the same script twice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 角色/实体类,表示游戏中的一个角色(玩家/ NPC / 敌人)
 * 包含动画状态机,移动控制,AI决策, 战斗属性和技能系统
 */
public final class Actor {
    // 物理属性
    public BattleScene world;
    /**
     * Mirror flag for the kind 1 sprite, passed to sprite.draw in render. update clears it on the
     * key that moves left and sets it on the key that moves right. When not running, both sides
     * play walkRight, so this flag alone decides which way the walk animation points.
     */
    boolean flipped;

    // 输入控制
    private boolean inputReady = true;
    private int pickupId;
    /**
     * Shared interpreter instance. While isRunning is true, enemy AI in tick is suspended and the
     * contact checks start no second script. Its variables array supplies the values that
     * initBoxes compares to decide whether this actor is active.
     */
    public ScriptInterpreter navigator = ScriptInterpreter.getInstance();
    /**
     * Script id last started by checkTouch. While the body box stays inside the same zone the id
     * matches, so the script does not start again. The id goes back to -1 only when a check finds
     * no qualifying zone under the actor.
     */
    private int touchId;
    /**
     * Script id last started by moveAway through walking into a unit or talking to it. It is reset
     * to -1 when a moveAway call finishes its loop without returning early, and only then can the
     * same script start again.
     */
    private int pushId;
    /**
     * Scratch corners reused by fitsBox. Each call overwrites them, so their values mean nothing
     * between calls.
     */
    private Point corner0 = new Point(); // 四个碰撞顶点
    private Point corner1 = new Point();
    private Point corner2 = new Point();
    private Point corner3 = new Point();

    // 移动路径点系统
    private int[] pathDirs; // 路径方向数组
    private int[] pathSteps; // 路径距离数组
    /**
     * Pixels moved per call by stepPath, reachedTarget and stepTimed. setPath and both walkTo
     * overloads replace it, so the last of those calls decides the speed for every scripted
     * movement mode.
     */
    private int moveSpeed;
    /**
     * pathIndex is the current leg of the setPath arrays. pathProgress is the distance already
     * covered on that leg, and stepTimed reuses it for its single leg.
     */
    private int pathIndex;
    private int pathProgress;
    /**
     * Destination for the point form of walkTo and for reachedTarget. targetAction 1 to 4 picks
     * the idle animation and facing on arrival; any other value leaves the walk animation running
     * after the actor stops.
     */
    private int targetX;
    private int targetY;
    private int targetAction;
    /**
     * Direction 1 to 4 and length in pixels of the single straight leg walked by stepTimed. The
     * four-argument walkTo sets both.
     */
    private int stepDir;
    private int stepDistance;
    /**
     * Scratch box for tileFree: on each call it is rewritten as the moving box shifted by the
     * velocity before it is handed to findCollision.
     */
    private Hitbox probe = new Hitbox();
    /**
     * Speed for the AI's own steps. Each routine assigns it right before use: 2 for most wandering
     * and the closeAndStrike approach, 4 for patrol and for wandering in pounce, and 8 for the
     * pounce chase.
     */
    private int walkSpeed = 0;
    /**
     * Melee counter for behaviors 2 and 5. It grows by one each tick while the player is within
     * range, and the swing starts once it reaches thinkInterval, which sets it back to 0.
     */
    private int swingTimer = 0;
    /**
     * Set by initBoxes when an inactive actor turns active. While it is set, render draws sequence
     * 0 of deathSprite in place of the enemy, and tick only advances that sequence, clearing the
     * flag on its last frame.
     */
    private boolean deathAnimating;
    /**
     * Replay counter for behavior 10's attacks. castOrWander zeroes it when it picks a different
     * attack. tick raises it each time the attack animation ends and is replayed, and ends the
     * attack once it passes that attack's limit.
     */
    private int summonCount;
    /**
     * Value returned by the latest advanceFrame for behavior 10, read on the following tick. The
     * cast animation launches its bullets when this value is 6 and when it is 14.
     */
    private int castFrame;
    /**
     * Value returned by the latest advanceFrame for behavior 9. It times the fire sparks of the
     * area attack (10 or more and divisible by 3), the flag set at 6, and the camera shake on
     * every third dash tick.
     */
    private int stalkFrame;
    /**
     * Per-tick counters for behavior 8. A fires a bubble once it reaches 30 and B once it reaches
     * 45, and each counter is reset after its shot.
     */
    private int wispTimerA;
    private int wispTimerB;
    /**
     * Value returned by the latest advanceFrame for behavior 11. Its remainder modulo 3, 4 or 6
     * paces the missiles of the two special animations.
     */
    private int patrolFrame;
    /**
     * Value returned by the latest advanceFrame for behavior 7. When finishAnim is playing and
     * this equals 9, the camera shakes for 10 ticks.
     */
    private int pounceFrame;
    /**
     * Mirror flag for enemies in render's default branch. Behaviors 2, 3 and 5 play walkRight and
     * hitRight for both sides and set this flag to true when facing 4, so the same frames point
     * the other way.
     */
    private boolean faceRight;
    /**
     * While true, tick sets hp to the maximum on engine frames divisible by 6 and mp on frames
     * leaving remainder 5, each with a floating number. The flag clears once both equal their
     * maxima, so a full refill takes at most six ticks.
     */
    public boolean animatingStats;
    /**
     * Counts ticks since the last successful automatic refill on which the chosen item had no uses
     * left. The out-of-items message shows only when the count reaches 1, so it does not repeat
     * every tick, and a successful refill sets the count back to 0.
     */
    int hpEmptyCount = 0;
    int mpEmptyCount = 0;
    /**
     * Set by setPath and both walkTo overloads for every kind except 1, whose flag those calls
     * always leave false.
     */
    public boolean hasPath = false;
    /**
     * Image path passed to each Projectile that behavior 3 fires when its hit animation ends.
     */
    public String spritePath;
    public String resourceDir = "/roleAndMap/";
    /**
     * Animation player of the actor. animId selects the sequence drawn in render and advanced in
     * tick. Kinds 1, 2, 4, 5, 6, 7 and 8 use it.
     */
    AnimPlayer sprite;
    /**
     * Sequence 0 of this player serves twice: as the appear animation while deathAnimating is set,
     * and as the respawn animation drawn at the home position once reviveTimer has run out.
     */
    AnimPlayer deathSprite;
    /**
     * False while a respawnable enemy waits to return. During that time render only runs the
     * countdown and the respawn animation and draws neither the enemy nor its health bar.
     */
    boolean awake = true;

    /**
     * Set to 60 when a respawnable enemy's death effect ends, then lowered by one on each render
     * while it is 0 or more. So 61 render calls pass before the respawn animation starts at -1,
     * and the wait depends on how often render runs.
     */
    private int reviveTimer = 0;
    /**
     * Set when a non-respawning enemy's death effect ends, or when a boss's death effect ends.
     * tick then returns at once for this actor, so its AI and animation stop.
     */
    boolean attackDone;

    /**
     * Index of the animation sequence currently drawn and advanced. Most state changes test it
     * against the named index fields below rather than tracking a separate state value.
     */
    public byte animId = 0;
    int facing = 0; // 当前朝向(1=Up, 2=Down, 3= Left, 4 = Right)
    Image image; // 图像资源
    /**
     * Anchor position in map pixels; render subtracts the camera offset to get screen coordinates.
     * Kinds 3 and 9 draw their image with HCENTER | BOTTOM, so for them this is the bottom centre.
     * Body and attack boxes are offsets from this point.
     */
    int posX;
    int posY;
    /**
     * Displacement for the current step. update clears both after every input pass, and tick
     * clears them after each AI call, so a routine that sets only one axis, such as the pounce
     * chase, moves with 0 on the other.
     */
    private int velX;
    private int velY;

    // 状态控制
    public Hitbox bodyBox;
    /**
     * Box, offset from the position, used for every map test. fitsBox checks it against the
     * camera's width and height and tileFree checks it against map collisions before each move.
     */
    public Hitbox attackBox;
    /**
     * Decides how moveAway treats contact with this unit. 3 lets the kind 1 actor start this
     * unit's script by facing it and pressing attack, and also makes a kind 4 unit show its marker
     * when faced. Walking into a unit of type 1, 2 or 3 starts no script.
     */
    public byte collisionType;
    /**
     * Inactive actors are skipped at the top of render, update and tick. initBoxes sets this from
     * a script variable, and bosses switch some units on or off directly.
     */
    public boolean active = true;
    /**
     * Result of the last visibility test made in tick. Off-screen actors of most kinds are neither
     * drawn nor advanced, and regular enemies also skip their AI.
     */
    private boolean onScreen = true;
    /**
     * Selects the AI routine in tick and the drawing branch in render for kind 2. 4 and 6 to 11
     * take render's boss branch. 1 only animates, 2 and 5 are melee wanderers, and 3 shoots. 7, 8,
     * 9, 10 and 11 each have their own routine, and 4, 6 and 12 use closeAndStrike.
     */
    public byte behavior;
    /**
     * When set, a defeated regular enemy waits and comes back at its home position with full hp
     * instead of being finished for good.
     */
    public boolean respawnable;
    /**
     * Respawn point. The respawn animation is drawn here, and the actor is moved here with hp
     * reset to maxHp when that animation ends.
     */
    public int homeX;
    public int homeY;
    /**
     * Health cap of an enemy. The health bar divides by it, respawn restores hp to it, and boss
     * behaviors publish it to GameState.bossMaxHp. The kind 1 actor's cap is computed by getMaxHp
     * instead.
     */
    public int maxHp;
    /**
     * Death effect created by render on the first frame with hp below 0 and set back to null once
     * it reports finished.
     */
    LightEffect effect;
    /**
     * Loot of the enemy. Pairs 1 to 3 are an item type and a roll count, and each successful roll
     * drops one item of that type. Pairs 4 to 6 are a total and a roll count, and each successful
     * roll drops the total divided by the count; e.g. drop6Total 1000 with drop6Count 4 gives up
     * to four drops worth 250 each.
     */
    int drop1Type;
    int drop1Count;
    int drop2Type;
    int drop2Count;
    int drop3Type;
    int drop3Count;
    int drop4Total;
    int drop4Count;
    int drop5Total;
    int drop5Count;
    int drop6Total = 1000;
    int drop6Count;
    /**
     * Picks the code path in render, update and tick. 1 reads keys. 2 runs enemy AI, death and
     * loot. 3 and 9 draw a still image. 4 is a sprite that can be faced and talked to. 5 and 8
     * loop an animation at a third of the tick rate. 6 and 7 animate only when needsInit is set.
     */
    byte kind;
    /**
     * Ticks between AI decisions. shootOrWander uses it as a divisor of the engine frame count, so
     * it must not be 0 for behavior 3. The other routines compare thinkTimer or swingTimer with
     * it.
     */
    int thinkInterval;

    // 战斗属性(伤害值/攻击数据)
    int pendingDamage;
    /**
     * Up to four attack strengths. The routine that starts an attack picks one; e.g.
     * closeAndStrike uses A for a slash, B for a thrust, C for the spin and D for the bump, and
     * behavior 11 doubles C and D in its second phase.
     */
    int damageA;
    int damageB;
    int damageC;
    int damageD;
    /**
     * Animation indices per action in the order up, down, left, right. closeAndStrike computes
     * walk, slash and thrust indices as the up index plus facing minus 1, so those groups must be
     * four consecutive indices in the sprite data.
     */
    byte walkUp;
    byte walkDown;
    byte walkLeft;
    byte walkRight;
    byte idleUp;
    byte idleDown;
    byte idleLeft;
    byte idleRight;
    byte hitUp;
    byte hitDown;
    byte hitLeft;
    byte hitRight;
    byte slashUp;
    byte slashDown;
    byte slashLeft;
    byte slashRight;
    byte thrustUp;
    byte thrustDown;
    byte thrustLeft;
    byte thrustRight;
    /**
     * Direction-less attacks of closeAndStrike. It treats every index from slashUp to bumpAnim as
     * an attack in progress, so these must follow the slash and thrust groups.
     */
    byte spinAnim;
    byte bumpAnim;
    /**
     * Ticks counted toward the next AI decision in castOrWander, stalkPlayer, patrol, pounce and
     * closeAndStrike. The routines reset it when they decide, and behavior 10 also resets it each
     * time one of its attack animations ends.
     */
    private int thinkTimer;
    /**
     * The three attacks of behavior 10: a single aimed bullet per play, a 16-bullet ring per play,
     * and a cast that sends bullets at set frames. castOrWander picks one at random and tick
     * handles the replays.
     */
    byte summonAnim;
    byte volleyAnim;
    byte castAnim;
    /**
     * Behavior 9 runs strike, then dash toward the player, then the charge pose chargeUp to
     * chargeRight after hitting something. chargeAnim is a separate area attack that rains fire
     * sparks and ends in the same pose.
     */
    byte dashUp;
    byte dashDown;
    byte dashLeft;
    byte dashRight;
    byte chargeAnim;
    byte chargeUp;
    byte chargeDown;
    byte chargeLeft;
    byte chargeRight;
    byte strikeUp;
    byte strikeDown;
    byte strikeLeft;
    byte strikeRight;
    /**
     * Ticks spent in behavior 9's charge pose. stalkPlayer returns the actor to walking after 50
     * ticks, and both the wall hit and the end of chargeAnim reset it.
     */
    private int stunTimer;
    /**
     * Dash velocity of behavior 9, fixed when the strike is chosen and applied on every dash tick
     * until a wall stops it.
     */
    private int stepDx;
    private int stepDy;
    /**
     * Animations of behavior 8. The index shown depends on which side of the player the actor is
     * on while it drifts left or right.
     */
    byte wispLeft;
    byte spareAnim1;
    byte wispRight;
    byte wispFront;
    byte spareAnim2;
    /**
     * faceUp and faceDown are behavior 11's close attacks. idleAnimA rains missiles over the
     * camera area, and idleAnimB drops missiles on the player's position.
     */
    byte faceUp;
    byte faceDown;
    byte idleAnimA;
    byte idleAnimB;
    /**
     * Phase shift for behavior 11: 0 at first, and 5 once hp is 50 or less. The second phase plays
     * each action at its index plus 5, returns to index 5 as its base pose, and doubles the
     * damage.
     */
    byte animOffset;
    byte pounceUp;
    byte pounceDown;
    byte pounceLeft;
    byte pounceRight;
    byte finishAnim;
    /**
     * Fixed animation indices of the kind 1 actor: run 24 to 27, skills A, B and C at 12 to 23,
     * death 28 to 31. The range 32 to 35 is also sent back to idle by tick when it finishes.
     */
    byte runUp = 24;
    byte runDown = 25;
    byte runLeft = 26;
    byte runRight = 27;
    private byte skillAUp = 12;
    private byte skillADown = 13;
    private byte skillALeft = 14;
    private byte skillARight = 15;
    private byte skillBUp = 16;
    private byte skillBDown = 17;
    private byte skillBLeft = 18;
    private byte skillBRight = 19;
    /**
     * Ticks left on the slot-C buff. tick lowers it and advances collisionAnim, and render draws
     * that overlay while it is positive. Starting to run and dying both set it to 0.
     */
    int buffTimer = 0;
    private byte skillCUp = 20;
    private byte skillCDown = 21;
    private byte skillCLeft = 22;
    private byte skillCRight = 23;
    private byte rangeStart = 32;
    private byte rangeEnd = 35;
    byte deadUp = 28;
    byte deadDown = 29;
    byte deadLeft = 30;
    byte deadRight = 31;
    /**
     * Stored when an attack or skill starts. The normal attack derives it from stats and
     * equipment, and each animated skill copies it from its own skillCount table at the skill's
     * level.
     */
    int castTime;

    // 玩家属性
    int baseAtk;
    /**
     * Levels of the four active skills: 7 for slot A, 8 for slot B, 9 for the slot-C buff and 10
     * for slot D. Each indexes its MP, cooldown and count tables in GameState, and its upgrade
     * method caps it at 15.
     */
    int skill7Level;
    int skill8Level;
    int skill9Level;
    int skill10Level;
    int skill7Exp;
    int skill8Exp;
    int skill9Exp;
    int skill10Exp;
    /**
     * Cooldowns in ticks. tick lowers all four by one on every tick with no lower limit, and a
     * skill may start whenever its value is 0 or below.
     */
    private int cooldownA;
    int cooldownB;
    int cooldownC;
    int cooldownD;
    int baseDefense;
    /**
     * Experience toward the next level. checkLevelUp spends expMax per level gained, and levelUp
     * raises expMax each time.
     */
    int exp;
    int expMax = 100;
    int level = 0;
    int hp;
    int mp;
    int vigor;
    int strength;
    int agility;
    int vitality;
    int gold = 500;
    /**
     * Raised by 5 on every levelUp.
     */
    int spawnCountA = 5;
    int extraMp = 5;

    /**
     * True while the level-up effect plays. render draws and advances skillFx and clears this flag
     * once the effect's last frame has been drawn.
     */
    boolean skillFxActive = false;
    AnimPlayer skillFx;

    /**
     * Overlay drawn by render while buffTimer is positive and advanced by tick at the same time.
     */
    AnimPlayer collisionAnim;
    /**
     * Passive skills, each a level of 0 to 15 with its own experience. 1 adds levelTable to max
     * HP, 2 adds damageTable to max MP, and 3 adds hitTable to the attack's castTime. 4 adds
     * critTable in getDefense. 5 and 6 add their level plus 1 inside getAttackPower and getDodge.
     */
    int skill1Level = 0;
    int skill1Exp = 0;
    int skill2Level = 0;
    int skill2Exp = 0;
    int skill3Level = 0;
    int skill3Exp = 0;
    int skill4Level = 0;
    int skill4Exp = 0;
    int skill5Level = 0;
    int skill5Exp = 0;
    int skill6Level = 0;
    int skill6Exp;
    /**
     * A skill key does anything only when its slot holds 1. A, B and D enable the three animated
     * skills, C the buff, and E the run toggle.
     */
    int slotA = -1;
    int slotB = -1;
    int slotC = -1;
    int slotD = -1;
    int slotE = -1;
    /**
     * Equipment stats copied by learnSkill from the chosen mission slot. Each group of four is
     * replaced, not added to, when new gear of the same type is set. The stat getters and the
     * attack's castTime sum read them.
     */
    int weaponAtk; // 武器属性
    int weaponSpd;
    int weaponDef;
    int weaponMag;
    int armorAtk; // 装备属性
    int armorSpd;
    int armorDef;
    int armorMag;
    int helmAtk;
    int helmSpd;
    int helmDef;
    int helmMag;
    int bootsAtk;
    int bootsSpd;
    int bootsDef;
    int bootsMag;
    /**
     * slotIndex of the mission slot last equipped for each type: A for boots, B for helm, C for
     * armor and D for weapon. -1 means nothing equipped.
     */
    int bonusSkillA = -1;
    int bonusSkillB = -1;
    int bonusSkillC = -1;
    int bonusSkillD = -1;
    /**
     * Walking distance per update for the kind 1 actor. Running uses three halves of it, e.g. 4
     * becomes 6. The talk probe in moveAway and the face check for kind 4 reach exactly one
     * moveStep ahead.
     */
    int moveStep;
    /**
     * Set by moveAway when an attack press reaches a talkable unit, so that same press does not
     * also swing. update clears it again right after the attack check.
     */
    private boolean idleLock = false;
    /**
     * For kinds 3 and 9, draws the image mirrored through drawRegion.
     */
    boolean useRegion;
    boolean hasBody;
    /**
     * Draws effectAnim at frame effectFrame, 5 pixels right and 40 pixels above the anchor, over
     * the sprite in several kinds and behaviors.
     */
    boolean scripted;
    int effectFrame;
    AnimPlayer effectAnim;
    /**
     * For kind 4: true while the kind 1 actor faces this unit from one moveStep away and its
     * collisionType is 3. render then shows the same marker as scripted.
     */
    private boolean overlapping;
    /**
     * Hides only the main kind 1 sprite; the buff overlay, marker and level-up effect are still
     * drawn.
     */
    public boolean hidden;
    /**
     * Activation rule read by initBoxes. statIndex picks a script variable, statB picks the
     * comparison, and condValue is the number it is compared with.
     */
    public int statIndex;
    public int statB;
    public int condValue;
    public int spareInt1;
    public int spareInt2;
    public int spareInt3;
    /**
     * Kinds 6 and 7 are drawn and animated only once this is true.
     */
    public boolean needsInit;
    boolean pathing;
    /**
     * When set, the death of this unit sets one more entry in GameState.flagTable through
     * growFlagTable.
     */
    boolean triggerFx;
    /**
     * upgrades holds Upgrade entries read by the automatic refill. missionSlots holds MissionSlot
     * entries read by learnSkill.
     */
    public Vector missions;
    public Vector items;
    public Vector upgrades;
    public Vector missionSlots;
    /**
     * Index into upgrades of the item used automatically when HP (or MP) falls below half its
     * maximum. -1 turns that refill off.
     */
    public int hpItemIndex = -1;
    public int mpItemIndex = -1;
    /**
     * Cleared when a normal attack starts and set again by tick at the last frame of the current
     * animation, so a new swing always waits for the last one.
     */
    private boolean attackReady = true;
    /**
     * Row of skillIds for the next swing. tick advances it when a combo animation ends and wraps
     * it to 0 after the last row. Any other key, or more than 6 idle updates, resets it to 0.
     */
    private int comboIndex = 0;
    /**
     * Combo animation table of 3 stages by 4 columns. Facing up uses column 0, facing down column
     * 1, and both left and right use column 3, with flipped deciding the side.
     */
    public byte[][] skillIds = new byte[3][4];
    /**
     * Idle updates since the last swing started; past 6, the combo starts over at row 0.
     */
    private int comboTimer = 0;

    /**
     * 渲染角色到屏幕
     * 根据kind类型选择不同的渲染逻辑
     */
    public final void render(Graphics g, int camX, int camY) {
        // Inactive actors draw nothing. For enemies this also stops the death, loot and respawn
        // steps that run from this method.
        if (!active) return;
        // Beyond drawing, this switch advances death effects, rolls loot, clears boss projectiles
        // and counts down respawns. How often render is called therefore sets the pace of those
        // steps.
        switch (kind) {
            case 1:
                if (sprite != null) {
                    if (!hidden) {
                        if (!flipped) {
                            sprite.draw(g, animId, posX - camX, posY - camY, false);
                        } else {
                            sprite.draw(g, animId, posX - camX, posY - camY, true);
                        }
                    }
                    // The buff overlay is drawn even while hidden is set.
                    if (buffTimer > 0)
                        collisionAnim.draw(g, 0, posX - camX, posY - camY, false);
                    // The marker is advanced here, in render, not in tick.
                    if (scripted) {
                        effectAnim.draw(g, effectFrame, (posX - camX) + 5, ((posY - camY) - 40), false);
                        effectAnim.advanceFrame(effectFrame);
                    }

                    // Level-up effect started by checkLevelUp. It is advanced here and switched
                    // off once its last frame has been drawn.
                    if (skillFxActive) {
                        skillFx.draw(g, 0, posX - camX, posY - camY, false);
                        if (skillFx.isLastFrame(0)) {
                            skillFxActive = false;
                        }
                        skillFx.advanceFrame(0);
                        return;
                    }
                }
                break;
            case 5:
            case 8:
                // Kinds 5 and 8 draw nothing while the visibility test in tick reports them off
                // screen.
                if (!onScreen) {
                    return;
                }
                if (sprite != null) {
                    sprite.draw(g, animId, posX - camX, posY - camY, false);
                    return;
                }
                break;
            case 3:
            case 9:
                if (!onScreen) {
                    return;
                }
                if (image != null) {
                    // Images are anchored at their bottom centre, so the anchor is the point just
                    // under the image.
                    if (useRegion) {
                        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, posX - camX, posY - camY, Graphics.HCENTER | Graphics.BOTTOM);
                        return;
                    }
                    g.drawImage(image, posX - camX, posY - camY, Graphics.HCENTER | Graphics.BOTTOM);
                    return;
                }
                break;
            case 4:
                if (!onScreen) {
                    return;
                }
                if (sprite != null) {
                    sprite.draw(g, animId, posX - camX, posY - camY, false);
                    // The marker over a kind 4 unit shows for scripted units and while tick
                    // reports the kind 1 actor facing it close enough to talk.
                    if (scripted || overlapping) {
                        effectAnim.draw(g, effectFrame, (posX - camX) + 5, ((posY - camY) - 40), false);
                        effectAnim.advanceFrame(effectFrame);
                        return;
                    }
                    return;
                }
                break;
            case 2:
                // The appear animation replaces the enemy until tick clears the flag at its last
                // frame.
                if (deathAnimating) {
                    deathSprite.draw(g, 0, posX - camX, posY - camY, false);
                    return;
                }
                switch (behavior) {
                    case 1:
                        if (!onScreen) {
                            return;
                        }
                        // Behavior 1 has no AI in tick. It is drawn when on screen, and its
                        // pendingDamage is set to damageA on every frame.
                        if (sprite != null) {
                            sprite.draw(g, animId, posX - camX, posY - camY, false);
                            pendingDamage = damageA;
                            return;
                        }
                        break;
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        // Boss behaviors count as alive at hp 0 and as dying only below 0.
                        if (hp >= 0) {
                            if (sprite != null) {
                                sprite.draw(g, animId, posX - camX, posY - camY, false);
                                if (scripted) {
                                    effectAnim.draw(g, effectFrame, (posX - camX) + 5, ((posY - camY) - 40), false);
                                    effectAnim.advanceFrame(effectFrame);
                                }
                            }
                        } else {
                            // First dying frame: create a 32-step death effect and empty what this
                            // behavior spawned. 6 disables and zeroes every behavior-12 unit; 8
                            // empties skillList (fireWisps bubbles), 9 itemList (fire sparks), 10
                            // npcList (bullets) and 11 selectDialogQueue (missiles).
                            if (effect == null) {
                                effect = new LightEffect(32, 1);
                                switch (behavior) {
                                    case 5:
                                        for (int i = 0; i < world.units.length; i++) {
                                            if (world.units[i].behavior == 3) {
                                                world.units[i].hp = 0;
                                                world.units[i].active = false;
                                            }
                                        }
                                        break;
                                    case 6:
                                        for (int i = 0; i < world.units.length; i++) {
                                            if (world.units[i].behavior == 12) {
                                                world.units[i].hp = 0;
                                                world.units[i].active = false;
                                            }
                                        }
                                        break;
                                    case 8:
                                        GameState.skillList.removeAllElements();
                                        break;
                                    case 9:
                                        GameState.itemList.removeAllElements();
                                        break;
                                    case 10:
                                        GameState.npcList.removeAllElements();
                                        break;
                                    case 11:
                                        GameState.selectDialogQueue.removeAllElements();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The boss stays drawn under the effect until the effect finishes.
                            sprite.draw(g, animId, posX - camX, posY - camY, false);
                            effect.drawEffect(g, posX - camX, posY - camY);
                            // When the effect ends, the loot goes to the scene's chain effect
                            // instead of separate drop items. Item counts are drawn from
                            // randomInt(0, count), while each amount drop passes its count as both
                            // the count and the divisor. remaining starts as the sum of the six
                            // counts.
                            if (effect.isFinished()) {
                                attackDone = true;

                                ChainEffect chain = world.chainEffect;
                                chain.active = true;
                                chain.remaining = 0;
                                chain.centerX = posX;
                                chain.centerY = posY;
                                chain.effectA = drop1Type;
                                chain.countA = GameUtil.randomInt(0, drop1Count);
                                chain.effectB = drop2Type;
                                chain.countB = GameUtil.randomInt(0, drop2Count);
                                chain.effectC = drop3Type;
                                chain.countC = GameUtil.randomInt(0, drop3Count);
                                chain.amountD = drop4Total;
                                chain.countD = drop4Count;
                                chain.divisorD = drop4Count;
                                chain.amountE = drop5Total;
                                chain.divisorE = drop5Count;
                                chain.countE = drop5Count;
                                chain.amountF = drop6Total;
                                chain.countF = drop6Count;
                                chain.divisorF = drop6Count;
                                chain.remaining = chain.countA + chain.countB + chain.countC + chain.countD + chain.countE + chain.countF;
                                if (triggerFx) {
                                    growFlagTable();
                                }
                                // The same lists are emptied again at the end, which also removes
                                // anything spawned while the effect was playing.
                                switch (behavior) {
                                    case 5:
                                        for (int i = 0; i < world.units.length; i++) {
                                            if (world.units[i].behavior == 3) {
                                                world.units[i].hp = 0;
                                                world.units[i].active = false;
                                            }
                                        }
                                        break;
                                    case 6:
                                        for (int i = 0; i < world.units.length; i++) {
                                            if (world.units[i].behavior == 12) {
                                                world.units[i].hp = 0;
                                                world.units[i].active = false;
                                            }
                                        }
                                        break;
                                    case 8:
                                        GameState.skillList.removeAllElements();
                                        break;
                                    case 9:
                                        GameState.itemList.removeAllElements();
                                        break;
                                    case 10:
                                        GameState.npcList.removeAllElements();
                                        break;
                                    case 11:
                                        GameState.selectDialogQueue.removeAllElements();
                                        break;
                                    default:
                                        break;
                                }
                                effect = null;
                            }
                            if (effect != null) {
                                effect.step();
                            }
                        }
                        // Boss health and cap are published on every frame of these behaviors,
                        // while alive and while dying.
                        GameState.bossHp = hp;
                        GameState.bossMaxHp = maxHp;
                        return;
                    case 12:
                        if (hp >= 0 && sprite != null) {
                            sprite.draw(g, animId, posX - camX, posY - camY, false);
                            return;
                        }
                        break;
                    default:
                        // Regular enemy. It is awake while alive and while its death effect plays,
                        // and asleep only while waiting to respawn.
                        if (awake) {
                            if (hp >= 0) {
                                if (!onScreen) {
                                    return;
                                }
                                if (sprite != null) {
                                    // faceRight mirrors the sprite for the walkRight and hitRight
                                    // animations used by behaviors 2, 3 and 5.
                                    if (faceRight) {
                                        sprite.draw(g, animId, posX - camX, posY - camY, true);
                                    } else {
                                        sprite.draw(g, animId, posX - camX, posY - camY, false);
                                    }
                                    // A scripted enemy shows the marker and returns before the
                                    // health bar is drawn.
                                    if (scripted) {
                                        effectAnim.draw(g, effectFrame, (posX - camX) + 5, ((posY - camY) - 40), false);
                                        effectAnim.advanceFrame(effectFrame);
                                        return;
                                    }
                                    // Health bar 50 pixels above the anchor and 30 pixels wide at
                                    // full health. The filled part is hp * 30 / maxHp, e.g. 40 of
                                    // 120 HP gives 10 pixels. The division is skipped when maxHp
                                    // is 0, and the outline is drawn twice, one pixel apart.
                                    g.setColor(16711680);
                                    if (maxHp != 0) {
                                        g.fillRect(posX - camX - 15, posY - camY + 1 - 50, hp * 30 / maxHp, 1);
                                    }
                                    g.setColor(7171437);
                                    g.drawRect(((posX - camX) - 1) - 15, (posY - camY) - 50, 32, 2);
                                    g.drawRect(((posX - camX) - 2) - 15, (posY - camY) - 50, 32, 2);
                                    return;
                                }
                                break;
                            }
                            // Dying regular enemy: a 20-step death effect starts on the first
                            // frame with hp below 0.
                            if (effect == null) {
                                effect = new LightEffect(20, 0);
                            }
                            effect.drawEffect(g, posX - camX, posY - camY);
                            // At the end of the effect, a respawnable enemy goes to sleep and
                            // starts the 60-step countdown. Any other enemy is marked done, and
                            // may set one more flag through growFlagTable.
                            if (effect.isFinished()) {
                                if (respawnable) {
                                    awake = false;
                                    deathSprite.resetSequence(0, 0);
                                    reviveTimer = 60;
                                } else {
                                    attackDone = true;
                                    if (triggerFx) {
                                        growFlagTable();
                                    }
                                }
                                effect = null;
                            }
                            // step returns the effect's stage, and loot is rolled on each call
                            // where that stage is 1. The finishing call sets effect to null first,
                            // so it rolls nothing.
                            int effectStage = 0;
                            if (effect != null) {
                                effectStage = effect.step();
                            }
                            if (effectStage == 1) {
                                // Each count gives that many rolls, and a roll succeeds when
                                // randomInt(0, 100) % 10 is below 3. Item drops carry 1. Drops of
                                // types 22, 23 and 24 carry total divided by count, e.g.
                                // drop4Total 90 with drop4Count 3 gives up to three drops worth
                                // 30.
                                if (!GameState.skipIntro) {
                                    for (int i = 0; i < drop1Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(drop1Type, posX, posY, 1, (byte) 0));
                                        }
                                    }
                                    for (int i = 0; i < drop2Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(drop2Type, posX, posY, 1, (byte) 0));
                                        }
                                    }
                                    for (int i = 0; i < drop3Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(drop3Type, posX, posY, 1, (byte) 0));
                                        }
                                    }
                                    for (int i = 0; i < drop4Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(22, posX, posY, drop4Total / drop4Count, (byte) 0));
                                        }
                                    }
                                    for (int i = 0; i < drop5Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(23, posX, posY, drop5Total / drop5Count, (byte) 0));
                                        }
                                    }
                                    for (int i = 0; i < drop6Count; i++) {
                                        if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                            GameState.dropItemList.addElement(new DropItem(24, posX, posY, drop6Total / drop6Count, (byte) 0));
                                        }
                                    }
                                    return;
                                }
                                // With GameState.skipIntro set, every loop makes twice as many
                                // rolls (count << 1), e.g. 3 becomes 6. Each success is still
                                // worth total divided by the original count, so the amount can
                                // exceed the total.
                                for (int i = 0; i < drop1Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(drop1Type, posX, posY, 1, (byte) 0));
                                    }
                                }
                                for (int i = 0; i < drop2Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(drop2Type, posX, posY, 1, (byte) 0));
                                    }
                                }
                                for (int i = 0; i < drop3Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(drop3Type, posX, posY, 1, (byte) 0));
                                    }
                                }
                                for (int i = 0; i < drop4Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(22, posX, posY, drop4Total / drop4Count, (byte) 0));
                                    }
                                }
                                for (int i = 0; i < drop5Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(23, posX, posY, drop5Total / drop5Count, (byte) 0));
                                    }
                                }
                                for (int i = 0; i < drop6Count << 1; i++) {
                                    if (GameUtil.randomInt(0, 100) % 10 < 3) {
                                        GameState.dropItemList.addElement(new DropItem(24, posX, posY, drop6Total / drop6Count, (byte) 0));
                                    }
                                }
                                return;
                            }
                            break;
                        }
                        // Asleep: count reviveTimer down and draw nothing until it falls below 0.
                        if (reviveTimer >= 0) {
                            reviveTimer--;
                            return;
                        }
                        // Then play the respawn animation at the home position. On its last frame
                        // the enemy wakes with hp equal to maxHp and is moved home.
                        if (deathSprite != null) {
                            deathSprite.draw(g, 0, homeX - camX, homeY - camY, false);
                            if (deathSprite.isLastFrame(0)) {
                                awake = true;
                                hp = maxHp;
                                posX = homeX;
                                posY = homeY;
                            }
                            deathSprite.advanceFrame(0);
                            return;
                        }
                        break;
                }
                break;
            case 6:
            case 7:
                // Kinds 6 and 7 are drawn only after needsInit is set.
                if (needsInit && sprite != null) {
                    sprite.draw(g, animId, posX - camX, posY - camY, false);
                    if (scripted) {
                        effectAnim.draw(g, effectFrame, (posX - camX) + 5, ((posY - camY) - 40), false);
                        effectAnim.advanceFrame(effectFrame);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理玩家输入与移动
     */
    public final void update() {
        if (!active) return;
        // Only kind 1 reads input; every other kind returns at once.
        switch (kind) {
            case 1:
                // A dead kind 1 actor ignores all keys and does not run checkPickup either.
                if (this.hp < 0) {
                    return;
                }
                // The label lets the attack key leave the input pass while running without
                // skipping checkPickup below.
                inputBlock: {
                    if (this.inputReady) {
                        // Key mask 16400 moves left and sets facing 3, but only from an idle, walk
                        // or run animation, so attacks and skills are never cut short by movement.
                        // The velocity is moveStep, or three halves of it while
                        // GameState.isLoading is set.
                        if (Engine.getInstance().isKeyPressed(16400)) {
                            this.comboIndex = 0;
                            this.flipped = false;
                            if (this.animId == this.idleDown || this.animId == this.idleUp
                                    || this.animId == this.idleLeft || this.animId == this.idleRight
                                    || this.animId == this.walkDown || this.animId == this.walkUp
                                    || this.animId == this.walkLeft || this.animId == this.walkRight
                                    || this.animId == this.runDown || this.animId == this.runUp
                                    || this.animId == this.runLeft || this.animId == this.runRight) {
                                // When not running, both horizontal directions play walkRight, and
                                // flipped decides the side. Running uses runLeft and runRight.
                                if (!GameState.isLoading) {
                                    if (this.animId != this.walkRight) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velX = -this.moveStep;
                                } else {
                                    if (this.animId != this.runLeft) {
                                        this.animId = this.runLeft;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    // Integer arithmetic: with moveStep 5 this is -15 / 2, which
                                    // truncates to -7, while the rightward case gives 7.
                                    this.velX = -this.moveStep * 3 / 2;
                                }
                                this.facing = 3;
                            }
                        } else if (Engine.getInstance().isKeyPressed(32832)) {
                            this.comboIndex = 0;
                            this.flipped = true;
                            if (this.animId == this.idleDown || this.animId == this.idleUp
                                    || this.animId == this.idleLeft || this.animId == this.idleRight
                                    || this.animId == this.walkDown || this.animId == this.walkUp
                                    || this.animId == this.walkLeft || this.animId == this.walkRight
                                    || this.animId == this.runDown || this.animId == this.runUp
                                    || this.animId == this.runLeft || this.animId == this.runRight) {
                                if (!GameState.isLoading) {
                                    if (this.animId != this.walkRight) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velX = this.moveStep;
                                } else {
                                    if (this.animId != this.runRight) {
                                        this.animId = this.runRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velX = this.moveStep * 3 / 2;
                                }
                                this.facing = 4;
                            }
                            // Prints the animation id and facing to standard output on every
                            // update that reads the right key.
                            System.out.println(new StringBuffer("aniID ").append(this.animId).toString());
                            System.out.println(new StringBuffer("actorDir ").append(this.facing).toString());
                        } else if (Engine.getInstance().isKeyPressed(4100)) {
                            this.comboIndex = 0;
                            if (this.animId == this.idleDown || this.animId == this.idleUp
                                    || this.animId == this.idleLeft || this.animId == this.idleRight
                                    || this.animId == this.walkDown || this.animId == this.walkUp
                                    || this.animId == this.walkLeft || this.animId == this.walkRight
                                    || this.animId == this.runDown || this.animId == this.runUp
                                    || this.animId == this.runLeft || this.animId == this.runRight) {
                                if (!GameState.isLoading) {
                                    if (this.animId != this.walkRight && this.facing == 3) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    if (this.animId != this.walkRight && this.facing == 4) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velY = -this.moveStep;
                                } else {
                                    if (this.animId != this.runUp) {
                                        this.animId = this.runUp;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velY = -this.moveStep * 3 / 2;
                                }
                            }
                        } else if (Engine.getInstance().isKeyPressed(8448)) {
                            this.comboIndex = 0;
                            if (this.animId == this.idleDown || this.animId == this.idleUp
                                    || this.animId == this.idleLeft || this.animId == this.idleRight
                                    || this.animId == this.walkDown || this.animId == this.walkUp
                                    || this.animId == this.walkLeft || this.animId == this.walkRight
                                    || this.animId == this.runDown || this.animId == this.runUp
                                    || this.animId == this.runLeft || this.animId == this.runRight) {
                                if (!GameState.isLoading) {
                                    if (this.animId != this.walkRight && this.facing == 3) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    if (this.animId != this.walkRight && this.facing == 4) {
                                        this.animId = this.walkRight;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velY = this.moveStep;
                                } else {
                                    if (this.animId != this.runUp) {
                                        this.animId = this.runUp;
                                        this.sprite.resetSequence(this.animId, 0);
                                    }
                                    this.velY = this.moveStep * 3 / 2;
                                }
                            }
                        } else if (Engine.getInstance().isKeyPressed(32) || Engine.getInstance().isKeyPressed(65536)) {
                            if (GameState.isLoading) {
                                break inputBlock;
                            }
                            // The talk probe runs first. If a talkable unit sits one moveStep
                            // ahead, its script starts and idleLock holds back this press's swing.
                            moveAway(true);
                            // castTime is recomputed on every attack press from base attack, vigor
                            // times 10, agility times 3, all four equipment magic values and a
                            // table entry for skill3Level. skill3Level must stay inside
                            // hitTable, which upgradeSkill3 caps at 15.
                            this.castTime = this.baseAtk + this.vigor * 10 + this.agility * 3 + this.bootsMag + this.helmMag + this.armorMag + this.weaponMag + GameState.hitTable[this.skill3Level];
                            // A swing needs the previous animation finished (attackReady) and no
                            // conversation started by this press. comboTimer restarts, so the
                            // combo row holds for 6 more idle updates.
                            if (!this.idleLock && this.attackReady) {
                                this.comboTimer = 0;
                                switch (this.facing) {
                                    case 1:
                                        this.animId = this.skillIds[this.comboIndex][0];
                                        this.sprite.resetSequence(this.animId, 0);
                                        this.facing = 1;
                                        break;
                                    case 2:
                                        this.animId = this.skillIds[this.comboIndex][1];
                                        this.sprite.resetSequence(this.animId, 0);
                                        this.facing = 2;
                                        break;
                                    case 3:
                                        this.animId = this.skillIds[this.comboIndex][3];
                                        this.sprite.resetSequence(this.animId, 0);
                                        this.facing = 3;
                                        break;
                                    case 4:
                                        this.animId = this.skillIds[this.comboIndex][3];
                                        this.sprite.resetSequence(this.animId, 0);
                                        this.facing = 4;
                                        break;
                                    default:
                                        break;
                                }
                                this.attackReady = false;
                            }
                            // idleLock lasts only for the press that set it.
                            this.idleLock = false;
                        } else if (Engine.getInstance().consumeKey(2)) {
                            this.inputReady = true;
                            this.comboIndex = 0;
                            if (this.slotA == 1 && (this.animId == this.idleUp || this.animId == this.idleDown || this.animId == this.idleLeft || this.animId == this.idleRight)) {
                                if (this.mp >= (GameState.skillCostFree ? 0 : GameState.skillAtkA[this.skill7Level])) {
                                    if (this.cooldownA <= 0) {
                                        this.cooldownA = GameState.skillCostA[this.skill7Level];
                                        if (!GameState.skillCostFree) {
                                            this.mp -= GameState.skillAtkA[this.skill7Level];
                                        }
                                        switch (this.facing) {
                                            case 1:
                                                if (this.animId != this.skillAUp) {
                                                    this.animId = this.skillAUp;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 2:
                                                if (this.animId != this.skillADown) {
                                                    this.animId = this.skillADown;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 3:
                                                // A left-facing actor plays the right-facing skill
                                                // animation, mirrored through flipped.
                                                if (this.animId != this.skillALeft) {
                                                    this.animId = this.skillARight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 4:
                                                if (this.animId != this.skillARight) {
                                                    this.animId = this.skillARight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        this.castTime = GameState.skillCountA[this.skill7Level];
                                    } else {
                                        // messageTimer sets how many frames lastMessage
                                        // stays up. Cooldown and MP messages use 10, and the
                                        // "cannot operate" message uses 20.
                                        GameState.messageTimer = 10;
                                        GameState.lastMessage = "冷却时间未到";
                                    }
                                } else {
                                    GameState.messageTimer = 10;
                                    GameState.lastMessage = "灵力不够";
                                }
                            }
                        } else if (Engine.getInstance().consumeKey(8)) {
                            this.inputReady = true;
                            this.comboIndex = 0;
                            if (this.slotB == 1 && (this.animId == this.idleUp || this.animId == this.idleDown || this.animId == this.idleLeft || this.animId == this.idleRight)) {
                                if (this.mp >= (GameState.skillCostFree ? 0 : GameState.skillAtkB[this.skill8Level])) {
                                    if (GameState.skillCostFree) {
                                        this.cooldownB = 0;
                                    }
                                    if (this.cooldownB <= 0) {
                                        this.cooldownB = GameState.skillCostB[this.skill8Level];
                                        if (GameState.skillCostFree) {
                                            this.cooldownB = 0;
                                        }
                                        if (!GameState.skillCostFree) {
                                            this.mp -= GameState.skillAtkB[this.skill8Level];
                                        }
                                        switch (this.facing) {
                                            case 1:
                                                if (this.animId != this.skillBUp) {
                                                    this.animId = this.skillBUp;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 2:
                                                if (this.animId != this.skillBDown) {
                                                    this.animId = this.skillBDown;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 3:
                                                if (this.animId != this.skillBLeft) {
                                                    this.animId = this.skillBRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 4:
                                                if (this.animId != this.skillBRight) {
                                                    this.animId = this.skillBRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        this.castTime = GameState.skillCountB[this.skill8Level];
                                    } else {
                                        GameState.messageTimer = 10;
                                        GameState.lastMessage = "冷却时间未到";
                                    }
                                } else {
                                    GameState.messageTimer = 10;
                                    GameState.lastMessage = "灵力不够";
                                }
                            }
                        } else if (Engine.getInstance().consumeKey(512)) {
                            if (this.slotD == 1) {
                                this.inputReady = false;
                            }
                            this.comboIndex = 0;
                            if (this.slotD == 1 && (this.animId == this.idleUp || this.animId == this.idleDown || this.animId == this.idleLeft || this.animId == this.idleRight)) {
                                if (this.mp >= (GameState.skillCostFree ? 0 : GameState.skillAtkD[this.skill10Level])) {
                                    if (GameState.skillCostFree) {
                                        this.cooldownD = 0;
                                    }
                                    if (this.cooldownD <= 0) {
                                        this.cooldownD = GameState.skillCostD[this.skill10Level];
                                        if (GameState.skillCostFree) {
                                            this.cooldownD = 0;
                                        }
                                        if (!GameState.skillCostFree) {
                                            this.mp -= GameState.skillAtkD[this.skill10Level];
                                        }
                                        switch (this.facing) {
                                            case 1:
                                                if (this.animId != this.skillCUp) {
                                                    this.animId = this.skillCUp;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 2:
                                                if (this.animId != this.skillCDown) {
                                                    this.animId = this.skillCDown;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 3:
                                                if (this.animId != this.skillCLeft) {
                                                    this.animId = this.skillCRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 4:
                                                if (this.animId != this.skillCRight) {
                                                    this.animId = this.skillCRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        this.castTime = GameState.skillCountD[this.skill10Level];
                                    } else {
                                        GameState.messageTimer = 10;
                                        GameState.lastMessage = "冷却时间未到";
                                        this.inputReady = true;
                                    }
                                } else {
                                    GameState.messageTimer = 10;
                                    GameState.lastMessage = "灵力不够";
                                    this.inputReady = true;
                                }
                            }
                        } else if (Engine.getInstance().consumeKey(1)) {
                            this.comboIndex = 0;
                            if (this.slotE == 1) {
                                if (GameState.runAllowed) {
                                    if (GameState.isLoading) {
                                        if (canMoveTo()) {
                                            switch (this.facing) {
                                                case 1:
                                                    if (this.animId != this.idleUp) {
                                                        this.animId = this.idleUp;
                                                        this.sprite.resetSequence(this.animId, 0);
                                                    }
                                                    break;
                                                case 2:
                                                    if (this.animId != this.idleDown) {
                                                        this.animId = this.idleDown;
                                                        this.sprite.resetSequence(this.animId, 0);
                                                    }
                                                    break;
                                                case 3:
                                                    if (this.animId != this.idleLeft) {
                                                        this.animId = this.idleLeft;
                                                        this.sprite.resetSequence(this.animId, 0);
                                                    }
                                                    break;
                                                case 4:
                                                    if (this.animId != this.idleRight) {
                                                        this.animId = this.idleRight;
                                                        this.sprite.resetSequence(this.animId, 0);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            GameState.isLoading = false;
                                        } else {
                                            GameState.messageTimer = 20;
                                            GameState.lastMessage = "不可操作";
                                        }
                                    } else if (this.animId == this.idleUp || this.animId == this.idleDown || this.animId == this.idleLeft || this.animId == this.idleRight) {
                                        this.buffTimer = 0;
                                        GameState.isLoading = true;
                                        switch (this.facing) {
                                            case 1:
                                                if (this.animId != this.runUp) {
                                                    this.animId = this.runUp;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 2:
                                                if (this.animId != this.runDown) {
                                                    this.animId = this.runDown;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 3:
                                                if (this.animId != this.runLeft) {
                                                    this.animId = this.runLeft;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            case 4:
                                                if (this.animId != this.runRight) {
                                                    this.animId = this.runRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    GameState.messageTimer = 20;
                                    GameState.lastMessage = "不可操作";
                                }
                            }
                        } else if (Engine.getInstance().consumeKey(128)) {
                            this.inputReady = true;
                            if (this.slotC == 1 && (this.animId == this.idleUp || this.animId == this.idleDown || this.animId == this.idleLeft || this.animId == this.idleRight)) {
                                if (this.mp >= (GameState.skillCostFree ? 0 : GameState.skillAtkC[this.skill9Level])) {
                                    if (GameState.skillCostFree) {
                                        this.cooldownC = 0;
                                    }
                                    if (this.cooldownC <= 0) {
                                        if (!GameState.skillCostFree) {
                                            this.mp -= GameState.skillAtkC[this.skill9Level];
                                        }
                                        // This skill plays no animation. It only starts a 100-tick
                                        // buff, shown by collisionAnim in render and counted down in
                                        // tick.
                                        this.buffTimer = 100;
                                        this.cooldownC = GameState.skillCostC[this.skill9Level];
                                        if (GameState.skillCostFree) {
                                            this.cooldownC = 0;
                                        }
                                    } else {
                                        GameState.messageTimer = 10;
                                        GameState.lastMessage = "冷却时间未到";
                                    }
                                } else {
                                    GameState.messageTimer = 10;
                                    GameState.lastMessage = "灵力不够";
                                }
                            }
                            this.comboIndex = 0;
                        } else {
                            // No key read this update. While no swing is in progress, comboTimer
                            // counts up, and after more than 6 such updates the combo returns to
                            // row 0.
                            if (this.attackReady) {
                                if (this.comboTimer > 6) {
                                    this.comboIndex = 0;
                                } else {
                                    this.comboTimer++;
                                }
                            }
                            // A walk animation with no key held falls back to the idle animation
                            // for the current facing.
                            if (this.animId == this.walkUp || this.animId == this.walkDown || this.animId == this.walkLeft || this.animId == this.walkRight) {
                                switch (this.facing) {
                                    case 1:
                                        if (this.animId != this.idleUp) {
                                            this.animId = this.idleUp;
                                            this.sprite.resetSequence(this.animId, 0);
                                        }
                                        break;
                                    case 2:
                                        if (this.animId != this.idleDown) {
                                            this.animId = this.idleDown;
                                            this.sprite.resetSequence(this.animId, 0);
                                        }
                                        break;
                                    case 3:
                                        if (this.animId != this.idleLeft) {
                                            this.animId = this.idleRight;
                                            this.sprite.resetSequence(this.animId, 0);
                                        }
                                        break;
                                    case 4:
                                        if (this.animId != this.idleRight) {
                                            this.animId = this.idleRight;
                                            this.sprite.resetSequence(this.animId, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // While running, each axis is tested alone against the camera bounds
                        // through fitsBox only. Map collisions, other units and trigger zones are
                        // not checked on this path.
                        if (GameState.isLoading) {
                            if (this.velX != 0 && !fitsBox(this.posX, this.posY, this.velX, 0, this.attackBox, this.world)) {
                                this.velX = 0;
                            }
                            if (this.velY != 0 && !fitsBox(this.posX, this.posY, 0, this.velY, this.attackBox, this.world)) {
                                this.velY = 0;
                            }
                        } else if (this.velX != 0 || this.velY != 0) {
                            // Walking: moveAway may zero, bend or keep the velocity because of
                            // another unit before the map tests below run.
                            moveAway(false);
                            if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                // Blocked: try a sidestep of half the box width for vertical
                                // moves, or half its height for horizontal ones, positive first.
                                // The negative value is (-w) >> 1, which rounds down, so width 15
                                // gives 7 one way and -8 the other.
                                switch (this.facing) {
                                    case 1:
                                    case 2:
                                        if (fitsBox(this.posX, this.posY, this.attackBox.width >> 1, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.attackBox.width >> 1, this.velY, this.attackBox, this.world)) {
                                            this.velX = this.attackBox.width >> 1;
                                            break;
                                        }
                                        if (fitsBox(this.posX, this.posY, -this.attackBox.width >> 1, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, -this.attackBox.width >> 1, this.velY, this.attackBox, this.world)) {
                                            this.velX = -this.attackBox.width >> 1;
                                            break;
                                        }
                                        this.velX = 0;
                                        this.velY = 0;
                                        break;
                                    case 3:
                                    case 4:
                                        if (fitsBox(this.posX, this.posY, this.velX, this.attackBox.height >> 1, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.attackBox.height >> 1, this.attackBox, this.world)) {
                                            this.velY = this.attackBox.height >> 1;
                                            break;
                                        }
                                        if (fitsBox(this.posX, this.posY, this.velX, -this.attackBox.height >> 1, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, -this.attackBox.height >> 1, this.attackBox, this.world)) {
                                            this.velY = -this.attackBox.height >> 1;
                                            break;
                                        }
                                        this.velX = 0;
                                        this.velY = 0;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Velocities are applied even when all tests zeroed them; they are cleared
                        // right after.
                        this.posX += this.velX;
                        this.posY += this.velY;
                        // Trigger zones are checked only after a real walking move, not while
                        // standing or running.
                        if (!GameState.isLoading && (this.velX != 0 || this.velY != 0)) {
                            checkTouch();
                        }
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
                // checkPickup runs on every update of a living kind 1 actor, even while inputReady
                // is false.
                checkPickup();
                return;
            default:
                return;
        }
    }

    /**
     * 游戏逻辑更新tick
     * 处理动画状态转换,AI决策, 物理移动等
     */
    public final void tick(BattleScene battleScene) {
        if (!active) return;
        switch (kind) {
            case 1:
                // Input reopens when the skill C right animation is at its last frame while input
                // is closed, when buffTimer is 0, or when the skill A or skill B right animation
                // is at its last frame.
                if (!this.inputReady && this.sprite.isLastFrame(this.skillCRight) || this.buffTimer == 0 || this.sprite.isLastFrame(this.skillARight) || this.sprite.isLastFrame(this.skillBRight)) {
                    this.inputReady = true;
                }
                // Death pose: the buff ends and the death animation of the facing starts once.
                // Animation and cooldowns below still advance.
                if (this.hp < 0) {
                    this.buffTimer = 0;
                    switch (this.facing) {
                        case 1:
                            if (this.animId != this.deadUp) {
                                this.animId = this.deadUp;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 2:
                            if (this.animId != this.deadDown) {
                                this.animId = this.deadDown;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 3:
                            if (this.animId != this.deadLeft) {
                                this.animId = this.deadLeft;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 4:
                            if (this.animId != this.deadRight) {
                                this.animId = this.deadRight;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // At the last frame of any animation, the next normal attack is allowed.
                    if (this.sprite.isLastFrame(this.animId)) {
                        this.attackReady = true;
                        // An animation within row 0's range, or at or above row 1's first index,
                        // counts as a combo swing. It advances comboIndex, wrapping from 3 back to
                        // 0, and returns the actor to idle.
                        if (this.animId >= this.skillIds[0][0] && this.animId <= this.skillIds[0][3] || this.animId >= this.skillIds[1][0]) {
                            this.comboIndex++;
                            if (this.comboIndex >= this.skillIds.length) {
                                this.comboIndex = 0;
                            }
                            switch (this.facing) {
                                case 1:
                                    this.animId = this.idleUp;
                                    break;
                                case 2:
                                    this.animId = this.idleDown;
                                    break;
                                case 3:
                                    this.animId = this.idleLeft;
                                    break;
                                case 4:
                                    this.animId = this.idleRight;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Skill animations up to skillCRight and the range 32 to 35 also return to
                        // idle when they end.
                        if (this.animId >= this.skillIds[0][0] && this.animId <= this.skillCRight || this.animId >= this.rangeStart && this.animId <= this.rangeEnd) {
                            switch (this.facing) {
                                case 1:
                                    this.animId = this.idleUp;
                                    break;
                                case 2:
                                    this.animId = this.idleDown;
                                    break;
                                case 3:
                                    this.animId = this.idleLeft;
                                    break;
                                case 4:
                                    this.animId = this.idleRight;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Caps recomputed every tick with the same formulas as getMaxHp and getMaxMp.
                    // At level 3 with strength 2, max HP is 1200 + 100 + 100 plus the skill1 table
                    // entry.
                    int newMaxHp = 1200 + 50 * (this.level - 1) + this.strength * 50 + GameState.levelTable[this.skill1Level];
                    int newMaxMp = 600 + 25 * (this.level - 1) + GameState.damageTable[this.skill2Level] + this.vitality * 25;
                    // Automatic HP refill: below half the cap, one use of the chosen Upgrade
                    // restores hpRestore, capped at the maximum. The floating number shows the HP
                    // actually gained; e.g. cap 1400, hp 650 and restore 800 show 750 and end at
                    // 1400.
                    if (this.hpItemIndex >= 0 && this.hp < newMaxHp / 2) {
                        if (((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).uses > 0) {
                            ((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).uses--;
                            if (((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).hpRestore > 0) {
                                if (this.hp + ((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).hpRestore <= newMaxHp) {
                                    if (((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).hpRestore != 0) {
                                        GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, ((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).hpRestore, 6));
                                    }
                                } else if (newMaxHp - this.hp != 0) {
                                    GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, newMaxHp - this.hp, 6));
                                }
                                this.hp += ((Upgrade) this.upgrades.elementAt(this.hpItemIndex)).hpRestore;
                                if (this.hp >= newMaxHp) {
                                    this.hp = newMaxHp;
                                }
                            } else {
                                GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, newMaxHp - this.hp, 6));
                                this.hp = newMaxHp;
                            }
                            this.hpEmptyCount = 0;
                        } else {
                            // No uses left: the message shows only on the first such tick.
                            this.hpEmptyCount++;
                            if (this.hpEmptyCount == 1) {
                                GameState.messageTimer = 10;
                                GameState.lastMessage = "回复道具已用完";
                            }
                        }
                    }
                    // MP refill works the same way with mpItemIndex and mpRestore.
                    if (this.mpItemIndex >= 0 && this.mp < newMaxMp / 2) {
                        if (((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).uses > 0) {
                            ((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).uses--;
                            if (((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).mpRestore > 0) {
                                if (this.mp + ((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).mpRestore <= newMaxMp) {
                                    if (((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).mpRestore != 0) {
                                        GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, ((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).mpRestore, 6));
                                    }
                                } else if (newMaxMp - this.mp != 0) {
                                    GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, newMaxMp - this.mp, 6));
                                }
                                this.mp += ((Upgrade) this.upgrades.elementAt(this.mpItemIndex)).mpRestore;
                                if (this.mp >= newMaxMp) {
                                    this.mp = newMaxMp;
                                }
                            } else {
                                GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, newMaxMp - this.mp, 6));
                                this.mp = newMaxMp;
                            }
                            this.mpEmptyCount = 0;
                        } else {
                            this.mpEmptyCount++;
                            if (this.mpEmptyCount == 1) {
                                GameState.messageTimer = 10;
                                GameState.lastMessage = "回复道具已用完";
                            }
                        }
                    }
                    // Stat animation: HP and MP are filled on different frames, so two floating
                    // numbers never appear on the same tick.
                    if (this.animatingStats) {
                        int oldHp2 = this.hp;
                        int oldMp2 = this.mp;
                        int maxHp2 = 1200 + 50 * (this.level - 1) + this.strength * 50 + GameState.levelTable[this.skill1Level];
                        int maxMp2 = 600 + 25 * (this.level - 1) + GameState.damageTable[this.skill2Level] + this.vitality * 25;
                        if (Engine.getInstance().getFrameCount() % 6 == 0) {
                            this.hp = maxHp2;
                            if (this.hp - oldHp2 > 0) {
                                GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, this.hp - oldHp2, 6));
                            }
                        } else if (Engine.getInstance().getFrameCount() % 6 == 5) {
                            this.mp = maxMp2;
                            if (this.mp - oldMp2 > 0) {
                                GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, this.mp - oldMp2, 7));
                            }
                        }
                        if (this.hp == maxHp2 && this.mp == maxMp2) {
                            this.animatingStats = false;
                        }
                    }
                }
                // The buff and its overlay run down one step per tick.
                if (this.buffTimer > 0) {
                    this.buffTimer--;
                    this.collisionAnim.advanceFrame(0);
                }
                this.sprite.advanceFrame(this.animId);
                // Cooldowns keep falling below 0 while idle; skills only test for 0 or less.
                this.cooldownA--;
                this.cooldownB--;
                this.cooldownC--;
                this.cooldownD--;
                return;
            case 2:
                // Appear animation: only deathSprite advances until its last frame, and the
                // enemy's own AI and animation wait.
                if (this.deathAnimating) {
                    if (this.deathSprite.isLastFrame(0)) {
                        this.deathAnimating = false;
                    }
                    this.deathSprite.advanceFrame(0);
                    return;
                }
                // Regular enemies are skipped off screen and after death. Boss behaviors keep
                // running off screen and stop only after attackDone.
                if (this.behavior != 4 && this.behavior != 6 && this.behavior != 7 && this.behavior != 8 && this.behavior != 9 && this.behavior != 10 && this.behavior != 11) {
                    updateVisibility();
                    if (!this.onScreen || this.attackDone) {
                        return;
                    }
                } else if (this.attackDone) {
                    return;
                }
                // Dying enemies neither think nor animate here; render runs their death.
                if (this.hp < 0) {
                    return;
                }
                // Enemy AI runs only while introTimer is negative and no script is running. The
                // frame advance below still happens either way.
                if (this.world.introTimer < 0) {
                    if (!this.navigator.isRunning() && this.hp >= 0) {
                        switch (this.behavior) {
                            case 2:
                            case 5:
                                // Behaviors 2 and 5 melee when the player is within 40 pixels on
                                // both axes and not running. Facing and animation change only when
                                // the horizontal gap is the larger one, and pendingDamage is set
                                // again on every swing.
                                if (Math.abs(this.posY - this.world.player.posY) < 40 && Math.abs(this.posX - this.world.player.posX) < 40 && !GameState.isLoading) {
                                    if (this.swingTimer >= this.thinkInterval) {
                                        if (Math.abs(this.posX - this.world.player.posX) > Math.abs(this.posY - this.world.player.posY)) {
                                            if (this.posX > this.world.player.posX) {
                                                this.facing = 3;
                                                this.faceRight = false;
                                                if (this.animId != this.hitRight) {
                                                    this.animId = this.hitRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                            } else {
                                                this.facing = 4;
                                                this.faceRight = true;
                                                if (this.animId != this.hitRight) {
                                                    this.animId = this.hitRight;
                                                    this.sprite.resetSequence(this.animId, 0);
                                                }
                                            }
                                        }
                                        this.pendingDamage = this.damageA;
                                        this.swingTimer = 0;
                                        break;
                                    }
                                    this.swingTimer++;
                                    break;
                                }
                                // Out of range and not mid-swing: wander at 2 pixels per tick. A
                                // random facing is picked on engine frames divisible by 60, and a
                                // new one whenever the next step is blocked by the map or its
                                // bounds.
                                if (this.animId != this.hitUp && this.animId != this.hitDown && this.animId != this.hitRight && this.animId != this.hitLeft) {
                                    if (Engine.getInstance().getFrameCount() % 60 == 0) {
                                        this.facing = GameUtil.randomInt(1, 4);
                                    }
                                    // Leaving attack range sets swingTimer to thinkInterval, so the
                                    // next time the player comes in range the attack starts at
                                    // once.
                                    this.swingTimer = this.thinkInterval;
                                    this.walkSpeed = 2;
                                    switch (this.facing) {
                                        case 1:
                                            if (this.animId != this.walkRight && this.facing == 3) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            if (this.animId != this.walkRight && this.facing == 4) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            this.facing = 1;
                                            this.velY = -this.walkSpeed;
                                            this.velX = 0;
                                            if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                                break;
                                            }
                                            this.velY = 0;
                                            this.facing = GameUtil.randomInt(1, 4);
                                            break;
                                        case 2:
                                            if (this.animId != this.walkRight && this.facing == 3) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            if (this.animId != this.walkRight && this.facing == 4) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            this.facing = 2;
                                            this.velY = this.walkSpeed;
                                            this.velX = 0;
                                            if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                                break;
                                            }
                                            this.velY = 0;
                                            this.facing = GameUtil.randomInt(1, 4);
                                            break;
                                        case 3:
                                            if (this.animId != this.walkRight) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            this.faceRight = false;
                                            this.facing = 3;
                                            this.velX = -this.walkSpeed;
                                            this.velY = 0;
                                            if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                                break;
                                            }
                                            this.velX = 0;
                                            this.facing = GameUtil.randomInt(1, 4);
                                            break;
                                        case 4:
                                            if (this.animId != this.walkRight) {
                                                this.animId = this.walkRight;
                                                this.sprite.resetSequence(this.animId, 0);
                                            }
                                            this.faceRight = true;
                                            this.facing = 4;
                                            this.velX = this.walkSpeed;
                                            this.velY = 0;
                                            if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                                break;
                                            }
                                            this.velX = 0;
                                            this.facing = GameUtil.randomInt(1, 4);
                                            break;
                                        default:
                                            this.facing = GameUtil.randomInt(1, 4);
                                            break;
                                    }
                                    // The blocked axis was zeroed above, so a blocked enemy stays
                                    // put for this tick.
                                    this.posX += this.velX;
                                    this.posY += this.velY;
                                }
                                break;
                            case 3:
                                shootOrWander();
                                break;
                            case 7:
                                pounce();
                                break;
                            case 8:
                                fireWisps();
                                break;
                            case 9:
                                stalkPlayer();
                                break;
                            case 10:
                                castOrWander();
                                break;
                            case 11:
                                patrol();
                                break;
                            case 4:
                            case 6:
                            case 12:
                                closeAndStrike();
                                break;
                            default:
                                break;
                        }
                        // Velocities are cleared after each AI call, so every routine starts from
                        // zero on the next tick.
                        this.velX = 0;
                        this.velY = 0;
                    }
                }
                // Animation bookkeeping runs even on ticks when the AI was skipped.
                switch (this.behavior) {
                    case 1:
                        this.sprite.advanceFrame(this.animId);
                        return;
                    case 2:
                    case 5:
                        // When a hit animation ends, the enemy returns to walking in its facing,
                        // with left and right mirrored through faceRight.
                        if ((this.animId == this.hitDown || this.animId == this.hitLeft || this.animId == this.hitRight || this.animId == this.hitUp) && this.sprite.isLastFrame(this.animId)) {
                            switch (this.facing) {
                                case 1:
                                    this.animId = this.walkUp;
                                    break;
                                case 2:
                                    this.animId = this.walkDown;
                                    break;
                                case 3:
                                    this.animId = this.walkRight;
                                    this.faceRight = false;
                                    break;
                                case 4:
                                    this.animId = this.walkRight;
                                    this.faceRight = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.sprite.advanceFrame(this.animId);
                        return;
                    case 3:
                        if ((this.animId == this.hitDown || this.animId == this.hitLeft || this.animId == this.hitRight || this.animId == this.hitUp) && this.sprite.isLastFrame(this.animId)) {
                            switch (this.facing) {
                                case 1:
                                    this.animId = this.walkUp;
                                    break;
                                case 2:
                                    this.animId = this.walkDown;
                                    break;
                                case 3:
                                    this.animId = this.walkRight;
                                    this.faceRight = false;
                                    // When behavior 3's hit animation ends, it fires a Projectile
                                    // from 46 pixels above the anchor toward the player's current
                                    // position. Only facings 3 and 4 fire, and the boolean passed
                                    // differs between them.
                                    GameState.pendingEvents.addElement(new Projectile(this.posX, (this.posY - 20) - 26, this.world.player.posX, this.world.player.posY, this.spritePath, this.damageA, true));
                                    break;
                                case 4:
                                    this.animId = this.walkRight;
                                    this.faceRight = true;
                                    GameState.pendingEvents.addElement(new Projectile(this.posX, (this.posY - 20) - 26, this.world.player.posX, this.world.player.posY, this.spritePath, this.damageA, false));
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.sprite.advanceFrame(this.animId);
                        return;
                    case 4:
                    case 6:
                        if (this.animId == this.slashDown || this.animId == this.slashLeft || this.animId == this.slashRight || this.animId == this.slashUp || this.animId == this.thrustDown || this.animId == this.thrustLeft || this.animId == this.thrustRight || this.animId == this.thrustUp || this.animId == this.spinAnim || this.animId == this.bumpAnim) {
                            // At the end of the spin, one more flag is set through growFlagTable,
                            // then the enemy walks on.
                            if (this.animId == this.spinAnim) {
                                if (this.sprite.isLastFrame(this.animId)) {
                                    growFlagTable();
                                    switch (this.facing) {
                                        case 1:
                                            this.animId = this.walkUp;
                                            break;
                                        case 2:
                                            this.animId = this.walkDown;
                                            break;
                                        case 3:
                                            this.animId = this.walkLeft;
                                            break;
                                        case 4:
                                            this.animId = this.walkRight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (this.animId == this.bumpAnim) {
                                // At the end of the bump, every behavior-12 unit is switched on at
                                // a random spot 40 pixels or more inside the camera width and
                                // height.
                                if (this.sprite.isLastFrame(this.animId)) {
                                    for (int i = 0; i < this.world.units.length; i++) {
                                        if (this.world.units[i].behavior == 12) {
                                            this.world.units[i].active = true;
                                            this.world.units[i].posX = GameUtil.randomInt(40, this.world.getCamera().getWidth() - 40);
                                            this.world.units[i].posY = GameUtil.randomInt(40, this.world.getCamera().getHeight() - 40);
                                        }
                                    }
                                    switch (this.facing) {
                                        case 1:
                                            this.animId = this.walkUp;
                                            break;
                                        case 2:
                                            this.animId = this.walkDown;
                                            break;
                                        case 3:
                                            this.animId = this.walkLeft;
                                            break;
                                        case 4:
                                            this.animId = this.walkRight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else if (this.sprite.isLastFrame(this.animId)) {
                                switch (this.facing) {
                                    case 1:
                                        this.animId = this.walkUp;
                                        break;
                                    case 2:
                                        this.animId = this.walkDown;
                                        break;
                                    case 3:
                                        this.animId = this.walkLeft;
                                        break;
                                    case 4:
                                        this.animId = this.walkRight;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        this.sprite.advanceFrame(this.animId);
                        return;
                    case 7:
                        // Behavior 7: after a pounce or finishAnim ends, the enemy turns to the
                        // opposite facing and walks that way.
                        if (this.animId != this.walkUp && this.animId != this.walkDown && this.animId != this.walkLeft && this.animId != this.walkRight && this.sprite.isLastFrame(this.animId)) {
                            switch (this.facing) {
                                case 1:
                                    this.facing = 2;
                                    this.animId = this.walkDown;
                                    break;
                                case 2:
                                    this.facing = 1;
                                    this.animId = this.walkUp;
                                    break;
                                case 3:
                                    this.facing = 4;
                                    this.animId = this.walkRight;
                                    break;
                                case 4:
                                    this.facing = 3;
                                    this.animId = this.walkLeft;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The shake begins on the tick when the frame value kept from the previous
                        // advance equals 9.
                        if (this.animId == this.finishAnim && this.pounceFrame == 9) {
                            CameraEffects.shaking = true;
                            CameraEffects.shakeTicks = 10;
                        }
                        this.pounceFrame = this.sprite.advanceFrame(this.animId);
                        return;
                    case 8:
                        // Behavior 8 advances its animation only on even engine frames, at half
                        // speed.
                        if (Engine.getInstance().getFrameCount() % 2 == 0) {
                            this.sprite.advanceFrame(this.animId);
                        }
                        return;
                    case 9:
                        // At the end of chargeAnim, the enemy holds the charge pose of its facing
                        // and stalkPlayer counts 50 ticks before it walks again.
                        if (this.animId == this.chargeAnim) {
                            if (this.sprite.isLastFrame(this.animId)) {
                                switch (this.facing) {
                                    case 1:
                                        this.animId = this.chargeUp;
                                        break;
                                    case 2:
                                        this.animId = this.chargeDown;
                                        break;
                                    case 3:
                                        this.animId = this.chargeLeft;
                                        break;
                                    case 4:
                                        this.animId = this.chargeRight;
                                        break;
                                    default:
                                        break;
                                }
                                this.stunTimer = 0;
                            } else if (this.stalkFrame >= 10 && this.stalkFrame % 3 == 0) {
                                GameState.itemList.addElement(new FireSpark(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageB));
                                GameState.itemList.addElement(new FireSpark(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageB));
                                GameState.itemList.addElement(new FireSpark(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageB));
                                GameState.itemList.addElement(new FireSpark(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageB));
                                CameraEffects.shaking = true;
                                CameraEffects.shakeTicks = 4;
                            } else if (this.stalkFrame == 6) {
                                GameState.touchedFlag = true;
                                GameState.clearedStage = 0;
                            }
                        }
                        this.stalkFrame = this.sprite.advanceFrame(this.animId);
                        return;
                    case 10:
                        // Each end of summonAnim fires one bullet. The sequence replays while
                        // summonCount is at most 1, so it plays 3 times in all: counts 0 and 1
                        // replay, and 2 returns to walking.
                        if (this.animId == this.summonAnim) {
                            if (this.sprite.isLastFrame(this.animId)) {
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 2, 0, this.world.player.posX, this.world.player.posY, this.damageA));
                                if (this.summonCount <= 1) {
                                    this.sprite.resetSequence(this.animId, 0);
                                    this.summonCount++;
                                } else {
                                    switch (this.facing) {
                                        case 1:
                                            this.animId = this.walkUp;
                                            break;
                                        case 2:
                                            this.animId = this.walkDown;
                                            break;
                                        case 3:
                                            this.animId = this.walkLeft;
                                            break;
                                        case 4:
                                            this.animId = this.walkRight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                this.thinkTimer = 0;
                            }
                        } else if (this.animId == this.volleyAnim) {
                            // Each end of volleyAnim fires a ring of 16 bullets with patterns 1 to
                            // 16. It replays once, for 32 bullets in all.
                            if (this.sprite.isLastFrame(this.animId)) {
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 1, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 4, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 3, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 2, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 7, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 8, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 6, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 5, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 9, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 10, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 11, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 12, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 13, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 14, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 15, this.world.player.posX, this.world.player.posY, this.damageB));
                                GameState.npcList.addElement(new Bullet(this.posX, this.posY - 55, 1, 16, this.world.player.posX, this.world.player.posY, this.damageB));
                                if (this.summonCount <= 0) {
                                    this.sprite.resetSequence(this.animId, 0);
                                    this.summonCount++;
                                } else {
                                    switch (this.facing) {
                                        case 1:
                                            this.animId = this.walkUp;
                                            break;
                                        case 2:
                                            this.animId = this.walkDown;
                                            break;
                                        case 3:
                                            this.animId = this.walkLeft;
                                            break;
                                        case 4:
                                            this.animId = this.walkRight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                this.thinkTimer = 0;
                            }
                        } else if (this.animId == this.castAnim) {
                            // castAnim replays while summonCount is at most 3, so it plays 5
                            // times. Each play fires two bullets 20 pixels to the right at frame
                            // value 6 and two 20 pixels to the left at 14.
                            if (this.sprite.isLastFrame(this.animId)) {
                                if (this.summonCount <= 3) {
                                    this.sprite.resetSequence(this.animId, 0);
                                    this.summonCount++;
                                } else {
                                    switch (this.facing) {
                                        case 1:
                                            this.animId = this.walkUp;
                                            break;
                                        case 2:
                                            this.animId = this.walkDown;
                                            break;
                                        case 3:
                                            this.animId = this.walkLeft;
                                            break;
                                        case 4:
                                            this.animId = this.walkRight;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                this.thinkTimer = 0;
                            } else if (this.castFrame == 6) {
                                GameState.npcList.addElement(new Bullet(this.posX + 20, this.posY, 0, 0, this.world.player.posX, this.world.player.posY, this.damageC));
                                GameState.npcList.addElement(new Bullet(this.posX + 20, this.posY, 0, 0, this.world.player.posX, this.world.player.posY, this.damageC));
                            } else if (this.castFrame == 14) {
                                GameState.npcList.addElement(new Bullet(this.posX - 20, this.posY, 0, 0, this.world.player.posX, this.world.player.posY, this.damageC));
                                GameState.npcList.addElement(new Bullet(this.posX - 20, this.posY, 0, 0, this.world.player.posX, this.world.player.posY, this.damageC));
                            }
                        }
                        this.castFrame = this.sprite.advanceFrame(this.animId);
                        return;
                    case 11:
                        // Behavior 11, first phase. At the end of each special animation it
                        // returns to index 0, the base pose that patrol walks in.
                        if (this.animOffset == 0) {
                            if (this.animId == this.idleAnimA) {
                                if (this.sprite.isLastFrame(this.animId)) {
                                    this.animId = this.animOffset;
                                } else if (this.patrolFrame % 3 == 0) {
                                    CameraEffects.shaking = true;
                                    CameraEffects.shakeTicks = 3;
                                    GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC, 1));
                                    GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC, 1));
                                    GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC, 1));
                                    GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC, 1));
                                }
                            } else if (this.animId == this.idleAnimB) {
                                if (this.sprite.isLastFrame(this.animId)) {
                                    this.animId = this.animOffset;
                                } else if (this.patrolFrame % 6 == 0) {
                                    GameState.touchedFlag = true;
                                    GameState.selectDialogQueue.addElement(new Missile(this.world.player.posX, this.world.player.posY, this.damageD, 0));
                                } else if (this.patrolFrame % 6 == 2) {
                                    GameState.touchedFlag = false;
                                }
                            } else if ((this.animId == this.faceDown || this.animId == this.faceUp) && this.sprite.isLastFrame(this.animId)) {
                                this.animId = this.animOffset;
                            }
                        } else if (this.animId - this.animOffset == this.idleAnimA) {
                            if (this.sprite.isLastFrame(this.animId)) {
                                this.animId = this.animOffset;
                            } else if (this.patrolFrame % 3 == 0) {
                                CameraEffects.shaking = true;
                                CameraEffects.shakeTicks = 3;
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                                GameState.selectDialogQueue.addElement(new Missile(GameUtil.randomInt(0, this.world.getCamera().getWidth()), GameUtil.randomInt(0, this.world.getCamera().getHeight()), this.damageC << 1, 1));
                            }
                        } else if (this.animId - this.animOffset == this.idleAnimB) {
                            if (this.sprite.isLastFrame(this.animId)) {
                                this.animId = this.animOffset;
                            } else if (this.patrolFrame % 4 == 0) {
                                GameState.touchedFlag = true;
                                GameState.selectDialogQueue.addElement(new Missile(this.world.player.posX, this.world.player.posY, this.damageD << 1, 0));
                            } else if (this.patrolFrame % 4 == 2) {
                                GameState.touchedFlag = false;
                            }
                        } else if ((this.animId - this.animOffset == this.faceDown || this.animId - this.animOffset == this.faceUp) && this.sprite.isLastFrame(this.animId)) {
                            this.animId = this.animOffset;
                        }
                        this.patrolFrame = this.sprite.advanceFrame(this.animId);
                        // Phase change at 50 HP or less: animOffset becomes 5 and any current
                        // index below 5 moves to the second set, e.g. 2 becomes 7.
                        if (this.hp <= 50) {
                            this.animOffset = 5;
                            if (this.animId < this.animOffset) {
                                this.animId += this.animOffset;
                            }
                        }
                        return;
                    case 12:
                        if ((this.animId == this.slashDown || this.animId == this.slashLeft || this.animId == this.slashRight || this.animId == this.slashUp || this.animId == this.thrustDown || this.animId == this.thrustLeft || this.animId == this.thrustRight || this.animId == this.thrustUp || this.animId == this.spinAnim || this.animId == this.bumpAnim) && this.sprite.isLastFrame(this.animId)) {
                            switch (this.facing) {
                                case 1:
                                    this.animId = this.walkUp;
                                    break;
                                case 2:
                                    this.animId = this.walkDown;
                                    break;
                                case 3:
                                    this.animId = this.walkLeft;
                                    break;
                                case 4:
                                    this.animId = this.walkRight;
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.sprite.advanceFrame(this.animId);
                        return;
                    default:
                        return;
                }
            case 3:
            case 9:
                // Kinds 3 and 9 are visible while the anchor lies from half the image width left
                // of the camera to one full width beyond its right edge, and from the camera top
                // to its bottom plus the image height. With camera x 100, screen width 240 and an
                // image 40 wide, posX may run from 80 to 380.
                if (this.posX >= this.world.getCamera().getX() - (this.image.getWidth() >> 1) && this.posX <= this.world.getCamera().getX() + Engine.getWidth() + this.image.getWidth() && this.posY >= this.world.getCamera().getY() && this.posY <= this.world.getCamera().getY() + Engine.getHeight2() + this.image.getHeight()) {
                    this.onScreen = true;
                } else {
                    this.onScreen = false;
                }
                return;
            case 4:
                updateVisibility();
                if (!this.onScreen) {
                    return;
                }
                this.sprite.advanceFrame(this.animId);
                // Events under a running battle script are ignored. Otherwise the actor reports
                // overlap when the player's body box, shifted one moveStep in the facing
                // direction, touches this body box and its collision type is 3 (talk).
                if (battleScene.battleState.isRunning()) {
                    this.overlapping = false;
                    return;
                }
                int offsetX = 0;
                int offsetY = 0;
                switch (battleScene.player.facing) {
                    case 1:
                        offsetY = -battleScene.player.moveStep;
                        offsetX = 0;
                        break;
                    case 2:
                        offsetY = battleScene.player.moveStep;
                        offsetX = 0;
                        break;
                    case 3:
                        offsetX = -battleScene.player.moveStep;
                        offsetY = 0;
                        break;
                    case 4:
                        offsetX = battleScene.player.moveStep;
                        offsetY = 0;
                        break;
                    default:
                        break;
                }
                // Overlap with the shifted body box of battleScene.player. Any overlap with a
                // collisionType other than 3 clears the flag.
                if (GameUtil.overlaps(battleScene.player.posX + battleScene.player.bodyBox.x + offsetX, battleScene.player.posY + battleScene.player.bodyBox.y + offsetY, battleScene.player.bodyBox.width, battleScene.player.bodyBox.height, this.posX + this.bodyBox.x, this.posY + this.bodyBox.y, this.bodyBox.width, this.bodyBox.height)) {
                    if (this.collisionType == 3) {
                        // effectFrame restarts while the player faces the unit.
                        this.overlapping = true;
                        this.effectFrame = 0;
                        return;
                    }
                    this.overlapping = false;
                    return;
                }
                this.overlapping = false;
                return;
            case 5:
            case 8:
                updateVisibility();
                if (!this.onScreen) {
                    return;
                }
                // Kinds 5 and 8 advance one frame every third engine frame.
                if (Engine.getInstance().getFrameCount() % 3 == 0) {
                    this.sprite.advanceFrame(this.animId);
                }
                return;
            case 6:
            case 7:
                if (needsInit && sprite != null) {
                    sprite.advanceFrame(animId);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Marks the actor on screen while its anchor lies within 80 pixels left or right of the
     * visible width, up to 30 above the camera top, and up to Engine.getHeight2() + 203 below the
     * camera top. With camera y 0 and a height of 200, posY may run from -30 to 403.
     */
    private void updateVisibility() {
        if (this.posX < this.world.getCamera().x - 80 || this.posX > this.world.getCamera().x + Engine.getWidth() + 80 || this.posY < this.world.getCamera().y - 30 || this.posY > this.world.getCamera().y + Engine.getHeight2() + 203) {
            this.onScreen = false;
        } else {
            this.onScreen = true;
        }
    }

    /**
     * Runs a type-2 condition script while any entry of GameState.flagTable is set. selectedItem
     * ends at the highest set index because the scan does not stop at the first. Nothing starts
     * while a script runs, and only the first satisfied type-2 condition is used.
     */
    private void checkPickup() {
        boolean anyFlagSet = false;
        for (int i = 0; i < GameState.flagTable.length; i++) {
            if (GameState.flagTable[i]) {
                anyFlagSet = true;
                GameState.selectedItem = i;
            }
        }
        if (anyFlagSet) {
            if (this.navigator.isRunning()) {
                return;
            }
            int length = this.world.camera.getConditions().length;
            for (int idx = 0; idx < length; idx++) {
                Hitbox criterion = this.world.camera.getConditions()[idx];
                if (criterion.satisfied && criterion.type == 2) {
                    int targetId = criterion.extra;
                    // pickupId guards this call only: it is reset right after the start, because
                    // a type-2 script clears its own flag (ops 72, 29) and runs once more for
                    // each further flag that is still set.
                    if (this.pickupId != targetId) {
                        this.pickupId = targetId;
                        startScript(targetId);
                        this.pickupId = -1;
                        return;
                    }
                    return;
                }
            }
            // Flags are set but no type-2 condition is satisfied: clear the guard.
            this.pickupId = -1;
            return;
        }
    }

    /**
     * Starts the script of the first satisfied trigger zone that is neither type 1 nor type 2 and
     * intersects the body box at the new position. update calls this only after a walking move.
     */
    private void checkTouch() {
        if (this.navigator.isRunning()) {
            return;
        }
        int length = this.world.camera.getConditions().length;
        for (int i = 0; i < length; i++) {
            Hitbox criterion = this.world.camera.getConditions()[i];
            if (criterion.satisfied && criterion.type != 1 && criterion.type != 2 && GameUtil.intersects(this.posX + this.bodyBox.x, this.posY + this.bodyBox.y, this.bodyBox.width, this.bodyBox.height, criterion.x, criterion.y, criterion.width, criterion.height)) {
                int targetId = criterion.extra;
                // Still inside the zone whose script already started: nothing happens until the
                // actor leaves.
                if (this.touchId != targetId) {
                    this.touchId = targetId;
                    startScript(targetId);
                    return;
                }
                return;
            }
        }
        this.touchId = -1;
    }

    /**
     * Starts a script. When navigator.start returns a positive value, it allows the next attack,
     * ends the combo, pauses the engine, clears input and puts the actor in the idle pose of its
     * facing. The result is returned to callers in this class, which ignore it.
     */
    private int startScript(int scriptId) {
        int result = this.navigator.start(scriptId);
        if (result > 0) {
            this.attackReady = true;
            this.comboIndex = 0;
            Engine.getInstance().setPaused(true);
            Engine.clearInput();
            switch (this.facing) {
                case 1:
                    if (this.animId != this.idleUp) {
                        this.animId = this.idleUp;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 2:
                    if (this.animId != this.idleDown) {
                        this.animId = this.idleDown;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 3:
                    if (this.animId != this.idleLeft) {
                        this.animId = this.idleLeft;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 4:
                    if (this.animId != this.idleRight) {
                        this.animId = this.idleRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Handles contact between the kind 1 actor and other units. With isTalk set, it probes one
     * moveStep ahead for a talkable unit; otherwise it checks the current velocity and may stop
     * it, steer it around the unit, or start the unit's script on contact.
     */
    private void moveAway(boolean isTalk) {
        int length = this.world.units.length;
        for (int idx = 0; idx < length; idx++) {
            Actor otherActor = this.world.units[idx];
            // Only other units that are active, not kind 1, and whose body box is satisfied with
            // an extra value other than -1 take part.
            if (otherActor.kind != 1 && (otherActor.kind != 3 || otherActor.kind != 9 || otherActor.kind != 8 || otherActor.kind != 5) && otherActor.bodyBox.extra != -1 && otherActor.bodyBox.satisfied && otherActor.active) {
                if (isTalk) {
                    // No talking while running; the guard is left as it is.
                    if (GameState.isLoading) {
                        return;
                    }
                    int relX = 0;
                    int relY = 0;
                    switch (this.facing) {
                        case 1:
                            relY = -this.moveStep;
                            relX = 0;
                            break;
                        case 2:
                            relY = this.moveStep;
                            relX = 0;
                            break;
                        case 3:
                            relX = -this.moveStep;
                            relY = 0;
                            break;
                        case 4:
                            relX = this.moveStep;
                            relY = 0;
                            break;
                        default:
                            break;
                    }
                    // The probe is the body box moved one moveStep in the facing direction,
                    // matching the check kind 4 units make in tick.
                    if (GameUtil.intersects(this.posX + this.bodyBox.x + relX, this.posY + this.bodyBox.y + relY, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                        if (this.navigator.isRunning()) {
                            return;
                        }
                        if (!this.active) {
                            return;
                        }
                        // Talking needs collisionType 3. A script id below 0 still sets idleLock
                        // but starts nothing.
                        if (otherActor.collisionType == 3) {
                            this.idleLock = true;
                            int scriptId = otherActor.bodyBox.extra;
                            if (scriptId >= 0) {
                                if (this.pushId == scriptId) {
                                    return;
                                }
                                this.pushId = scriptId;
                                startScript(scriptId);
                            }
                            return;
                        }
                    }
                } else if (GameUtil.intersects(this.posX + this.bodyBox.x + this.velX, this.posY + this.bodyBox.y + this.velY, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                    int scriptId2 = otherActor.bodyBox.extra;
                    if (!GameState.isLoading) {
                        // First contact with a unit whose script has not started stops the move,
                        // and the script starts below. Once pushId holds that id, later contacts
                        // slide around the unit instead.
                        if (scriptId2 >= 0 && this.pushId != scriptId2) {
                            if (otherActor.bodyBox.width > 0 || otherActor.bodyBox.height > 0) {
                                this.velX = 0;
                                this.velY = 0;
                            }
                        } else if (otherActor.bodyBox.width > 0 || otherActor.bodyBox.height > 0) {
                            // 尝试绕开障碍物
                            if (this.velX != 0) {
                                if (!GameUtil.intersects(this.posX + this.bodyBox.x + this.velX, (this.posY + this.bodyBox.y) - 10, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                                    this.velY = -10;
                                } else if (!GameUtil.intersects(this.posX + this.bodyBox.x + this.velX, this.posY + this.bodyBox.y + 10, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                                    this.velY = 10;
                                } else {
                                    this.velX = 0;
                                    this.velY = 0;
                                }
                            } else if (this.velY != 0) {
                                if (!GameUtil.intersects((this.posX + this.bodyBox.x) - 10, this.posY + this.bodyBox.y + this.velY, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                                    this.velX = -10;
                                } else if (!GameUtil.intersects(this.posX + this.bodyBox.x + 10, this.posY + this.bodyBox.y + this.velY, this.bodyBox.width, this.bodyBox.height, otherActor.posX + otherActor.bodyBox.x, otherActor.posY + otherActor.bodyBox.y, otherActor.bodyBox.width, otherActor.bodyBox.height)) {
                                    this.velX = 10;
                                } else {
                                    this.velX = 0;
                                    this.velY = 0;
                                }
                            }
                        }
                    }
                    if (this.navigator.isRunning()) {
                        return;
                    }
                    // Units of collision type 1, 2 or 3 block or deflect movement but start no
                    // script by walking into them.
                    if (otherActor.collisionType == 1) {
                        return;
                    }
                    if (otherActor.collisionType == 2) {
                        return;
                    }
                    if (otherActor.collisionType == 3) {
                        return;
                    }
                    if (scriptId2 >= 0) {
                        if (this.pushId == scriptId2) {
                            return;
                        }
                        this.pushId = scriptId2;
                        startScript(scriptId2);
                    }
                    return;
                }
            }
        }
        // Reached when no unit ended the call early, so the next contact may start a script again.
        this.pushId = -1;
    }

    /**
     * Checks that the spot where running stops is free: no map collision for the attack box and no
     * overlap between the body box and any active unit other than kind 1. The velocities it adds
     * are those left by the previous input pass, which cleared them.
     */
    private boolean canMoveTo() {
        if (!tileFree(this.posX, this.posY, this.velX, 0, this.attackBox, this.world)) {
            return false;
        }
        int length = this.world.units.length;
        for (int i = 0; i < length; i++) {
            Actor other = this.world.units[i];
            if (other.kind != 1 && other.active && GameUtil.intersects(this.posX + this.bodyBox.x + this.velX, this.posY + this.bodyBox.y + this.velY, this.bodyBox.width, this.bodyBox.height, other.posX + other.bodyBox.x, other.posY + other.bodyBox.y, other.bodyBox.width, other.bodyBox.height)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tests four corner points, each moved by (dx, dy), against the camera's width and height. The
     * first must not be left of or above 0, the second not left of 0 or below the height, the
     * third not right of the width or above 0, and the last not past either limit. E.g. px 8 with
     * box x -10 and dx -2 gives a first corner at -4 and fails.
     */
    private boolean fitsBox(int px, int py, int dx, int dy, Hitbox box, BattleScene scene) {
        this.corner0.setPosition(px + box.x, py + box.y);
        this.corner1.setPosition(px + box.width, py);
        this.corner2.setPosition(px, py + box.height);
        this.corner3.setPosition(this.corner0.x + box.width, this.corner0.y + box.height);
        this.corner0.x += dx;
        this.corner0.y += dy;
        if (this.corner0.x >= 0 && this.corner0.y >= 0) {
            this.corner1.x += dx;
            this.corner1.y += dy;
            if (this.corner1.x >= 0 && this.corner1.y <= scene.getCamera().height) {
                this.corner2.x += dx;
                this.corner2.y += dy;
                if (this.corner2.x <= scene.getCamera().width && this.corner2.y >= 0) {
                    this.corner3.x += dx;
                    this.corner3.y += dy;
                    if (this.corner3.x > scene.getCamera().width || this.corner3.y > scene.getCamera().height) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Starts a multi-leg scripted walk from the first leg. stepPath then moves it one step per
     * call.
     */
    public final void setPath(int[] dirs, int[] dists, int speed) {
        this.pathDirs = dirs;
        this.pathSteps = dists;
        this.moveSpeed = speed;
        this.hasPath = true;
        if (this.kind == 1) {
            this.hasPath = false;
        }
        this.pathIndex = 0;
        this.pathProgress = 0;
    }

    /**
     * Moves one step along the current leg, turning to that leg's direction first. Callers should
     * stop once it returns true, because pathIndex then equals the array length and a further call
     * would read past the end.
     */
    public final boolean stepPath() {
        switch (this.pathDirs[this.pathIndex]) {
            case 1:
                if (this.animId != this.walkUp) {
                    this.animId = this.walkUp;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 1;
                break;
            case 2:
                if (this.animId != this.walkDown) {
                    this.animId = this.walkDown;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 2;
                break;
            case 3:
                if (this.animId != this.walkLeft) {
                    this.animId = this.walkLeft;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 3;
                break;
            case 4:
                if (this.animId != this.walkRight) {
                    this.animId = this.walkRight;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 4;
                break;
            default:
                break;
        }
        // The final step of a leg moves only the remainder. With a length of 10 and speed 4,
        // progress goes 4, 8, then 12, and that last move is 4 + (10 - 12) = 2, for exactly 10.
        switch (this.pathDirs[this.pathIndex]) {
            case 1:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.pathSteps[this.pathIndex]) {
                    this.posY -= this.moveSpeed;
                    break;
                } else {
                    this.posY -= this.moveSpeed + (this.pathSteps[this.pathIndex] - this.pathProgress);
                    this.pathIndex++;
                    this.pathProgress = 0;
                    break;
                }
            case 2:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.pathSteps[this.pathIndex]) {
                    this.posY += this.moveSpeed;
                    break;
                } else {
                    this.posY += this.moveSpeed + (this.pathSteps[this.pathIndex] - this.pathProgress);
                    this.pathIndex++;
                    this.pathProgress = 0;
                    break;
                }
            case 3:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.pathSteps[this.pathIndex]) {
                    this.posX -= this.moveSpeed;
                    break;
                } else {
                    this.posX -= this.moveSpeed + (this.pathSteps[this.pathIndex] - this.pathProgress);
                    this.pathIndex++;
                    this.pathProgress = 0;
                    break;
                }
            case 4:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.pathSteps[this.pathIndex]) {
                    this.posX += this.moveSpeed;
                    break;
                } else {
                    this.posX += this.moveSpeed + (this.pathSteps[this.pathIndex] - this.pathProgress);
                    this.pathIndex++;
                    this.pathProgress = 0;
                    break;
                }
            default:
                break;
        }
        // After the last leg, the actor stands in the idle pose of its last facing.
        if (this.pathIndex >= this.pathSteps.length) {
            switch (this.facing) {
                case 1:
                    if (this.animId != this.idleUp) {
                        this.animId = this.idleUp;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 2:
                    if (this.animId != this.idleDown) {
                        this.animId = this.idleDown;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 3:
                    if (this.animId != this.idleLeft) {
                        this.animId = this.idleLeft;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 4:
                    if (this.animId != this.idleRight) {
                        this.animId = this.idleRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Starts a straight move to (tx, ty). The walk animation follows the longer axis, with ties
     * going horizontal, e.g. from (0, 0) to (30, -30) it faces right. reachedTarget does the
     * moving.
     */
    public final void walkTo(int tx, int ty, int action, int speed) {
        this.targetX = tx;
        this.targetY = ty;
        this.targetAction = action;
        this.moveSpeed = speed;
        this.hasPath = true;
        if (this.kind == 1) {
            this.hasPath = false;
        }
        if (Math.abs(this.posX - this.targetX) >= Math.abs(this.posY - this.targetY)) {
            if (this.posX > this.targetX) {
                if (this.animId != this.walkLeft) {
                    this.animId = this.walkLeft;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 3;
                return;
            }
            if (this.animId != this.walkRight) {
                this.animId = this.walkRight;
                this.sprite.resetSequence(this.animId, 0);
            }
            this.facing = 4;
        } else if (this.posY > this.targetY) {
            if (this.animId != this.walkUp) {
                this.animId = this.walkUp;
                this.sprite.resetSequence(this.animId, 0);
            }
            this.facing = 1;
        } else {
            if (this.animId != this.walkDown) {
                this.animId = this.walkDown;
                this.sprite.resetSequence(this.animId, 0);
            }
            this.facing = 2;
        }
    }

    /**
     * Moves up to moveSpeed on each axis at once, so the path is diagonal until one axis arrives,
     * and snaps to the target instead of overshooting. From (0, 0) to (10, 3) at speed 4 it passes
     * (4, 3) and (8, 3) and arrives on the third call. With moveSpeed 0 it arrives only if already
     * there.
     */
    public final boolean reachedTarget() {
        if (this.posX > this.targetX) {
            this.posX -= this.moveSpeed;
            if (this.posX <= this.targetX) {
                this.posX = this.targetX;
            }
        } else if (this.posX < this.targetX) {
            this.posX += this.moveSpeed;
            if (this.posX >= this.targetX) {
                this.posX = this.targetX;
            }
        }
        if (this.posY > this.targetY) {
            this.posY -= this.moveSpeed;
            if (this.posY <= this.targetY) {
                this.posY = this.targetY;
            }
        } else if (this.posY < this.targetY) {
            this.posY += this.moveSpeed;
            if (this.posY >= this.targetY) {
                this.posY = this.targetY;
            }
        }
        if (this.posX == this.targetX && this.posY == this.targetY) {
            switch (this.targetAction) {
                case 1:
                    if (this.animId != this.idleUp) {
                        this.animId = this.idleUp;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 1;
                    break;
                case 2:
                    if (this.animId != this.idleDown) {
                        this.animId = this.idleDown;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 2;
                    break;
                case 3:
                    if (this.animId != this.idleLeft) {
                        this.animId = this.idleLeft;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 3;
                    break;
                case 4:
                    if (this.animId != this.idleRight) {
                        this.animId = this.idleRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 4;
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets up a single straight leg for stepTimed. It differs from setPath by keeping no leg list,
     * and it does not clear pathIndex.
     */
    public final void walkTo(int dir, int distance, int speed, boolean restartAnim) {
        switch (dir) {
            case 1:
                // restartAnim only controls whether the walk animation is restarted. Facing always
                // changes.
                if (this.animId != this.walkUp && restartAnim) {
                    this.animId = this.walkUp;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 1;
                break;
            case 2:
                if (this.animId != this.walkDown && restartAnim) {
                    this.animId = this.walkDown;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 2;
                break;
            case 3:
                if (this.animId != this.walkLeft && restartAnim) {
                    this.animId = this.walkLeft;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 3;
                break;
            case 4:
                if (this.animId != this.walkRight && restartAnim) {
                    this.animId = this.walkRight;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 4;
                break;
            default:
                break;
        }
        this.stepDir = dir;
        this.stepDistance = distance;
        this.moveSpeed = speed;
        this.hasPath = true;
        if (this.kind == 1) {
            this.hasPath = false;
        }
        this.pathProgress = 0;
    }

    /**
     * Advances the single leg one step, moving only the remainder on the last step the same way
     * stepPath does. Returns true on arrival, leaving the actor idle.
     */
    public final boolean stepTimed() {
        switch (this.stepDir) {
            case 1:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.stepDistance) {
                    this.posY -= this.moveSpeed;
                    break;
                } else {
                    this.posY -= this.moveSpeed + (this.stepDistance - this.pathProgress);
                    break;
                }
            case 2:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.stepDistance) {
                    this.posY += this.moveSpeed;
                    break;
                } else {
                    this.posY += this.moveSpeed + (this.stepDistance - this.pathProgress);
                    break;
                }
            case 3:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.stepDistance) {
                    this.posX -= this.moveSpeed;
                    break;
                } else {
                    this.posX -= this.moveSpeed + (this.stepDistance - this.pathProgress);
                    break;
                }
            case 4:
                this.pathProgress += this.moveSpeed;
                if (this.pathProgress < this.stepDistance) {
                    this.posX += this.moveSpeed;
                    break;
                } else {
                    this.posX += this.moveSpeed + (this.stepDistance - this.pathProgress);
                    break;
                }
            default:
                break;
        }
        // pathProgress is cleared here, so the next walkTo or stepTimed begins from zero.
        if (this.pathProgress >= this.stepDistance) {
            this.pathProgress = 0;
            switch (this.facing) {
                case 1:
                    if (this.animId != this.idleUp) {
                        this.animId = this.idleUp;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 2:
                    if (this.animId != this.idleDown) {
                        this.animId = this.idleDown;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 3:
                    if (this.animId != this.idleLeft) {
                        this.animId = this.idleLeft;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                case 4:
                    if (this.animId != this.idleRight) {
                        this.animId = this.idleRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * 检测地形碰撞(地图碰撞层)
     * 用probe矩形测试地图上该位置是否没有碰撞物体
     */
    private boolean tileFree(int px, int py, int vx, int vy, Hitbox box, BattleScene scene) {
        // Map collision test: the box moved by the velocity is passed to the camera's
        // findCollision, and a null result means nothing was hit.
        this.probe.x = px + box.x + vx;
        this.probe.y = py + box.y + vy;
        this.probe.width = box.width;
        this.probe.height = box.height;
        if (scene.getCamera().findCollision(this.probe) == null) {
            return true;
        }
        return false;
    }

    /**
     * Combined bounds and map test for a move by (vx, vy) from the current position, without
     * moving. closeAndStrike uses it to pick its axis.
     */
    public final boolean tryMove(int vx, int vy) {
        if (fitsBox(this.posX, this.posY, vx, vy, this.attackBox, this.world) && tileFree(this.posX, this.posY, vx, vy, this.attackBox, this.world)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first collision box of the current frame, checked by index 0 to 4, whose element
     * 4 equals type, or null. For facing 4, indices 0 to 2 are mirrored about posX as 2 * posX - x
     * - width, e.g. posX 100, x 110 and width 20 give 70.
     */
    public final short[] getBox(int type) {
        short[] box = this.sprite.getCollisionBox(this.animId, 0, this.posX, this.posY);
        if (box != null) {
            if (this.facing == 4) {
                box[0] = (short) (((-box[0]) + (this.posX << 1)) - box[2]);
            }
            if (box[4] == type) {
                return box;
            }
        }
        if (box != null && this.facing == 3 && box[4] == type) {
            return box;
        }
        short[] box2 = this.sprite.getCollisionBox(this.animId, 1, this.posX, this.posY);
        if (box2 != null) {
            if (this.facing == 4) {
                box2[0] = (short) (((-box2[0]) + (this.posX << 1)) - box2[2]);
            }
            if (box2[4] == type) {
                return box2;
            }
        }
        short[] box3 = this.sprite.getCollisionBox(this.animId, 2, this.posX, this.posY);
        if (box3 != null) {
            if (this.facing == 4) {
                box3[0] = (short) (((-box3[0]) + (this.posX << 1)) - box3[2]);
            }
            if (box3[4] == type) {
                return box3;
            }
        }
        short[] box4 = this.sprite.getCollisionBox(this.animId, 3, this.posX, this.posY);
        if (box4 != null && box4[4] == type) {
            return box4;
        }
        short[] box5 = this.sprite.getCollisionBox(this.animId, 4, this.posX, this.posY);
        if (box5 != null && box5[4] == type) {
            return box5;
        }
        return null;
    }

    /**
     * Decides whether the actor is active from a script variable, except for kinds 6 and 7 and
     * behavior 12. statB -1 always deactivates. 1 keeps it active when the variable equals
     * condValue, 2 when it differs, 3 when it is lower, 4 when lower or equal, 5 when higher and 6
     * when higher or equal. Any other value keeps it active.
     */
    public final void initBoxes() {
        if (this.kind != 6 && this.kind != 7 && this.behavior != 12) {
            switch (this.statB) {
                case -1:
                    this.active = false;
                    return;
                case 1:
                    if (this.navigator.getVariables()[this.statIndex] != this.condValue) {
                        this.active = false;
                        return;
                    }
                    // A change from inactive to active plays the appear animation first.
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                case 2:
                    if (this.navigator.getVariables()[this.statIndex] == this.condValue) {
                        this.active = false;
                        return;
                    }
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                case 3:
                    if (this.navigator.getVariables()[this.statIndex] >= this.condValue) {
                        this.active = false;
                        return;
                    }
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                case 4:
                    if (this.navigator.getVariables()[this.statIndex] > this.condValue) {
                        this.active = false;
                        return;
                    }
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                case 5:
                    if (this.navigator.getVariables()[this.statIndex] <= this.condValue) {
                        this.active = false;
                        return;
                    }
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                case 6:
                    if (this.navigator.getVariables()[this.statIndex] < this.condValue) {
                        this.active = false;
                        return;
                    }
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
                default:
                    if (!this.active) {
                        this.deathAnimating = true;
                    }
                    this.active = true;
                    return;
            }
        }
    }

    /**
     * AI行为: 每 thinkInterval 帧转向玩家并攻击, 其余时间随机游走
     */
    private void shootOrWander() {
        // The decision uses the engine frame count, not a per-actor timer, so every behavior-3
        // enemy with the same interval decides on the same frames.
        if (Engine.getInstance().getFrameCount() % this.thinkInterval == 0 && !GameState.isLoading) {
            // Only a target at least as far away horizontally as vertically starts the shot.
            // Otherwise nothing happens on this frame, not even a wander step.
            if (Math.abs(this.posX - this.world.player.posX) >= Math.abs(this.posY - this.world.player.posY)) {
                if (this.posX > this.world.player.posX) {
                    this.faceRight = false;
                    if (this.animId != this.hitRight) {
                        this.animId = this.hitRight;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 3;
                        return;
                    }
                } else {
                    this.faceRight = true;
                    if (this.animId != this.hitRight) {
                        this.animId = this.hitRight;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 4;
                        return;
                    }
                }
            }
        } else {
            // No wandering while a hit animation plays; tick fires the shot when it ends.
            if (this.animId == this.hitUp || this.animId == this.hitDown || this.animId == this.hitRight || this.animId == this.hitLeft) {
                return;
            }
            // Random turn, on average rarely: the frame count modulo 100 must equal a fresh random
            // value from 1 to 4.
            if (Engine.getInstance().getFrameCount() % 100 == GameUtil.randomInt(1, 4)) {
                this.facing = GameUtil.randomInt(1, 4);
            }
            this.walkSpeed = 2;
            switch (this.facing) {
                case 1:
                    if (this.animId != this.walkRight && this.facing == 3) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    if (this.animId != this.walkRight && this.facing == 4) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 1;
                    this.velY = -this.walkSpeed;
                    this.velX = 0;
                    if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        break;
                    }
                    this.velY = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                    break;
                case 2:
                    if (this.animId != this.walkRight && this.facing == 3) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    if (this.animId != this.walkRight && this.facing == 4) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                    this.facing = 2;
                    this.velY = this.walkSpeed;
                    this.velX = 0;
                    if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        break;
                    }
                    this.velY = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                    break;
                case 3:
                    this.faceRight = false;
                    if (this.animId != this.walkRight) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 3;
                    }
                    this.velX = -this.walkSpeed;
                    this.velY = 0;
                    if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        break;
                    }
                    this.velX = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                    break;
                case 4:
                    this.faceRight = true;
                    if (this.animId != this.walkRight) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 4;
                    }
                    this.velX = this.walkSpeed;
                    this.velY = 0;
                    if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        break;
                    }
                    this.velX = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                    break;
                default:
                    this.facing = GameUtil.randomInt(1, 4);
                    break;
            }
            this.posX += this.velX;
            this.posY += this.velY;
        }
    }

    /**
     * Behavior 10 AI. Once thinkTimer reaches thinkInterval, and the kind 1 actor is not running,
     * it picks an attack. Otherwise it wanders at 2 pixels per tick, but only while in a walk
     * animation.
     */
    private void castOrWander() {
        if (this.thinkTimer >= this.thinkInterval && !GameState.isLoading) {
            int roll;
            // The roll modulo 100 picks the attack: 0 to 39 summon, 40 to 69 volley, 70 to 99
            // cast; e.g. 457 gives 57 and a volley. If the chosen animation is already playing, it
            // continues and summonCount is kept.
            if ((roll = GameUtil.randomInt(0, 1000)) % 100 <= 39) {
                if (this.animId != this.summonAnim) {
                    this.animId = this.summonAnim;
                    this.sprite.resetSequence(this.animId, 0);
                    this.summonCount = 0;
                }
            } else if (roll % 100 <= 69) {
                if (this.animId != this.volleyAnim) {
                    this.animId = this.volleyAnim;
                    this.sprite.resetSequence(this.animId, 0);
                    this.summonCount = 0;
                }
            } else if (this.animId != this.castAnim) {
                this.animId = this.castAnim;
                this.sprite.resetSequence(this.animId, 0);
                this.summonCount = 0;
            }
            this.thinkTimer = 0;
            return;
        }
        if (this.animId == this.walkUp || this.animId == this.walkDown || this.animId == this.walkLeft || this.animId == this.walkRight) {
            if (Engine.getInstance().getFrameCount() % 200 == GameUtil.randomInt(1, 4)) {
                this.facing = GameUtil.randomInt(1, 4);
            }
            this.walkSpeed = 2;
            switch (this.facing) {
                case 1:
                    if (this.animId != this.walkUp) {
                        this.animId = this.walkUp;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 1;
                    }
                    this.velY = -this.walkSpeed;
                    this.velX = 0;
                    // This wandering tests only the map bounds, not map collisions.
                    if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        this.velY = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                    }
                    break;
                case 2:
                    if (this.animId != this.walkDown) {
                        this.animId = this.walkDown;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 2;
                    }
                    this.velY = this.walkSpeed;
                    this.velX = 0;
                    if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        this.velY = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                    }
                    break;
                case 3:
                    if (this.animId != this.walkLeft) {
                        this.animId = this.walkLeft;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 3;
                    }
                    this.velX = -this.walkSpeed;
                    this.velY = 0;
                    if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        this.velX = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                    }
                    break;
                case 4:
                    if (this.animId != this.walkRight) {
                        this.animId = this.walkRight;
                        this.sprite.resetSequence(this.animId, 0);
                        this.facing = 4;
                    }
                    this.velX = this.walkSpeed;
                    this.velY = 0;
                    if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        this.velX = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                    }
                    break;
                default:
                    break;
            }
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // thinkTimer grows even during attacks, but tick resets it each time an attack animation
        // ends, so the wait counts from the end of the last attack.
        this.thinkTimer++;
    }

    /**
     * Behavior 9 AI. At each decision, taken from a walk animation, it either starts the area
     * attack or fixes a dash vector toward the player and begins the strike. Between decisions it
     * runs whichever stage of strike, dash or charge pose is current, or wanders.
     */
    private void stalkPlayer() {
        if (this.thinkTimer >= this.thinkInterval && (this.animId == this.walkUp || this.animId == this.walkDown || this.animId == this.walkLeft || this.animId == this.walkRight)) {
            // A roll modulo 100 of 60 or more starts chargeAnim facing down; lower values start
            // the strike and dash.
            if (GameUtil.randomInt(0, 1000) % 100 >= 60) {
                if (this.animId != this.chargeAnim) {
                    this.animId = this.chargeAnim;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 2;
            } else {
                // 朝玩家方向的冲刺速度, 总量约为20
                this.stepDx = 20 * (Math.abs(this.world.player.posX - this.posX) * 100 / (Math.abs(this.world.player.posX - this.posX) + Math.abs(this.world.player.posY - this.posY))) / 100
                        * (this.world.player.posX - this.posX > 0 ? 1 : this.world.player.posX - this.posX < 0 ? -1 : 0);
                // Worked example: a player 30 to the right and 10 above gives |dx| * 100 / 40 =
                // 75, so stepDx = 20 * 75 / 100 = 15, and likewise stepDy = 20 * 25 / 100 = 5,
                // negated to -5. The two magnitudes add up to about 20.
                this.stepDy = 20 * (Math.abs(this.world.player.posY - this.posY) * 100 / (Math.abs(this.world.player.posX - this.posX) + Math.abs(this.world.player.posY - this.posY))) / 100
                        * (this.world.player.posY - this.posY > 0 ? 1 : this.world.player.posY - this.posY < 0 ? -1 : 0);
                // The larger component picks the facing, with ties going horizontal; e.g. (15, -5)
                // faces right.
                if (this.stepDx >= 0 && this.stepDy >= 0) {
                    if (Math.abs(this.stepDx) >= Math.abs(this.stepDy)) {
                        this.facing = 4;
                    } else {
                        this.facing = 2;
                    }
                } else if (this.stepDx >= 0 && this.stepDy < 0) {
                    if (Math.abs(this.stepDx) >= Math.abs(this.stepDy)) {
                        this.facing = 4;
                    } else {
                        this.facing = 1;
                    }
                } else if (this.stepDx < 0 && this.stepDy < 0) {
                    if (Math.abs(this.stepDx) >= Math.abs(this.stepDy)) {
                        this.facing = 3;
                    } else {
                        this.facing = 1;
                    }
                } else if (this.stepDx < 0 && this.stepDy >= 0) {
                    if (Math.abs(this.stepDx) >= Math.abs(this.stepDy)) {
                        this.facing = 3;
                    } else {
                        this.facing = 2;
                    }
                }
                switch (this.facing) {
                    case 1:
                        if (this.animId != this.strikeUp) {
                            this.animId = this.strikeUp;
                            this.sprite.resetSequence(this.animId, 0);
                        }
                        break;
                    case 2:
                        if (this.animId != this.strikeDown) {
                            this.animId = this.strikeDown;
                            this.sprite.resetSequence(this.animId, 0);
                        }
                        break;
                    case 3:
                        if (this.animId != this.strikeLeft) {
                            this.animId = this.strikeLeft;
                            this.sprite.resetSequence(this.animId, 0);
                        }
                        break;
                    case 4:
                        if (this.animId != this.strikeRight) {
                            this.animId = this.strikeRight;
                            this.sprite.resetSequence(this.animId, 0);
                        }
                        break;
                    default:
                        break;
                }
                this.pendingDamage = this.damageA;
            }
            this.thinkTimer = 0;
            return;
        }
        // Not walking: one stage of the attack is running, and the code below finds which.
        if (this.animId != this.walkUp && this.animId != this.walkDown && this.animId != this.walkLeft && this.animId != this.walkRight) {
            if (this.animId != this.chargeUp && this.animId != this.chargeDown && this.animId != this.chargeLeft && this.animId != this.chargeRight) {
                // Dash: move by the fixed vector, shaking the camera on every third frame value.
                if (this.animId == this.dashUp || this.animId == this.dashDown || this.animId == this.dashLeft || this.animId == this.dashRight) {
                    this.velX = this.stepDx;
                    this.velY = this.stepDy;
                    if (this.stalkFrame % 3 == 0) {
                        CameraEffects.shaking = true;
                        CameraEffects.shakeTicks = 1;
                    }
                    // Hitting something: keep only the axis of the facing if that still fits.
                    // Otherwise stop, shake harder and switch to the charge pose.
                    if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                        switch (this.facing) {
                            case 1:
                            case 2:
                                this.velX = 0;
                                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                    break;
                                }
                                this.velY = 0;
                                CameraEffects.shaking = true;
                                CameraEffects.shakeTicks = 5;
                                switch (this.facing) {
                                    case 1:
                                        this.animId = this.chargeUp;
                                        break;
                                    case 2:
                                        this.animId = this.chargeDown;
                                        break;
                                    case 3:
                                        this.animId = this.chargeLeft;
                                        break;
                                    case 4:
                                        this.animId = this.chargeRight;
                                        break;
                                    default:
                                        break;
                                }
                                this.stunTimer = 0;
                                break;
                            case 3:
                            case 4:
                                this.velY = 0;
                                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                                    break;
                                }
                                this.velX = 0;
                                CameraEffects.shaking = true;
                                CameraEffects.shakeTicks = 5;
                                switch (this.facing) {
                                    case 1:
                                        this.animId = this.chargeUp;
                                        break;
                                    case 2:
                                        this.animId = this.chargeDown;
                                        break;
                                    case 3:
                                        this.animId = this.chargeLeft;
                                        break;
                                    case 4:
                                        this.animId = this.chargeRight;
                                        break;
                                    default:
                                        break;
                                }
                                this.stunTimer = 0;
                                break;
                            default:
                                break;
                        }
                    }
                    this.posX += this.velX;
                    this.posY += this.velY;
                    return;
                }
                // When the strike ends, the dash begins. The index changes without resetSequence.
                if ((this.animId == this.strikeUp || this.animId == this.strikeDown || this.animId == this.strikeLeft || this.animId == this.strikeRight) && this.sprite.isLastFrame(this.animId)) {
                    switch (this.facing) {
                        case 1:
                            this.animId = this.dashUp;
                            return;
                        case 2:
                            this.animId = this.dashDown;
                            return;
                        case 3:
                            this.animId = this.dashLeft;
                            return;
                        case 4:
                            this.animId = this.dashRight;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Charge pose: after 50 ticks the enemy walks again in its facing.
                this.stunTimer++;
                if (this.stunTimer >= 50) {
                    switch (this.facing) {
                        case 1:
                            this.animId = this.walkUp;
                            return;
                        case 2:
                            this.animId = this.walkDown;
                            return;
                        case 3:
                            this.animId = this.walkLeft;
                            return;
                        case 4:
                            this.animId = this.walkRight;
                            break;
                        default:
                            break;
                    }
                    return;
                }
            }
            return;
        }
        // Random turn only rarely: the frame count modulo 200 must equal a random value from 1 to
        // 4.
        if (Engine.getInstance().getFrameCount() % 200 == GameUtil.randomInt(1, 4)) {
            this.facing = GameUtil.randomInt(1, 4);
        }
        this.walkSpeed = 2;
        switch (this.facing) {
            case 1:
                if (this.animId != this.walkUp) {
                    this.animId = this.walkUp;
                    this.sprite.resetSequence(this.animId, 0);
                    this.facing = 1;
                }
                this.velY = -this.walkSpeed;
                this.velX = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velY = 0;
                this.facing = GameUtil.randomInt(1, 4);
                break;
            case 2:
                if (this.animId != this.walkDown) {
                    this.animId = this.walkDown;
                    this.sprite.resetSequence(this.animId, 0);
                    this.facing = 2;
                }
                this.velY = this.walkSpeed;
                this.velX = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velY = 0;
                this.facing = GameUtil.randomInt(1, 4);
                break;
            case 3:
                if (this.animId != this.walkLeft) {
                    this.animId = this.walkLeft;
                    this.sprite.resetSequence(this.animId, 0);
                    this.facing = 3;
                }
                this.velX = -this.walkSpeed;
                this.velY = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velX = 0;
                this.facing = GameUtil.randomInt(1, 4);
                break;
            case 4:
                if (this.animId != this.walkRight) {
                    this.animId = this.walkRight;
                    this.sprite.resetSequence(this.animId, 0);
                    this.facing = 4;
                }
                this.velX = this.walkSpeed;
                this.velY = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velX = 0;
                this.facing = GameUtil.randomInt(1, 4);
                break;
            default:
                break;
        }
        this.posX += this.velX;
        this.posY += this.velY;
        this.thinkTimer++;
    }

    /**
     * AI行为: 定时发射泡泡弹, 并左右来回移动
     */
    private void fireWisps() {
        // Bubbles: one every 30 calls from 15 left of and 10 below the anchor, and one every 45
        // calls from 50 below with a random value 0 to 2. A firing call returns early, so neither
        // timer advances on it.
        if (this.wispTimerA >= 30) {
            GameState.skillList.addElement(new Bubble(this.posX - 15, this.posY + 10, 1, 0, this.damageA));
            this.wispTimerA = 0;
            return;
        }
        if (this.wispTimerB >= 45) {
            GameState.skillList.addElement(new Bubble(this.posX, this.posY + 50, 2, GameUtil.randomInt(0, 2), this.damageB));
            this.wispTimerB = 0;
            return;
        }
        // Every 200 frames a random facing is drawn. Values 1 and 2 reach the default case and
        // become 4, so the actor only drifts left and right.
        if (Engine.getInstance().getFrameCount() % 200 == 0) {
            this.facing = GameUtil.randomInt(1, 4);
        }
        switch (this.facing) {
            case 3:
                // The animation shows which side the player is on, independently of the drift
                // direction.
                if (this.posX >= this.world.player.posX) {
                    this.animId = 0;
                } else {
                    this.animId = this.wispLeft;
                }
                this.velX = -1;
                this.velY = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velX = 0;
                this.velY = 0;
                // 受阻时继续执行 default, 转为向右
            default:
                this.facing = 4;
                break;
            case 4:
                if (this.posX >= this.world.player.posX) {
                    this.animId = this.wispFront;
                } else {
                    this.animId = this.wispRight;
                }
                // Moving right is 1 pixel per call. When blocked, it turns left.
                this.velX = 1;
                this.velY = 0;
                if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    break;
                }
                this.velX = 0;
                this.velY = 0;
                this.facing = 3;
                break;
        }
        this.wispTimerA++;
        this.wispTimerB++;
        this.posX += this.velX;
        this.posY += this.velY;
    }

    /**
     * Behavior 11 AI. From the base pose, once thinkTimer reaches thinkInterval it picks an
     * action; otherwise it walks at 4 pixels per tick without changing animation. The second phase
     * runs the same logic shifted by animOffset, with double damage on the close attacks.
     */
    private void patrol() {
        if (this.animOffset == 0) {
            if (this.thinkTimer >= this.thinkInterval && this.animId == 0) {
                int roll;
                // Roll 0 to 5: a close attack, but only if the player is in range, otherwise
                // nothing. 6 and 7 start idleAnimA, and 8 and 9 start idleAnimB.
                if ((roll = GameUtil.randomInt(0, 100) % 10) <= 5) {
                    // Range is a box 200 wide reaching 225 above and 75 below the anchor, tested
                    // against a 10 by 10 box just above the player's anchor.
                    if (GameUtil.overlaps(this.posX - 100, this.posY - 225, 200, 300, this.world.player.posX - 5, this.world.player.posY - 10, 10, 10)) {
                        // faceDown is chosen when the player's y is not greater than this actor's,
                        // faceUp otherwise. Each sets its own damage.
                        if (this.posY >= this.world.player.posY) {
                            if (this.animId != this.faceDown) {
                                this.animId = this.faceDown;
                                this.sprite.resetSequence(this.animId, 0);
                                this.pendingDamage = this.damageA;
                            }
                        } else if (this.animId != this.faceUp) {
                            this.animId = this.faceUp;
                            this.sprite.resetSequence(this.animId, 0);
                            this.pendingDamage = this.damageB;
                        }
                    }
                } else if (roll <= 7) {
                    if (this.animId != this.idleAnimA) {
                        this.animId = this.idleAnimA;
                        this.sprite.resetSequence(this.animId, 0);
                    }
                } else if (roll <= 9 && this.animId != this.idleAnimB) {
                    this.animId = this.idleAnimB;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.thinkTimer = 0;
                return;
            }
            if (this.animId == 0) {
                if (Engine.getInstance().getFrameCount() % 80 == GameUtil.randomInt(1, 4)) {
                    this.facing = GameUtil.randomInt(1, 4);
                }
                this.walkSpeed = 4;
                switch (this.facing) {
                    case 1:
                        this.velX = 0;
                        this.velY = -this.walkSpeed;
                        break;
                    case 2:
                        this.velX = 0;
                        this.velY = this.walkSpeed;
                        break;
                    case 3:
                        this.velX = -this.walkSpeed;
                        this.velY = 0;
                        break;
                    case 4:
                        this.velX = this.walkSpeed;
                        this.velY = 0;
                        break;
                    default:
                        this.facing = 1;
                        break;
                }
                // Blocked by the bounds or the map: stay put this tick and pick a random facing.
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velY = 0;
                    this.velX = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                }
                this.posX += this.velX;
                this.posY += this.velY;
                this.thinkTimer++;
                return;
            }
        } else {
            if (this.thinkTimer >= this.thinkInterval && this.animId - this.animOffset == 0) {
                int roll;
                if ((roll = GameUtil.randomInt(0, 100) % 10) <= 5) {
                    if (GameUtil.overlaps(this.posX - 100, this.posY - 225, 200, 300, this.world.player.posX - 5, this.world.player.posY - 10, 10, 10)) {
                        if (this.posY >= this.world.player.posY) {
                            if (this.animId - this.animOffset != this.faceDown) {
                                this.animId = (byte) (this.faceDown + this.animOffset);
                                this.sprite.resetSequence(this.animId, 0);
                                this.pendingDamage = this.damageA << 1;
                            }
                        } else if (this.animId - this.animOffset != this.faceUp) {
                            this.animId = (byte) (this.faceUp + this.animOffset);
                            this.sprite.resetSequence(this.animId, 0);
                            this.pendingDamage = this.damageB << 1;
                        }
                    }
                } else if (roll <= 7) {
                    if (this.animId - this.animOffset != this.idleAnimA) {
                        this.animId = (byte) (this.idleAnimA + this.animOffset);
                        this.sprite.resetSequence(this.animId, 0);
                    }
                } else if (roll <= 9 && this.animId - this.animOffset != this.idleAnimB) {
                    this.animId = (byte) (this.idleAnimB + this.animOffset);
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.thinkTimer = 0;
                return;
            }
            if (this.animId - this.animOffset == 0) {
                if (Engine.getInstance().getFrameCount() % 80 == GameUtil.randomInt(1, 4)) {
                    this.facing = GameUtil.randomInt(1, 4);
                }
                this.walkSpeed = 4;
                switch (this.facing) {
                    case 1:
                        this.velX = 0;
                        this.velY = -this.walkSpeed;
                        break;
                    case 2:
                        this.velX = 0;
                        this.velY = this.walkSpeed;
                        break;
                    case 3:
                        this.velX = -this.walkSpeed;
                        this.velY = 0;
                        break;
                    case 4:
                        this.velX = this.walkSpeed;
                        this.velY = 0;
                        break;
                    default:
                        this.facing = 1;
                        break;
                }
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velY = 0;
                    this.velX = 0;
                    this.facing = GameUtil.randomInt(1, 4);
                }
                this.posX += this.velX;
                this.posY += this.velY;
                this.thinkTimer++;
            }
        }
    }

    /**
     * Behavior 7 AI. When ready, a player inside its reach starts a pounce or finishAnim. A player
     * out of reach is chased at 8 pixels per tick, x first, then y. Between decisions it wanders
     * at 4 pixels per tick. thinkTimer grows only during the wandering.
     */
    private void pounce() {
        if (this.thinkTimer >= this.thinkInterval && (this.animId == this.walkUp || this.animId == this.walkDown || this.animId == this.walkLeft || this.animId == this.walkRight)) {
            // Reach is a box 100 wide, from 80 above to 20 below the anchor. It is checked against
            // the same 10 by 10 box at the player that patrol uses.
            if (GameUtil.overlaps(this.posX - 50, this.posY - 80, 100, 100, this.world.player.posX - 5, this.world.player.posY - 10, 10, 10) && !GameState.isLoading) {
                this.thinkTimer = 0;
                // A roll modulo 100 of 70 or less pounces toward the player along the longer axis;
                // the rest start finishAnim facing down.
                if (GameUtil.randomInt(0, 1000) % 100 <= 70) {
                    if (Math.abs(this.posX - this.world.player.posX) < Math.abs(this.posY - this.world.player.posY)) {
                        if (this.posY < this.world.player.posY) {
                            this.facing = 2;
                        } else {
                            this.facing = 1;
                        }
                    } else if (this.posX > this.world.player.posX) {
                        this.facing = 3;
                    } else {
                        this.facing = 4;
                    }
                    switch (this.facing) {
                        case 1:
                            if (this.animId != this.pounceUp) {
                                this.animId = this.pounceUp;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 2:
                            if (this.animId != this.pounceDown) {
                                this.animId = this.pounceDown;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 3:
                            if (this.animId != this.pounceLeft) {
                                this.animId = this.pounceLeft;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        case 4:
                            if (this.animId != this.pounceRight) {
                                this.animId = this.pounceRight;
                                this.sprite.resetSequence(this.animId, 0);
                            }
                            break;
                        default:
                            break;
                    }
                    this.pendingDamage = this.damageA;
                    return;
                }
                if (this.animId != this.finishAnim) {
                    this.animId = this.finishAnim;
                    this.sprite.resetSequence(this.animId, 0);
                    this.facing = 2;
                }
                this.pendingDamage = this.damageB;
                return;
            }
            // Chase: velY is still 0 from the previous tick's reset, so the first branch moves
            // only along x. Reaching or passing the player's x snaps to it, e.g. 105 minus 8 gives
            // 97, which snaps to 100.
            this.walkSpeed = 8;
            if (this.posX > this.world.player.posX) {
                this.velX = -this.walkSpeed;
                if (this.animId != this.walkLeft) {
                    this.animId = this.walkLeft;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 3;
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velX = 0;
                }
                this.posX += this.velX;
                this.posY += this.velY;
                if (this.posX <= this.world.player.posX) {
                    this.posX = this.world.player.posX;
                    return;
                }
            } else if (this.posX < this.world.player.posX) {
                this.velX = this.walkSpeed;
                if (this.animId != this.walkRight) {
                    this.animId = this.walkRight;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 4;
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velX = 0;
                }
                this.posX += this.velX;
                this.posY += this.velY;
                if (this.posX >= this.world.player.posX) {
                    this.posX = this.world.player.posX;
                    return;
                }
            } else if (this.posY > this.world.player.posY) {
                this.velY = -this.walkSpeed;
                if (this.animId != this.walkUp) {
                    this.animId = this.walkUp;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 1;
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velY = 0;
                }
                this.posX += this.velX;
                this.posY += this.velY;
                if (this.posY <= this.world.player.posY) {
                    this.posY = this.world.player.posY;
                    return;
                }
            } else if (this.posY < this.world.player.posY) {
                this.velY = this.walkSpeed;
                if (this.animId != this.walkDown) {
                    this.animId = this.walkDown;
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.facing = 2;
                if (!fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) || !tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                    this.velY = 0;
                }
                this.posX += this.velX;
                this.posY += this.velY;
                if (this.posY >= this.world.player.posY) {
                    this.posY = this.world.player.posY;
                    return;
                }
            }
        } else {
            if (this.animId == this.walkUp || this.animId == this.walkDown || this.animId == this.walkLeft || this.animId == this.walkRight) {
                if (Engine.getInstance().getFrameCount() % 200 == GameUtil.randomInt(1, 4)) {
                    this.facing = GameUtil.randomInt(1, 4);
                }
                this.walkSpeed = 4;
                switch (this.facing) {
                    case 1:
                        if (this.animId != this.walkUp) {
                            this.animId = this.walkUp;
                            this.sprite.resetSequence(this.animId, 0);
                            this.facing = 1;
                        }
                        this.velY = -this.walkSpeed;
                        this.velX = 0;
                        if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                            break;
                        }
                        this.velY = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                        break;
                    case 2:
                        if (this.animId != this.walkDown) {
                            this.animId = this.walkDown;
                            this.sprite.resetSequence(this.animId, 0);
                            this.facing = 2;
                        }
                        this.velY = this.walkSpeed;
                        this.velX = 0;
                        if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                            break;
                        }
                        this.velY = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                        break;
                    case 3:
                        if (this.animId != this.walkLeft) {
                            this.animId = this.walkLeft;
                            this.sprite.resetSequence(this.animId, 0);
                            this.facing = 3;
                        }
                        this.velX = -this.walkSpeed;
                        this.velY = 0;
                        if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                            break;
                        }
                        this.velX = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                        break;
                    case 4:
                        if (this.animId != this.walkRight) {
                            this.animId = this.walkRight;
                            this.sprite.resetSequence(this.animId, 0);
                            this.facing = 4;
                        }
                        this.velX = this.walkSpeed;
                        this.velY = 0;
                        if (fitsBox(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world) && tileFree(this.posX, this.posY, this.velX, this.velY, this.attackBox, this.world)) {
                            break;
                        }
                        this.velX = 0;
                        this.facing = GameUtil.randomInt(1, 4);
                        break;
                    default:
                        break;
                }
                this.posX += this.velX;
                this.posY += this.velY;
            }
            this.thinkTimer++;
        }
    }

    /**
     * AI for behaviors 4, 6 and 12: walks up to the player and, every thinkInterval ticks with the
     * player within 40 pixels on both axes, faces him and starts one of its attacks.
     */
    private void closeAndStrike() {
        // No new decision while an attack from slashUp to bumpAnim is still playing.
        if (this.animId >= this.slashUp && this.animId <= this.bumpAnim) {
            return;
        }
        int dx = this.world.player.posX - this.posX;
        int dy = this.world.player.posY - this.posY;
        // In range but the timer is not due: nothing moves, and thinkTimer still counts at the
        // end.
        if (Math.abs(dx) < 40 && Math.abs(dy) < 40 && !GameState.isLoading) {
            if (this.thinkTimer >= this.thinkInterval) {
                // Facing follows the larger gap, with ties going vertical. E.g. dx 30 and dy -10
                // give 4, while dx 10 and dy 10 give 2.
                this.facing = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 4) : (dy < 0 ? 1 : 2);
                // Behavior 12 slashes or thrusts, 4 also spins and 6 also bumps. Directional
                // animations are laid out up, down, left, right, like the facings 1 to 4.
                switch (GameUtil.randomInt(0, this.behavior == 12 ? 1 : this.behavior == 4 ? 2 : 3)) {
                    case 0:
                        this.animId = (byte) (this.slashUp + this.facing - 1);
                        this.pendingDamage = this.damageA;
                        break;
                    case 1:
                        this.animId = (byte) (this.thrustUp + this.facing - 1);
                        this.pendingDamage = this.damageB;
                        break;
                    case 2:
                        this.animId = this.spinAnim;
                        this.pendingDamage = this.damageC;
                        break;
                    default:
                        this.animId = this.bumpAnim;
                        this.pendingDamage = this.damageD;
                        break;
                }
                this.sprite.resetSequence(this.animId, 0);
                this.thinkTimer = 0;
                return;
            }
        } else {
            this.walkSpeed = 2;
            this.velX = dx > 0 ? this.walkSpeed : dx < 0 ? -this.walkSpeed : 0;
            this.velY = dy > 0 ? this.walkSpeed : dy < 0 ? -this.walkSpeed : 0;
            // It steps along x where x is the longer axis and free, or where y is blocked; else along y.
            if (Math.abs(dx) >= Math.abs(dy) && tryMove(this.velX, 0) || !tryMove(0, this.velY)) {
                this.velY = 0;
            } else {
                this.velX = 0;
            }
            // The step is taken only if the combined move still fits. E.g. dx 30 and dy -10 with x
            // free give velocity (2, 0), facing 4 and walk animation walkUp + 3.
            if ((this.velX != 0 || this.velY != 0) && tryMove(this.velX, this.velY)) {
                this.facing = this.velX < 0 ? 3 : this.velX > 0 ? 4 : this.velY < 0 ? 1 : 2;
                if (this.animId != this.walkUp + this.facing - 1) {
                    this.animId = (byte) (this.walkUp + this.facing - 1);
                    this.sprite.resetSequence(this.animId, 0);
                }
                this.posX += this.velX;
                this.posY += this.velY;
            }
        }
        this.thinkTimer++;
    }

    /**
     * Equipment Def values over 10, plus skill5Level plus 1, added to 10, times 10, plus twice
     * vigor, never below 0. E.g. gear 25, skill level 0 and vigor 3 give (10 + 2 + 1) * 10 + 6 =
     * 136.
     */
    public final int getAttackPower() {
        int result = (10 + ((this.bootsDef + this.helmDef + this.armorDef + this.weaponDef) / 10) + (this.skill5Level + 1)) * 10 + (this.vigor << 1);
        if (result <= 0) {
            return 0;
        }
        return result;
    }

    /**
     * Same formula from the Spd values, skill6Level and agility; e.g. gear 14, skill level 2 and
     * agility 5 give (10 + 1 + 3) * 10 + 10 = 150.
     */
    public final int getDodge() {
        int result = (10 + ((this.bootsSpd + this.helmSpd + this.armorSpd + this.weaponSpd) / 10) + (this.skill6Level + 1)) * 10 + (this.agility << 1);
        if (result <= 0) {
            return 0;
        }
        return result;
    }

    /**
     * Sum of baseDefense, the four equipment Atk values, five times strength, twice vitality and
     * the critTable entry for skill4Level, never below 0.
     */
    public final int getDefense() {
        int result = this.baseDefense + this.bootsAtk + this.helmAtk + this.armorAtk + this.weaponAtk + (this.strength * 5) + (this.vitality << 1) + GameState.critTable[this.skill4Level];
        if (result <= 0) {
            return 0;
        }
        return result;
    }

    /**
     * Level 5 with strength 4 gives 1200 + 200 + 200 plus the levelTable entry for skill1Level.
     * tick uses the same formula for the automatic refill.
     */
    public final int getMaxHp() {
        return 1200 + (50 * (this.level - 1)) + (this.strength * 50) + GameState.levelTable[this.skill1Level];
    }

    /**
     * Level 5 with vitality 4 gives 600 + 100 + 100 plus the damageTable entry for skill2Level.
     */
    public final int getMaxMp() {
        return 600 + (25 * (this.level - 1)) + GameState.damageTable[this.skill2Level] + (this.vitality * 25);
    }

    /**
     * Expects level to be raised already, as checkLevelUp does. The step to level 2 adds 20 to
     * expMax and the step to level 3 adds 40, so 100 becomes 120, then 160. Every stat gains 1,
     * and HP and MP are refilled to the new maxima.
     */
    public final void levelUp() {
        this.expMax += 20 * (this.level - 1);
        this.spawnCountA += 5;
        this.vigor++;
        this.strength++;
        this.agility++;
        this.vitality++;
        this.hp = 1200 + (50 * (this.level - 1)) + (this.strength * 50) + GameState.levelTable[this.skill1Level];
        this.mp = 600 + (25 * (this.level - 1)) + (this.vitality * 25) + GameState.damageTable[this.skill2Level];
    }

    /**
     * Spends experience level by level, up to level 99. Each level restarts the level-up effect
     * and queues a floating number. E.g. exp 250 at level 1 with expMax 100 ends at level 3 with
     * 30 exp and expMax 160.
     */
    public final void checkLevelUp() {
        while (this.exp >= this.expMax && this.level < 99) {
            this.exp -= this.expMax;
            this.level++;
            this.levelUp();
            this.skillFx.resetSequence(0, 0);
            this.skillFxActive = true;
            GameState.messageQueue.addElement(new FloatingEffect(this.posX, this.posY - 40, 0, 5));
        }
    }

    /**
     * Raises a passive skill by one level when its experience covers the expTable entry for the
     * current level, keeping the rest. E.g. 130 exp against a cost of 100 leaves 30. Level 15 is
     * the cap, and one call raises at most one level.
     */
    public final void upgradeSkill1() {
        if (this.skill1Level < 15 && this.skill1Exp >= GameState.expTable[this.skill1Level]) {
            this.skill1Exp -= GameState.expTable[this.skill1Level];
            this.skill1Level++;
        }
    }

    /**
     * Same rule for skill 2, which feeds max MP.
     */
    public final void upgradeSkill2() {
        if (this.skill2Level < 15 && this.skill2Exp >= GameState.expTable[this.skill2Level]) {
            this.skill2Exp -= GameState.expTable[this.skill2Level];
            this.skill2Level++;
        }
    }

    /**
     * Same rule for skill 3, whose level indexes hitTable in the attack's castTime.
     */
    public final void upgradeSkill3() {
        if (this.skill3Level < 15 && this.skill3Exp >= GameState.expTable[this.skill3Level]) {
            this.skill3Exp -= GameState.expTable[this.skill3Level];
            this.skill3Level++;
        }
    }

    /**
     * Same rule for skill 4, used by getDefense.
     */
    public final void upgradeSkill4() {
        if (this.skill4Level < 15 && this.skill4Exp >= GameState.expTable[this.skill4Level]) {
            this.skill4Exp -= GameState.expTable[this.skill4Level];
            this.skill4Level++;
        }
    }

    /**
     * Same rule for skill 5, used by getAttackPower.
     */
    public final void upgradeSkill5() {
        if (this.skill5Level < 15 && this.skill5Exp >= GameState.expTable[this.skill5Level]) {
            this.skill5Exp -= GameState.expTable[this.skill5Level];
            this.skill5Level++;
        }
    }

    /**
     * Same rule for skill 6, used by getDodge.
     */
    public final void upgradeSkill6() {
        if (this.skill6Level < 15 && this.skill6Exp >= GameState.expTable[this.skill6Level]) {
            this.skill6Exp -= GameState.expTable[this.skill6Level];
            this.skill6Level++;
        }
    }

    /**
     * Same rule for skill 7, which sets skill A's cost, cooldown and count.
     */
    public final void upgradeSkill7() {
        if (this.skill7Level < 15 && this.skill7Exp >= GameState.expTable[this.skill7Level]) {
            this.skill7Exp -= GameState.expTable[this.skill7Level];
            this.skill7Level++;
        }
    }

    /**
     * Same rule for skill 8, for skill B.
     */
    public final void upgradeSkill8() {
        if (this.skill8Level < 15 && this.skill8Exp >= GameState.expTable[this.skill8Level]) {
            this.skill8Exp -= GameState.expTable[this.skill8Level];
            this.skill8Level++;
        }
    }

    /**
     * Same rule for skill 9, for the slot-C buff.
     */
    public final void upgradeSkill9() {
        if (this.skill9Level < 15 && this.skill9Exp >= GameState.expTable[this.skill9Level]) {
            this.skill9Exp -= GameState.expTable[this.skill9Level];
            this.skill9Level++;
        }
    }

    /**
     * Same rule for skill 10, for the slot-D skill.
     */
    public final void upgradeSkill10() {
        if (this.skill10Level < 15 && this.skill10Exp >= GameState.expTable[this.skill10Level]) {
            this.skill10Exp -= GameState.expTable[this.skill10Level];
            this.skill10Level++;
        }
    }

    // 将第一个未置位的标志置为 true; 全部已置位时把表加长一格并全部置为 true
    private static void growFlagTable() {
        // Any entry set here makes checkPickup look for a satisfied type-2 condition on the next
        // update of the kind 1 actor.
        boolean inserted = false;
        int idx = 0;
        while (true) {
            if (idx >= GameState.flagTable.length) {
                break;
            } else if (!GameState.flagTable[idx]) {
                GameState.flagTable[idx] = true;
                inserted = true;
                break;
            } else {
                idx++;
            }
        }
        if (!inserted) {
            boolean[] newTable = new boolean[(GameState.flagTable.length + 1)];
            for (int idx2 = 0; idx2 < newTable.length; idx2++) {
                newTable[idx2] = true;
            }
            GameState.flagTable = null;
            GameState.flagTable = new boolean[newTable.length];
            for (int idx3 = 0; idx3 < newTable.length; idx3++) {
                GameState.flagTable[idx3] = newTable[idx3];
            }
        }
    }

    /**
     * Equips the gear in the player's mission slot at slotIndex by copying its four stats into the
     * group for its type: 1 weapon, 2 armor, 3 helm, 4 boots. It also records the slot's own
     * slotIndex. It always writes to world.player, whichever actor it is called on, and other
     * types change nothing.
     */
    public final void learnSkill(int slotIndex) {
        switch (((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).type) {
            case 1:
                this.world.player.weaponAtk = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).atk;
                this.world.player.weaponSpd = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).spd;
                this.world.player.weaponDef = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).def;
                this.world.player.weaponMag = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).mag;
                this.world.player.bonusSkillD = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).slotIndex;
                return;
            case 2:
                this.world.player.armorAtk = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).atk;
                this.world.player.armorSpd = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).spd;
                this.world.player.armorDef = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).def;
                this.world.player.armorMag = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).mag;
                this.world.player.bonusSkillC = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).slotIndex;
                return;
            case 3:
                this.world.player.helmAtk = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).atk;
                this.world.player.helmSpd = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).spd;
                this.world.player.helmDef = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).def;
                this.world.player.helmMag = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).mag;
                this.world.player.bonusSkillB = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).slotIndex;
                return;
            case 4:
                this.world.player.bootsAtk = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).atk;
                this.world.player.bootsSpd = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).spd;
                this.world.player.bootsDef = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).def;
                this.world.player.bootsMag = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).mag;
                this.world.player.bonusSkillA = ((MissionSlot) this.world.player.missionSlots.elementAt(slotIndex)).slotIndex;
                return;
            default:
                return;
        }
    }
}
