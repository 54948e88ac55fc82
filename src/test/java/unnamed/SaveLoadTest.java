/*
 * Saves a game in slot 1 of the in-game menu, quits to the main menu, and loads the slot again. It
 * sets the field map's hero to a chosen position, level and potion count first, and checks all of
 * them after the load. An empty slot is tried first and must leave the main menu showing.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Save from the in-game menu, quit to the main menu, load the slot from its load page. */
public class SaveLoadTest {
    @Test
    public void aSavedSlotLoadsBackAndAnEmptyOneIsRefused() {
        Phone.playScript(Phone.newGame());
        // Mode 1 switches to the field map, and the loading screen shows before it.
        BattleScene.setMode(1);
        Phone.waitForScene(LoadingScreen.class);
        BattleScene scene = Phone.battle();
        Phone.playScript(scene);
        scene.player.posX = 300;
        scene.player.posY = 260;
        scene.player.level = 7;
        ((Upgrade) scene.player.upgrades.elementAt(1)).uses = 3;
        // GameMenuTest's open helper reads the page from its own static scene, so it is pointed at
        // this scene.
        GameMenuTest.scene = scene;
        GameMenuTest.open(5);
        Phone.press(Phone.FIRE);
        // The save stamps slot 0 with a year, so a year above zero shows the slot was written.
        assertTrue(GameState.getInstance().slot0Year > 0);
        // Backs out of the page to the list and moves two rows down, from save to the quit entry.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScene(MainMenu.class);
        assertNull("the game was left", GameState.player);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.sleep(500);
        // Half a second later the main menu still shows, because the empty second slot was
        // refused.
        assertTrue("slot 2 is empty", Phone.screen() instanceof MainMenu);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForScene(LoadingScreen.class);
        Actor hero = Phone.battle().player;
        assertEquals(1, GameState.currentMapId);
        assertEquals(300, hero.posX);
        assertEquals(260, hero.posY);
        assertEquals(7, hero.level);
        assertEquals(3, ((Upgrade) hero.upgrades.elementAt(1)).uses);
    }
}
