/*
 * Holds the TextLine pieces of one visual line of an HtmlTextLayout, paints them by the first
 * piece's alignment, and breaks an over-long run into several lines. add trims leading spaces from
 * the first piece. paint dispatches to left, centred or right drawing against the container's
 * width. splitInto consumes this layout's pieces into new layouts that each fit a maximum width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LineLayout {

    private Vector items;
    private HtmlTextLayout container;

    public LineLayout(HtmlTextLayout container) {
        this.items = new Vector();
        this.container = container;
    }

    public final void add(TextLine line) {
        if (line != null) {
            if (items.size() == 0) {
                // Only the first piece on a line loses its leading spaces, so a line does not
                // start indented after a wrap.
                line.trimLeadingSpaces();
            }
            items.addElement(line);
        }
    }

    public final boolean hasItems() {
        if (items.size() > 0) {
            return true;
        }
        return false;
    }

    public final void paint(Graphics g, int left, int top, boolean justify) {
        if (items.size() == 0) {
            return;
        }

        // Alignment comes from the first piece alone. Any value other than LEFT, HCENTER or RIGHT
        // paints nothing.
        if (((TextLine)items.elementAt(0)).style.alignment == Graphics.LEFT) {
            paintLeft(g, left, top, justify);
        } else if (((TextLine)items.elementAt(0)).style.alignment == Graphics.HCENTER) {
            paintCentered(g, left, top, justify);
        } else if (((TextLine)items.elementAt(0)).style.alignment == Graphics.RIGHT) {
            paintRight(g, left, top, justify);
        }
    }

    private void paintLeft(Graphics g, int x, int y, boolean justify) {
        int left = x;
        for (int i = 0; i < items.size(); i++) {
            // drawText returns the width it drew, which advances x for the next piece.
            left += ((TextLine)items.elementAt(i)).drawText(g, left, y, justify);
        }
    }

    private void paintCentered(Graphics g, int x, int y, boolean justify) {
        // Offsets by half the free space: a container 100 wide with pieces totalling 60 starts at
        // left+20.
        paintLeft(g, x + (this.container.width - totalWidth()) / 2, y, justify);
    }

    private void paintRight(Graphics g, int x, int y, boolean justify) {
        int right = this.container.width;
        int i = items.size();
        // Walks backwards from the last piece, placing each so it ends where the next one starts.
        // The run therefore ends at the container's right edge, shifted by x.
        while (i > 0) {
            right -= ((TextLine)items.elementAt(i - 1)).getWidth();
            ((TextLine)items.elementAt(i - 1)).drawText(
                    g, right + x, y, justify);
            i--;
        }
    }

    private int totalWidth() {
        int width = 0;
        for (int i = 0; i < items.size(); i++) {
            width += ((TextLine)items.elementAt(i)).getWidth();
        }
        return width;
    }

    /**
     * Removes the pieces from this layout as it places them. An empty layout is passed through
     * unchanged, which keeps blank lines.
     */
    public final void splitInto(Vector result, int maxWidth) {
        if (items.size() == 0) {
            result.addElement(this);
            return;
        }

        int currWidth = 0;
        LineLayout currLayout = new LineLayout(this.container);
        while (items.size() > 0) {
            TextLine item = (TextLine)items.elementAt(0);
            int accW = item.getWidth();
            // When a piece does not fit, nextLine(maxWidth, currWidth) supplies the part that fits
            // and the current line is closed. With maxWidth 100 and pieces 60 and 70, the 70 piece
            // is split at 40 remaining. The piece stays at index 0 and is examined again, which
            // relies on nextLine having consumed the part it returned.
            if (currWidth + accW > maxWidth) {
                currLayout.add(item.nextLine(maxWidth, currWidth));
                result.addElement(currLayout);
                currLayout = new LineLayout(this.container);
                currWidth = 0;
            } else {
                currLayout.add(item);
                items.removeElementAt(0);
                currWidth += accW;
                if (items.size() == 0) {
                    result.addElement(currLayout);
                }
            }
        }
    }
}
