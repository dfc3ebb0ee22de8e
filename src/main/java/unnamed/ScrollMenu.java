package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Recipe row on a button: an indent cell, then the title, which scrolls when it is too long.
 * Feed lists replace the title (child 1) with a numbered one.
 */
public final class ScrollMenu extends StoredItem {

    public ScrollMenu(String label, String name, int sortKey, int size) {
        this(label, name, sortKey, size, 0);
    }

    public ScrollMenu(String label, String name, int sortKey, int size, int flags) {
        super(label, name, sortKey, size, flags);
        children = new BaseItem[2];
        children[0] = new AlignedIcon(null);
        children[0].setInnerPadding(0, 0, 0, 0);
        children[0].priority = 1;
        children[1] = new MarqueeText(label);
        children[1].setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
        children[1].alignment = 6;
        children[1].priority = 0;
        setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
        setInnerPadding(GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 4,
                GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
    }

    /**
     * A row for the same recipe, e.g. to show a favourite in another list.
     */
    public ScrollMenu(StoredItem item) {
        this(item.label, item.name, item.sortKey, item.size, item.flags);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        MIDlet.drawButton(g, x, y, w, h, highlighted);
    }
}
