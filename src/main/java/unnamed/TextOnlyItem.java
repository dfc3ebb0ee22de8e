package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message row drawn as bare text on the list background.
 */
public final class TextOnlyItem extends SingleItemPanel {

    public TextOnlyItem(String text) {
        super(text);
    }

    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
    }
}
