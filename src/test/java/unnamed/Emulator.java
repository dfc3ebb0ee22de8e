package unnamed;

import com.sun.net.httpserver.HttpServer;
import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;

import cookbookserver.CookbookServer;

/**
 * Test helper: boots the MIDlet headless in MicroEmulator with the system class loader, so the
 * tests reach it through its statics, against the server stand-in on a free loopback port.
 * Keys are pressed from a thread of the program's own class loader, as the MIDlet's threads are:
 * the code finds its bundled files through Thread.currentThread().getClass().
 */
public final class Emulator {
	public static HttpServer server;
	public static int port;

	/**
	 * Starts the stand-in (when wanted) and the MIDlet, and waits for the main menu.
	 */
	public static void boot(boolean withServer) throws Exception {
		System.setProperty("java.awt.headless", "true");
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		if (withServer) {
			server = CookbookServer.start("127.0.0.1", port, new File("stubs/server"));
		}
		File jad = File.createTempFile("cookbook", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Name: Cookbook\nMIDlet-Vendor: Veltenia\nMIDlet-Version: 4.0\n"
				+ "MIDlet-1: Cookbook,,com.veltenia.arla.MIDlet\n"
				+ "Cookbook-Server: http://127.0.0.1:" + port + "/cookbook-servlet/\n");
		out.close();
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
				"--propertiesjad", jad.getPath(), "com.veltenia.arla.MIDlet"});
		waitFor("mainMenu");
	}

	/**
	 * Waits until this week's four recipes have their pictures cached and the main menu, which is
	 * shown again when the pictures come, takes keys.
	 */
	public static void settle() throws InterruptedException {
		boolean cached = until(new Condition() {
			public boolean holds() {
				java.util.Vector week = midlet().storedItems;
				for (int i = 0; i < 4; i++) {
					if (week.size() < 4
							|| ClassRegistry.imageCache.get("icon" + ((StoredItem) week.elementAt(i)).name) == null) {
						return false;
					}
				}
				return true;
			}
		});
		if (!cached) {
			throw new AssertionError("no pictures for this week's recipes");
		}
		Thread.sleep(500);
		waitFor("mainMenu");
	}

	public static AbstractCookbookMIDlet midlet() {
		return (AbstractCookbookMIDlet) ContentPanel.application;
	}

	public static ContentPanel panel() {
		return GameScreen.currentScreen;
	}

	/**
	 * Waits up to 20 seconds for the named panel to be on screen.
	 */
	public static void waitFor(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (panel() != null && panel().isPanel(name) && GameScreen.inputEnabled) {
				Thread.sleep(150);
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no panel " + name + ", showing "
				+ (panel() == null ? null : panel().currentPanelName));
	}

	/**
	 * Waits until the condition holds or 20 seconds pass.
	 */
	public static boolean until(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (condition.holds()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public interface Condition {
		boolean holds();
	}

	/**
	 * Presses a game action (Canvas.UP ...) or a soft key (-6 left, -7 right).
	 */
	public static void press(int action) throws InterruptedException {
		final GameScreen canvas = GekkoMIDlet.getCurrentScreen();
		final int keyCode = (action < 0) ? action : canvas.getKeyCode(action);
		Thread keys = new Thread() {
			public void run() {
				canvas.keyPressed(keyCode);
			}
		};
		keys.start();
		keys.join();
		// The canvas drops keys within 250 ms of a soft key and 100 ms of a panel switch.
		Thread.sleep(300);
	}

	/**
	 * Taps the canvas at x, y as a touch screen does; what the tap's handling throws is thrown
	 * here.
	 */
	public static void tap(final int x, final int y) throws Throwable {
		final GameScreen canvas = GekkoMIDlet.getCurrentScreen();
		final Throwable[] thrown = new Throwable[1];
		Thread taps = new Thread() {
			public void run() {
				try {
					canvas.pointerPressed(x, y);
					canvas.pointerReleased(x, y);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		taps.start();
		taps.join();
		Thread.sleep(300);
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	public static void fire() throws InterruptedException {
		press(Canvas.FIRE);
	}

	/**
	 * Starts a new instance of the MIDlet in the same emulator, over the same record stores (the
	 * memory stores live as long as the emulator), e.g. after the exit was answered yes, and waits
	 * for its main menu.
	 */
	public static void restart() throws Exception {
		final AbstractCookbookMIDlet old = midlet();
		java.lang.reflect.Field common = org.microemu.app.Common.class.getDeclaredField("instance");
		common.setAccessible(true);
		// A new process would start without a panel on screen.
		GameScreen.currentScreen = null;
		((org.microemu.app.Common) common.get(null)).initMIDlet(true);
		until(new Condition() {
			public boolean holds() {
				AbstractCookbookMIDlet now = midlet();
				if (now == old || now.session == null || now.session.panels == null) {
					return false;
				}
				for (int i = 0; i < now.session.panels.length; i++) {
					if (now.session.panels[i] == panel()) {
						return true;
					}
				}
				return false;
			}
		});
		waitFor("mainMenu");
	}
}
