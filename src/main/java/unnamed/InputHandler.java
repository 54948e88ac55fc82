package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: loops a MIDI track and stops it. A phone without sound, or a missing track,
 * leaves the game silent.
 */
public final class InputHandler {
	private static InputHandler instance;
	private Player player;

	public static InputHandler getInstance() {
		if (instance == null) {
			instance = new InputHandler();
		}
		return instance;
	}

	public final void play(String path, int loopCount) {
		// Closes any earlier track first, so only one player exists at a time.
		this.stop();
		try {
			InputStream in = InputHandler.class.getResourceAsStream(path);
			this.player = Manager.createPlayer(in, "audio/midi");
			this.player.realize();
			// -1 loops the track until it is stopped.
			this.player.setLoopCount(loopCount);
			this.player.start();
		} catch (Throwable e) {
			e.printStackTrace();
			this.player = null;
		}
	}

	public final void stop() {
		if (this.player != null) {
			try {
				this.player.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			this.player = null;
		}
	}

}
