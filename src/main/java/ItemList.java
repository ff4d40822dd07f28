import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The rows shown under the text of the help and about screens: the language's infoRows, a page of
 * rows from firstIndex up to endIndex at a time.
 */
public final class ItemList {
	public int color, centerX, marginX, marginY;
	public Vector items = new Vector();
	public int firstIndex = 0, endIndex = 0;

	public ItemList() {
		String[] rows = GameState.getInstance().language.infoRows;
		for (int i = 0; i < rows.length; i++) {
			items.addElement(rows[i]);
		}
	}

	/**
	 * Rows are centred on centerX and stacked upwards from the bottom margin.
	 */
	public final void paint(Graphics g) {
		int rowHeight = Renderer.getInstance().font.getHeight();
		g.setFont(Renderer.getInstance().font);
		g.setColor(color);
		int y = Renderer.screenHeight - marginY - 6 * rowHeight;
		for (int i = firstIndex; i < endIndex && i < items.size(); i++) {
			g.drawString((String) items.elementAt(i), centerX, y + (i - firstIndex) * rowHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final void clear() {
		items.removeAllElements();
	}
}
