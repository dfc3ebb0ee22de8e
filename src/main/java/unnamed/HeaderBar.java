/*
 * Header row drawing a scrolling text and an icon slot on a bordered grey bar. Its side margins
 * come from the MIDlet, and its top and bottom padding are a quarter of the left margin.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class HeaderBar extends WeightedItem {

    public HeaderBar(String text) {
        children = new BaseItem[2];
        children[0] = new MarqueeText(text);
        children[0].setInnerPadding(2, 2, 2, 0);
        // Priority 1 makes layout size the text before the icon, so the text claims width first.
        children[0].priority = 1;
        children[1] = new AlignedIcon(null);
        children[1].priority = 0;
        children[1].setInnerPadding(0, 0, 0, 0);

        style = 0;
        visible = false;
        gapIndex=1;
        gapCount=1;
        setMargins(0, 0, GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getRightMargin());
        setInnerPadding((GekkoMIDlet.getLeftMargin()/4), (GekkoMIDlet.getLeftMargin()/4), 0, 0);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xA1ADB5);
        g.fillRect(x, y, w, h);
        Bootstrap.drawBorder(g, x, y, w, h, 0xA1ADB5, 0xBBC3C9);
    }
}
