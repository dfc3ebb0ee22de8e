/*
 * Static array holding stored recipe items, shared across the app.
 */
package unnamed;

public final class RecipeStore {
	public static StoredItem[] recipes;
}
