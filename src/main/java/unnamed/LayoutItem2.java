package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A widget showing a marked-up message, or with labelStyle 1 a label on a button. The message is
 * moved down by offsetY; alignment 1 (HCENTER) centres its lines. The button is highlighted while
 * the widget has the focus.
 */
public class LayoutItem2 extends Widget {

    public String message;
    public int alignment = 0;
    /** 1 draws label as a button; 0 draws message. */
    public int labelStyle = 0;
    /** Extra space left of the label inside the button. */
    public int labelOffset = 0;

    private String shownText() {
        if (message == null) {
            return "";
        }
        if ((alignment & Graphics.HCENTER) != 0) {
            return "<p center>" + message + "</p>";
        }
        return message;
    }

    private int textWidth() {
        return owner.getViewWidth() - leftInset - rightInset;
    }

    /**
     * Height: the button's line, or the wrapped message below offsetY, plus the top and bottom
     * insets; 0 while not visible.
     */
    public int measureHeight() {
        if (!visible) {
            return 0;
        }
        if (labelStyle == 1) {
            return getCurrentFrame().fontSize * 3 / 2 + topInset + bottomInset;
        }
        return offsetY + TextMeasureCache.measureText(shownText(), textWidth(), getFrameSet())
                + topInset + bottomInset;
    }

    public void paint(Graphics g, int scroll, int y, int width) {
        targetY = targetYOffset + y + topInset - scroll;
        if (labelStyle == 1) {
            int h = getCurrentFrame().fontSize * 3 / 2;
            int w = owner.getViewWidth() - leftInset - rightInset;
            paintBackground(g, leftInset, targetY, w, h);
            TextRenderer font = getCurrentFrame();
            font.drawText(g, font.truncate(label, w - labelOffset, ".."), leftInset + labelOffset + (w - labelOffset) / 2,
                    targetY + h / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            TextMeasureCache.drawText(g, shownText(), leftInset, targetY + offsetY, textWidth(), 0,
                    getFrameSet(), focused);
        }
    }

    /**
     * The button: the style's fill and outline, in their highlighted colours while focused.
     */
    public void paintBackground(Graphics g, int x, int y, int w, int h) {
        Bootstrap.drawBox(g, x, y, w, h, getFrameSet().getFillColor(focused), getFrameSet().getBorderColor(focused),
                true, false);
    }

    public void onEnter() {
        focused = true;
    }

    public void onExit() {
        focused = false;
    }
}
