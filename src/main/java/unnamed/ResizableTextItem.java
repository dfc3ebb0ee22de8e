package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An input field drawn as a white box that grows with the lines of its text.
 */
public class ResizableTextItem extends InputField {

    private int textWidth() {
        return owner.getViewWidth() - leftInset - rightInset;
    }

    /**
     * Height of the wrapped text, at least one line, plus the insets; 0 while not visible.
     */
    public int measureHeight() {
        if (!visible) {
            return 0;
        }
        int h = Math.max(getCurrentFrame().fontSize,
                TextMeasureCache.measureText(getValue(), textWidth() - 4, getFrameSet()));
        return h + 4 + topInset + bottomInset;
    }

    public void paint(Graphics g, int scroll, int y, int width) {
        targetY = targetYOffset + y + topInset - scroll;
        int w = textWidth();
        int h = measureHeight() - topInset - bottomInset;
        g.setColor(0xffffff);
        g.fillRect(leftInset, targetY, w, h);
        // The outline is thicker while the field has the focus.
        g.setColor(getFrameSet().getTextColor(focused));
        g.drawRect(leftInset, targetY, w - 1, h - 1);
        if (focused) {
            g.drawRect(leftInset + 1, targetY + 1, w - 3, h - 3);
        }
        TextMeasureCache.drawText(g, getValue(), leftInset + 2, targetY + 2, w - 4, 0, getFrameSet(), false);
    }

    public void onEnter() {
        focused = true;
    }

    public void onExit() {
        focused = false;
    }
}
