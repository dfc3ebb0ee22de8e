package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 7 and 8: favourites and the shopping list. The planner the program shows under
 * "shoppingPlanner" is RecipeListScreen: the rows to the favourites list (300) and to unmark all,
 * the favourites, then their ingredients summed per ingredient and unit under the catalog's
 * categories. Every row of the bundled data is a whole catalog line with the empty amount and unit,
 * and every catalog ingredient is in the empty category, which gets no header; Korvstroganoff
 * (1005) and the leek soup (1007) both take the line "1 dl vispgrädde".
 */
public class ShoppingListTest {

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
		Emulator.settle();
		knowVersion();
	}

	@Test
	public void recipesAddedFromTheirPagesAreListedAndTheirIngredientsSummedPerUnit() throws Exception {
		Settings texts = Emulator.midlet().config;
		openRecipe(158, 0);
		command(texts.addFavouriteLabel);
		command(texts.addShoppingListLabel);
		openRecipe(21, 1);
		command(texts.addFavouriteLabel);
		command(texts.addShoppingListLabel);
		openRecipe(152, 0);
		command(texts.addFavouriteLabel);
		openRecipe(16, 0);
		command(texts.addFavouriteLabel);

		show("categoryMeals", new Integer(299));
		assertEquals("[1005, 1007]", names(((ItemList) ((AppContext) Emulator.panel()).widgets.elementAt(0)).items));

		ItemList rows = planner();
		assertTrue(names(rows.items), names(rows.items).contains("1005, 1007, 1008, 1010"));
		// "amount unit|line" of the check rows: the cream line is summed into one row, and the
		// heading "Sås:" of the steak (1010), with no amount, is left out.
		List<String> lines = new ArrayList<String>();
		for (LayoutItem row : rows.items) {
			assertFalse(row instanceof HeaderBar);
			if (row instanceof MealField) {
				lines.add(((MarqueeText) row.children[1]).text + "|" + ((MarqueeText) row.children[2]).text);
			}
		}
		assertEquals(lines.toString(), 1, Collections.frequency(lines, " |1 dl vispgrädde"));
		assertTrue(lines.toString(), lines.contains(" |125 g smör") && lines.contains(" |1 msk smör"));
		assertFalse(lines.toString(), lines.contains(" |Sås:"));
	}

	@Test
	public void markingARowFlagsItsIngredientAndMarkingItAgainClearsIt() throws Exception {
		favourite("Ugnsbakad lax med citron och dill", "1001", 0, 0);
		ItemList rows = planner();
		while (!(rows.getSelectedItem() instanceof MealField)) {
			Emulator.press(Canvas.DOWN);
		}
		MealField row = (MealField) rows.getSelectedItem();
		assertEquals("Markera", Emulator.panel().title);

		Emulator.press(-6);
		assertTrue(row.isChecked());
		assertTrue(Emulator.midlet().isFlagged(row.ingredientId));
		assertEquals("Avmarkera", Emulator.panel().title);

		Emulator.press(-6);
		assertFalse(row.isChecked());
		assertFalse(Emulator.midlet().isFlagged(row.ingredientId));
	}

	@Test
	public void unmarkAllClearsEveryMarkedRowWithoutGrowingTheBackStack() throws Exception {
		favourite("Ugnsbakad lax med citron och dill", "1001", 0, 0);
		ItemList rows = planner();
		while (!(rows.getSelectedItem() instanceof MealField)) {
			Emulator.press(Canvas.DOWN);
		}
		int flagged = ((MealField) rows.getSelectedItem()).ingredientId;
		Emulator.press(-6);
		assertTrue(Emulator.midlet().isFlagged(flagged));

		while (rows.selectedIndex != 1) {
			Emulator.press(Canvas.UP);
		}
		assertEquals("uncheck", ((ChoiceItem) rows.getSelectedItem()).label);
		Emulator.fire();
		Emulator.waitFor("shoppingPlanner");

		assertFalse(Emulator.midlet().isFlagged(flagged));
		rows = ((ShoppingPlannerPanel) Emulator.panel()).content;
		for (LayoutItem row : rows.items) {
			assertFalse(row instanceof MealField && ((MealField) row).isChecked());
		}
		Emulator.press(-7);
		assertFalse(Emulator.panel().isPanel("shoppingPlanner"));
	}

	@Test
	public void theFavouritesListOpensFromThePlannerAndItsLeftKeyRemovesOne() throws Exception {
		favourite("R\u00e4ksallad med avokado", "1006", 2, 1);
		ItemList rows = planner();
		while (rows.selectedIndex != 0) {
			Emulator.press(Canvas.UP);
		}
		Emulator.fire();
		Emulator.waitFor("categoryMeals");
		ItemList favourites = (ItemList) ((AppContext) Emulator.panel()).current;
		assertEquals(Emulator.midlet().config.favouritesTitle, Emulator.panel().title);
		assertTrue(names(favourites.items).contains("1006"));

		while (!"1006".equals(((StoredItem) favourites.getSelectedItem()).name)) {
			Emulator.press(Canvas.DOWN);
		}
		Emulator.press(-6);
		Emulator.waitFor("shoppingPlanner");
		assertFalse(Emulator.midlet().isFavourite(ClassRegistry.recipeItem("R\u00e4ksallad med avokado", "1006", 2, 1)));
		assertFalse(names(((ShoppingPlannerPanel) Emulator.panel()).content.items).contains("1006"));
	}

	@Test
	public void aFavouriteRemovedOnItsPageLeavesThePlanner() throws Exception {
		favourite("Jordgubbssmoothie", "1009", 4, 0);
		openRecipe(26, 0);
		command(Emulator.midlet().config.removeFavouriteLabel);

		assertFalse(names(planner().items).contains("1009"));
	}

	@Test
	public void aFavouriteIsStillListedAfterTheProgramIsRestarted() throws Exception {
		favourite("Köttfärssås med pasta", "1003", 1, 0);
		home();
		AboutExitStateTest.exitAndRestart();
		knowVersion();

		assertTrue(names(planner().items).contains("1003"));
		home();
	}

	/**
	 * Asks for the server's version message before any recipe is opened, so that the update panel
	 * it brings (job 11) does not come up over a recipe page.
	 */
	static void knowVersion() throws InterruptedException {
		Emulator.midlet().pageLoader.requestFeedVersion(Settings.imageUrl, "", null, null);
		assertTrue(Emulator.until(() -> Emulator.midlet().pageLoader.getVersion(Settings.imageUrl) != null));
	}

	/** Shows a panel as the program's own navigation does, from a thread of its class loader. */
	static void show(final String name, final Object data) throws InterruptedException {
		Thread t = new Thread() {
			public void run() {
				Emulator.midlet().session.show(name, data);
			}
		};
		t.start();
		t.join();
		Emulator.waitFor(name);
	}

	/** Opens the recipe in the given row of a category's list, the category picked under "Alla recept". */
	static void openRecipe(int category, int row) throws InterruptedException {
		show("all_categories", new Integer(298));
		ItemList categories = (ItemList) ((AppContext) Emulator.panel()).current;
		int target = 0;
		while (!(categories.items[target] instanceof WeightedItem)
				|| ((WeightedItem) categories.items[target]).weight != category) {
			target++;
		}
		while (categories.selectedIndex != target) {
			Emulator.press(categories.selectedIndex < target ? Canvas.DOWN : Canvas.UP);
		}
		Emulator.fire();
		Emulator.waitFor("categoryMeals");
		for (int i = 0; i < row; i++) {
			Emulator.press(Canvas.DOWN);
		}
		Emulator.fire();
		Emulator.waitFor("mealing");
	}

	/** Picks the recipe page's popup command with the given label. */
	static void command(String label) throws InterruptedException {
		AboutExitStateTest.pick(label);
		Emulator.waitFor("mealing");
	}

	/** Makes the recipe a favourite unless it is one. */
	static void favourite(String title, String id, int file, int position) {
		Emulator.midlet().addToFavourites(ClassRegistry.recipeItem(title, id, file, position));
	}

	static void home() throws InterruptedException {
		while (!Emulator.panel().isPanel("mainMenu")) {
			Emulator.press(-7);
		}
		Emulator.waitFor("mainMenu");
	}

	static ItemList planner() throws InterruptedException {
		show("shoppingPlanner", null);
		return ((ShoppingPlannerPanel) Emulator.panel()).content;
	}

	/** The recipe ids of the recipe rows. */
	static String names(LayoutItem[] rows) {
		List<String> ids = new ArrayList<String>();
		for (LayoutItem row : rows) {
			if (row instanceof StoredItem) {
				ids.add(((StoredItem) row).name);
			}
		}
		return ids.toString();
	}
}
