/*
 * Runs scripts one op at a time against a BattleScene. loadScript attaches a FrameTable, and
 * start(id) positions it and records where the label ops sit. Each later update call either polls
 * the current op through processWait or, once that op is done, fetches the next op, following a
 * pending jump if one is set. Ops drive the HUD, the actors, the camera and fades mostly through
 * static fields of CameraEffects and GameState, and the wait cases read those same fields back.
 * Some ops finish on the spot, while the rest leave opDone false so later updates wait on a
 * condition.
 */
package unnamed;

public final class ScriptInterpreter {
    /**
     * The single shared interpreter, created when the class loads. The private constructor means
     * every caller of getInstance works on this same script state.
     */
    private static ScriptInterpreter instance = new ScriptInterpreter();
    /**
     * Script variables with 179 entries, indexed 0..178, read and written by ops 36, 39, 40, 45
     * and 46. start leaves them alone, so values carry from one script to the next until
     * resetVariables replaces the array. Writes are narrowed to short, and an index outside 0..178
     * throws ArrayIndexOutOfBoundsException.
     */
    private short[] variables;
    /**
     * Source of op ids and parameters. loadScript must set it before start, because start and
     * update call it without a null check.
     */
    private FrameTable reader;
    /**
     * True from a successful start until update runs past the last op or reset is called. While it
     * is true, start refuses to begin another script and returns -1.
     */
    private boolean running;
    /**
     * True when the current op has finished, so the next update fetches a new op. False while
     * processWait still has to poll the op.
     */
    private boolean opDone;
    /**
     * Id of the current op, which selects the branch in both update and processWait. start sets it
     * to -1 before any op is read.
     */
    private int opcode;
    /**
     * Position that update compares with reader.count() to detect the end of the script. It
     * changes only in start (set to 0), on a jump (set to the target), in op 19 (set to the count)
     * and in the default branch of processWait (plus one).
     */
    private int opIndex;
    /**
     * Op index to jump to when the next op is fetched, set by ops 36, 45 and 46 and by the menu
     * wait of op 17. Zero means no jump, so index 0 cannot be reached this way. update clears it
     * after using it.
     */
    private int pendingJump;
    /**
     * Op indices of the label ops found by start, kept parallel to labelValues. A value of -1
     * marks an unused slot.
     */
    private short[] labelIndices;
    /**
     * The opcode (54..58) of each recorded label, used as the key when a jump or a menu choice
     * names a label. A value of -1 marks an unused slot.
     */
    private byte[] labelValues;

    /**
     * Returns the shared instance that was created when the class loaded.
     */
    public static ScriptInterpreter getInstance() {
        return instance;
    }

    /**
     * Stops the current script at once without running its remaining ops, and unpauses the engine.
     * The variables, the reader and pendingJump are left as they are.
     */
    public final void reset() {
        this.running = false;
        this.opDone = false;
        Engine.getInstance().setPaused(false);
    }

    /**
     * Allocates the variable array. The reader stays null until loadScript runs.
     */
    private ScriptInterpreter() {
        this.variables = new short[179];
    }

    /**
     * Reports whether update will still do work. It is false before start, after the last op and
     * after reset.
     */
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Replaces the reader with a new FrameTable for the given id. It does not stop a running
     * script, so a script that is still running continues to read from the new table.
     */
    public final void loadScript(int scriptId) {
        this.reader = null;
        this.reader = new FrameTable(scriptId);
    }

    /**
     * Replaces the variable array with 179 zeros, so every later condition in ops 36, 45 and 46
     * sees fresh values.
     */
    public final void resetVariables() {
        this.variables = null;
        this.variables = new short[179];
    }

    /**
     * Returns the live array, not a copy, so writes through it change what the script ops read.
     */
    public final short[] getVariables() {
        return this.variables;
    }

    /**
     * Begins script scriptId in the loaded reader and returns its op count, or -1 if a script is
     * already running. The count comes from reader.readAt, and the loop below uses it to scan ops
     * 0..count-1 with idAt for label positions.
     */
    public final int start(int scriptId) {
        // A running script is not restarted, so callers must check for -1.
        if (this.running) {
            return -1;
        } else {
            this.opIndex = 0;
            this.opcode = -1;
            // readAt positions the reader on the script and returns its op count. That count
            // bounds the label scan and becomes the return value.
            int count = this.reader.readAt(scriptId);
            this.running = true;
            // Starting with opDone true makes the first update fetch an op instead of polling
            // processWait with opcode -1.
            this.opDone = true;
            // The label tables are made once and kept for every later script. Each start()
            // empties them first, so no slot keeps a label of an earlier script.
            if (this.labelIndices == null) {
                this.labelIndices = new short[5];
                this.labelValues = new byte[5];
            }

            for (int i = 0; i < 5; ++i) {
                this.labelIndices[i] = -1;
                this.labelValues[i] = -1;
            }

            // Next free slot in the label tables. There are five slots, so a sixth label op in one
            // script would throw ArrayIndexOutOfBoundsException.
            int labelCount = 0;

            // Opcodes 54..58 mark jump labels; remember where each one sits.
            for (short index = 0; index < count; ++index) {
                if (this.reader.idAt(index) == 54 || this.reader.idAt(index) == 55 || this.reader.idAt(index) == 56 || this.reader.idAt(index) == 57 || this.reader.idAt(index) == 58) {
                    // A label is keyed by its own opcode, and lookups take the first slot that
                    // matches. For example, with label ops 55 at index 4 and 55 at index 9, a jump
                    // naming 55 goes to index 4.
                    this.labelIndices[labelCount] = index;
                    this.labelValues[labelCount] = (byte) this.reader.idAt(index);
                    ++labelCount;
                }
            }

            // The recorded labels do not change the returned count.
            return count;
        }
    }

