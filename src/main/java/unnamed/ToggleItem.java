package unnamed;

import javax.microedition.lcdui.Graphics;

public class ToggleItem extends ItemDecorator {

    public boolean selected;
    private int width = 0;

    public ToggleItem(boolean selected) {
        this.selected = selected;
    }

    /**
     * Width follows the owner's font height. paint uses the width from the last measure, so
     * measure must run first.
     */
    public final int measure() {
        width = owner.getStyle().getFont(true).height;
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
        Symbols.draw(g, child.getStyle().getColor(highlight), originX, y, width, selected ? 1 : 4);
    }

    public int getWidth() {
        return width;
    }
}
