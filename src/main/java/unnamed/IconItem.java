/*
 * Toggle that paints one of two images, chosen by the selected flag, centred in the box it is
 * given. It reports a square size two pixels larger than the active image's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends ToggleItem {

	public IconItem(boolean selected,
			CachedImage activeIcon, CachedImage inactiveIcon) {
		super(selected);
		this.activeIcon = activeIcon;
		this.inactiveIcon = inactiveIcon;
	}

	public final void paint(LayoutItem item,
			Graphics graphics, boolean highlighted, int left, int width,
			int top, int height) {
		int x = left;
		int y = top;
		// The extra pixel places the image one row below the exact centre.
		if (selected)
			activeIcon.draw(graphics, x + width / 2,
					y + height / 2 + 1, 3);
		else
			inactiveIcon.draw(graphics, x + width / 2,
					y + height / 2 + 1, 3);
	}

	public final int getPreferredWidth() {
		return activeIcon.getHeight() + 2;
	}

	public final int getWidth() {
		return getPreferredWidth();
	}

	public final int getPreferredHeight() {
		return getPreferredWidth();
	}

	public final int getMaxWidth() {
		return getPreferredWidth();
	}

	private CachedImage activeIcon;
	private CachedImage inactiveIcon;
}
