/*
 * Exercises list selection, dirty-area clipping and date and time formatting without an emulator.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Rules of the list rows and widgets that hold without a display. */
public class ItemRulesTest {

	private static LayoutItem row(boolean selectable) {
		LayoutItem r = new LayoutItem();
		r.visible = selectable;
		return r;
	}

	@Test
	public void selectionSkipsHeadersAndStaysOnItsRow() {
		ItemList list = new ItemList();
		LayoutItem header = row(false);
		LayoutItem first = row(true);
		list.setItems(new LayoutItem[] { header, first, row(false), row(true) });
		assertSame(first, list.getSelectedItem());

		// Row 2 is built unselectable, so one key press moves the selection from row 1 straight to
		// row 3.
		list.handleKeyPress(0, 6);
		assertEquals(3, list.selectedIndex);

		// The selection follows its row: inserting at 0 moves it from 3 to 4, removing row 0 moves
		// it back to 3, and removing row 3 leaves first selected.
		list.insertItem(row(true), 0);
		assertEquals(4, list.selectedIndex);
		list.removeItem(0);
		assertEquals(3, list.selectedIndex);
		list.removeItem(3);
		assertSame(first, list.getSelectedItem());
	}

	@Test
	public void dirtyAreaGrowsButStaysOnScreen() {
		DirtyRect r = new DirtyRect(0, 0, 240, 320);
		r.setAnchor(0, 0, 240, 320);
		// The second rectangle would reach 300,400, but it is clipped to the 240 by 320 anchor:
		// width 240-10=230, height 320-10=310.
		r.includeRect(10, 10, 20, 20);
		r.includeRect(200, 300, 100, 100);
		assertEquals("10,10,230,310", r.startX + "," + r.startY + "," + r.getWidth() + "," + r.getHeight());
	}

	@Test
	public void dateAndTimeGetTheirSeparators() {
		DateTimeInputField f = new DateTimeInputField();
		assertEquals("2024/12/1", f.formatDate("2024121", false));
		assertEquals("2024/12/01", f.formatDate("2024121", true));
		assertEquals("12:", f.formatTime("12", false));
		assertEquals("09:00", f.formatTime("9", true));
	}
}
