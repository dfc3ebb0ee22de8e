package unnamed;

/**
 * Makes the widgets the cookbook screens show.
 */
public final class ViewFactory {

    /**
     * A new list widget.
     */
    public static ItemList createList() {
        return MealScreenBase.createList();
    }
}
