package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * A panel shown on the GameScreen canvas. It is registered in the PanelNavigator under its panel
 * names, gets its arguments through onPanelEnter and its keys through handleKey.
 */
public abstract class ContentPanel {

	/**
	 * The running MIDlet; set by every panel constructor, so both names hold the same object.
	 */
	public static GekkoMIDlet application;
	public static GekkoMIDlet midlet;

	public String[] panelNames = new String[0];
	public String[] panelIds = new String[0];

	/**
	 * The panel under an overlay; null for a panel shown on its own.
	 */
	public ContentPanel parentPanel;
	public Object[] panelArgs;
	public String currentPanelName = "";

	// Soft key labels: title and hint normally, subtitle and leftLabel while the menu is open,
	// footer while editing. rightLabel is the header title.
	public String title = "";
	public String hint = "";
	public String subtitle = "";
	public String leftLabel = "";
	public String rightLabel = "";
	public String footer = null;

	/**
	 * Whether the header (enabled) and the soft key footer (visible) are drawn.
	 */
	public boolean enabled = true;
	public boolean visible = true;
	public boolean hasCommands = false;
	public boolean refreshAfterInput = true;
	public int menuWidth = 0;

	/**
	 * Top and bottom of the content area, set by GameScreen on every frame.
	 */
	public int contentTop;
	public int contentBottom;

	public ContentPanel(GekkoMIDlet midlet) {
		ContentPanel.application = midlet;
		ContentPanel.midlet = midlet;
	}

	/**
	 * Registers the names this panel is found under and their short ids for the statistics.
	 */
	public void setCommandLabels(String[] names, String[] ids) {
		panelNames = names;
		panelIds = ids;
	}

	public final boolean isPanel(String name) {
		return name.equals(currentPanelName);
	}

	/**
	 * The state of the panel on screen, kept with its back stack entry.
	 */
	public static Object currentPanelState() {
		if (GameScreen.currentScreen == null) {
			return null;
		}
		return GameScreen.currentScreen.getState();
	}

	public void onPanelEnter(String name, Object state, Object data) {
		restoreState(name, state, data);
	}

	public void restoreState(String name, Object state, Object data) {
		currentPanelName = name;
	}

	public Object getState() {
		return null;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onLoad() {
	}

	public void onDestroy() {
	}

	public void markShown() {
	}

	public void reset() {
	}

	public void refresh() {
		GekkoMIDlet.repaintCurrent();
	}

	public IndexedCommand[] currentCommands() {
		return null;
	}

	public void resetCommandIndex() {
	}

	public void onIndexChanged(int index) {
	}

	public String translate(String text) {
		return text;
	}

	public void paintPanel(Graphics g, int top, int bottom, ClipRect clip) {
	}

	/**
	 * Key input: raw key code and the translated game action.
	 */
	public void handleKey(int keyCode, int action) {
		onSoftKey(keyCode, action);
	}

	/**
	 * Right soft key goes back; everything else is for the subclasses.
	 */
	public void onSoftKey(int keyCode, int action) {
		if (action == -7) {
			onBack();
		}
	}

	public void onBack() {
		midlet.session.goBack();
	}

	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	/**
	 * Shows the message panel over this one with the question and the two soft key answers; the
	 * answer goes to this panel, when it listens, under the dialog id.
	 */
	public final void showConfirmDialog(String text, String yes, String no, int dialogId) {
		midlet.session.replaceWith("gekkoMessagePanel", new Object[] {text, yes, no,
				(this instanceof DialogResultListener) ? this : null, new Integer(dialogId)});
	}
}
