package unnamed;

/**
 * The area of the screen that needs painting, grown by includeRect and kept inside its bounds.
 */
public final class DirtyRect extends ClipRect {
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    /**
     * Starts with both the bounds and the dirty area set to the given rectangle.
     */
    public DirtyRect(int x, int y, int w, int h) {
        super(x, y, w, h);
        minX = x;
        minY = y;
        maxX = x + w;
        maxY = y + h;
    }

    /**
     * Sets new bounds and empties the dirty area.
     */
    public final void setAnchor(int x, int y, int w, int h) {
        minX = x;
        minY = y;
        maxX = x + w;
        maxY = y + h;
        startX = x;
        startY = y;
        endX = x;
        endY = y;
    }

    /**
     * Grows the area to the smallest rectangle holding both, cut to the bounds. Example: 0,0,10,10
     * then 20,5,10,10 gives 0,0 to 30,15.
     */
    public final void includeRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (isEmpty()) {
            startX = x;
            startY = y;
            endX = x + w;
            endY = y + h;
        } else {
            startX = Math.min(startX, x);
            startY = Math.min(startY, y);
            endX = Math.max(endX, x + w);
            endY = Math.max(endY, y + h);
        }
        startX = Math.max(startX, minX);
        startY = Math.max(startY, minY);
        endX = Math.min(endX, maxX);
        endY = Math.min(endY, maxY);
    }
}
