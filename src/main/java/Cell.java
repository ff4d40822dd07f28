import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text wrapped to a width by its font, shown maxLines lines (one page) at a time.
 */
public final class Cell {
	/** Styles: lines start at x, or are centred in the width. */
	public static final byte STYLE_LEFT = 0, STYLE_CENTER = 3;

	public int x, y, width, lineHeight, maxLines;
	public int color = 0xFFFFFF, outlineColor = -1, lineGap = 0;
	public byte style = STYLE_LEFT;
	public String[] lines;
	public int page = 0, pageCount;
	private String text;
	private Font font;

	public Cell(String text, int x, int y, int width, int lineHeight, int maxLines, Font font) {
		this.text = text == null ? "" : text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.lineHeight = lineHeight;
		this.maxLines = maxLines;
		this.font = font;
		lines = wrap(this.text);
		pageCount = (lines.length + maxLines - 1) / maxLines;
		if (pageCount < 1) {
			pageCount = 1;
		}
	}

	/**
	 * Greedy wrap at spaces; a word wider than the width is cut where it overflows.
	 */
	private String[] wrap(String s) {
		Vector result = new Vector();
		String line = "";
		int start = 0;
		while (start < s.length()) {
			int end = s.indexOf(' ', start);
			if (end < 0) {
				end = s.length();
			}
			String word = s.substring(start, end);
			start = end + 1;
			if (word.length() == 0) {
				continue;
			}
			String joined = line.length() == 0 ? word : line + " " + word;
			if (font.stringWidth(joined) <= width) {
				line = joined;
				continue;
			}
			if (line.length() > 0) {
				result.addElement(line);
			}
			while (word.length() > 1 && font.stringWidth(word) > width) {
				int cut = word.length() - 1;
				while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
					cut--;
				}
				result.addElement(word.substring(0, cut));
				word = word.substring(cut);
			}
			line = word;
		}
		if (line.length() > 0) {
			result.addElement(line);
		}
		String[] wrapped = new String[result.size()];
		result.copyInto(wrapped);
		return wrapped;
	}

	/**
	 * An outline colour of -1 draws plain text.
	 */
	public final void setStyle(byte style, int color, int outlineColor, int lineGap) {
		this.style = style;
		this.color = color;
		this.outlineColor = outlineColor;
		this.lineGap = lineGap;
	}

	public final void paint(Graphics g) {
		paint(g, x, y);
	}

	/**
	 * Paints the current page with its top left corner at (px, py).
	 */
	public final void paint(Graphics g, int px, int py) {
		g.setFont(font);
		int anchor = Graphics.LEFT | Graphics.TOP;
		if (style == STYLE_CENTER) {
			px += width / 2;
			anchor = Graphics.HCENTER | Graphics.TOP;
		}
		int first = page * maxLines;
		for (int i = first; i < lines.length && i < first + maxLines; i++) {
			int ly = py + (i - first) * (lineHeight + lineGap);
			if (outlineColor == -1) {
				g.setColor(color);
				g.drawString(lines[i], px, ly, anchor);
			} else {
				DrawUtil.drawOutlinedString(g, color, outlineColor, px, ly, lines[i], anchor);
			}
		}
	}

	/**
	 * Back to the first page.
	 */
	public final void reset() {
		page = 0;
	}

	public final String toString() {
		return text;
	}
}
