/*
 * Message panel showing centred text with up to two soft-key choices, drawn as a box over its
 * parent screen. restoreState must run before showing. It takes the centre text, both labels, a
 * DialogResultListener and an argument, and stores the texts in static fields. A labelled soft key
 * records 1 for left or 2 for right and dismisses the overlay. onHide then passes that code to the
 * listener; without a listener the key goes on to the parent panel. On BlackBerry the labels also
 * appear as focusable on-screen buttons.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessagePanel extends ScreenSystem implements AlertListener {
    // Class-specific members.
    public EditableField header;
    public LayoutItem2 leftArea;
    public LayoutItem2 rightArea;
    public int margin;
    private DialogResultListener callback;
    private Object callbackArg;
    private int resultCode;
    /**
     * These three texts are static, so every instance shares whatever the last restoreState set.
     */
    public static String centerText;
    public static String leftLabel;
    public static String rightLabel;
    public ViewConfig host;
    public ViewConfig fallback;

    public MessagePanel(GekkoMIDlet midlet, ViewConfig host) {
        super(midlet);
        this.host = host;
        setCommandLabels(new String[] {"gekkoMessagePanel"},
                new String[] {"gmp"});
        header = (EditableField)addItem(new EditableField(), host);
        leftArea = (LayoutItem2)addItem(new LayoutItem2(), host);
        rightArea = (LayoutItem2)addItem(new LayoutItem2(), host);
        setCommands((IndexedCommand[])null);
        title = "";
        enabled = false;
    }

    public final void onShow() {
        super.onShow();

        // The margin is half the default font height and drives the insets and the background box.
        this.margin = AppContext.defaultConfig.getHeight() / 2;
        // Layout runs twice: positionContent needs the content height measured by the first pass,
        // and the topInset it sets must then be laid out again.
        applyContent();
        layout();
        positionContent();
        layout();

        // On BlackBerry with a right label set, the right button takes focus. Everywhere else
        // focus starts on the left area.
        if (GekkoMIDlet.isBlackBerry() && MessagePanel.rightLabel != "") {
            focus(rightArea);
        } else {
            if (GekkoMIDlet.isBlackBerry()) {
            }
            focus(leftArea);
        }

        // When the content is taller than the visible area, scrolling starts from the top.
        if (GameScreen.contentBottom - GameScreen.contentTop < contentHeight) {
            scrollPosition = 0;
        }
    }

    public final void onSelect() {
        if (current == leftArea) {
            // Selecting an on-screen button acts like pressing its soft key: -6 for left, -7 for
            // right.
            handleKey(-6, -6);
        } else {
            handleKey(-7, -7);
        }
    }

    /**
     * Vertically centres the content. On BlackBerry the whole content height counts, elsewhere
     * only the header's measured height. Content taller than the screen gets just the margin as
     * its top inset.
     */
    private void positionContent() {
        this.header.topInset = 0;
        if (GekkoMIDlet.isBlackBerry()) {
            // Centring example: a screen of 320 and content of 200 give topInset 60.
            if (GekkoMIDlet.getScreenHeight() < contentHeight) {
                this.header.topInset = this.margin;
            } else {
                this.header.topInset =
                        GekkoMIDlet.getScreenHeight() / 2 - contentHeight / 2;
            }
        } else {
            if (GekkoMIDlet.getScreenHeight() < this.header.measureHeight()) {
                this.header.topInset = this.margin;
            } else {
                this.header.topInset =
                        GekkoMIDlet.getScreenHeight() / 2 - this.header.measureHeight() / 2;
            }
        }
    }

    private void applyContent() {
        // Softkey labels.
        title = MessagePanel.leftLabel;
        hint = MessagePanel.rightLabel;

        // Styles, the buttons falling back to the host style.
        this.header.style = host;
        leftArea.style = fallback != null ? fallback : host;
        rightArea.style = fallback != null ? fallback : host;

        // Layout.
        this.header.prefHeight = GekkoMIDlet.getScreenWidth();
        this.header.leftInset = this.margin * 3 / 2;
        this.header.rightInset = this.margin * 3 / 2;
        this.header.text = "<p center>" + centerText + "</p>";
        this.header.topInset = AppContext.defaultConfig.getHeight() / 3;
        this.header.bottomInset = AppContext.defaultConfig.getHeight() / 3;
        this.header.active = false;

        // The buttons start hidden. They become visible and active only on BlackBerry and only for
        // non-empty labels; on other devices the soft keys carry the labels.
        leftArea.visible = false;
        rightArea.visible = false;
        leftArea.leftInset = AppContext.defaultConfig.getHeight();
        leftArea.rightInset = AppContext.defaultConfig.getHeight();
        rightArea.leftInset = AppContext.defaultConfig.getHeight();
        rightArea.rightInset = AppContext.defaultConfig.getHeight();
        rightArea.labelOffset = AppContext.defaultConfig.getHeight() / 2;

        // Apply the labels.
        if (GekkoMIDlet.isBlackBerry()) {
            if (leftLabel != "") {
                leftArea.visible = true;
                leftArea.labelStyle = 1;
                leftArea.label = leftLabel;
                leftArea.active = true;
            }
            if (rightLabel != "") {
                rightArea.visible = true;
                rightArea.labelStyle = 1;
                rightArea.label = rightLabel;
                rightArea.active = true;
            }
        }
    }

    public final void handleKey(int c, int i) {
        // In test mode the left soft key shuts the application down, and handling continues after
        // that.
        if (GekkoMIDlet.isTestMode() && i == -6) {
            ContentPanel.midlet.shutdown();
        }
        // Navigation and select keys go to the base handler for focus movement and selection.
        if (i == Canvas.UP || i == Canvas.DOWN || i == Canvas.FIRE ||
                i == Canvas.KEY_NUM5) {
            super.handleKey(c, i);
            return;
        }

        // Keys without a label, including soft keys whose label is empty, are ignored.
        if (hasLabel(i)) {
            GekkoMIDlet.setTestMode(false);

            if (i == -6) {
                resultCode = 1;
            } else {
                resultCode = 2;
            }

            // resultCode is set before dismissing, and onHide hands it to the callback.
            PanelNavigator.dismissOverlay();

            if (callback == null) {
                parentPanel.handleKey(c, i);
            }
        }
    }

    /**
     * -6 and -7 are treated as the left and right soft keys throughout this class.
     */
    private static boolean hasLabel(int keyCode) {
        if (keyCode == -6 && !leftLabel.equals("")) return true;
        if (keyCode == -7 && !rightLabel.equals("")) return true;
        return false;
    }

    private static void setLabels(String center, String left, String right) {
        MessagePanel.centerText = center;
        MessagePanel.leftLabel = left;
        MessagePanel.rightLabel = right;
    }

    public final void onHide() {
        super.onHide();

        if (callback != null) {
            callback.onDialogResult(callbackArg, resultCode);
        }
    }

    public final void drawBody(Graphics graphics, int tx, int ty) {
        int x = 0 + margin;
        // The box starts a margin above the header's top inset. With topInset 60 and margin 8, y
        // is tx+52 and height is ty+12-60.
        int y = tx + this.header.topInset - margin;
        int width = GekkoMIDlet.getScreenWidth() - (margin * 2);
        int height = ty + margin * 3 / 2 - this.header.topInset;

        // If the midlet draws no background of its own, the parent screen is redrawn underneath
        // and a box in the host's colours is drawn over it.
        if (!ContentPanel.midlet.drawMessageBackground(graphics, x, y, width, height)) {
            ContentPanel.midlet.drawScreen(graphics, parentPanel);
            Bootstrap.drawBox(graphics, x, y, width, height,
                    host.getFillColor(true), host.getBorderColor(true),
                    false, false);
        }
    }

    public final void restoreState(String s, Object arg1, Object arg2) {
        super.restoreState(s, arg1, arg2);
        // params must hold at least five elements, in the order text, left label, right label,
        // listener, argument. Wrong types throw ClassCastException.
        Object params[] = (Object[])arg2;
        setLabels((String)params[0], (String)params[1], (String)params[2]);
        callback = (DialogResultListener)params[3];
        callbackArg = params[4];
        // Reset so that a panel closed without a labelled key reports 0.
        resultCode = 0;
    }

    /**
     * Task outcomes go to the parent only when it is also an AlertListener; otherwise they are
     * dropped.
     */
    public final void onTaskFailed() {
        if (parentPanel != null && parentPanel instanceof AlertListener) {
            ((AlertListener)parentPanel).onTaskFailed();
        }
    }

    public final void onTaskSucceeded() {
        if (parentPanel != null && parentPanel instanceof AlertListener) {
            ((AlertListener)parentPanel).onTaskSucceeded();
        }
    }
}
