/*
 * Switches which content panel is on screen and keeps a back stack of the arguments each panel was
 * shown with. show() saves the leaving panel's state into its stack entry, then showPanel hides
 * the old panel, pushes the new one's args and swaps it in. goBack() and showPrevious() replay an
 * earlier entry without pushing it again. replaceWith() and dismissOverlay() instead lay a panel
 * over a parent and take it off again, leaving the stack untouched. While a guard is set, later
 * transitions are held in a five-slot ring queue instead of being shown.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Handles navigation between panels, keeping a back stack of the arguments
 * each panel was shown with.
 */
public final class PanelNavigator {
	/**
	 * One back stack per level; each entry is the {id, previousData, data} array given to a panel.
	 */
	private Stack[] stacks;

	private int level;

	public ContentPanel[] panels;

	private int transitionCount;

	private String rootName;

	private Object rootData;

	private GekkoMIDlet midlet;

	private ActionGuard guard;

	/**
	 * Per level, whether the top stack entry is the panel now shown; showPrevious pops only when
	 * it is.
	 */
	private boolean[] levelVisible;

	/**
	 * Set once a transition runs while a guard is present; from then on showPanel only enqueues.
	 */
	private boolean queuing;

	public UsageStats history;

	/**
	 * Ring buffer of deferred transitions, each an array of id, previousData, data, Boolean
	 * addBackStack and panel.
	 */
	private Object[] queue;

	private int queueHead;

	private int queueTail;

	public PanelNavigator(GekkoMIDlet midlet) {
		level = 0;
		panels = null;
		transitionCount = 0;
		rootName = "";
		rootData = null;

		queue = new Object[5];
		queueHead = 0;
		queueTail = 0;
		level = 0;
		this.midlet = midlet;
		initStacks(1, "", null);
		history = new UsageStats();
	}

	private void initStacks(int levels, String root, Object rootData) {
		stacks = new Stack[levels];
		levelVisible = new boolean[levels];
		for (int i = 0; i < levels; i++) {
			stacks[i] = new Stack();
			levelVisible[i] = false;
		}
		rootName = root;
		this.rootData = rootData;
	}

	/**
	 * The array grows by one per call, so adding n panels copies O(n²) references. Afterwards
	 * every id of the new panel is checked against every other registered panel.
	 */
	public final void addPanel(ContentPanel panel) {
		if (panels != null) {
			ContentPanel[] temp = new ContentPanel[panels.length + 1];
			System.arraycopy(panels, 0, temp, 0, panels.length);
			panels = temp;
		} else {
			panels = new ContentPanel[1];
		}
		panels[panels.length - 1] = panel;
		// for debugging
		String id, name;
		for (int i = 0; i < panels.length; i++) {
			for (int j = 0; j < panels[i].panelIds.length; j++) {
				id = panels[i].panelIds[j];
				for (int k = 0; k < panel.panelIds.length; k++) {
					name = panel.panelIds[k];
					if (panel != panels[i] && name.equals(id)) {
						System.err.println("Found duplicate panel id: " + name + " for panel " + panel.panelNames[k]);
					}
				}
			}
		}
	}

	public final void show(String id) {
		show(id, null);
	}

	public final void show(String id, Object data) {
		show(id, data, true);
	}

	/**
	 * Transition to the specified panel.
	 * 
	 * @param id
	 *            the id of the subscreen to activate
	 */
	public final void show(String id, Object data, boolean addBackStack) {
		ContentPanel next = findPanel(id);
		// The current state is taken before refreshState so the new panel receives it as previous
		// data.
		Object previousData = ContentPanel.currentPanelState();
		// save the state of the current panel
		refreshState();
		showPanel(id, previousData, data, addBackStack, next);
	}

	private void showWithData(String id, Object previousData, Object data, boolean addBackStack) {
		ContentPanel nextScreen = findPanel(id);
		showPanel(id, previousData, data, addBackStack, nextScreen);
	}

