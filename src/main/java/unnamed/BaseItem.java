package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a LayoutItem row: a text, an icon or a symbol. The row asks each cell for its width,
 * in priority order, and for its height, then paints it in the box it was given.
 */
public abstract class BaseItem {

    public int paddingTop, paddingBottom, paddingLeft, paddingRight;
    /** Cells with a higher priority are sized first. */
    public int priority = 0;
    /** Graphics anchor bits placing the content in its cell; 0 is top left. */
    public int alignment = 0;
    /** The row holding this cell, set when the row lays out or is added to a list. */
    public LayoutItem parent;
    /** Width given by the last layout or paint. */
    private int width = 0;

    public final void setInnerPadding(int top, int bottom, int left, int right) {
        paddingTop = top;
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;
    }

    /**
     * The preferred width kept between the minimum and maximum widths and then cut to maxWidth.
     */
    public int measureWidth(LayoutItem item, int maxWidth) {
        int w = Math.max(getPreferredWidth(), getMinWidth());
        w = Math.min(w, getMaxWidth());
        if (w > maxWidth) {
            w = maxWidth;
        }
        width = w;
        return w;
    }

    /**
     * The content width plus the side padding.
     */
    public int getPreferredWidth() {
        return getTextWidth() + paddingLeft + paddingRight;
    }

    /**
     * Width of the content without padding; 0 for an empty cell.
     */
    public int getTextWidth() {
        return 0;
    }

    public int getMinWidth() {
        return 0;
    }

    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    /**
     * One line of the row's highlighted font plus the vertical padding.
     */
    public int getPreferredHeight() {
        return getItemFrameSet().getFontMetric(true).fontSize + paddingTop + paddingBottom;
    }

    public int getWidth() {
        return width;
    }

    public final int getAvailableWidth() {
        return width;
    }

    /**
     * The style of the row holding this cell.
     */
    public final ViewConfig getItemFrameSet() {
        return parent.getStyle();
    }

    /**
     * Called by the row with the cell's box; records the width and paints.
     */
    public final void paintItem(LayoutItem item, Graphics g, boolean active, int x, int w, int y,
            int h, int index) {
        width = w;
        paint(item, g, active, x, w, y, h);
    }

    /**
     * Paints the cell in the box x, y, w, h; active is set while the row is highlighted.
     */
    public abstract void paint(LayoutItem item, Graphics g, boolean active, int x, int w, int y, int h);

    /**
     * The row was selected.
     */
    public void startScrolling() {
    }

    /**
     * The row lost the selection or left its list.
     */
    public void onDetach() {
    }
}
