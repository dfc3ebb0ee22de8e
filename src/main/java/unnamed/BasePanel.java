package unnamed;

/**
 * Abstract base for panel items.
 */
public abstract class BasePanel extends LayoutItem {
}
