import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start-up, in the order a player meets it: splashes, language menu, first loading, notice, title.
 * The game is started as the host starts it, through startApp, so MainMIDlet's own loop ticks it;
 * the phone's key codes go to its canvas as the host sends them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTestBase {
	/** Sends the key code to the canvas and lets the loop tick over it. */
	private void key(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		Thread.sleep(200);
	}

	/** The key code of a game action on the canvas. */
	private int action(int gameAction) {
		return ((Canvas) Display.getDisplay(midlet).getCurrent()).getKeyCode(gameAction);
	}

	/** Waits up to millis for the loop to reach the screen state. */
	private void waitFor(int screenState, int millis) throws InterruptedException {
		for (int i = 0; i < millis / 10 && state.screenState != screenState; i++) {
			Thread.sleep(10);
		}
		assertEquals(screenState, state.screenState);
	}

	@Test
	public void a_splashesEndAfterTheirTimeOrOnAKey() throws Exception {
		midlet.startApp();
		Thread.sleep(300);
		assertEquals(14, state.screenState);
		assertEquals(0x5A6E8C, pixel(120, 160));
		waitFor(16, 10000);
		key(action(Canvas.UP));
		waitFor(17, 1000);
		waitFor(18, 10000);
	}

	@Test
	public void b_languageMenuLoadsTheChosenLanguageAndTheNodes() throws Exception {
		key(action(Canvas.UP));
		assertEquals(0, state.languageIndex);
		for (int i = 0; i < 5; i++) {
			key(action(Canvas.DOWN));
		}
		assertEquals(4, state.languageIndex);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log));
		try {
			key(-6);
			waitFor(12, 5000);
		} finally {
			System.setOut(out);
		}
		assertEquals("Nueva partida", state.language.newGameItem);
		assertEquals("Cargando", state.language.loadingLabel);
		assertTrue(log.toString().indexOf("load role -> N_1(") >= 0);
		assertTrue(log.toString().indexOf("load obj -> D_2") >= 0);
		assertNotNull(Renderer.getInstance().messageBox);
	}

	@Test
	public void c_noticeBackReturnsToLanguagesAndSelectGoesOn() throws Exception {
		key(-7);
		assertEquals(18, state.screenState);
		assertNull(Renderer.getInstance().messageBox);
		for (int i = 0; i < 4; i++) {
			key(action(Canvas.UP));
		}
		key(action(Canvas.FIRE));
		assertEquals("New game", state.language.newGameItem);
		waitFor(12, 5000);
		key(-6);
		assertEquals(1, state.screenState);
	}

	@Test
	public void d_titleBlinksItsPromptAndAnyKeyOpensTheMainMenu() throws Exception {
		assertNotNull(Renderer.getInstance().titleImage);
		boolean shown = false, hidden = false;
		for (int i = 0; i < 200 && !(shown && hidden); i++) {
			boolean prompt = screenHasPrompt();
			shown |= prompt;
			hidden |= !prompt;
			Thread.sleep(10);
		}
		assertTrue(shown && hidden);
		key(action(Canvas.RIGHT));
		assertEquals(3, state.screenState);
		assertNull(Renderer.getInstance().titleImage);
	}

	/** The press-key prompt is drawn in its own colour over the title image's bottom band. */
	private boolean screenHasPrompt() {
		synchronized (screen) {
			for (int x = 40; x < 200; x++) {
				for (int y = 280; y < 296; y++) {
					if (pixel(x, y) != 0x4A405C) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
