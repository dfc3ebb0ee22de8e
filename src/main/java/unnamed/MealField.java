package unnamed;

/**
 * A shopping list row for one ingredient that can be checked off.
 */
public abstract class MealField extends LayoutItem {

    public int ingredientId;

    public abstract boolean isChecked();

    /**
     * Flips the checked state; the list calls it when the row is fired.
     */
    public abstract void toggle();
}
