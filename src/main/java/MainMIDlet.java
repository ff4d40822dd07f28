/*
 * Runs the game: the constructor records the single instance and whether the descriptor has
 * URL_ECAP_GMG, and startApp builds the full-screen canvas and starts its thread. Only that thread
 * ticks Renderer state, then repaints and waits in serviceRepaints until paint ends, so ticks and
 * frames alternate, 50 ms apart. Key events only set Keys flags for the next tick. destroyApp
 * clears running, and the loop ends after its current turn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The start: a full-screen canvas whose thread ticks the game, repaints and sleeps.
 */
public final class MainMIDlet extends MIDlet {
	private static MainMIDlet instance = null;

	private GameCanvas canvas = null;

	public MainMIDlet() {
		instance = this;
		Renderer.hasExtraOption = getAppProperty("URL_ECAP_GMG") != null;
		Renderer.getInstance().loadScreen1Image();
	}

	public static MainMIDlet getInstance() {
		return instance;
	}

	protected void startApp() {
		// startApp can run again after a pause; the null check keeps a second canvas and loop
		// thread from starting.
		if (canvas == null) {
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.running = false;
		}
	}

	/**
	 * Stops the loop and ends the MIDlet.
	 */
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	private static final class GameCanvas extends Canvas implements Runnable {
		/**
		 * Volatile so the loop thread sees a write made by destroyApp on another thread.
		 */
		public volatile boolean running = true;

		private int frame = 0;

		GameCanvas() {
			setFullScreenMode(true);
		}

		public void run() {
			while (running) {
				Renderer.getInstance().tickState();
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
		}

		protected void paint(Graphics g) {
			Renderer.getInstance().render(frame++, g);
		}

		protected void keyPressed(int keyCode) {
			switch (keyCode) {
				// These codes are matched before getGameAction is asked, so they always reach the
				// soft keys.
				case -6:
					Keys.press(Keys.SOFT_LEFT);
					return;
				case -7:
					Keys.press(Keys.SOFT_RIGHT);
					return;
			}
			switch (getGameAction(keyCode)) {
				case UP:
					Keys.press(Keys.UP);
					break;
				case DOWN:
					Keys.press(Keys.DOWN);
					break;
				case LEFT:
					Keys.press(Keys.LEFT);
					break;
				case RIGHT:
					Keys.press(Keys.RIGHT);
					break;
				case FIRE:
					Keys.press(Keys.FIRE);
					break;
			}
		}

		protected void keyRepeated(int keyCode) {
			keyPressed(keyCode);
		}
	}
}
