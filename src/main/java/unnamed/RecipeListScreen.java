/*
 * Builds a shopping list from the favourite pages. Each page is opened as a Meal, and its
 * ingredient rows are merged by ingredient and unit, with quantities added as whole numbers or
 * fractions. The merged rows are grouped under catalog category headers after the head rows.
 * Selecting an ingredient row stores its checked flag on the MIDlet, selecting a stored page opens
 * it, and the title switches between the mark and unmark labels to follow the selection. getState
 * and restoreState carry scroll position and selection across visits.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows the rows to the favourites list and to unmark all and the favourite pages first, then one
 * combined ingredient list for all of them, grouped under category headers.
 */
public final class RecipeListScreen extends ShoppingPlannerPanel {

	public RecipeListScreen(AbstractCookbookMIDlet midlet) {
		super(midlet);
		finished = true;
		rightLabel = settings.shoppingListTitle;
	}

	public final void onShow() {
		super.onShow();

		// buildList fills content before updateTitle runs, because updateTitle reads the new
		// selection to choose the mark or unmark label.
		title = "";
		buildList();
		updateTitle();
		this.layout();
		focus(content);

		// Both indexes are clamped at 0. getState returns scrollPosition and content.selectedIndex, and
		// MenuScreen.restoreState reads them back as selectedIndex and selectedSub.
		scrollPosition = selectedIndex > 0 ? selectedIndex : 0;
		content.setSelectedIndex(selectedSub > 0 ? selectedSub : 0);
	}

	/**
	 * The two choice rows, then one ScrollMenu per favourite page. With no favourites, a single header showing emptyListText
	 * takes their place.
	 */
	private LayoutItem[] buildHeadRows() {

		LayoutItem[] xitems = null;
		int size = midlet.favouritePages.size();
		if (size > 0) {
			// The framework's rows to the favourites list and to unmark all come first.
			xitems = new LayoutItem[size + 2];
			for (int i = 0; i < xitems.length; i++) {
				// Index 0 is categoryMealsItem, 1 is uncheckItem, and each index i from 2 shows
				// favourite page i - 2.
				xitems[i] = i < 2 ? (LayoutItem) (i == 0 ? categoryMealsItem : uncheckItem) : new ScrollMenu(
						(StoredItem) midlet.favouritePages.elementAt(i - 2));
				xitems[i].setMargins(0, 0, 13, 13);
				xitems[i].setInnerPadding(4, 4, GekkoMIDlet
						.getLeftMargin()
						/ 2, GekkoMIDlet.getLeftMargin() / 2);
			}
		} else {
			xitems = new LayoutItem[1];
			xitems[0] = itemFactory.createLabel(settings.emptyListText);
			xitems[0].setMargins(0, 0, 5, 5);
			// In the no-favourites case the side padding is half the screen width rather than half
			// the left margin.
			xitems[0].setInnerPadding(4, 4, GekkoMIDlet
					.getScreenWidth()
					/ 2, GekkoMIDlet.getScreenWidth() / 2);
		}
		return xitems;
	}

