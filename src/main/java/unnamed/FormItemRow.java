/*
 * Builds a shopping list row from three children; its checked state lives only in the icon child,
 * so when ItemList gets fire or a tap it flips the state through toggle, and isChecked reads it
 * back from there.
 */
package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Shopping list row: a check mark icon, the amount and the ingredient name.
 */
public final class FormItemRow extends MealField {

    private IconItem check;

    public FormItemRow(int ingredientId, String amount, String name, boolean checked,
            CachedImage checkedIcon, CachedImage uncheckedIcon) {
        this.ingredientId = ingredientId;
        check = new IconItem(checked, checkedIcon, uncheckedIcon);
        children = new BaseItem[3];
        children[0] = check;
        // The check mark and the amount are sized before the name, which gets what is left.
        children[0].priority = 2;
        children[1] = new MarqueeText(amount);
        // Amount and name each get a half left margin of inner padding, so the texts stay apart
        // from their neighbours.
        children[1].setInnerPadding(0, 0, GekkoMIDlet.getLeftMargin() / 2, 0);
        children[1].priority = 1;
        children[2] = new MarqueeText(name);
        children[2].setInnerPadding(0, 0, GekkoMIDlet.getLeftMargin() / 2, 0);
        children[2].priority = 0;
        setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
        setInnerPadding(GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 4,
                GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
    }

    public final boolean isChecked() {
        return check.selected;
    }

    public final void toggle() {
        check.toggle();
    }

    /**
     * The background is drawn as a button whose look follows the row's highlighted flag.
     */
    public final void paintBackground(Graphics g, int x, int y, int w, int h) {
        MIDlet.drawButton(g, x, y, w, h, highlighted);
    }
}
