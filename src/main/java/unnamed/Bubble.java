/*
 * Models one boss projectile or hazard whose behaviour is chosen by kind: 1 is a ball that wanders
 * and rebounds inside the camera bounds, 2 is a ball that flies to one of three fixed points,
 * sinks for a while and explodes, 3 is a splash fragment, and 4 is a vertical column of hazard
 * frames. The constructor picks the animation or image and the starting velocity for each kind.
 * updateAndDraw, called once per frame, first draws at world position minus camera offset and
 * then, unless the game is paused, moves, collides and applies damage. Instances live in the
 * shared GameState.skillList: two colliding kind-1 balls add twelve kind-3 splashes there, and an
 * exploding kind-2 ball adds a kind-4 column. Player hits push an Effect to GameState.eventList
 * and a FloatingEffect to GameState.messageQueue, and clearing alive ends an instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble {
   private int posX;//气泡座标
   private int posY;
   private int velX;//速度
   private int velY;
   private int kind;//气泡种类
   private Image image;         //气泡图片
   private AnimPlayer animation; //动画
   private int animFrame;       //当前动画动作编号

   /**
    * Indexed by the splash number 0 to 11, passed as targetIndex for kind 3, so the twelve
    * splashes from one collision fly up, down, right and left, then in eight diagonal directions,
    * each at about 6 pixels per frame.
    */
   private int[] velXTable = { 0, 0, 6, -6, -5, -3, -3, -5, 5, 3, 3, 5 }; //速度参数表，用于气泡爆炸后溅射
   private int[] velYTable = { -6, 6, 0, 0, -3, -5, 5, 3, 3, 5, -5, -3 };

   boolean alive;

   //三收魔灵球目标座标
   private int[] targetXs = { 55, 195, 340 };
   /**
    * Kind 2 flies to the point at targetIndex, 0 to 2; kind 4 uses targetYs[0] as the top row of
    * its column.
    */
   private int[] targetYs = { 145, 145, 145 };

   private boolean arrived;     //已经到达目标座标
   private int waitTimer;       //停留计时器
   private int targetIndex;     //目标索引

   /**
    * Damage before the player's defense is subtracted; splashes get an eighth of the power of the
    * ball that spawned them.
    */
   private int power;           //当前气泡威力
   /**
    * Both boxes are x, y, width, height arrays taken from the player during the unpaused update.
    */
   private short[] playerRect;  //动作矩形区域
   private short[] sideRect;    //侧滚翻动作矩形区域

   /**
    * targetIndex is a target point for kind 2 and a splash direction for kind 3, and other kinds
    * ignore it; any other kind gets no animation or velocity, only alive set.
    */
   public Bubble(int posX, int posY, int kind, int targetIndex, int power) {
      this.power = power;
      this.kind = kind;
      this.posX = posX;
      this.posY = posY;

      //根据气泡种类不同来初始化
      switch (kind) {
      case 1:
         //魔灵球初始化
         this.animation = new AnimPlayer("/roleAndMap/boss5bubble1.ani",
               "/roleAndMap/");
         this.animFrame = 0;

         //运动方向完全随机
         this.velX = (GameUtil.randomInt(0, 10) > 5 ? 1 : -1)
               * GameUtil.randomInt(3, 5);
         // velY always starts downward, while velX took a random sign from a coin flip on
         // randomInt(0, 10).
         this.velY = GameUtil.randomInt(3, 5);

         break;
      case 2:
         //魔灵球初始化
         this.animation = new AnimPlayer("/roleAndMap/boss5bubble2.ani",
               "/roleAndMap/");
         this.animFrame = 0;

         //朝指定目标点飞行
         this.targetIndex = targetIndex;
         // Each axis gets a share of 10 in proportion to its distance, using integer division;
         // e.g. from (200, 45) to target 0 at (55, 145), dx is -145, dy is 100 and their sum is
         // 245, so velX = 10 * (14500 / 245 = 59) / 100 = 5 with sign -1, and velY = 10 * 40 / 100
         // = 4. The distance sum is a divisor, so the start must differ from the target.
         int targetX = this.targetXs[targetIndex];
         int targetY = this.targetYs[targetIndex];
         this.velX = 10
               * (Math.abs(targetX - posX) * 100
               / (Math.abs(targetX - posX) + Math.abs(targetY - posY))) / 100
               * (targetX - posX > 0 ? 1 : targetX - posX < 0 ? -1 : 0);
         this.velY = 10
               * (Math.abs(targetY - posY) * 100
               / (Math.abs(targetX - posX) + Math.abs(targetY - posY))) / 100
               * (targetY - posY > 0 ? 1 : targetY - posY < 0 ? -1 : 0);

         // Kind 2 goes from flying, to sinking while waitTimer counts down, to exploding once
         // animFrame becomes 1.
         this.arrived = false;
         break;
      case 3:
         //溅射结果初始化
         if (GameState.frameImage == null) {
            try {
               GameState.frameImage = GameUtil
                     .loadImage("/roleAndMap/panxie3.ps");
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }

         this.image = GameState.frameImage;

         //应用速度参数
         this.velX = velXTable[targetIndex];
         this.velY = velYTable[targetIndex];
         break;
      case 4:
         this.animation = new AnimPlayer("/roleAndMap/xianjing_bing.ani",
               "/roleAndMap/");
         this.animFrame = 0;
         break;
      default:
         break;
      }

      this.alive = true;
   }

   /**
    * Drawing continues while GameState.paused is set; only movement, collision, damage and
    * animation advance stop. Dead instances return at once and are neither drawn nor updated.
    */
   public final void updateAndDraw(Graphics graphics, BattleScene state) {
      if (!this.alive)
         return;

      //绘图阶段，不涉及到正式逻辑
      switch (kind) {
      case 1:
         //魔灵球
         if (this.animation != null) {
            Camera camera = state.getCamera();
            // World position minus the camera offset gives the screen position.
            this.animation.draw(graphics, this.animFrame, posX - camera.x, posY
                  - camera.y, false);
         }
         break;
      case 2:
         //魔灵球
         if (this.animation != null) {
            Camera camera = state.getCamera();
            this.animation.draw(graphics, this.animFrame, posX - camera.x, posY
                  - camera.y, false);
         }
         break;
      case 3:
         //溅射
         graphics.drawImage(this.image, posX - state.getCamera().x,
               posY - state.getCamera().y, Graphics.TOP | Graphics.LEFT);
         break;
      case 4:
         if (this.animation != null) {
            // Draws the hazard column every 50 pixels from the first target row down to the camera
            // height, the same rows the damage loop checks.
            for (int y = targetYs[0]; y < state.getCamera().height; y += 50) {
               this.animation.draw(graphics, this.animFrame, posX
                     - state.getCamera().x, y - state.getCamera().y, false);
            }
         }
      default:
         break;
      }

      if (!GameState.paused) {
         //设置主角被攻击矩形区域
         this.playerRect = state.player.getBox(2);
         switch (this.kind) {
         case 1:
            //魔灵球
            //与魔灵球的碰撞检测
            for (int i = 0; i < GameState.skillList.size(); i++) {
               // A bubble does not collide with itself.
               if (((Bubble) GameState.skillList.elementAt(i)).kind == 1
                     && ((Bubble) GameState.skillList.elementAt(i)).alive
                     && GameState.skillList.elementAt(i) != this
                     && GameUtil.overlaps(this.posX, this.posY, 30, 30,
                           ((Bubble) GameState.skillList.elementAt(i)).posX,
                           ((Bubble) GameState.skillList.elementAt(i)).posY,
                           30, 30)) {
                  //如果还活着，那么双方都要被销毁
                  this.alive = false;
                  ((Bubble) GameState.skillList.elementAt(i)).alive = false;

                  //在他们中间产生12个溅射来
                  for (int ii = 0; ii < 12; ii++) {
                     // Only another alive kind-1 ball counts as a hit. Twelve kind-3 splashes
                     // appear at the midpoint with direction indices 0 to 11 and an eighth of this
                     // power; e.g. balls at (100, 50) and (140, 90) with power 80 give splashes at
                     // (120, 70) with power 10. They are appended to the list being scanned, and
                     // the break ends the scan after the first pair.
                     GameState.skillList.addElement(new Bubble(
                           (((Bubble) GameState.skillList.elementAt(i)).posX + this.posX) / 2,
                           (((Bubble) GameState.skillList.elementAt(i)).posY + this.posY) / 2,
                           3, ii, this.power / 8));
                  }
                  break;
               }
            }

            //与主角的碰撞
            if (this.playerRect != null
                  && this.alive
                  && !GameState.isLoading
                  && GameState.lastSlot <= 0
                  && GameUtil.overlaps(this.playerRect[0],
                        this.playerRect[1], this.playerRect[2],
                        this.playerRect[3], this.posX, this.posY, 30, 30)) {

               // Every kind uses the same hit sequence: an Effect at the centre of the player's
               // box, a dodge roll, then damage. The whole check is skipped while
               // GameState.isLoading is set or lastSlot is above zero.
               GameState.eventList.addElement(new Effect(
                     this.playerRect[0] + (this.playerRect[2] / 2),
                     this.playerRect[1] + (this.playerRect[3] / 2), 0));
               // randomInt(0, 10000) % 1000 gives a value under 1000, which is compared with the
               // player's dodge capped at 900, so dodge works as a chance in thousandths that
               // stays at about 90 percent or less.
               if ((GameUtil.randomInt(0, 10000) % 1000) <= (state.player.getDodge() >= 900 ? 900
                     : state.player.getDodge())) {//闪避
                  GameState.messageQueue.addElement(new FloatingEffect(
                        state.player.posX, state.player.posY - 40, 0, 1));

               } else {    //没闪避     
                  // Damage is power minus defense, floored at zero; e.g. power 80 against defense
                  // 30 takes 50 hp, and a zero result shows the same floating effect as a dodge.
                  int damage = this.power - state.player.getDefense() >= 0 ? this.power
                        - state.player.getDefense()
                        : 0;
                  if (damage > 0) {
                     // While invincible is set the effect still shows, but no hp is lost.
                     if (!GameState.invincible)
                        state.player.hp -= damage;
                     GameState.messageQueue.addElement(new FloatingEffect(
                           state.player.posX, state.player.posY - 40, damage, 4));
                  } else {
                     GameState.messageQueue.addElement(new FloatingEffect(
                           state.player.posX, state.player.posY - 40, 0, 1));
                  }
               }
               // A ball that reaches the player is spent whether or not the hit was dodged.
               this.alive = false;
            }

            //侧翻检测
            this.sideRect = state.player.getBox(4);
            if (this.sideRect != null
                  && this.alive
                  //与魔灵球的碰撞检测
                  && GameUtil.overlaps(this.sideRect[0], this.sideRect[1],
                        this.sideRect[2], this.sideRect[3], this.posX,
                        this.posY, 30, 30)) {
               //按主角朝向反弹气泡
               switch (state.player.facing) {
               case 1:
                  //向上弹开
                  this.velY = -Math.abs(this.velY);
                  this.velX = -this.velX;
                  break;
               case 2:
                  //向下弹开
                  this.velY = Math.abs(this.velY);
                  this.velX = -this.velX;
                  break;
               case 3:
                  //向左弹开
                  this.velX = -Math.abs(this.velX);
                  this.velY = -this.velY;
                  break;
               case 4:
                  //向右弹开
                  this.velX = Math.abs(this.velX);
                  this.velY = -this.velY;
                  break;
               }

            }

            //碰撞检测
            if (this.posX + this.velX <= 0) {
               this.velX = -this.velX;
            } else if ((this.posX + 30 + this.velX) >= state.getCamera().width) {
               this.velX = -this.velX;
            } else if (this.posY + this.velY <= 0) {
               this.velY = -this.velY;
            } else if ((this.posY + 30 + this.velY) >= state.getCamera().height) {
               this.velY = -this.velY;
            }

            //移动
            this.posX += this.velX;
            this.posY += this.velY;
            // The animation advances only on even engine frames, half the rate of kinds 2 and 4.
            if (this.animation != null
                  && Engine.getInstance().getFrameCount() % 2 == 0) {
               this.animation.advanceFrame(this.animFrame);
            }

            this.sideRect = null;
            this.playerRect = null;

            break;
         case 2:
            //收魔灵球，已经到达目标点，不再移动
            if (!this.arrived) {
               //移动
               if (this.posX != this.targetXs[this.targetIndex]
                     || this.posY != this.targetYs[this.targetIndex]) {
                  //X方向
                  if (this.posX != this.targetXs[this.targetIndex]) {
                     this.posX += this.velX;
                     // Each axis snaps to the target once a step reaches or passes it, or at once
                     // when that axis speed is zero. Integer rounding can make it zero: dx 5 and
                     // dy 200 give 10 * (500 / 205 = 2) / 100 = 0, so posX jumps straight to the
                     // target.
                     if ((this.velX > 0 && this.posX >= this.targetXs[this.targetIndex])
                           || (this.velX < 0 && this.posX <= this.targetXs[this.targetIndex])
                           || this.velX == 0) {
                        this.posX = this.targetXs[this.targetIndex];
                     }
                  }
                  //Y方向
                  if (this.posY != this.targetYs[this.targetIndex]) {
                     this.posY += this.velY;
                     if ((this.velY > 0 && this.posY >= this.targetYs[this.targetIndex])
                           || (this.velY < 0 && this.posY <= this.targetYs[this.targetIndex])
                           || this.velY == 0) {
                        this.posY = this.targetYs[this.targetIndex];
                     }
                  }

                  //已经到达
                  if (this.posY == this.targetYs[this.targetIndex]
                        && this.posX == this.targetXs[this.targetIndex]) {
                     // After arrival the ball sinks 4 pixels a frame for waitTimer + 1 frames;
                     // e.g. a timer of 30 moves it down 124 pixels before the explosion starts.
                     this.velX = 0;
                     this.velY = 4;
                     this.arrived = true;
                     this.waitTimer = GameUtil.randomInt(20, 40);
                  }
               }
            } else {
               //在最底部等待
               if (this.waitTimer >= 0) {
                  this.posY += this.velY;
                  this.waitTimer--;
               }
               //等待时间过去，气泡开始爆炸
               else {
                  // The guard makes resetSequence run only once, when sequence 1 begins.
                  if (this.animFrame != 1) {
                     this.animFrame = 1;
                     this.animation.resetSequence(this.animFrame, 0);
                  }
               }
            }

            //播放爆炸动画
            if (this.animation != null) {
               // When sequence 1 shows its last frame, the ball dies and leaves a kind-4 column at
               // its own position with the same power, and the camera shakes for 10 ticks.
               if (this.animFrame == 1
                     && this.animation.isLastFrame(this.animFrame)) {
                  this.alive = false;
                  GameState.skillList.addElement(new Bubble(this.posX,
                        this.posY, 4, 0, this.power));

                  //boss技能镜头抖动
                  CameraEffects.shaking = true;
                  CameraEffects.shakeTicks = 10;
               }

               this.animation.advanceFrame(this.animFrame);
            }
            break;
         case 3:
            //溅射
            this.posX += this.velX;
            this.posY += this.velY;

            //与主角的碰撞
            if (this.playerRect != null
                  && !GameState.isLoading
                  && GameState.lastSlot <= 0
                  && GameUtil.overlaps(this.playerRect[0],
                        this.playerRect[1], this.playerRect[2],
                        this.playerRect[3], this.posX, this.posY,
                        this.image.getWidth(), this.image.getHeight())) {

               GameState.eventList.addElement(new Effect(
                     this.playerRect[0] + (this.playerRect[2] / 2),
                     this.playerRect[1] + (this.playerRect[3] / 2), 0));
               if ((GameUtil.randomInt(0, 10000) % 1000) <= (state.player.getDodge() >= 900 ? 900
                     : state.player.getDodge())) {//闪避
                  GameState.messageQueue.addElement(new FloatingEffect(
                        state.player.posX, state.player.posY - 40, 0, 1));
               } else {    //没闪避     
                  int damage = this.power - state.player.getDefense() >= 0 ? this.power
                        - state.player.getDefense()
                        : 0;
                  if (damage > 0) {
                     if (!GameState.invincible)
                        state.player.hp -= damage;
                     GameState.messageQueue.addElement(new FloatingEffect(
                           state.player.posX, state.player.posY - 40, damage, 4));
                  } else {
                     GameState.messageQueue.addElement(new FloatingEffect(
                           state.player.posX, state.player.posY - 40, 0, 1));
                  }
               }
               this.alive = false;
            }

            //越界去掉
            if (this.posX < 0 || this.posX > state.getCamera().width
                  || this.posY < 0 || this.posY > state.getCamera().height) {
               // The camera width and height bound the area a splash may live in; leaving it in
               // any direction ends the splash.
               this.alive = false;
               return;
            }
            break;
         case 4:
            // Each row from targetYs[0] in steps of 50 below the camera height has a 40 by 60 box
            // centred on posX with the row as its bottom edge; e.g. a camera height of 400 gives
            // rows 145, 195, 245, 295, 345 and 395. The loop does not stop at the first
            // overlapping row.
            if (this.playerRect != null && this.alive && !GameState.isLoading
                  && GameState.lastSlot <= 0) {
               for (int y = this.targetYs[0]; y < state.getCamera().height; y += 50) {
                  if (GameUtil.overlaps(this.playerRect[0],
                        this.playerRect[1], this.playerRect[2],
                        this.playerRect[3], this.posX - 20, y - 60, 40, 60)) {
                     GameState.eventList.addElement(new Effect(
                           this.playerRect[0] + (this.playerRect[2] / 2),
                           this.playerRect[1] + (this.playerRect[3] / 2), 0));
                     if ((GameUtil.randomInt(0, 10000) % 1000) <= (state.player.getDodge() >= 900 ? 900
                           : state.player.getDodge())) {//闪避
                        GameState.messageQueue.addElement(new FloatingEffect(
                              state.player.posX, state.player.posY - 40, 0, 1));
                     } else {    //没闪避     
                        int damage = this.power - state.player.getDefense() >= 0 ? this.power
                              - state.player.getDefense()
                              : 0;
                        if (damage > 0) {
                           if (!GameState.invincible)
                              state.player.hp -= damage;
                           GameState.messageQueue.addElement(new FloatingEffect(
                                 state.player.posX,
                                 state.player.posY - 40, damage, 4));
                        } else {
                           GameState.messageQueue.addElement(new FloatingEffect(
                                 state.player.posX,
                                 state.player.posY - 40, 0, 1));
                        }
                     }
                  }
               }
            }
            // The column never moves and lasts for one pass of its animation.
            if (this.animation.isLastFrame(this.animFrame)) {
               this.alive = false;
            }
            this.animation.advanceFrame(this.animFrame);
            break;
         default:
            break;
         }
      }
   }
}