	/**
	 * Shows a panel over a parent without touching the back stack. If an overlay is already up, it
	 * is torn down and its parent is reused, so overlays do not nest.
	 */
	public final void replaceWith(String id, Object data) {
		GekkoMIDlet.getCurrentScreen().ensureGraphics();
		synchronized (GekkoMIDlet.getCurrentScreen()) {
			ContentPanel parent, c = GameScreen.currentScreen;
			if (GameScreen.currentScreen.parentPanel != null) {
				c = GameScreen.currentScreen.parentPanel;
				// delete the old currentScreen stuff
				GameScreen.currentScreen.onHide();
				GameScreen.currentScreen.markShown();
				GameScreen.currentScreen.reset();
			}
			parent = c;

			ContentPanel next = findPanel(id);

			next.parentPanel = parent;
			// next should not get the old data
			next.parentPanel.onHide();
			// The overlay gets null as previous data, so it never sees the state of the panel
			// beneath it.
			next.onPanelEnter(id, null, data);

			GekkoMIDlet.getCurrentScreen().setScreen(next);
			next.onShow();
			next.refresh();
			GameScreen.resumeInput();
		}
		midlet.tick();
	}

	public final void backIfCurrent(String panelName) {
		if (panelName.equals(GameScreen.currentScreen.currentPanelName)) {
			dismissOverlay();
		}
	}

	public static void dismissOverlay() {
		if (GameScreen.currentScreen.parentPanel != null) {
			GekkoMIDlet.getCurrentScreen().ensureGraphics();
			synchronized (GekkoMIDlet.getCurrentScreen()) {
				GameScreen.currentScreen.onHide();
				GameScreen.currentScreen.markShown();

				// The leaving panel is kept so it can be reset after the parent is back on screen.
				ContentPanel current = GameScreen.currentScreen;
				GekkoMIDlet.getCurrentScreen().setScreen(GameScreen.currentScreen.parentPanel);
				GameScreen.currentScreen.refresh();
				GameScreen.resumeInput();
				GameScreen.currentScreen.parentPanel = null;
				current.reset();
			}
		}
	}

	/**
	 * Order matters. The old panel is hidden and input paused before the new one enters, and it is
	 * reset only after the swap is decided. With a guard present, the new panel enters but the
	 * screen is not swapped.
	 */
	private void showPanel(String id, Object previousData, Object data, boolean addBackStack, ContentPanel nextPanel) {
		if (queuing) {
			enqueue(id, previousData, data, addBackStack, nextPanel);
			return;
		}

		GekkoMIDlet.getCurrentScreen().ensureGraphics();
		synchronized (GekkoMIDlet.getCurrentScreen()) {
			if (GameScreen.currentScreen != null) {
				// delete the old currentScreen stuff
				GameScreen.currentScreen.panelArgs = null;
				GameScreen.currentScreen.onHide();
				GameScreen.pauseInput();
				if (GameScreen.currentScreen.parentPanel != null) {
					GameScreen.currentScreen.parentPanel.onHide();
				}
			}

			// This same array is pushed onto the stack, so refreshState later writes the panel's
			// state straight into its back-stack entry.
			nextPanel.panelArgs = new Object[] { id, previousData, data };

			transitionCount++;
			if (addBackStack) {
				stacks[level].addElement(nextPanel.panelArgs);
			}
			nextPanel.onPanelEnter(id, previousData, data);

			if (guard != null) {
				queuing = true;
			} else {
				if (GameScreen.currentScreen != null) {
					GameScreen.currentScreen.markShown();
					GameScreen.currentScreen.reset();
					if (GameScreen.currentScreen.parentPanel != null) {
						GameScreen.currentScreen.parentPanel.markShown();
						GameScreen.currentScreen.parentPanel.reset();
					}
				}

				GekkoMIDlet.getCurrentScreen().setScreen(nextPanel);
				nextPanel.onShow();
				nextPanel.refresh();
				GameScreen.resumeInput();
				midlet.tick();

			}
			history.enterScreen(nextPanel, id);
		}
		// Example: show A with the stack push gives [A] with the flag true. Showing B without the
		// push leaves [A] with the flag false, so goBack replays A without popping it.
		levelVisible[level] = addBackStack;
		System.gc();
	}

	private void enqueue(String id, Object previousData, Object data, boolean addBackStack, ContentPanel nextPanel) {
		queue[queueHead] = new Object[] { id, previousData, data, new Boolean(addBackStack), nextPanel };
		// When the head wraps onto the tail after five pending entries, only a message is printed.
		queueHead = (queueHead + 1) % queue.length;
		if (queueHead == queueTail) {
			System.out.println("Overrun in display queue!");
		}
	}

