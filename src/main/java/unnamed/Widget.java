package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Each state field has a default-holding field. The constructor and reset copy the defaults in.
 */
public abstract class Widget {
	public boolean enabled;
	public boolean selected;
	public boolean hidden;
	public boolean active;
	public boolean visible;
	public AppContext owner;
	public boolean locked;
	public boolean focused;
	public int baseX;
	public int baseY;
	public int startX;
	public int startY;
	public int spacingX;
	public int spacingY;
	public int offsetX;
	public int offsetY;
	public ViewConfig style;
	public int targetX;
	public int targetYOffset;
	public int leftInset;
	public int topInset;
	public int bottomInset;
	public int rightInset;
	public String defaultText;
	public String emptyText;
	public String text;
	public String label;
	public int anchor;
	public int mode;
	public int index;
	public int maxIndex;
	public int targetY;
	public int step;
	public int initialStep;
	public int itemCount;
	private boolean enabledDefault;
	
	
	/**
	 * Each default must be set before the field copied from it. For example, enabledDefault comes
	 * before active.
	 */
	public Widget() {
		enabledDefault = true;
		enabled = true;
		selected = false;
		hidden = false;
		active = enabledDefault;
		visible = enabled;
		locked = hidden;
		focused = selected;
		baseX = 0;
		baseY = 0;
		startX = baseX;
		startY = baseY;
		spacingX = 0;
		spacingY = 0;
		offsetX = 0;
		offsetY = 0;
		style = null;
		bottomInset = spacingY;
		rightInset = offsetY;
		leftInset = offsetX;
		topInset = spacingX;
		emptyText = "";
		defaultText = "DEFAULT";
		text = defaultText;
		label = emptyText;
		anchor = 0;
		mode = 0;
		index = -1;
		maxIndex = 4;
		step = 0;
		initialStep = step;
		targetX = anchor;
		targetY = index;
		itemCount = maxIndex;
		targetYOffset = mode;
		
	}
	
	/**
	 * Marks the item focused when it is interactive, otherwise passes the key on to the owner.
	 */
	public void handleInput(int keyCode) {
		if (isInteractive()) {
			focused = true;
		} else {
			// Non-interactive widgets need a non-null owner.
			owner.moveFocus(keyCode);
		}
	}
	
	public void setOffset(int offsetX, int offsetY) {
		// X is shifted by leftInset, but the Y offset is stored as given.
		targetX = offsetX + leftInset;
		targetYOffset = offsetY;
	}
	
	public void onEnter() {
	}
	
	public void onExit() {
	}
	
	/**
	 * For doing scrolling and other actions in response to navigation
	 * @param keyRepeat
	 * @param keyCode
	 */
	public void handleKeyPress(int keyRepeat, int keyCode) {
		// scroll up/down if needed.
		if (keyCode == 1) {
			// Up
			if ((targetY<owner.scrollTop) && visible) {
				// Scrolls up one font size and keeps focus while the widget's top is above the
				// visible area.
				int tabSize = getCurrentFrame().fontSize;
				int negTabSize = 0 - tabSize;
	            owner.scrollBy(negTabSize);
				return; 
			} else {
				owner.moveFocus(1); // Up key
			}
	    } else if (keyCode == 6) {
	    	// Down
			if (((targetY + measureHeight() - topInset) > owner.scrollBottom) && visible) {
				owner.scrollBy(getCurrentFrame().fontSize);
				return; 
			} else {
				owner.moveFocus(6); // Down key
			}
		
		} else if (keyCode == -6 || keyCode == 8) {
			// Left soft key / fire
			owner.onSelect();
		}
	
	}
	
	public void onPointerDrag(int x, int y) {
	}

	public int getLevel() {
		return 0;
	}

	public String setText(String s) {
		text = s;
		return(text);
	}

	/**
	 * Used to determine whether the item can be selected or not.
	 */
	public boolean isInteractive() {
		return active && visible;
	}

	public void reset() {
		 active = enabledDefault;
		 visible = enabled;
		 focused = selected;
		 locked = hidden;
		 initialStep = step;
		 baseX = startX;
		 baseY = startY;
		 // These crossed pairs, such as topInset from spacingX, must match the constructor.
		 topInset = spacingX;
		 bottomInset = spacingY;
		 leftInset = offsetX;
		 rightInset = offsetY;
		 label = emptyText;
		 targetX = anchor;
		 targetYOffset = mode;
		 targetY = index;
		 itemCount = maxIndex;
		
	}

	/**
	 * Clears the focused state.
	 */
	public void clearFocus() {
		focused = false;
	}

	/**
	 * Returns the item's size in pixels, or 0 when it is not visible.
	 */
	public int measureHeight() {
		if (visible) {
			// For example, a font size of 12 with topInset 2 and bottomInset 3 gives 17.
			return getCurrentFrame().fontSize + topInset + bottomInset;
		} else {
			return 0;
		}
	}

	public final int getHeight() {
		return measureHeight();
	}

	public void paintBackground(Graphics g, int x, int y, int width, int height) {
	}

	public void paint(Graphics g, int x, int y, int doFocus) {
	}

	public final TextRenderer getCurrentFrame() {
		// The focused flag selects which metric is used. The shared default applies when style is
		// null.
		return getFrameSet().getFontMetric(focused);
	}

	public final TextRenderer getNextFrame() {
		return getFrameSet().getIconMetric(focused);
	}

	public final ViewConfig getFrameSet() {
		if (style != null)
			return style;
		else
			return AppContext.defaultConfig;
	}

	public void paintBounded(Graphics g, int x, int y, int doFocus, ClipRect r) {
		paint(g,x,y,doFocus);
	}
}
