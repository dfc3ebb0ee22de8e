/*
 * Shows a panel whose painting is handed to the app's renderer, and keeps itself on the current
 * screen's schedule while it is the visible screen. Once another screen is current, the next
 * scheduling query unschedules it.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class DownloadScreen extends ContentPanel implements
		Scheduled {
	
	public Settings settings;
	public MealScreenBase itemFactory;

	public DownloadScreen(AbstractCookbookMIDlet midlet) {
		super(midlet);
	
		itemFactory = midlet.renderer;
		settings = midlet.config;
		setCommandLabels(new String[] { "download" }, new String[] { "d" });
		rightLabel = settings.downloadScreenTitle;
	}

	public final void onSoftKey(int command, int index) {
		super.onSoftKey(command, index);
	}

	public final void onShow() {
		super.onShow();
		// From here on nextTime is polled; nextTime also removes this panel from the schedule.
		GekkoMIDlet.getCurrentScreen().schedule(this);
	}
	
	public final void paintPanel(Graphics g, int x, int y, ClipRect clip) {
		
		itemFactory.paintFooter(g, x, y);
	}

	public final long nextTime() {
		// While this screen stays current, the renderer's duration is the next interval; returning
		// 0 after unscheduling ends the cycle.
		if (GameScreen.currentScreen == this)	
			return itemFactory.getDuration();
		
		// else unscheduled
		GekkoMIDlet.getCurrentScreen().unschedule(this);
		return 0;
	}
	
}
