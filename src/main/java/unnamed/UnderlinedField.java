/*
 * Single text label, padded 2 on each side but 4 on the left, with margins of 2, drawn over a
 * green underline instead of a filled background.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnderlinedField extends BaseWidget {

    public UnderlinedField(String text) {
        children = new BaseItem[1];
        children[0] = new TextLabel(text);
        children[0].setInnerPadding(2, 2, 2, 2);
        children[0].paddingLeft = 4;
        children[0].priority = 0;
        setMargins(2, 2, 2, 2);

        visible = false;
        style = 1;
    }

    /**
     * Draws a 2 pixel line along the bottom edge.
     */
    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x9CC369);
        g.fillRect(x, y + h - 2, w, 2);
    }
}
