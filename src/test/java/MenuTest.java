/*
 * Drives the main menu with key presses and checks screenState and Renderer fields after each
 * tick. The game singletons live on across the class, so only the first test walks the start-up;
 * later tests force screen 3 with sound on. Tests run in name order, and the exit test, which ends
 * the MIDlet, comes last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu and the screens it opens: sound, help, about, more games and the exit prompt.
 * The exit test ends the MIDlet, so it is named to run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTestBase {
	/**
	 * Static because JUnit makes a new instance for each test method, while the game state carries
	 * over between them.
	 */
	private static boolean started = false;

	private final Renderer renderer = Renderer.getInstance();

	/** The main menu with sound on: the start-up the first time, then straight back to screen 3. */
	private void menu() {
		if (!started) {
			startToMainMenu();
			started = true;
		}
		state.screenState = 3;
		state.choiceOn = true;
	}

	/** Moves to a main-menu row with UP/DOWN and selects it with key. */
	private void open(int row, int key) {
		// UP presses bring the index back to row 0, so row counts from the top; the cap of six
		// ends the loop if the index never reaches 0.
		for (int i = 0; i < 6 && state.mainMenuIndex > 0; i++) {
			press(Keys.UP);
		}
		for (int i = 0; i < row; i++) {
			press(Keys.DOWN);
		}
		press(key);
	}

	/** RIGHT on the more-games screen, then the ticks of the slide, which keeps the image till it ends. */
	private void slide() {
		int from = renderer.moreGameScreen.selectedIndex;
		press(Keys.RIGHT);
		// The loop ends when the screen's state is back at 0, or after 40 ticks.
		for (int i = 0; i < 40 && renderer.moreGameScreen.state != 0; i++) {
			assertEquals(from, renderer.moreGameScreen.selectedIndex);
			tick();
		}
	}

	/**
	 * Repeats the text, joined by spaces, until it has at least 2000 characters: a 600-character
	 * text becomes 601, 1201, 1802 and then 2403 characters, four copies in all.
	 */
	private static String pages(String text) {
		String more = text;
		while (more.length() < 2000) {
			more += " " + text;
		}
		return more;
	}

	@Test
	public void mainMenuMovesOverRowsOpensThemAndLightsSoftKeys() {
		menu();
		open(0, Keys.UP);
		assertEquals(0, state.mainMenuIndex);
		// Seven DOWNs from row 0 stop at row 5: the index is clamped at the last row and does not
		// wrap.
		for (int i = 0; i < 7; i++) {
			press(Keys.DOWN);
		}
		assertEquals(5, state.mainMenuIndex);
		// Row r opens screens[r], and FIRE and SOFT_LEFT take turns selecting. SOFT_RIGHT goes
		// back, except after row 5, whose screen 13 stays open for the soft-key checks.
		int[] screens = { 2, 9, 10, 8, 20, 13 };
		for (int row = 0; row < screens.length; row++) {
			open(row, row % 2 == 0 ? Keys.FIRE : Keys.SOFT_LEFT);
			assertEquals("row " + row, screens[row], state.screenState);
			if (row < 5) {
				press(Keys.SOFT_RIGHT);
			}
		}
		// Selecting with SOFT_LEFT sets leftKeyFrame to 1; each tick adds one, and it wraps to 0
		// after 7, as f % 8 gives at f = 8.
		assertEquals(1, state.leftKeyFrame);
		for (int f = 2; f <= 8; f++) {
			tick();
			assertEquals(f % 8, state.leftKeyFrame);
		}
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
		press(Keys.SOFT_RIGHT);
		assertEquals(13, state.screenState);
		assertEquals(1, state.rightKeyFrame);
		for (int f = 2; f <= 8; f++) {
			tick();
			assertEquals(f % 8, state.rightKeyFrame);
		}
	}

	@Test
	public void helpAndAboutShowTheRowsAndTurnPagesTogether() {
		menu();
		// Kept so the finally block puts the shipped texts back for later tests.
		String help = state.language.helpBody, about = state.language.aboutBody;
		// The texts as shipped fit one page; copies of them make pages to turn.
		state.language.helpBody = pages(help);
		state.language.aboutBody = pages(about);
		try {
			for (int row = 3; row >= 2; row--) {
				boolean isHelp = row == 3;
				open(row, Keys.FIRE);
				assertEquals(isHelp ? 8 : 10, state.screenState);
				assertEquals(Arrays.asList(state.language.infoRows), (isHelp ? renderer.helpList : renderer.aboutList).items);
				Cell text = isHelp ? state.helpText : state.aboutText;
				// wrapped at spaces to the font's width, maxLines lines a page
				for (int i = 0; i < text.lines.length; i++) {
					assertTrue(renderer.font.stringWidth(text.lines[i]) <= text.width);
				}
				assertEquals(text.toString(), String.join(" ", text.lines));
				// A ceiling division: for example, 25 lines with maxLines 8 give (25 + 7) / 8 = 4
				// pages.
				assertEquals((text.lines.length + text.maxLines - 1) / text.maxLines, text.pageCount);
				press(Keys.DOWN);
				// Both counters clamp: two UPs from page 1 stop at 0, and pageCount + 2 DOWNs
				// leave text.page on its last page and the state's page counter at 2.
				assertEquals(1, isHelp ? state.helpPage : state.aboutPage);
				assertEquals(1, text.page);
				press(Keys.UP);
				press(Keys.UP);
				assertEquals(0, isHelp ? state.helpPage : state.aboutPage);
				assertEquals(0, text.page);
				for (int i = 0; i < text.pageCount + 2; i++) {
					press(Keys.DOWN);
				}
				assertEquals(text.pageCount - 1, text.page);
				assertEquals(2, isHelp ? state.helpPage : state.aboutPage);
				press(Keys.SOFT_RIGHT);
				assertEquals(3, state.screenState);
			}
			// After help and about have both been left, helpList is null.
			assertNull(renderer.helpList);
		} finally {
			state.language.helpBody = help;
			state.language.aboutBody = about;
		}
	}

	@Test
	public void moreGamesSlidesOpensTheLinkAndGoesBack() {
		menu();
		open(4, Keys.FIRE);
		MoreGameScreen more = renderer.moreGameScreen;
		assertNotNull(more);
		// FIRE on images 0 to 2 opens no link, so the request count must not change; only FIRE on
		// image 3 asks the host to open URL_ECAP_GMG.
		int before = requests.size();
		for (int image = 0; image < 3; image++) {
			assertEquals(image, more.selectedIndex);
			press(Keys.FIRE);
			slide();
		}
		assertEquals(before, requests.size());
		assertEquals(3, more.selectedIndex);
		press(Keys.FIRE);
		assertTrue(requests.contains(properties.get("URL_ECAP_GMG")));
		press(Keys.SOFT_RIGHT);
		// Going back drops the screen and its images.
		assertNull(renderer.moreGameScreen);
		assertNull(more.images);
		assertEquals(3, state.screenState);
	}

	@Test
	public void rowCountFollowsTheMoreGamesProperty() {
		menu();
		// Without the property, a new MIDlet sets Renderer.hasExtraOption to false, so the menu
		// stops at row 4, and row 4 opens screen 13. The finally block restores the property and
		// makes the MIDlet again, so later tests see the extra row.
		Object url = properties.remove("URL_ECAP_GMG");
		try {
			makeMIDlet();
			for (int i = 0; i < 7; i++) {
				press(Keys.DOWN);
			}
			assertEquals(4, state.mainMenuIndex);
			open(4, Keys.FIRE);
			assertEquals(13, state.screenState);
		} finally {
			properties.put("URL_ECAP_GMG", url);
			makeMIDlet();
		}
	}

	@Test
	public void soundOffClosesTheMusicAndSilencesIt() {
		menu();
		state.playMusic("title");
		Player music = state.music;
		open(1, Keys.FIRE);
		press(Keys.LEFT);
		assertFalse(state.choiceOn);
		assertNull(state.music);
		// The CLOSED state is checked only when a player was made.
		if (music != null) {
			assertEquals(Player.CLOSED, music.getState());
		}
		// With sound off, playMusic leaves music null.
		state.playMusic("title");
		assertNull(state.music);
		press(Keys.RIGHT);
		assertTrue(state.choiceOn);
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
	}

	@Test
	public void zExitPromptCancelsOrEndsTheMidlet() {
		menu();
		press(Keys.SOFT_RIGHT);
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
		press(Keys.SOFT_RIGHT);
		press(Keys.SOFT_LEFT);
		assertEquals(15, state.screenState);
		assertNotNull(renderer.screenImage);
		// Counting the press that opened screen 15, the MIDlet still runs after SPLASH_TICKS
		// ticks; the next tick drops screenImage and calls notifyDestroyed, which the host records
		// as "destroyed".
		tick(GameState.SPLASH_TICKS - 1);
		assertFalse(requests.contains("destroyed"));
		tick();
		assertNull(renderer.screenImage);
		assertTrue(requests.contains("destroyed"));
	}
}
