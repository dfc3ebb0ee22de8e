package unnamed;

/**
 * Column names of an ingredient row as the shopping list reads them; the columns are
 * DataFileIndex's.
 */
public final class MealRecord {
	public static final int quantityColumn = DataFileIndex.AMOUNT_COLUMN;
	public static final int unitColumn = DataFileIndex.UNIT_COLUMN;
	public static final int ingredientColumn = DataFileIndex.NAME_COLUMN;
}
