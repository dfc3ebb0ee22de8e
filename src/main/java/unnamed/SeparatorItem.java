package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Suggestion row underlined by a thin line; the selected row is filled in the highlight colour.
 */
public final class SeparatorItem extends ItemData {

    public SeparatorItem(String text, int position, String title) {
        super(text, position, title);
        setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        super.paintBackground(g, x, y, w, h);
        g.setColor(0xBBC3C9);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }
}
