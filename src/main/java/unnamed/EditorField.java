package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The line above the canvas keypad showing a date or time being typed, with its label on the left
 * and the value centred on centerX. An empty value shows the expected format.
 */
public final class EditorField extends Widget {

    public int centerX;
    /** Distance from the content top to the line, i.e. the room left above the keypad. */
    public int statusOld;
    public int labelWidth;
    public int inputMode;
    private int height;

    public final void setPosition(int x, int y) {
        baseX = x;
        baseY = y;
    }

    /**
     * Sizes the line to one row of the default font.
     */
    public final void layout() {
        height = GameScreen.rowHeight > 0 ? GameScreen.rowHeight : getCurrentFrame().fontSize;
    }

    public final void paint(Graphics g, int x, int top, int bottom) {
        int y = top + statusOld;
        if (y + height > bottom) {
            y = bottom - height;
        }
        g.setColor(GekkoMIDlet.highlightColor);
        g.fillRect(baseX, y, GekkoMIDlet.getScreenWidth(), height);
        g.setColor(GekkoMIDlet.backColor);
        g.drawRect(baseX, y, GekkoMIDlet.getScreenWidth() - 1, height - 1);
        TextRenderer font = getCurrentFrame();
        if (label != null && label.length() > 0) {
            font.drawText(g, font.truncate(label, labelWidth, ".."), baseX + GekkoMIDlet.getLeftMargin(), y, Graphics.LEFT | Graphics.TOP);
        }
        String value = text;
        if (value == null || value.length() == 0) {
            value = (inputMode == 3) ? "YYYY/MM/DD" : "HH:MM";
        }
        font.drawText(g, value, centerX, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Editing ended: the line is cleared and loses its highlight.
     */
    public final void close() {
        text = "";
        focused = false;
    }
}
