package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One image placed in its cell by alignment; with no image the cell is only its padding.
 */
public final class AlignedIcon extends BaseItem {

    public CachedImage icon;

    public AlignedIcon(CachedImage icon) {
        this.icon = icon;
    }

    public final int getTextWidth() {
        return icon == null ? 0 : icon.getWidth();
    }

    public final int getPreferredHeight() {
        return (icon == null ? 0 : icon.getHeight()) + paddingTop + paddingBottom;
    }

    /**
     * HCENTER or RIGHT and VCENTER or BOTTOM in alignment move the image inside the padded box;
     * otherwise it sits at the top left.
     */
    public final void paint(LayoutItem item, Graphics g, boolean active, int x, int w, int y, int h) {
        if (icon == null) {
            return;
        }
        int left = x + paddingLeft;
        int top = y + paddingTop;
        int innerW = w - paddingLeft - paddingRight;
        int innerH = h - paddingTop - paddingBottom;
        int anchor = 0;
        if ((alignment & Graphics.HCENTER) != 0) {
            left += innerW / 2;
            anchor |= Graphics.HCENTER;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            left += innerW;
            anchor |= Graphics.RIGHT;
        } else {
            anchor |= Graphics.LEFT;
        }
        if ((alignment & Graphics.VCENTER) != 0) {
            top += innerH / 2;
            anchor |= Graphics.VCENTER;
        } else if ((alignment & Graphics.BOTTOM) != 0) {
            top += innerH;
            anchor |= Graphics.BOTTOM;
        } else {
            anchor |= Graphics.TOP;
        }
        icon.draw(g, left, top, anchor);
    }
}
