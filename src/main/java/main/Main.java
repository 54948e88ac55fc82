/*
 * MIDlet entry point: the constructor stores itself in a static field for getInstance, the first
 * startApp creates the Engine singleton and hands it this MIDlet, and pause is forwarded to the
 * engine's onHide.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Engine;

public final class Main extends MIDlet {
	private Engine engine;
	private static Main instance;
	public Main() {
		instance = this;
		Display.getDisplay(this);
	}

	protected final void startApp() {
		// The first start creates the engine; later resumes only let onShow restart the music
		// instead of rebuilding it.
		if (this.engine == null) {
			this.engine = Engine.getInstance();
			this.engine.start(this);
		} else {
			this.engine.onShow();
		}
	}

	protected final void pauseApp() {
		this.engine.onHide();
	}

	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Also reached from quit with unconditional true: notifyDestroyed runs first, then a
		// one-second sleep, and only then is the engine reference dropped; an interrupt is only
		// printed.
		this.notifyDestroyed();

		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		this.engine = null;
	}

	public final void quit() {
		try {
			this.destroyApp(true);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}

	}

	public static Main getInstance() {
		return instance;
	}
}
