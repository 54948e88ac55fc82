package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Scene 8: game over after an unpaid revive, and the ending after the last script. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndScreenTest {
    /**
     * Shared by both tests: b_ goes on from the new game that a_ starts, so the name order
     * matters.
     */
    static BattleScene scene;

    /** Shows scene 8, checks which end it is, and goes back to the main menu with a key. */
    static void end(boolean ending) {
        Phone.waitForScene(EndScreen.class);
        // hasTutorial tells the two ends apart: true only after the ending script, false after the
        // unpaid revive.
        assertEquals(ending, GameState.hasTutorial);
        Phone.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.waitForScene(MainMenu.class);
        // Back at the main menu the hero is dropped, so the next game builds a new one.
        assertNull(GameState.player);
    }

    /** Waits for the revive offer of a dead hero. */
    static MenuScreen offer() {
        final Display display = Display.getDisplay(main.Main.getInstance());
        Phone.waitFor("the revive offer", () -> display.getCurrent() instanceof MenuScreen);
        Phone.sleep(300);
        return (MenuScreen) display.getCurrent();
    }

    @Test
    public void a_deathOffersRevivePaidStandsUpOffersAgainUnpaidEndsTheGameAndANewOneStartsFresh() {
        scene = Phone.newGame();
        Phone.playScript(scene);
        final Actor dead = scene.player;
        // A negative hp makes the game treat the hero as dead and open the revive offer.
        dead.hp = -1;
        offer().answer(true); // (the test's own paid answer: the stand-in answers unpaid to any key)
        assertEquals("the hero stands up with full hp", dead.getMaxHp(), dead.hp);
        assertTrue(dead.animId >= dead.idleUp && dead.animId <= dead.idleRight);
        Phone.waitFor("the menu the offer opened is closed", () -> {
            if (GameState.paused) Phone.press(Phone.SOFT_RIGHT);
            return !GameState.paused;
        });
        dead.hp = -1;
        // A key press on the offer gives the unpaid answer, which ends the game.
        offer().keyPressed(Phone.FIRE);
        end(false);
        // The action key on the main menu starts a new game, checked below as a new hero on map 0.
        Phone.press(Phone.FIRE);
        scene = Phone.battle();
        assertNotSame(dead, scene.player);
        assertEquals(0, GameState.currentMapId);
        assertFalse("no menu is left open", GameState.debugMode);
        assertTrue("the intro plays again", scene.battleState.isRunning());
    }

    @Test
    public void b_theEndingScriptShowsTheEnding() {
        Phone.playScript(scene);
        // Jumps ahead by setting the script variable and mode directly; a LoadingScreen follows
        // the mode change.
        ScriptInterpreter.getInstance().getVariables()[20] = 1;
        BattleScene.setMode(4);
        Phone.waitForScene(LoadingScreen.class);
        scene = Phone.battle();
        Phone.playScript(scene);
        // Places the hero so that three frames of walking right start the ending script.
        scene.player.posX = 440;
        scene.player.posY = 470;
        Phone.hold(Phone.RIGHT, 3);
        Phone.playScript(scene);
        end(true);
    }
}
