/*
 * Builds a shopping list from every favourite page. For each ingredient it adds up the amounts per
 * unit and groups the rows by catalog category, under two choice rows. Checking a row saves its
 * flag on the MIDlet. The choice rows either clear every flag or open another panel. Amounts are
 * summed as text by addFractions, which accepts whole numbers, "a/b" fractions and the ½, ¼ and ¾
 * characters. Once finished is set, showing the panel no longer rebuilds the list or changes the
 * title.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;
import java.util.Vector;

public class ShoppingPlannerPanel extends MenuScreen {
	public ItemList content;

	public ChoiceItem categoryMealsItem;

	public ChoiceItem uncheckItem;

	public boolean finished;

	public ShoppingPlannerPanel(AbstractCookbookMIDlet midlet) {
		super(midlet);
		finished = false;
		content = (ItemList) createItem(MealScreenBase.getListClass(), midlet.primaryScreen);
		commandSetIndex = 4;
		categoryMealsItem = ClassRegistry.createChoice(Messages.categoryMealsLabel, "categoryMeals", new Integer(300));

		uncheckItem = ClassRegistry.createChoice(settings.unmarkAllLabel, "uncheck", null);
		setCommandLabels(new String[] { "shoppingPlanner" }, new String[] { "sp" });
		rightLabel = settings.shoppingListTitle;
	}

	@Override
	public void onShow() {
		super.onShow();
		// A finished planner keeps its old rows and scroll position.
		if (finished) {
			return;
		}
		title = "";
		buildItems();
		updateTitle();
		GekkoMIDlet.getCurrentScreen().refreshCommands();
		focus(content);
		if (selectedIndex > 0) {
			scrollPosition = selectedIndex;
		} else {
			scrollPosition = 0;
		}
		// Index 2 is the first row after the two choice rows, when the list is not empty.
		content.selectAndScroll(2);
	}

	/**
	 * Generate shopping plan list items from all favorite pages.
	 */
	private void buildItems() {
		Hashtable itemSums = new Hashtable();
		Hashtable itemsByCategory = new Hashtable();
		StoredItem page;
		// Pass one sums amounts under the key "ingredientId:unit" and records, per category name,
		// each key once and in first-seen order.
		for (int n = 0; n < midlet.favouritePages.size(); n++) {
			page = (StoredItem) midlet.favouritePages.elementAt(n);
			Meal data;
			// Pages with both sortKey and size set to -1 are built from the catalog instead of
			// being opened.
			if (page.sortKey == -1 && page.size == -1) {
				data = midlet.buildCatalogPage(page);
			} else {
				data = midlet.openPage(page);
			}
			for (int i = 0; i < data.itemData.length; i++) {
				int[] itemInfo = data.itemData[i];
				String unit = MealScreenBase.unchanged(CategoryCatalog.unitText(itemInfo[Meal.TYPE_HIGHLIGHT]) + "");
				String itemAmount = CategoryCatalog.amountText(itemInfo[Meal.TYPE_NORMAL]) + "";
				String rawUnit = CategoryCatalog.unitText(itemInfo[Meal.TYPE_HIGHLIGHT]) + "";
				String normalizedAmount = MealScreenBase.unchangedText(itemAmount);
				System.out.println(normalizedAmount + " " + unit + " \"" + CategoryCatalog.ingredientName(itemInfo[Meal.TYPE_SPECIAL]) + "\" ("
						+ itemSums.get(itemInfo[Meal.TYPE_SPECIAL] + ":" + unit) + ")");
				String key = itemInfo[Meal.TYPE_SPECIAL] + ":" + unit;
				// A key seen for the first time stores its amount. Later pages add to it, so 1/2
				// and 1/4 of the same ingredient and unit become "3/4".
				if (itemSums.get(key) == null) {
					itemSums.put(key, normalizedAmount + "");
				} else {
					itemSums.put(key, addFractions(normalizedAmount, itemSums.get(key).toString()));
				}
				int categoryIndex = midlet.catalog.categoryIndexOf(itemInfo[Meal.TYPE_SPECIAL]);
				String category = midlet.catalog.categoryName(categoryIndex);
				Vector list = (Vector) itemsByCategory.get(category);
				if (list == null) {
					list = new Vector();
					itemsByCategory.put(category, list);
				}
				if (!list.contains(key)) {
					list.addElement(key);
				}
			}
		}
		System.out.println("SUM DONE");

		String[] categories = midlet.catalog.categoryNames();
		Vector categoryItems;
		int itemCount = 0;
		// The count pass sizes the array. Each non-empty category adds its rows, plus one header
		// if its name is not empty.
		for (int n = 0; n < categories.length; n++) {
			categoryItems = (Vector) itemsByCategory.get(categories[n]);
			if (categoryItems != null && categoryItems.size() > 0) {
				if (categories[n].length() > 0) {
					itemCount++;
				}
				itemCount += categoryItems.size();
			}
		}

		LayoutItem[] planItems;
		if (itemCount > 0) {
			itemCount += 2;
			planItems = new LayoutItem[itemCount];
			planItems[0] = categoryMealsItem;
			planItems[0].setMargins(0, 0, 13, 13);
			planItems[1] = uncheckItem;
			planItems[1].setMargins(0, 0, 13, 13);
			// The counter is reused as the fill index, starting after the two choice rows.
			itemCount = 2;
			for (int n = 0; n < categories.length; n++) {
				categoryItems = (Vector) itemsByCategory.get(categories[n]);
				if (categoryItems != null && categoryItems.size() > 0) {
					if (categories[n].length() > 0) {
						planItems[itemCount++] = ClassRegistry.createLabel(categories[n]);
					}
					for (int i = 0; i < categoryItems.size(); i++) {
						String key = (String) categoryItems.elementAt(i);
						// Splitting the key back into id and unit rebuilds the lookup key into
						// itemSums. Missing parts become "".
						String[] data = GekkoMIDlet.splitString(key, ":");
						String[] idRec = new String[2];
						if (data.length > 0 && data[0] != null) {
							idRec[0] = data[0];
						} else {
							idRec[0] = "";
						}
						if (data.length > 1 && data[1] != null) {
							idRec[1] = data[1];
						} else {
							idRec[1] = "";
						}
						int dataId = Integer.parseInt(idRec[0]);
						String label = CategoryCatalog.ingredientName(dataId);
						String amountStr = MealScreenBase.joinWithSpace((String) itemSums.get(idRec[0] + ":" + idRec[1]), idRec[1]);
						boolean selected = midlet.isFlagged(dataId);
						planItems[itemCount++] = ClassRegistry.createMealField(dataId, amountStr, label, selected);
					}
				}
			}
		} else {
			// With no ingredients, the list holds only the empty-list message.
			planItems = new LayoutItem[1];
			planItems[0] = ClassRegistry.createLabel(settings.emptyListText);
			planItems[0].setInnerPadding(5, 5, 13, 13);
		}
		content.setItems(planItems);
	}

	public void onAction() {
		// Once finished is set, only the choice rows are handled here.
		if (finished && !(content.getSelectedItem() instanceof ChoiceItem)) {
			super.onAction();
			return;
		}
		if (current == content) {
			if (content.getSelectedItem() instanceof MealField) {
				MealField item = (MealField) content.getSelectedItem();
				// The checkbox state is saved per ingredient id, and buildItems reads it back with
				// isFlagged.
				midlet.setFlagged(item.ingredientId, item.isChecked());
			} else if (content.getSelectedItem() instanceof ChoiceItem) {
				ChoiceItem selected = (ChoiceItem) content.getSelectedItem();
				if (selected.label.equals("uncheck")) {
					for (int i = 0; i < CategoryCatalog.ingredientCount(); i++) {
						midlet.setFlagged(i, false);
					}
					((GekkoMIDlet) midlet).session.show("shoppingPlanner", new Boolean(true));
					((GekkoMIDlet) midlet).session.truncateStack(-1);
				} else {
					((GekkoMIDlet) midlet).session.show(selected.label, selected.value);
				}
			}
		}
		super.onAction();
	}

	@Override
	public void onSoftKey(int softKey1, int softKey2) {
		super.onSoftKey(softKey1, softKey2);
		if (finished) {
			return;
		}
		updateTitle();
	}

	private void updateTitle() {
		if (content.getSelectedItem() instanceof MealField) {
			title = ((MealField) content.getSelectedItem()).isChecked() ? settings.unmarkLabel
					: settings.markLabel;
		} else {
			title = "";
		}
	}

	@Override
	public Object getState() {
		int[] result = { scrollPosition, content.selectedIndex };
		return result;
	}	

	static final String FNB = "\u00bd";
	static final String FNC = "\u00bc";
	static final String FND = "\u00be";
	
	/**
	 * Empty or null inputs return the other operand. If both parse as integers they are added,
	 * e.g. "2"+"3" gives "5". Otherwise both are cross-multiplied to a common denominator, and the
	 * last common divisor found up to the numerator sum reduces the result. Example: "½"+"¼"
	 * becomes 4/8 + 2/8, the numerator sum is 6, the divisors 1 and 2 both divide 8, and 2 gives
	 * "3/4". For "½"+"½" the result reaches 4/4, which reduces to "1".
	 */
	public static String addFractions(String fraction1, String fraction2) {
		String divisionSymbol = "/";
		if (fraction2 == null || fraction2.equals("")) {
			return fraction1;
		}
		if (fraction1 == null || fraction1.equals("")) {
			return fraction2;
		}
		fraction1 = replaceFractionChars(fraction1);
		fraction2 = replaceFractionChars(fraction2);
		try {
			int numerator1 = Integer.parseInt(fraction1);
			int numerator2 = Integer.parseInt(fraction2);
			return numerator1+numerator2+"";
		} catch (Exception e) {
			int[] fraction1Parts = parseFraction(fraction1);
			int[] fraction2Parts = parseFraction(fraction2);
			int temp = fraction1Parts[1];
			fraction1Parts[0] = fraction1Parts[0]*fraction2Parts[1];
			fraction1Parts[1] = fraction1Parts[1]*fraction2Parts[1];
			
			fraction2Parts[0] = fraction2Parts[0]*temp;
			fraction2Parts[1] = fraction2Parts[1]*temp;
			
			int mul1 = fraction1Parts[0]+fraction2Parts[0];
			int mul2 = fraction2Parts[1];
			String output = "";
			for(int i=1; i<=mul1; i++){
				if(mul1%i==0 && mul2%i==0){
					if(fraction2Parts[1]/i==1){
						output = (fraction1Parts[0]+fraction2Parts[0])/i+"";
					}else{
						output = (fraction1Parts[0]+fraction2Parts[0])/i+divisionSymbol+fraction2Parts[1]/i;
					}
				}
			}
			return output;
		}
	}

	/**
	 * Only a string that is exactly one of the three fraction characters is converted. Anything
	 * else, such as "1½", comes back unchanged.
	 */
	public static String replaceFractionChars(String string){
		if(FNC.equals(string)){
			return "1"+"/"+"4";
		}
		if(FNB.equals(string)){
			return "1"+"/"+"2";
		}
		if (FND.equals(string)) {
			return "3"+"/"+"4";
		}
		return string;		
	}
	
	/**
	 * Text without a slash becomes n/1. Otherwise each part separated by a slash is parsed, so
	 * "3/4" gives [3, 4].
	 */
	private static int[] parseFraction(String fraction2) {
		String divisionSymbol = "/";		
		int divIndex = fraction2.indexOf(divisionSymbol.charAt(0));
		if (divIndex < 0) {
			return new int[] { Integer.parseInt(fraction2), 1 };
		}
		String[] fractionParts = GekkoMIDlet.splitString(fraction2, divisionSymbol);
		int[] result = new int[fractionParts.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt(fractionParts[i]);
		}
		return result;
	}
}
