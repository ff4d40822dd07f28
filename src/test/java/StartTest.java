import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Start-up, in the order a player meets it: splashes, language menu, first loading, notice, title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTestBase {
	@Test
	public void a_splashesEndAfterTheirTimeOrOnAKey() {
		tick();
		assertEquals(14, state.screenState);
		assertEquals(0x5A6E8C, pixel(120, 160));
		tick(GameState.SPLASH_TICKS - 1);
		assertEquals(16, state.screenState);
		press(Keys.UP);
		assertEquals(17, state.screenState);
		tick(GameState.SPLASH_TICKS);
		assertEquals(18, state.screenState);
	}

	@Test
	public void b_languageMenuLoadsTheChosenLanguage() {
		press(Keys.UP);
		assertEquals(0, state.languageIndex);
		press(Keys.DOWN);
		press(Keys.DOWN);
		press(Keys.DOWN);
		press(Keys.DOWN);
		press(Keys.DOWN);
		assertEquals(4, state.languageIndex);
		press(Keys.SOFT_LEFT);
		assertEquals(19, state.screenState);
		assertEquals("Nueva partida", state.language.label75);
		assertEquals("Cargando", state.language.label72);
	}

	@Test
	public void c_firstLoadingMovesTheBarAndLoadsTheNodes() {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log));
		try {
			tick();
			assertEquals(19, state.screenState);
			assertTrue(state.loadProgress > 0 && state.loadProgress < GameState.initialLoadTotal);
			tickUntil(12, GameState.initialLoadTotal);
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().indexOf("load role -> N_1(") >= 0);
		assertTrue(log.toString().indexOf("load obj -> D_2") >= 0);
		assertNotNull(Renderer.getInstance().messageBox);
	}

	@Test
	public void d_noticeBackReturnsToLanguagesAndSelectGoesOn() {
		press(Keys.SOFT_RIGHT);
		assertEquals(18, state.screenState);
		assertNull(Renderer.getInstance().messageBox);
		for (int i = 0; i < 4; i++) {
			press(Keys.UP);
		}
		press(Keys.FIRE);
		assertEquals("New game", state.language.label75);
		tickUntil(12, GameState.initialLoadTotal + 1);
		press(Keys.SOFT_LEFT);
		assertEquals(1, state.screenState);
	}

	@Test
	public void e_titleBlinksItsPromptAndAnyKeyOpensTheMainMenu() {
		assertNotNull(Renderer.getInstance().titleImage);
		int shown = 0;
		for (int i = 0; i < 8; i++) {
			tick();
			shown += screenHasPrompt() ? 1 : 0;
		}
		assertEquals(4, shown);
		press(Keys.RIGHT);
		assertEquals(3, state.screenState);
		assertNull(Renderer.getInstance().titleImage);
	}

	/** The press-key prompt is drawn in its own colour over the title image's bottom band. */
	private boolean screenHasPrompt() {
		for (int x = 40; x < 200; x++) {
			for (int y = 280; y < 296; y++) {
				if (pixel(x, y) != 0x4A405C) {
					return true;
				}
			}
		}
		return false;
	}
}
