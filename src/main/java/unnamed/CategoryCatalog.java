package unnamed;

/**
 * Static view of the program's one catalog, Meal.catalog: the live recipes stored from the
 * last reply and the ingredient texts an ingredient row points at.
 */
public abstract class CategoryCatalog {
	/** Categories listed on the cookbook menu's own main menu; the main menu panel lists none. */
	public static String[] categories = new String[0];

	public static int liveCount() {
		return Meal.catalog.getEntryIds().length;
	}

	/** Ids of the live recipes. */
	public static String[] liveKeys() {
		return Meal.catalog.getEntryIds();
	}

	public static String liveName(int index) {
		return Meal.catalog.getEntryName(index);
	}

	public static String amountText(int ref) {
		return Meal.catalog.getAmount(ref);
	}

	public static String unitText(int ref) {
		return Meal.catalog.getUnit(ref);
	}

	public static String ingredientName(int ref) {
		return Meal.catalog.getName(ref);
	}

	/** Fixed and live ingredient names together, so every ingredient id is below it. */
	public static int ingredientCount() {
		return Meal.catalog.ingredientNameCount() + Meal.catalog.getLiveIngredientNames().length;
	}
}
