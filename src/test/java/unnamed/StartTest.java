/*
 * Boots the emulator once, then checks the main menu. The first test waits until at least four
 * weekly recipes are loaded and counts the section rows. The second test cuts the program's own
 * storedItems vector to two recipes, pages the carousel to a frame with no recipe and taps it, and
 * then refills the same vector in finally so later tests see every loaded recipe.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts through the splash panel to the main menu. */
public class StartTest {

	@BeforeClass
	public static void boot() throws Exception {
		Emulator.boot(true);
	}

	@Test
	public void startsToTheMainMenuWithTheWeeklyRecipesAndTheSections() throws Exception {
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.midlet().storedItems.size() >= 4;
			}
		}));
		MainMenuPanel menu = (MainMenuPanel) Emulator.panel();
		ItemList sections = null;
		for (int i = 0; i < menu.widgets.size(); i++) {
			if (menu.widgets.elementAt(i) instanceof ItemList) {
				sections = (ItemList) menu.widgets.elementAt(i);
			}
		}
		// The section list has one row per section title plus two more rows, and the text of its
		// first row is the second child.
		assertEquals(TextResources.sectionTitles.length + 2, sections.items.length);
		assertEquals("Alla recept", ((MarqueeText) sections.items[0].children[1]).text);
	}

	@Test
	public void aTapOnAWeeklyFrameWithNoRecipeAndNoPictureIsIgnored() throws Throwable {
		Emulator.settle();
		Vector week = Emulator.midlet().storedItems;
		// The clone keeps the loaded recipes so that finally can put them back into the very
		// vector the program reads, not a new one.
		Vector loaded = (Vector) week.clone();
		// Two recipes loaded: the last two frames show the placeholder label and picture.
		week.setSize(2);
		try {
			ShoppingListTest.show("mainMenu", Boolean.TRUE);
			ImageCarousel frames = (ImageCarousel) ((AppContext) Emulator.panel()).widgets.elementAt(0);
			// A slide takes 500 ms; the keys page only between slides.
			while (frames.index != 3) {
				Thread.sleep(600);
				Emulator.press(Canvas.LEFT);
			}

			// Taps at the middle of the screen, a fixed offset below the carousel's targetY; the
			// same index and panel afterwards show that the tap did nothing.
			Emulator.tap(GekkoMIDlet.getScreenWidth() / 2, frames.targetY + 16 + 10);
			assertEquals(3, frames.index);
			assertTrue(Emulator.panel().isPanel("mainMenu"));
		} finally {
			week.removeAllElements();
			for (int i = 0; i < loaded.size(); i++) {
				week.addElement(loaded.elementAt(i));
			}
		}
	}
}
