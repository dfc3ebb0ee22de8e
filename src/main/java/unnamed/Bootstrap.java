package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers shared by all screens: a stack of clip rectangles, gradient boxes and
 * translucent boxes. A colour of 0 means none, so such a fill or border is not drawn; -1 is white.
 */
public final class Bootstrap {

    /** Clip rectangles as x, y, w, h; the last pushed is on top. */
    private static int[][] clips = new int[16][];
    private static int depth = 0;
    /** One row of pixels for translucent fills, grown on demand. */
    private static int[] row = new int[0];

    /**
     * Empties the clip stack and drops the pixel row, before the first frame.
     */
    public static void prepare() {
        depth = 0;
        row = new int[0];
    }

    /**
     * The number of alpha levels the display blends; 2 means on or off only.
     */
    public static int getDensity() {
        if (GekkoMIDlet.display == null) {
            return 2;
        }
        return GekkoMIDlet.display.numAlphaLevels();
    }

    /**
     * Empties the clip stack; the next clipRect starts from the whole screen.
     */
    public static void resetClip() {
        depth = 0;
    }

    /**
     * Pushes the part of the current clip that lies inside the rectangle and clips to it.
     */
    public static void clipRect(Graphics g, int x, int y, int w, int h) {
        int[] top = intersect(current(), x, y, w, h);
        if (depth == clips.length) {
            int[][] grown = new int[depth * 2][];
            System.arraycopy(clips, 0, grown, 0, depth);
            clips = grown;
        }
        clips[depth++] = top;
        g.setClip(top[0], top[1], top[2], top[3]);
    }

    /**
     * clipRect with the rectangle given as x, y, w, h in an array.
     */
    public static void clipArea(Graphics g, int[] r) {
        clipRect(g, r[0], r[1], r[2], r[3]);
    }

    /**
     * Pops the last pushed clip and clips to the one below it, or to the whole screen.
     */
    public static void restoreClip(Graphics g) {
        if (depth > 0) {
            depth--;
        }
        int[] top = current();
        g.setClip(top[0], top[1], top[2], top[3]);
    }

    /**
     * Clips to the part of the current clip inside the rectangle without pushing; resetClip(g)
     * undoes it.
     */
    public static void clip(Graphics g, int x, int y, int w, int h) {
        int[] top = intersect(current(), x, y, w, h);
        g.setClip(top[0], top[1], top[2], top[3]);
    }

    /**
     * Clips to the top of the stack again, undoing clip().
     */
    public static void resetClip(Graphics g) {
        int[] top = current();
        g.setClip(top[0], top[1], top[2], top[3]);
    }

    private static int[] current() {
        if (depth == 0) {
            return new int[] {0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight()};
        }
        return clips[depth - 1];
    }

