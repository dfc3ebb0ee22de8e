package unnamed;

public final class LineCursor {

	public int index = 0;
	public int minWidth;
	public int maxWidth;
	public int spacing;
	public boolean visible;
	public ViewConfig painter;

	/**
	 * TextLine.drawText uses maxWidth when highlighted and minWidth otherwise as the metric key.
	 */
	public LineCursor(ViewConfig contentPainter) {
		minWidth = contentPainter.getPadStart(false);
		maxWidth = contentPainter.getPadStart(true);
		spacing = 4;
		painter = contentPainter;
		visible = false;
	}
}
