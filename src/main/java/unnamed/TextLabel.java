package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Marked-up text (b, i, u, c, p, br, nobr) wrapped over as many lines as it needs, taking the
 * whole width it is offered.
 */
public final class TextLabel extends BaseItem {

    public String text;

    public TextLabel(String text) {
        this.text = text;
    }

    /**
     * Any width offered is taken, so the row gives the text all that is left.
     */
    public final int getPreferredWidth() {
        return Integer.MAX_VALUE;
    }

    /**
     * The wrapped height at the width from the last layout, or one line before any layout.
     */
    public final int getPreferredHeight() {
        int w = getWidth() - paddingLeft - paddingRight;
        if (w <= 0) {
            return super.getPreferredHeight();
        }
        return TextMeasureCache.measureText(text, w, getItemFrameSet()) + paddingTop + paddingBottom;
    }

    /**
     * With VCENTER or BOTTOM alignment the text moves down inside a taller cell.
     */
    public final void paint(LayoutItem item, Graphics g, boolean active, int x, int w, int y, int h) {
        int textWidth = w - paddingLeft - paddingRight;
        int textHeight = TextMeasureCache.measureText(text, textWidth, getItemFrameSet());
        int top = y + paddingTop;
        int free = h - paddingTop - paddingBottom - textHeight;
        if (free > 0) {
            if ((alignment & Graphics.VCENTER) != 0) {
                top += free / 2;
            } else if ((alignment & Graphics.BOTTOM) != 0) {
                top += free;
            }
        }
        TextMeasureCache.drawText(g, text, x + paddingLeft, top, textWidth, 0, getItemFrameSet(), active);
    }
}
