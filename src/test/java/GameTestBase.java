import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game as MainMIDlet's loop does, on MicroEmulator's device without a window: keys into
 * Keys, ticks through Renderer.tickState(), frames painted by Renderer.render into an image.
 * The MIDlet is made as MicroEmulator makes it, with the properties of game.jad; unless a test
 * starts it, the test drives the loop. The host paints a started MIDlet's screen into the same
 * image. Surefire gives each test class a fresh JVM, so each starts from the first splash screen.
 */
public abstract class GameTestBase {
	/** The descriptor's properties, as the host hands them to the MIDlet. */
	protected static final Hashtable properties = new Hashtable();

	/** The URLs the MIDlet asked the host to open. */
	protected static final Vector requests = new Vector();

	/** The 240 x 320 screen. */
	protected static Image screen;

	static {
		final J2SEDeviceDisplay[] display = new J2SEDeviceDisplay[1];
		final DisplayComponent host = new DisplayComponent() {
			public void addDisplayRepaintListener(DisplayRepaintListener listener) {
			}

			public void removeDisplayRepaintListener(DisplayRepaintListener listener) {
			}

			public MutableImage getDisplayImage() {
				return null;
			}

			public void repaintRequest(int x, int y, int width, int height) {
				synchronized (screen) {
					MIDletBridge.getMIDletAccess().getDisplayAccess().paint(screen.getGraphics());
				}
			}
		};
		final FontManager fonts = new J2SEFontManager();
		final InputMethod input = new J2SEInputMethod();
		EmulatorContext context = new EmulatorContext() {
			public DisplayComponent getDisplayComponent() {
				return host;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return display[0];
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return GameTestBase.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		display[0] = new J2SEDeviceDisplay(context);
		J2SEDevice device = new J2SEDevice();
		device.init(context);
		DeviceFactory.setDevice(device);
		screen = Image.createImage(240, 320);
		try {
			BufferedReader jad = new BufferedReader(new FileReader("game.jad"));
			for (String line; (line = jad.readLine()) != null; ) {
				properties.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
			}
			jad.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public RecordStoreManager getRecordStoreManager() {
				return null;
			}

			public Launcher getLauncher() {
				return null;
			}

			public String getAppProperty(String key) {
				return (String) properties.get(key);
			}

			public java.io.InputStream getResourceAsStream(String name) {
				return GameTestBase.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				requests.addElement("destroyed");
			}

			public void destroyMIDletContext(MIDletContext context) {
			}

			public int checkPermission(String permission) {
				return 1;
			}

			public boolean platformRequest(String url) {
				requests.addElement(url);
				return false;
			}
		});
	}

	/** Makes the MIDlet as the host does when it starts the game. */
	protected static MainMIDlet makeMIDlet() {
		MainMIDlet midlet = new MainMIDlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		return midlet;
	}

	protected final MainMIDlet midlet = MainMIDlet.getInstance() != null ? MainMIDlet.getInstance() : makeMIDlet();

	protected final GameState state = GameState.getInstance();

	private int frame = 0;

	/** One loop turn: tick, then paint a frame. */
	protected void tick() {
		Renderer.getInstance().tickState();
		Renderer.getInstance().render(frame++, screen.getGraphics());
	}

	protected void tick(int turns) {
		for (int i = 0; i < turns; i++) {
			tick();
		}
	}

	protected void press(int key) {
		Keys.press(key);
		tick();
	}

	/** Closes tips and messages as a player reads them. */
	protected void read() {
		while (state.tipVisible || state.messageVisible) {
			press(Keys.FIRE);
		}
	}

	/** Ticks until the screen state is reached, failing after limit turns. */
	protected void tickUntil(int screenState, int limit) {
		for (int i = 0; i < limit && state.screenState != screenState; i++) {
			tick();
		}
		org.junit.Assert.assertEquals(screenState, state.screenState);
	}

	/** From the first splash to the main menu in English. */
	protected void startToMainMenu() {
		tickUntil(18, 200);
		press(Keys.FIRE);
		tickUntil(12, 20);
		press(Keys.SOFT_LEFT);
		press(Keys.FIRE);
		org.junit.Assert.assertEquals(3, state.screenState);
	}

	/** A private field's value. */
	static Object get(Object o, String field) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(o);
	}

	protected int pixel(int x, int y) {
		int[] rgb = new int[1];
		synchronized (screen) {
			screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		}
		return rgb[0] & 0xFFFFFF;
	}
}
