package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cookbookserver.CookbookServer;

/**
 * Job 11: the live category (302) of the cookbook menu downloads the server's live recipes into
 * the catalog and opens them; the version check shows the server's message on "update".
 */
public class LiveRecipesTest {
	private static File folder;

	@BeforeClass
	public static void boot() throws Exception {
		folder = Files.createTempDirectory("live").toFile();
		Files.write(new File(folder, "recipes.txt").toPath(), Arrays.asList("id 91001", "name Pannkakor",
				"category 33", "ingredient 3 dl|Skafferi|vetemjöl", "ingredient *||Till servering",
				"ingredient 2 dl|Frukt & grönt|lingon", "instructions Vispa smeten och stek.", "id 91002",
				"name Ostsås", "category 20", "ingredient |Mejeri|3 ägg", "ingredient 125 g|Mejeri|ost",
				"instructions Rör ihop."), StandardCharsets.UTF_8);
		Files.write(new File(folder, "version.properties").toPath(), Arrays.asList("message=Version 5 finns nu",
				"url=http://127.0.0.1/cookbook.jad", "new=1"), StandardCharsets.UTF_8);
		Emulator.boot(true);
		Emulator.settle();
		serve();
	}

	/** The stand-in on the program's port, with this test's live recipes and version message. */
	private static void serve() throws Exception {
		Emulator.server.stop(0);
		Emulator.server = CookbookServer.start("127.0.0.1", Emulator.port, folder);
	}

	@Test
	public void liveRecipesAreDownloadedStoredAndOpenedAndTheUpdateMessageShows() throws Exception {
		CookbookMenuScreen live = openLiveCategory();
		Emulator.press(-6);
		assertTrue(Emulator.until(() -> CategoryCatalog.liveCount() == 2 && Emulator.panel() == live));
		Emulator.waitFor("categoryMeals");

		DataFileIndex c = Emulator.midlet().catalog;
		int names = c.ingredientNameCount(), amounts = c.quantityCount(), units = c.unitCount();
		// New names, amounts, units and group names are numbered after the known ones, row by row:
		// "2 dl" is amount "2" and a unit "dl" of its own; a starred row is the group of the rows
		// after it.
		assertArrayEquals(new int[][] { { amounts, units, names }, { amounts + 1, units + 1, names + 1 } }, c.getEntryItems(0));
		assertArrayEquals(new int[] { 0, c.starredIngredientCount() }, c.getEntryKinds(0));
		assertEquals("2 dl", c.getAmount(amounts + 1) + " " + c.getUnit(units + 1));
		assertEquals("lingon", c.getName(names + 1));
		assertEquals("Till servering", c.getGroupName(c.starredIngredientCount()));
		assertArrayEquals(new int[] { c.categoryIndexOf("33") }, c.getEntryCategories(0));
		// Known texts keep their places; an empty amount is the empty amount and unit.
		assertArrayEquals(new int[][] { { 0, 0, c.ingredientIndexOf("3 ägg") },
				{ amounts + 2, units + 2, names + 2 } }, c.getEntryItems(1));
		assertEquals("125 g", c.getAmount(amounts + 2) + " " + c.getUnit(units + 2));

		ItemList rows = list(live);
		assertEquals("Pannkakor", ((StoredItem) rows.items[0]).label);
		assertEquals("Ostsås", ((StoredItem) rows.items[1]).label);
		Emulator.fire();
		// The first recipe page asks for the version; the server's message is new.
		Emulator.waitFor("update");
		assertEquals("Version 5 finns nu", ((EditableField) ((AppContext) Emulator.panel()).widgets.elementAt(0)).text);
		Emulator.press(-7);
		Emulator.waitFor(ClassRegistry.recipePanel());

		Meal page = MealScreen.currentMeal;
		assertEquals("Pannkakor", page.mealName);
		assertEquals("Vispa smeten och stek.", page.ingredients);
		LayoutItem[] items = page.getItems();
		assertEquals("3 dl vetemjöl", ((MarqueeText) items[0].children[0]).text);
		assertEquals("Till servering", ((TextLabel) items[1].children[0]).text);
		assertEquals("2 dl lingon", ((MarqueeText) items[2].children[0]).text);
	}

	@Test
	public void aFailedDownloadClosesTheDownloadPanelAndShowsTheErrorOnceEachTime() throws Exception {
		openLiveCategory();
		Emulator.server.stop(0);
		try {
			Emulator.press(-6);
			Emulator.waitFor("error");
			int errors = Emulator.midlet().session.history.getVisits("err");
			// The stats sent with the request fail as well; a second error panel would count a
			// visit to the first.
			Thread.sleep(1500);
			assertTrue(Emulator.panel().isPanel("error"));
			assertEquals(Emulator.midlet().config.serverErrorText,
					((Widget) ((AppContext) Emulator.panel()).widgets.elementAt(1)).text);
			assertEquals(errors, Emulator.midlet().session.history.getVisits("err"));

			// Asked again, the download fails again and says so again.
			openLiveCategory();
			Emulator.press(-6);
			Emulator.waitFor("error");
		} finally {
			Emulator.server = CookbookServer.start("127.0.0.1", Emulator.port, folder);
		}
	}

	@Test
	public void theLeftKeyOnSearchResultsAfterTheLiveListOpensTheMenu() throws Exception {
		openLiveCategory();
		SearchTest.typeQuery("soppa");
		Emulator.fire();
		Emulator.waitFor("searchResult");
		Emulator.press(-6);
		Emulator.waitFor("popup");
	}

	/**
	 * The cookbook menu's live category. This MIDlet leaves recipesEnabled false, so no menu of
	 * it offers 302; the category is opened as the menu's openCategory opens one.
	 */
	private static CookbookMenuScreen openLiveCategory() throws Exception {
		Emulator.midlet().session.show("categoryMeals", new Integer(302));
		Emulator.waitFor("categoryMeals");
		return (CookbookMenuScreen) Emulator.panel();
	}

	private static ItemList list(AppContext panel) {
		return (ItemList) panel.widgets.elementAt(0);
	}
}
