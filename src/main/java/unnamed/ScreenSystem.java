package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

/**
 * A widget panel with its own command set and touch mode.
 */
public class ScreenSystem extends AppContext {

	private IndexedCommand[] commands;

	public boolean touchMode = false;

	public ScreenSystem(GekkoMIDlet midlet) {
		super(midlet);
	}

	public final void setCommands(IndexedCommand[] commands) {
		this.commands = commands;
		hasCommands = commands != null && commands.length > 0;
	}

	public final IndexedCommand[] currentCommands() {
		return commands;
	}

	/**
	 * Called on the first pointer event.
	 */
	public final void enableTouch() {
		touchMode = true;
	}
}
