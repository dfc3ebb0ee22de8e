package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a centered arrow icon for list items.
 */
public final class ArrowIcon extends BaseItem {
	/** Icon drawn to the right of the label. */
	private CachedImage icon;

	/**
	 * Creates the icon renderer.
	 * @param icon the arrow image
	 */
	public ArrowIcon(CachedImage icon) {
		super();
		this.icon = icon;
	}

	/**
	 * Paints the arrow icon centered in the given bounds.
	 * @param item owning row
	 * @param g graphics context
	 * @param focused whether the row is focused
	 * @param x left edge
	 * @param width available width
	 * @param y top edge
	 * @param height available height
	 */
	public final void paint(LayoutItem item, Graphics g, boolean focused, int x,
	                        int width, int y, int height) {

		final int left = x + (width / 2);
		// The extra pixel moves the icon's center one pixel below the middle of the row.
		final int top = y + (height / 2) + 1;

		icon.draw(g, left, top, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Returns the width of the arrow icon.
	 * @return width in pixels
	 */
	public final int measureWidth() {
		// Width is derived from the image height plus 2, so a 12 px icon reserves 14 px. The min,
		// max and preferred widths all return this value.
		return (icon.getHeight() + 2);
	}
	/**
	 * Returns the minimum width for the arrow icon.
	 * @return width in pixels
	 */
	public final int getMinWidth() {
		return measureWidth();
	}
	/**
	 * Returns the maximum width for the arrow icon.
	 * @return width in pixels
	 */
	public final int getMaxWidth() {
		return measureWidth();
	}
	/**
	 * Returns the preferred width for the arrow icon.
	 * @return width in pixels
	 */
	public final int getPreferredWidth() {
		return measureWidth();
	}
	/**
	 * Returns the height of the arrow icon, taken from the font metrics.
	 * @return height in pixels
	 */
	public final int getPreferredHeight() {

		// Height follows the style's font size rather than the image, so the row height tracks the
		// text.
		return parent.getStyle().getFontMetric(true).fontSize;

	}
}
