import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start-up: the splash screens, the language menu, the first loading, the notice and the title.
 */
public class StartTest extends GameTestBase {
	@Test
	public void startUpRunsFromSplashesToMainMenu() {
		Renderer renderer = Renderer.getInstance();
		tick();
		assertEquals(14, state.screenState);
		assertEquals(0xFFFFFF, pixel(2, 2));
		tick(GameState.SPLASH_TICKS);
		assertEquals(16, state.screenState);
		press(Keys.UP);
		assertEquals(17, state.screenState);
		tick(GameState.SPLASH_TICKS);
		assertEquals(18, state.screenState);

		press(Keys.DOWN);
		assertEquals(1, state.languageIndex);
		press(Keys.FIRE);
		assertEquals(19, state.screenState);
		assertEquals("Nouvelle partie", state.language.label75);
		tick();
		assertTrue(state.loadProgress > 0 && state.screenState == 19);
		assertNotNull(renderer.sceneEffects);
		tickUntil(12, 10);

		press(Keys.SOFT_RIGHT);
		assertEquals(18, state.screenState);
		press(Keys.UP);
		press(Keys.SOFT_LEFT);
		assertEquals("New game", state.language.label75);
		tickUntil(12, 10);
		press(Keys.SOFT_LEFT);
		assertEquals(1, state.screenState);
		assertNotNull(renderer.titleImage);
		press(Keys.DOWN);
		assertEquals(3, state.screenState);
	}
}
