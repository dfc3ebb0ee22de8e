/*
 * A choice row painted as a button that shows its highlighted state. Its margins are half the
 * screen's side margins, and its inner padding is derived from the left margin alone.
 */
package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * A choice row drawn as a button, like the menu rows.
 */
public final class ViewChoiceItem extends ChoiceItem {

    public ViewChoiceItem(String text, String buttonLabel, Object value) {
        super(text, buttonLabel, value);
        setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
        setInnerPadding(GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 4,
                GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        MIDlet.drawButton(g, x, y, w, h, highlighted);
    }
}
