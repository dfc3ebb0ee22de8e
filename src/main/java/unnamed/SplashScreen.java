/*
 * Paints the splash panel: a white background, the splash image at the top left when there is one,
 * the wait text centred, and below it a bar filled in proportion to progress.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The "splash" panel: the splash image, the loading text and a progress bar.
 */
public final class SplashScreen extends ProgressScreen {

	private CachedImage image;

	public SplashScreen(GekkoMIDlet midlet, CachedImage image) {
		super(midlet);
		this.image = image;
		setCommandLabels(new String[] {"splash"}, new String[] {"spl"});
		enabled = false;
		visible = false;
	}

	public final void paintPanel(Graphics g, int top, int bottom, ClipRect clip) {
		int width = GekkoMIDlet.getScreenWidth();
		g.setColor(0xffffff);
		g.fillRect(0, top, width, bottom - top);
		if (image != null) {
			image.draw(g, 0, top, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(1002899);
		g.drawString(Settings.pleaseWaitText, width / 2, (top + bottom) / 2, Graphics.HCENTER | Graphics.TOP);
		int barY = (top + bottom) / 2 + g.getFont().getHeight() + 4;
		int barWidth = width - 2 * GekkoMIDlet.getLeftMargin();
		g.drawRect(GekkoMIDlet.getLeftMargin(), barY, barWidth, 6);
		// progress is read as a percentage of barWidth, and it is multiplied before dividing so
		// the integer result keeps its precision; with a 160-pixel bar, progress 25 fills 40
		// pixels.
		g.fillRect(GekkoMIDlet.getLeftMargin(), barY, barWidth * progress / 100, 6);
	}
}
