import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 2D drawing helpers shared by the screens.
 */
public final class DrawUtil {
	/**
	 * Builds an image from an indexed PNG whose palette (PLTE chunk) is replaced by a colour table:
	 * the .cpt file's bytes, R, G, B for each entry.
	 */
	public static Image createImage(String png, String cpt) throws Exception {
		byte[] data = ResourceLoader.readAll(png);
		byte[] palette = ResourceLoader.readAll(cpt);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, 8);
		int pos = 8;
		while (pos + 8 <= data.length) {
			int length = readInt(data, pos);
			boolean isPalette = data[pos + 4] == 'P' && data[pos + 5] == 'L' && data[pos + 6] == 'T' && data[pos + 7] == 'E';
			if (isPalette) {
				byte[] chunk = new byte[4 + palette.length];
				System.arraycopy(data, pos + 4, chunk, 0, 4);
				System.arraycopy(palette, 0, chunk, 4, palette.length);
				writeInt(out, palette.length);
				out.write(chunk, 0, chunk.length);
				writeInt(out, crc(chunk));
			} else {
				out.write(data, pos, length + 12);
			}
			pos += length + 12;
		}
		byte[] result = out.toByteArray();
		return Image.createImage(result, 0, result.length);
	}

	private static int readInt(byte[] data, int pos) {
		return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	/** The PNG chunk checksum (CRC-32) over type and data. */
	private static int crc(byte[] bytes) {
		int c = 0xFFFFFFFF;
		for (int i = 0; i < bytes.length; i++) {
			c ^= bytes[i] & 0xFF;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
		}
		return ~c;
	}

	/**
	 * Draws the w x h region at (sx, sy) of the image with its top left corner at (x, y).
	 */
	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws the text in color over a one-pixel outline in outline colour.
	 */
	public static void drawOutlinedString(Graphics g, int color, int outline, int x, int y, String text, int anchor) {
		g.setColor(outline);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Draws value with digits from a strip of ten digitW x digitH cells (0 to 9), the first at x and
	 * each next one step pixels further; minDigits pads with zeros. resetClip leaves the clip on the
	 * whole screen afterwards.
	 */
	public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int digitW, int digitH, int step, int minDigits, boolean resetClip) {
		String text = String.valueOf(value);
		while (text.length() < minDigits) {
			text = "0" + text;
		}
		for (int i = 0; i < text.length(); i++) {
			drawRegion(g, digits, x + i * step, y, (text.charAt(i) - '0') * digitW, 0, digitW, digitH);
		}
		if (resetClip) {
			g.setClip(Renderer.clipX, Renderer.clipY, Renderer.screenWidth, Renderer.screenHeight);
		}
	}
}
