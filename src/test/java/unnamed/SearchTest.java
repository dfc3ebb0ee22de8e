package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the search popup, its result list and the recipe a result opens. */
public class SearchTest {

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
		Emulator.settle();
	}

	@Test
	public void aQueryMatchingTwoRecipesListsBothAndOpensOne() throws Exception {
		typeQuery("SOPPA");
		Emulator.fire();
		Emulator.waitFor("searchResult");

		// The newest match, the later one in the files, comes first.
		assertEquals("Potatis- och purjolökssoppa|Linssoppa|", rows());
		Emulator.press(Canvas.DOWN);
		Emulator.fire();
		BrowseTest.waitForRecipe("1004");
		assertEquals("Linssoppa", MealScreen.currentMeal.mealName);
	}

	@Test
	public void aQueryMatchingNoneShowsTheNoResultsRow() throws Exception {
		typeQuery("kardemumma");
		Emulator.fire();
		Emulator.waitFor("searchResult");

		assertEquals("Din sökning gav inga träffar|", rows());
	}

	@Test
	public void theResultListStopsAtThirtyMatches() throws Exception {
		// A names file of 31 recipes that all match, read in place of /D0N.data.
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream names = new DataOutputStream(block);
		names.writeInt(31);
		for (int i = 1; i <= 31; i++) {
			names.writeUTF("" + (2000 + i));
			names.writeUTF("Provrätt " + i);
			names.writeInt(1);
			names.writeInt(11);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(block.size());
		block.writeTo(out);

		typeQuery("provrätt");
		pressReading(Canvas.FIRE, new ByteArrayInputStream(file.toByteArray()));
		Emulator.waitFor("searchResult");

		CookbookMenuScreen results = (CookbookMenuScreen) Emulator.panel();
		ItemList list = (ItemList) results.current;
		assertEquals(30, list.items.length);
		assertEquals("Provrätt 30", ((StoredItem) list.items[0]).label);
		assertEquals("Provrätt 1", ((StoredItem) list.items[29]).label);
	}

	@Test
	public void aNamesFileThatComesInTwoReadsIsSearchedWhole() throws Exception {
		byte[] file = Files.readAllBytes(Paths.get("src/main/resources/D0N.data"));

		typeQuery("curry");
		// The stream hands over its first 8 bytes in one read, then the rest.
		pressReading(Canvas.FIRE, new SequenceInputStream(new ByteArrayInputStream(file, 0, 8),
				new ByteArrayInputStream(file, 8, file.length - 8)));
		Emulator.waitFor("searchResult");

		assertEquals("Kycklinggryta med curry|", rows());
	}

	@Test
	public void theLeftKeyOnTheResultsOpensTheMenuAfterTheFavouritesWereShown() throws Exception {
		StoredItem soup = ClassRegistry.recipeItem("Linssoppa", "1004", 1, 1);
		Emulator.midlet().addToFavourites(soup);
		ShoppingListTest.show("categoryMeals", new Integer(300));

		typeQuery("linssoppa");
		Emulator.fire();
		Emulator.waitFor("searchResult");
		Emulator.press(-6);
		Emulator.waitFor("popup");
		assertTrue(Emulator.midlet().isFavourite(soup));
	}

	@Test
	public void thePopupSitsAboveTheSoftKeysEachTimeItOpens() throws Exception {
		typeQuery("lax");
		for (int i = 0; i < 2; i++) {
			// The counter on top takes the room the field and the rows leave free.
			AppContext popup = (AppContext) Emulator.panel();
			assertTrue(((Counter) popup.widgets.elementAt(0)).count > 0);
			assertEquals(GameScreen.contentBottom, popup.contentHeight);
			Emulator.press(-7);
			Emulator.press(-6);
			Emulator.waitFor("popup");
		}
	}

	/**
	 * Opens the search popup from the main menu and types the text into its field through
	 * the TextBox the field opens.
	 */
	static void typeQuery(String text) throws Exception {
		while (!Emulator.panel().isPanel("mainMenu")) {
			Emulator.press(-7);
		}
		Emulator.press(-6);
		Emulator.waitFor("popup");
		Emulator.press(Canvas.UP);
		InputField field = (InputField) ((AppContext) Emulator.panel()).current;
		Emulator.press(Canvas.RIGHT);
		TextBox box = (TextBox) Display.getDisplay(ContentPanel.midlet).getCurrent();
		box.setString(text);
		field.commandAction(new Command(Labels.ok, Command.OK, 1), box);
		assertEquals(text, field.getValue());
	}

	/** The rows of the list on screen, each followed by "|". */
	static String rows() {
		ItemList list = (ItemList) ((AppContext) Emulator.panel()).current;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.items.length; i++) {
			BaseItem cell = list.items[i].children[list.items[i].children.length - 1];
			sb.append(cell instanceof MarqueeText ? ((MarqueeText) cell).text : ((TextLabel) cell).text).append('|');
		}
		return sb.toString();
	}

	/**
	 * Presses a key from a thread whose class finds /D0N.data in the given stream: the program
	 * reads its bundled files through the class of the running thread.
	 */
	static void pressReading(int action, final InputStream namesFile) throws Exception {
		final String keys = KeyThread.class.getName();
		ClassLoader loader = new ClassLoader(SearchTest.class.getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(keys)) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							for (int b; (b = in.read()) >= 0; ) {
								bytes.write(b);
							}
							c = defineClass(name, bytes.toByteArray(), 0, bytes.size());
						} catch (java.io.IOException e) {
							throw new ClassNotFoundException(name, e);
						}
					}
					return c;
				}
			}

			public InputStream getResourceAsStream(String name) {
				return name.equals("D0N.data") ? namesFile : super.getResourceAsStream(name);
			}
		};
		Thread thread = (Thread) loader.loadClass(keys).getConstructor(int.class)
				.newInstance(GekkoMIDlet.getCurrentScreen().getKeyCode(action));
		thread.start();
		thread.join();
		Thread.sleep(300);
	}

	/** Presses one key on the canvas. */
	public static class KeyThread extends Thread {
		private final int keyCode;

		public KeyThread(int keyCode) {
			this.keyCode = keyCode;
		}

		public void run() {
			GekkoMIDlet.getCurrentScreen().keyPressed(keyCode);
		}
	}
}
