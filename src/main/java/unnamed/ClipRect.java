package unnamed;

/**
 * A rectangle of screen pixels, from startX, startY up to but not including endX, endY; empty when
 * it has no width or height.
 */
public class ClipRect {
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    public ClipRect(int x, int y, int w, int h) {
        startX = x;
        startY = y;
        endX = x + w;
        endY = y + h;
    }

    public final int getWidth() {
        return endX > startX ? endX - startX : 0;
    }

    public final int getHeight() {
        return endY > startY ? endY - startY : 0;
    }

    public final boolean isEmpty() {
        return getWidth() == 0 || getHeight() == 0;
    }

    /**
     * Writes x, y, width and height into the first four slots of out and returns it.
     */
    public final int[] copyTo(int[] out) {
        out[0] = startX;
        out[1] = startY;
        out[2] = getWidth();
        out[3] = getHeight();
        return out;
    }
}
