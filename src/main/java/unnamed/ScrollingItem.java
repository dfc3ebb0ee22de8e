package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget that draws a single icon and scrolls its owner to keep it visible.
 */
public class ScrollingItem extends Widget {
  /** Draws the icon anchored top-right. */
  public boolean pinned = false;
  /** Draws the icon anchored top-left instead of top-center. */
  public boolean expanded = false;

  public CachedImage icon;
  /**
   * paint reads these snapshots, so changes to pinned or expanded take effect only after reset.
   */
  private boolean lastPinned = pinned;
  private boolean lastExpanded = expanded;

  public final void reset() {
    super.reset();
    lastPinned = pinned;
    lastExpanded = expanded;
  }

  /**
   * Returns the icon height plus padding, or 0 without an icon.
   */
  public final int measureHeight() {
    // Returns a vertical size: the icon height plus the top (topInset) and bottom (bottomInset) insets.
    if (icon != null) {
      return icon.getHeight() + bottomInset + topInset;
    } else {
      return 0;
    }
  }

  /**
   * Draws the icon horizontally centered in the owner.
   * @param g graphics context
   * @param y Y coordinate
   * @param anchor anchor flags
   */
  public final void paintIcon(Graphics g, int y, int anchor) {
    icon.draw(g, owner.getViewWidth() / 2, y, anchor);
  }

  /**
   * Computes the target position and draws the icon.
   */
  public final void paint(Graphics g, int step, int parentHeight, int parentWidth) {
    targetY = targetYOffset + parentHeight - step + topInset;

    if (icon != null) {

      // When pinned but not expanded, the icon is drawn twice: once right-anchored and once
      // centered.
      if (lastPinned) {
        paintIcon(g, targetY, Graphics.TOP | Graphics.RIGHT);
      }
      if (lastExpanded) {
        paintIcon(g, targetY, Graphics.TOP | Graphics.LEFT);
      } else {
        paintIcon(g, targetY, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }

  /**
   * Returns whether the item is active; an inactive item scrolls its owner until it is fully visible.
   */
  public final boolean isInteractive() {
    final int step = getCurrentFrame().fontSize;
    // Once active, the item stays active while visible. While inactive, each call scrolls the
    // owner one frame height toward the item.
    active = (measureHeight() + step > GameScreen.contentHeight || active) && visible;

    if (!active) {
      if (targetY < owner.scrollMin) {
        owner.scrollBy(0 - step);
      } else if (targetY + measureHeight() > owner.scrollMax) {
        owner.scrollBy(step);
      }
    }
    return active;
  }
}