	private void buildList() {

		int vec_items_count = 0;

		// shopPlanHash maps an ingredient:unit key to its summed quantity text; categories maps a
		// category name to its keys in first-seen order.
		Hashtable shopPlanHash = new Hashtable();
		Hashtable categories = new Hashtable();

		for (int i = 0; i < midlet.favouritePages.size(); i++) {
			StoredItem page = (StoredItem) midlet.favouritePages
					.elementAt(i);
			Meal meal = midlet.openPage(page);
			for (int j = 0; j < meal.itemData.length; j++) {
				int[] select = meal.itemData[j];
				String desc = MealScreenBase.unchanged(new StringBuffer().append(
						catalog.unitText(select[MealRecord.unitColumn]))
						.toString());
				String quantityStr = new StringBuffer().append(
						catalog.amountText(select[MealRecord.quantityColumn]))
						.toString();
				new StringBuffer().append(
						catalog.unitText(select[MealRecord.unitColumn]))
						.toString();
				String quantity = MealScreenBase.unchangedText(quantityStr);
				// The key joins ingredient id and unit text, for example "12:dl", so the same
				// ingredient in two units stays on two rows.
				String key = new StringBuffer().append(
						select[MealRecord.ingredientColumn]).append(":").append(
						desc).toString();

				// Add the ingredient quantity to the aggregated
				// quantities, for the same ingredient
				if (shopPlanHash.get(key) == null) {
					// The first sighting stores the quantity and later ones go through
					// addQuantities, so "1/2" then "1/4" become "3/4".
					shopPlanHash.put(key, new StringBuffer().append(quantity)
							.toString());
				} else {
					shopPlanHash.put(key,
							addQuantities(quantity, shopPlanHash.get(key)
									.toString()));
				}

				// Add the ingredient key to the list of its category
				String category = midlet.catalog.categoryName(midlet.catalog
						.categoryIndexOf(select[MealRecord.ingredientColumn]));
				Vector items = null;
				if ((items = (Vector) categories.get(category)) == null) {
					categories.put(category, items = new Vector());
				}
				// A key is listed once per category, however many pages use it.
				if (!items.contains(key)) {
					items.addElement(key);
				}
			}
		}

		// Categories are visited in the catalog's order, and names not returned by categoryNames
		// are never shown. This pass only sizes the array: one header for each non-empty category
		// with a non-empty name, plus one slot per key.
		String[] categoryKeys = midlet.catalog.categoryNames();
		int categoryCount = 0;
		int itemCount = 0;
		for (int categIt = 0; categIt < categoryKeys.length; categIt++) {
			Vector items = null;
			if ((items = (Vector) categories.get(categoryKeys[categIt])) != null
					&& items.size() > 0) {
				if (categoryKeys[categIt].length() > 0) {
					categoryCount += 1;
				}
				itemCount += items.size();
			}
		}
		LayoutItem[] ret_items = null;
		LayoutItem[] heads = buildHeadRows();
		if (itemCount > 0) {
			// The array is sized for every key; skipped rows leave trailing slots that
			// vec_items_count excludes below.
			ret_items = new LayoutItem[heads.length + categoryCount + itemCount];
			for (int i = 0; i < heads.length; i++) {
				ret_items[i] = heads[i];
			}
			int k = heads.length;
			vec_items_count = heads.length;
			for (int categIt = 0; categIt < categoryKeys.length; categIt++) {
				Vector items = null;
				if ((items = (Vector) categories.get(categoryKeys[categIt])) != null
						&& items.size() > 0) {
					if (categoryKeys[categIt].length() > 0) {
						ret_items[k++] = itemFactory
								.createLabel(categoryKeys[categIt]);
						vec_items_count++;
					}
					for (int itemIdx = 0; itemIdx < items.size(); itemIdx++) {
						String key = (String) items.elementAt(itemIdx);
						// The key is split back at ':'. The id part must parse as an int, and the
						// lookup rebuilds the same key to fetch the summed quantity.
						String[] entry = GekkoMIDlet.splitString(key,
								":");
						entry = new String[] {
								entry.length > 0 && entry[0] != null ? entry[0]
										: "",
								entry.length > 1 && entry[1] != null ? entry[1]
										: "", };
						int id = Integer.parseInt(entry[0]);
						String ingredientName = catalog.ingredientName(id);
						String amount = MealScreenBase
								.joinWithSpace((String) shopPlanHash.get(new StringBuffer(
										String.valueOf(entry[0])).append(":")
										.append(entry[1]).toString()),
										entry[1]);
						boolean checked = midlet.isFlagged(id);

						// Rows with a blank amount whose name ends in ':' are left out.
						if ((amount == null || amount.equals("") || amount
								.equals(" "))
								&& ingredientName.endsWith(":")) {
							System.out.println("Skip");
						} else {
							ret_items[k++] = itemFactory.createField(
									id, amount, ingredientName, checked);
							vec_items_count++;
						}
 
					}
				}
			}
			// Copying the first vec_items_count entries drops the unused tail, so content receives
			// no null items.
			LayoutItem[] final_items = new LayoutItem[vec_items_count];
			for (int i = 0; i < heads.length; i++) {
				final_items[i] = ret_items[i];
			}
			for (int i = heads.length; i < vec_items_count; i++) {
				final_items[i] = ret_items[i];
			}
			ret_items = final_items;
		} else {
			// With no ingredient rows at all the head rows are not shown either; only the
			// empty-list label remains.
			ret_items = new LayoutItem[1];
			ret_items[0] = itemFactory.createLabel(settings.emptyListText);
			ret_items[0].setInnerPadding(5, 5, 13, 13);
		}

		content.setItems(ret_items);
	}

