/*
 * Writes a contacts file with three entries to a fresh temporary directory and points the program
 * at it, and at an outbox file, through system properties before boot. Each test opens tellfriend
 * from the main menu's popup, types a search, fires the focused search row and then reads the
 * friends list and the outbox. The outbox persists across tests, so the second test compares line
 * counts instead of expecting an empty file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: "tellfriend", reached from the main menu's popup, searches the phone book stand-in (a
 * contacts file) and sends the standard message through the sms:// stand-in (an outbox file).
 */
public class TellFriendTest {
	private static File outbox;

	@BeforeClass
	public static void boot() throws Exception {
		File dir = Files.createTempDirectory("tellfriend").toFile();
		File contacts = new File(dir, "contacts.txt");
		// Entries are "first;last;number" or "name;number"; the first test expects the search "an"
		// to find the first and third entries only, in that order.
		Files.write(contacts.toPath(), Arrays.asList("Anna;Andersson;+46701111111",
				"Bertil;Carlsson;+46703333333", "Anders Berg;+46702222222"), StandardCharsets.UTF_8);
		outbox = new File(dir, "outbox.txt");
		// The device declares its phone book API; MicroEmulator passes Java system properties on.
		System.setProperty("microedition.pim.version", "1.0");
		System.setProperty("cookbook.contacts", contacts.getPath());
		System.setProperty("cookbook.outbox", outbox.getPath());
		// The properties are set before the boot so that the booted program can read them.
		Emulator.boot(true);
		Emulator.settle();
	}

	@Test
	public void searchesTheContactsAndSendsTheMessageToEachCheckedFriend() throws Exception {
		TellFriendScreen screen = openTellFriend();
		screen.translate("an");
		Emulator.press(Canvas.DOWN);
		// The focused "Sök" row is drawn highlighted as a button, like the other lists' rows.
		final LayoutItem search = ((ItemList) screen.current).getSelectedItem();
		assertTrue(Emulator.until(() -> search instanceof ViewChoiceItem && search.highlighted));
		Emulator.fire();
		final ItemList friends = friends(screen);
		assertTrue(Emulator.until(() -> friends.items.length == 2 && friends.items[0] instanceof MealField));
		assertEquals("Anna Andersson - +46701111111", label(friends.items[0]));
		assertEquals("Anders Berg - +46702222222", label(friends.items[1]));

		// The test expects these steps to check the first friend, then check the second, and then
		// move down twice to the send row and fire it.
		Emulator.press(Canvas.DOWN);
		Emulator.fire();
		Emulator.press(Canvas.DOWN);
		Emulator.fire();
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		Emulator.fire();

		assertTrue(Emulator.until(() -> CommonTexts.messageSentText.equals(MessagePanel.centerText)));
		// Each outbox line is "number;message"; sorting makes the check independent of the order
		// of sending.
		assertEquals(Arrays.asList("+46701111111;" + CommonTexts.tellFriendMessage,
				"+46702222222;" + CommonTexts.tellFriendMessage), sorted(outboxLines()));
		// The left soft key dismisses the sent notice and returns to the same screen object.
		Emulator.press(-6);
		assertTrue(Emulator.panel() == screen);
	}

	@Test
	public void aSearchThatFindsNobodyAndASendWithoutRecipientsSendNothing() throws Exception {
		TellFriendScreen screen = openTellFriend();
		// The line count before the search matters because lines from earlier sends are still in
		// the outbox.
		int sent = outboxLines().size();
		screen.translate("Zed");
		Emulator.press(Canvas.DOWN);
		Emulator.fire();
		final ItemList friends = friends(screen);
		assertTrue(Emulator.until(() -> friends.items.length == 1
				&& CommonTexts.noMatchesText.equals(((TextLabel) friends.items[0].children[0]).text)));

		// With only the no-match row listed, three presses reach the send row and no friend is
		// checked.
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		Emulator.fire();

		Emulator.waitFor("gekkoMessagePanel");
		assertEquals(CommonTexts.noRecipientText, MessagePanel.centerText);
		// The pause gives any send time to reach the file before the count is compared.
		Thread.sleep(500);
		assertEquals(sent, outboxLines().size());
		Emulator.press(-6);
	}

	/** Back to the main menu, then the left soft key's popup and its tell-a-friend row. */
	private static TellFriendScreen openTellFriend() throws Exception {
		// A tellfriend panel left over from the previous test is closed with the right soft key
		// first.
		if (Emulator.panel().isPanel("tellfriend")) {
			Emulator.press(-7);
		}
		Emulator.waitFor("mainMenu");
		Emulator.press(-6);
		Emulator.waitFor("popup");
		ItemList rows = friends(Emulator.panel());
		while (!Emulator.midlet().config.tellFriendLabel.equals(label(rows.getSelectedItem()))) {
			Emulator.press(Canvas.DOWN);
		}
		Emulator.fire();
		Emulator.waitFor("tellfriend");
		return (TellFriendScreen) Emulator.panel();
	}

	/** The panel's last list: the friends of tellfriend, the rows of the popup. */
	private static ItemList friends(ContentPanel panel) {
		ItemList last = null;
		int lists = 0;
		for (int i = 0; i < ((AppContext) panel).widgets.size(); i++) {
			Object w = ((AppContext) panel).widgets.elementAt(i);
			// On a SearchScreen every ItemList replaces last, so the final list is returned; on
			// other panels only the second ItemList matches, and null comes back if there are
			// fewer than two.
			if (w instanceof ItemList && (panel instanceof SearchScreen || ++lists == 2)) {
				last = (ItemList) w;
			}
		}
		return last;
	}

	private static String label(LayoutItem row) {
		// The search runs from the end, so the row's last MarqueeText is its label; a row with
		// none gives null.
		for (int i = row.children.length - 1; i >= 0; i--) {
			if (row.children[i] instanceof MarqueeText) {
				return ((MarqueeText) row.children[i]).text;
			}
		}
		return null;
	}

	private static List<String> outboxLines() throws Exception {
		// A missing outbox means nothing has been sent yet, so the result is an empty list.
		return outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8)
				: Collections.<String>emptyList();
	}

	private static List<String> sorted(List<String> lines) {
		Collections.sort(lines);
		return lines;
	}
}
