package unnamed;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator (headless, 240x320, memory RMS, the
 * test's class loader so the test sees the game's state) and presses keys through its canvas.
 */
final class Phone {
	/**
	 * Key codes the canvas gets for arrows, fire and soft keys; digit keys are passed as their
	 * characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	private static boolean started;

	interface Check {
		boolean holds();
	}

	static synchronized void start() {
		// Only the first call boots the emulator; later calls just wait for the engine.
		if (!started) {
			started = true;
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "main.Main"});
		}
		waitFor("the engine runs", new Check() {
			public boolean holds() {
				return Game.instance != null && Engine.getInstance().canvas != null && screen() != null;
			}
		});
	}

	/** From the music prompt (music off), past the intro, into a new game on the first map. */
	static BattleScene newGame() {
		start();
		waitForScene(MainMenu.class);
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		press(FIRE);
		return battle();
	}

	/** Waits until a map is loaded and returns its scene. */
	static BattleScene battle() {
		waitFor("a map is loaded", new Check() {
			public boolean holds() {
				// A negative introTimer means the map's intro is over.
				return screen() instanceof BattleScene && ((BattleScene) screen()).battleState != null
					&& ((BattleScene) screen()).introTimer < 0;
			}
		});
		return (BattleScene) screen();
	}

	/** Presses the action key until no script runs: dialogs and messages go on with it. */
	static void playScript(final BattleScene scene) {
		waitFor("the script has ended", new Check() {
			public boolean holds() {
				// Each failed check presses FIRE once and waitFor sleeps 20 ms; a script that
				// never ends times out.
				if (scene.battleState.isRunning() || scene.introTimer >= 0) {
					press(FIRE);
					return false;
				}
				return true;
			}
		});
	}

	static Scene screen() {
		return Game.instance.getCurrentScreen();
	}

	static void waitFor(String what, Check check) {
		// One minute for any wait; the failed assert names what was awaited.
		long end = System.currentTimeMillis() + 60000;
		while (!check.holds()) {
			assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void waitForScene(final Class kind) {
		waitFor("the scene is a " + kind.getName(), new Check() {
			public boolean holds() {
				return kind.isInstance(screen());
			}
		});
	}

	/** Holds a key for the given number of frames. */
	static void hold(int keyCode, int frames) {
		GameCanvas canvas = Engine.getInstance().canvas;
		canvas.keyPressed(keyCode);
		// 80 ms per frame plus 40 ms; a press (2 frames) holds 200 ms. The 100 ms after release
		// lets the game see the key-up.
		sleep(frames * 80 + 40);
		canvas.keyReleased(keyCode);
		sleep(100);
	}

	static void press(int keyCode) {
		hold(keyCode, 2);
	}

	/** Reads a field the game keeps private, as a player would read it off the screen. */
	static Object field(Object owner, String name) {
		try {
			// A Class owner reads a static field, any other object its own field; only fields
			// declared on that exact class are found.
			Class kind = owner instanceof Class ? (Class) owner : owner.getClass();
			java.lang.reflect.Field f = kind.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			// Wraps every reflection error, so a renamed field fails the test.
			throw new RuntimeException(e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