    /**
     * Polls the current op once. It sets opDone to true when the op's condition is met and
     * otherwise leaves it false, so the next update polls again. Ops with no case here are
     * finished by the default branch on their first poll.
     */
    private void processWait(BattleScene scene) {
        Engine engine = Engine.getInstance();
        GameState.getInstance();
        switch (this.opcode) {
            // The dialog wait ends once the HUD dialog is confirmed. The actor that opcode 1 marked
            // as scripted is released in the same order it was chosen: player, ally, partner, then
            // the unit whose bodyBox.extra equals the selected id.
            case 1:
                // The op stays pending until the HUD reports a confirmation. The dialog is
                // dismissed only after that.
                if (scene.hud.confirmed) {
                    this.opDone = true;
                    scene.hud.dismiss();
                    if (CameraEffects.locked) {
                        CameraEffects.locked = false;
                        if (CameraEffects.lockPlayer) {
                            scene.player.scripted = false;
                            CameraEffects.selected = -1;
                        } else if (CameraEffects.lockAlly) {
                            scene.ally.scripted = false;
                            CameraEffects.selected = -1;
                        } else if (CameraEffects.lockPartner) {
                            scene.partner.scripted = false;
                            CameraEffects.selected = -1;
                        } else {
                            // If no unit's bodyBox.extra matches, no unit is released and selected
                            // keeps its value.
                            for (int i = 0; i < scene.units.length; ++i) {
                                if (scene.units[i].bodyBox.extra == CameraEffects.selected) {
                                    scene.units[i].scripted = false;
                                    CameraEffects.selected = -1;
                                    break;
                                }
                            }
                        }
                        return;
                    }
                }
                break;
            // Op 7 marked its units, and maybe the player, as scripted and loaded frameCounter.
            // Each poll lowers the counter by one, and once it is 0 or less every unit and the
            // player are unmarked. For example, a counter of 3 is lowered on three polls and the
            // fourth poll ends the op.
            case 7:
                if (CameraEffects.frameCounter <= 0) {
                    for (int i = 0; i < scene.units.length; ++i) {
                        scene.units[i].scripted = false;
                    }

                    scene.player.scripted = false;
                    this.opDone = true;
                } else {
                    --CameraEffects.frameCounter;
                }
                break;
            case 8:
                TileMap fade;
                // Once the fade mask from opcode 8 reports dead, the player is moved to the stored
                // position. Its facing is set from warpFacing 1..4, the map is switched,
                // and only then does the wait end.
                if ((fade = scene.fadeMask).dead) {
                    scene.player.posX = CameraEffects.warpX;
                    scene.player.posY = CameraEffects.warpY;
                    // Only facing 4 sets flipped, and the other facings leave flipped unchanged. A
                    // warpFacing outside 1..4 leaves facing and animId unchanged too.
                    switch (CameraEffects.warpFacing) {
                        case 1:
                            scene.player.animId = scene.player.idleUp;
                            scene.player.facing = 1;
                            break;
                        case 2:
                            scene.player.animId = scene.player.idleDown;
                            scene.player.facing = 2;
                            break;
                        case 3:
                            scene.player.animId = scene.player.idleLeft;
                            scene.player.facing = 3;
                            break;
                        case 4:
                            scene.player.animId = scene.player.idleRight;
                            scene.player.facing = 4;
                            scene.player.flipped = true;
                            break;
                    }

                    // The sequence restarts at 0 with whichever animId is now set.
                    scene.player.sprite.resetSequence(scene.player.animId, 0);
                    engine.setPaused(false);
                    // setMode receives the map id that op 8 stored.
                    BattleScene.setMode(CameraEffects.warpMapId);
                    this.opDone = true;
                }
                break;
            // Ends when effectsFinished reports that the effects started by op 9 are done. Then
            // each AnimPlayer is released and every effect array is set to null, so a later op 9
            // builds fresh arrays.
            case 9:
                if (CameraEffects.effectsFinished()) {
                    for (int i = 0; i < CameraEffects.effects.length; ++i) {
                        CameraEffects.effects[i].release();
                    }

                    CameraEffects.effects = null;
                    CameraEffects.effectX = null;
                    CameraEffects.effectY = null;
                    CameraEffects.effectFrame = null;
                    CameraEffects.effectRepeats = null;
                    CameraEffects.effectActive = null;
                    CameraEffects.effectDelay = null;
                    this.opDone = true;
                }
                break;
            // Op 10 showed a message and left the op pending, and this wait ends as soon as the
            // HUD leaves message mode. Op 13 finishes at once, so it does not come here.
            case 10:
                if (!scene.hud.messageMode) {
                    this.opDone = true;
                }
                break;
            // stepActors advances the actors that op 11 set moving and returns true when they are
            // done. Until then the op stays pending.
            case 11:
                if (CameraEffects.stepActors(scene)) {
                    this.opDone = true;
                }
                break;
            // Same pattern for op 12, using stepActorsAndFace.
            case 12:
                if (CameraEffects.stepActorsAndFace(scene)) {
                    this.opDone = true;
                }
                break;
            // Runs in three phases keyed on the CameraEffects flags that op 14 set. First
            // (loading), the camera moves from the player toward the unit at pendingCount and
            // pauses when it arrives. Second (paused, not enabled), the unit follows its path
            // through stepPath on each poll. Third (enabled, not paused), the camera moves back to
            // the player, and the op ends on arrival and clears the unit's hasPath.
            case 14:
                if (CameraEffects.loading) {
                    // Arrival means exact equality of both coordinates, not nearness.
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        CameraEffects.paused = true;
                        CameraEffects.loading = false;
                        CameraEffects.enabled = false;
                    } else {
                        CameraEffects.moveCamera();
                    }
                } else if (!CameraEffects.enabled && CameraEffects.paused) {
                    // When the unit is done, the camera restarts at the unit's current position
                    // and targets the player's position as it is at this poll.
                    if (scene.units[CameraEffects.pendingCount].stepPath()) {
                        CameraEffects.paused = false;
                        CameraEffects.enabled = true;
                        CameraEffects.curX = scene.units[CameraEffects.pendingCount].posX;
                        CameraEffects.curY = scene.units[CameraEffects.pendingCount].posY;
                        CameraEffects.targetX = scene.player.posX;
                        CameraEffects.targetY = scene.player.posY;
                    }
                } else if (CameraEffects.enabled && !CameraEffects.paused) {
                    CameraEffects.moveCamera();
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        this.opDone = true;
                        CameraEffects.enabled = false;
                        scene.units[CameraEffects.pendingCount].hasPath = false;
                    }
                }
                break;
            // Same three phases as op 14, except the unit's movement is polled with reachedTarget,
            // which matches the point walk that op 15 started.
            case 15:
                if (CameraEffects.loading) {
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        CameraEffects.paused = true;
                        CameraEffects.loading = false;
                        CameraEffects.enabled = false;
                    } else {
                        CameraEffects.moveCamera();
                    }
                } else if (!CameraEffects.enabled && CameraEffects.paused) {
                    if (scene.units[CameraEffects.pendingCount].reachedTarget()) {
                        CameraEffects.paused = false;
                        CameraEffects.enabled = true;
                        CameraEffects.curX = scene.units[CameraEffects.pendingCount].posX;
                        CameraEffects.curY = scene.units[CameraEffects.pendingCount].posY;
                        CameraEffects.targetX = scene.player.posX;
                        CameraEffects.targetY = scene.player.posY;
                    }
                } else if (CameraEffects.enabled && !CameraEffects.paused) {
                    CameraEffects.moveCamera();
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        this.opDone = true;
                        CameraEffects.enabled = false;
                        scene.units[CameraEffects.pendingCount].hasPath = false;
                    }
                }
                break;
            // Same three phases again, with the unit's movement polled through stepTimed for the
            // direction walk that op 16 started.
            case 16:
                if (CameraEffects.loading) {
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        CameraEffects.paused = true;
                        CameraEffects.loading = false;
                        CameraEffects.enabled = false;
                    } else {
                        CameraEffects.moveCamera();
                    }
                } else if (!CameraEffects.enabled && CameraEffects.paused) {
                    if (scene.units[CameraEffects.pendingCount].stepTimed()) {
                        CameraEffects.paused = false;
                        CameraEffects.enabled = true;
                        CameraEffects.curX = scene.units[CameraEffects.pendingCount].posX;
                        CameraEffects.curY = scene.units[CameraEffects.pendingCount].posY;
                        CameraEffects.targetX = scene.player.posX;
                        CameraEffects.targetY = scene.player.posY;
                    }
                } else if (CameraEffects.enabled && !CameraEffects.paused) {
                    CameraEffects.moveCamera();
                    if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                        this.opDone = true;
                        CameraEffects.enabled = false;
                        scene.units[CameraEffects.pendingCount].hasPath = false;
                    }
                }
                break;
            case 17:
                if (scene.hud.chosen) {
                    // The chosen value is first taken as a raw op index and then replaced by a
                    // label's index if a recorded label has that value. For example, choice 55
                    // with a label 55 recorded at index 9 jumps to 9. Choice 3 with no such label
                    // jumps to index 3, and choice 0 means no jump.
                    this.pendingJump = scene.hud.getChoice();

                    for (int i = 0; i < this.labelValues.length; ++i) {
                        if (this.labelValues[i] == scene.hud.getChoice()) {
                            this.pendingJump = this.labelIndices[i];
                            break;
                        }
                    }

                    this.opDone = true;
                    scene.hud.dismiss();
                }
                break;
            // Op 21 set shaking, so this wait normally ends on its first poll. It only holds if
            // shaking was cleared before that poll.
            case 21:
                if (CameraEffects.shaking) {
                    this.opDone = true;
                }
                break;
            // Op 22 cleared shaking, so this wait ends on the next poll unless shaking was set
            // again in between.
            case 22:
                if (!CameraEffects.shaking) {
                    this.opDone = true;
                }
                break;
            // Waits until the animation that op 34 set on the player reaches its last frame. Then,
            // only if animId is the idle one for the player's facing, that idle sequence is
            // restarted at 0, and any other animId is left as it is.
            case 34:
                if (scene.player.sprite.isLastFrame(scene.player.animId)) {
                    this.opDone = true;
                    switch (scene.player.facing) {
                        case 1:
                            if (scene.player.animId == scene.player.idleUp) {
                                scene.player.animId = scene.player.idleUp;
                                scene.player.sprite.resetSequence(scene.player.animId, 0);
                            }
                            break;
                        case 2:
                            if (scene.player.animId == scene.player.idleDown) {
                                scene.player.animId = scene.player.idleDown;
                                scene.player.sprite.resetSequence(scene.player.animId, 0);
                            }
                            break;
                        case 3:
                            if (scene.player.animId == scene.player.idleLeft) {
                                scene.player.animId = scene.player.idleLeft;
                                scene.player.sprite.resetSequence(scene.player.animId, 0);
                            }
                            break;
                        case 4:
                            if (scene.player.animId == scene.player.idleRight) {
                                scene.player.animId = scene.player.idleRight;
                                scene.player.sprite.resetSequence(scene.player.animId, 0);
                            }
                    }
                }
                break;
            // Same as op 34's wait but for the unit at pendingCount, which op 35 recorded. It also
            // clears the hasPath flag that op 35 set on that unit.
            case 35:
                if (scene.units[CameraEffects.pendingCount].sprite.isLastFrame(scene.units[CameraEffects.pendingCount].animId)) {
                    this.opDone = true;
                    scene.units[CameraEffects.pendingCount].hasPath = false;
                    switch (scene.units[CameraEffects.pendingCount].facing) {
                        case 1:
                            if (scene.units[CameraEffects.pendingCount].animId == scene.units[CameraEffects.pendingCount].idleUp) {
                                scene.units[CameraEffects.pendingCount].animId = scene.units[CameraEffects.pendingCount].idleUp;
                                scene.units[CameraEffects.pendingCount].sprite.resetSequence(scene.units[CameraEffects.pendingCount].animId, 0);
                            }
                            break;
                        case 2:
                            if (scene.units[CameraEffects.pendingCount].animId == scene.units[CameraEffects.pendingCount].idleDown) {
                                scene.units[CameraEffects.pendingCount].animId = scene.units[CameraEffects.pendingCount].idleDown;
                                scene.units[CameraEffects.pendingCount].sprite.resetSequence(scene.units[CameraEffects.pendingCount].animId, 0);
                            }
                            break;
                        case 3:
                            if (scene.units[CameraEffects.pendingCount].animId == scene.units[CameraEffects.pendingCount].idleLeft) {
                                scene.units[CameraEffects.pendingCount].animId = scene.units[CameraEffects.pendingCount].idleLeft;
                                scene.units[CameraEffects.pendingCount].sprite.resetSequence(scene.units[CameraEffects.pendingCount].animId, 0);
                            }
                            break;
                        case 4:
                            if (scene.units[CameraEffects.pendingCount].animId == scene.units[CameraEffects.pendingCount].idleRight) {
                                scene.units[CameraEffects.pendingCount].animId = scene.units[CameraEffects.pendingCount].idleRight;
                                scene.units[CameraEffects.pendingCount].sprite.resetSequence(scene.units[CameraEffects.pendingCount].animId, 0);
                            }
                    }
                }
                break;
            // Ops 50, 51 and 52 start the player moving by path, by target point and by direction.
            // Each wait polls the matching Actor method until it returns true.
            case 50:
                if (scene.player.stepPath()) {
                    this.opDone = true;
                }
                break;
            case 51:
                if (scene.player.reachedTarget()) {
                    this.opDone = true;
                }
                break;
            case 52:
                if (scene.player.stepTimed()) {
                    this.opDone = true;
                }
                break;
            // Each poll moves the camera one step toward the target from op 64, and the op ends on
            // exact arrival. The wait for op 65 does the same and also disables the camera effect.
            case 64:
                CameraEffects.moveCamera();
                if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                    this.opDone = true;
                }
                break;
            case 65:
                CameraEffects.moveCamera();
                if (CameraEffects.curY == CameraEffects.targetY && CameraEffects.curX == CameraEffects.targetX) {
                    this.opDone = true;
                    CameraEffects.enabled = false;
                }
                break;
            // Unit moves started by ops 66 to 68 are polled on the unit at pendingCount, and no
            // camera phases run. On arrival the unit's hasPath is cleared.
            case 66:
                if (scene.units[CameraEffects.pendingCount].stepPath()) {
                    scene.units[CameraEffects.pendingCount].hasPath = false;
                    this.opDone = true;
                }
                break;
            case 67:
                if (scene.units[CameraEffects.pendingCount].reachedTarget()) {
                    scene.units[CameraEffects.pendingCount].hasPath = false;
                    this.opDone = true;
                }
                break;
            case 68:
                if (scene.units[CameraEffects.pendingCount].stepTimed()) {
                    scene.units[CameraEffects.pendingCount].hasPath = false;
                    this.opDone = true;
                }
                break;
            // fadeIn and fadeOut advance the fades started by ops 69 and 70 and report completion.
            // The op stays pending until they return true.
            case 69:
                if (CameraEffects.fadeIn()) {
                    this.opDone = true;
                }
                break;
            case 70:
                if (CameraEffects.fadeOut()) {
                    this.opDone = true;
                }
                break;
            // followPath moves the camera along the points stored by op 71 and returns true when
            // it has finished.
            case 71:
                if (CameraEffects.followPath()) {
                    this.opDone = true;
                }
                break;
            case 76:
                if (!GameState.hasActiveFlag) {
                    return;
                }
                break;
            default:
                // Any opcode that has no wait case ends here on its first poll. It advances
                // opIndex by one and sets the HUD confirmed flag.
                ++this.opIndex;
                this.opDone = true;
                scene.hud.confirmed = true;
        }

    }

    /**
     * Advances the running script by one step per call: either one poll of the pending op, or the
     * fetch and start of the next op, never both. After the last op it unpauses the engine and
     * clears running.
     */
    public final void update(BattleScene scene) {
        if (!this.running) {
            return;
        }

        // The op fetched on an earlier call is still pending, so only its wait condition is
        // checked this time.
        if (!this.opDone) {
            this.processWait(scene);
        } else {
            Engine engine = Engine.getInstance();
            GameState.getInstance();
            // The script ends when opIndex exactly equals the reader's count. Op 19 sets it to the
            // count, so the next call ends the script.
            if (this.opIndex == this.reader.count()) {
                engine.setPaused(false);
                this.running = false;
                this.opDone = true;
            } else {
                // A pending jump repositions the reader with seekFrame and makes the target the
                // new opIndex. It is then cleared so the jump is taken once. Without a jump the
                // reader yields the next op id.
                if (this.pendingJump != 0) {
                    this.opcode = this.reader.seekFrame(this.pendingJump);
                    this.opIndex = this.pendingJump;
                    this.pendingJump = 0;
                } else {
                    this.opcode = this.reader.nextId();
                }

                // Every op starts pending. A case must set opDone to true to finish within this
                // call; otherwise processWait decides on later calls.
                this.opDone = false;
                switch (this.opcode) {
                    // Shows a dialog built from params 0, 1, 2 and 7 and leaves the op pending
                    // until processWait sees it confirmed. Flags 5, 6, 8 and 9 are stored in
                    // CameraEffects so the wait can undo the lock.
                    case 1:
                        engine.setPaused(false);
                        scene.hud.showWithFace(0, Engine.getHeight2() - 60, Engine.getWidth(), 60, this.reader.strParam(1), 16777215, this.reader.intParam(2), this.reader.strParam(0), this.reader.strParam(7));
                        CameraEffects.locked = this.reader.flag(5);
                        CameraEffects.lockPlayer = this.reader.flag(6);
                        CameraEffects.lockAlly = this.reader.flag(8);
                        CameraEffects.lockPartner = this.reader.flag(9);
                        // When the lock flag is set, the first true of lockPlayer, lockAlly, lockPartner
                        // picks the scripted actor. With none of them set, the unit whose
                        // bodyBox.extra equals intParam(3) is used. Case 1 of processWait releases
                        // the actor by the same rules.
                        if (CameraEffects.locked) {
                            if (CameraEffects.lockPlayer) {
                                scene.player.scripted = true;
                                scene.player.effectFrame = this.reader.intParam(4);
                                return;
                            }

                            if (CameraEffects.lockAlly) {
                                scene.ally.scripted = true;
                                scene.ally.effectFrame = this.reader.intParam(4);
                                return;
                            }

                            if (CameraEffects.lockPartner) {
                                scene.partner.scripted = true;
                                scene.partner.effectFrame = this.reader.intParam(4);
                                return;
                            }

                            // The id is kept in CameraEffects.selected so the wait can find the
                            // same unit again. Whichever actor is locked takes its effectFrame
                            // from param 4.
                            CameraEffects.selected = this.reader.intParam(3);

                            for (int i = 0; i < scene.units.length; ++i) {
                                if (scene.units[i].bodyBox.extra == CameraEffects.selected) {
                                    scene.units[i].scripted = true;
                                    scene.units[i].effectFrame = this.reader.intParam(4);
                                    break;
                                }
                            }
                        }
                        break;
                    // Moves the unit whose bodyBox.extra equals param 0 to (param 1, param 2) and
                    // sets its facing from param 3 with the matching idle animation. When a unit
                    // is found, the return leaves opDone false and the processWait default branch
                    // finishes the op on the next call. If no unit matches, the op finishes now.
                    case 3: {
                        int id = this.reader.intParam(0);
                        int x = this.reader.intParam(1);
                        int y = this.reader.intParam(2);
                        int direction = this.reader.intParam(3);

                        for (int i = 0; i < scene.units.length; ++i) {
                            if (scene.units[i].bodyBox.extra == id) {
                                scene.units[i].posX = x;
                                scene.units[i].posY = y;
                                scene.units[i].facing = direction;
                                switch (scene.units[i].facing) {
                                    case 1:
                                        scene.units[i].animId = scene.units[i].idleUp;
                                        return;
                                    case 2:
                                        scene.units[i].animId = scene.units[i].idleDown;
                                        return;
                                    case 3:
                                        scene.units[i].animId = scene.units[i].idleLeft;
                                        return;
                                    case 4:
                                        scene.units[i].animId = scene.units[i].idleRight;
                                    default:
                                        return;
                                }
                            }
                        }

                        this.opDone = true;
                        break;
                    }
                    // Sets GameState.isLoading and switches the player to the run animation for
                    // its facing. The sequence restarts only if that animation was not already
                    // set, and an unexpected facing leaves the animation unchanged.
                    case 5:
                        GameState.isLoading = true;
                        switch (scene.player.facing) {
                            case 1:
                                // The fields runUp, runDown, runLeft and runRight are used as
                                // animation ids here, one per mode from 1 to 4.
                                if (scene.player.animId != scene.player.runUp) {
                                    scene.player.animId = scene.player.runUp;
                                    scene.player.sprite.resetSequence(scene.player.animId, 0);
                                }
                                break;
                            case 2:
                                if (scene.player.animId != scene.player.runDown) {
                                    scene.player.animId = scene.player.runDown;
                                    scene.player.sprite.resetSequence(scene.player.animId, 0);
                                }
                                break;
                            case 3:
                                if (scene.player.animId != scene.player.runLeft) {
                                    scene.player.animId = scene.player.runLeft;
                                    scene.player.sprite.resetSequence(scene.player.animId, 0);
                                }
                                break;
                            case 4:
                                if (scene.player.animId != scene.player.runRight) {
                                    scene.player.animId = scene.player.runRight;
                                    scene.player.sprite.resetSequence(scene.player.animId, 0);
                                }
                        }

                        this.opDone = true;
                        break;
                    // Clears satisfied on the first camera condition and on the first unit body
                    // box whose extra equals param 0. Any exception along the way is printed, and
                    // the op still finishes.
                    case 6: {
                        int id = this.reader.intParam(0);

                        try {
                            int length = scene.camera.getConditions().length;

                            for (int i = 0; i < length; ++i) {
                                Hitbox condition;
                                // The search stops at the first match, so a second condition with
                                // the same id keeps its satisfied flag.
                                if ((condition = scene.camera.getConditions()[i]).extra == id) {
                                    condition.satisfied = false;
                                    break;
                                }
                            }

                            for (int i = 0; i < scene.units.length; ++i) {
                                if (id == scene.units[i].bodyBox.extra) {
                                    scene.units[i].bodyBox.satisfied = false;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.opDone = true;
                        break;
                    }
                    // Marks up to count units, and optionally the player, as scripted with given
                    // effect frames, then stays pending. processWait counts frameCounter down and
                    // then unmarks them all.
                    case 7: {
                        int count = this.reader.intParam(0);
                        CameraEffects.frameCounter = this.reader.intParam(11);

                        // Each unit takes a pair of parameters: its id at 1+2i and its effect frame
                        // at 2+2i. For example, i = 2 reads params 5 and 6. At i = 5 the pair
                        // would reach param 11, the frame counter, so five pairs fit.
                        for (int i = 0; i < count; ++i) {
                            for (int j = 0; j < scene.units.length; ++j) {
                                if (scene.units[j].bodyBox.extra == this.reader.intParam(1 + (i << 1))) {
                                    scene.units[j].scripted = true;
                                    scene.units[j].effectFrame = this.reader.intParam(1 + (i << 1) + 1);
                                    break;
                                }
                            }
                        }

                        // The player's lock comes from flag 12 and its frame from param 13, which
                        // follow the unit pairs and the counter at param 11.
                        if (this.reader.flag(12)) {
                            scene.player.effectFrame = this.reader.intParam(13);
                            scene.player.scripted = true;
                        }
                        break;
                    }
                    // Creates a fade mask sized to the screen and stores the warp map id, position
                    // and facing from params 0 to 3. The op stays pending until processWait sees
                    // the mask dead and performs the warp.
                    case 8:
                        scene.fadeMask = null;
                        scene.fadeMask = new TileMap(10, 10, Engine.getWidth(), Engine.getHeight2(), false);
                        CameraEffects.warpMapId = this.reader.intParam(0);
                        CameraEffects.warpX = this.reader.intParam(1);
                        CameraEffects.warpY = this.reader.intParam(2);
                        CameraEffects.warpFacing = this.reader.intParam(3);
                        break;
                    // Starts param 0 effect animations. Each effect reads six params from 1 + 6i:
                    // file name, x, y, start frame, repeats and delay. For example, effect 1 reads
                    // params 7 to 12.
                    case 9:
                        CameraEffects.enemyCount = this.reader.intParam(0);
                        CameraEffects.effects = new AnimPlayer[CameraEffects.enemyCount];
                        CameraEffects.effectX = new int[CameraEffects.enemyCount];
                        CameraEffects.effectY = new int[CameraEffects.enemyCount];
                        CameraEffects.effectFrame = new int[CameraEffects.enemyCount];
                        CameraEffects.effectRepeats = new int[CameraEffects.enemyCount];
                        CameraEffects.effectActive = new boolean[CameraEffects.enemyCount];
                        CameraEffects.effectDelay = new int[CameraEffects.enemyCount];

                        for (int i = 0; i < CameraEffects.enemyCount; ++i) {
                            String fileName = this.reader.strParam(1 + i * 6);
                            // The .ani name is everything before the first "xml" plus "ani", so
                            // "boom.xml" gives index 5 and "boom.ani". A name without "xml" gives
                            // -1, and substring then throws StringIndexOutOfBoundsException.
                            int xmlIndex = fileName.indexOf("xml");
                            String aniName = fileName.substring(0, xmlIndex) + "ani";
                            CameraEffects.effects[i] = new AnimPlayer("/roleAndMap/" + aniName, "/roleAndMap/");
                            CameraEffects.effectX[i] = this.reader.intParam(2 + i * 6);
                            CameraEffects.effectY[i] = this.reader.intParam(3 + i * 6);
                            CameraEffects.effectFrame[i] = this.reader.intParam(4 + i * 6);
                            CameraEffects.effectRepeats[i] = this.reader.intParam(5 + i * 6);
                            CameraEffects.effectDelay[i] = this.reader.intParam(6 + i * 6);
                            CameraEffects.effects[i].resetSequence(CameraEffects.effectFrame[i], 0);
                            CameraEffects.effectActive[i] = true;
                        }
                        break;
                    // Shows a message from params 0 to 2 and stays pending until processWait sees
                    // message mode end.
                    case 10:
                        scene.hud.showMessage(this.reader.intParam(1), this.reader.intParam(2), this.reader.strParam(0), 0);
                        engine.setPaused(false);
                        break;
                    // Flags 0 and 1 decide whether the partner and the ally head for the player's
                    // current position, and param 2 goes to spriteStep. Each chosen actor stores
                    // the target in spareInt1 and spareInt2, sets bodyBox.extra to -1, and picks
                    // its walk animation from the larger axis of the offset. The op stays pending
                    // until stepActors reports done.
                    case 11:
                        scene.partner.pathing = this.reader.flag(0);
                        if (scene.partner.pathing) {
                            scene.partner.spareInt1 = scene.player.posX;
                            scene.partner.spareInt2 = scene.player.posY;
                            scene.partner.bodyBox.extra = -1;
                            // For example, with the partner at (100, 50) and the player at (40,
                            // 60), |dx| = 60 is at least |dy| = 10 and the partner is right of the
                            // target, so walkLeft is used. Since posY 50 is not greater than 60,
                            // facing becomes 3. Facing and animation are chosen by separate tests.
                            if (Math.abs(scene.partner.posX - scene.partner.spareInt1) >= Math.abs(scene.partner.posY - scene.partner.spareInt2)) {
                                if (scene.partner.posX > scene.partner.spareInt1) {
                                    if (scene.partner.posY > scene.partner.spareInt2) {
                                        scene.partner.facing = 1;
                                    } else {
                                        scene.partner.facing = 3;
                                    }

                                    scene.partner.animId = scene.partner.walkLeft;
                                } else {
                                    if (scene.partner.posY > scene.partner.spareInt2) {
                                        scene.partner.facing = 2;
                                    } else {
                                        scene.partner.facing = 4;
                                    }

                                    scene.partner.animId = scene.partner.walkRight;
                                }
                            } else if (scene.partner.posY > scene.partner.spareInt2) {
                                if (scene.partner.posX > scene.partner.spareInt1) {
                                    scene.partner.facing = 1;
                                } else {
                                    scene.partner.facing = 2;
                                }

                                scene.partner.animId = scene.partner.walkUp;
                            } else {
                                if (scene.partner.posX > scene.partner.spareInt1) {
                                    scene.partner.facing = 3;
                                } else {
                                    scene.partner.facing = 4;
                                }

                                scene.partner.animId = scene.partner.walkDown;
                            }
                        }

                        // The ally goes through the same choice as the partner, driven by flag 1.
                        scene.ally.pathing = this.reader.flag(1);
                        if (scene.ally.pathing) {
                            scene.ally.spareInt1 = scene.player.posX;
                            scene.ally.spareInt2 = scene.player.posY;
                            scene.ally.bodyBox.extra = -1;
                            if (Math.abs(scene.ally.posX - scene.ally.spareInt1) >= Math.abs(scene.ally.posY - scene.ally.spareInt2)) {
                                if (scene.ally.posX > scene.ally.spareInt1) {
                                    if (scene.ally.posY > scene.ally.spareInt2) {
                                        scene.ally.facing = 1;
                                    } else {
                                        scene.ally.facing = 3;
                                    }

                                    scene.ally.animId = scene.ally.walkLeft;
                                } else {
                                    if (scene.ally.posY > scene.ally.spareInt2) {
                                        scene.ally.facing = 2;
                                    } else {
                                        scene.ally.facing = 4;
                                    }

                                    scene.ally.animId = scene.ally.walkRight;
                                }
                            } else if (scene.ally.posY > scene.ally.spareInt2) {
                                if (scene.ally.posX > scene.ally.spareInt1) {
                                    scene.ally.facing = 1;
                                } else {
                                    scene.ally.facing = 2;
                                }

                                scene.ally.animId = scene.ally.walkUp;
                            } else {
                                if (scene.ally.posX > scene.ally.spareInt1) {
                                    scene.ally.facing = 3;
                                } else {
                                    scene.ally.facing = 4;
                                }

                                scene.ally.animId = scene.ally.walkDown;
                            }
                        }

                        CameraEffects.spriteStep = this.reader.intParam(2);
                        break;
                    // Places the partner (flag 0) and the ally (flag 3) on the player. Each then
                    // gets a target offset from the player by params 1 and 2 for the partner and
                    // params 4 and 5 for the ally, with the signs, facing and walk animation
                    // chosen by the player's facing. The op stays pending until stepActorsAndFace
                    // reports done.
                    case 12:
                        scene.partner.pathing = this.reader.flag(0);
                        scene.ally.pathing = this.reader.flag(3);
                        if (scene.partner.pathing) {
                            scene.partner.posX = scene.player.posX;
                            scene.partner.posY = scene.player.posY;
                        }

                        if (scene.ally.pathing) {
                            scene.ally.posX = scene.player.posX;
                            scene.ally.posY = scene.player.posY;
                        }

                        CameraEffects.spriteStep = this.reader.intParam(6);
                        switch (scene.player.facing) {
                            case 1:
                                if (scene.partner.pathing) {
                                    scene.partner.animId = scene.partner.walkDown;
                                    scene.partner.facing = 3;
                                    // For example, with the player facing 1 at (100, 200), param 1
                                    // = 16 and param 2 = 8, the partner gets the target (84, 208)
                                    // and facing 3.
                                    scene.partner.spareInt1 = scene.player.posX - this.reader.intParam(1);
                                    scene.partner.spareInt2 = scene.player.posY + this.reader.intParam(2);
                                }

                                if (scene.ally.pathing) {
                                    scene.ally.animId = scene.ally.walkDown;
                                    scene.ally.facing = 4;
                                    scene.ally.spareInt1 = scene.player.posX + this.reader.intParam(4);
                                    scene.ally.spareInt2 = scene.player.posY + this.reader.intParam(5);
                                }
                                break;
                            case 2:
                                if (scene.partner.pathing) {
                                    scene.partner.animId = scene.partner.walkUp;
                                    scene.partner.facing = 2;
                                    scene.partner.spareInt1 = scene.player.posX + this.reader.intParam(1);
                                    scene.partner.spareInt2 = scene.player.posY - this.reader.intParam(2);
                                }

                                if (scene.ally.pathing) {
                                    scene.ally.animId = scene.ally.walkUp;
                                    scene.ally.facing = 1;
                                    scene.ally.spareInt1 = scene.player.posX - this.reader.intParam(4);
                                    scene.ally.spareInt2 = scene.player.posY - this.reader.intParam(5);
                                }
                                break;
                            case 3:
                                if (scene.partner.pathing) {
                                    scene.partner.animId = scene.partner.walkRight;
                                    scene.partner.facing = 4;
                                    scene.partner.spareInt1 = scene.player.posX + this.reader.intParam(1);
                                    scene.partner.spareInt2 = scene.player.posY + this.reader.intParam(2);
                                }

                                if (scene.ally.pathing) {
                                    scene.ally.animId = scene.ally.walkRight;
                                    scene.ally.facing = 2;
                                    scene.ally.spareInt1 = scene.player.posX + this.reader.intParam(4);
                                    scene.ally.spareInt2 = scene.player.posY - this.reader.intParam(5);
                                }
                                break;
                            case 4:
                                if (scene.partner.pathing) {
                                    scene.partner.animId = scene.partner.walkLeft;
                                    scene.partner.facing = 3;
                                    scene.partner.spareInt1 = scene.player.posX - this.reader.intParam(1);
                                    scene.partner.spareInt2 = scene.player.posY - this.reader.intParam(2);
                                }

                                if (scene.ally.pathing) {
                                    scene.ally.animId = scene.ally.walkLeft;
                                    scene.ally.facing = 3;
                                    scene.ally.spareInt1 = scene.player.posX - this.reader.intParam(4);
                                    scene.ally.spareInt2 = scene.player.posY + this.reader.intParam(5);
                                }
                        }

                        // needsInit is read again from the same flag that set pathing, so it is
                        // always true inside this branch.
                        if (scene.partner.pathing) {
                            scene.partner.needsInit = this.reader.flag(0);
                            scene.partner.active = true;
                        }

                        if (scene.ally.pathing) {
                            scene.ally.needsInit = this.reader.flag(3);
                            scene.ally.active = true;
                        }

                        CameraEffects.spriteStep = this.reader.intParam(6);
                        break;
                    // Shows a message like op 10 does, but with a last argument of 1, and finishes
                    // without waiting for message mode to end.
                    case 13:
                        scene.hud.showMessage(this.reader.intParam(1), this.reader.intParam(2), this.reader.strParam(0), 1);
                        this.opDone = true;
                        break;
                    // Gives the first unit of kind other than 1 with id param 0 a path of param 1
                    // points at speed param 12. It then records that unit's index and sets the
                    // camera to travel from the player to the unit at the same speed, and
                    // processWait runs this in three phases. If no unit matches, no camera field
                    // changes.
                    case 14: {
                        int id = this.reader.intParam(0);
                        int pointCount = this.reader.intParam(1);
                        int[] pathX = new int[pointCount];
                        int[] pathY = new int[pointCount];

                        // Points are read as pairs; for example, point i = 3 reads x from param 8
                        // and y from param 9. Five points fill params 2 to 11, just below the
                        // speed at param 12.
                        for (int i = 0; i < pointCount; ++i) {
                            pathX[i] = this.reader.intParam(2 + (i << 1));
                            pathY[i] = this.reader.intParam(3 + (i << 1));
                        }

                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.setPath(pathX, pathY, this.reader.intParam(12));
                                CameraEffects.pendingCount = i;
                                CameraEffects.loading = true;
                                CameraEffects.enabled = true;
                                CameraEffects.curX = scene.player.posX;
                                CameraEffects.curY = scene.player.posY;
                                CameraEffects.moveStep = this.reader.intParam(12);
                                CameraEffects.targetX = actor.posX;
                                CameraEffects.targetY = actor.posY;
                                break;
                            }
                        }
                        break;
                    }
                    // Like op 14, but the unit walks to the point (param 1, param 2) with speed
                    // param 3 and delay param 4, and that speed also drives the camera.
                    case 15: {
                        int id = this.reader.intParam(0);
                        int x = this.reader.intParam(1);
                        int y = this.reader.intParam(2);
                        int speed = this.reader.intParam(3);
                        int delay = this.reader.intParam(4);
                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.walkTo(x, y, delay, speed);
                                CameraEffects.pendingCount = i;
                                CameraEffects.loading = true;
                                CameraEffects.enabled = true;
                                CameraEffects.curX = scene.player.posX;
                                CameraEffects.curY = scene.player.posY;
                                CameraEffects.moveStep = speed;
                                CameraEffects.targetX = actor.posX;
                                CameraEffects.targetY = actor.posY;
                                break;
                            }
                        }
                        break;
                    }
                    // Like op 14, but the unit walks by direction param 2 and distance param 3 at
                    // speed param 4, with the last walkTo argument fixed at true.
                    case 16: {
                        int id = this.reader.intParam(0);
                        int dir = this.reader.intParam(2);
                        int distance = this.reader.intParam(3);
                        int speed = this.reader.intParam(4);
                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.walkTo(dir, distance, speed, true);
                                CameraEffects.pendingCount = i;
                                CameraEffects.loading = true;
                                CameraEffects.enabled = true;
                                CameraEffects.curX = scene.player.posX;
                                CameraEffects.curY = scene.player.posY;
                                CameraEffects.moveStep = speed;
                                CameraEffects.targetX = actor.posX;
                                CameraEffects.targetY = actor.posY;
                                break;
                            }
                        }
                        break;
                    }
                    // Builds a menu of param 0 options, each a string at 1 + 2i paired with an int
                    // at 2 + 2i, plus a string from param 11 and an int from param 12. Five
                    // options end at param 10. The op stays pending until processWait sees a
                    // choice and turns it into a jump.
                    case 17: {
                        engine.setPaused(false);
                        int count = this.reader.intParam(0);
                        String[] options = new String[count];
                        int[] targets = new int[count];

                        for (int i = 0; i < count; ++i) {
                            options[i] = this.reader.strParam(1 + (i << 1));
                            targets[i] = this.reader.intParam(2 + (i << 1));
                        }

                        // showMenu is passed count + 1, so 3 options pass 4.
                        scene.hud.showMenu(options, count + 1, targets, this.reader.strParam(11), this.reader.intParam(12));
                        break;
                    }
                    // Ops 18, 20, 23, 24 and 25 each set one of the player's slot fields to 1 and
                    // finish at once.
                    case 18:
                        scene.player.slotA = 1;
                        this.opDone = true;
                        break;
                    // With opIndex equal to the count, the next update ends the script without
                    // fetching another op.
                    case 19:
                        this.opIndex = this.reader.count();
                        this.opDone = true;
                        break;
                    case 20:
                        scene.player.slotB = 1;
                        this.opDone = true;
                        break;
                    // Turns shaking on with param 0 as the tick count. The wait for op 21 ends
                    // once shaking is seen true.
                    case 21:
                        CameraEffects.shaking = true;
                        CameraEffects.shakeTicks = this.reader.intParam(0);
                        break;
                    // Turns shaking off. The wait for op 22 ends once shaking is seen false.
                    case 22:
                        CameraEffects.shaking = false;
                        break;
                    case 23:
                        scene.player.slotC = 1;
                        this.opDone = true;
                        break;
                    case 24:
                        scene.player.slotD = 1;
                        this.opDone = true;
                        break;
                    case 25:
                        scene.player.slotE = 1;
                        this.opDone = true;
                        break;
                    // Hides the player and finishes at once.
                    case 26:
                        scene.player.hidden = true;
                        this.opDone = true;
                        break;
                    case 27:
                        this.opDone = true;
                        GameState.hasTutorial = true;
                        // Scene 8, the end screen, shows the ending.
                        Game.instance.setScene((byte) 8, true);
                        break;
                    // Sets animatingStats on the player and finishes at once.
                    case 28:
                        scene.player.animatingStats = true;
                        this.opDone = true;
                        break;
                    // Clears every entry of GameState.flagTable and finishes.
                    case 29:
                        for (int i = 0; i < GameState.flagTable.length; ++i) {
                            GameState.flagTable[i] = false;
                        }

                        this.opDone = true;
                        break;
                    // Ops 30, 33 and 77 set debugMode and paused and stop the music when it is on.
                    // They differ only in the counters: 30 sets frameCounter 0 and tickCounter 0,
                    // 33 sets frameCounter 0 and tickCounter 1, and 77 sets frameCounter 2 and
                    // leaves tickCounter as it was.
                    case 30:
                        GameState.debugMode = true;
                        GameState.paused = true;
                        GameState.frameCounter = 0;
                        GameState.tickCounter = 0;
                        if (MainMenu.musicOn) {
                            Engine.getInstance().stopMusic();
                        }

                        this.opDone = true;
                        break;
                    // Adds param 1 to the uses of the first upgrade whose id equals param 0. With
                    // no match nothing changes, and a negative amount lowers uses.
                    case 31: {
                        int id = this.reader.intParam(0);
                        int amount = this.reader.intParam(1);

                        for (int i = 0; i < scene.player.upgrades.size(); ++i) {
                            if (id == ((Upgrade) scene.player.upgrades.elementAt(i)).id) {
                                ((Upgrade) scene.player.upgrades.elementAt(i)).uses += amount;
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    }
                    // Sets unlocked to 1 on the first mission slot whose slotIndex equals param 0.
                    // With no match all slots stay as they are.
                    case 32: {
                        int id = this.reader.intParam(0);

                        for (int i = 0; i < scene.player.missionSlots.size(); ++i) {
                            if (id == ((MissionSlot) scene.player.missionSlots.elementAt(i)).slotIndex) {
                                ((MissionSlot) scene.player.missionSlots.elementAt(i)).unlocked = 1;
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    }
                    case 33:
                        GameState.debugMode = true;
                        GameState.paused = true;
                        GameState.frameCounter = 0;
                        GameState.tickCounter = 1;
                        if (MainMenu.musicOn) {
                            Engine.getInstance().stopMusic();
                        }

                        this.opDone = true;
                        break;
                    // Sets the player's facing from param 0 and its animation from param 1
                    // narrowed to byte, so 200 becomes -56. The sequence restarts at 0 and the op
                    // stays pending until the last frame shows.
                    case 34:
                        scene.player.facing = this.reader.intParam(0);
                        if (scene.player.animId != (byte) this.reader.intParam(1)) {
                            scene.player.animId = (byte) this.reader.intParam(1);
                        }

                        scene.player.sprite.resetSequence(scene.player.animId, 0);
                        break;
                    // For the first matching unit of kind other than 1, records its index, sets
                    // facing from param 1 and animation from param 2, and sets hasPath, which the
                    // wait clears at the last frame. The sequence restarts only when the animation
                    // changes. If no unit matches, pendingCount keeps its earlier value and the
                    // wait checks that unit.
                    case 35: {
                        int id = this.reader.intParam(0);
                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                CameraEffects.pendingCount = i;
                                actor.facing = this.reader.intParam(1);
                                if (actor.animId != (byte) this.reader.intParam(2)) {
                                    actor.animId = (byte) this.reader.intParam(2);
                                    actor.sprite.resetSequence(actor.animId, 0);
                                }

                                actor.hasPath = true;
                                break;
                            }
                        }
                        break;
                    }
                    // When param 0 is 1, compares variables[param 1] with variables[param 3] under
                    // comparison code param 2 and, on success, jumps to the label whose value is
                    // param 4. Codes are 1 not equal, 2 equal, 3 greater or equal, 4 greater, 5
                    // less or equal and 6 less; other codes do not jump. The op finishes now, and
                    // any jump happens at the next fetch.
                    case 36:
                        if (this.reader.intParam(0) == 1) {
                            int left = this.reader.intParam(1);
                            int comparison = this.reader.intParam(2);
                            int right = this.reader.intParam(3);
                            int labelValue = this.reader.intParam(4);
                            // A label value that is not in the table leaves label at 0, which
                            // update treats as no jump, so the condition then has no effect.
                            short label = 0;

                            for (int i = 0; i < this.labelValues.length; ++i) {
                                if (this.labelValues[i] == labelValue) {
                                    label = this.labelIndices[i];
                                    break;
                                }
                            }

                            switch (comparison) {
                                case 1:
                                    if (this.variables[left] != this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 2:
                                    if (this.variables[left] == this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 3:
                                    if (this.variables[left] >= this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 4:
                                    if (this.variables[left] > this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 5:
                                    if (this.variables[left] <= this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 6:
                                    if (this.variables[left] < this.variables[right]) {
                                        this.pendingJump = label;
                                    }
                            }
                        }

                        this.opDone = true;
                        break;
                    // Stores param 1, narrowed to short, in variables[param 0], so 40000 is stored
                    // as -25536. After the write, every unit's boxes are rebuilt and every camera
                    // condition is checked against the scene.
                    case 39:
                        this.variables[this.reader.intParam(0)] = (short) this.reader.intParam(1);
                        this.opDone = true;

                        for (int i = 0; i < scene.units.length; ++i) {
                            scene.units[i].initBoxes();
                        }

                        for (int i = 0; i < scene.getCamera().getConditions().length; ++i) {
                            scene.getCamera().getConditions()[i].check(scene);
                        }

                        // Returning here has the same effect as break, since nothing follows the
                        // switch.
                        return;
                    // Adds param 1 to variables[param 0] and then refreshes boxes and conditions
                    // as op 39 does. The compound assignment narrows to short, so 32767 + 1 wraps
                    // to -32768.
                    case 40: {
                        int index = this.reader.intParam(0);
                        int delta = this.reader.intParam(1);
                        this.variables[index] += delta;

                        for (int i = 0; i < scene.units.length; ++i) {
                            scene.units[i].initBoxes();
                        }

                        for (int i = 0; i < scene.getCamera().getConditions().length; ++i) {
                            scene.getCamera().getConditions()[i].check(scene);
                        }

                        this.opDone = true;
                        break;
                    }
                    // When param 0 is 1, compares variables[param 1] with the constant param 3
                    // using the same codes as op 36. The target param 4 is used directly as an op
                    // index, not looked up as a label, and 0 means no jump.
                    case 45:
                        if (this.reader.intParam(0) == 1) {
                            int index = this.reader.intParam(1);
                            int comparison = this.reader.intParam(2);
                            int value = this.reader.intParam(3);
                            int target = this.reader.intParam(4);
                            switch (comparison) {
                                case 1:
                                    if (this.variables[index] != value) {
                                        this.pendingJump = target;
                                    }
                                    break;
                                case 2:
                                    if (this.variables[index] == value) {
                                        this.pendingJump = target;
                                    }
                                    break;
                                case 3:
                                    if (this.variables[index] >= value) {
                                        this.pendingJump = target;
                                    }
                                    break;
                                case 4:
                                    if (this.variables[index] > value) {
                                        this.pendingJump = target;
                                    }
                                    break;
                                case 5:
                                    if (this.variables[index] <= value) {
                                        this.pendingJump = target;
                                    }
                                    break;
                                case 6:
                                    if (this.variables[index] < value) {
                                        this.pendingJump = target;
                                    }
                            }
                        }

                        this.opDone = true;
                        break;
                    // Same constant comparison as op 45, but param 4 names a label value that is
                    // looked up in the label table, as op 36 does.
                    case 46:
                        if (this.reader.intParam(0) == 1) {
                            int index = this.reader.intParam(1);
                            int comparison = this.reader.intParam(2);
                            int value = this.reader.intParam(3);
                            int labelValue = this.reader.intParam(4);
                            short label = 0;

                            for (int i = 0; i < this.labelValues.length; ++i) {
                                if (this.labelValues[i] == labelValue) {
                                    label = this.labelIndices[i];
                                    break;
                                }
                            }

                            switch (comparison) {
                                case 1:
                                    if (this.variables[index] != value) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 2:
                                    if (this.variables[index] == value) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 3:
                                    if (this.variables[index] >= value) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 4:
                                    if (this.variables[index] > value) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 5:
                                    if (this.variables[index] <= value) {
                                        this.pendingJump = label;
                                    }
                                    break;
                                case 6:
                                    if (this.variables[index] < value) {
                                        this.pendingJump = label;
                                    }
                            }
                        }

                        this.opDone = true;
                        break;
                    // Gives the player a path of param 0 points, read as pairs from params 1 and 2
                    // upward, with param 11 as the last setPath argument. Five points use params 1
                    // to 10. The wait polls stepPath.
                    case 50: {
                        int pointCount = this.reader.intParam(0);
                        int[] pathX = new int[pointCount];
                        int[] pathY = new int[pointCount];

                        for (int i = 0; i < pointCount; ++i) {
                            pathX[i] = this.reader.intParam(1 + (i << 1));
                            pathY[i] = this.reader.intParam(2 + (i << 1));
                        }

                        scene.player.setPath(pathX, pathY, this.reader.intParam(11));
                        break;
                    }
                    // Sends the player to (param 0, param 1). walkTo takes its arguments as x, y,
                    // delay, speed, so param 3 is passed before param 2.
                    case 51: {
                        int x = this.reader.intParam(0);
                        int y = this.reader.intParam(1);
                        int speed = this.reader.intParam(2);
                        int delay = this.reader.intParam(3);
                        scene.player.walkTo(x, y, delay, speed);
                        break;
                    }
                    // Moves the player by direction param 1 and distance param 2 at speed param 3,
                    // with flag 4 as the last walkTo argument. The wait polls stepTimed.
                    case 52: {
                        int dir = this.reader.intParam(1);
                        int distance = this.reader.intParam(2);
                        int speed = this.reader.intParam(3);
                        boolean repeat = this.reader.flag(4);
                        scene.player.walkTo(dir, distance, speed, repeat);
                        break;
                    }
                    // Label ops do nothing when reached. start has already recorded their
                    // positions, so execution just passes through them.
                    case 54:
                        this.opDone = true;
                        break;
                    case 55:
                        this.opDone = true;
                        break;
                    case 56:
                        this.opDone = true;
                        break;
                    case 57:
                        this.opDone = true;
                        break;
                    case 58:
                        this.opDone = true;
                        break;
                    // Sets the player's facing and idle animation from param 0 without restarting
                    // the sequence. Values outside 1 to 4 change nothing.
                    case 60:
                        switch (this.reader.intParam(0)) {
                            case 1:
                                scene.player.animId = scene.player.idleUp;
                                scene.player.facing = 1;
                                break;
                            case 2:
                                scene.player.animId = scene.player.idleDown;
                                scene.player.facing = 2;
                                break;
                            case 3:
                                scene.player.animId = scene.player.idleLeft;
                                scene.player.facing = 3;
                                break;
                            case 4:
                                scene.player.animId = scene.player.idleRight;
                                scene.player.facing = 4;
                        }

                        this.opDone = true;
                        break;
                    // Reads record param 0 from /bin/mission.bin, opening the file on each call,
                    // and appends a MenuEntry built from the id and the record's strings 0 and 1.
                    // No check stops the same id from being added twice.
                    case 61: {
                        int id = this.reader.intParam(0);
                        ResourceFile file = new ResourceFile("/bin/mission.bin");
                        DataRecord record = file.getRecord(id);
                        scene.player.missions.addElement(new MenuEntry(id, record.getString(0), record.getString(1)));
                        this.opDone = true;
                        break;
                    }
                    // Scans from the end, so only the last mission entry with id param 0 is
                    // removed and earlier duplicates stay.
                    case 62: {
                        int id = this.reader.intParam(0);

                        for (int i = scene.player.missions.size() - 1; i >= 0; --i) {
                            if (((MenuEntry) scene.player.missions.elementAt(i)).id == id) {
                                scene.player.missions.removeElementAt(i);
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    }
                    // Deactivates the first unit whose id equals param 0. The param is read again
                    // for each unit compared.
                    case 63:
                        for (int i = 0; i < scene.units.length; ++i) {
                            if (scene.units[i].bodyBox.extra == this.reader.intParam(0)) {
                                scene.units[i].active = false;
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    // Starts a camera move from the player's position to (param 0, param 1) with
                    // step param 2. processWait moves the camera until it arrives exactly.
                    case 64:
                        CameraEffects.enabled = true;
                        CameraEffects.targetX = this.reader.intParam(0);
                        CameraEffects.targetY = this.reader.intParam(1);
                        CameraEffects.moveStep = this.reader.intParam(2);
                        CameraEffects.curX = scene.player.posX;
                        CameraEffects.curY = scene.player.posY;
                        break;
                    // Moves the camera from the last target back to the player, reusing the
                    // current moveStep. It starts from whatever targetX and targetY hold, such as
                    // the values op 64 left.
                    case 65:
                        CameraEffects.enabled = true;
                        CameraEffects.curX = CameraEffects.targetX;
                        CameraEffects.curY = CameraEffects.targetY;
                        CameraEffects.targetX = scene.player.posX;
                        CameraEffects.targetY = scene.player.posY;
                        break;
                    // Gives a unit a path as op 14 does, with points from param 2 upward and speed
                    // param 12, but moves no camera. If no unit matches, pendingCount keeps its
                    // earlier value.
                    case 66: {
                        int id = this.reader.intParam(0);
                        int pointCount = this.reader.intParam(1);
                        int[] pathX = new int[pointCount];
                        int[] pathY = new int[pointCount];

                        for (int i = 0; i < pointCount; ++i) {
                            pathX[i] = this.reader.intParam(2 + (i << 1));
                            pathY[i] = this.reader.intParam(3 + (i << 1));
                        }

                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.setPath(pathX, pathY, this.reader.intParam(12));
                                CameraEffects.pendingCount = i;
                                break;
                            }
                        }
                        break;
                    }
                    // Sends a unit to a point as op 15 does, without the camera phases.
                    case 67: {
                        int id = this.reader.intParam(0);
                        int x = this.reader.intParam(1);
                        int y = this.reader.intParam(2);
                        int speed = this.reader.intParam(3);
                        int delay = this.reader.intParam(4);
                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.walkTo(x, y, delay, speed);
                                CameraEffects.pendingCount = i;
                                break;
                            }
                        }
                        break;
                    }
                    // Moves a unit by direction as op 16 does, without the camera phases.
                    case 68: {
                        int id = this.reader.intParam(0);
                        int dir = this.reader.intParam(2);
                        int distance = this.reader.intParam(3);
                        int speed = this.reader.intParam(4);
                        int length = scene.units.length;

                        for (int i = 0; i < length; ++i) {
                            Actor actor;
                            if ((actor = scene.units[i]).kind != 1 && actor.bodyBox.extra == id) {
                                actor.walkTo(dir, distance, speed, true);
                                CameraEffects.pendingCount = i;
                                break;
                            }
                        }
                        break;
                    }
                    // Starts a fade toward param 0 with the level reset to 0. Op 70 only sets
                    // fading and keeps the current level and target.
                    case 69:
                        CameraEffects.fadeTarget = this.reader.intParam(0);
                        CameraEffects.fading = true;
                        CameraEffects.fadeLevel = 0;
                        break;
                    case 70:
                        CameraEffects.fading = true;
                        break;
                    // Sets up a camera path of param 0 points, read as pairs from params 1 and 2
                    // upward, with step param 11 and the camera starting at the player. pathIndex
                    // is reset to 0 so followPath starts at the first point.
                    case 71: {
                        CameraEffects.enabled = true;
                        int pointCount = this.reader.intParam(0);
                        int[] pathX = new int[pointCount];
                        int[] pathY = new int[pointCount];

                        for (int i = 0; i < pointCount; ++i) {
                            pathX[i] = this.reader.intParam(1 + (i << 1));
                            pathY[i] = this.reader.intParam(1 + (i << 1) + 1);
                        }

                        CameraEffects.moveStep = this.reader.intParam(11);
                        // Writes the chosen camera step to standard output on every op 71.
                        System.out.println("ScriptData.S_moveCameraSpeed=" + CameraEffects.moveStep);
                        CameraEffects.curX = scene.player.posX;
                        CameraEffects.curY = scene.player.posY;
                        CameraEffects.pathIndex = 0;
                        CameraEffects.pathX = pathX;
                        CameraEffects.pathY = pathY;
                        break;
                    }
                    // Clears the flagTable entry at GameState.selectedItem when that index lies
                    // within the table. An index out of range is skipped, and the op still
                    // finishes.
                    case 72:
                        if (GameState.selectedItem < GameState.flagTable.length && GameState.selectedItem >= 0) {
                            GameState.flagTable[GameState.selectedItem] = false;
                        }

                        this.opDone = true;
                        break;
                    // Flag 0 sets the ally's facing from param 1 and flag 2 sets the partner's
                    // facing from param 3, each with the matching idle animation. A facing outside
                    // 1 to 4 still sets facing but leaves animId unchanged.
                    case 73:
                        if (this.reader.flag(0)) {
                            scene.ally.facing = this.reader.intParam(1);
                            switch (this.reader.intParam(1)) {
                                case 1:
                                    scene.ally.animId = scene.ally.idleUp;
                                    break;
                                case 2:
                                    scene.ally.animId = scene.ally.idleDown;
                                    break;
                                case 3:
                                    scene.ally.animId = scene.ally.idleLeft;
                                    break;
                                case 4:
                                    scene.ally.animId = scene.ally.idleRight;
                            }
                        }

                        if (this.reader.flag(2)) {
                            scene.partner.facing = this.reader.intParam(3);
                            switch (this.reader.intParam(3)) {
                                case 1:
                                    scene.partner.animId = scene.partner.idleUp;
                                    break;
                                case 2:
                                    scene.partner.animId = scene.partner.idleDown;
                                    break;
                                case 3:
                                    scene.partner.animId = scene.partner.idleLeft;
                                    break;
                                case 4:
                                    scene.partner.animId = scene.partner.idleRight;
                            }
                        }

                        this.opDone = true;
                        break;
                    // Marks the first unit whose id equals param 0 as scripted with effect frame
                    // param 1, and records the id in CameraEffects.selected. Op 75 removes the
                    // mark by the same id lookup.
                    case 74:
                        CameraEffects.selected = this.reader.intParam(0);

                        for (int i = 0; i < scene.units.length; ++i) {
                            if (scene.units[i].bodyBox.extra == CameraEffects.selected) {
                                scene.units[i].scripted = true;
                                scene.units[i].effectFrame = this.reader.intParam(1);
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    case 75:
                        CameraEffects.selected = this.reader.intParam(0);

                        for (int i = 0; i < scene.units.length; ++i) {
                            if (scene.units[i].bodyBox.extra == CameraEffects.selected) {
                                scene.units[i].scripted = false;
                                break;
                            }
                        }

                        this.opDone = true;
                        break;
                    // Finishes at once without reading any parameter.
                    case 76:
                        this.opDone = true;
                        break;
                    case 77:
                        GameState.debugMode = true;
                        GameState.paused = true;
                        GameState.frameCounter = 2;
                        if (MainMenu.musicOn) {
                            Engine.getInstance().stopMusic();
                        }

                        this.opDone = true;
                        break;
                    // Ops 78 and 79 set and clear GameState.invincible and finish at once.
                    case 78:
                        GameState.invincible = true;
                        this.opDone = true;
                        break;
                    case 79:
                        GameState.invincible = false;
                        this.opDone = true;
                        break;
                    // Unknown opcodes do nothing here and stay pending. The default branch of
                    // processWait finishes them on the next call.
                    default:
                        break;
                }

            }
        }
    }
}
