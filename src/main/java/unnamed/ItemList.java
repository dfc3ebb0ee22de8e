package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * A widget showing LayoutItem rows one under another. Rows whose visible flag is set can be
 * selected; up and down move the selection and scroll it into view, fire acts on it. The selected
 * row is highlighted while the list has the focus.
 */
public class ItemList extends Widget {

    public LayoutItem[] items = new LayoutItem[0];
    /** Index of the selected row, or -1 when no row can be selected. */
    public int selectedIndex = -1;
    /** Width the rows were last laid out at; -1 forces a new layout. */
    private int layoutWidth = -1;
    /** Set by selectAndScroll: the next paint scrolls the selected row into view. */
    private boolean scrollPending = false;
    /** Height from the last paint, for invalidate. */
    private int paintedHeight = 0;

    public ItemList() {
        // Only the focused list shows its selection; focus sets this again.
        active = false;
    }

    /**
     * Replaces the rows. The old rows stop, the first selectable row is selected.
     */
    public final void setItems(LayoutItem[] rows) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].children != null) {
                items[i].updateAll();
            }
        }
        items = (rows == null) ? new LayoutItem[0] : rows;
        attachRows();
        selectedIndex = -1;
        setSelectedIndex(0);
    }

    /**
     * Inserts a row at index; the selection stays on the row it was on.
     */
    public final void insertItem(LayoutItem row, int index) {
        LayoutItem[] rows = new LayoutItem[items.length + 1];
        System.arraycopy(items, 0, rows, 0, index);
        rows[index] = row;
        System.arraycopy(items, index, rows, index + 1, items.length - index);
        items = rows;
        attachRows();
        if (selectedIndex >= index) {
            selectedIndex++;
        } else if (selectedIndex < 0) {
            setSelectedIndex(index);
        }
    }

    /**
     * Removes the row at index; the selection stays on its row or moves to a neighbour.
     */
    public final void removeItem(int index) {
        if (index < 0 || index >= items.length) {
            return;
        }
        if (items[index].children != null) {
            items[index].updateAll();
        }
        LayoutItem[] rows = new LayoutItem[items.length - 1];
        System.arraycopy(items, 0, rows, 0, index);
        System.arraycopy(items, index + 1, rows, index, items.length - index - 1);
        items = rows;
        attachRows();
        if (selectedIndex > index) {
            selectedIndex--;
        } else if (selectedIndex == index) {
            int i = selectedIndex;
            selectedIndex = -1;
            setSelectedIndex(i);
        }
    }

    private void attachRows() {
        for (int i = 0; i < items.length; i++) {
            items[i].slotIndex = i;
            if (items[i].children != null) {
                items[i].setParent(this);
            } else {
                items[i].parent = this;
            }
        }
        layoutWidth = -1;
    }

    public final LayoutItem getSelectedItem() {
        if (selectedIndex < 0 || selectedIndex >= items.length) {
            return null;
        }
        return items[selectedIndex];
    }

    /**
     * Selects the first selectable row at or after index, else the last one before it. The old
     * row stops and the new one starts (a marquee title begins to scroll).
     */
    public final void setSelectedIndex(int index) {
        int found = -1;
        for (int i = Math.max(index, 0); i < items.length && found < 0; i++) {
            if (items[i].visible) {
                found = i;
            }
        }
        for (int i = Math.min(index, items.length) - 1; i >= 0 && found < 0; i--) {
            if (items[i].visible) {
                found = i;
            }
        }
        selectRow(found);
    }

    /**
     * setSelectedIndex, and the next paint scrolls the row into view.
     */
    public final void selectAndScroll(int index) {
        setSelectedIndex(index);
        scrollPending = true;
    }

    private void selectRow(int index) {
        if (index == selectedIndex) {
            return;
        }
        LayoutItem old = getSelectedItem();
        if (old != null && old.children != null) {
            old.stop();
        }
        selectedIndex = index;
        LayoutItem row = getSelectedItem();
        if (row != null && row.children != null && active) {
            row.start();
        }
        invalidate();
    }

    /**
     * Lays the rows out again when the width changed since the last layout.
     */
    private void ensureLayout() {
        int width = (owner != null) ? owner.getViewWidth() : GekkoMIDlet.getScreenWidth();
        if (width == layoutWidth) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].children != null) {
                items[i].setParent(this);
                items[i].layout(width, new int[items[i].children.length + 1]);
            }
        }
        layoutWidth = width;
    }

    /**
     * The height of all rows plus the top and bottom insets, or 0 while not visible.
     */
    public int measureHeight() {
        if (!visible) {
            return 0;
        }
        ensureLayout();
        int h = 0;
        for (int i = 0; i < items.length; i++) {
            h += items[i].getTotalHeight();
        }
        return h + topInset + bottomInset;
    }

    /**
     * A list takes the focus while it is visible and has a selectable row.
     */
    public boolean isInteractive() {
        if (!visible) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i].visible) {
                return true;
            }
        }
        return false;
    }

    public void onEnter() {
        active = true;
        LayoutItem row = getSelectedItem();
        if (row != null && row.children != null) {
            row.start();
        }
        invalidate();
    }

    public void onExit() {
        active = false;
        LayoutItem row = getSelectedItem();
        if (row != null && row.children != null) {
            row.stop();
        }
        invalidate();
    }

    public void reset() {
        super.reset();
        active = owner != null && owner.current == this;
    }

    /**
     * Paints the rows that reach into the clip, from y less the scroll position.
     */
    public void paint(Graphics g, int scroll, int y, int width) {
        ensureLayout();
        targetY = targetYOffset + y + topInset - scroll;
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();
        int rowY = targetY;
        for (int i = 0; i < items.length; i++) {
            int h = items[i].getTotalHeight();
            if (rowY + h > clipTop && rowY < clipBottom) {
                items[i].paint(this, g, rowY, i);
            }
            rowY += h;
        }
        paintedHeight = rowY - targetY;
        if (scrollPending) {
            scrollPending = false;
            if (scrollIntoView(selectedIndex)) {
                GekkoMIDlet.getCurrentScreen().repaintAll();
            }
        }
    }

    private int rowTop(int index) {
        int y = targetY;
        for (int i = 0; i < index; i++) {
            y += items[i].getTotalHeight();
        }
        return y;
    }

    /**
     * Scrolls the owner so the row is on screen, its top first when it is taller than the view.
     * Returns whether it scrolled.
     */
    private boolean scrollIntoView(int index) {
        if (owner == null || index < 0 || index >= items.length) {
            return false;
        }
        int top = rowTop(index);
        int bottom = top + items[index].getTotalHeight();
        if (bottom > owner.scrollBottom && top > owner.scrollTop) {
            owner.scrollBy(Math.min(bottom - owner.scrollBottom, top - owner.scrollTop));
            return true;
        }
        if (top < owner.scrollTop) {
            owner.scrollBy(top - owner.scrollTop);
            return true;
        }
        return false;
    }

    /**
     * A row changed its height: keep it on screen.
     */
    public final void scrollToPosition(int slotIndex, int height) {
        if (owner == null || slotIndex < 0 || slotIndex >= items.length) {
            return;
        }
        int top = rowTop(slotIndex);
        if (top + height > owner.scrollBottom && top > owner.scrollTop) {
            owner.scrollBy(Math.min(top + height - owner.scrollBottom, top - owner.scrollTop));
        } else if (top < owner.scrollTop) {
            owner.scrollBy(top - owner.scrollTop);
        }
        invalidate();
    }

    /**
     * Up and down move to the previous or next selectable row. Past the ends the widget default
     * applies: scroll while the list reaches out of view, else move the focus on. Fire toggles a
     * check row and acts on the selection.
     */
    public void handleKeyPress(int keyRepeat, int keyCode) {
        if (keyCode == 1 || keyCode == 6) {
            int step = (keyCode == 1) ? -1 : 1;
            int i = selectedIndex + step;
            while (i >= 0 && i < items.length && !items[i].visible) {
                i += step;
            }
            if (i >= 0 && i < items.length && selectedIndex >= 0) {
                selectRow(i);
                scrollIntoView(i);
                return;
            }
        } else if (keyCode == 8 || keyCode == -6) {
            toggleSelected();
        }
        super.handleKeyPress(keyRepeat, keyCode);
    }

    private void toggleSelected() {
        if (getSelectedItem() instanceof MealField) {
            ((MealField) getSelectedItem()).toggle();
        }
    }

    /**
     * A tap selects the row under it and acts on it like fire.
     */
    public void onPointerDrag(int x, int y) {
        int rowY = targetY;
        for (int i = 0; i < items.length; i++) {
            int h = items[i].getTotalHeight();
            if (y >= rowY && y < rowY + h) {
                if (items[i].visible) {
                    selectRow(i);
                    toggleSelected();
                    if (owner != null) {
                        owner.onSelect();
                    }
                }
                return;
            }
            rowY += h;
        }
    }

    /**
     * Marks the area the list covered at the last paint for repainting.
     */
    public final void invalidate() {
        if (GekkoMIDlet.getCurrentScreen() != null && paintedHeight > 0) {
            GekkoMIDlet.getCurrentScreen().markDirty(0, targetY, GekkoMIDlet.getScreenWidth(), paintedHeight);
        }
    }
}
