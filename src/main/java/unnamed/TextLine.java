/*
 * Holds one piece of styled text and breaks it into lines. nextLine moves as many leading words as
 * fit in the remaining width into a new TextLine, hyphenates a word when the line would stay under
 * half full, and leaves the rest in this object. Widths are measured with the metric for key 0 and
 * cached until the text changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLine {

	public TextLine(String text, LineCursor style) {
		this.text = stripTags(text);
		this.style = style;
	}

	/**
	 * Drops everything up to the first '>' when that character is past index 0: '<b>bold' gives
	 * 'bold', '<b>' gives an empty string, and '>x' stays as is.
	 */
	private static String stripTags(String text) {
		int i;
		if ((i = text.indexOf('>')) > 0)
			if (i + 1 < text.length())
				return text.substring(text.indexOf('>') + 1);
			else
				return "";
		else
			return text;
	}

	public final boolean isEmpty() {
		if (text.length() == 0)
			return true;
		else
			return false;
	}

	public final int getWidth() {
		if (cachedWidth == -1)
			cachedWidth = style.font.getMetricFor(0, style.style)
					.stringWidth(text);
		return cachedWidth;
	}

	public final int drawText(Graphics g, int x, int y, boolean highlight) {
		TextRenderer textMetric = style.font.getMetricFor(
				highlight ? style.altColor : style.color, style.style);
		textMetric.drawText(g, text, x, y, 20);
		return getWidth();
	}

	public final TextLine nextLine(int maxWidth, int currentLineWidth) {
		TextRenderer lineRenderer = style.font.getMetricFor(0,
				style.style);
		String[] wordSplit = HtmlTextLayout.splitString(text, " ");
		String newText = "";
		int i = 0;
		int testWidth;
		// A word is taken while its width, plus a trailing space once the line is non-empty, keeps
		// the total under maxWidth. Each taken word is also cut from the front of text.
		for (; i < wordSplit.length
				&& (testWidth = lineRenderer.stringWidth((new StringBuffer())
						.append(wordSplit[i]).append(
								currentLineWidth == 0 ? "" : " ")
						.toString()))
						+ currentLineWidth < maxWidth; i++) {
			if (currentLineWidth != 0)
				newText = (new StringBuffer()).append(newText).append(" ")
						.toString();
			newText = (new StringBuffer()).append(newText).append(
					wordSplit[i]).toString();
			currentLineWidth += testWidth;
			text = text.substring(text.indexOf(wordSplit[i])
					+ wordSplit[i].length());
		}
		// When text remains and the line is under half full, the next word is split with a hyphen
		// if noBreak is false or the word alone is wider than maxWidth.
		if (!text.trim().equals("") && currentLineWidth < maxWidth / 2
				&& (!style.noBreak
						|| lineRenderer.stringWidth(wordSplit[i]) >= maxWidth)) {
			String fitted = fitText(wordSplit[i], maxWidth - currentLineWidth,
					lineRenderer);
			newText = (new StringBuffer())
					.append(newText)
					.append(newText.length() > 0 ? " " : "")
					.append(fitted)
					.append("-").toString();
			trimLeadingSpaces();
			text = text.substring(fitted.length());
		}
		// The text has shrunk, so the cached width is cleared.
		cachedWidth = -1;
		return new TextLine(newText, style);
	}

	/**
	 * Binary search for the longest prefix whose width, plus the width of ' -', stays under
	 * availableWidth. It returns an empty string when not even one character fits.
	 */
	private static String fitText(String text, int availableWidth,
			TextRenderer renderer) {
		int length = text.length();
		int bestSplit = 0;
		int bestWidth = renderer.stringWidth(" -");
		while (bestSplit + 1 < length) {
			int mid = (length + bestSplit) / 2;
			if (renderer.stringWidth(text.substring(0, mid)) + bestWidth < availableWidth)
				bestSplit = mid;
			else
				length = mid;
		}
		return text.substring(0, bestSplit);
	}

	public final void trimLeadingSpaces() {
		while (text != null && text.length() > 0 && text.charAt(0) == ' ')
			text = text.substring(1);
	}

	private String text;
	public LineCursor style;
	private int cachedWidth = -1;
}
