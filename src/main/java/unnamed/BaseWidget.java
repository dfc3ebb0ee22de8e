/*
 * Abstract LayoutItem subtype that adds no members of its own.
 */
package unnamed;

public abstract class BaseWidget extends LayoutItem {
}
