/*
 * Holds the per-frame camera and screen effects of a battle scene as shared static state. It
 * covers camera stepping toward a target or along a waypoint path, a screen shake done by
 * translating the Graphics origin, a fade level, a set of delayed and repeating animation effects,
 * and stepping the partner and ally actors to a destination. Each method advances its effect by
 * one step per call. The boolean methods report when that effect has finished, so each needs
 * calling repeatedly, once a frame, until it returns true. Other code sets the public fields
 * directly before starting an effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CameraEffects
{
  public static boolean       enabled;
  public static int           curX;
  public static int           curY;
  public static int           targetX;
  public static int           targetY;
  /**
   * Distance curX and curY move per call of moveCamera or followPath, applied on each axis. With
   * 0, neither method ever reaches a target that differs from the current position.
   */
  public static int           moveStep;
  /**
   * Parallel waypoint arrays. pathY must be at least as long as pathX, because pathX.length alone
   * decides when the path ends; pathIndex is the waypoint currently being approached.
   */
  public static int[]         pathX;
  public static int[]         pathY;
  public static int           pathIndex;
  public static int           shakeTicks;
  public static boolean       shaking;
  /**
   * Fixed distance applied on each axis by applyShake; the four frame patterns push the origin
   * toward each diagonal in turn.
   */
  private static int          shakeOffset;
  public static int           pendingCount;
  public static boolean       paused;
  public static boolean       loading;
  
  public static boolean       fading;
  public static int           fadeLevel;
  public static int           fadeTarget;
  public static int           selected;
  public static boolean       locked;
  public static boolean       lockPlayer;
  public static boolean       lockAlly;
  public static boolean       lockPartner;
  public static int           frameCounter;
  public static int           warpMapId;
  public static int           warpX;
  public static int           warpY;
  public static int           warpFacing;
  public static int           enemyCount;
  /**
   * Parallel per-slot arrays: effectX through effectDelay must each be at least as long as
   * effects, which drawEffects iterates over.
   */
  public static AnimPlayer[]  effects;
  public static int[]         effectX;
  public static int[]         effectY;
  public static int[]         effectFrame;
  public static int[]         effectRepeats;
  public static boolean[]     effectActive;
  public static int[]         effectDelay;
  /**
   * Distance an actor moves per call on each axis in stepSprite and stepSpriteAnimated.
   */
  public static int           spriteStep;
  
  static {
    CameraEffects.shakeTicks = -1;
    CameraEffects.shaking = false;
    CameraEffects.shakeOffset = 2;
    CameraEffects.fading = false;
    CameraEffects.fadeLevel = 0;
    CameraEffects.fadeTarget = 0;
    CameraEffects.selected = -1;
    CameraEffects.locked = false;
    CameraEffects.frameCounter = 0;
  }
  
  /**
   * Moves curX and curY by moveStep toward targetX and targetY, each axis independently, clamping
   * to the target instead of overshooting. For example curX 10, targetX 17, moveStep 5 gives 15,
   * then 17, after which X stays put; on a diagonal move the shorter axis therefore finishes
   * first.
   */
  public static void moveCamera() {
    if (CameraEffects.curX < CameraEffects.targetX) {
      CameraEffects.curX += CameraEffects.moveStep;
      if (CameraEffects.curX >= CameraEffects.targetX) {
        CameraEffects.curX = CameraEffects.targetX;
      }
    }
    else if (CameraEffects.curX > CameraEffects.targetX) {
      CameraEffects.curX -= CameraEffects.moveStep;
      if (CameraEffects.curX <= CameraEffects.targetX) {
        CameraEffects.curX = CameraEffects.targetX;
      }
    }
    if (CameraEffects.curY < CameraEffects.targetY) {
      CameraEffects.curY += CameraEffects.moveStep;
      if (CameraEffects.curY >= CameraEffects.targetY) {
        CameraEffects.curY = CameraEffects.targetY;
      }
    }
    else if (CameraEffects.curY > CameraEffects.targetY) {
      CameraEffects.curY -= CameraEffects.moveStep;
      if (CameraEffects.curY <= CameraEffects.targetY) {
        CameraEffects.curY = CameraEffects.targetY;
      }
    }
  }
  
  // Steps toward the current path point; returns true once the last point is reached.
  public static boolean followPath() {
    // Uses the same clamped per-axis step as moveCamera, aimed at waypoint pathIndex instead of
    // the target.
    if (CameraEffects.curX < CameraEffects.pathX[CameraEffects.pathIndex]) {
      CameraEffects.curX += CameraEffects.moveStep;
      if (CameraEffects.curX >= CameraEffects.pathX[CameraEffects.pathIndex]) {
        CameraEffects.curX = CameraEffects.pathX[CameraEffects.pathIndex];
      }
    }
    else if (CameraEffects.curX > CameraEffects.pathX[CameraEffects.pathIndex]) {
      CameraEffects.curX -= CameraEffects.moveStep;
      if (CameraEffects.curX <= CameraEffects.pathX[CameraEffects.pathIndex]) {
        CameraEffects.curX = CameraEffects.pathX[CameraEffects.pathIndex];
      }
    }
    if (CameraEffects.curY < CameraEffects.pathY[CameraEffects.pathIndex]) {
      CameraEffects.curY += CameraEffects.moveStep;
      if (CameraEffects.curY >= CameraEffects.pathY[CameraEffects.pathIndex]) {
        CameraEffects.curY = CameraEffects.pathY[CameraEffects.pathIndex];
      }
    }
    else if (CameraEffects.curY > CameraEffects.pathY[CameraEffects.pathIndex]) {
      CameraEffects.curY -= CameraEffects.moveStep;
      if (CameraEffects.curY <= CameraEffects.pathY[CameraEffects.pathIndex]) {
        CameraEffects.curY = CameraEffects.pathY[CameraEffects.pathIndex];
      }
    }
    // pathIndex advances only when both axes sit exactly on the waypoint; movement toward the next
    // point starts on the following call, not in this one.
    if (CameraEffects.curY == CameraEffects.pathY[CameraEffects.pathIndex] && CameraEffects.curX == CameraEffects.pathX[CameraEffects.pathIndex]) {
      // Past the last waypoint the final point becomes targetX/targetY, so moveCamera holds the
      // camera there. pathIndex now equals pathX.length and must be reset before followPath is
      // called again.
      if (++CameraEffects.pathIndex >= CameraEffects.pathX.length) {
        CameraEffects.targetX = CameraEffects.pathX[CameraEffects.pathIndex - 1];
        CameraEffects.targetY = CameraEffects.pathY[CameraEffects.pathIndex - 1];
        return true;
      }
      return false;
    }
    else {
      return false;
    }
  }
  
  // While shaking, offsets the origin in a four-frame pattern; mode 0 applies the offset, other modes undo it.
  public static void applyShake(final Graphics graphics, final int n) {
    // Returning while paused skips both the apply and the undo call, so the origin stays balanced
    // and shakeTicks does not count down.
    if (GameState.paused) {
      return;
    }
    // A shakeTicks of -1 means the shake runs until shaking is cleared elsewhere. Any other value
    // counts down once a frame, on the apply call, so the undo call of that frame sees the same
    // state; the shake stops when it reaches 0.
    if (CameraEffects.shakeTicks != -1 && n == 0) {
      if (CameraEffects.shakeTicks > 0) {
        --CameraEffects.shakeTicks;
      }
      else {
        CameraEffects.shaking = false;
      }
    }
    // Apply and undo translate by opposite amounts for the same frame count, e.g. frame 8 applies
    // (+2,+2) and undo applies (-2,-2). The pair cancels only when both calls see the same frame
    // count and the same shaking flag.
    if (CameraEffects.shaking) {
      if (n == 0) {
        if (Engine.getInstance().getFrameCount() % 4 == 0) {
          graphics.translate(CameraEffects.shakeOffset, CameraEffects.shakeOffset);
          return;
        }
        if (Engine.getInstance().getFrameCount() % 4 == 1) {
          graphics.translate(-CameraEffects.shakeOffset, -CameraEffects.shakeOffset);
          return;
        }
        if (Engine.getInstance().getFrameCount() % 4 == 2) {
          graphics.translate(-CameraEffects.shakeOffset, CameraEffects.shakeOffset);
          return;
        }
        graphics.translate(CameraEffects.shakeOffset, -CameraEffects.shakeOffset);
        return;
      }
      else {
        if (Engine.getInstance().getFrameCount() % 4 == 0) {
          graphics.translate(-CameraEffects.shakeOffset, -CameraEffects.shakeOffset);
          return;
        }
        if (Engine.getInstance().getFrameCount() % 4 == 1) {
          graphics.translate(CameraEffects.shakeOffset, CameraEffects.shakeOffset);
          return;
        }
        if (Engine.getInstance().getFrameCount() % 4 == 2) {
          graphics.translate(CameraEffects.shakeOffset, -CameraEffects.shakeOffset);
          return;
        }
        graphics.translate(-CameraEffects.shakeOffset, CameraEffects.shakeOffset);
        return;
      }
    }
    else {
      // translate(0, 0) leaves the origin where it is.
      graphics.translate(0, 0);
    }
  }
  
  /**
   * Raises fadeLevel by 5 per call, clamped to fadeTarget, and reports whether the target has been
   * reached. With fadeTarget 12 from 0 it goes 5, 10, then 12, and that third call returns true. A
   * fadeLevel already at or above fadeTarget is left alone and returns true at once.
   */
  public static boolean fadeIn() {
    if (CameraEffects.fadeLevel < CameraEffects.fadeTarget) {
      CameraEffects.fadeLevel += 5;
      if (CameraEffects.fadeLevel >= CameraEffects.fadeTarget) {
        CameraEffects.fadeLevel = CameraEffects.fadeTarget;
      }
    }
    if (CameraEffects.fadeLevel >= CameraEffects.fadeTarget) {
      return true;
    }
    return false;
  }
  
  /**
   * Lowers fadeLevel by 5 per call, down to 0; at 0 it clears fading and returns true, so a level
   * of 12 takes three calls (7, 2, 0).
   */
  public static boolean fadeOut() {
    if (CameraEffects.fadeLevel > 0) {
      CameraEffects.fadeLevel -= 5;
      if (CameraEffects.fadeLevel <= 0) {
        CameraEffects.fadeLevel = 0;
      }
    }
    if (CameraEffects.fadeLevel <= 0) {
      CameraEffects.fading = false;
      return true;
    }
    return false;
  }
  
  /**
   * Advances every effect slot by one frame and draws the active ones at their world position
   * minus the scene camera. A null effects array makes this do nothing.
   */
  public static void drawEffects(final Graphics graphics, final BattleScene battleScene) {
    if (CameraEffects.effects != null) {
      for (int i = 0; i < CameraEffects.effects.length; ++i) {
        // Drawing starts only once effectDelay drops below 0, so a delay of d holds the slot back
        // for d+1 calls: delay 2 counts down through 2, 1, 0 and draws on the fourth call. The
        // countdown also runs for an inactive slot.
        if (CameraEffects.effectDelay[i] >= 0) {
          final int[] effectDelay = CameraEffects.effectDelay;
          final int n = i;
          --effectDelay[n];
        }
        else if (CameraEffects.effectActive[i]) {
          CameraEffects.effects[i].draw(graphics, CameraEffects.effectFrame[i], CameraEffects.effectX[i] - battleScene.getCamera().x, CameraEffects.effectY[i] - battleScene.getCamera().y, false);
          // Each time the last frame is drawn one repeat is used up, and the slot stops once
          // effectRepeats is 0 or below. So both 1 and 0 play the animation exactly once.
          if (CameraEffects.effects[i].isLastFrame(CameraEffects.effectFrame[i])) {
            final int[] effectRepeats = CameraEffects.effectRepeats;
            final int n2 = i;
            --effectRepeats[n2];
            if (CameraEffects.effectRepeats[i] <= 0) {
              CameraEffects.effectActive[i] = false;
            }
          }
          CameraEffects.effects[i].advanceFrame(CameraEffects.effectFrame[i]);
        }
      }
    }
  }
  
  /**
   * Returns true when no slot is flagged active, including for an empty array; a slot still
   * counting down its delay but flagged active counts as unfinished. effectActive must not be
   * null.
   */
  public static boolean effectsFinished() {
    for (int i = 0; i < CameraEffects.effectActive.length; ++i) {
      if (CameraEffects.effectActive[i]) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Both actors are stepped before the results are combined, so the ally still moves on a call
   * where the partner has not yet arrived; putting the two calls directly inside && would skip the
   * second.
   */
  public static boolean stepActorsAndFace(final BattleScene battleScene) {
    final boolean stepSpriteAnimated = stepSpriteAnimated(battleScene.partner, battleScene);
    final boolean stepSpriteAnimated2 = stepSpriteAnimated(battleScene.ally, battleScene);
    return stepSpriteAnimated && stepSpriteAnimated2;
  }
  
  /**
   * Same stepping as stepActorsAndFace, but arrival clears the actors' flags instead of setting an
   * idle animation.
   */
  public static boolean stepActors(final BattleScene battleScene) {
    final boolean stepSprite = stepSprite(battleScene.partner);
    final boolean stepSprite2 = stepSprite(battleScene.ally);
    return stepSprite && stepSprite2;
  }
  
  /**
   * Moves a pathing actor one spriteStep diagonally toward (spareInt1, spareInt2). Returns true on
   * arrival, or at once when the actor is not pathing. facing picks the signs: 1 decreases x and
   * y, 2 increases x and decreases y, 3 decreases x and increases y, 4 increases both; any other
   * value moves nothing.
   */
  private static boolean stepSprite(final Actor actor) {
    if (actor.pathing) {
      // Each clamp only checks the direction that facing moves in, so a destination on the other
      // side is snapped to at once. For facing 1 from posX 10 toward 50 with step 4, the step
      // gives 6, which is <= 50, so posX becomes 50.
      switch (actor.facing) {
        case 1: {
          actor.posX -= CameraEffects.spriteStep;
          if (actor.posX <= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY -= CameraEffects.spriteStep;
          if (actor.posY <= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 2: {
          actor.posX += CameraEffects.spriteStep;
          if (actor.posX >= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY -= CameraEffects.spriteStep;
          if (actor.posY <= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 3: {
          actor.posX -= CameraEffects.spriteStep;
          if (actor.posX <= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY += CameraEffects.spriteStep;
          if (actor.posY >= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 4: {
          actor.posX += CameraEffects.spriteStep;
          if (actor.posX >= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY += CameraEffects.spriteStep;
          if (actor.posY >= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
      }
      // Arrival clears needsInit and active but leaves pathing set, so later calls clamp the actor
      // back onto the destination and keep returning true.
      if (actor.posX == actor.spareInt1 && actor.posY == actor.spareInt2) {
        actor.needsInit = false;
        actor.active = false;
        return true;
      }
      return false;
    }
    else {
      return true;
    }
  }
  
  /**
   * Moves the actor exactly as stepSprite does; on arrival it sets an idle animation instead of
   * clearing flags.
   */
  private static boolean stepSpriteAnimated(final Actor actor, final BattleScene battleScene) {
    if (actor.pathing) {
      switch (actor.facing) {
        case 1: {
          actor.posX -= CameraEffects.spriteStep;
          if (actor.posX <= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY -= CameraEffects.spriteStep;
          if (actor.posY <= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 2: {
          actor.posX += CameraEffects.spriteStep;
          if (actor.posX >= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY -= CameraEffects.spriteStep;
          if (actor.posY <= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 3: {
          actor.posX -= CameraEffects.spriteStep;
          if (actor.posX <= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY += CameraEffects.spriteStep;
          if (actor.posY >= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
        case 4: {
          actor.posX += CameraEffects.spriteStep;
          if (actor.posX >= actor.spareInt1) {
            actor.posX = actor.spareInt1;
          }
          actor.posY += CameraEffects.spriteStep;
          if (actor.posY >= actor.spareInt2) {
            actor.posY = actor.spareInt2;
            break;
          }
          break;
        }
      }
      if (actor.posX == actor.spareInt1 && actor.posY == actor.spareInt2) {
        // On arrival the actor takes the animation matching the player's facing.
        switch (battleScene.player.facing) {
          case 1: {
            actor.animId = actor.idleUp;
            break;
          }
          case 2: {
            actor.animId = actor.idleDown;
            break;
          }
          case 3: {
            actor.animId = actor.idleLeft;
            break;
          }
          case 4: {
            actor.animId = actor.idleRight;
            break;
          }
        }
        // A player facing outside 1 to 4 leaves animId unchanged but still reports arrival.
        return true;
      }
      return false;
    }
    else {
      return true;
    }
  }
}
