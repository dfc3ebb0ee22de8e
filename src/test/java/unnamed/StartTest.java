package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the MIDlet starts through the splash panel to the main menu. */
public class StartTest {

	@Test
	public void startsToTheMainMenuWithTheWeeklyRecipesAndTheSections() throws Exception {
		Emulator.boot(true);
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
		assertEquals(TextResources.sectionTitles.length + 2, sections.items.length);
		assertEquals("Alla recept", ((MarqueeText) sections.items[0].children[1]).text);
	}
}
