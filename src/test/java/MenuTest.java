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
		int from = renderer.titleScreen.selectedIndex;
		press(Keys.RIGHT);
		for (int i = 0; i < 40 && renderer.titleScreen.state != 0; i++) {
			assertEquals(from, renderer.titleScreen.selectedIndex);
			tick();
		}
	}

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
		for (int i = 0; i < 7; i++) {
			press(Keys.DOWN);
		}
		assertEquals(5, state.mainMenuIndex);
		int[] screens = { 2, 9, 10, 8, 20, 13 };
		for (int row = 0; row < screens.length; row++) {
			open(row, row % 2 == 0 ? Keys.FIRE : Keys.SOFT_LEFT);
			assertEquals("row " + row, screens[row], state.screenState);
			if (row < 5) {
				press(Keys.SOFT_RIGHT);
			}
		}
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
	public void soundScreenTogglesAndGoesBack() {
		menu();
		open(1, Keys.FIRE);
		press(Keys.LEFT);
		assertFalse(state.choiceOn);
		press(Keys.RIGHT);
		assertTrue(state.choiceOn);
		press(Keys.SOFT_RIGHT);
		assertEquals(3, state.screenState);
	}

	@Test
	public void helpAndAboutShowTheRowsAndTurnPagesTogether() {
		menu();
		String help = state.language.label88, about = state.language.label89;
		// The texts as shipped fit one page; copies of them make pages to turn.
		state.language.label88 = pages(help);
		state.language.label89 = pages(about);
		try {
			open(3, Keys.FIRE);
			assertEquals(8, state.screenState);
			assertEquals(Arrays.asList(state.language.list13), renderer.itemList.items);
			press(Keys.DOWN);
			assertEquals(1, state.helpPage);
			assertEquals(1, state.helpText.page);
			press(Keys.UP);
			assertEquals(0, state.helpPage);
			assertEquals(0, state.helpText.page);
			press(Keys.SOFT_RIGHT);
			assertEquals(3, state.screenState);
			assertNull(renderer.itemList);

			open(2, Keys.FIRE);
			assertEquals(10, state.screenState);
			assertEquals(Arrays.asList(state.language.list13), renderer.itemListAlt.items);
			press(Keys.DOWN);
			assertEquals(1, state.aboutPage);
			assertEquals(1, state.aboutText.page);
			press(Keys.UP);
			assertEquals(0, state.aboutPage);
			assertEquals(0, state.aboutText.page);
			press(Keys.SOFT_RIGHT);
			assertEquals(3, state.screenState);
		} finally {
			state.language.label88 = help;
			state.language.label89 = about;
		}
	}

	@Test
	public void moreGamesSlidesOpensTheLinkAndGoesBack() {
		menu();
		open(4, Keys.FIRE);
		MoreGameScreen more = renderer.titleScreen;
		assertNotNull(more);
		slide();
		assertEquals(1, more.selectedIndex);
		slide();
		slide();
		assertEquals(3, more.selectedIndex);
		press(Keys.FIRE);
		assertTrue(requests.contains(properties.get("URL_ECAP_GMG")));
		press(Keys.SOFT_RIGHT);
		assertNull(renderer.titleScreen);
		assertNull(more.images);
		assertEquals(3, state.screenState);
	}

	@Test
	public void rowCountFollowsTheMoreGamesProperty() {
		menu();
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
		state.screenState = 3;
		for (int i = 0; i < 7; i++) {
			press(Keys.DOWN);
		}
		assertEquals(5, state.mainMenuIndex);
		open(4, Keys.FIRE);
		assertEquals(20, state.screenState);
		press(Keys.SOFT_RIGHT);
	}

	@Test
	public void pagesStopAtBothEnds() {
		menu();
		for (int row = 2; row <= 3; row++) {
			boolean help = row == 3;
			open(row, Keys.FIRE);
			Cell text = help ? state.helpText : state.aboutText;
			int last = help ? state.helpLastPage : state.aboutLastPage;
			press(Keys.UP);
			assertEquals(0, text.page);
			assertEquals(0, help ? state.helpPage : state.aboutPage);
			for (int i = 0; i < Math.max(last, text.pageCount) + 2; i++) {
				press(Keys.DOWN);
			}
			assertEquals(text.pageCount - 1, text.page);
			assertEquals(last, help ? state.helpPage : state.aboutPage);
			press(Keys.SOFT_RIGHT);
		}
	}

	@Test
	public void fireOffTheFourthImageRequestsNothing() {
		menu();
		open(4, Keys.FIRE);
		int before = requests.size();
		for (int image = 0; image < 3; image++) {
			assertEquals(image, renderer.titleScreen.selectedIndex);
			press(Keys.FIRE);
			slide();
		}
		assertEquals(before, requests.size());
		press(Keys.SOFT_RIGHT);
	}

	@Test
	public void soundOffClosesTheMusicAndSilencesIt() {
		menu();
		state.playMusic("title");
		Player music = state.music;
		open(1, Keys.FIRE);
		press(Keys.LEFT);
		assertNull(state.music);
		if (music != null) {
			assertEquals(Player.CLOSED, music.getState());
		}
		state.playMusic("title");
		assertNull(state.music);
		press(Keys.RIGHT);
		press(Keys.SOFT_RIGHT);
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
		tick(GameState.SPLASH_TICKS - 1);
		assertFalse(requests.contains("destroyed"));
		tick();
		assertNull(renderer.screenImage);
		assertTrue(requests.contains("destroyed"));
	}
}
