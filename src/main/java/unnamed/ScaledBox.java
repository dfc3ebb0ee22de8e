/*
 * Box item with a gradient background whose width comes from the owner's view width, the MIDlet
 * margins and the insets, optionally less the label width.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public class ScaledBox extends LayoutItem2 {

    /**
     * focused selects the warm color pair, otherwise grey.
     */
    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        if (focused) {
            Bootstrap.fillGradient(g, x, y, w, h, 5, 0x30, 0xFFE4B0, 0xFFC957, 0, 0, 0, 100, 0, 1);
        } else {
            Bootstrap.fillGradient(g, x, y, w, h, 5, 0x30, 0xD6D8D9, 0xBBBDC0, 0, 0, 0, 100, 0, 1);
        }
    }

    /**
     * Adds the label width, or owner.relayoutPending in its place when that is not negative.
     */
    public final int getWidth2() {
        if (owner.relayoutPending > -1) {
            return getMaxWidth() + owner.relayoutPending;
        }

        return getMaxWidth() + getCurrentFrame().stringWidth(label);
    }

    /**
     * Bit value 4 of itemCount reserves room for the label. Example: view 240, margins 8 and 8 and
     * insets 2 and 2 leave 220; a 50-pixel label gives 170, which is kept if the screen is wider.
     */
    public final int getMaxWidth() {
        int max = owner.getViewWidth() - (GekkoMIDlet.getLeftMargin() +
                GekkoMIDlet.getRightMargin() + leftInset + rightInset);
        
        if ((itemCount & 4) == 4) {
            if (owner.relayoutPending > -1) {
                max -= owner.relayoutPending;
            } else {
                max -= getCurrentFrame().stringWidth(label);
            }
        }

        if (GekkoMIDlet.getScreenWidth() < max) {
            return GekkoMIDlet.getScreenWidth();
        }

        return max;
    }
}
