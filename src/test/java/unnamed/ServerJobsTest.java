package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.File;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import cookbookserver.CookbookServer;

/**
 * Jobs 1, 3, 4, 5 and 13 against the server stand-in: the weekly pictures, the server lists, the
 * recipe picture and rating by keys; then the rules RecipeFeedManager applies to the replies, each
 * against a stand-in of its own.
 */
public class ServerJobsTest {

	private static boolean weeklyPicturesShown;

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
		weeklyPicturesShown = Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				LabelledImage[] frames = carousel().frames;
				for (int i = 0; frames != null && i < 4; i++) {
					if (frames[i].image == null) {
						return false;
					}
				}
				return frames != null;
			}
		});
		// The version is known before the tests open recipes: the first recipe page would
		// otherwise bring up the new-version notice (job 11).
		Emulator.midlet().pageLoader.requestFeedVersion(Settings.imageUrl, GekkoMIDlet.getUserName(), null, null);
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.midlet().pageLoader.getFeed(Settings.imageUrl) != null;
			}
		}));
	}

	@Test
	public void weeklyRecipesShowTheirServedPicturesAndOpen() throws Exception {
		assertTrue(weeklyPicturesShown);
		for (int i = 0; i < 4; i++) {
			assertNotNull(Emulator.midlet().pageLoader.images.get(weekly(i).name));
		}

		toMainMenu();
		// The carousel slides its first picture in for 500 ms and pages only after.
		Thread.sleep(600);
		int shown = carousel().index;
		Emulator.press(Canvas.RIGHT);
		assertEquals((shown + 1) % 4, carousel().index);
		String id = weekly(carousel().index).name;
		Emulator.fire();
		Emulator.waitFor("mealing");
		assertEquals(id, MealScreen.currentMeal.mealId);
		assertNotNull(MealScreen.currentMeal.picture);
	}

	@Test
	public void topListRowOpensItsRecipeWithThePictureAtTheAskedWidth() throws Exception {
		ItemList list = openSection(1, "Topp 25");
		assertEquals(10, list.items.length);
		int row = 0;
		while (isWeekly(((StoredItem) list.items[row]).name)) {
			row++;
		}
		StoredItem item = (StoredItem) list.items[row];
		assertEquals((row + 1) + " - " + item.label, ((MarqueeText) item.children[1]).text);
		for (int i = 0; i < row; i++) {
			Emulator.press(Canvas.DOWN);
		}

		Emulator.fire();
		Emulator.waitFor("mealing");
		assertEquals(item.name, MealScreen.currentMeal.mealId);
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return MealScreen.currentMeal.picture != null;
			}
		}));
		assertEquals(GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin() - GekkoMIDlet.getRightMargin()
				- GekkoMIDlet.getCellSize(), MealScreen.currentMeal.picture.getWidth());
	}

	@Test
	public void ratingPostsTheGradeShowsTheReturnedAverageAndListsTheRecipe() throws Exception {
		toMainMenu();
		String id = weekly(carousel().index).name;
		String best = (String) notWeekly().elementAt(notWeekly().size() - 1);
		// Another phone graded the recipe 1 before, and another one, seen less, 5.
		Replies replies = new Replies();
		RecipeFeedManager other = new RecipeFeedManager(address(Emulator.port), Emulator.midlet());
		other.postRate(Settings.imageUrl, id, "1", replies, null);
		replies.await(1);
		other.postRate(Settings.imageUrl, best, "5", replies, null);
		replies.await(2);

		Emulator.fire();
		Emulator.waitFor("mealing");
		Emulator.press(-6);
		Emulator.waitFor("popup");
		Emulator.fire();
		Emulator.waitFor("rating");
		for (int i = 0; i < 4; i++) {
			Emulator.press(Canvas.DOWN);
		}
		// The rating panel stays until the reply has come.
		Emulator.fire();
		Emulator.waitFor("mealing");
		// (1 + 5) / 2 comes back and is shown; the user's own grade is shown beside it.
		assertEquals(new Integer(3), Emulator.midlet().pageLoader.getRate(id));
		assertEquals(3, gradeShown("Betyg", "userGrade1"));
		assertEquals(5, gradeShown("Mitt betyg", "grade1"));

		ItemList mine = openSection(4, "Mina betyg");
		assertEquals(1, mine.items.length);
		Emulator.fire();
		Emulator.waitFor("mealing");
		assertEquals(id, MealScreen.currentMeal.mealId);

		assertEquals(best, ((StoredItem) openSection(3, "B\u00e4sta betyg").items[0]).name);
	}

	@Test
	public void ratingReadBackIsTheAverageOfThePosts() throws Exception {
		String address = address(standIn().port);
		String id = weekly(0).name;
		Replies replies = new Replies();
		RecipeFeedManager phone = new RecipeFeedManager(address, Emulator.midlet());
		phone.postRate(Settings.imageUrl, id, "5", replies, null);
		replies.await(1);
		assertEquals(new Integer(5), phone.getRate(id));
		phone.postRate(Settings.imageUrl, id, "2", replies, null);
		replies.await(2);
		assertEquals(new Integer(4), phone.getRate(id));

		// A phone that holds the recipe's picture asks only for its rating.
		RecipeFeedManager other = new RecipeFeedManager(address, Emulator.midlet());
		assertNotNull(other.getImage(Settings.imageUrl, id, 0, 0, replies, null));
		replies.await(3);
		assertEquals(new Integer(4), other.getRate(id));
	}

	@Test
	public void listsOfTheWeekAndBestGradesFollowWhatTheServerReceived() throws Exception {
		Stand stand = standIn();
		Vector ids = notWeekly();
		String seen = (String) ids.elementAt(0), rated = (String) ids.elementAt(1);
		Replies replies = new Replies();
		RecipeFeedManager phone = new RecipeFeedManager(address(stand.port), Emulator.midlet());
		phone.getImage(Settings.imageUrl, seen, 0, 0, replies, null);
		replies.await(1);
		phone.getImage(Settings.imageUrl, rated, 0, 0, replies, null);
		replies.await(2);
		phone.postRate(Settings.imageUrl, rated, "4", replies, null);
		replies.await(3);

		phone.requestTopRecipes(Settings.imageUrl, 3, replies, null);
		replies.await(4);
		assertEquals(rated, ((StoredItem) phone.recipes.elementAt(0)).name);
		assertEquals(seen, ((StoredItem) phone.recipes.elementAt(1)).name);
		assertEquals(seen, loadPage((StoredItem) phone.recipes.elementAt(1)).mealId);

		phone.requestTopRecipes(Settings.imageUrl, 2, replies, null);
		replies.await(5);
		assertEquals(rated, ((StoredItem) phone.recipes.elementAt(0)).name);

		// The usage statistics went out with the picture requests.
		UsageStats history = Emulator.midlet().session.history;
		Enumeration names = history.getScreenNames();
		assertTrue(names.hasMoreElements());
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			assertEquals(history.getVisits(name), stand.server.visitsOf(name));
		}
	}

	@Test
	public void imageRepliesAreCachedAtTheAskedSizeAndTheOldestEvicted() throws Exception {
		Vector ids = notWeekly();
		Replies replies = new Replies();
		RecipeFeedManager phone = new RecipeFeedManager(address(standIn().port), Emulator.midlet());
		for (int i = 0; i < 2; i++) {
			assertNull(phone.getImage(Settings.imageUrl, (String) ids.elementAt(i), 100, 80, replies, null));
			replies.await(i + 1);
		}
		CachedImage first = phone.getImage(Settings.imageUrl, (String) ids.elementAt(0), 100, 80, replies, null, false);
		assertEquals(100, first.getWidth());
		assertEquals(80, first.getHeight());
		assertEquals(new Integer(0), phone.getRate((String) ids.elementAt(0)));

		// The third picture pushes the first out, and its rating with it.
		phone.getImage(Settings.imageUrl, (String) ids.elementAt(2), 100, 80, replies, null);
		replies.await(3);
		assertNull(phone.getImage(Settings.imageUrl, (String) ids.elementAt(0), 100, 80, replies, null, false));
		assertNull(phone.getRate((String) ids.elementAt(0)));
		for (int i = 1; i < 3; i++) {
			assertNotNull(phone.getImage(Settings.imageUrl, (String) ids.elementAt(i), 100, 80, replies, null, false));
		}
	}

	/** Counts the replies RecipeFeedManager passes on. */
	static final class Replies implements UpdateListener {
		volatile int count;

		public void onSkip() {
			count++;
		}

		public void onUpdateRequested() {
		}

		void await(final int replies) throws InterruptedException {
			assertTrue(Emulator.until(new Emulator.Condition() {
				public boolean holds() {
					return count >= replies;
				}
			}));
		}
	}

	/** A stand-in of the test's own on a free loopback port. */
	static final class Stand {
		CookbookServer server;
		int port;
	}

	static Stand standIn() throws Exception {
		Stand stand = new Stand();
		ServerSocket probe = new ServerSocket(0);
		stand.port = probe.getLocalPort();
		probe.close();
		stand.server = new CookbookServer(new File("stubs/server"));
		final HttpServer http = stand.server.serve("127.0.0.1", stand.port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				http.stop(0);
			}
		});
		return stand;
	}

	static String address(int port) {
		return "http://127.0.0.1:" + port + "/cookbook-servlet/";
	}

	static StoredItem weekly(int i) {
		return (StoredItem) Emulator.midlet().storedItems.elementAt(i);
	}

	static boolean isWeekly(String id) {
		for (int i = 0; i < 4; i++) {
			if (weekly(i).name.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Bundled recipe ids that are not among this week's four. */
	static Vector notWeekly() {
		Vector ids = new Vector();
		for (int id = 1001; id <= 1010; id++) {
			if (!isWeekly(String.valueOf(id))) {
				ids.addElement(String.valueOf(id));
			}
		}
		return ids;
	}

	static ImageCarousel carousel() {
		return (ImageCarousel) widget(ImageCarousel.class, 0);
	}

	static Object widget(Class type, int n) {
		Vector widgets = ((AppContext) Emulator.panel()).widgets;
		for (int i = 0; i < widgets.size(); i++) {
			if (type.isInstance(widgets.elementAt(i)) && n-- == 0) {
				return widgets.elementAt(i);
			}
		}
		return null;
	}

	static void toMainMenu() throws InterruptedException {
		for (int i = 0; i < 6 && !Emulator.panel().isPanel("mainMenu"); i++) {
			Emulator.press(-7);
		}
		Emulator.waitFor("mainMenu");
	}

	/** Opens the main menu's section list row and waits for the panel's rows. */
	static ItemList openSection(int row, String panel) throws InterruptedException {
		toSection(row);
		Emulator.fire();
		Emulator.waitFor(panel);
		final ItemList list = (ItemList) widget(ItemList.class, 0);
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return list.items.length > 0 && list.items[0] instanceof StoredItem;
			}
		}));
		return list;
	}

	/** Selects the main menu's section list row. */
	static void toSection(int row) throws InterruptedException {
		toMainMenu();
		ItemList sections = (ItemList) widget(ItemList.class, 0);
		if (((AppContext) Emulator.panel()).current != sections) {
			Emulator.press(Canvas.DOWN);
		}
		while (sections.selectedIndex != row) {
			Emulator.press(sections.selectedIndex < row ? Canvas.DOWN : Canvas.UP);
		}
	}

	/** The program's loadPage, from a thread of its class loader as it finds its data files. */
	static Meal loadPage(final StoredItem row) throws InterruptedException {
		final Meal[] page = new Meal[1];
		Thread reader = new Thread() {
			public void run() {
				page[0] = Emulator.midlet().loadPage(row);
			}
		};
		reader.start();
		reader.join();
		return page[0];
	}

	/** The number of "on" icons in the recipe page's grade row with the title. */
	static int gradeShown(String title, String onIcon) {
		CachedImage on = Emulator.midlet().renderer.stateStore.get(onIcon);
		for (int n = 0; widget(ItemList.class, n) != null; n++) {
			LayoutItem[] rows = ((ItemList) widget(ItemList.class, n)).items;
			for (int r = 0; r < rows.length; r++) {
				BaseItem[] cells = rows[r].children;
				if (cells.length == 6 && cells[0] instanceof MarqueeText && title.equals(((MarqueeText) cells[0]).text)) {
					int count = 0;
					for (int i = 1; i < 6; i++) {
						count += ((IconItem2) cells[i]).icon == on ? 1 : 0;
					}
					return count;
				}
			}
		}
		return -1;
	}
}
