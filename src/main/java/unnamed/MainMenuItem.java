package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Main menu row with an icon, a title and an arrow.
 */
public final class MainMenuItem extends WeightedItem {
	public MainMenuItem(String title, int dishType, ImageCache cache) {
		super();

		// The dish type is kept as the row weight.
		weight = dishType;
		CachedImage icon = null;
		children = new BaseItem[3];

		// Types 299 and 301 have dedicated icons. Any other type uses "mainItemicon" plus the
		// number, for example "mainItemicon5".
		if (299 == dishType) {
			icon = cache.get("favorite");
		} else if (301 == dishType) {
			icon = cache.get("shopping");
		} else {
			icon = cache.get("mainItemicon" + dishType);
		}
		children[0] = new AlignedIcon(icon);
		children[0].setInnerPadding(0, 0, 0, 0);

		children[1] = new MarqueeText(title);
		children[1].alignment = 6;
		children[1].setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
		children[1].priority = 0;

		CachedImage arrowIcon = cache.get("arrow");
		children[2] = new ArrowIcon(arrowIcon);
		// The arrow has priority 1, so it is sized before the text at priority 0.
		children[2].priority = 1;

		gapIndex = 2;
		gapCount = 0;

		setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		setInnerPadding(GekkoMIDlet.getLeftMargin() / 4,
			GekkoMIDlet.getLeftMargin() / 4, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
		style = 0x0000;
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
