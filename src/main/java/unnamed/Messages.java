package unnamed;

/**
 * Texts of the recipe lists that no language table sets.
 */
public final class Messages {
	public static String shopMenuTitle = "Handla";
	public static String plannerMenuTitle = "Planera handleplan";
	public static String categoryMealsLabel = "Favoriter";
	public static String noPlannerItems = "Inga recept i ink\u00f6pslistan.";
	public static String listHeading = "<b>Ingredienser</b>";
	/**
	 * The feed id the live recipes are asked for under.
	 */
	public static String liveFeed = "live";
}
