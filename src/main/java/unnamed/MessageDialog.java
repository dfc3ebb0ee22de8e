package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Panel showing a single line of text on a button background.
 */
public final class MessageDialog extends BasePanel {
	public MessageDialog(String text, String suffix) {
		super();

		style = 0x0000;
		children = new BaseItem[1];

		// A single-space text shows only the suffix, avoiding a label that starts with spaces.
		if (!text.equals(" ")) {
			children[0] = new MarqueeText(text + " " + suffix);
		} else {
			children[0] = new MarqueeText(suffix);
		}
		children[0].priority = 0;
		children[0].alignment = 6;
		// Outer horizontal margins are half the platform margins. Inner padding adds 6 px above
		// and below.
		setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		setInnerPadding(6, 6, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
		gapIndex = 1;
		gapCount = 0;
	}

	/**
	 * Paints the button background.
	 * @param g graphics context
	 * @param left left edge
	 * @param top top edge
	 * @param maxX width
	 * @param itemMaxHeight height
	 */
	public final void paintBackground(Graphics g, final int left, final int top, final int maxX, final int itemMaxHeight) {
		MIDlet.drawButton(g, left, top, maxX, itemMaxHeight, highlighted);
	}
}
