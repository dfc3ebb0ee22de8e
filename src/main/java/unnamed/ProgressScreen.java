package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

/**
 * A panel that shows how far start-up has come, from 0 to 100.
 */
public abstract class ProgressScreen extends ContentPanel {

	public int progress = 0;

	public ProgressScreen(GekkoMIDlet midlet) {
		super(midlet);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		GekkoMIDlet.repaintCurrent();
	}
}
