/*
 * Runs the title scene as a three-stage state machine kept in the static state field: a music
 * prompt (0), an intro text that scrolls upward (1), and the main menu (2). load reads the menu
 * labels, the help text and any extra link entries from resource files, then loads the images and
 * animations; unload drops them again. handleInput, update and paint all branch on state. In stage
 * 2 they also branch on the label at selectedIndex, so the wheel, save-slot picker, sound
 * settings, help, about and exit screens are chosen by string comparison, not by index. state,
 * musicOn and soundOptions are static, so they keep their values across unload and a later load.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Main;

public final class MainMenu
implements Scene {
    /**
     * Current stage: 0 is the music prompt, 1 the scrolling intro, 2 the menu. It is static and
     * load never resets it, so the scene resumes in whatever stage it was left.
     */
    private static byte state = 0;
    /**
     * Replaced in load by the addMenuLink value from /sys/m.ps. It is opened by openUrl for added
     * menu entries and on the second exit confirmation.
     */
    private String serviceUrl = "www.baidu.com";
    /**
     * Labels shown on the wheel, in wheel order. Every screen choice in stage 2 compares these
     * strings against fixed labels, so renaming an entry in /menu/menu.ps changes which branch it
     * reaches.
     */
    private String[] menuItems;
    private TextBox helpPanel;
    /**
     * Static copy of the help text read in load, kept after unload nulls the panel.
     */
    public static String helpText;
    private TextBox aboutPanel;
    /**
     * Entry the wheel currently points at. It moves with wraparound over menuItems.length.
     */
    private int menuIndex;
    /**
     * Entry whose sub-screen is open. Setting it back to 0 returns to the wheel view, as long as
     * entry 0 carries the new-game label that the wheel branch tests for.
     */
    private int selectedIndex;
    /**
     * Holds one label that reads as either the music-on or the music-off text. handleInput flips
     * it by comparing it with the on-variant.
     */
    private static String[] soundOptions;
    public static boolean musicOn;
    /**
     * Always ends up 0, because the cycling code wraps it over soundOptions.length, which is 1.
     */
    private int soundOptionIndex = 0;
    /**
     * Save slot highlighted on the load screen, 0 or 1.
     */
    private int recordIndex = 0;
    private Image logoImage;
    private Image frameImage;
    private Image arrowImage;
    private Image selectedBgImage;
    private Image menuSheet;
    private Image otherMenuImage;
    /**
     * Arrow animation drawn under the wheel. update drives its timing and idleTicks gates its
     * drawing.
     */
    private AnimPlayer jianAnim;
    private String[] tipLines;
    /**
     * Wheel animation. Sequence 0 plays for a backward move and sequence 1 for a forward move, as
     * picked by wheelDirection.
     */
    private AnimPlayer wheelAnim;
    private int wheelDirection;
    /**
     * While true, paint shows the wheel animation advancing and hides the label sprite until the
     * last frame is reached.
     */
    private boolean wheelSpinning = false;
    private String[] introLines;
    private Image introImage;
    /**
     * Vertical offset of the intro text in pixels. update lowers it by 1 each tick; at -320 the
     * scene moves to stage 2.
     */
    private int scrollOffset;
    /**
     * 0 shows the exit confirmation; 1 shows the follow-up screen, where either soft key stops the
     * engine.
     */
    private int exitStage = 0;
    private Image exitBackground;
    /**
     * Starts at 20 so the first update in stage 2 pushes it to 21, letting the arrow animation
     * play and draw right away.
     */
    private int idleTicks = 20;

    static {
        // The static defaults are music off with the on-label in the single sound slot. Stage 0
        // input then sets both to match the player's answer.
        musicOn = false;
        String[] options = new String[1];
        soundOptions = options;
        options[0] = "\u97f3\u4e50\uff1a\u5f00";
    }

    public final void load() {
        // Loads the save timestamps first, because the slot0Year and slot1Year checks further down
        // decide whether the second menu entry is kept.
        GameState.getInstance().loadTimestamps();
        this.menuIndex = 0;
        this.selectedIndex = 0;
        String text = GameUtil.readTextResource("/menu/menu.ps");
        // Menu labels are the lines between the menuItem: and menuItemEnd markers of
        // /menu/menu.ps. Help text comes from the same file between help: and helpEnd.
        this.menuItems = GameUtil.getLines(text, "menuItem:", "menuItemEnd");
        String helpText = GameUtil.substringBetween(text, "help:", "helpEnd");
        // The panel starts at (25, 25) and is Engine.getWidth()-50 wide and Engine.getHeight2()-80
        // tall. With a 240 wide, 320 high screen it is 190 by 240 pixels. The about panel uses the
        // same box.
        this.helpPanel = new TextBox(25, 25, Engine.getWidth() - 10 - 40, Engine.getHeight2() - 60 - 20);
        this.helpPanel.addText(helpText);
        MainMenu.helpText = helpText;
        // 255|65280|16711680 is 0xFFFFFF, which is white. The same expression sets white text
        // everywhere in this class.
        this.helpPanel.setTextColor(255 | 65280 | 16711680);
        String sysConfig = GameUtil.readTextResource("/sys/m.ps");
        String message = "MM-\u540d\u5c06\u4e09\u56fd\nMM\u7248\u672c\uff1a 4.0.0\n\u7248\u6743 2011\n\u53d1\u884c\u5546\uff1a\n\u661f\u6cb3\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a\n010-00000000\n\u5ba2\u670demail\uff1a\nservice@publisher.example\n\u611f\u8c22\u60a8\u7684\u652f\u6301!\n\n";
        this.aboutPanel = new TextBox(25, 25, Engine.getWidth() - 10 - 40, Engine.getHeight2() - 60 - 20);
        this.aboutPanel.addText(message);
        this.aboutPanel.setTextColor(255 | 65280 | 16711680);
        // The link address comes from the addMenuLink key of /sys/m.ps and overwrites the default
        // in the field initializer.
        this.serviceUrl = GameUtil.getConfigValue(sysConfig, "addMenuLink");
        String[] addedItems;
        // Each addMenu value is inserted into menuItems through insertBeforeSettings. An added
        // label that matches none of the six known labels gets the otherMenuImage sprite on the
        // wheel and opens serviceUrl when confirmed. The image is reloaded once per added entry,
        // and a load failure is only printed.
        if ((addedItems = GameUtil.getSplitValues(sysConfig, "addMenu")) != null) {
            for (int i = 0; i < addedItems.length; ++i) {
                this.menuItems = GameUtil.insertBeforeSettings(this.menuItems, addedItems[i]);
                try {
                    this.otherMenuImage = GameUtil.loadImage("/sys/otherMenu.ps");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        message = "(\u5173\u95ed\u6e38\u620f\u97f3\u4e50\uff0c\u53ef\u4ee5\u63d0\u9ad8\u6e38\u620f\u901f\u5ea6)";
        this.tipLines = null;
        // The tip is wrapped to 150 pixels per line. Stage 0 paint draws these lines outlined
        // around the vertical centre of the screen.
        this.tipLines = GameUtil.wrapText(message, 150);
        // This runs after the added entries are inserted, so position 1 here is counted in the
        // extended list. With no save in either slot, entry 1 is removed. Otherwise the wheel
        // starts on entry 1 instead of 0.
        if (GameState.getInstance().slot0Year <= 0 && GameState.getInstance().slot1Year <= 0) {
            this.menuItems = GameUtil.removeAt(this.menuItems, 1);
        } else {
            this.menuIndex = 1;
        }
        // All images and both animations share one try block. An exception stops the remaining
        // loads and leaves those fields null; it is only printed.
        try {
            this.logoImage = GameUtil.loadImage("/menu/fengmian.ps");
            this.frameImage = GameUtil.loadImage("/menu/fengmian2.ps");
            this.arrowImage = GameUtil.loadImage("/menu/fengmian3.ps");
            this.selectedBgImage = GameUtil.loadImage("/menu/fengmian4.ps");
            this.menuSheet = GameUtil.loadImage("/menu/fengmian5.ps");
            this.exitBackground = GameUtil.loadImage("/menu/backGround.png");
            this.jianAnim = new AnimPlayer("/menu/jian.ani", "/menu/");
            this.wheelAnim = new AnimPlayer("/menu/zhuanpan.ani", "/menu/");
            this.wheelSpinning = false;
            this.introImage = GameUtil.loadImage("/menu/cg2.ps");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The intro story text is wrapped to the screen width minus 20 pixels. Stage 1 paint
        // scrolls these lines.
        this.introLines = GameUtil.wrapText("\u4e1c\u6c49\u672b\u5e74\uff0c\u5929\u4e0b\u5927\u4e71\uff0c\u7fa4\u96c4\u5e76\u8d77\uff0c\u8c6a\u6770\u8f88\u51fa\u3002\u6218\u4e71\u7684\u534e\u590f\u795e\u5dde\uff0c\u4e0d\u4f46\u8981\u906d\u53d7\u751f\u7075\u6d82\u70ad\uff0c\u8fd8\u6b63\u53d7\u5230\u4e00\u4e2a\u6765\u81ea\u4e1c\u65b9\u7684\u52bf\u529b\u4fb5\u88ad\u3002\u90a3\u4e2a\u52bf\u529b\u884c\u4e8b\u5341\u5206\u8be1\u79d8\uff0c\u5e76\u4e14\u4ed6\u4eec\u7684\u4f5c\u4e3a\u4ee4\u5f97\u6574\u4e2a\u4e16\u95f4\u5c40\u52bf\u5f00\u59cb\u6e10\u6e10\u504f\u79bb\u5929\u547d\u7684\u8f68\u9053\u3002\u5929\u795e\u7acb\u5373\u6d3e\u9063\u9752\u9f99\u4e0b\u51e1\u6b62\u4e71\u2026\u2026", Engine.getWidth() - 20);
    }

    /**
     * Releases the two animations and drops every image and text reference. It does not reset
     * state, selectedIndex or the static sound fields.
     */
    public final void unload() {
        this.menuItems = null;
        this.helpPanel = null;
        this.aboutPanel = null;
        this.logoImage = null;
        this.frameImage = null;
        this.arrowImage = null;
        this.selectedBgImage = null;
        this.menuSheet = null;
        this.otherMenuImage = null;
        // release is called on both animations. This assumes load reached their construction.
        this.jianAnim.release();
        this.tipLines = null;
        this.wheelAnim.release();
        this.introImage = null;
        this.introLines = null;
        this.exitBackground = null;
    }

    /**
     * Processes at most one action per call. Each branch tests key masks in a fixed order and
     * stops at the first consumeKey that returns true, so the order of the tests decides which key
     * wins when several are pending.
     */
    public final void handleInput() {
        MainMenu menu;
        switch (MainMenu.state) {
            // Music prompt: 131072 or 32|65536 starts the start track looping (-1) and marks music
            // on. 262144 leaves the music silent and marks it off. All three move to the intro.
            case 0: {
                if (Engine.getInstance().consumeKey(131072)) {
                    MainMenu.state = 1;
                    Engine.getInstance().playMusic(GameState.startMusicPath, -1);
                    MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5f00";
                    MainMenu.musicOn = true;
                } else if (Engine.getInstance().consumeKey(262144)) {
                    MainMenu.state = 1;
                    MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5173";
                    MainMenu.musicOn = false;
                } else if (Engine.getInstance().consumeKey(32 | 65536)) {
                    MainMenu.state = 1;
                    Engine.getInstance().playMusic(GameState.startMusicPath, -1);
                    MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5f00";
                    MainMenu.musicOn = true;
                }
                // Reset on every call while the prompt is shown, so the intro always starts
                // scrolling from offset 0.
                this.scrollOffset = 0;
                break;
            }
            case 1: {
                // Key 262144 skips the intro. clearInput drops any other pending keys so they are
                // not read by the menu on the next tick. Without the key, update moves to stage 2
                // once scrollOffset reaches -320.
                if (Engine.getInstance().consumeKey(262144)) {
                    MainMenu.state = 2;
                    Engine.clearInput();
                    break;
                }
                break;
            }
            case 2: {
                menu = this;
                // The root wheel is active when the open entry carries the new-game label.
                // Up-style keys move one entry back and down-style keys one forward, wrapping at
                // both ends. Example with 6 entries: from index 0, back goes to 5; from index 5,
                // forward goes to 0.
                if (menu.menuItems[menu.selectedIndex].equals("\u5f00\u59cb\u6e38\u620f")) {
                    if (Engine.getInstance().consumeKey(16384 | 4096 | 16 | 4)) {
                        --menu.menuIndex;
                        if (menu.menuIndex < 0) {
                            menu.menuIndex = menu.menuItems.length - 1;
                        }
                        // Starts the spin by restarting the chosen sequence at frame 0. paint then
                        // advances it and clears wheelSpinning at its last frame.
                        menu.wheelSpinning = true;
                        menu.wheelDirection = 0;
                        menu.wheelAnim.resetSequence(menu.wheelDirection, 0);
                        break;
                    }
                    if (Engine.getInstance().consumeKey(8192 | 256 | 64 | 32768)) {
                        ++menu.menuIndex;
                        if (menu.menuIndex >= menu.menuItems.length) {
                            menu.menuIndex = 0;
                        }
                        menu.wheelSpinning = true;
                        menu.wheelDirection = 1;
                        menu.wheelAnim.resetSequence(menu.wheelDirection, 0);
                        break;
                    }
                    // Confirm dispatches on the label under the wheel. The new-game label starts
                    // scene 3 as a fresh game (firstVisit true, resumeFromSave false). The load,
                    // settings, help and about labels open their sub-screen by copying menuIndex
                    // into selectedIndex. The exit label stops the engine at once, without the
                    // exit confirmation screen that handleInput also contains.
                    if (Engine.getInstance().consumeKey(65536 | 32 | 131072)) {
                        MainMenu current = menu;
                        if (menu.menuItems[current.menuIndex].equals("\u5f00\u59cb\u6e38\u620f")) {
                            GameState.firstVisit = true;
                            GameState.resumeFromSave = false;
                            Game.instance.setScene((byte)3, true);
                            break;
                        }
                        if (current.menuItems[current.menuIndex].equals("\u8bfb\u53d6\u6e38\u620f")) {
                            current.selectedIndex = current.menuIndex;
                            break;
                        }
                        if (current.menuItems[current.menuIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
                            current.selectedIndex = current.menuIndex;
                            break;
                        }
                        if (current.menuItems[current.menuIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
                            current.selectedIndex = current.menuIndex;
                            break;
                        }
                        if (current.menuItems[current.menuIndex].equals("\u6e38\u620f\u5173\u4e8e")) {
                            current.selectedIndex = current.menuIndex;
                            break;
                        }
                        if (current.menuItems[current.menuIndex].equals("\u9000\u51fa\u6e38\u620f")) {
                            Engine.getInstance().stop();
                            break;
                        }
                        // any other entry is an added link item
                        // Every label not matched above opens the configured address. openUrl also
                        // stops the engine.
                        openUrl(current.serviceUrl);
                    }
                    break;
                }
                // Save-slot picker. Both direction masks toggle recordIndex between 0 and 1,
                // because there are only two slots.
                if (menu.menuItems[menu.selectedIndex].equals("\u8bfb\u53d6\u6e38\u620f")) {
                    if (Engine.getInstance().consumeKey(4096 | 4)) {
                        --menu.recordIndex;
                        if (menu.recordIndex < 0) {
                            menu.recordIndex = 1;
                            break;
                        }
                        break;
                    }
                    if (Engine.getInstance().consumeKey(8192 | 16)) {
                        ++menu.recordIndex;
                        if (menu.recordIndex > 1) {
                            menu.recordIndex = 0;
                            break;
                        }
                        break;
                    }
                    // Confirm loads the highlighted slot only when its year is above 0. An empty
                    // slot ignores the key, and the screen stays open.
                    if (Engine.getInstance().consumeKey(65536 | 32)) {
                        if (menu.recordIndex == 0) {
                            if (GameState.getInstance().slot0Year > 0) {
                                GameState.firstVisit = false;
                                GameState.resumeFromSave = true;
                                // saveSlot, firstVisit=false and resumeFromSave=true are set
                                // before setScene(3), so scene 3 sees the resume request when it
                                // loads.
                                GameState.saveSlot = menu.recordIndex;
                                Game.instance.setScene((byte)3, true);
                                break;
                            }
                            break;
                        }
                        if (menu.recordIndex == 1 && GameState.getInstance().slot1Year > 0) {
                            GameState.firstVisit = false;
                            GameState.resumeFromSave = true;
                            GameState.saveSlot = menu.recordIndex;
                            Game.instance.setScene((byte)3, true);
                            break;
                        }
                        break;
                    }
                    // Key 131072 repeats the confirm logic above, so either soft key can load a
                    // save.
                    if (Engine.getInstance().consumeKey(131072)) {
                        if (menu.recordIndex == 0) {
                            if (GameState.getInstance().slot0Year > 0) {
                                GameState.firstVisit = false;
                                GameState.resumeFromSave = true;
                                GameState.saveSlot = menu.recordIndex;
                                Game.instance.setScene((byte)3, true);
                                break;
                            }
                            break;
                        }
                        if (menu.recordIndex == 1 && GameState.getInstance().slot1Year > 0) {
                            GameState.firstVisit = false;
                            GameState.resumeFromSave = true;
                            GameState.saveSlot = menu.recordIndex;
                            Game.instance.setScene((byte)3, true);
                            break;
                        }
                        break;
                    }
                    // Back closes the picker and resets the highlight to slot 0 for the next
                    // visit.
                    if (Engine.getInstance().consumeKey(262144)) {
                        menu.selectedIndex = 0;
                        menu.recordIndex = 0;
                        break;
                    }
                    break;
                }
                // Settings screen. 131072 and 65536|32 both toggle the single music option. The
                // current label text, not musicOn, decides which way the toggle goes.
                if (menu.menuItems[menu.selectedIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
                    if (Engine.getInstance().consumeKey(131072)) {
                        switch (menu.soundOptionIndex) {
                            case 0: {
                                if (MainMenu.soundOptions[0].equals("\u97f3\u4e50\uff1a\u5f00")) {
                                    MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5173";
                                    // Turning music off calls stopMusic. Turning it on restarts
                                    // the start track through playMusic.
                                    Engine.getInstance().stopMusic();
                                    MainMenu.musicOn = false;
                                    break;
                                }
                                MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5f00";
                                Engine.getInstance().playMusic(GameState.startMusicPath, -1);
                                MainMenu.musicOn = true;
                            }
                        }
                    } else if (Engine.getInstance().consumeKey(262144)) {
                        menu.selectedIndex = 0;
                    } else if (Engine.getInstance().consumeKey(65536 | 32)) {
                        switch (menu.soundOptionIndex) {
                            case 0: {
                                if (MainMenu.soundOptions[0].equals("\u97f3\u4e50\uff1a\u5f00")) {
                                    MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5173";
                                    Engine.getInstance().stopMusic();
                                    MainMenu.musicOn = false;
                                    break;
                                }
                                MainMenu.soundOptions[0] = "\u97f3\u4e50\uff1a\u5f00";
                                Engine.getInstance().playMusic(GameState.startMusicPath, -1);
                                MainMenu.musicOn = true;
                            }
                        }
                    } else if (Engine.getInstance().consumeKey(8192 | 256)) {
                        ++menu.soundOptionIndex;
                        if (menu.soundOptionIndex >= MainMenu.soundOptions.length) {
                            menu.soundOptionIndex = 0;
                            break;
                        }
                        break;
                    } else if (Engine.getInstance().consumeKey(4096 | 4)) {
                        --menu.soundOptionIndex;
                        if (menu.soundOptionIndex < 0) {
                            menu.soundOptionIndex = MainMenu.soundOptions.length - 1;
                        }
                    }
                    break;
                }
                // Help screen. Up-style keys set scrollMode to -1 and down-style keys to -2, and
                // it falls back to 0 on a tick with neither. TextBox reads these values when it
                // paints.
                if (menu.menuItems[menu.selectedIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
                    if (Engine.getInstance().consumeKey(262144)) {
                        menu.selectedIndex = 0;
                        break;
                    }
                    if (Engine.getInstance().consumeKey(4096 | 4)) {
                        menu.helpPanel.scrollMode = -1;
                        break;
                    }
                    if (Engine.getInstance().consumeKey(8192 | 256)) {
                        menu.helpPanel.scrollMode = -2;
                        break;
                    }
                    if (menu.helpPanel == null) break;
                    menu.helpPanel.scrollMode = 0;
                    break;
                }
                // About screen. It uses the same scroll handling as help, applied to aboutPanel.
                if (menu.menuItems[menu.selectedIndex].equals("\u6e38\u620f\u5173\u4e8e")) {
                    if (Engine.getInstance().consumeKey(262144)) {
                        menu.selectedIndex = 0;
                        break;
                    }
                    if (Engine.getInstance().consumeKey(4096 | 4)) {
                        menu.aboutPanel.scrollMode = -1;
                        break;
                    }
                    if (Engine.getInstance().consumeKey(8192 | 256)) {
                        menu.aboutPanel.scrollMode = -2;
                        break;
                    }
                    if (menu.aboutPanel == null) break;
                    menu.aboutPanel.scrollMode = 0;
                    break;
                }
                // Exit screen, reached through selectedIndex only when the exit label is open as a
                // sub-screen. Stage 0 offers back (262144) or advance to stage 1 (131072).
                if (!menu.menuItems[menu.selectedIndex].equals("\u9000\u51fa\u6e38\u620f")) break;
                if (menu.exitStage == 0) {
                    if (Engine.getInstance().consumeKey(262144)) {
                        menu.selectedIndex = 0;
                        break;
                    }
                    if (!Engine.getInstance().consumeKey(131072)) break;
                    menu.exitStage = 1;
                    break;
                }
                // Stage 1: 262144 only stops the engine. 131072 stops it and then opens serviceUrl
                // through openUrl, which calls stop once more.
                if (Engine.getInstance().consumeKey(262144)) {
                    Engine.getInstance().stop();
                    break;
                }
                if (!Engine.getInstance().consumeKey(131072)) break;
                Engine.getInstance().stop();
                openUrl(menu.serviceUrl);
                break;
            }
        }
    }

    /**
     * Animation timing only. Stage 2 runs the arrow's idle cycle, and stage 1 scrolls the intro
     * and ends it on its own.
     */
    public final void update() {
        if (MainMenu.state == 2) {
            // hold the arrow animation on its first frame for a while after each cycle
            if (this.jianAnim.isLastFrame(0)) {
                this.idleTicks = 0;
            }
            this.jianAnim.advanceFrame(0);
            ++this.idleTicks;
            if (this.idleTicks < 20) {
                this.jianAnim.resetSequence(0, 0);
            }
        } else if (MainMenu.state == 1) {
            // One pixel per tick. The 320-tick limit ends the intro even if the player never
            // presses a key.
            --this.scrollOffset;
            if (this.scrollOffset <= -320) {
                MainMenu.state = 2;
            }
        }
    }

    /**
     * Draws the shared background, then the screen for the current stage. Outlined text is drawn
     * four times offset by 1 pixel left, right, up and down in a dark color, then once in the
     * foreground color at the exact position. Anchors come from the MIDP Graphics constants: 16|1
     * is TOP|HCENTER, 64|1 BASELINE|HCENTER, 64|4 BASELINE|LEFT, 64|8 BASELINE|RIGHT, 32|1
     * BOTTOM|HCENTER, and 3 is HCENTER|VCENTER.
     */
    public final void paint(Graphics g) {
        g.setFont(Fonts.defaultFont);
        Engine.drawBackground(g, 0);
        MainMenu mainMenu = this;
        switch (MainMenu.state) {
            case 0: {
                // The frame image is drawn bottom-centred with a wave effect, and the logo is
                // drawn top-centred above it. Stage 2 repeats this backdrop.
                WaveRenderer.drawWave(g, mainMenu.frameImage, false, 3, 0, 0, mainMenu.frameImage.getWidth(), mainMenu.frameImage.getHeight(), Engine.getWidth() >> 1, Engine.getHeight2(), 32 | 1);
                g.drawImage(mainMenu.logoImage, Engine.getWidth() >> 1, 0, 16 | 1);
                for (int i = 0; i < mainMenu.tipLines.length; ++i) {
                    g.setColor(214, 104, 14);
                    g.drawString(mainMenu.tipLines[i], (Engine.getWidth() >> 1) + 1, (Engine.getHeight2() >> 1) + i * Fonts.defaultFont.getHeight(), 16 | 1);
                    g.drawString(mainMenu.tipLines[i], (Engine.getWidth() >> 1) - 1, (Engine.getHeight2() >> 1) + i * Fonts.defaultFont.getHeight(), 16 | 1);
                    g.drawString(mainMenu.tipLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + i * Fonts.defaultFont.getHeight() + 1, 16 | 1);
                    g.drawString(mainMenu.tipLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + i * Fonts.defaultFont.getHeight() - 1, 16 | 1);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString(mainMenu.tipLines[i], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + i * Fonts.defaultFont.getHeight(), 16 | 1);
                }
                g.setColor(143, 37, 29);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", (Engine.getWidth() >> 1) + 1, (Engine.getHeight2() >> 1) - 10, 64 | 1);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", (Engine.getWidth() >> 1) - 1, (Engine.getHeight2() >> 1) - 10, 64 | 1);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + 1 - 10, 64 | 1);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - 1 - 10, 64 | 1);
                // The two answer labels sit in the bottom corners, 25 pixels in from the left and
                // right edges and 25 pixels above the bottom.
                g.drawString("\u662f", 25 + 1, Engine.getHeight2() - 5 - 20, 64 | 4);
                g.drawString("\u662f", 25 - 1, Engine.getHeight2() - 5 - 20, 64 | 4);
                g.drawString("\u662f", 25, Engine.getHeight2() - 5 - 20 + 1, 64 | 4);
                g.drawString("\u662f", 25, Engine.getHeight2() - 5 - 20 - 1, 64 | 4);
                g.drawString("\u5426", Engine.getWidth() - 5 - 20 + 1, Engine.getHeight2() - 5 - 20, 64 | 8);
                g.drawString("\u5426", Engine.getWidth() - 5 - 20 - 1, Engine.getHeight2() - 5 - 20, 64 | 8);
                g.drawString("\u5426", Engine.getWidth() - 5 - 20, Engine.getHeight2() - 5 - 20 + 1, 64 | 8);
                g.drawString("\u5426", Engine.getWidth() - 5 - 20, Engine.getHeight2() - 5 - 20 - 1, 64 | 8);
                g.setColor(255, 241, 242);
                g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - 10, 64 | 1);
                g.drawString("\u662f", 25, Engine.getHeight2() - 5 - 20, 64 | 4);
                g.drawString("\u5426", Engine.getWidth() - 5 - 20, Engine.getHeight2() - 5 - 20, 64 | 8);
                break;
            }
            case 1: {
                // The clip keeps the scrolling text below the intro image and 40 pixels above the
                // bottom edge. With the image 100 high and getHeight2() 320, text shows only in
                // rows 100 to 279.
                g.setClip(0, mainMenu.introImage.getHeight(), Engine.getWidth(), Engine.getHeight2() - mainMenu.introImage.getHeight() - 40);
                g.setColor(173 << 16 | 59 << 8 | 7);
                for (int i = 0; i < mainMenu.introLines.length; ++i) {
                    // Line i starts at getHeight2()-50+scrollOffset+i*fontHeight. As scrollOffset
                    // falls, all lines move up together through the clip.
                    g.drawString(mainMenu.introLines[i], Engine.getWidth() >> 1, Engine.getHeight2() - 50 + mainMenu.scrollOffset + i * Fonts.defaultFont.getHeight(), 64 | 1);
                }
                // The clip is restored to the full screen before the image and the prompt are
                // drawn, so they are not cut off by the text window.
                g.setClip(0, 0, Engine.getWidth(), Engine.getHeight2());
                g.drawImage(mainMenu.introImage, Engine.getWidth() >> 1, 0, 16 | 1);
                g.setColor(255 | 65280 | 16711680);
                g.drawString("\u53f3\u8f6f\u952e\u7ee7\u7eed", Engine.getWidth() >> 1, Engine.getHeight2() - 3, 64 | 1);
                break;
            }
            case 2: {
                WaveRenderer.drawWave(g, mainMenu.frameImage, false, 3, 0, 0, mainMenu.frameImage.getWidth(), mainMenu.frameImage.getHeight(), Engine.getWidth() >> 1, Engine.getHeight2(), 32 | 1);
                g.drawImage(mainMenu.logoImage, Engine.getWidth() >> 1, 0, 16 | 1);
                g.setFont(Fonts.defaultFont);
                if (mainMenu.menuItems[mainMenu.selectedIndex].equals("\u5f00\u59cb\u6e38\u620f")) {
                    g.drawImage(mainMenu.selectedBgImage, Engine.getWidth() >> 1, 0, 16 | 1);
                    // The wheel is drawn before the spin check. The frame is advanced here in
                    // paint, so the spin speed follows the paint rate, not update.
                    mainMenu.wheelAnim.draw(g, mainMenu.wheelDirection, Engine.getWidth() >> 1, Engine.getHeight2() + 5, false);
                    if (mainMenu.wheelSpinning) {
                        if (mainMenu.wheelAnim.isLastFrame(mainMenu.wheelDirection)) {
                            mainMenu.wheelSpinning = false;
                        } else {
                            mainMenu.wheelAnim.advanceFrame(mainMenu.wheelDirection);
                        }
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u5f00\u59cb\u6e38\u620f")) {
                        // menuSheet is six equal strips stacked vertically, one per known label.
                        // Strip k starts at k*(height/6). With a 180 pixel sheet each strip is 30
                        // high, so the label at strip 0 starts at y 0.
                        g.drawRegion(mainMenu.menuSheet, 0, 0, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u8bfb\u53d6\u6e38\u620f")) {
                        g.drawRegion(mainMenu.menuSheet, 0, mainMenu.menuSheet.getHeight() / 6, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
                        // Division binds tighter than the shift, so this is (height/6)<<1, that is
                        // strip 2. For the 180 pixel sheet it starts at y 60, and the <<2 case
                        // below starts at y 120.
                        g.drawRegion(mainMenu.menuSheet, 0, mainMenu.menuSheet.getHeight() / 6 << 1, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
                        g.drawRegion(mainMenu.menuSheet, 0, mainMenu.menuSheet.getHeight() / 6 * 3, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u6e38\u620f\u5173\u4e8e")) {
                        g.drawRegion(mainMenu.menuSheet, 0, mainMenu.menuSheet.getHeight() / 6 << 2, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else if (mainMenu.menuItems[mainMenu.menuIndex].equals("\u9000\u51fa\u6e38\u620f")) {
                        g.drawRegion(mainMenu.menuSheet, 0, mainMenu.menuSheet.getHeight() / 6 * 5, mainMenu.menuSheet.getWidth(), mainMenu.menuSheet.getHeight() / 6, 0, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    } else {
                        // Any label outside the six known ones, such as an entry added through
                        // addMenu, shows the single otherMenuImage instead of a sheet strip.
                        g.drawImage(mainMenu.otherMenuImage, Engine.getWidth() >> 1, Engine.getHeight2() - 20 + 5, 32 | 1);
                    }
                    g.drawImage(mainMenu.arrowImage, Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + 20 - 25, 16 | 1);
                    // Matches the hold in update: the arrow animation is drawn only after
                    // idleTicks passes 20.
                    if (mainMenu.idleTicks > 20) {
                        mainMenu.jianAnim.draw(g, 0, Engine.getWidth() >> 1, mainMenu.selectedBgImage.getHeight(), false);
                    }
                    break;
                }
                if (mainMenu.menuItems[mainMenu.selectedIndex].equals("\u8bfb\u53d6\u6e38\u620f")) {
                    g.setColor(110, 78, 71);
                    // The two slot boxes lie inside a 176 by 204 area centred on the screen, inset
                    // by 20 pixels, and 136 wide. With width 240 the x is (240-176)/2+20 = 52, and
                    // 52+136 = 188, so the box is centred on x 120. The second box is 80 pixels
                    // below the first.
                    g.fillRoundRect((Engine.getWidth() - 176) / 2 + 20, (Engine.getHeight2() - 204) / 2 + 29, 136, 72, 8, 8);
                    g.drawRoundRect((Engine.getWidth() - 176) / 2 + 20, (Engine.getHeight2() - 204) / 2 + 29, 136, 72, 8, 8);
                    g.fillRoundRect((Engine.getWidth() - 176) / 2 + 20, (Engine.getHeight2() - 204) / 2 + 109, 136, 72, 8, 8);
                    g.drawRoundRect((Engine.getWidth() - 176) / 2 + 20, (Engine.getHeight2() - 204) / 2 + 109, 136, 72, 8, 8);
                    // The inner box of the highlighted slot is filled yellow (250,241,9), and the
                    // other slot is filled tan.
                    if (mainMenu.recordIndex == 0) {
                        g.setColor(250, 241, 9);
                    } else {
                        g.setColor(196, 164, 118);
                    }
                    g.fillRoundRect((Engine.getWidth() - 176) / 2 + 21, (Engine.getHeight2() - 204) / 2 + 30, 134, 70, 8, 8);
                    g.drawRoundRect((Engine.getWidth() - 176) / 2 + 21, (Engine.getHeight2() - 204) / 2 + 30, 134, 70, 8, 8);
                    if (mainMenu.recordIndex == 1) {
                        g.setColor(250, 241, 9);
                    } else {
                        g.setColor(196, 164, 118);
                    }
                    g.fillRoundRect((Engine.getWidth() - 176) / 2 + 21, (Engine.getHeight2() - 204) / 2 + 110, 134, 70, 8, 8);
                    g.drawRoundRect((Engine.getWidth() - 176) / 2 + 21, (Engine.getHeight2() - 204) / 2 + 110, 134, 70, 8, 8);
                    g.setColor(0);
                    if (GameState.getInstance().slot0Year <= 0) {
                        g.drawString("\u65e0\u8bb0\u5f55", Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 60, 16 | 1);
                    } else {
                        // The date is drawn with a BASELINE anchor and the time with a TOP anchor
                        // at the same y. This puts the date just above the line and the time just
                        // below it. The parts are concatenated without zero padding.
                        g.drawString(String.valueOf(GameState.getInstance().slot0Year) + "/" + GameState.getInstance().slot0Month + "/" + GameState.getInstance().slot0Day, Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 60, 64 | 1);
                        g.drawString(String.valueOf(GameState.getInstance().slot0Hour) + ":" + GameState.getInstance().slot0Minute + ":" + GameState.getInstance().slot0Second, Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 60, 16 | 1);
                    }
                    if (GameState.getInstance().slot1Year <= 0) {
                        g.drawString("\u65e0\u8bb0\u5f55", Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 140, 16 | 1);
                    } else {
                        g.drawString(String.valueOf(GameState.getInstance().slot1Year) + "/" + GameState.getInstance().slot1Month + "/" + GameState.getInstance().slot1Day, Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 140, 64 | 1);
                        g.drawString(String.valueOf(GameState.getInstance().slot1Hour) + ":" + GameState.getInstance().slot1Minute + ":" + GameState.getInstance().slot1Second, Engine.getWidth() >> 1, (Engine.getHeight2() - 204) / 2 + 140, 16 | 1);
                    }
                    g.setColor(255 | 65280 | 16711680);
                    g.setColor(0);
                    // The confirm and back labels are outlined in the bottom-left and bottom-right
                    // corners 2 pixels from the edges. They match the two keys that handleInput
                    // accepts on this screen.
                    g.drawString("\u786e\u5b9a", 0 + 3, Engine.getHeight2() - 2, 64 | 4);
                    g.drawString("\u786e\u5b9a", 0 + 1, Engine.getHeight2() - 2, 64 | 4);
                    g.drawString("\u786e\u5b9a", 0 + 2, Engine.getHeight2() - 2 + 1, 64 | 4);
                    g.drawString("\u786e\u5b9a", 0 + 2, Engine.getHeight2() - 2 - 1, 64 | 4);
                    g.drawString("\u8fd4\u56de", Engine.getWidth() - 2 + 1, Engine.getHeight2() - 2, 64 | 8);
                    g.drawString("\u8fd4\u56de", Engine.getWidth() - 2 - 1, Engine.getHeight2() - 2, 64 | 8);
                    g.drawString("\u8fd4\u56de", Engine.getWidth() - 2, Engine.getHeight2() - 2 + 1, 64 | 8);
                    g.drawString("\u8fd4\u56de", Engine.getWidth() - 2, Engine.getHeight2() - 2 - 1, 64 | 8);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString("\u786e\u5b9a", 0 + 2, Engine.getHeight2() - 2, 64 | 4);
                    g.drawString("\u8fd4\u56de", Engine.getWidth() - 2, Engine.getHeight2() - 2, 64 | 8);
                    break;
                }
                if (mainMenu.menuItems[mainMenu.selectedIndex].equals("\u6e38\u620f\u8bbe\u7f6e")) {
                    g.setColor(0);
                    // Shows the single sound option centred on screen, with the current on or off
                    // text.
                    g.drawString(MainMenu.soundOptions[0], (Engine.getWidth() >> 1) + 1, Engine.getHeight2() >> 1, 64 | 1);
                    g.drawString(MainMenu.soundOptions[0], (Engine.getWidth() >> 1) - 1, Engine.getHeight2() >> 1, 64 | 1);
                    g.drawString(MainMenu.soundOptions[0], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + 1, 64 | 1);
                    g.drawString(MainMenu.soundOptions[0], Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - 1, 64 | 1);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString(MainMenu.soundOptions[0], Engine.getWidth() >> 1, Engine.getHeight2() >> 1, 64 | 1);
                    g.setColor(0);
                    g.drawString("开/关", 25 + 2, Engine.getHeight2() - 22, 64 | 4);
                    g.drawString("开/关", 25, Engine.getHeight2() - 22, 64 | 4);
                    g.drawString("开/关", 25 + 1, Engine.getHeight2() - 22 + 1, 64 | 4);
                    g.drawString("开/关", 25 + 1, Engine.getHeight2() - 22 - 1, 64 | 4);
                    g.drawString("返回", Engine.getWidth() - 26 + 1, Engine.getHeight2() - 22, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26 - 1, Engine.getHeight2() - 22, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 + 1, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 - 1, 64 | 8);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString("开/关", 25 + 1, Engine.getHeight2() - 22, 64 | 4);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22, 64 | 8);
                    break;
                }
                if (mainMenu.menuItems[mainMenu.selectedIndex].equals("\u6e38\u620f\u5e2e\u52a9")) {
                    g.setColor(0);
                    // The help panel draws its own text. The scroll mode set in handleInput is
                    // read by TextBox.
                    mainMenu.helpPanel.paint(g, false);
                    g.setColor(0);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 + 1, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 - 1, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26 + 1, Engine.getHeight2() - 22, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26 - 1, Engine.getHeight2() - 22, 64 | 8);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22, 64 | 8);
                    break;
                }
                if (mainMenu.menuItems[mainMenu.selectedIndex].equals("\u6e38\u620f\u5173\u4e8e")) {
                    g.setColor(255 | 65280 | 16711680);
                    mainMenu.aboutPanel.paint(g, false);
                    g.setColor(0);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 + 1, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22 - 1, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26 + 1, Engine.getHeight2() - 22, 64 | 8);
                    g.drawString("返回", Engine.getWidth() - 26 - 1, Engine.getHeight2() - 22, 64 | 8);
                    g.setColor(255 | 65280 | 16711680);
                    g.drawString("返回", Engine.getWidth() - 26, Engine.getHeight2() - 22, 64 | 8);
                    break;
                }
                if (!mainMenu.menuItems[mainMenu.selectedIndex].equals("\u9000\u51fa\u6e38\u620f")) break;
                // The exit background is centred on the screen. Stage 0 shows one confirmation
                // line, and stage 1 shows three lines around the centre.
                g.drawImage(mainMenu.exitBackground, Engine.getWidth() >> 1, Engine.getHeight2() >> 1, 3);
                g.setColor(255 | 65280 | 16711680);
                if (mainMenu.exitStage == 0) {
                    g.drawString("\u786e\u8ba4\u9000\u51fa", Engine.getWidth() >> 1, Engine.getHeight2() >> 1, 64 | 1);
                } else {
                    g.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) - 30, 64 | 1);
                    g.drawString("\u5c3d\u5728\u6e38\u620f\u5e73\u53f0", Engine.getWidth() >> 1, Engine.getHeight2() >> 1, 64 | 1);
                    g.drawString("wap.games.example", Engine.getWidth() >> 1, (Engine.getHeight2() >> 1) + 30, 64 | 1);
                }
                g.setColor(255 | 65280 | 16711680);
                // The two answer labels are drawn without the outline pass that the other screens
                // use.
                g.drawString("\u662f", 25 + 1, Engine.getHeight2() - 22, 64 | 4);
                g.drawString("\u5426", Engine.getWidth() - 26, Engine.getHeight2() - 22, 64 | 8);
            }
        }
    }

    /**
     * Passes the address to the platform request of the Main instance. Any exception is printed
     * and ignored, and the engine is stopped afterwards either way.
     */
    private static void openUrl(String url) {
        try {
            Main.getInstance().platformRequest(url);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Engine.getInstance().stop();
    }
}