	public final void onAction() {
		if (current == content) {
			// The checked state is stored on the MIDlet by ingredient id, and buildList reads it
			// back through isFlagged when the list is rebuilt.
			if (content.getSelectedItem() instanceof MealField) {
				MealField item = (MealField) content.getSelectedItem();
				midlet.setFlagged(item.ingredientId, item.isChecked());
			} else if (content.getSelectedItem() instanceof StoredItem) {
				StoredItem page = (StoredItem) content.getSelectedItem();
				((GekkoMIDlet) midlet).session.show(itemFactory
						.getDefaultMealName(),
						midlet.loadPage(page));
			}
		}
		// The base handler runs after either case, and also when focus is outside content.
		super.onAction();
	}

	public final void onSoftKey(int index, int command) {
		super.onSoftKey(index, command);
		// This runs after the base class has moved the selection, so the label matches the new
		// row.
		updateTitle();
	}

	private void updateTitle() {
		if (content.getSelectedItem() instanceof MealField) {
			MealField item = (MealField) content.getSelectedItem();
			title = item.isChecked() ? settings.unmarkLabel : settings.markLabel;
		} else
			this.title = "";
	}

	public final Object getState() {
		// The order matches restoreState: scroll position comes back as selectedIndex and the
		// selection as selectedSub.
		return new int[] { scrollPosition, content.selectedIndex };

	}

	private static String addQuantities(String qty1, String qty2) {
		// A null or empty side returns the other one unchanged. Whole numbers add directly, so "2"
		// and "3" give "5"; anything else is brought to a common denominator and reduced.
		if (qty2 == null || qty2.equals(""))
			return qty1;
		else if (qty1 == null || qty1.equals(""))
			return qty2;
		else {
			qty1 = parseFraction(qty1);
			qty2 = parseFraction(qty2);
			try {
				int quantity1 = Integer.parseInt(qty1);
				int quantity2 = Integer.parseInt(qty2);
				return new StringBuffer().append(quantity1 + quantity2)
						.toString();
			} catch (Exception e) {
			}
			int[] qty1Split = parseFraction2(qty1);
			int[] qty2Split = parseFraction2(qty2);
			// Example "1" and "1/2": [1,1] and [1,2] become [2,2] and [1,2], giving numerator 3
			// over denominator 2.
			int tmp = qty1Split[1];
			qty1Split[0] *= qty2Split[1];
			qty1Split[1] *= qty2Split[1];
			qty2Split[0] *= tmp;
			qty2Split[1] *= tmp;
			int nKvitt = qty1Split[0] + qty2Split[0];
			int nNamn = qty2Split[1];
			String sstr1 = "";
			// The last divisor shared by numerator and denominator, up to the numerator, is the
			// greatest one, so the final assignment is the reduced form. 6/8 ends as "3/4", and a
			// zero numerator gives "".
			for (int div = 1; div <= nKvitt; div++) {
				if (nKvitt % div == 0 && nNamn % div == 0)
					if (qty2Split[1] / div == 1)
						sstr1 = new StringBuffer().append(
								(qty1Split[0] + qty2Split[0]) / div).toString();
					else
						sstr1 = new StringBuffer().append(
								(qty1Split[0] + qty2Split[0]) / div).append("/")
								.append(qty2Split[1] / div).toString();
			}
			return sstr1;
		}
	}

	private static String parseFraction(String fracStr) {
		// The three single-character fraction signs are turned into slash form so the parsing
		// below can read them.
		if ("\u00bc".equals(fracStr)) {
			return "1/4";
		} else if ("\u00bd".equals(fracStr)) {
			return "1/2";
		} else if ("\u00be".equals(fracStr)) {
			return "3/4";
		}
		return fracStr;
	}

	private static int[] parseFraction2(String fracStr) {
		int[] qty;
		if (fracStr.indexOf('/') < 0) {
			// Without '/', a decimal with a comma or point is truncated to a whole number over 1,
			// so "1,5" counts as 1.
			qty = new int[] { (int) Double.parseDouble(fracStr.replace(',',
					'.')), 1 };
		}
		else {
			// A slash form becomes numerator and denominator.
			String[] split = GekkoMIDlet.splitString(fracStr,
					"/");
			qty = new int[split.length];
			for (int i = 0; i < qty.length; i++) {
				qty[i] = Integer.parseInt(split[i]);
			}
		}
		return qty;
	}
}
