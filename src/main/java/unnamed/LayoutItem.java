/*
 * Lays out a row of child items side by side inside margins and padding. layout must run before
 * painting: it sizes the children in descending priority order into an array the caller passes in,
 * and keeps the leftover width in that array's last slot. paint clips to the padded box, draws the
 * style background, then paints each child at its width. getStyle falls back to parent, which
 * setParent sets, whenever no custom style exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LayoutItem {

    public int topMargin, bottomMargin, leftMargin, rightMargin, paddingTop, paddingBottom, paddingLeft,
            paddingRight;
    public boolean visible = true;
    private int maxHeight = -1, minHeight = -1;
    public boolean highlighted = false;
    public int style = 0;
    public BaseItem[] children;
    /**
     * The same array the caller passes to layout, written in place rather than copied; while it is
     * null, paintChildren draws nothing.
     */
    private int[] sizes;
    public ItemList parent;
    private int lastSizeIndex;
    private ViewConfig customStyle;
    /**
     * Leftover width is split in half: one half before the child at gapIndex,
     * the other before the child at gapIndex + gapCount.
     */
    public int gapIndex = 9999,gapCount=0;
    public int slotIndex;

    public LayoutItem() {
    }

    public LayoutItem(BaseItem[] children) {
        this.children = children;
    }

    /**
     * Single-line text gets a MarqueeText with the padding on the row; multi-line text gets a
     * TextLabel padded 2 on each side itself. Both get margins of 4.
     */
    public LayoutItem(String text, boolean multiLine,int style) {
        
        if (!multiLine) {
            children = new BaseItem[1];
            children[0] = new MarqueeText(text);
            children[0].setInnerPadding(0, 0, 0, 0);
            
            setInnerPadding(2, 2, 2, 2);
        } else {
            children = new BaseItem[1];
            children[0] = new TextLabel(text);
            children[0].setInnerPadding(2, 2, 2, 2);
        }
        this.style = style;
        setMargins(4, 4, 4, 4);
    }

   

    public final void updateAll() {
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                children[i].onDetach();
            }
        }
    }

    public final void paint(ItemList owner, Graphics g, int y, int index) {
        
        int x = leftMargin;
        int w = owner.owner.getViewWidth() - rightMargin - leftMargin;
        y += topMargin;
        // A row counts as highlighted only when it is the list's selected index, the list is
        // active and the row is visible.
        this.highlighted = ((owner == null) ? true : owner.selectedIndex == index && owner.active && visible);

        Bootstrap.clipRect(g, x, y, w, getContentHeight() + paddingBottom + paddingTop);
        //paint layoutitem with background
        paintBackground(g, x, y, w, getContentHeight() + paddingBottom + paddingTop);
        Bootstrap.restoreClip(g);
        //move padding
        x += paddingLeft;
        y += paddingTop;
        //paint children inside of padding in the layout width
        Bootstrap.clipRect(g, x, y, w - paddingLeft - paddingRight, getContentHeight());
        paintChildren(g, x, y, getContentHeight(), index);
        Bootstrap.restoreClip(g);
    }

    private void paintChildren(Graphics g, int x, int y, int h, int index) {
        int width;
        if (children == null || sizes == null) {
            return;
        }
        for (int i = 0; i < children.length; i++) {

            width = sizes[i];
            // Leftover width is handed out only when positive, halved with rounding down: one half
            // before child gapIndex and one half before gapIndex + gapCount. Example: a leftover
            // of 31 gives 15, so child gapIndex starts 15 pixels to the right and the later gap
            // child 15 more.
            if (sizes[lastSizeIndex] > 0) {
                int dead = (sizes[lastSizeIndex] / 2);
                
                    
                if(gapIndex==i) x= x+dead;
                if(gapIndex+gapCount==i) x= x+dead;
                }
            children[i].paintItem(this, g, ((highlighted && UiState.highlightEnabled)), x, width, y, h, index);
            x += width;
        }
    }

    /**
     * Before layout, a positive minHeight is returned directly. Otherwise the result is the
     * tallest child's preferred height, clamped by minHeight and maxHeight when they are not -1.
     * With an empty child array it stays -1 unless a bound applies.
     */
    public final int getContentHeight() {
        int h = -1;

        if (minHeight > 0 && sizes == null) {
            return minHeight;
        }

        for (int i = 0; i < children.length; i++) {
            h = Math.max(h, children[i].getPreferredHeight());
        }

        if (minHeight != -1) {
            h = Math.max(minHeight, h);
        }
        if (maxHeight != -1) {
            h = Math.min(maxHeight, h);
        }

        return h;
    }

    public final int getTotalHeight() {
        return getContentHeight() + topMargin +
                bottomMargin + paddingTop + paddingBottom;
    }

    public final void setInnerPadding(int top, int bottom, int left, int right) {
        paddingTop = top;
        paddingBottom = bottom;
        paddingLeft = left;
        paddingRight = right;
    }

    public final void setMargins(int top, int bottom, int left, int right) {
        topMargin = top;
        bottomMargin = bottom;
        leftMargin = left;
        rightMargin = right;
    }

    /**
     * A color of 0 counts as none here, so a pure black fill or border is never drawn. The border
     * uses w - 1 and h - 1 because drawRect covers one pixel more than its width and height.
     */
    public void paintBackground(Graphics g, int x, int y, int w, int h) {
        if (highlighted) {
            if (getStyle().getFillColor(true) != 0) {
                g.setColor(getStyle().getFillColor(true));
                g.fillRect(x, y, w, h);
            }
            if (getStyle().getBorderColor(true) != 0) {
                g.setColor(getStyle().getBorderColor(true));
                g.drawRect(x, y, w - 1, h - 1);
            }
        } else {
            if (getStyle().getFillColor(false) != 0) {
                g.setColor(getStyle().getFillColor(false));
                g.fillRect(x, y, w, h);
            }
            if (getStyle().getBorderColor(false) != 0) {
                g.setColor(getStyle().getBorderColor(false));
                g.drawRect(x, y, w - 1, h - 1);
            }
        }
    }

    /**
     * Children are measured in priority order against the width still free. Each entry keeps any
     * larger value already in sizes, then is cut to what remains. Example: w 100 with margins 4
     * and 4 and padding 2 and 2 leaves 88; a priority-1 child measuring 60 gets 60, a priority-0
     * child measuring 40 gets 28, and the leftover is 0.
     */
    public final void layout(int w, int[] sizes) {
        
        this.sizes = sizes;
        lastSizeIndex = this.sizes.length - 1;

        int[] sorted = computeLayoutOrder();
        int remaining = w - paddingLeft - paddingRight - leftMargin - rightMargin;

        for (int i = 0; i < children.length; i++) {
            children[sorted[i]].parent = this;
            
            int size = children[sorted[i]].measureWidth(this, remaining);
            
            if (size > this.sizes[sorted[i]]) {
                this.sizes[sorted[i]] = size;
            }
                    
            if( remaining - this.sizes[sorted[i]] < 0)  this.sizes[sorted[i]] = remaining;
            
                
            remaining -= this.sizes[sorted[i]];

        }
        // leftover width is kept in the last size slot
        this.sizes[lastSizeIndex] = remaining;

        distributeShortfall(sorted, remaining);
    }

    /**
     * Insertion sort of child indices by descending priority; the strict comparison keeps children
     * of equal priority in their original order.
     */
    private int[] computeLayoutOrder() {
        int[] sorted = new int[children.length];

        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = i;
        }

        for (int i = 1; i < sorted.length; i++) {
            int temp = sorted[i];
            int j;

            for (j = i; j > 0 &&
                    children[temp].priority > children[sorted[j - 1]].priority;
                    j--) {
                sorted[j] = sorted[j - 1];
            }
            sorted[j] = temp;
        }

        return sorted;
    }

    /**
     * A negative leftover is taken from the lowest-priority children first, zeroing each until one
     * can absorb the rest. Anything still uncovered goes into the last slot as a negative number.
     * Example: a shortfall of -10, with the lowest child at 6 and the next at 20, leaves 0, 16 and
     * a last slot of 0.
     */
    private void distributeShortfall(int[] sorted, int shortfall) {
        if (shortfall >= 0) {
            return;
        }

        int remaining = -shortfall;

        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sizes[sorted[i]] > 0) {
                if (sizes[sorted[i]] > remaining) {
                    sizes[sorted[i]] -= remaining;
                    remaining = 0;
                    i = -1;
                } else {
                    remaining -= sizes[sorted[i]];
                    sizes[sorted[i]] = 0;
                }
            }
        }

        sizes[lastSizeIndex] = -remaining;
    }

    /**
     * Uses customStyle when set and otherwise the parent list's frame set, so parent must be set
     * first.
     */
    public final ViewConfig getStyle() {
        if (customStyle != null) {
            return customStyle;
        }
        return parent.getFrameSet();
    }

    public final void setParent(ItemList list) {
        parent = list;
        for (int i = 0; i < children.length; i++) {
            children[i].parent = this;
        }
    }

    /**
     * Does nothing when children is null; stop below mirrors this but calls onDetach instead.
     */
    public final void start() {
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            children[i].startScrolling();
        }
    }

    public final void stop() {
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            children[i].onDetach();
        }
    }

    /**
     * Passes the total height, margins and padding included, to the parent list along with
     * slotIndex.
     */
    public final void notifyHeightChanged() {
        parent.scrollToPosition(slotIndex, getTotalHeight());
    }
}
