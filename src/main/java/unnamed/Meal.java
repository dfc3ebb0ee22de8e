/*
 * Holds one meal's data and turns its ingredient table into list rows on the first request, using
 * the static factory and catalog, which must be set before getItems or toRecord is called. isSaved
 * matches the meal id against the names of the StoredItems in the MIDlet's pages.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;

public final class Meal {

	public Meal(String mealId, AbstractCookbookMIDlet midlet) {
		loaded = false;
		this.mealId = mealId;
		this.midlet = midlet;
	}

	/**
	 * Returns false while loaded is set; otherwise it does a linear scan by name.
	 */
	public final boolean isSaved() {
		if (loaded)
			return false;
		for (int i = 0; i < midlet.pages.size(); i++)
			if (((StoredItem) midlet.pages
					.elementAt(i)).name.equals(mealId))
				return true;
		return false;
	}

	public final LayoutItem[] getItems() {
		if (items == null)
			buildItems();
		return items;
	}

	// Builds the list rows, inserting a group header whenever the kind changes
	private void buildItems() {
		// The row count is the data rows plus one header per group, so countGroups and this loop
		// must apply the same rule, and itemKinds needs an entry for each itemData row. Kinds
		// 0,3,3,5 give 6 rows: item, header 3, item, item, header 5, item.
		items = new LayoutItem[itemData.length + countGroups()];
		int lastGroupKind = -1;
		int dataIndex = 0;
		for (int slot = 0; slot < items.length; slot++) {
			int currentKind;
			if ((currentKind = itemKinds[dataIndex]) != lastGroupKind
					&& currentKind != 0) {
				items[slot] = factory
						.createForm(catalog
								.getGroupName(currentKind));
				lastGroupKind = currentKind;
				// The header takes the slot without advancing dataIndex, so the same data row
				// fills the next slot.
				continue;
			}
			int[] data;
			// A row with no amount and no unit but a name shows the name alone, with an empty
			// first label.
			if ((data = itemData[dataIndex])[DataFileIndex.AMOUNT_COLUMN] == 0
					&& data[DataFileIndex.NAME_COLUMN] > 0
					&& data[DataFileIndex.UNIT_COLUMN] == 0)
				items[slot] = factory.createToggle("",
						catalog.getName(data[DataFileIndex.NAME_COLUMN]), false);
			else
				items[slot] = factory.createToggle(MealScreenBase
						.joinWithSpace(catalog
								.getAmount(data[DataFileIndex.AMOUNT_COLUMN]), catalog
								.getUnit(data[DataFileIndex.UNIT_COLUMN])),
						catalog.getName(data[DataFileIndex.NAME_COLUMN]),
						false);
			dataIndex++;
		}

	}

	private int countGroups() {
		int lastSeen = -1;
		int groups = 0;
		for (int k = 0; k < itemKinds.length; k++) {
			int currentKind;
			// Kind 0 neither counts nor clears lastSeen, so kinds 3,0,3 make a single group.
			if ((currentKind = itemKinds[k]) != lastSeen
					&& currentKind != 0) {
				groups++;
				lastSeen = currentKind;
			}
		}

		return groups;
	}

	public final StoredItem toRecord() {
		return factory.createSlider(mealName, mealId, prepMinutes,
				cookMinutes, servings);
	}

	public static void setFactory(MealScreenBase factory) {
		Meal.factory = factory;
	}

	public static int TYPE_NORMAL = 0;
	public static int TYPE_HIGHLIGHT = 1;
	public static int TYPE_SPECIAL = 2;
	public String mealId;
	private boolean loaded;
	public String mealName;
	public String description;
	public String ingredients;
	private LayoutItem[] items;
	public int[][] itemData;
	public int[] itemKinds;
	public CachedImage picture;
	public int prepMinutes;
	public int cookMinutes;
	public int servings;
	public static DataFileIndex catalog;
	public String imageUrl;
	private static MealScreenBase factory;
	private final AbstractCookbookMIDlet midlet;
}
