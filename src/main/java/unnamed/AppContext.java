package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A panel holding a column of widgets: one of them has the focus, the column scrolls vertically
 * and keys go to the focused widget.
 */
public class AppContext extends ContentPanel {

	/**
	 * The default style, made in GekkoMIDlet.initialize and set up in initScreen.
	 */
	public static ViewConfig defaultConfig;

	public Vector widgets = new Vector();

	/**
	 * The focused widget.
	 */
	public Widget current;

	/**
	 * How far the column is scrolled up, in pixels.
	 */
	public int scrollPosition = 0;

	/**
	 * Screen top and bottom of the visible content, from the last paint.
	 */
	public int scrollTop = 0;
	public int scrollBottom = 0;
	public int scrollMin = 0;
	public int scrollMax = 0;
	public int contentHeight = 0;
	public int relayoutPending = -1;

	public AppContext(GekkoMIDlet midlet) {
		super(midlet);
	}

	/**
	 * Adds a widget to the column with the given style (null keeps the default style).
	 */
	public final Widget addItem(Widget widget, ViewConfig style) {
		widget.owner = this;
		if (style != null) {
			widget.style = style;
		}
		widgets.addElement(widget);
		return widget;
	}

	/**
	 * Creates a widget of the given class and adds it.
	 */
	public final Widget createItem(Class widgetClass, ViewConfig style) {
		try {
			return addItem((Widget) widgetClass.newInstance(), style);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final void focus(Widget widget) {
		if (current != null && current != widget) {
			current.onExit();
		}
		current = widget;
		if (widget != null) {
			widget.onEnter();
		}
	}

	/**
	 * Measures the visible widgets into contentHeight.
	 */
	public final void layout() {
		int height = 0;
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.elementAt(i);
			if (w.visible) {
				height += w.measureHeight();
			}
		}
		contentHeight = height;
	}

	/**
	 * Text typed on the canvas keypad goes into the focused input field.
	 */
	public String translate(String text) {
		if (current instanceof InputField) {
			current.text = text;
		}
		return text;
	}

	public void reset() {
		scrollPosition = 0;
	}

	public final int getViewWidth() {
		return GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getCellSize();
	}

	public void paintPanel(Graphics g, int top, int bottom, ClipRect clip) {
		scrollTop = top;
		scrollBottom = bottom;
		scrollMin = top;
		scrollMax = bottom;
		drawBody(g, top, bottom);
		int y = top;
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.elementAt(i);
			if (w.visible) {
				w.paintBounded(g, scrollPosition, y, getViewWidth(), clip);
				y += w.measureHeight();
			}
		}
		contentHeight = y - top;
	}

	/**
	 * Draws what lies behind the widgets; nothing by default.
	 */
	public void drawBody(Graphics g, int top, int bottom) {
	}

	/**
	 * Keys go to the focused widget; the right soft key goes back.
	 */
	public void onSoftKey(int keyCode, int action) {
		if (action == -7) {
			super.onSoftKey(keyCode, action);
		} else if (current != null && (action == Canvas.UP || action == Canvas.DOWN
				|| action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE || action == -6)) {
			current.handleKeyPress(keyCode, action);
		} else if (action == Canvas.FIRE || action == -6) {
			onSelect();
		} else if (action == Canvas.UP) {
			scrollBy(-defaultConfig.getHeight());
		} else if (action == Canvas.DOWN) {
			scrollBy(defaultConfig.getHeight());
		}
	}

	/**
	 * Moves the focus to the next interactive widget up (1) or down (6); without one the column
	 * scrolls instead.
	 */
	public final void moveFocus(int direction) {
		int index = widgets.indexOf(current);
		int step = (direction == Canvas.UP) ? -1 : 1;
		for (int i = index + step; i >= 0 && i < widgets.size(); i += step) {
			Widget w = (Widget) widgets.elementAt(i);
			if (w.isInteractive()) {
				focus(w);
				return;
			}
		}
		scrollBy(step * defaultConfig.getHeight());
	}

	/**
	 * Scrolls by the given pixels, kept between the top and the end of the content.
	 */
	public final void scrollBy(int pixels) {
		int max = contentHeight - (scrollBottom - scrollTop);
		scrollPosition += pixels;
		if (scrollPosition > max) {
			scrollPosition = max;
		}
		if (scrollPosition < 0) {
			scrollPosition = 0;
		}
		GekkoMIDlet.repaintCurrent();
	}

	public void onSelect() {
		handleSelect();
	}

	public void handleSelect() {
		onAction();
	}

	public void onAction() {
	}

	/**
	 * A tap focuses the widget under it, and a tap on the focused widget is passed on to it.
	 */
	public void onPointerPressed(int x, int y) {
		int top = scrollTop - scrollPosition;
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.elementAt(i);
			if (!w.visible) {
				continue;
			}
			int height = w.measureHeight();
			if (y >= top && y < top + height) {
				if (w != current && w.isInteractive()) {
					focus(w);
				}
				w.onPointerDrag(x, y);
				return;
			}
			top += height;
		}
	}

	public void onPointerReleased(int x, int y) {
	}
}
