/*
 * Holds the game's global session state in a lazily created singleton plus many static fields,
 * builds each stage from binary resource records, and saves or restores progress in record stores
 * named by slot. enterStage drives the flow: it picks the map id (from a save slot, from the
 * first-map record, or as already set), creates the two helper roles and the player, and reads the
 * map record into the scene and camera. loadStageObjects then appends the map's actors through
 * addActor and hands condition regions to the camera, after which hit boxes, skill tables, the
 * full save and the equipment stats are applied. saveGame and loadGame write and read the actor
 * record field by field in one fixed order, so any change to one must be mirrored in the other.
 * reset clears the singleton and the actor references, while the other statics keep their values
 * across stages.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameState {
    /**
     * Condition regions built from map records that have no sprite name. Cleared at the start of
     * each loadStageObjects call and copied into an array for the camera, so regions from the
     * previous map never carry over.
     */
    private Vector mapElements;
    /**
     * Replaced with a fresh RecordStorage at the start of every load or save method, so each
     * method works on its own handle even though the field is shared.
     */
    private RecordStorage store;
    /**
     * Store names are this prefix followed by the slot number, so slot 1 uses the store "legame1".
     */
    private String savePrefix;
    /**
     * Records inside one slot's store: script holds 179 shorts of script variables, actorRecord
     * the player fields, game_state the map id and time six ints of the save timestamp.
     */
    private String scriptRecordName;
    private String actorRecordName;
    private String stateRecordName;
    private String timeRecordName;
    /**
     * Interpreter whose variable array enterStage restores and saveGame writes out. It is fetched
     * once in the constructor.
     */
    private ScriptInterpreter vars;
    /**
     * The slot0 and slot1 timestamp fields are filled only by loadTimestamps. Months run 1 to 12
     * because saveGame adds 1 to the Calendar month before writing it.
     */
    public int slot0Year;
    public int slot1Year;
    public int slot0Month;
    public int slot1Month;
    public int slot0Day;
    public int slot1Day;
    public int slot0Hour;
    public int slot1Hour;
    public int slot0Minute;
    public int slot1Minute;
    public int slot0Second;
    public int slot1Second;

    /**
     * Created on first getInstance call and dropped by reset.
     */
    private static GameState instance;
    public static String startMusicPath;

    public static boolean soundEnabled;
    public static boolean debugMode;
    public static boolean firstVisit;
    public static boolean paused;
    public static boolean resumeFromSave;
    /**
     * Slot read by enterStage, and passed to loadGame, when resumeFromSave is set.
     */
    public static int saveSlot;
    public static int frameCounter;
    public static int tickCounter;
    /**
     * Index into map.bin and suffix of the per-map object file, so map 3 loads "/bin/m3".
     */
    public static int currentMapId;
    public static boolean runAllowed;
    public static boolean weatherOn;
    /**
     * Copied from field 2 of the current map record.
     */
    public static int weatherMode;
    public static int messageTimer;
    public static String lastMessage;
    /**
     * Start point read from firstMap.bin; it is applied to the player only while firstVisit is
     * still set.
     */
    private int startX;
    private int startY;

    private int startFacing;
    public static Actor player;
    public static Actor npcA;
    public static Actor npcB;
    /**
     * Grown one slot at a time by addActor. The order is the player, npcA and npcB, then stage
     * objects in record order, with enemy turrets right after their owner.
     */
    public static Actor[] actors;
    public static boolean isLoading;
    public static boolean[] flagTable;

    public static int selectedItem;
    public static Vector eventList;
    public static Vector pendingEvents;
    public static Image stoneImage;
    public static Image bullet2Image;
    public static Image bullet3Image;
    public static Image bullet4Image;
    public static Image bullet5Image;
    public static Image lostHpDigits;
    public static Image blastHitDigits;
    public static Image selfLostHpDigits;
    public static Image dodgeImage;
    public static Image noEffectImage;
    public static Image levelUpImage;
    public static Image selfHpDigits;
    public static Image selfSpDigits;
    public static Image propsImage;
    public static Image digitImage;
    public static Image skillIcons;
    public static Vector messageQueue;
    public static Image coinImage;
    public static Image shadowImage;
    public static Vector dropItemList;
    public static Vector npcList;
    public static Vector itemList;
    public static Vector selectDialogQueue;
    public static Vector skillList;
    public static Image frameImage;
    public static Image boxFrameImage;
    public static Image panelBackground;
    public static int outlineColor;
    public static boolean touchedFlag;
    public static int clearedStage;
    public static int bossHp;
    public static int bossMaxHp;
    static final int[] expTable;
    static final int[] levelTable;
    static final int[] damageTable;
    static final int[] hitTable;
    static final int[] critTable;
    /**
     * Each of the skill arrays has 15 entries and is refilled from skillAtk.bin records 0 to 3 on
     * every enterStage; the cost arrays hold the converted values.
     */
    static final int[] skillAtkA;
    static final int[] skillAtkB;
    static final int[] skillAtkC;
    static final int[] skillAtkD;
    static final int[] skillCountA;
    static final int[] skillCountB;
    static final int[] skillCountC;
    static final int[] skillCountD;
    static final int[] skillCostA;
    static final int[] skillCostB;
    static final int[] skillCostC;
    static final int[] skillCostD;
    public static boolean hasTutorial;
    public static String musicPath;
    public static boolean stageFinished;
    public static boolean skillCostFree;
    public static boolean invincible;
    public static boolean hasActiveFlag;
    public static boolean bonusUnlocked;
    public static boolean skipIntro;
    public static int lastSlot;

    /**
     * Synchronized so two threads calling at once cannot create two instances. The constructor
     * also fetches the ScriptInterpreter singleton.
     */
    public static final synchronized GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /**
     * After this, the next enterStage finds player null and rebuilds it with createRole, and
     * addActor starts a new array. Statics other than these five keep their values.
     */
    public static void reset() {
        instance = null;
        player = null;
        npcA = null;
        npcB = null;
        actors = null;
    }

    /**
     * Steps must stay in this order. npcA, npcB and the player must exist before loadStageObjects,
     * because map objects of type 6 and 7 configure the two roles and condition regions read
     * player.navigator's variables. loadGame runs after the stage is built so the saved position
     * and stats overwrite the start values, and it needs the item, upgrade and mission vectors
     * that createRole creates.
     */
    public final void enterStage(BattleScene scene) {
        // Only the map id and the script variables are read here, because the map must be known
        // before it can be built; the rest of the save is read later by loadGame.
        if (resumeFromSave) {
            // restore the map id and the script variables of the chosen slot
            int slot = saveSlot;
            DataInputStream dis = null;
            store = null;
            store = new RecordStorage();
            try {
                // Slot 0 opens the store "legame0", matching the name saveGame writes to.
                store.open(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
                dis = store.openReader(stateRecordName);
                // If the store or record cannot be read, the exception skips the remaining reads
                // and currentMapId keeps its previous value.
                currentMapId = dis.readInt();
                dis.close();
                dis = null;
                dis = store.openReader(scriptRecordName);
                // Reads 179 shorts in the order saveGame writes them. A shorter record throws
                // partway, leaving the entries already read overwritten and the rest unchanged.
                for (int i = 0; i < 179; i++) {
                    vars.getVariables()[i] = dis.readShort();
                }
            } catch (Exception e) {
            } finally {
                // Runs on success and on failure alike, closing any open reader and committing the
                // slot's store.
                try {
                    if (dis != null)
                        dis.close();
                    if (store != null)
                        store.commit(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
                } catch (Exception exception) {
                }
            }
        } else if (firstVisit) {
            // Record 0 of firstMap.bin supplies map id, x, y and facing in fields 0 to 3. The
            // script variables are reset so a new game starts clean. When neither flag is set,
            // currentMapId keeps the value it already holds.
            ResourceFile binFile = new ResourceFile("/bin/firstMap.bin");
            DataRecord record = binFile.getRecord(0);
            currentMapId = record.values[0];
            startX = record.values[1];
            startY = record.values[2];
            startFacing = record.values[3];
            vars.resetVariables();
        }

        // Both roles are rebuilt for every stage from otherRole.bin records 0 and 1. They always
        // join the actor list, but only a map object of type 6 or 7 gives them a position and hit
        // box.
        npcA = createOtherRole(0);
        npcB = createOtherRole(1);

        ResourceFile binFile = new ResourceFile("/bin/map.bin");
        // Fields used from the map record: 0 message, 1 map file name, 2 weather mode, 3 run flag,
        // 4 stage id, 5 music id, 6 optional role animation file.
        DataRecord mapRec = binFile.getRecord(currentMapId);

        scene.message = mapRec.getString(0);
        String mapFileName = mapRec.getString(1);
        runAllowed = mapRec.getFlag(3);
        weatherMode = mapRec.values[2];
        scene.stageId = mapRec.values[4];
        scene.musicId = mapRec.values[5];

        String roleAniFile = mapRec.getString(6);
        System.out.println(mapRec.getString(6));
        // An empty name means no extra animation. Otherwise the name must contain "xml": the text
        // before it is kept and "ani" appended, so "boss.xml" becomes "/roleAndMap/boss.ani".
        // Without "xml", indexOf returns -1 and substring throws.
        if (!roleAniFile.equals("")) {
            int dotIdx = roleAniFile.indexOf("xml");
            roleAniFile = new StringBuffer(String.valueOf(roleAniFile.substring(0, dotIdx))).append("ani").toString();
            scene.animFile = new StringBuffer("/roleAndMap/").append(roleAniFile).toString();
            scene.animDir = "/roleAndMap/";
        }

        // The map file goes through the same conversion, so "town.xml" opens
        // "/roleAndMap/town.map"; this name must also contain "xml".
        int xmlIdx = mapFileName.indexOf("xml");
        mapFileName = new StringBuffer(String.valueOf(mapFileName.substring(0, xmlIdx))).append("map").toString();
        try {
            // A failure while loading the map is printed and the method carries on, so the scene's
            // camera is left as it was.
            scene.camera = new Camera(new StringBuffer("/roleAndMap/").append(mapFileName).toString(), "/roleAndMap/", false);
            scene.camera.setViewport(0, 0, Engine.getWidth(), Engine.getHeight2());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player lives in a static field and survives stage changes, so it is built only once
        // per run or after reset. needsInit marks it for setup by code elsewhere.
        if (player == null) {
            player = createRole(0);
            player.needsInit = true;
        }
        player.active = true;

        // Clearing firstVisit here makes the start point apply only to the first stage entered.
        if (firstVisit) {
            firstVisit = false;
            player.posX = startX;
            player.posY = startY;
            player.facing = startFacing;

            // Facings 1 to 4 select the idleUp to idleRight animations; facing 4 also sets the
            // flipped flag. Any other value leaves the animation unchanged.
            switch (player.facing) {
                case 1:
                    player.animId = (byte) player.idleUp;
                    break;

                case 2:
                    player.animId = (byte) player.idleDown;
                    break;

                case 3:
                    player.animId = (byte) player.idleLeft;
                    break;

                case 4:
                    player.flipped = true;
                    player.animId = (byte) player.idleRight;
                    break;
            }
        }

        // The player is added first and so always sits at index 0 of the actor array when the
        // array starts empty.
        addActor(player);
        addActor(npcA);
        addActor(npcB);

        // Appends the map's own actors after the three added above and builds the camera's
        // condition regions.
        loadStageObjects(scene);

        // Every actor is linked to this scene and given kind-specific hit boxes; the last scene's
        // unload has already emptied actors, so they all belong to this stage.
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            a.world = scene;

            // Hitbox arguments are x offset, y offset, width and height. Kind 2 picks its attack
            // box from behavior; for example behavior 8 spans 168 wide, from -84 to +84, and 60
            // up. Kinds 3, 6 and 7 keep the boxes set during loading.
            switch (a.kind) {
                case 1:
                    a.bodyBox = new Hitbox(-8, -16, 16, 16);
                    a.attackBox = new Hitbox(-8, -16, 16, 16);
                    a.skillFx = new AnimPlayer("/roleAndMap/levelUp.ani", "/roleAndMap/");
                    a.collisionAnim = new AnimPlayer("/roleAndMap/ball.ani", "/roleAndMap/");
                    a.skillFxActive = false;
                    break;

                case 2:
                    if (a.behavior == 10) {
                        a.attackBox = new Hitbox(-50, -150, 100, 200);
                    } else if (a.behavior == 11) {
                        a.attackBox = new Hitbox(-80, -150, 160, 150);
                    } else if (a.behavior == 7) {
                        a.attackBox = new Hitbox(-50, -80, 100, 100);
                    } else if (a.behavior == 9) {
                        a.attackBox = new Hitbox(-25, -50, 50, 50);
                    } else if (a.behavior == 8) {
                        a.attackBox = new Hitbox(-84, -60, 168, 60);
                    } else {
                        a.attackBox = new Hitbox(-8, -20, 20, 20);
                    }
                    a.deathSprite = new AnimPlayer("/roleAndMap/yan.ani", "/roleAndMap/");
                    a.awake = true;
                    break;

                case 4:
                    a.attackBox = new Hitbox(-8, -52, 14, 48);
                    break;

                case 5:
                case 8:
                    a.attackBox = new Hitbox(-10, -20, 20, 20);
                    break;
            }
        }

        // The map's script is loaded only after every actor exists.
        player.navigator.loadScript(currentMapId);
        // Refills the four static skill tables from skillAtk.bin records 0 to 3.
        for (int slot = 0; slot <= 3; slot++) {
            loadSkillAttack(slot);
        }

        // Runs last so saved position, stats and inventory overwrite the values from createRole
        // and the map start. Clearing the flag stops later stage changes from reloading the save.
        if (resumeFromSave) {
            loadGame(saveSlot);
            resumeFromSave = false;
        }

        // Each bonus value is a compose.bin record index and a negative one is skipped. If two
        // indexes belong to the same equipment category, the later call overwrites the earlier.
        applyComposeStats(player.bonusSkillA, player);
        applyComposeStats(player.bonusSkillB, player);
        applyComposeStats(player.bonusSkillC, player);
        applyComposeStats(player.bonusSkillD, player);
    }

    /**
     * Map record fields: 1 and 2 position, 3 and 4 size, 5 sprite name, 6 behavior, 7 collision
     * type, 8 to 10 variable index, operator and value, 11 respawn flag, 12 enemy id, 13 object
     * type, 14 one-based animation, 15 trigger flag, 16 region flag.
     */
    private void loadStageObjects(BattleScene scene) {
        mapElements.removeAllElements();

        // Every record of the per-map file is loaded up front, then read by index.
        ResourceFile mapFile = new ResourceFile(new StringBuffer("/bin/m").append(currentMapId).toString());
        mapFile.loadAll();

        int count = mapFile.getEntryCount();
        for (int i = 0; i < count; i++) {
            DataRecord rec = mapFile.getRecord(i);
            int posX = rec.values[1];
            int posY = rec.values[2];
            int objWidth = rec.values[3];
            int objHeight = rec.values[4];
            String title = rec.getString(5);

            // A null or empty sprite name makes the record a condition region rather than an
            // actor.
            boolean hasSprite = title != null && title.length() != 0;
            boolean isAnimated = false;
            if (hasSprite) {
                // ".xml" names become animated ".ani" files and ".png" names become static ".ps"
                // files, so "tree.png" turns into "tree.ps". The png check runs second, so a name
                // containing both ends up static.
                int idx = title.indexOf("xml");
                if (idx != -1) {
                    title = title.substring(0, idx);
                    title = new StringBuffer(String.valueOf(title)).append("ani").toString();
                    isAnimated = true;
                }
                int pngIdx = title.indexOf("png");
                if (pngIdx != -1) {
                    title = title.substring(0, pngIdx);
                    title = new StringBuffer(String.valueOf(title)).append("ps").toString();
                    isAnimated = false;
                }
            }

            if (hasSprite) {
                if (isAnimated) {
                    // Field 13 picks the handling: 7 and 6 configure the existing npcB and npcA,
                    // 4, 5 and 8 build plain actors, and any other value builds an enemy.
                    int objType = rec.values[13];

                    if (objType == 7) {
                        // The body box is centered horizontally and sits above the anchor, so
                        // width 20 and height 30 give (-10, -30, 20, 30). The shift rounds an odd
                        // width toward negative infinity: -21 >> 1 is -11. The last argument is
                        // the record index.
                        npcB.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                        npcB.kind = 7;
                        npcB.bodyBox.satisfied = true;
                        npcB.posX = posX;
                        npcB.posY = posY;
                        npcB.statIndex = rec.values[8];
                        npcB.statB = rec.values[9];
                        npcB.condValue = rec.values[10];
                        npcB.initBoxes();
                        npcB.needsInit = true;
                        npcB.collisionType = (byte) rec.values[7];
                        // Field 14 stores the animation one-based with 0 also meaning the first,
                        // so 3 gives 2 and both 1 and 0 give 0.
                        npcB.animId = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);

                    } else if (objType == 6) {
                        // npcA is already in the actor list, so it is only configured here, not
                        // added again. A second type-6 record in one map overwrites the first
                        // one's settings, and the same holds for npcB.
                        npcA.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                        npcA.kind = 6;
                        npcA.bodyBox.satisfied = true;
                        npcA.posX = posX;
                        npcA.posY = posY;
                        npcA.statIndex = rec.values[8];
                        npcA.statB = rec.values[9];
                        npcA.condValue = rec.values[10];
                        npcA.initBoxes();
                        npcA.needsInit = true;
                        npcA.collisionType = (byte) rec.values[7];
                        npcA.animId = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);

                    } else if (objType == 4) {
                        // Type 4 objects get a new actor with fixed idle and walk animation
                        // indexes 0 to 7, and are appended to the actor list.
                        Actor chest = new Actor();
                        chest.spritePath = new StringBuffer("/roleAndMap/").append(title).toString();
                        chest.resourceDir = "/roleAndMap/";
                        chest.posX = posX;
                        chest.posY = posY;

                        chest.idleUp = 0;
                        chest.idleDown = 1;
                        chest.idleLeft = 2;
                        chest.idleRight = 3;
                        chest.walkUp = 4;
                        chest.walkDown = 5;
                        chest.walkLeft = 6;
                        chest.walkRight = 7;
                        chest.statIndex = rec.values[8];
                        chest.statB = rec.values[9];
                        chest.condValue = rec.values[10];
                        chest.initBoxes();
                        chest.hasBody = true;
                        chest.kind = (byte) rec.values[13];
                        chest.animId = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);
                        chest.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                        chest.bodyBox.satisfied = true;
                        chest.collisionType = (byte) rec.values[7];
                        chest.needsInit = true;
                        addActor(chest);

                    } else if (objType == 5 || objType == 8) {
                        // Types 5 and 8 are built like type 4 but without the animation index
                        // table.
                        Actor obj = new Actor();
                        obj.spritePath = new StringBuffer("/roleAndMap/").append(title).toString();
                        obj.resourceDir = "/roleAndMap/";
                        obj.posX = posX;
                        obj.posY = posY;
                        obj.statIndex = rec.values[8];
                        obj.statB = rec.values[9];
                        obj.condValue = rec.values[10];
                        obj.initBoxes();
                        obj.hasBody = true;
                        obj.kind = (byte) rec.values[13];
                        obj.animId = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);
                        obj.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                        obj.bodyBox.satisfied = true;
                        obj.collisionType = (byte) rec.values[7];
                        obj.needsInit = true;
                        addActor(obj);

                    } else {
                        // Enemy stats come from enemy.bin record typeId.
                        int typeId = rec.values[12];
                        byte kind = (byte) rec.values[13];
                        byte behavior = (byte) rec.values[6];
                        byte animMode = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);

                        Actor enemy = createEnemy(typeId, title, posX, posY, kind, behavior, animMode);
                        enemy.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                        enemy.bodyBox.satisfied = true;
                        enemy.collisionType = (byte) rec.values[7];
                        enemy.hasBody = true;
                        enemy.respawnable = rec.getFlag(11);
                        enemy.statIndex = rec.values[8];
                        enemy.statB = rec.values[9];
                        enemy.condValue = rec.values[10];
                        enemy.initBoxes();
                        enemy.needsInit = true;
                        enemy.triggerFx = rec.getFlag(15);
                        addActor(enemy);

                        // Behavior 6 also adds two actors with behavior 12 at the same position,
                        // sharing the owner's sprite and record index. They start inactive, with
                        // an unsatisfied body box, and are not respawnable.
                        if (rec.values[6] == 6) {
                            for (int n = 0; n < 2; n++) {
                                int turretType = rec.values[12];
                                byte turretKind = (byte) rec.values[13];
                                byte turretAnim = (byte) (rec.values[14] == 0 ? 0 : rec.values[14] - 1);
                                Actor turret = createEnemy(turretType, title, posX, posY, turretKind, (byte) 12, turretAnim);
                                turret.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                                turret.bodyBox.satisfied = false;
                                turret.collisionType = (byte) rec.values[7];
                                turret.hasBody = true;
                                turret.respawnable = false;
                                turret.active = false;
                                turret.needsInit = true;
                                turret.triggerFx = false;
                                addActor(turret);
                            }
                        }
                    }
                } else {
                    // Static ".ps" sprites have no body; field 16 sets useRegion.
                    Actor still = new Actor();
                    still.posX = posX;
                    still.posY = posY;
                    still.spritePath = new StringBuffer("/roleAndMap/").append(title).toString();
                    still.kind = (byte) rec.values[13];
                    still.hasBody = false;
                    still.bodyBox = new Hitbox(-objWidth >> 1, -objHeight, objWidth, objHeight, i);
                    still.bodyBox.satisfied = true;
                    still.collisionType = (byte) rec.values[7];
                    still.statIndex = rec.values[8];
                    still.statB = rec.values[9];
                    still.condValue = rec.values[10];
                    still.initBoxes();
                    still.needsInit = true;
                    still.useRegion = rec.getFlag(16);
                    addActor(still);
                }
            } else {
                // Unlike actor boxes, a region keeps its absolute position and size. satisfied is
                // evaluated once here by comparing the script variable at field 8 to field 10 with
                // the operator in field 9. For example, operator 3 with variable 5 and target 10
                // gives 5 < 10, so it is satisfied. Operator 0 or any value above 6 counts as
                // satisfied.
                Hitbox cond = new Hitbox(posX, posY, rec.values[3], rec.values[4], i);
                cond.type = (byte) rec.values[7];
                // Reads the player's navigator, so the player must exist before this method runs.
                // Field 8 must be a valid index into this array.
                short conds[] = player.navigator.getVariables();
                int op_type = rec.values[9];
                int cond_val = conds[rec.values[8]];
                int target_val = rec.values[10];
                cond.op = op_type;
                cond.index = rec.values[8];
                cond.value = target_val;
                switch (op_type) {
                    case 1:
                        if (cond_val == target_val)
                            cond.satisfied = true;
                        break;

                    case 2:
                        if (cond_val != target_val)
                            cond.satisfied = true;
                        break;

                    case 3:
                        if (cond_val < target_val)
                            cond.satisfied = true;
                        break;

                    case 4:
                        if (cond_val <= target_val)
                            cond.satisfied = true;
                        break;

                    case 5:
                        if (cond_val > target_val)
                            cond.satisfied = true;
                        break;

                    case 6:
                        if (cond_val >= target_val)
                            cond.satisfied = true;
                        break;

                    default:
                        cond.satisfied = true;
                        break;
                }
                mapElements.addElement(cond);
            }
        }

        // Runs after every record so the camera receives all regions of the map at once.
        setMapCollision(mapElements, scene.camera);
    }

    /**
     * Copies the regions into an array in insertion order; a map without regions passes an empty
     * array.
     */
    private static void setMapCollision(Vector vec, Camera cam) {
        Hitbox arr[] = new Hitbox[vec.size()];
        int n = vec.size();
        for (int i = 0; i < n; i++) {
            arr[i] = (Hitbox) vec.elementAt(i);
        }

        cam.setConditions(arr);
    }

    /**
     * Stats come from enemy.bin record enemyIdx; the kind and behavior arguments come from map
     * record fields 13 and 6.
     */
    private static Actor createEnemy(int enemyIdx, String aniPath, int x, int y, byte kind, byte behavior, byte animId) {
        // homeX and homeY keep the spawn point apart from the moving position.
        Actor enemy = new Actor();
        enemy.spritePath = new StringBuffer("/roleAndMap/").append(aniPath).toString();
        enemy.resourceDir = "/roleAndMap/";
        enemy.posX = x;
        enemy.posY = y;
        enemy.homeX = x;
        enemy.homeY = y;

        ResourceFile enemyFile = new ResourceFile("/bin/enemy.bin");
        DataRecord enemyRec = enemyFile.getRecord(enemyIdx);
        enemy.maxHp = enemyRec.values[1];
        enemy.hp = enemyRec.values[1];
        enemy.drop1Type = enemyRec.values[2];
        enemy.drop1Count = enemyRec.values[3];
        enemy.drop2Type = enemyRec.values[4];
        enemy.drop2Count = enemyRec.values[5];
        enemy.drop3Type = enemyRec.values[6];
        enemy.drop3Count = enemyRec.values[7];
        enemy.drop4Total = enemyRec.values[8];
        enemy.drop4Count = enemyRec.values[9];
        enemy.drop5Total = enemyRec.values[10];
        enemy.drop5Count = enemyRec.values[11];
        // The base interval from field 12 is offset by GameUtil.randomInt(0, 60), so enemies built
        // from the same record get differing intervals.
        enemy.thinkInterval = enemyRec.values[12];
        enemy.thinkInterval += GameUtil.randomInt(0, 60);
        enemy.drop6Total = enemyRec.values[13];
        enemy.drop6Count = enemyRec.values[14];
        enemy.kind = kind;
        enemy.behavior = behavior;
        enemy.damageA = enemyRec.values[15];
        enemy.damageB = enemyRec.values[16];
        enemy.damageC = enemyRec.values[17];
        enemy.damageD = enemyRec.values[18];

        // Behavior selects the animation layout inside the sprite file. Most branches set facing
        // to animId + 1, so animation 2 gives facing 3, the value enterStage maps to idleLeft.
        switch (enemy.behavior) {
            case 1:
                enemy.animId = 0;
                break;

            case 4:
            case 6:
            case 12:
                enemy.idleUp = 0;
                enemy.idleDown = 1;
                enemy.idleLeft = 2;
                enemy.idleRight = 3;
                enemy.walkUp = 4;
                enemy.walkDown = 5;
                enemy.walkLeft = 6;
                enemy.walkRight = 7;
                enemy.slashUp = 8;
                enemy.slashDown = 9;
                enemy.slashLeft = 10;
                enemy.slashRight = 11;
                enemy.thrustUp = 12;
                enemy.thrustDown = 13;
                enemy.thrustLeft = 14;
                enemy.thrustRight = 15;
                enemy.spinAnim = 16;
                enemy.bumpAnim = 17;
                enemy.animId = animId;
                enemy.facing = enemy.animId + 1;
                break;

            case 7:
                enemy.walkUp = 0;
                enemy.walkDown = 1;
                enemy.walkLeft = 2;
                enemy.walkRight = 3;
                enemy.pounceUp = 4;
                enemy.pounceDown = 5;
                enemy.pounceLeft = 6;
                enemy.pounceRight = 7;
                enemy.finishAnim = 8;
                enemy.animId = animId;
                enemy.facing = enemy.animId + 1;
                break;

            // Behavior 8 ignores the passed animation and always starts at 0 with facing 3.
            case 8:
                enemy.wispLeft = 2;
                enemy.spareAnim1 = 0;
                enemy.wispRight = 3;
                enemy.wispFront = 1;
                enemy.animId = 0;
                enemy.facing = 3;
                break;

            case 9:
                enemy.walkUp = 0;
                enemy.walkDown = 1;
                enemy.walkLeft = 2;
                enemy.walkRight = 3;
                enemy.dashUp = 4;
                enemy.dashDown = 5;
                enemy.dashLeft = 6;
                enemy.dashRight = 7;
                enemy.chargeUp = 8;
                enemy.chargeDown = 9;
                enemy.chargeLeft = 10;
                enemy.chargeRight = 11;
                enemy.chargeAnim = 12;
                enemy.strikeUp = 13;
                enemy.strikeDown = 14;
                enemy.strikeLeft = 15;
                enemy.strikeRight = 16;
                enemy.animId = animId;
                enemy.facing = enemy.animId + 1;
                break;

            case 10:
                enemy.walkUp = 0;
                enemy.walkDown = 1;
                enemy.walkLeft = 2;
                enemy.walkRight = 3;
                enemy.summonAnim = 4;
                enemy.volleyAnim = 5;
                enemy.castAnim = 6;
                enemy.animId = animId;
                enemy.facing = enemy.animId + 1;
                break;

            // Behavior 11 also ignores the passed animation and uses facing 0, which matches no
            // case of enterStage's facing switch.
            case 11:
                enemy.spareAnim2 = 0;
                enemy.faceUp = 1;
                enemy.faceDown = 2;
                enemy.idleAnimA = 3;
                enemy.idleAnimB = 4;
                enemy.animId = 0;
                enemy.animOffset = 0;
                enemy.facing = 0;
                break;

            // Any behavior not listed, including 2, 3 and 5, uses walk animations 0 to 3 and hit
            // animations 4 to 7.
            default:
                enemy.walkUp = 0;
                enemy.walkDown = 1;
                enemy.walkLeft = 2;
                enemy.walkRight = 3;
                enemy.hitUp = 4;
                enemy.hitDown = 5;
                enemy.hitLeft = 6;
                enemy.hitRight = 7;
                enemy.animId = animId;
                enemy.facing = enemy.animId + 1;
                break;
        }
        return enemy;
    }

    /**
     * Field 1 gives the sprite name, which must contain "xml", and field 2 the kind. statB -1 and
     * a body box with record index -1 mark the role as not tied to any map record until
     * loadStageObjects overwrites them.
     */
    private static Actor createOtherRole(int idx) {
        Actor role = new Actor();
        ResourceFile binFile = new ResourceFile("/bin/otherRole.bin");
        DataRecord rec = binFile.getRecord(idx);

        String title = rec.getString(1);
        int dotIdx = title.indexOf("xml");
        title = title.substring(0, dotIdx);
        title = new StringBuffer(String.valueOf(title)).append("ani").toString();
        role.spritePath = new StringBuffer("/roleAndMap/").append(title).toString();
        role.resourceDir = "/roleAndMap/";
        role.kind = (byte) rec.values[2];
        role.hasBody = true;
        role.needsInit = false;
        role.statB = -1;
        role.bodyBox = new Hitbox(-5, -10, 10, 10, -1);
        role.idleUp = 0;
        role.idleDown = 1;
        role.idleLeft = 2;
        role.idleRight = 3;
        role.walkUp = 4;
        role.walkDown = 5;
        role.walkLeft = 6;
        role.walkRight = 7;
        return role;
    }

    /**
     * Always reads role.bin record 0. Fields: 1 sprite name, 2 max hp, 3 attack, 4 kind, 5 exp
     * limit, 6 move step, 7 defense, 8 level. Up and left share walk animation 6, down and right
     * share 7.
     */
    private Actor createRole(int idx) {
        Actor role = null;

        ResourceFile binFile = new ResourceFile("/bin/role.bin");
        DataRecord rec = binFile.getRecord(0);
        String title = rec.getString(1);
        int dotIdx = title.indexOf("xml");
        title = title.substring(0, dotIdx);
        title = new StringBuffer(String.valueOf(title)).append("ani").toString();
        String fullPath = new StringBuffer("/roleAndMap/").append(title).toString();

        role = new Actor();
        role.spritePath = fullPath;
        role.resourceDir = "/roleAndMap/";

        role.maxHp = rec.values[2];
        role.level = rec.values[8];
        role.baseAtk = rec.values[3];
        role.expMax = rec.values[5];
        role.kind = (byte) rec.values[4];
        role.moveStep = rec.values[6];
        role.hasBody = true;
        role.baseDefense = rec.values[7];
        role.walkUp = 6;
        role.walkDown = 7;
        role.walkLeft = 6;
        role.walkRight = 7;
        role.idleUp = 2;
        role.idleDown = 3;
        role.idleLeft = 3;
        role.idleRight = 3;
        role.skillIds[0][0] = 10;
        role.skillIds[0][1] = 11;
        role.skillIds[0][2] = 10;
        role.skillIds[0][3] = 11;
        role.skillIds[1][0] = 36;
        role.skillIds[1][1] = 37;
        role.skillIds[1][2] = 38;
        role.skillIds[1][3] = 39;
        role.skillIds[2][0] = 40;
        role.skillIds[2][1] = 41;
        role.skillIds[2][2] = 42;
        role.skillIds[2][3] = 43;

        // The sizes fixed here, 25 items, 12 upgrades and 40 mission slots, are also the number of
        // ints saveGame writes and loadGame reads for those lists. Changing them makes older saves
        // read misaligned.
        role.missions = new Vector();
        role.items = new Vector();
        for (int i = 0; i < 25; i++) {
            ResourceFile itemFile = new ResourceFile("/bin/item.bin");
            DataRecord itemRec = itemFile.getRecord(i);
            // Each item starts at level 0 with name and text from item.bin fields 0 and 1.
            role.items.addElement(new NamedValue(0, itemRec.getString(0), itemRec.getString(1)));
        }

        role.upgrades = new Vector();
        for (int i = 0; i < 12; i++) {
            ResourceFile recFile = new ResourceFile("/bin/recovery.bin");
            DataRecord recRec = recFile.getRecord(i);
            // Upgrade takes recovery.bin fields 1, 2 and 4, the record index and the text in field
            // 3.
            role.upgrades.addElement(new Upgrade(recRec.values[1], recRec.values[2], recRec.values[4], i, recRec.getString(3)));
        }

        role.missionSlots = new Vector();
        for (int i = 0; i < 40; i++) {
            int slotIdx = i - 0;
            if (slotIdx < 0)
                continue;
            ResourceFile comFile = new ResourceFile("/bin/compose.bin");
            DataRecord comRec = comFile.getRecord(i);
            // Each slot takes its index, the name in field 1, field 0, fields 2 to 13 and the text
            // in field 14.
            role.missionSlots.addElement(new MissionSlot(
                    slotIdx,
                    comRec.getString(1),
                    comRec.values[0],
                    comRec.values[2],
                    comRec.values[3],
                    comRec.values[4],
                    comRec.values[5],
                    comRec.values[6],
                    comRec.values[7],
                    comRec.values[8],
                    comRec.values[9],
                    comRec.values[10],
                    comRec.values[11],
                    comRec.values[12],
                    comRec.values[13],
                    comRec.getString(14)));
        }
        return role;
    }

    /**
     * Field 0 of the compose record picks one of four equipment categories, and fields 10 to 13
     * become that category's four stats. Any other field 0 value changes nothing.
     */
    private static void applyComposeStats(int slot, Actor actor) {
        if (slot < 0)
            return;
        ResourceFile binFile = new ResourceFile("/bin/compose.bin");
        DataRecord rec = binFile.getRecord(slot);
        switch (rec.values[0]) {
            default:
                break;

            case 1:
                actor.weaponAtk = rec.values[10];
                actor.weaponSpd = rec.values[11];
                actor.weaponDef = rec.values[12];
                actor.weaponMag = rec.values[13];
                break;

            case 2:
                actor.armorAtk = rec.values[10];
                actor.armorSpd = rec.values[11];
                actor.armorDef = rec.values[12];
                actor.armorMag = rec.values[13];
                break;

            case 3:
                actor.helmAtk = rec.values[10];
                actor.helmSpd = rec.values[11];
                actor.helmDef = rec.values[12];
                actor.helmMag = rec.values[13];
                break;

            case 4:
                actor.bootsAtk = rec.values[10];
                actor.bootsSpd = rec.values[11];
                actor.bootsDef = rec.values[12];
                actor.bootsMag = rec.values[13];
                break;
        }
    }

    /**
     * Record slot holds int arrays in fields 1 to 15, each read as count, attack and cost. The
     * cost is converted by multiplying by 1000 and dividing by Engine's getFrameMillis with
     * integer division, so 2 with 50 gives 40. A zero divisor throws ArithmeticException, and
     * slots outside 0 to 3 change nothing.
     */
    private static void loadSkillAttack(int slot) {
        ResourceFile binFile = new ResourceFile("/bin/skillAtk.bin");
        DataRecord rec = binFile.getRecord(slot);
        switch (slot) {
            default:
                break;

            case 0:
                for (int i = 0; i < skillCountA.length; i++) {
                    int data[] = rec.getIntArray(i + 1);
                    skillCountA[i] = data[0];
                    skillAtkA[i] = data[1];
                    skillCostA[i] = (data[2] * 1000) / Engine.getInstance().getFrameMillis();
                }

                break;

            case 1:
                for (int i = 0; i < skillCountA.length; i++) {
                    int data[] = rec.getIntArray(i + 1);
                    skillCountB[i] = data[0];
                    skillAtkB[i] = data[1];
                    skillCostB[i] = (data[2] * 1000) / Engine.getInstance().getFrameMillis();
                }

                break;

            case 2:
                for (int i = 0; i < skillCountA.length; i++) {
                    int data[] = rec.getIntArray(i + 1);
                    skillCountC[i] = data[0];
                    skillAtkC[i] = data[1];
                    skillCostC[i] = (data[2] * 1000) / Engine.getInstance().getFrameMillis();
                }

                break;

            case 3:
                for (int i = 0; i < skillCountA.length; i++) {
                    int data[] = rec.getIntArray(i + 1);
                    skillCountD[i] = data[0];
                    skillAtkD[i] = data[1];
                    skillCostD[i] = (data[2] * 1000) / Engine.getInstance().getFrameMillis();
                }

                break;
        }
    }

    /**
     * Returns string field 0 of tips.bin record idx.
     */
    public static String getTip(int idx) {
        ResourceFile binFile = new ResourceFile("/bin/tips.bin");
        DataRecord record = binFile.getRecord(idx);
        return record.getString(0);
    }

    /**
     * Each call allocates a new array one longer and copies the old entries, so order is kept. A
     * null array starts with length 1.
     */
    private static void addActor(Actor a) {
        if (actors == null) {
            actors = new Actor[1];
        } else {
            Actor newArr[] = new Actor[actors.length + 1];
            System.arraycopy(actors, 0, newArr, 0, actors.length);
            actors = newArr;
        }
        actors[actors.length - 1] = a;
    }

    /**
     * Reads one boolean from record "active" in store "legameActive". On any failure hasActiveFlag
     * keeps its previous value, false at startup.
     */
    public final void loadActiveFlag() {
        DataInputStream dis = null;
        store = null;
        store = new RecordStorage();
        try {
            store.open("legameActive");
            dis = store.openReader("active");
            hasActiveFlag = dis.readBoolean();
            dis.close();
            dis = null;
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null)
                    dis.close();
                if (store != null)
                    store.commit("legameActive");
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Writes four records into the slot's store, committing each by name. If one fails, the
     * exception is printed and the later records are skipped, while the ones already committed
     * stay.
     */
    public final void saveGame(int slot, Actor player) {
        DataOutputStream dos = null;
        store = null;
        store = new RecordStorage();
        try {
            store.open(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
            // The time record uses the GMT+8 zone, and the month gets 1 added because Calendar
            // months start at 0.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            dos = store.openWriter(timeRecordName, false);
            dos.writeInt(year);
            dos.writeInt(month);
            dos.writeInt(day);
            dos.writeInt(hour);
            dos.writeInt(minute);
            dos.writeInt(second);
            store.commit(timeRecordName);
            dos = null;

            dos = store.openWriter(stateRecordName, false);
            dos.writeInt(currentMapId);
            store.commit(stateRecordName);
            dos = null;

            // Layout: one boolean, then 47 ints of player fields, then the item, upgrade and
            // mission slot ints, then the mission count and ids. loadGame reads exactly this
            // order.
            dos = store.openWriter(actorRecordName, false);
            dos.writeBoolean(invincible);
            dos.writeInt(player.exp);
            dos.writeInt(player.expMax);
            dos.writeInt(player.gold);
            dos.writeInt(player.maxHp);
            dos.writeInt(player.level);
            dos.writeInt(player.vigor);
            dos.writeInt(player.strength);
            dos.writeInt(player.agility);
            dos.writeInt(player.hp);
            dos.writeInt(player.mp);
            dos.writeInt(player.vitality);
            dos.writeInt(player.extraMp);
            dos.writeInt(player.spawnCountA);
            dos.writeInt(player.slotA);
            dos.writeInt(player.slotB);
            dos.writeInt(player.slotC);
            dos.writeInt(player.slotD);
            dos.writeInt(player.skill7Level);
            dos.writeInt(player.skill8Level);
            dos.writeInt(player.skill9Level);
            dos.writeInt(player.skill10Level);
            dos.writeInt(player.skill7Exp);
            dos.writeInt(player.skill8Exp);
            dos.writeInt(player.skill9Exp);
            dos.writeInt(player.skill10Exp);
            dos.writeInt(player.slotE);
            dos.writeInt(player.hpItemIndex);
            dos.writeInt(player.skill1Level);
            dos.writeInt(player.skill1Exp);
            dos.writeInt(player.skill2Level);
            dos.writeInt(player.skill2Exp);
            dos.writeInt(player.skill3Level);
            dos.writeInt(player.skill3Exp);
            dos.writeInt(player.skill4Level);
            dos.writeInt(player.skill4Exp);
            dos.writeInt(player.skill5Level);
            dos.writeInt(player.skill5Exp);
            dos.writeInt(player.skill6Level);
            dos.writeInt(player.skill6Exp);
            dos.writeInt(player.bonusSkillA);
            dos.writeInt(player.bonusSkillB);
            dos.writeInt(player.bonusSkillC);
            dos.writeInt(player.bonusSkillD);
            dos.writeInt(player.facing);
            dos.writeInt(player.posX);
            dos.writeInt(player.posY);
            dos.writeInt(player.animId);

            // List lengths are not written; loading depends on createRole building vectors of the
            // same sizes.
            for (int i = 0; i < player.items.size(); i++) {
                NamedValue item = (NamedValue) player.items.elementAt(i);
                dos.writeInt(item.level);
            }

            for (int i = 0; i < player.upgrades.size(); i++) {
                Upgrade rec = (Upgrade) player.upgrades.elementAt(i);
                dos.writeInt(rec.uses);
            }

            for (int i = 0; i < player.missionSlots.size(); i++) {
                MissionSlot slot2 = (MissionSlot) player.missionSlots.elementAt(i);
                dos.writeInt(slot2.unlocked);
            }

            // The mission list varies in length, so its count goes first, and only ids are stored;
            // loadGame rebuilds the names from mission.bin.
            dos.writeInt(player.missions.size());
            for (int i = 0; i < player.missions.size(); i++) {
                MenuEntry mission = (MenuEntry) player.missions.elementAt(i);
                dos.writeInt(mission.id);
            }

            store.commit(actorRecordName);
            dos = null;

            dos = store.openWriter(scriptRecordName, false);
            // Same 179 shorts that enterStage reads back when resuming.
            for (int i = 0; i < 179; i++) {
                dos.writeShort(vars.getVariables()[i]);
            }
            store.commit(scriptRecordName);
            dos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null)
                    dos.close();
                if (store != null)
                    store.commit(savePrefix + slot);
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Fills the existing player in place, so createRole must already have built its vectors. If
     * reading fails partway, fields read so far take the saved values and the rest keep their
     * current ones.
     */
    private void loadGame(int slot) {
        DataInputStream dis = null;
        store = null;
        store = new RecordStorage();
        try {
            store.open(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
            dis = store.openReader(actorRecordName);
            invincible = dis.readBoolean();
            player.exp = dis.readInt();
            player.expMax = dis.readInt();
            player.gold = dis.readInt();
            player.maxHp = dis.readInt();
            player.level = dis.readInt();
            player.vigor = dis.readInt();
            player.strength = dis.readInt();
            player.agility = dis.readInt();
            player.hp = dis.readInt();
            player.mp = dis.readInt();
            player.vitality = dis.readInt();
            player.extraMp = dis.readInt();
            player.spawnCountA = dis.readInt();
            player.slotA = dis.readInt();
            player.slotB = dis.readInt();
            player.slotC = dis.readInt();
            player.slotD = dis.readInt();
            player.skill7Level = dis.readInt();
            player.skill8Level = dis.readInt();
            player.skill9Level = dis.readInt();
            player.skill10Level = dis.readInt();
            player.skill7Exp = dis.readInt();
            player.skill8Exp = dis.readInt();
            player.skill9Exp = dis.readInt();
            player.skill10Exp = dis.readInt();
            player.slotE = dis.readInt();
            player.hpItemIndex = dis.readInt();
            player.skill1Level = dis.readInt();
            player.skill1Exp = dis.readInt();
            player.skill2Level = dis.readInt();
            player.skill2Exp = dis.readInt();
            player.skill3Level = dis.readInt();
            player.skill3Exp = dis.readInt();
            player.skill4Level = dis.readInt();
            player.skill4Exp = dis.readInt();
            player.skill5Level = dis.readInt();
            player.skill5Exp = dis.readInt();
            player.skill6Level = dis.readInt();
            player.skill6Exp = dis.readInt();
            player.bonusSkillA = dis.readInt();
            player.bonusSkillB = dis.readInt();
            player.bonusSkillC = dis.readInt();
            player.bonusSkillD = dis.readInt();
            player.facing = dis.readInt();
            player.posX = dis.readInt();
            player.posY = dis.readInt();
            // Saved as an int and narrowed back to a byte.
            player.animId = (byte) dis.readInt();

            for (int i = 0; i < player.items.size(); i++) {
                NamedValue item = (NamedValue) player.items.elementAt(i);
                item.level = dis.readInt();
            }

            for (int i = 0; i < player.upgrades.size(); i++) {
                Upgrade rec = (Upgrade) player.upgrades.elementAt(i);
                rec.uses = dis.readInt();
            }

            for (int i = 0; i < player.missionSlots.size(); i++) {
                MissionSlot slot2 = (MissionSlot) player.missionSlots.elementAt(i);
                slot2.unlocked = dis.readInt();
            }

            // Missions are cleared and rebuilt from the stored ids, each looked up in mission.bin
            // for its two strings.
            int mCount = dis.readInt();
            player.missions.removeAllElements();
            for (int i = 0; i < mCount; i++) {
                int mId = dis.readInt();

                ResourceFile missionFile = new ResourceFile("/bin/mission.bin");
                DataRecord mRec = missionFile.getRecord(mId);
                player.missions.addElement(new MenuEntry(mId, mRec.getString(0), mRec.getString(1)));
            }

            dis.close();
            dis = null;
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null)
                    dis.close();
                if (store != null)
                    store.commit(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
            } catch (Exception exception1) {
            }
        }
    }

    /**
     * Reads only slots 0 and 1. Fields for a slot whose store or record cannot be read come out 0.
     */
    public final void loadTimestamps() {
        int buf[] = readTimeSlot(0);
        slot0Year = buf[0];
        slot0Month = buf[1];
        slot0Day = buf[2];
        slot0Hour = buf[3];
        slot0Minute = buf[4];
        slot0Second = buf[5];

        buf = readTimeSlot(1);
        slot1Year = buf[0];
        slot1Month = buf[1];
        slot1Day = buf[2];
        slot1Hour = buf[3];
        slot1Minute = buf[4];
        slot1Second = buf[5];
    }

    /**
     * Returns year, month, day, hour, minute and second in write order. The buffer starts zeroed
     * and read failures are swallowed, so unread entries stay 0.
     */
    private int[] readTimeSlot(int slot) {
        int buf[] = new int[6];
        DataInputStream dis = null;
        store = null;
        store = new RecordStorage();
        try {
            store.open(new StringBuffer(String.valueOf(savePrefix)).append(slot).toString());
            dis = store.openReader(timeRecordName);
            for (int i = 0; i < buf.length; i++) {
                buf[i] = dis.readInt();
            }
            dis.close();
            dis = null;
        } catch (Exception e) {
        } finally {
            try {
                if (dis != null)
                    dis.close();
                if (store != null)
                    store.commit(savePrefix);
            } catch (Exception exception) {
            }
        }
        return buf;
    }

    static {
        startMusicPath = "/music/start.mid";
        soundEnabled = false;
        isLoading = false;
        selectedItem = -1;
        eventList = new Vector();
        pendingEvents = new Vector();
        messageQueue = new Vector();
        dropItemList = new Vector();
        npcList = new Vector();
        itemList = new Vector();
        selectDialogQueue = new Vector();
        skillList = new Vector();
        expTable = (new int[] {
                200, 200, 200, 200, 400, 400, 400, 400, 600, 600,
                600, 800, 800, 800
        });
        levelTable = (new int[] {
                200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000,
                2500, 3000, 3500, 4000, 4500
        });
        damageTable = (new int[] {
                100, 200, 300, 400, 500, 600, 700, 800, 900, 1000,
                1200, 1400, 1600, 1800, 2000
        });
        hitTable = (new int[] {
                50, 100, 150, 200, 250, 300, 350, 400, 450, 500,
                600, 700, 800, 900, 1000
        });
        critTable = (new int[] {
                40, 80, 120, 160, 200, 240, 280, 320, 360, 400,
                440, 480, 520, 560, 600
        });
        // Fifteen entries each, matching int array fields 1 to 15 read by loadSkillAttack.
        skillAtkA = new int[15];
        skillAtkB = new int[15];
        skillAtkC = new int[15];
        skillAtkD = new int[15];
        skillCountA = new int[15];
        skillCountB = new int[15];
        skillCountC = new int[15];
        skillCountD = new int[15];
        skillCostA = new int[15];
        skillCostB = new int[15];
        skillCostC = new int[15];
        skillCostD = new int[15];
        hasTutorial = false;
        invincible = false;
        hasActiveFlag = false;
        bonusUnlocked = false;
        lastSlot = -1;
    }

    static {
        skipIntro = false;
    }

    static {
        soundEnabled = false;
        debugMode = false;
        // Starting with firstVisit set makes the first enterStage without a resume read the start
        // map and point from firstMap.bin.
        firstVisit = true;
        paused = false;
        resumeFromSave = false;
        saveSlot = 0;
        frameCounter = 0;
        tickCounter = 0;
        currentMapId = 0;
        runAllowed = false;
        weatherOn = false;
    }

    static {
        touchedFlag = false;
        clearedStage = 0;
        bossHp = 0;
        bossMaxHp = 0;
    }

    /**
     * The record names set here must match between saving and loading. The RecordStorage created
     * here is replaced at the start of every method that uses it.
     */
    public GameState() {
        mapElements = new Vector(20);
        store = new RecordStorage();
        savePrefix = "legame";
        scriptRecordName = "script";
        actorRecordName = "actorRecord";
        stateRecordName = "game_state";
        timeRecordName = "time";
        vars = ScriptInterpreter.getInstance();
    }
}
