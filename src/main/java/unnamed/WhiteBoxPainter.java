/*
 * Fills a white rectangle, inset 10 pixels from each horizontal edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WhiteBoxPainter extends EditableField {

	public final void paintBackground(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0xffffff);
		graphics.fillRect(x + 10, y, width - 20, height);
	}

}
