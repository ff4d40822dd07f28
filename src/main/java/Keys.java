/**
 * Game keys fed by the canvas. A press (or repeat) counts for the one tick that follows it.
 */
public final class Keys {
	public static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, FIRE = 4, SOFT_LEFT = 5, SOFT_RIGHT = 6;

	private static boolean[] pending = new boolean[7];

	private static boolean[] pressed = new boolean[7];

	public static synchronized void press(int key) {
		pending[key] = true;
	}

	/**
	 * Latches the presses since the last tick; called once at the start of every tick.
	 */
	public static synchronized void update() {
		boolean[] latched = pressed;
		pressed = pending;
		pending = latched;
		for (int i = 0; i < pending.length; i++) {
			pending[i] = false;
		}
	}

	public static boolean isPressed(int key) {
		return pressed[key];
	}

	public static boolean anyPressed() {
		for (int i = 0; i < pressed.length; i++) {
			if (pressed[i]) {
				return true;
			}
		}
		return false;
	}
}
