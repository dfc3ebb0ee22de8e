/*
 * Holds the Swedish soft key labels and panel titles as mutable static strings that panels read
 * when they are shown.
 */
package unnamed;

/**
 * Soft key labels and titles of the recipe panels.
 */
public final class Labels {
	public static String title = "Meny";
	public static String ok = "V\u00e4lj";
	public static String hint = "Tillbaka";
	public static String back = "Tillbaka";
	public static String defaultTitle = "Meny";
	public static String mainHint = "Avsluta";
	public static String categoryHint = "Tillbaka";
	public static String errorHint = "Avsluta";
	public static String searchTitle = "Meny";
	public static String searchHint = "St\u00e4ng";
	/**
	 * RecipeScreen puts mealTitle in title, mealLeft in hint, mealCenter in subtitle and mealRight
	 * in leftLabel.
	 */
	public static String mealTitle = "Meny";
	public static String mealLeft = "Tillbaka";
	public static String mealCenter = "V\u00e4lj";
	public static String mealRight = "Tillbaka";
}
