import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

import org.junit.Test;

/**
 * The rules the start-up screens rest on: text wrapping and pages, the palette swap, the line
 * reader and the camera's look-at.
 */
public class HelperRulesTest extends GameTestBase {
	@Test
	public void cellWrapsByFontWidthAndPages() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
		int width = Math.max(font.stringWidth("alpha beta"), font.stringWidth("gamma delta"));
		Cell cell = new Cell("alpha beta gamma delta epsilon", 0, 0, width, 20, 2, font);
		assertArrayEquals(new String[] { "alpha beta", "gamma delta", "epsilon" }, cell.lines);
		assertEquals(2, cell.pageCount);
		assertEquals("alpha beta gamma delta epsilon", cell.toString());

		Cell word = new Cell("abcdefghijklmnop", 0, 0, font.stringWidth("abcde"), 10, 9, font);
		for (int i = 0; i < word.lines.length; i++) {
			assertEquals(true, font.stringWidth(word.lines[i]) <= font.stringWidth("abcde"));
		}
		assertEquals("abcdefghijklmnop", String.join("", word.lines));
		assertEquals(1, new Cell("", 0, 0, 50, 10, 3, font).pageCount);

		Image image = Image.createImage(100, 40);
		cell.setStyle(Cell.STYLE_LEFT, 0xFF0000, -1, 0);
		cell.page = 1;
		cell.paint(image.getGraphics(), 0, 0);
		assertEquals(true, hasColour(image, 0xFF0000, 0, 20));
		assertEquals(false, hasColour(image, 0xFF0000, 20, 40));
		cell.reset();
		assertEquals(0, cell.page);
	}

	private boolean hasColour(Image image, int colour, int fromY, int toY) {
		int[] rgb = new int[image.getWidth()];
		for (int y = fromY; y < toY; y++) {
			image.getRGB(rgb, 0, rgb.length, 0, y, rgb.length, 1);
			for (int x = 0; x < rgb.length; x++) {
				if ((rgb[x] & 0xFFFFFF) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void createImageSwapsThePaletteForTheColourTable() throws Exception {
		Image plain = Image.createImage("/res/UI/bg2.png");
		Image swapped = DrawUtil.createImage("/res/UI/bg2.png", "/res/UI/bg3.cpt");
		byte[] table = new byte[12];
		GameTestBase.class.getResourceAsStream("/res/UI/bg3.cpt").read(table);
		assertEquals(plain.getWidth(), swapped.getWidth());
		for (int stripe = 0; stripe < 4; stripe++) {
			int[] rgb = new int[1];
			swapped.getRGB(rgb, 0, 1, 5, stripe * 53 + 1, 1, 1);
			int expected = (table[stripe * 3] & 0xFF) << 16 | (table[stripe * 3 + 1] & 0xFF) << 8 | (table[stripe * 3 + 2] & 0xFF);
			assertEquals(expected, rgb[0] & 0xFFFFFF);
		}
	}

	@Test
	public void resourceLoaderCountsTheLinesItRead() {
		String[] lines = new String[512];
		assertEquals(20, new ResourceLoader().load("/res/obj.lang", lines));
		assertEquals("T_5", lines[1]);
		assertEquals(186, new ResourceLoader().load("/res/language/en.lang", new String[256]));
		assertEquals(3, new ResourceLoader().load("/res/obj.lang", new String[3]));
		assertEquals(0, new ResourceLoader().load("/res/none.lang", lines));
	}

	@Test
	public void lookAtPutsTheCameraAtTheEyeFacingTheTarget() {
		Transform transform = new Transform();
		TransformUtil.lookAt(transform, 10, -250, 130, 10, 0, 0, 0, 0, 1);
		float[] m = new float[16];
		transform.get(m);
		assertEquals(10, m[3], 1e-4);
		assertEquals(-250, m[7], 1e-4);
		assertEquals(130, m[11], 1e-4);
		// the camera's -Z axis (third column, negated) points from the eye to the target
		float length = (float) Math.sqrt(250 * 250 + 130 * 130);
		assertEquals(0, -m[2], 1e-4);
		assertEquals(250 / length, -m[6], 1e-4);
		assertEquals(-130 / length, -m[10], 1e-4);
		// its Y axis leans towards up (+Z) and its X axis is level
		assertEquals(true, m[9] > 0);
		assertEquals(0, m[8], 1e-4);
	}
}
