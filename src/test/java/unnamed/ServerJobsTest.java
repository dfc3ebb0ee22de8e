package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veltenia.midlet.GekkoMIDlet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.UnaryOperator;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import cookbookserver.CookbookServer;

/**
 * Jobs 1, 3, 4, 5 and 13: the weekly pictures, the server lists, the recipe picture and rating by
 * keys against the server stand-in; the usage statistics the program posts; the rules
 * RecipeFeedManager applies to the picture replies, against a stand-in of its own.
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
		Emulator.midlet().pageLoader.requestFeedVersion(Settings.imageUrl, GekkoMIDlet.getAppVersion(), null, null);
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.midlet().pageLoader.getVersion(Settings.imageUrl) != null;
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
	public void theUsageStatisticsGoOutBeforeAPictureRequest() throws Exception {
		// The test's own server keeps each message and answers with the message itself.
		final Vector received = new Vector();
		HttpServer http = ownServer(message -> {
			received.addElement(message);
			return message;
		});
		try {
			new RecipeFeedManager(address(http.getAddress().getPort()), Emulator.midlet())
					.getImage(Settings.imageUrl, (String) notWeekly().elementAt(0), 0, 0, null, null);
			assertTrue(Emulator.until(() -> received.size() == 2));
		} finally {
			http.stop(0);
		}
		TreeNode stats = (TreeNode) received.elementAt(0);
		assertEquals("stats", stats.name);
		assertEquals("imageget", ((TreeNode) received.elementAt(1)).name);
		// One page per screen of the usage history, with its visits.
		UsageStats history = Emulator.midlet().session.history;
		String sent = "", held = "";
		for (TreeNode page : stats.children) {
			sent += page.get("viewname") + "=" + page.get("viewcount") + " ";
		}
		for (Enumeration names = history.getScreenNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			held += name + "=" + history.getVisits(name) + " ";
		}
		assertEquals(held, sent);
	}

	@Test
	public void imageRepliesAreCachedAtTheAskedSizeAndTheOldestEvicted() throws Exception {
		Vector ids = notWeekly();
		Replies replies = new Replies();
		RecipeFeedManager phone = new RecipeFeedManager(address(standIn()), Emulator.midlet());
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

	@Test
	public void emptyPicturesTakeTheirTurnInTheCacheAndTheNewestPictureStays() throws Exception {
		final Vector ids = notWeekly();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] picture = png.toByteArray();
		// The first two pictures come back empty, the third with its data.
		HttpServer http = ownServer(message -> {
			if (!"imageget".equals(message.name)) {
				return message;
			}
			String id = (String) message.findChild("id").value;
			TreeNode reply = new TreeNode("imagereply");
			reply.addChild(new TreeNode("id").withValue(id));
			reply.addChild(new TreeNode("imagedata").withValue(id.equals(ids.elementAt(2)) ? picture : new byte[0]));
			reply.addChild(new TreeNode("ratevalue").withValue("0"));
			return reply;
		});
		try {
			Replies replies = new Replies();
			RecipeFeedManager phone = new RecipeFeedManager(address(http.getAddress().getPort()), Emulator.midlet());
			for (int i = 0; i < 3; i++) {
				phone.getImage(Settings.imageUrl, (String) ids.elementAt(i), 100, 80, replies, null);
				replies.await(i + 1);
			}
			// The oldest empty picture goes, not the picture just come.
			assertNull(phone.getImage(Settings.imageUrl, (String) ids.elementAt(0), 100, 80, replies, null, false));
			for (int i = 1; i < 3; i++) {
				assertNotNull(phone.getImage(Settings.imageUrl, (String) ids.elementAt(i), 100, 80, replies, null, false));
			}
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void aMessageTimingOutOnItsWayLeavesTheQueueWhole() throws Exception {
		toMainMenu();
		// The answer takes 5 s; the queue's check, every 2 s, finds the message's 1 s passed and
		// empties the queue while the message is on its way.
		HttpServer http = ownServer(message -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
			return message;
		});
		try {
			TreeNode message = new TreeNode("rateget");
			message.addChild(new TreeNode("id").withValue("1001"));
			new RecipeFeedManager(address(http.getAddress().getPort()), Emulator.midlet())
					.enqueue(null, null, message, 1000, 0);
			Thread.sleep(7000);
		} finally {
			http.stop(0);
		}
		// No request is left over to fail after the answer came.
		assertTrue(Emulator.panel().isPanel("mainMenu"));
	}

	/**
	 * A server of the test's own on a free loopback port: it reads each message the program posts
	 * with the program's codec and answers with what answer makes of it.
	 */
	static HttpServer ownServer(final UnaryOperator<TreeNode> answer) throws IOException {
		final MessageSchema codec = Emulator.midlet().pageLoader.serializer;
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/cookbook-servlet/", exchange -> {
			TreeNode reply = answer.apply(codec.read(new DataInputStream(exchange.getRequestBody())));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			codec.write(reply, new DataOutputStream(body));
			exchange.sendResponseHeaders(200, body.size());
			body.writeTo(exchange.getResponseBody());
			exchange.close();
		});
		http.start();
		return http;
	}

	/** Counts the replies RecipeFeedManager passes on. */
	static final class Replies implements UpdateListener {
		volatile int count;

		public void onReply() {
			count++;
		}

		public void onVersionReply() {
		}

		void await(final int replies) throws InterruptedException {
			assertTrue(Emulator.until(new Emulator.Condition() {
				public boolean holds() {
					return count >= replies;
				}
			}));
		}
	}

	/** A stand-in of the test's own on a free loopback port; returns the port. */
	static int standIn() throws Exception {
		final HttpServer http = CookbookServer.start("127.0.0.1", 0, new File("stubs/server"));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				http.stop(0);
			}
		});
		return http.getAddress().getPort();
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
						count += ((AlignedIcon) cells[i]).icon == on ? 1 : 0;
					}
					return count;
				}
			}
		}
		return -1;
	}
}
