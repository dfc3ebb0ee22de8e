/*
 * Abstract LayoutItem that adds a public integer weight, inherited by HeaderBar.
 */
package unnamed;

public abstract class WeightedItem extends LayoutItem {

    public int weight;
}
