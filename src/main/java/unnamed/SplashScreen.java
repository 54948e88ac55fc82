/*
 * Plays the startup logos listed in /sys/m.ps, then switches to scene 2. load reads the logo list
 * and display times and loads images and animations into separate arrays. paint does all the work:
 * it shows the images from the last listed to the first, each for its frame count and then a grid
 * fade, and then plays the animations the same way, last first. handleInput and update are empty,
 * so the sequence advances only through paint calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Scene {
    private boolean loaded = false;
    private int unused = 0;
    /**
     * Advance pattern for animations: a frame advances on a paint call whose entry is 1, and with
     * {1} every call advances.
     */
    private int[] frameSchedule = {1};
    private int frameCounter = 0;
    /**
     * The fade squares grow by 1 per paint, then shrink by 1 once this turns to -1.
     */
    private int fadeStep = 1;
    private int squareWidth = 0;
    private int squareHeight = 0;

    private Image[] images;
    private AnimPlayer[] animations;
    private int[] durations;

    private int imageCount;
    private int animationCount;
    private boolean fading = false;

    public final void load() {
        String path = "/sys/m.ps";
        String content = GameUtil.readTextResource(path);
        String[] logoList = GameUtil.getSplitValues(content, "logo");
        // Without a logo list the splash is skipped.
        if (logoList == null) {
            Game.instance.setScene((byte) 2, true);
            return;
        }

        int[] logoTimes = GameUtil.getIntArray(content, "logoTime");
        // Display times are padded with the first time until there is one per logo.
        while (logoTimes.length < logoList.length) {
            logoTimes = GameUtil.appendInt(logoTimes, logoTimes[0]);
        }

        durations = new int[logoTimes.length];

        // The first pass only counts images and animations to size the arrays; the counters are
        // then reset and reused as fill indexes in the second pass.
        for (int i = 0; i < logoList.length; i++) {
            String file = logoList[i];
            if (file.endsWith(".ps") || file.endsWith(".png") || file.endsWith(".jpg")) {
                imageCount++;
            } else if (file.endsWith(".ani")) {
                animationCount++;
            }
        }

        if (imageCount > 0) {
            images = new Image[imageCount];
            imageCount = 0;
        }

        if (animationCount > 0) {
            animations = new AnimPlayer[animationCount];
            animationCount = 0;
        }

        for (int i = 0; i < logoList.length; i++) {
            String file = logoList[i];
            if (file.endsWith(".ps") || file.endsWith(".png") || file.endsWith(".jpg")) {
                try {
                    images[imageCount] = GameUtil.loadImage(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Durations are stored by image index but taken from the time at the logo's
                // position in the full list.
                durations[imageCount] = logoTimes[i];
                imageCount++;
            } else if (file.endsWith(".ani")) {
                if (animations[animationCount] == null) {
                    // Animation files are opened as /sys followed by the listed name, with /sys/
                    // as the resource folder and debug turned on.
                    animations[animationCount] = new AnimPlayer(new StringBuffer("/sys").append(file).toString(), "/sys/");
                    animations[animationCount].enableDebug(true);
                }
                animationCount++;
            }
        }

        loaded = true;
    }

    public final void unload() {
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                if (animations[i] != null) {
                    animations[i].release();
                }
            }
        }
        images = null;
    }

    public final void handleInput() {
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        if (!loaded) {
            return;
        }

        Engine.drawBackground(g, 0);
        if (imageCount > 0) {
            // A white 240 by 320 fill goes behind the centered image.
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(images[imageCount - 1], Engine.getWidth() >> 1, Engine.getHeight2() >> 1, 3);

            // The current image's duration counts down once per paint, and the fade starts when it
            // reaches 0.
            if (durations[imageCount - 1] <= 0) {
                fading = true;
            } else {
                durations[imageCount - 1]--;
            }

            // Fade: a black square grows from the top-left of every 10 px cell, 1 px per paint. At
            // 9 the step turns to -1 and imageCount drops, so the next image appears under the
            // shrinking squares. Below 0 everything resets and that image's countdown begins.
            if (fading) {
                int block = 10;
                g.setColor(0);

                for (int row = 0; row < Engine.getHeight2() / block + 1; row++) {
                    for (int col = 0; col < Engine.getWidth() / block + 1; col++) {
                        g.fillRect(col * block, row * block, squareWidth, squareHeight);
                    }
                }

                squareWidth += fadeStep;
                squareHeight += fadeStep;

                if (squareWidth >= 9) {
                    fadeStep = -1;
                    imageCount--;
                }

                if (squareWidth < 0) {
                    squareWidth = 0;
                    squareHeight = 0;
                    fadeStep = 1;
                    fading = false;
                }
            }
        } else if (animationCount > 0) {
            // Animations run from the last listed; when one reaches its last frame the next one
            // down plays, and after the final one the scene changes to 2.
            animations[animationCount - 1].draw(g, 0, Engine.getWidth() >> 1, Engine.getHeight2() >> 1, false);
            frameCounter++;
            if (frameSchedule[frameCounter % frameSchedule.length] == 1) {
                animations[animationCount - 1].advanceFrame(0);
                if (animations[animationCount - 1].isLastFrame(0)) {
                    animationCount--;
                }
            }
        } else {
            Game.instance.setScene((byte) 2, true);
        }
    }
}
