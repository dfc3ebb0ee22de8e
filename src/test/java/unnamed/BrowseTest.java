package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 3: all categories, the recipes of one category and a recipe's tabs. */
public class BrowseTest {

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
		Emulator.settle();
	}

	@Test
	public void aCategoryListsExactlyTheRecipesTaggedWithIt() throws Exception {
		// The catalog counts more stews than the bundled files hold: only those found are rows.
		assertTrue(Emulator.midlet().catalog.counts[Emulator.midlet().catalog.findIndex(133)] > 2);

		ItemList meals = openCategory(133);

		assertEquals("1002 Kycklinggryta med curry|1005 Korvstroganoff|", rows(meals));
	}

	@Test
	public void aRecipePageShowsItsIngredientsAndInstructions() throws Exception {
		openCategory(158);
		Emulator.fire();
		waitForRecipe("1005");
		assertEquals("Korvstroganoff", MealScreen.currentMeal.mealName);

		Emulator.press(Canvas.RIGHT);
		Emulator.waitFor("mealins");
		String ingredients = ((MealScreen) Emulator.panel()).extraField.text;
		int heading = ingredients.indexOf("Ingredienser");
		assertTrue(ingredients, heading >= 0 && ingredients.indexOf("400 g falukorv<br/>") > heading
				&& ingredients.indexOf("1 dl vispgrädde<br/>") > heading);

		Emulator.press(Canvas.RIGHT);
		Emulator.waitFor("mealinfo");
		String instructions = ((MealScreen) Emulator.panel()).extraField.text;
		assertTrue(instructions, instructions.startsWith("Skär korven i strimlor"));

		Emulator.press(-7);
		Emulator.waitFor("categoryMeals");
	}

	@Test
	public void aCategoryWithNoRecipeShowsNoRows() throws Exception {
		ItemList meals = openCategory(24);

		assertEquals("", rows(meals));
		Emulator.fire();
		assertTrue(Emulator.panel().isPanel("categoryMeals"));
	}

	/**
	 * From the main menu: "Alla recept", then the category with the id, chosen with the keys.
	 * Returns the list of its recipes.
	 */
	static ItemList openCategory(int id) throws Exception {
		while (!Emulator.panel().isPanel("mainMenu")) {
			Emulator.press(-7);
		}
		AppContext menu = (AppContext) Emulator.panel();
		if (!(menu.current instanceof ItemList)) {
			Emulator.press(Canvas.DOWN);
		}
		while (((ItemList) menu.current).selectedIndex > 0) {
			Emulator.press(Canvas.UP);
		}
		Emulator.fire();
		Emulator.waitFor("all_categories");
		ItemList categories = (ItemList) ((AppContext) Emulator.panel()).current;
		int target = 0;
		while (!(categories.items[target] instanceof WeightedItem) || ((WeightedItem) categories.items[target]).weight != id) {
			target++;
		}
		while (categories.selectedIndex != target) {
			Emulator.press(categories.selectedIndex < target ? Canvas.DOWN : Canvas.UP);
		}
		Emulator.fire();
		Emulator.waitFor("categoryMeals");
		return (ItemList) ((AppContext) Emulator.panel()).current;
	}

	/**
	 * Waits for the first tab of the recipe page. The first page opened asks the server for its
	 * version; a newer version shows the update notice, which the right soft key leaves.
	 */
	static void waitForRecipe(final String id) throws Exception {
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				MessageInfo version = Emulator.midlet().pageLoader.getVersion(Settings.imageUrl);
				return MealScreen.currentMeal != null && id.equals(MealScreen.currentMeal.mealId) && version != null
						&& (Emulator.panel().isPanel("update") || !version.isNew);
			}
		}));
		if (Emulator.panel().isPanel("update")) {
			Emulator.waitFor("update");
			Emulator.press(-7);
		}
		Emulator.waitFor("mealing");
	}

	/** Id and title of each recipe row, each followed by "|". */
	static String rows(ItemList list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.items.length; i++) {
			StoredItem row = (StoredItem) list.items[i];
			sb.append(row.name).append(' ').append(row.label).append('|');
		}
		return sb.toString();
	}
}
