/*
 * Meal list item that draws the standard panel behind itself, passing its highlighted state. No
 * background is drawn while the current screen is a ShoppingPlannerPanel.
 */
package unnamed;

import com.veltenia.arla.MIDlet;

import javax.microedition.lcdui.Graphics;

public final class RectItem extends MealItem {
    public RectItem(String label) {
        super(label);
    }

    public final void paintBackground(Graphics graphics, int x, int y, int width, int height) {
        if (!(GameScreen.currentScreen instanceof ShoppingPlannerPanel)) {
            MIDlet.drawPanel(graphics, x, y, width, height, highlighted);
        }
    }
}
