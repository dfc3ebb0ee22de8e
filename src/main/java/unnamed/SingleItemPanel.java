package unnamed;

/**
 * A row holding one marked-up message, e.g. that a list is empty. It cannot be selected.
 */
public class SingleItemPanel extends LayoutItem {

    public SingleItemPanel(String text) {
        super(text, true, 0);
        visible = false;
    }
}
