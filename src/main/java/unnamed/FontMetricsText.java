/*
 * Draws text in one MIDP font. It renders into an off-screen image once to find how far the
 * painted glyphs sit below the requested y and how tall a line really is. drawText uses that
 * height to turn bottom and vertical-centre anchors into top anchors, then subtracts the measured
 * offset.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontMetricsText extends TextRenderer {

	private Font font;
	private int baselineOffset;

	public FontMetricsText(Font newFont, int newHeight, int color,
			int padTop) {
		super(newHeight, color, padTop);
		this.font = newFont;
		measure();
	}

	/**
	 * Copies the font and the measured offset without rendering again, and keeps the measured
	 * height.
	 */
	private FontMetricsText(FontMetricsText lineRenderer, int columnWidth) {
		super(lineRenderer.fontSize, columnWidth, lineRenderer.ascent);
		font = lineRenderer.font;
		baselineOffset = lineRenderer.baselineOffset;
	}

	public final void drawText(Graphics g, String text, int left, int y,
			int align) {
		g.setFont(font);
		// Example: fontSize 14, y 100 and BOTTOM|LEFT (36) become y 86 with TOP|LEFT (20). In both
		// shifted cases drawString receives a top anchor.
		if ((align & 32) == 32) {
			y -= fontSize;
			align -= 32;
			align += 16;
		}
		if ((align & 2) == 2) {
			y -= fontSize / 2;
			align -= 2;
			align += 16;
		}
		g.setColor(color);
		g.drawString(text, left, y - baselineOffset, align);
	}

	// Renders a sample string off-screen to find the rows the font really
	// paints, then derives the baseline offset and line height from them.
	private void measure() {
		final String markerText = "@p\u00c3\u0192\u00ef\u00bf\u00bd";
		Image measureImg;
		Graphics graphics = (measureImg = Image.createImage(font
				.stringWidth(markerText), font.getHeight() * 3))
				.getGraphics();
		int[] pixelRow = new int[measureImg.getWidth()];
		graphics.setFont(font);
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, measureImg.getWidth(), measureImg.getHeight());
		measureImg.getRGB(pixelRow, 0, measureImg.getWidth(), 0, 0, measureImg
				.getWidth(), 1);
		int bgPixel = pixelRow[0];
		graphics.setColor(0);
		graphics.drawString(markerText, 0, font.getHeight(), 20);
		int y = 0;
		// Each scan stops one row past the first inked row, because y++ still runs after the row
		// that sets found. For a 16-pixel font whose ink spans rows 18 to 30, this gives
		// baselineOffset 3.
		for (boolean found = false; !found
				&& y < measureImg.getHeight(); y++) {
			measureImg.getRGB(pixelRow, 0, measureImg.getWidth(), 0, y,
					measureImg.getWidth(), 1);
			for (int j = 0; j < pixelRow.length; j++) {
				if (pixelRow[j] != bgPixel) {
					found = true;
					break;
				}
			}
		}
		baselineOffset = y - font.getHeight();
		y = 0;
		for (boolean found = false; !found
				&& y < measureImg.getHeight(); y++) {
			measureImg.getRGB(pixelRow, 0, measureImg.getWidth(), 0, measureImg
					.getHeight()
					- (y + 1), measureImg.getWidth(), 1);
			for (int j = 0; j < pixelRow.length; j++) {
				if (pixelRow[j] != bgPixel) {
					found = true;
					break;
				}
			}
		}
		// Turns the bottom scan count into the last inked row relative to the text top (14 in the
		// example). It then pads the bottom by a tenth of the ink height, at least 1, and the top
		// by at least 2, giving fontSize 15 - 1 = 14.
		y = 2 * font.getHeight() - y;
		int gapCheck = y - baselineOffset;
		y += Math.max(gapCheck / 10, 1);
		baselineOffset -= Math.max(gapCheck / 10, 2);
		fontSize = y - baselineOffset;
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public final FontMetricsText withWidth(int newWidth) {
		return new FontMetricsText(this, newWidth);
	}
}
