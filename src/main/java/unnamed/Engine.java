/*
 * Runs the game's fixed-rate main loop on its own thread and exposes shared engine services such
 * as key queries, screen size, music and hide/show hooks. The single instance is built when the
 * class loads. Its constructor creates the canvas and the Game scene, publishes that scene as
 * Game.instance, loads timestamps and selects scene 1. start shows the canvas and launches run,
 * which each frame updates the current screen, handles its input, repaints synchronously and then
 * sleeps out the rest of the frame. stop ends the loop, after which run calls main.quit on the
 * engine thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import main.Main;

public final class Engine implements Runnable {
   /**
    * Created eagerly when the class loads, and the constructor is private, so the scene setup and
    * console message run exactly once.
    */
   private static Engine instance = new Engine();
   /**
    * stop may be called from another thread while run reads this flag, so volatile makes the
    * change visible and the loop ends on its next check.
    */
   private volatile boolean running;
   private boolean debug;
   /**
    * Updated only when debug is set, and read by the debug overlay.
    */
   private int fps;
   // frame duration in milliseconds
   private int frameMillis;
   private Main main;
   private int frameCount;
   private boolean paused;
   private InputHandler inputHandler;
   private Game scene;
   public GameCanvas canvas;

   public static Engine getInstance() {
      return instance;
   }

   private Engine() {
      this.debug = true;
      // 80 ms per frame targets 1000 / 80 = 12 frames per second after integer division.
      this.frameMillis = 80;
      this.inputHandler = InputHandler.getInstance();
      this.canvas = new GameCanvas(this);
      // debug ends up false here, so neither the fps tracking in run nor the memory overlay in
      // renderOverlay runs.
      this.debug = false;
      this.frameCount = 0;
      this.scene = new Game();
      Game.instance = this.scene;
      GameState.getInstance().loadTimestamps();
      this.scene.setScene((byte) 1, true);
      System.out.println("engine start!!!");
   }

   public final void start(Main main) {
      this.main = main;
      Display.getDisplay(this.main).setCurrent(this.canvas);
      (new Thread(this)).start();
   }

   public final void run() {
      this.running = true;
      this.scene.engineThread = Thread.currentThread();

      while (this.running) {
         ++this.frameCount;
         long startTime = System.currentTimeMillis();
         if (this.scene != null && this.scene.getCurrentScreen() != null) {
            this.scene.getCurrentScreen().update();
            this.scene.getCurrentScreen().handleInput();
         }
         // serviceRepaints blocks until the queued paint completes, so painting never overlaps the
         // next update and elapsed includes the paint time.
         this.canvas.repaint();
         this.canvas.serviceRepaints();
         long elapsed = System.currentTimeMillis() - startTime;
         // If a frame takes longer than frameMillis, it does not sleep and the loop falls behind
         // without catching up.
         long sleepTime = this.frameMillis - elapsed;
         // Example: a 30 ms frame sleeps 80 - 30 = 50 ms, while a 95 ms frame gives -15 and skips
         // the sleep.
         if (sleepTime > 0L) {
            try {
               Thread.sleep(sleepTime);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         if (this.debug) {
            // A frame that finished within budget reports the capped rate 1000 / 80 = 12, and a
            // slower one reports its real rate, so 125 ms gives 8. An elapsed time of 0 takes the
            // first branch, so the division never sees zero.
            if (this.frameMillis > elapsed) {
               this.fps = 1000 / this.frameMillis;
            } else {
               this.fps = (int)(1000L / elapsed);
            }
         }
      }
      main.quit();
   }

   public final int getFrameMillis() {
      return this.frameMillis;
   }

   public static int getWidth() {
      return GameCanvas.screenWidth;
   }

   public static int getHeight2() {
      return GameCanvas.screenHeight;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
   }

   public final boolean hasInput() {
      if (this.paused) {
         return false;
      } else {
         // keyState is a bitmask shared with GameCanvas, and any set bit counts as input.
         return GameCanvas.keyState != 0;
      }
   }

   public final boolean isKeyPressed(int key) {
      if (this.paused) {
         return false;
      } else {
         return (GameCanvas.keyState & key) != 0;
      }
   }

   /**
    * Tests one key mask and, on a hit, clears the whole keyState, so every other held key is
    * dropped too and the same press is not seen twice.
    */
   public final boolean consumeKey(int key) {
      if (this.paused) {
         return false;
      } else {
         boolean pressed;
         if (pressed = (GameCanvas.keyState & key) != 0) {
            GameCanvas.keyState = 0;
         }
         return pressed;
      }
   }

   /**
    * Unlike the queries above, this clears keys even while paused.
    */
   public static void clearInput() {
      GameCanvas.keyState = 0;
   }

   public final void stop() {
      this.running = false;
   }

   /**
    * Paints the current screen first. In debug mode it then draws total, free and used heap in KB
    * in red, on three rows one font height apart at the top left, with the fps right-aligned 5
    * pixels from the right edge.
    */
   final void renderOverlay(Graphics graphics) {
      if (this.scene != null && this.scene.getCurrentScreen() != null) {
         this.scene.getCurrentScreen().paint(graphics);
      }
      if (this.debug) {
         Graphics overlay = graphics;
         Engine engine = this;
         long l = Runtime.getRuntime().totalMemory() / 1024L;
         long l1 = Runtime.getRuntime().freeMemory() / 1024L;
         long l2 = l - l1;
         overlay.setColor(0xff0000);
         overlay.drawString(new StringBuffer("\u603b\u5185\u5b58\uff1a").append(l).append("k").toString(), 0, 0, 0);
         overlay.drawString(new StringBuffer("\u5269\u4f59\u5185\u5b58\uff1a").append(l1).append("k").toString(), 0, overlay.getFont().getHeight(), 0);
         overlay.drawString(new StringBuffer("\u5df2\u7528\u5185\u5b58\uff1a").append(l2).append("k").toString(), 0, overlay.getFont().getHeight() << 1, 0);
         String s = new StringBuffer("FPS\uff1a").append(engine.fps).toString();
         overlay.drawString(s, GameCanvas.screenWidth - overlay.getFont().stringWidth(s) - 5, 0, 0);
      }
   }

   public final void debugLog(String s) {
      if (this.debug) {
         System.out.println(s);
      }
   }

   /**
    * Resets the clip to the full screen before filling it black, so a clip left by earlier drawing
    * cannot shrink the clear. The int argument is not read.
    */
   public static void drawBackground(Graphics graphics, int unused) {
      graphics.setColor(0);
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   public final int getFrameCount() {
      return this.frameCount;
   }

   /**
    * Passes -1 to play, whatever duration is given.
    */
   public final void playMusic(String path, int duration) {
      this.inputHandler.play(path, -1);
   }

   public final void stopMusic() {
      this.inputHandler.stop();
   }

   public final void onHide() {
      if (MainMenu.musicOn) {
         instance.inputHandler.stop();
      }
      // The branch runs only when debugMode is not already set, so a second hide does not reset
      // frameCounter again.
      if (BattleScene.inBattle && !GameState.debugMode) {
         GameState.debugMode = true;
         GameState.paused = true;
         GameState.frameCounter = 1;
      }
   }

   public final void onShow() {
      // Restarts GameState.startMusicPath on return, but only outside battle and when music is
      // enabled.
      if (!BattleScene.inBattle && MainMenu.musicOn) {
         instance.playMusic(GameState.startMusicPath, -1);
      }
   }
}
