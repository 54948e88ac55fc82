/*
 * Plays the start-up and main-menu flow in name order on one phone, from the splash logo, past the
 * music prompt and the intro, through the wheel and its entries, to exit. The helpers read the
 * menu's private fields by reflection. The shared menu is taken in the first test, and the wheel
 * helpers depend on it. The exit test ends the MIDlet, so it sorts last.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start-up and main-menu jobs, played in order on one phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static MainMenu menu;

    /**
     * Phone.start boots the emulator only on its first call in the JVM. Any later call just waits
     * for the engine.
     */
    @BeforeClass
    public static void startPhone() {
        Phone.start();
    }

    /**
     * The state field is static, so it is read through the class object. Phase 0 is the music
     * prompt, 1 the intro and 2 the wheel, as the tests assert.
     */
    static byte phase() {
        return ((Byte) Phone.field(MainMenu.class, "state")).byteValue();
    }

    static int wheel() {
        return ((Integer) Phone.field(menu, "menuIndex")).intValue();
    }

    static String[] items() {
        return (String[]) Phone.field(menu, "menuItems");
    }

    /** Turns the wheel to a label and opens it. */
    static void open(String label) {
        // Turns right until the current label matches. The turn count is capped at the number of
        // items, so a missing label fails the test instead of turning forever.
        for (int turns = 0; !items()[wheel()].equals(label); turns++) {
            assertTrue("no wheel item " + label, turns < items().length);
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    /** Starting the music player takes a while on a phone with no sound device. */
    static void musicIs(final boolean on) {
        // Polls every 20 ms for up to a minute, because the music setting changes only after the
        // player starts or stops.
        Phone.waitFor("music on is " + on, new Phone.Check() {
            public boolean holds() {
                return MainMenu.musicOn == on;
            }
        });
    }

    /**
     * Backing out of an entry resets the selected index to 0.
     */
    static void back() {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, ((Integer) Phone.field(menu, "selectedIndex")).intValue());
    }

    @Test
    public void a_splashLogoThenTheLoadingTipThenTheMusicPrompt() {
        Phone.waitForScene(SplashScreen.class);
        Phone.waitForScene(LoadingScreen.class);
        String[] tip = (String[]) Phone.field(Phone.screen(), "tipLines");
        assertTrue("a tip is shown", tip[0].length() > 0);
        Phone.waitForScene(MainMenu.class);
        menu = (MainMenu) Phone.screen();
        assertEquals(0, phase());
    }

    @Test
    public void b_musicOnAtThePromptThenTheIntroIsSkipped() {
        // FIRE at the prompt turns the music on. The intro then scrolls, so its offset shrinks
        // over 300 ms, and the right soft key skips it to the wheel.
        Phone.press(Phone.FIRE);
        musicIs(true);
        assertEquals(1, phase());
        int scrolled = ((Integer) Phone.field(menu, "scrollOffset")).intValue();
        Phone.sleep(300);
        assertTrue("the intro scrolls", ((Integer) Phone.field(menu, "scrollOffset")).intValue() < scrolled);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, phase());
    }

    @Test
    public void c_theWheelTurnsBothWays() {
        // With, say, 5 items: one RIGHT gives index 1, two LEFTs go 1 to 0 and then wrap to 4, and
        // a final RIGHT wraps back to 0.
        int count = items().length;
        assertEquals("开始游戏", items()[wheel()]);
        Phone.press(Phone.RIGHT);
        assertEquals(1, wheel());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals("the wheel wraps", count - 1, wheel());
        Phone.press(Phone.RIGHT);
        assertEquals(0, wheel());
    }

    @Test
    public void d_settingsTurnTheMusicOffAndOn() {
        open("游戏设置");
        // The left soft key turns the music off and FIRE turns it on again. The test ends with it
        // off.
        Phone.press(Phone.SOFT_LEFT);
        musicIs(false);
        Phone.press(Phone.FIRE);
        musicIs(true);
        Phone.press(Phone.SOFT_LEFT);
        musicIs(false);
        back();
    }

    @Test
    public void e_helpAndAboutScrollAndGoBack() {
        open("游戏帮助");
        TextBox help = (TextBox) Phone.field(menu, "helpPanel");
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        // Three DOWN presses move the help text up, so its offset goes negative.
        assertTrue("the help text scrolls", ((Integer) Phone.field(help, "scrollOffset")).intValue() < 0);
        back();
        open("游戏关于");
        assertEquals("游戏关于", items()[((Integer) Phone.field(menu, "selectedIndex")).intValue()]);
        back();
    }

    /** Panel text keeps every letter and shows a marked word red; a timed shake ends where it began. */
    @Test
    public void ea_panelTextKeepsItsLettersAndShowsMarkedWordsRedAndAShakeEndsInPlace() {
        // addText splits at the line break and keeps the angle brackets as letters. The paint
        // check then looks for pure red, ignoring alpha, anywhere in the 200x100 shot.
        TextBox box = new TextBox(0, 0, 200, 100);
        box.addText("Version\n<Main>");
        assertEquals("[Version, <Main>]", Phone.field(box, "lines").toString());
        Image shot = Image.createImage(200, 100);
        box.paint(shot.getGraphics(), false);
        int[] pixels = new int[200 * 100];
        shot.getRGB(pixels, 0, 200, 0, 0, 200, 100);
        boolean red = false;
        for (int pixel : pixels) {
            red |= (pixel & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue("the marked word is red", red);
        Graphics g = shot.getGraphics();
        // A shake with one tick left must undo its translate within each frame, after the calls
        // with 0 and then 1. After three frames the shake has ended.
        CameraEffects.shaking = true;
        CameraEffects.shakeTicks = 1;
        for (int frame = 0; frame < 3; frame++) {
            CameraEffects.applyShake(g, 0);
            CameraEffects.applyShake(g, 1);
            assertEquals("the origin is back after each frame", 0, g.getTranslateX());
        }
        assertFalse(CameraEffects.shaking);
    }

    @Test
    public void f_exitEndsTheMidlet() {
        // Exiting ends the MIDlet, and the Main instance's engine field then becomes null.
        open("退出游戏");
        Phone.waitFor("the MIDlet is destroyed", new Phone.Check() {
            public boolean holds() {
                return Phone.field(main.Main.getInstance(), "engine") == null;
            }
        });
    }
}
