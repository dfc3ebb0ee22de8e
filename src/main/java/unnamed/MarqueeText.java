/*
 * Draws one line of text clipped to its area. When the text plus padding is wider than the area,
 * measureWidth prepares a truncated form and a scroll range. startScrolling then schedules the
 * item, so that nextTime runs a pause followed by the scroll, restarting it whenever it ends, and
 * feeds scrollOffset to drawText every 100 ms. onDetach unschedules the item and resets it to the
 * truncated text.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

// Displays text that scrolls sideways if it is wider
// than the space available for it.
public final class MarqueeText extends BaseItem implements Scheduled {

    /**
     * Scroll range: the width the text exceeds by, plus a third of the area. Example: text width
     * 150 including padding in a width of 120 gives 30 + 40 = 70, and the motion is reset with
     * 2100 and the range 0 to 70.
     */
    private int overflow = 0;

    /**
     * Written by the scheduled nextTime and read while painting.
     */
    public volatile int scrollOffset = 0;

    private Motion scrollMotion;

    private AnimationCycle scrollGroup;

    public String text;

    // the text cut to fit, shown while not scrolling.
    public String displayText;

    // set while the full text is scrolling.
    public boolean scrolling;

    public MarqueeText (String label) {
        text = label;

        scrollMotion = new Motion (0, 1000);

        // a pause, then the scroll itself.
        scrollGroup = new AnimationCycle (new Motion[] {
            new Motion(2, 800, 0, 0)
            , scrollMotion
        });
    }

    public final void onDetach() {
        super.onDetach();

        GekkoMIDlet.getCurrentScreen().unschedule(this);

        scrollOffset = 0;

        scrolling = false;
    }

    public final void startScrolling() {
        super.startScrolling();

        int buffer = paddingLeft + paddingRight;

            // only scroll when the text does not fit.
            if (getTextWidth() + (buffer) > getAvailableWidth()) {
                GekkoMIDlet.getCurrentScreen().schedule(this);

                scrollGroup.start();

                scrolling = true;
            }

     }

    /**
     * displayText is only ever set here, so this must run before the first paint.
     */
    public final int measureWidth (LayoutItem item, int maxWidth) {
        int width = super.measureWidth (item, maxWidth);

        int buffer = paddingLeft + paddingRight;
        int textWidth =
            getTextWidth() + buffer;

        if (textWidth > width) {
            displayText = getItemFrameSet().getFontMetric(true).truncate (text, width - buffer, "..");

            overflow = (textWidth - width) + (width / 3);
            scrollMotion.reset (0, overflow * 30, 0, overflow);

        } else {
            displayText = text;
        }

        return width;
    }

    public final long nextTime() {
        long now = System.currentTimeMillis();

        // restart the cycle when it has run out.
        if (scrollGroup.isFinished())
            scrollGroup.start();

        scrollOffset = scrollGroup.currentDuration();

        // Invalidates the grandparent so that the shifted text is laid out and drawn again.
        parent.parent.invalidate();

        GekkoMIDlet.repaintCurrent();

        // only 10fps
        return now + 100L;
    }

    public final int getTextWidth() {
        return getItemFrameSet().getFontMetric(true).stringWidth(text);
    }

    public final void paint (LayoutItem item, Graphics g, boolean active
        , int x, int w, int y, int h) {

        drawText(g,  x, w, y, getItemFrameSet().getFontMetric(active));
    }

    /**
     * Clips to the item's width over the full screen height, then shifts the text left by
     * scrollOffset.
     */
    private void drawText (Graphics g, int left, int margin, int top, TextRenderer font) {
        if (text == null)
        return;

        Bootstrap.clip(g, left, 0, margin, GekkoMIDlet.getScreenHeight());

        left = left - scrollOffset;

        if (scrolling)
            font.drawText (g, text
                , left , top, Graphics.LEFT | Graphics.TOP);

        else
            font.drawText (g, displayText
                , left, top, Graphics.LEFT | Graphics.TOP);

        Bootstrap.resetClip(g);
    }

    public final int getFontHeight() {
        return getItemFrameSet().getFontMetric(true).fontSize;
    }
}
