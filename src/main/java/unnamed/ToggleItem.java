package unnamed;

import javax.microedition.lcdui.Graphics;

public class ToggleItem extends BaseItem {

    public boolean selected;
    private int width = 0;

    public ToggleItem(boolean selected) {
        this.selected = selected;
    }

    /**
     * Width follows the owner's font height. paint uses the width from the last getPreferredWidth,
     * so that must run first.
     */
    public int getPreferredWidth() {
        width = parent.getStyle().getFontMetric(true).fontSize;
        return width;
    }

    public final void toggle() {
        selected = !selected;
    }

    public void paint(LayoutItem child, Graphics g, boolean highlight, int left, int right, int top, int bottom) {
        int x = left;
        int y = top;
        int originX = x + width / 2;
        // Symbol 1 is drawn when selected, symbol 4 otherwise.
        Symbols.draw(g, child.getStyle().getTextColor(highlight), originX, y, width, selected ? 1 : 4);
    }

    public int getWidth() {
        return width;
    }
}
