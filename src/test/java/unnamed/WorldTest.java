/*
 * Plays the first maps in name order on one new game: the intro, walking, the elder's question,
 * the partner on the road, the chest, and the east door and back. The map and hero are shared, and
 * each test leaves the hero where the next one expects. The helpers hold keys until a condition
 * holds, walk into an actor to face it, read the dialog text, and wait for the next map after a
 * door.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first maps' jobs, played in order on one phone from a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    static BattleScene map;
    static Actor hero;

    /**
     * Reads a script variable of the current map.
     */
    static short var(int i) {
        return map.battleState.getVariables()[i];
    }

    /** Holds a key until the check holds. */
    static void walk(int key, Phone.Check until) {
        // The key is released in finally, so a failed wait does not leave it held for the later
        // tests.
        Engine.getInstance().canvas.keyPressed(key);
        try {
            Phone.waitFor("a walk ends", until);
        } finally {
            Engine.getInstance().canvas.keyReleased(key);
        }
        Phone.sleep(100);
    }

    /** Faces right into the actor at the hero's right and presses the action key. */
    static void talk(int x, int y) {
        face(x, y);
        Phone.press(Phone.FIRE);
        assertTrue("a script runs", map.battleState.isRunning());
    }

    /** Walks right from two steps away up to x, where an actor stops him. */
    static void face(final int x, int y) {
        // Waits until the hero stands facing right, so that an earlier action has finished. He is
        // then put 12 pixels left of x and walks right; for talk(222, 176) he starts at 210.
        Phone.waitFor("the last swing ends", new Phone.Check() {
            public boolean holds() {
                return hero.animId == hero.idleRight;
            }
        });
        hero.posX = x - 12;
        hero.posY = y;
        walk(Phone.RIGHT, new Phone.Check() {
            public boolean holds() {
                return hero.posX >= x;
            }
        });
    }

    static String said() {
        // Waits until the dialog box is showing, then reads its private text.
        Phone.waitFor("a dialog", new Phone.Check() {
            public boolean holds() {
                return map.hud.isActive();
            }
        });
        return (String) Phone.field(map.hud, "text");
    }

    static void passDoor(int key) {
        // Walks until the scene object changes, which is when the door has swapped the map. Then
        // it waits for the new map to finish loading.
        final Scene from = Phone.screen();
        walk(key, new Phone.Check() {
            public boolean holds() {
                return Phone.screen() != from;
            }
        });
        map = Phone.battle();
    }

    @Test
    public void a_newGameEntersTheVillageAndPlaysTheIntro() {
        map = Phone.newGame();
        hero = map.player;
        assertEquals(0, GameState.currentMapId);
        assertTrue("the entry cutscene runs", map.battleState.isRunning());
        // While the entry script runs, the camera pans up until its y is below 100. After the
        // script it settles at 160.
        Phone.waitFor("the camera pans to the elder", new Phone.Check() {
            public boolean holds() {
                return map.camera.y < 100;
            }
        });
        Phone.playScript(map);
        assertEquals(1, var(1));
        assertTrue("op 28 filled the hp", hero.hp > 0);
        assertEquals(384, hero.posY);
        assertEquals("he steps right and back", 240, hero.posX);
        assertEquals(160, map.camera.y);
    }

    /** Presses a key once and tells whether the hero moved by (dx, dy) in sign. */
    static boolean steps(int key, int dx, int dy) {
        // Compares only signs. For example, steps('4', -1, 0) holds when x went down and y did not
        // change.
        int x = hero.posX, y = hero.posY;
        Phone.press(key);
        return Integer.signum(hero.posX - x) == dx && Integer.signum(hero.posY - y) == dy;
    }

    @Test
    public void b_walksFourWaysStoppedByActorsAndWallsTheViewFollows() {
        // In both readings the camera x is the hero's x minus 120: 204 gives 84, and 312 gives
        // 192.
        Phone.hold(Phone.LEFT, 12);
        assertEquals("the sign stops him", 204, hero.posX);
        assertEquals("the view follows", 84, map.camera.x);
        // The asserts show that key '2' moves the hero up (y falls from 384 to 350 or less) and
        // key '8' moves him down.
        walk('2', new Phone.Check() {
            public boolean holds() {
                return hero.posY <= 350;
            }
        });
        Phone.hold('6', 25);
        assertEquals("the wall stops him", 312, hero.posX);
        assertEquals(192, map.camera.x);
        assertTrue(steps('4', -1, 0) && steps(Phone.DOWN, 0, 1) && steps(Phone.UP, 0, -1));
        assertTrue(steps(Phone.RIGHT, 1, 0) && steps('8', 0, 1));
        // A touch at (120, 305) presses the on-screen key 7 button. Lifting the finger at another
        // point must still clear bit 128 of the key state.
        Engine.getInstance().canvas.pointerPressed(120, 305);
        Engine.getInstance().canvas.pointerReleased(5, 5);
        assertEquals("lifting the finger elsewhere lets the key 7 button go", 0, GameCanvas.keyState & 128);
    }

    @Test
    public void c_theElderAsksAndTheAnswerChangesHisNextWords() {
        talk(222, 176);
        assertTrue(said().startsWith("年轻人"));
        // FIRE moves the dialog on to the question. DOWN and FIRE pick the second answer, which
        // sets variable 2 to 2.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("declined", 2, var(2));
        // Playing through the second asking with FIRE alone takes the first answer. Variable 2
        // becomes 1, and a mission is added.
        Phone.playScript(map);
        talk(222, 176);
        assertTrue(said().startsWith("你又来了"));
        Phone.playScript(map);
        assertEquals("accepted at the second asking", 1, var(2));
        assertEquals(1, hero.missions.size());
        assertEquals(1, hero.slotA);
        talk(222, 176);
        assertTrue(said().startsWith("快去吧"));
        Phone.playScript(map);
    }

    @Test
    public void d_thePartnerComesOutAtTheRoadAndRejoins() {
        // Walks down to the road's height, then right until the road starts a script. Before the
        // partner rejoins, he stands 20 pixels left of the hero.
        walk(Phone.DOWN, new Phone.Check() {
            public boolean holds() {
                return hero.posY >= 220;
            }
        });
        walk(Phone.RIGHT, new Phone.Check() {
            public boolean holds() {
                return map.battleState.isRunning();
            }
        });
        Phone.waitFor("the partner stands beside him", new Phone.Check() {
            public boolean holds() {
                return map.partner.needsInit && hero.posX - map.partner.posX == 20;
            }
        });
        Phone.playScript(map);
        assertFalse("he rejoined", map.partner.needsInit);
        assertEquals(3, var(2));
        // The third camera condition belongs to the road. Once the scene is done it is no longer
        // satisfied, so it does not start again.
        Hitbox road = map.camera.getConditions()[2];
        assertEquals(6, road.extra);
        assertFalse("the road is used up", road.satisfied);
    }

    @Test
    public void e_theChestGivesPotionsAndARecipe() {
        face(90, 176);
        // Picks the chest as a unit of kind 4. The loop keeps the last such unit it finds.
        Actor chest = map.units[0];
        for (int i = 0; i < map.units.length; i++) {
            chest = map.units[i].kind == 4 ? map.units[i] : chest;
        }
        // The hero touching the chest sets its private overlapping flag, which shows the bubble.
        assertEquals("it shows its bubble", Boolean.TRUE, Phone.field(chest, "overlapping"));
        Phone.press(Phone.FIRE);
        Phone.playScript(map);
        assertFalse(chest.active);
        assertEquals(3, ((Upgrade) hero.upgrades.elementAt(0)).uses);
        assertEquals(2, ((Upgrade) hero.upgrades.elementAt(1)).uses);
        assertEquals(1, ((MissionSlot) hero.missionSlots.elementAt(0)).unlocked);
        assertEquals(1, var(3));
    }

    @Test
    public void f_theEastDoorLeadsToTheFieldAndBack() {
        // Moves the hero up to the door's height before walking east into the field. The walk back
        // west lands him at x 440, facing the other way.
        hero.posY = 240;
        passDoor(Phone.RIGHT);
        assertEquals(1, GameState.currentMapId);
        assertEquals(40, hero.posX);
        assertEquals(4, hero.facing);
        Phone.playScript(map);
        passDoor(Phone.LEFT);
        assertEquals(0, GameState.currentMapId);
        assertEquals(440, hero.posX);
        assertEquals(3, hero.facing);
        // After coming back, the map's units are reloaded, and the opened chest must not be active
        // again.
        for (int i = 0; i < map.units.length; i++) {
            assertFalse("the chest stays open", map.units[i].kind == 4 && map.units[i].active);
        }
    }
}
