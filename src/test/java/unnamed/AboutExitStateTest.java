/*
 * Drives the cookbook MIDlet in an emulator through key presses. It checks the about panel, the
 * line layout of marked-up paragraphs, the exit question, and the state kept in record stores
 * across restarts. Each restart answers the exit question yes, waits for the running MIDlet to go,
 * then boots a new one over the same stores, so data written by one run must be read back by the
 * next. All tests share one emulator and one set of stores, started once for the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Jobs 10 and 12: the about panel, the exit question, the state kept in RMS from one run to the
 * next (a new MIDlet started in the same emulator over the same record stores) and the weekly
 * recipes kept for seven days.
 */
public class AboutExitStateTest {

	/**
	 * Milliseconds in one day, used to age the stored week start date.
	 */
	private static final long DAY = 86400000L;

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
		Emulator.settle();
	}

	@Test
	public void theAboutPanelShowsItsTitleAndTextsAndScrolls() throws Exception {
		Settings texts = Emulator.midlet().config;
		pick(texts.aboutLabel);
		Emulator.waitFor("about");
		AboutScreen about = (AboutScreen) Emulator.panel();
		assertEquals("Om Mejerigården", about.rightLabel);
		assertEquals(texts.aboutText + "<br/>", ((TextLabel) about.about.items[0].children[0]).text);
		assertEquals(texts.copyrightText + "<br>", ((TextLabel) about.about.items[2].children[0]).text);

		// One press down must scroll the panel; the test then returns to the main screen for the
		// next test.
		Emulator.press(Canvas.DOWN);
		assertTrue(about.scrollPosition > 0);
		ShoppingListTest.home();
	}

	@Test
	public void aParagraphWithABoldWordAndABreakIsLaidOutIntoItsLines() throws Exception {
		ViewConfig style = AppContext.defaultConfig;
		String text = "<p>En <b>fet</b> rad<br>och en rad till</p>";
		TextRenderer plain = style.getFontMetric(false);

		// At width 1000 only the br splits the paragraph. At the width of "och en rad ti", "och en
		// rad till" no longer fits, so "till" wraps to a third line.
		assertEquals(Arrays.asList("En *fet* rad", "och en rad till"), lines(text, 1000, style));
		assertEquals(Arrays.asList("En *fet* rad", "och en rad", "till"),
				lines(text, plain.stringWidth("och en rad ti"), style));
	}

	@Test
	public void theExitQuestionAnsweredNejStaysAndJaEndsTheMidlet() throws Exception {
		javax.microedition.midlet.MIDlet running = Emulator.midlet();
		Emulator.press(-7);
		Emulator.waitFor("gekkoMessagePanel");
		assertEquals("Är du säker på att du vill avsluta?", MessagePanel.centerText);
		assertEquals("Ja", Emulator.panel().title);
		assertEquals("Nej", Emulator.panel().hint);

		// Pressing the same key again answers Nej: the main menu returns and the bridge still
		// holds the same MIDlet.
		Emulator.press(-7);
		Emulator.waitFor("mainMenu");
		assertSame(running, MIDletBridge.getCurrentMIDlet());

		// The yes answer is checked here too, and it leaves a new MIDlet for the next test.
		exitAndRestart();
	}

	@Test
	public void theStateOneMidletSavesIsReadBackByTheNext() throws Exception {
		MIDlet old = (MIDlet) Emulator.midlet();
		// Favourites, pages, a flag, a rated recent recipe, two uses and a visit to the about
		// panel are all set before exit, and each is checked on the new MIDlet.
		old.addToFavourites(ClassRegistry.recipeItem("Korvstroganoff", "1005", 2, 0));
		old.addPage(ClassRegistry.recipeItem("Potatis- och purjolökssoppa", "1007", 3, 0));
		old.setFlagged(2370, true);
		StoredItem rated = ClassRegistry.recipeItem("Äppelkaka", "1008", 3, 1);
		rated.flags = 4;
		old.addRecentPage(rated);
		old.incrementUsage("1009");
		old.incrementUsage("1009");
		pick(old.config.aboutLabel);
		Emulator.waitFor("about");
		ShoppingListTest.home();
		// The count is taken after the about panel was shown, so the restored count must include
		// that visit.
		int aboutVisits = old.session.history.getVisits("a");
		exitAndRestart();

		MIDlet now = (MIDlet) Emulator.midlet();
		assertTrue(ShoppingListTest.names((LayoutItem[]) now.favouritePages.toArray(new LayoutItem[0])).contains("1005"));
		assertTrue(ShoppingListTest.names((LayoutItem[]) now.pages.toArray(new LayoutItem[0])).contains("1007"));
		assertTrue(now.isFlagged(2370));
		StoredItem recent = (StoredItem) now.recentPages.lastElement();
		assertEquals("1008", recent.name);
		assertEquals(4, recent.flags);
		assertEquals(2, now.getUsageCount("1009"));
		assertEquals(aboutVisits, now.session.history.getVisits("a"));
	}

	@Test
	public void theWeeklyRecipesAreKeptUnderSevenDaysAndDrawnAnewAfter() throws Exception {
		List<String> week = weekly();
		// A date two days old is still within the week. After restart the same four recipes are
		// shown and the stored date is not rewritten, so it stays over one day old.
		writeDate(System.currentTimeMillis() - 2 * DAY);
		exitAndRestart();
		assertEquals(week, weekly());
		assertTrue(System.currentTimeMillis() - readDate() > DAY);

		// Recipes the draw never gives (it takes the first of each data file) mark the old week.
		MIDlet old = (MIDlet) Emulator.midlet();
		old.storedItems.removeAllElements();
		old.storedItems.addElement(ClassRegistry.recipeItem("Kycklinggryta med curry", "1002", 0, 1));
		old.storedItems.addElement(ClassRegistry.recipeItem("Linssoppa", "1004", 1, 1));
		old.storedItems.addElement(ClassRegistry.recipeItem("Räksallad med avokado", "1006", 2, 1));
		old.storedItems.addElement(ClassRegistry.recipeItem("Äppelkaka", "1008", 3, 1));
		old.saveRecipes("GG_RANDOM");
		// A date eight days old ends the week. The restart must draw four different recipes, none
		// of those saved above, and store a new date within the last minute.
		writeDate(System.currentTimeMillis() - 8 * DAY);
		exitAndRestart();

		List<String> drawn = weekly();
		assertEquals(4, new java.util.HashSet<String>(drawn).size());
		assertTrue(drawn.toString(), Arrays.asList("1001", "1003", "1005", "1007", "1009").containsAll(drawn));
		assertTrue(System.currentTimeMillis() - readDate() < 60000);
	}

	@Test
	public void aSaveWhoseStateRecordCannotBeWrittenKeepsTheLastSave() throws Exception {
		MIDlet old = (MIDlet) Emulator.midlet();
		old.addToFavourites(ClassRegistry.recipeItem("Linssoppa", "1004", 1, 0));
		// With the session key cleared, the favourite added in this run must still be found after
		// restart.
		GekkoMIDlet.sessionKey = null;
		exitAndRestart();
		assertTrue(ShoppingListTest.names((LayoutItem[]) Emulator.midlet().favouritePages.toArray(new LayoutItem[0])).contains("1004"));
	}

	@Test
	public void theStateSavedWhileTheCatalogHoldsNoIngredientCategoriesIsReadBack() throws Exception {
		MIDlet old = (MIDlet) Emulator.midlet();
		// An empty category name array must not stop the state from being written and read back.
		old.catalog.ingredientCategoryNames = new String[0];
		old.addToFavourites(ClassRegistry.recipeItem("Räksallad med avokado", "1006", 2, 1));
		exitAndRestart();
		assertTrue(ShoppingListTest.names((LayoutItem[]) Emulator.midlet().favouritePages.toArray(new LayoutItem[0])).contains("1006"));
	}

	@Test
	public void theWeekHoldsEachOfItsRecipesOnceWhenThePicturesHaveCome() {
		assertEquals(4, Emulator.midlet().storedItems.size());
	}

	@Test
	public void aFreshWeekWithoutItsSavedRecipesDrawsNewOnes() throws Exception {
		// Deleting the saved recipes while the date store stays forces the new MIDlet to draw a
		// fresh set of four distinct ids.
		RecordStore.deleteRecordStore("GG_RANDOM");
		exitAndRestart();
		assertEquals(4, new java.util.HashSet<String>(weekly()).size());
	}

	/** Answers the exit question yes, waits for the MIDlet to end and starts a new one. */
	static void exitAndRestart() throws Exception {
		final javax.microedition.midlet.MIDlet running = Emulator.midlet();
		Emulator.press(-7);
		Emulator.waitFor("gekkoMessagePanel");
		Emulator.press(-6);
		// until waits for the bridge to report a MIDlet other than the one that was running, which
		// happens once the old one has ended.
		assertTrue(Emulator.until(() -> MIDletBridge.getCurrentMIDlet() != running));
		Emulator.restart();
		Emulator.settle();
	}

	/** Picks the popup command with the given label on the panel shown. */
	static void pick(String label) throws InterruptedException {
		Emulator.press(-6);
		Emulator.waitFor("popup");
		// The row index is the number of down presses needed to reach the label. A label not in
		// the list runs the search past the end and throws an ArrayIndexOutOfBoundsException.
		IndexedCommand[] commands = ((MenuScreen) Emulator.panel().parentPanel).popupItems;
		int row = 0;
		while (!commands[row].getLabel().equals(label)) {
			row++;
		}
		for (int i = 0; i < row; i++) {
			Emulator.press(Canvas.DOWN);
		}
		Emulator.fire();
	}

	/** The ids of the four recipes of the week shown in the carousel. */
	private static List<String> weekly() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			ids.add(((StoredItem) Emulator.midlet().storedItems.elementAt(i)).name);
		}
		return ids;
	}

	/** Writes the week's start date as the program does in storeDate, with another time. */
	private static void writeDate(long time) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeLong(time);
		MIDlet midlet = (MIDlet) Emulator.midlet();
		String name = midlet.recordStoreName;
		// writeRecords and readRecords act on the store named by recordStoreName, so the name is
		// swapped to GG_DATE for the call and put back afterwards.
		midlet.recordStoreName = "GG_DATE";
		midlet.writeRecords(new byte[][] { bytes.toByteArray() });
		midlet.recordStoreName = name;
	}

	private static long readDate() throws IOException {
		MIDlet midlet = (MIDlet) Emulator.midlet();
		String name = midlet.recordStoreName;
		midlet.recordStoreName = "GG_DATE";
		byte[][] records = midlet.readRecords();
		midlet.recordStoreName = name;
		return new DataInputStream(new ByteArrayInputStream(records[0])).readLong();
	}

	/** The laid-out lines of the text, bold pieces between stars. */
	private static List<String> lines(String text, int width, ViewConfig style) throws Exception {
		HtmlTextLayout layout = new HtmlTextLayout(new TextLayoutKey(text, style, width));
		List<String> result = new ArrayList<String>();
		for (Object line : (Vector) field(layout, "lines")) {
			StringBuilder pieces = new StringBuilder();
			for (Object piece : (Vector) field(line, "items")) {
				String words = (String) field(piece, "text");
				// Bold is read from the piece's font style; every other part of the style is
				// ignored.
				boolean bold = (((TextLine) piece).style.style & Font.STYLE_BOLD) != 0;
				pieces.append(bold ? "*" + words + "*" : words);
			}
			result.add(pieces.toString());
		}
		return result;
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones; setAccessible lets private fields be read.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
