package unnamed;

/**
 * A row of marked-up text wrapped over several lines.
 */
public class MealItem extends LayoutItem {

    public MealItem(String label) {
        super(label, true, 0);
    }
}
