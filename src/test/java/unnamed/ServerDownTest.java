package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The server's error path: with no server the error panel comes once and the program goes on. */
public class ServerDownTest {

	@Test
	public void withNoServerTheErrorComesOnceAndTheProgramGoesOn() throws Exception {
		bootWithoutServer();
		String shown = ((Widget) ServerJobsTest.widget(EditableField.class, 0)).text;
		assertTrue(shown, shown.indexOf(Emulator.midlet().config.serverErrorText) >= 0);

		ServerJobsTest.toMainMenu();
		// A weekly recipe asks for its rating and the version: both fail, and no second error.
		Emulator.fire();
		Emulator.waitFor("mealing");
		Thread.sleep(1500);
		assertTrue(Emulator.panel().isPanel("mealing"));

		// A server list asks again and fails: its error comes once, and back leads to the menu.
		ServerJobsTest.toSection(1);
		Emulator.fire();
		Emulator.waitFor("error");
		ServerJobsTest.toMainMenu();
	}

	/**
	 * Emulator.boot(false) waits for the main menu, but the weekly pictures' failed request
	 * brings the error panel up first: the boot runs aside while the test waits for that panel.
	 */
	static void bootWithoutServer() throws Exception {
		Thread boot = new Thread() {
			public void run() {
				try {
					Emulator.boot(false);
				} catch (Throwable ended) {
				}
			}
		};
		boot.setDaemon(true);
		boot.start();
		Thread.sleep(1000);
		assertTrue(Emulator.until(new Emulator.Condition() {
			public boolean holds() {
				return Emulator.panel() != null && Emulator.panel().isPanel("error") && GameScreen.inputEnabled;
			}
		}));
		Thread.sleep(150);
	}
}
