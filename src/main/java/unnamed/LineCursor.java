package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LineCursor {

	public int style = 0;
	public int color;
	public int altColor;
	public int alignment;
	public boolean noBreak;
	public ViewConfig font;

	/**
	 * TextLine.drawText uses altColor when highlighted and color otherwise as the metric key.
	 */
	public LineCursor(ViewConfig contentPainter) {
		color = contentPainter.getTextColor(false);
		altColor = contentPainter.getTextColor(true);
		alignment = Graphics.LEFT;
		font = contentPainter;
		noBreak = false;
	}
}
