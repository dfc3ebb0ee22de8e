package unnamed;

/**
 * The recipe catalog. A subclass fills the fixed tables: ingredient names, amounts, units, group
 * names, ingredient categories, and the category ids with their meal counts. A server reply stores
 * the live recipes, and the ingredient names, amounts, units and group names it brings go in live
 * tables that extend the fixed ones: a reference below a fixed table's length reads that table, a
 * higher one reads the live table at the reference minus that length.
 */
public abstract class DataFileIndex extends CategoryCatalog {
	/** Number of bundled /D<i>N.data and /D<i>D.data pairs, i = 0 .. fileCount-1. */
	public static final int fileCount = 5;

	/** Columns of an ingredient row [amount, unit, name]. */
	public static final int AMOUNT_COLUMN = 0;
	public static final int UNIT_COLUMN = 1;
	public static final int NAME_COLUMN = 2;

	public int recordCount;

	/** Fixed ingredient names. */
	public String[] ingredients;
	/** Fixed amounts. */
	public String[] amounts;
	/** Fixed units. */
	public String[] unitNames;
	/** Fixed group names; group 0 is no group. */
	public String[] groupNames;
	/** Ingredient category names, also the ingredient categories of the last reply. */
	public String[] ingredientCategoryNames;
	/** Category (index in ingredientCategoryNames) of each fixed ingredient, saved as the tag ids. */
	public int[] ingredientCategories;
	/** Recipe category ids, parallel to counts. */
	public String[] ids;
	/** Number of bundled meals in each category of ids. */
	public int[] counts;

	// The live recipes of the last reply, saved and restored as the catalog entries.
	public String[] recipeIds = new String[0];
	public String[] recipeNames;
	public String[] recipeInstructions;
	/** Per recipe, its categories as indexes in ids. */
	public int[][] recipeCategories;
	/** Per recipe, its ingredient rows [amount, unit, name]. */
	public int[][][] recipeIngredients;
	/** Per recipe, the group of each ingredient row. */
	public int[][] recipeStarredIngredients;
	public int[] recipeFlags;
	// Live entries appended after the fixed tables, saved and restored as the four live tables.
	public String[] ingredientNames = new String[0];
	public String[] quantities = new String[0];
	public String[] units = new String[0];
	public String[] starredIngredients = new String[0];

	/** Position of a category id in ids. */
	public abstract int findIndex(int id);

	public final String getName(int ref) {
		return lookup(ingredients, ingredientNames, ref);
	}

	public final String getAmount(int ref) {
		return lookup(amounts, quantities, ref);
	}

	public final String getUnit(int ref) {
		return lookup(unitNames, units, ref);
	}

	public final String getGroupName(int kind) {
		return lookup(groupNames, starredIngredients, kind);
	}

	private static String lookup(String[] fixed, String[] live, int ref) {
		return ref < fixed.length ? fixed[ref] : live[ref - fixed.length];
	}

	/** Position of value in table, or -1. */
	private static int indexOf(String[] table, String value) {
		for (int i = 0; i < table.length; i++)
			if (table[i].equals(value))
				return i;
		return -1;
	}

	// Lookups in the fixed tables; a live reply numbers its new entries from their counts.

	public final int ingredientIndexOf(String name) {
		return indexOf(ingredients, name);
	}

	public final int ingredientNameCount() {
		return ingredients.length;
	}

	public final int quantityIndexOf(String amount) {
		return indexOf(amounts, amount);
	}

	public final int quantityCount() {
		return amounts.length;
	}

	public final int unitIndexOf(String unit) {
		return indexOf(unitNames, unit);
	}

	public final int unitCount() {
		return unitNames.length;
	}

	public final int starredIngredientIndexOf(String name) {
		return indexOf(groupNames, name);
	}

	public final int starredIngredientCount() {
		return groupNames.length;
	}

	/** Position of a recipe category id in ids, or -1. */
	public final int categoryIndexOf(String categoryId) {
		return indexOf(ids, categoryId);
	}

	/**
	 * Category of an ingredient, as an index in categoryNames(). Live ingredients have none stored,
	 * so they get 0, the empty category.
	 */
	public final int categoryIndexOf(int ref) {
		return ref < ingredientCategories.length ? ingredientCategories[ref] : 0;
	}

	public final String categoryName(int index) {
		return ingredientCategoryNames[index];
	}

	public final String[] categoryNames() {
		return ingredientCategoryNames;
	}

	public final String[] getLiveIngredientNames() {
		return ingredientNames;
	}

	public final String[] getLiveQuantities() {
		return quantities;
	}

	public final String[] getLiveUnits() {
		return units;
	}

	public final String[] getLiveGroupNames() {
		return starredIngredients;
	}

	public final String[] getEntryIds() {
		return recipeIds;
	}

	public final String getEntryName(int entry) {
		return recipeNames[entry];
	}

	public final String getEntryDescription(int entry) {
		return recipeInstructions[entry];
	}

	public final int[][] getEntryItems(int entry) {
		return recipeIngredients[entry];
	}

	public final int[] getEntryKinds(int entry) {
		return recipeStarredIngredients[entry];
	}

	public final int[] getEntryCategories(int entry) {
		return recipeCategories[entry];
	}

	/** Position of a live recipe id, or -1. */
	public final int findEntry(String id) {
		return indexOf(recipeIds, id);
	}

	public final int[] getIngredientCategories() {
		return ingredientCategories;
	}
}
