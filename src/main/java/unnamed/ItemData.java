package unnamed;

/**
 * A one-line row for a suggestion: title names a recipe to open, or is null when the row stands
 * for the entry at position.
 */
public class ItemData extends LayoutItem {

    public String title;
    public int position;

    public ItemData(String text, int position, String title) {
        super(text, false, 0);
        this.position = position;
        this.title = title;
    }
}