    private static int[] intersect(int[] c, int x, int y, int w, int h) {
        int x0 = Math.max(c[0], x);
        int y0 = Math.max(c[1], y);
        int x1 = Math.min(c[0] + c[2], x + w);
        int y1 = Math.min(c[1] + c[3], y + h);
        return new int[] {x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0)};
    }

    /**
     * Fills a box with a vertical gradient.
     * @param arc corner radius, 0 for square corners
     * @param steps number of colour bands in the gradient
     * @param topColor colour above the gradient
     * @param bottomColor colour below it
     * @param borderColor outline colour
     * @param gradientStart where the gradient starts, in percent of the height
     * @param gradientOffset pixels the gradient is moved down
     * @param gradientEnd where it ends, in percent of the height
     * @param shadowColor colour of the shadow along the right and bottom edges
     * @param shadowSize shadow width in pixels
     */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int arc, int steps,
            int topColor, int bottomColor, int borderColor, int gradientStart, int gradientOffset,
            int gradientEnd, int shadowColor, int shadowSize) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (shadowColor != 0 && shadowSize > 0) {
            g.setColor(shadowColor);
            g.fillRect(x + w - shadowSize, y + shadowSize, shadowSize, h - shadowSize);
            g.fillRect(x + shadowSize, y + h - shadowSize, w - shadowSize, shadowSize);
            w -= shadowSize;
            h -= shadowSize;
        }
        if (arc * 2 > h) {
            arc = h / 2;
        }
        if (arc * 2 > w) {
            arc = w / 2;
        }
        if (topColor != 0 || bottomColor != 0) {
            int gy0 = y + h * gradientStart / 100 + gradientOffset;
            int gy1 = y + h * gradientEnd / 100 + gradientOffset;
            if (steps < 1) {
                steps = 1;
            }
            int band = Math.max(1, (gy1 - gy0 + steps - 1) / steps);
            int py = y;
            while (py < y + h) {
                int color;
                int next;
                if (py < gy0) {
                    color = topColor;
                    next = gy0;
                } else if (py >= gy1) {
                    color = bottomColor;
                    next = y + h;
                } else {
                    int i = (py - gy0) / band;
                    color = blend(topColor, bottomColor, i, steps);
                    next = gy0 + (i + 1) * band;
                }
                if (next > y + h) {
                    next = y + h;
                }
                // Rows inside a corner are drawn one by one, each inset to the curve.
                if (arc > 0 && (py < y + arc || py >= y + h - arc)) {
                    next = py + 1;
                }
                if (color != 0) {
                    int inset = cornerInset(arc, py - y, h);
                    g.setColor(color);
                    g.fillRect(x + inset, py, w - 2 * inset, next - py);
                }
                py = next;
            }
        }
        if (borderColor != 0) {
            g.setColor(borderColor);
            if (arc > 0) {
                g.drawRoundRect(x, y, w - 1, h - 1, arc * 2, arc * 2);
            } else {
                g.drawRect(x, y, w - 1, h - 1);
            }
        }
    }

    /**
     * How far the row at dy inside a box of height h is inset by a corner of radius arc.
     */
    private static int cornerInset(int arc, int dy, int h) {
        if (arc <= 0) {
            return 0;
        }
        int d;
        if (dy < arc) {
            d = arc - dy;
        } else if (dy >= h - arc) {
            d = dy - (h - arc) + 1;
        } else {
            return 0;
        }
        // Integer square root of arc^2 - d^2, the half-width of the circle at that height.
        int r2 = arc * arc - d * d;
        int s = 0;
        while ((s + 1) * (s + 1) <= r2) {
            s++;
        }
        return arc - s;
    }

    /**
     * Colour i of n evenly spaced from a to b, per channel.
     */
    private static int blend(int a, int b, int i, int n) {
        if (n <= 1) {
            return a;
        }
        int r = ((a >> 16) & 0xff) + (((b >> 16) & 0xff) - ((a >> 16) & 0xff)) * i / (n - 1);
        int gr = ((a >> 8) & 0xff) + (((b >> 8) & 0xff) - ((a >> 8) & 0xff)) * i / (n - 1);
        int bl = (a & 0xff) + ((b & 0xff) - (a & 0xff)) * i / (n - 1);
        return (r << 16) | (gr << 8) | bl;
    }

    /**
     * Fills a box with an ARGB colour and outlines it.
     * @param fill ARGB fill; its alpha is honoured when translucent is set
     * @param border outline colour
     * @param rounded round the outline's corners
     * @param translucent blend the fill over what is already drawn
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border,
            boolean rounded, boolean translucent) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (fill != 0) {
            if (translucent && (fill >>> 24) != 0xff && getDensity() > 2) {
                if (row.length < w) {
                    row = new int[w];
                }
                for (int i = 0; i < w; i++) {
                    row[i] = fill;
                }
                for (int j = 0; j < h; j++) {
                    g.drawRGB(row, 0, w, x, y + j, w, 1, true);
                }
            } else {
                g.setColor(fill & 0xffffff);
                g.fillRect(x, y, w, h);
            }
        }
        if (border != 0) {
            g.setColor(border & 0xffffff);
            if (rounded) {
                g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
            } else {
                g.drawRect(x, y, w - 1, h - 1);
            }
        }
    }

    /**
     * A one pixel bevel: light along the top and left edges, dark along the bottom and right.
     */
    public static void drawBorder(Graphics g, int x, int y, int w, int h, int light, int dark) {
        g.setColor(light);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(dark);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }
}
