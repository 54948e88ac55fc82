/*
 * Plays combat through one running game, with the tests run in name order so that each one picks
 * up the map, hero and foes the previous one left behind. startPhone starts a new game once, and
 * go switches maps and plays each map's entry script. The helpers pin the hero next to a foe,
 * refill his hp, and poll the live scene with Phone.waitFor or until. The tests cover the combo,
 * each foe behaviour, drops and level-ups, skills, running, bosses and weather. The z_ test kills
 * the hero, so it must sort last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The combat jobs, played in order on one phone; the hero is put next to his foes to save walks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    /**
     * These are set by go and shared by every test, so changing the name order or skipping a test
     * changes the state the next test starts from.
     */
    static BattleScene s;
    static Actor hero;

    /**
     * This runs once for the whole class, so the new game is started a single time.
     */
    @BeforeClass
    public static void startPhone() {
        Phone.playScript(Phone.newGame());
    }

    /** Enters a map as a door's op 8 does and plays its entry script. */
    static void go(int map) {
        // The screen is captured before the map request so the wait can tell the new scene from
        // the old one.
        final Scene old = Phone.screen();
        BattleScene.setMode(map);
        Phone.waitFor("map " + map + " is entered", () -> Phone.screen() != old);
        s = Phone.battle();
        // The entry script is played before hero is read, because hero must be the new scene's
        // player.
        Phone.playScript(s);
        hero = s.player;
    }

    /** The lowest foe of a behaviour on the screen (units are kept sorted by y). */
    static Actor foe(int behaviour) {
        Actor found = null;
        for (Actor a : s.units)
            if (a.kind == 2 && a.behavior == behaviour && a.active && a.awake && !a.attackDone) found = a;
        assertNotNull("a foe of behaviour " + behaviour, found);
        return found;
    }

    static void below(Actor a) {
        // Refilling to full hp lets the later checks treat any drop below max as damage. The hero
        // stands 30 pixels below the foe with facing 1.
        hero.hp = hero.getMaxHp();
        hero.posX = a.posX;
        hero.posY = a.posY + 30;
        hero.facing = 1;
    }

    static boolean shown(int kind) {
        // The loop scans a toArray snapshot rather than the live queue.
        for (Object f : GameState.messageQueue.toArray()) if (((FloatingEffect) f).kind == kind) return true;
        return false;
    }

    static boolean idle() {
        return hero.animId == hero.idleUp || hero.animId == hero.idleDown || hero.animId == hero.idleLeft
            || hero.animId == hero.idleRight;
    }

    static int var(int i) {
        return s.battleState.getVariables()[i];
    }

    /** Keeps the hero beside the foe until he takes damage from it. */
    static void hurts(String what, final Actor a, final int dx, final int dy) {
        // The hero is re-pinned on every poll, since the foe moves. dx and dy are the hero's
        // offset from the foe.
        hero.hp = hero.getMaxHp();
        Phone.waitFor(what + " hurts the hero", () -> {
            hero.posX = a.posX + dx;
            hero.posY = a.posY + dy;
            return hero.hp < hero.getMaxHp();
        });
    }

    /** Keeps the hero alive while waiting, up to three minutes. */
    static void until(String what, Phone.Check c) {
        // The deadline is 180000 ms, which is three minutes. The hero's hp is refilled on every 20
        // ms poll so he can't die while waiting.
        for (long end = System.currentTimeMillis() + 180000; !c.holds(); Phone.sleep(20)) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            hero.hp = hero.getMaxHp();
        }
    }

    static void kill(final Actor a) {
        // Setting hp to 1 lets one hit fell the foe. Fire is pressed only while hp is still at
        // least 0, and the wait ends once hp is below 0.
        a.hp = 1;
        Phone.waitFor("the foe falls", () -> {
            below(a);
            if (a.hp >= 0) Phone.press(Phone.FIRE);
            return a.hp < 0;
        });
    }

    /** A boss's death ends in the drop fountain; its flag, if any, starts a script counting in var[counter]. */
    static void killBoss(final Actor boss, final int counter) {
        // The counter is read before the kill so that exactly one increment can be checked
        // afterwards.
        final int kills = var(counter);
        kill(boss);
        until("the boss is done", () -> boss.attackDone);
        assertTrue("the drop fountain plays", s.chainEffect.active);
        // A counter of 0 means the boss raises no flag worth waiting for; the caster in h_ passes
        // 0.
        if (counter > 0) {
            until("the flag's script counts the kill", () -> var(counter) == kills + 1);
            // The script the flag started is played through here.
            Phone.playScript(s);
        }
    }

    @Test
    public void a_theActionKeyHitsInAThreeStepComboWithCriticalsAndDodges() {
        go(1);
        final Actor slime = foe(2);
        slime.hp = 100000;
        // Fire is held down rather than pressed, so the combo must reach animations 10, 36 and 40
        // in that order.
        Engine.getInstance().canvas.keyPressed(Phone.FIRE);
        for (final int step : new int[] {10, 36, 40}) {
            Phone.waitFor("combo step " + step, () -> {
                below(slime);
                return hero.animId == step;
            });
        }
        Engine.getInstance().canvas.keyReleased(Phone.FIRE);
        // Kind 3 or kind 2 counts as a damage number; kind 2 alone is checked below as a critical,
        // and kind 1 as a dodge.
        Phone.waitFor("a damage number", () -> shown(3) || shown(2));
        assertTrue(slime.hp < 100000);
        hero.vigor += 450; // attack power past its cap of 900: nine hits in ten are critical
        Phone.waitFor("a critical hit", () -> {
            below(slime);
            Phone.press(Phone.FIRE);
            return shown(2);
        });
        // Undoing the boost keeps later tests on normal stats.
        hero.vigor -= 450;
        final Actor trap = foe(1);
        hero.agility += 450; // the same for dodging
        Phone.waitFor("a dodge", () -> {
            hero.posX = trap.posX;
            hero.posY = trap.posY;
            return shown(1);
        });
        hero.agility -= 450;
        // Moving the hero to y 300 takes him off the trap once the dodge is seen.
        hero.posY = 300;
    }

    @Test
    public void b_foesOfEachBehaviourActAndDie() {
        // The offsets place the hero on the trap, 20 pixels to a slime's or a brute's side, and 60
        // pixels left of and 20 below an archer.
        hurts("the trap", foe(1), 0, 0);
        hurts("a slime's swing", foe(2), 20, 0); // (they swing only sideways)
        hurts("an archer's shot", foe(3), -60, 20);
        hurts("a brute's swing", foe(5), 20, 0);
        final Actor slime = foe(2);
        kill(slime);
        Phone.waitFor("the light beam", () -> slime.effect != null);
        Phone.waitFor("the slime rests", () -> !slime.awake);
        // A slain slime comes back: after the beam and a rest it wakes with full hp within 10
        // pixels (x plus y distance) of its home.
        Phone.waitFor("the slime comes back home", () -> slime.awake);
        assertEquals(slime.maxHp, slime.hp);
        assertTrue(Math.abs(slime.posX - slime.homeX) + Math.abs(slime.posY - slime.homeY) < 10);
        final Actor archer = foe(3);
        kill(archer);
        // Unlike the slime, the archer ends as attackDone and does not return.
        until("the archer is gone for good", () -> archer.attackDone);
    }

    @Test
    public void c_dropsFlyToTheHeroAndEnoughExpLevelsHimUp() {
        Actor brute = foe(5);
        // twenty tries at each of exp, gold and gems: at least one of each is all but sure
        brute.drop4Count = brute.drop5Count = brute.drop6Count = brute.drop6Total = 20;
        final int level = hero.level, strength = hero.strength, gold = hero.gold, gems = hero.extraMp;
        // Setting exp one short of expMax means any exp drop levels him up.
        hero.exp = hero.expMax - 1;
        kill(brute);
        until("a level up", () -> hero.level > level);
        assertTrue("the level-up animation plays", hero.skillFxActive && shown(5));
        // A level-up adds exactly 1 to strength.
        assertEquals(strength + 1, hero.strength);
        boolean toast = false;
        // The private list messages is read through Phone.field and searched for a toast whose
        // text begins with the exp prefix.
        for (Object t : ((java.util.Vector) Phone.field(s, "messages")).toArray())
            toast |= ((String) Phone.field(t, "text")).startsWith("获得经验");
        assertTrue("a toast tells of the exp", toast);
        until("all drops are picked up", () -> GameState.dropItemList.isEmpty());
        assertTrue(hero.gold > gold && hero.extraMp > gems);
    }

    static void cast(char key, int cost, String cooldown, final Actor target) {
        Phone.waitFor("an idle pose", () -> idle());
        below(target);
        // This chained assignment fills mp to max and records both mp and the target's hp before
        // the key press.
        final int mp = hero.mp = hero.getMaxMp(), hp = target.hp;
        Phone.press(key);
        // The mp cost is paid at once on the key press, before the hit lands.
        assertEquals(mp - cost, hero.mp);
        Phone.waitFor("the skill " + key + " hits", () -> target.hp < hp);
        assertTrue("it cools down", (Integer) Phone.field(hero, cooldown) > 0);
        Phone.waitFor("an idle pose", () -> idle());
        // lastMessage is cleared so the assertion sees only the cooldown message from the second
        // press, which also costs no mp.
        GameState.lastMessage = null;
        Phone.press(key);
        assertEquals("冷却时间未到", GameState.lastMessage);
        assertEquals(mp - cost, hero.mp);
    }

    @Test
    public void d_skillsOn1_3_9AndTheAuraOn7SpendMpHitAndCoolDown() {
        // These slots open the skills on keys 1, 7 and 9.
        hero.slotA = hero.slotC = hero.slotD = 1; // (skill B came with map 1)
        Actor slime = foe(2);
        slime.hp = 100000;
        // Each skill's cost is index 0 of its GameState.skillAtk array.
        cast('1', GameState.skillAtkA[0], "cooldownA", slime);
        cast('3', GameState.skillAtkB[0], "cooldownB", slime);
        cast('9', GameState.skillAtkD[0], "cooldownD", slime);
        cast('7', GameState.skillAtkC[0], "cooldownC", slime);
        // With 0 mp, key 3 gives the not-enough message and mp stays at 0.
        hero.mp = 0;
        Phone.press('3');
        assertEquals("灵力不够", GameState.lastMessage);
        assertEquals(0, hero.mp);
    }

    @Test
    public void e_runModeOn0WhereTheMapAllowsIt() {
        hero.slotE = 1; // (the shrine's gift)
        hero.posX = 240;
        hero.posY = 300;
        Phone.waitFor("an idle pose", () -> idle());
        // Key 0 toggles running; GameState.isLoading is the flag it sets, and the pose switches to
        // runUp.
        Phone.press('0');
        assertTrue(GameState.isLoading);
        assertEquals(hero.runUp, hero.animId);
        final int x = hero.posX;
        Engine.getInstance().canvas.keyPressed(Phone.LEFT);
        Phone.waitFor("a step", () -> hero.posX != x);
        // A run step is moveStep * 3 / 2 in integer maths; for example, a moveStep of 4 moves 6
        // pixels left.
        assertEquals("half as fast again as a walk", x - hero.moveStep * 3 / 2, hero.posX);
        Engine.getInstance().canvas.keyReleased(Phone.LEFT);
        Phone.press('0');
        assertFalse(GameState.isLoading);
        // Map 2 refuses to run: the flag stays false and the not-allowed message shows.
        go(2);
        Phone.press('0');
        assertFalse(GameState.isLoading);
        assertEquals("不可操作", GameState.lastMessage);
    }

    @Test
    public void f_caveBossesPounceAndFallIntoTheFountainThatSetsTheirFlags() {
        foe(4).thinkInterval = foe(6).thinkInterval = Integer.MAX_VALUE; // (they hold back: the next test is theirs)
        hurts("the pounce", foe(7), 0, -40);
        // The two helpers are counted among the inactive units, so they start out hidden.
        assertEquals("behaviour 6 brings two hidden helpers", 2, helpers(false));
        killBoss(foe(7), 6);
    }

    static int helpers(boolean active) {
        int n = 0;
        // Helpers are the units with behaviour 12, counted by whether they are active.
        for (Actor a : s.units) if (a.behavior == 12 && a.active == active) n++;
        return n;
    }

    /**
     * Keeps the hero just below a foe until it has struck him with each of the given animations and
     * no other; the other foes hold back. Then it holds back too, and any flag its spin raised is done.
     */
    static void strikes(final Actor a, int... attacks) {
        // Only a gets a think interval of 1; every other unit's interval is Integer.MAX_VALUE.
        for (Actor u : s.units) u.thinkInterval = u == a ? 1 : Integer.MAX_VALUE;
        final java.util.Set<Integer> seen = new java.util.TreeSet<Integer>(), wanted = new java.util.TreeSet<Integer>();
        for (int id : attacks) wanted.add(id);
        // The flag is kept in a one-element array so the lambda can set it.
        final boolean[] hurt = {false};
        until("behaviour " + a.behavior + " strikes with " + wanted, () -> {
            hurt[0] |= hero.hp < hero.getMaxHp();
            hero.posX = a.posX;
            hero.posY = a.posY + 20;
            // Animation ids from slashUp to bumpAnim are taken as attacks.
            if (a.animId >= a.slashUp && a.animId <= a.bumpAnim) seen.add((int) a.animId);
            return hurt[0] && seen.containsAll(wanted);
        });
        a.thinkInterval = Integer.MAX_VALUE;
        assertEquals("it strikes facing the hero, with its own attacks only", wanted, seen);
        until("its last attack and the flag a spin raises are over", () -> {
            // Fire is pressed to advance any running script, and the wait goes on while any entry
            // of GameState.flagTable is set.
            if (s.battleState.isRunning()) Phone.press(Phone.FIRE);
            for (boolean flag : GameState.flagTable) if (flag) return false;
            return a.animId < a.slashUp && !s.battleState.isRunning();
        });
    }

    @Test
    public void f_caveSwordBossesWalkUpStrikeAndBringOutTheirHelpers() {
        final Actor sword = foe(4), spear = foe(6);
        sword.posX = 112; // straight above a pillar
        sword.posY = 320;
        // The hero waits at 150, 440 below the boss; the boss has to get past the pillar, ending
        // right of x 128, to reach y 400.
        until("boss 4 walks round the pillar up to the hero", () -> {
            hero.posX = 150;
            hero.posY = 440;
            return sword.posY > 400;
        });
        assertTrue("it stepped aside past the pillar", sword.posX > 128);
        strikes(sword, sword.slashDown, sword.thrustDown, sword.spinAnim);
        killBoss(sword, 6);
        // The sword boss's death leaves no active helpers.
        assertEquals(0, helpers(true));
        strikes(spear, spear.slashDown, spear.thrustDown, spear.spinAnim, spear.bumpAnim);
        assertEquals("its bump brings the helpers out", 2, helpers(true));
        Actor helper = foe(12);
        strikes(helper, helper.slashDown, helper.thrustDown);
        killBoss(spear, 6);
        assertEquals("they fall with it", 0, helpers(true));
    }

    @Test
    public void g_skyBossesShootBubblesAndRainFire() {
        go(3);
        Actor wisp = foe(8), stalker = foe(9);
        // The wisp's bubbles appear in GameState.skillList; the stalker's fire rain appears in
        // GameState.itemList.
        until("bubbles", () -> !GameState.skillList.isEmpty());
        stalker.thinkInterval = 1; // (it decides at once; two decisions in five are a charge)
        until("fire rain", () -> !GameState.itemList.isEmpty());
        killBoss(wisp, 7);
        assertTrue("its bubbles burst", GameState.skillList.isEmpty());
        killBoss(stalker, 7);
    }

    @Test
    public void h_cityBossesShootBulletsAndMissiles() {
        go(4);
        Actor caster = foe(10), emperor = foe(11);
        emperor.thinkInterval = 1; // (it decides at once)
        until("bullets", () -> !GameState.npcList.isEmpty());
        until("missiles", () -> !GameState.selectDialogQueue.isEmpty());
        killBoss(caster, 0);
        killBoss(emperor, 20);
    }

    static void weather(int mode) {
        assertTrue(GameState.weatherOn);
        // The mode field of the private mapRenderer is read through Phone.field, twice nested.
        assertEquals(mode, Phone.field(Phone.field(s, "mapRenderer"), "mode"));
    }

    @Test
    public void i_rainBubblesAndCloudsShowOnTheirMaps() {
        go(1);
        weather(2);
        go(2);
        weather(3);
        int visits = 0;
        // Rain on map 0 is random at one visit in five, so the loop gives up after 40 visits.
        do {
            assertTrue("rain falls one visit in five", visits++ < 40);
            go(0);
        } while (!GameState.weatherOn);
        weather(1);
    }

    @Test
    public void z_theHeroDiesInTheDeathPose() {
        go(1);
        final Actor trap = foe(1);
        // With strength and vitality at 0 and hp at 5, the trap's damage is enough to kill the
        // hero.
        hero.strength = hero.vitality = 0; // a new hero's defence, below the trap's damage
        hero.hp = 5;
        Phone.waitFor("the death pose", () -> {
            hero.posX = trap.posX;
            hero.posY = trap.posY;
            // The death poses are the animation ids from deadUp to deadRight.
            return hero.animId >= hero.deadUp && hero.animId <= hero.deadRight;
        });
    }
}
