/*
 * Tests the in-game menu, its pages, the shop and the pause on hide, all on one game that starts
 * once before the first test. The tests run in name order on that shared scene and hero, so each
 * one ends with the menu shut and the world running for the next. Each test sets the hero's fields
 * itself to get the state it needs, drives the menu with key presses, and then checks the hero or
 * the shared GameState flags. The helpers open and close pages and read which page is shown.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu (left soft key), its pages, the shop (right soft key) and the pause on hide. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    static BattleScene scene;
    static Actor hero;

    /**
     * Runs once for the class, so every test below works on this same scene and hero, in the order
     * the method names give.
     */
    @BeforeClass
    public static void newGame() {
        scene = Phone.newGame();
        Phone.playScript(scene);
        hero = scene.player;
    }

    /**
     * Reads the panel's private page index by reflection. After open(row) it equals the row, and
     * the plain menu list reads as 9, as the last test asserts.
     */
    static int page() {
        return ((Integer) Phone.field(scene.resultPanel, "page")).intValue();
    }

    /** Opens the menu and the entry of the given row (0 status .. 8 resume). */
    static void open(int row) {
        // Each DOWN moves one row from the top entry, so row 3 takes three presses before FIRE
        // opens it.
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(row, page());
    }

    /**
     * The first right soft key leaves the open page and the second shuts the menu. Checking that
     * the game is no longer paused shows the world runs again.
     */
    static void close() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameState.paused);
    }

    @Test
    public void a_theMenuFreezesTheWorldAndClosesAgain() {
        // Opening the menu sets both debugMode and paused.
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(GameState.debugMode && GameState.paused);
        int x = hero.posX;
        // Holds right for three frames. The position must not change while the world is frozen.
        Phone.hold(Phone.RIGHT, 3);
        assertEquals("the hero stands while the menu is open", x, hero.posX);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameState.debugMode || GameState.paused);
        Phone.hold(Phone.RIGHT, 3);
        assertTrue(hero.posX > x);
    }

    @Test
    public void b_aSkillRisesOnlyWhenItsExpSuffices() {
        // With 250 exp, one rise costs 200 here: level 1 and 50 exp are left, so the second press
        // is refused because 50 is not enough.
        hero.skill1Exp = 250;
        open(1);
        Phone.press(Phone.FIRE);
        assertEquals(1, hero.skill1Level);
        assertEquals(50, hero.skill1Exp);
        Phone.press(Phone.FIRE);
        assertEquals("refused", 1, hero.skill1Level);
        close();
    }

    @Test
    public void c_anEquippedRecipeChangesTheStats() {
        ((MissionSlot) hero.missionSlots.elementAt(0)).unlocked = 1;
        int defense = hero.getDefense();
        open(2);
        Phone.press(Phone.FIRE);
        assertEquals(0, hero.bonusSkillD);
        assertEquals(defense + 10, hero.getDefense());
        close();
    }

    @Test
    public void d_theChosenPotionIsUsedByItselfAtLowHp() {
        // Gives the first potion one use and picks it on page 3. After the menu shuts, hp 100
        // counts as low here, so the potion is drunk by itself: uses drop to 0 and hp becomes 100
        // plus its restore.
        final Upgrade potion = (Upgrade) hero.upgrades.elementAt(0);
        potion.uses = 1;
        open(3);
        Phone.press(Phone.FIRE);
        assertEquals(0, hero.hpItemIndex);
        close();
        hero.hp = 100;
        Phone.waitFor("the potion is drunk", new Phone.Check() {
            public boolean holds() {
                return potion.uses == 0 && hero.hp == 100 + potion.hpRestore;
            }
        });
    }

    @Test
    public void e_theQuestListShowsTheQuestTheElderGives() throws Exception {
        // Puts the hero beside the elder, facing him, so that FIRE starts his script. The script
        // must end before the menu can open.
        hero.posX = 240;
        hero.posY = 192;
        hero.facing = 1;
        Phone.press(Phone.FIRE);
        Phone.playScript(scene);
        open(4);
        // The private row(int) method is called by reflection to read the first line of the quest
        // list.
        java.lang.reflect.Method row = BettingPanel.class.getDeclaredMethod("row", int.class);
        row.setAccessible(true);
        assertEquals("讨伐妖兽", row.invoke(scene.resultPanel, 0));
        close();
    }

    @Test
    public void f_theShopOfferAnswersUnpaidAndGrantsNothing() {
        int gold = hero.gold;
        // The right soft key opens the shop. Three DOWN presses pick its fourth entry, and FIRE
        // opens a MenuScreen that takes over the display.
        Phone.press(Phone.SOFT_RIGHT);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Display display = Display.getDisplay(main.Main.getInstance());
        ((MenuScreen) display.getCurrent()).keyPressed(Phone.FIRE);
        Phone.sleep(200);
        assertSame(Engine.getInstance().canvas, display.getCurrent());
        assertEquals(gold, hero.gold);
        Phone.press(Phone.FIRE);
        ((MenuScreen) display.getCurrent()).answer(true);
        assertEquals("the gold offer", gold + 5000, hero.gold);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameState.paused);
    }

    @Test
    public void g_theMerchantsShopOpensTheSkillsPage() {
        // Stands the hero at the merchant. FIRE is pressed again on each poll until the script
        // pauses the game with its panel open.
        hero.posX = 368;
        hero.posY = 192;
        hero.facing = 1;
        Phone.press(Phone.FIRE);
        Phone.waitFor("the panel opens", new Phone.Check() {
            public boolean holds() {
                if (GameState.paused) {
                    return true;
                }
                Phone.press(Phone.FIRE);
                return false;
            }
        });
        Phone.sleep(200);
        assertEquals(1, page());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameState.paused);
    }

    @Test
    public void h_hidingTheMidletOpensTheMenuAndStopsTheMusic() throws Exception {
        // A proxy Player only records whether close was called. It replaces the input handler's
        // private player so the test can see the music stop.
        final boolean[] stopped = {false};
        Object music = java.lang.reflect.Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
            new java.lang.reflect.InvocationHandler() {
                public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                    stopped[0] |= m.getName().equals("close");
                    return null;
                }
            });
        java.lang.reflect.Field playing = InputHandler.class.getDeclaredField("player");
        playing.setAccessible(true);
        playing.set(InputHandler.getInstance(), music);
        // Music is marked on so that pauseApp goes down its music-stopping path. The reflective
        // call then stands in for the platform hiding the MIDlet.
        MainMenu.musicOn = true;
        java.lang.reflect.Method pause = main.Main.class.getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(main.Main.getInstance());
        assertTrue(stopped[0]);
        Phone.sleep(200);
        assertEquals("the menu list", 9, page());
    }
}