	private void refreshState() {
		// get latest data from the panel going away
		if (!stacks[level].isEmpty()) {
			if (GameScreen.currentScreen != null && GameScreen.currentScreen.panelArgs != null) {
				GameScreen.currentScreen.panelArgs[1] = GameScreen.currentScreen.getState();
			}
		}
	}

	/**
	 * Truncates the navigation stack.
	 * 
	 * @param index
	 *            the size to truncate to, or a negative number of entries to
	 *            remove from the top
	 */
	public final void truncateStack(int index) {
		// A stack that is already empty returns early, so setSize(-1), which Vector rejects, is
		// never called. Example: with size 3, -1 gives size 2 and 1 gives size 1, while 5 changes
		// nothing and only trims.
		if (stacks[level].size() == 0 && index == -1) {
			return;
		}
		if (index < 0) {
			stacks[level].setSize(stacks[level].size() + index);
		} else if (index < stacks[level].size()) {
			stacks[level].setSize(index);
		}
		stacks[level].trimToSize();
	}

	/**
	 * Matches against panelNames, not panelIds. If nothing matches, every registered name and id
	 * is printed and null is returned.
	 */
	public final ContentPanel findPanel(String name) {
		for (int i = 0; i < panels.length; i++) {
			if (panels[i] == null || panels[i].panelNames == null) {
				continue;
			}
			for (int j = 0; j < panels[i].panelNames.length; j++) {
				if (name.equals(panels[i].panelNames[j])) {
					return panels[i];
				}
			}
		}
		System.err.println("Unable to find panel: " + name);
		System.err.println("Registered panels:");
		for (int i = 0; i < panels.length; i++) {
			if (panels[i] == null || panels[i].panelNames == null) {
				continue;
			}
			for (int j = 0; j < panels[i].panelNames.length; j++) {
				System.err.println(panels[i].panelNames[j] + " (" + panels[i].panelIds[j] + ")");
			}
		}
		return null;
	}

	public final boolean goBack() {
		// Returns true only when an earlier entry is replayed. At level 0 with nothing to go back
		// to, it asks the MIDlet to exit.
		if (stacks[level].size() > 1 || (stacks[level].size() == 1 && !levelVisible[level])) {
			showPrevious();
			return true;
		} else if (level == 0) {
			midlet.requestExit();
		} else {
			clearStack();
			show(rootName, rootData);
		}
		return false;
	}

	private void showPrevious() {
		if (levelVisible[level]) {
			stacks[level].pop();
		}
		// The entry below the one just popped is shown without being pushed again.
		Object[] nextData = (Object[]) stacks[level].peek();
		showWithData((String) nextData[0], nextData[1], nextData[2], false);
		// The stack's own array replaces the fresh copy made by showPanel, so later state saves
		// land in the stored entry.
		GameScreen.currentScreen.panelArgs = (Object[]) stacks[level].peek();
		levelVisible[level] = true;
	}

	public final void clearStack() {
		stacks[level].removeAllElements();
		stacks[level] = null;
		stacks[level] = new Stack();
	}

	public final void dispatch(String command, Object data) {
		handleCommand(command, data);
	}

	private void handleCommand(String command, Object data) {
		// On legacy devices every command is ignored.
		if (GekkoMIDlet.isLegacyDevice()) {
			return;
		}
		if (command.equals("quitnow")) {
			ContentPanel.application.requestExit();
		} else if (command.equals("back")) {
			goBack();
		} else if (command.equals("request")) {
			try {
				((MIDlet) ContentPanel.application).platformRequest((String) data);
			} catch (ConnectionNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
		} else {
			// Any command that is not one of the three keywords is taken as a panel name.
			show(command, data);
		}
	}

	public final boolean isIdle() {
		if (guard != null) {
			return guard.isReady();
		}
		return true;
	}

	/**
	 * Opens a recipe page by its recipe id.
	 */
	public final void openRecipe(String recipeId) {
		show("searchResult", recipeId);
	}

	/**
	 * Leaves the named panel if it is the one on screen.
	 */
	public final void closeDialog(String id) {
		if (GameScreen.currentScreen != null && GameScreen.currentScreen.isPanel(id)) {
			goBack();
		}
	}
}
