package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the line layouts of marked-up texts, keyed by text, style and width, so a text is wrapped
 * once and then only painted. Layouts not painted for a while are dropped first.
 */
public final class TextMeasureCache {

    /** TextLayoutKeys, each holding its layout in linkedView. */
    private static Vector keys = new Vector();
    private static final int MAX_ENTRIES = 16;

    /**
     * Height in pixels of the text wrapped at width.
     */
    public static int measureText(String text, int width, ViewConfig style) {
        return getLayout(text, width, style).getHeight();
    }

    /**
     * Paints the text wrapped at width from x, y. A maxHeight of 0 or less paints every line;
     * otherwise lines starting below y + maxHeight are left out.
     */
    public static void drawText(Graphics g, String text, int x, int y, int width, int maxHeight,
            ViewConfig style, boolean highlight) {
        HtmlTextLayout layout = getLayout(text, width, style);
        layout.paint(g, x, y, maxHeight > 0 ? maxHeight : layout.getHeight(), highlight);
    }

    private static HtmlTextLayout getLayout(String text, int width, ViewConfig style) {
        // Wrapping cannot end when not even one letter and a hyphen fit, so such a width lays out
        // nothing.
        if (text == null || width < style.getFontMetric(false).stringWidth("WW -")) {
            text = "";
        }
        TextLayoutKey key = new TextLayoutKey(text, style, width);
        for (int i = 0; i < keys.size(); i++) {
            TextLayoutKey k = (TextLayoutKey) keys.elementAt(i);
            if (key.equals(k)) {
                return k.linkedView;
            }
        }
        if (keys.size() >= MAX_ENTRIES) {
            dropOldest();
        }
        key.linkedView = new HtmlTextLayout(key);
        keys.addElement(key);
        return key.linkedView;
    }

    private static void dropOldest() {
        int oldest = 0;
        for (int i = 1; i < keys.size(); i++) {
            if (((TextLayoutKey) keys.elementAt(i)).linkedView.lastPaintTime
                    < ((TextLayoutKey) keys.elementAt(oldest)).linkedView.lastPaintTime) {
                oldest = i;
            }
        }
        keys.removeElementAt(oldest);
    }
}
