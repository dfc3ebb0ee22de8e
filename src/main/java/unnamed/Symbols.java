package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small symbols drawn with lines in a size by size square whose top centre is x, y: 1 is a
 * ticked box, 4 an empty box.
 */
public final class Symbols {

    public static void draw(Graphics g, int color, int x, int y, int size, int symbol) {
        int box = size * 2 / 3;
        int left = x - box / 2;
        int top = y + (size - box) / 2;
        g.setColor(color);
        g.drawRect(left, top, box, box);
        if (symbol == 1) {
            // The tick runs from the left middle down to the bottom third, then up to the top
            // right corner.
            int mx = left + box / 3;
            int my = top + box - box / 4;
            g.drawLine(left + 2, top + box / 2, mx, my);
            g.drawLine(left + 2, top + box / 2 + 1, mx, my + 1);
            g.drawLine(mx, my, left + box - 2, top + 2);
            g.drawLine(mx, my + 1, left + box - 2, top + 3);
        }
    }
}
