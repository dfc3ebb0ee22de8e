/*
 * Builds a button-like row that holds a scrolling text label and an arrow icon. Its margins and
 * padding come from the platform margins, and its background is painted as a button that follows
 * the highlighted state.
 */
package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class ArrowMenu extends WeightedItem {

	public ArrowMenu(String label, int weight,
			ImageCache imageCache) {
		this.weight = weight;
		children = new BaseItem[2];
		children[0] = new MarqueeText(label);
		children[0].setInnerPadding(2, 2,GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getLeftMargin());
		children[0].alignment = 0;
		// The arrow image comes from the shared image cache under the key arrow.
		children[1] = new ArrowIcon(imageCache.get("arrow"));
		children[1].alignment = 1;
		gapIndex = 1;
		gapCount = 1;
		setMargins(0, 0,GekkoMIDlet.getLeftMargin(), GekkoMIDlet
				.getRightMargin());
		setInnerPadding(GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 4,
				GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 2);
		style = 0;
	}

	public final void paintBackground(Graphics g, int left, int top, int w,
			int h) {
		MIDlet.drawButton(g, left, top, w, h, highlighted);
	}
}
