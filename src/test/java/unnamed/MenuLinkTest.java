/*
 * Checks the extra wheel item on a fresh main menu. Two right soft keys answer the music prompt
 * with off and skip the intro. The test then borrows MainMenuTest's wheel helper by giving it this
 * menu, opens the item, and waits for the MIDlet to end.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The extra wheel item that /sys/m.ps adds opens its link, then the game quits. */
public class MenuLinkTest {
    @Test
    public void theExtraItemOpensTheLinkAndQuits() {
        Phone.start();
        Phone.waitForScene(MainMenu.class);
        final MainMenu menu = (MainMenu) Phone.screen();
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(MainMenu.musicOn);
        Phone.press(Phone.SOFT_RIGHT);
        MainMenuTest.menu = menu;
        MainMenuTest.open("更多游戏");
        assertEquals("http://localhost/", Phone.field(menu, "serviceUrl"));
        Phone.waitFor("the MIDlet is destroyed", new Phone.Check() {
            public boolean holds() {
                return Phone.field(main.Main.getInstance(), "engine") == null;
            }
        });
    }
}
