/*
 * Plays all nine stages in one run through the shared game state and the GameTestBase helpers
 * press, tick, read and tickUntil. clearEveryStage enters stage select from the main menu. For
 * each stage it checks play has started, the HUD icon, a patrolling guard and each event line's
 * cells, then lets play walk that stage's route and expects the stage-clear screen.
 * everyStageIsClearedByPlay runs all of it with System.err captured, so any exception text printed
 * on the way fails the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/**
 * Every stage loads into play with a patrolling guard and the HUD, is cleared by play through its
 * own events, and the next key loads the next stage.
 */
public class PlayThroughTest extends GameTestBase {
	/** Per stage: cells (x,row) to walk to in turn; F plants a charge, W waits for its blast. */
	static final String[] ROUTES = {
		"2,1 2,4 4,4 4,6 9,6 9,8 8,8 8,3 F 10,3 W",
		"10,9 10,7 6,7 6,6 2,6 2,2 2,6 1,6 1,10 3,10 3,9 4,9 4,10 6,10 6,7 8,7 8,4 9,4 9,3 F 9,1 W",
		"3,1 3,6 6,6 1,6 1,10 3,10 3,8 3,10 1,10 1,6 5,6 5,8 F 7,8 W",
		"2,1 2,4 2,6 4,6 4,9 6,9 6,12 7,12 10,12 10,10 8,10 8,12 4,12 4,11 3,11 F 5,11 W 4,11 4,7 7,7 7,3 F 7,5 W",
		"11,13 11,6 12,6 12,3 12,6 11,6 11,8 12,8 12,9 11,9 11,12 8,12 8,10 F 8,12 W 4,12 4,10 5,10 5,6 4,6 4,4 F 4,6 W",
		"3,1 3,3 3,6 9,6 9,7 13,7 13,10 11,10 13,10 13,8 9,8 9,3 F 9,5 W 8,5 8,10 4,10 4,12 F 2,12 W",
		"8,15 4,15 4,9 4,12 12,12 12,9 12,12 4,12 4,13 F 6,13 W 6,12 7,12 7,6 3,6 3,3 F 1,3 W 3,3 3,6 11,6 11,3 F 13,3 W",
		"3,1 3,4 2,4 2,8 7,8 7,9 8,9 8,15 8,9 15,9 15,6 13,6 13,4 14,4 14,2 13,2 13,6 6,6 6,4 7,4 7,3 F 7,1 W 6,1 6,6 1,6 1,11 2,11 F 4,11 W 1,11 1,9 8,9 8,16 11,16 11,15 F 13,15 W",
		"3,1 3,4 3,6 12,6 12,12 15,12 15,9 15,12 12,12 12,6 14,6 14,4 15,4 15,2 14,2 14,6 9,6 9,3 F 7,3 W 9,3 9,13 4,13 4,10 F 4,12 W 4,13 9,13 9,16 11,16 11,17 14,17 F 12,17 W" };

	/**
	 * Each space-separated step is a target cell, F or W. Moves take one arrow press per
	 * iteration, x first and then row, with UP raising the row: from (2,1) to (2,4) gives three UP
	 * presses. A step gives up after 60 presses, and the assertion below then fails.
	 */
	void play(String route) {
		String[] steps = route.split(" ");
		for (int i = 0; i < steps.length; i++) {
			read();
			if (steps[i].equals("F")) {
				press(Keys.FIRE);
			} else if (steps[i].equals("W")) {
				// W ticks out a full fuse so the charge planted by the previous F blows before the
				// walk goes on.
				for (int t = 0; t < GameState.FUSE_TICKS; t++) {
					read();
					tick();
				}
			} else {
				int x = Integer.parseInt(steps[i].substring(0, steps[i].indexOf(',')));
				int y = Integer.parseInt(steps[i].substring(steps[i].indexOf(',') + 1));
				for (int guard = 0; guard < 60 && (state.player.tileX != x || state.player.tileY != y); guard++) {
					read();
					press(state.player.tileX < x ? Keys.RIGHT : state.player.tileX > x ? Keys.LEFT : state.player.tileY < y ? Keys.UP : Keys.DOWN);
				}
				// x and row are packed into one number so the failure shows both: cell (9,6) is
				// 9006. This holds while rows stay below 1000.
				assertEquals("stage " + state.stage + " step " + i, x * 1000 + y, state.player.tileX * 1000 + state.player.tileY);
			}
			// Checked after every kind of step, so standing in a blast fails at the step that
			// caused it.
			assertFalse("stage " + state.stage + " step " + i, state.player.dead);
		}
		// One more tick after the last step; the caller expects the stage-clear screen (7) right
		// after this.
		read();
		tick();
	}

	@Test
	public void everyStageIsClearedByPlay() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// The finally block below puts the old stream back even when an assertion inside fails.
		System.setErr(new PrintStream(err));
		try {
			clearEveryStage();
		} finally {
			System.setErr(old);
		}
		// Runs after System.err is restored, so the failure message prints normally.
		assertFalse(err.toString(), err.toString().indexOf("Exception") >= 0);
	}

	void clearEveryStage() throws Exception {
		startToMainMenu();
		// The first FIRE opens stage select (2); the second starts the stage under the cursor.
		press(Keys.FIRE);
		assertEquals(2, state.screenState);
		press(Keys.FIRE);
		for (int stage = 0; stage < ROUTES.length; stage++) {
			// Waits up to 20 ticks for play (0). After the first stage, the loading is started by
			// the SOFT_LEFT at the end of the loop.
			tickUntil(0, 20);
			assertEquals(stage, state.stage);
			int[] icon = new int[1];
			// Reads the icon pixel at (10,10) and compares it to the screen pixel with alpha
			// masked off, because Image.getRGB returns ARGB.
			Renderer.getInstance().c4Icon.getRGB(icon, 0, 1, 10, 10, 1, 1);
			assertEquals("stage " + stage, icon[0] & 0xFFFFFF, pixel(180, 300));
			boolean guard = false;
			for (Enumeration e = state.sprites(); e.hasMoreElements(); ) {
				Sprite u = (Sprite) e.nextElement();
				// A patrolling guard is a team-1 sprite with a non-empty path.
				guard |= u.team == 1 && u.path.size() > 0;
			}
			assertTrue("stage " + stage, guard);
			for (Enumeration e = ((Vector) get(state, "events")).elements(); e.hasMoreElements(); ) {
				for (Enumeration a = ((GameEvent) e.nextElement()).entries.elements(); a.hasMoreElements(); ) {
					EventEntry entry = (EventEntry) a.nextElement();
					// Only type-0 entries are checked; each of their values must be non-null.
					for (int i = 0; entry.type == 0 && i < entry.values.length; i++) {
						assertNotNull("stage " + stage + " has a cell for each line", entry.values[i]);
					}
				}
			}
			play(ROUTES[stage]);
			assertEquals("stage " + stage, 7, state.screenState);
			// The next stage must be unlocked. Math.min keeps the last stage (8) on index 8
			// instead of 9.
			assertTrue(state.stageFlags[Math.min(stage + 1, 8)]);
			// SOFT_LEFT is pressed only once stageClearReady is set, or after 30 ticks.
			for (int t = 0; t < 30 && state.stageClearReady == 0; t++) {
				tick();
			}
			press(Keys.SOFT_LEFT);
		}
		// After the last stage the clear screen stays, with the final message, and SOFT_RIGHT
		// leads to the main menu (3).
		assertEquals(7, state.screenState);
		assertEquals(state.language.finalClearMessage, Renderer.getInstance().stageClearText.toString());
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
	}
}
