package unnamed;

/**
 * The scene manager. setScene(id, true) shows the loading screen, which then asks for
 * setScene(id, false) to build the scene itself. Ids: 1 splash, 2 main menu, 3 a map, 8 the end
 * screen. A request from another thread waits for the engine thread's next frame.
 */
public final class Game {
	public static Game instance;
	private Scene current;
	private LoadingScreen loading = new LoadingScreen();
	/** Set by Engine.run: the thread that updates the scenes. */
	Thread engineThread;
	private byte pendingId = -1;

	public final Scene getCurrentScreen() {
		// A request made on another thread is only taken up here, on the engine thread.
		if (this.pendingId >= 0 && Thread.currentThread() == this.engineThread) {
			byte id = this.pendingId;
			this.pendingId = -1;
			this.setScene(id, true);
		}
		return this.current;
	}

	public final void setScene(byte id, boolean viaLoading) {
		// engineThread is null until Engine.run sets it, so earlier calls switch at once on any
		// thread.
		if (this.engineThread != null && Thread.currentThread() != this.engineThread) {
			// Only the latest request is kept, and it always goes through the loading screen,
			// whatever viaLoading was.
			this.pendingId = id;
			return;
		}
		// The loading screen is reused and is unloaded only once the scene it loads is built.
		if (this.current != null && this.current != this.loading) {
			this.current.unload();
		}
		if (viaLoading) {
			this.loading.state = id;
			// The loading screen later calls setScene(id, false) to build the real scene.
			this.loading.viaLoading = false;
			this.loading.load();
			this.current = this.loading;
			return;
		}
		if (this.current == this.loading) {
			this.loading.unload();
		}
		Scene scene;
		switch (id) {
			case 1:
				scene = new SplashScreen();
				break;
			case 2:
				scene = new MainMenu();
				break;
			case 8:
				scene = new EndScreen();
				break;
			default:
				scene = new BattleScene();
				break;
		}
		this.current = scene;
		scene.load();
	}
}
