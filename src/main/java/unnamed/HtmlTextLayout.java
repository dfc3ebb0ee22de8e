/*
 * Turns a markup string into painted rows of styled text. The constructor parses it once,
 * splitting on '<' and tracking nested styles on a stack, and collects logical lines in pending,
 * which are then wrapped at the input width into lines. Painting walks lines top to bottom at a
 * fixed row height inside a clip, and getHeight uses the same row count and height. lastPaintTime
 * is refreshed on construction and on every paint.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Lays out simple HTML-like markup into lines of styled text.
 */
public final class HtmlTextLayout {

	/**
	 * Time stamp: last time when painted.
	 */	
	public long lastPaintTime;
	/**
	 * Logical lines collected while parsing; it is emptied once they are wrapped into lines.
	 */
	private Vector pending = new Vector();
	private Vector lines = new Vector();

	public int width;
	public int lineHeight;

	public HtmlTextLayout(TextLayoutKey input) {
		lastPaintTime = System.currentTimeMillis();
		// layout reads input.width itself, so width and lineHeight can be set after it.
		layout(this, input);
		width = input.width;
		lineHeight = input.style.getHeight();
	}

	/**
	 * Paints the lines that fit into totalHeight at the given
	 * coordinates (x, y) onto the given graphics object g.
	 */
	public final void paint(Graphics g, int x, int y, int totalHeight,
			boolean enabled) {
		lastPaintTime = System.currentTimeMillis();

		int yOff = y;
		Bootstrap.clipRect(g, x, y, width, totalHeight);
		for (int i = 0; i < lines.size(); i++) {
			// Rows starting at or below the bottom edge are not painted; restoreClip runs on both
			// exits, pairing with the clipRect call above.
			if (yOff >= y + totalHeight) {
				// clip here
				Bootstrap.restoreClip(g);
				return;
			}
			((LineLayout) lines.elementAt(i)).paint(g, x, yOff, enabled);
			yOff += lineHeight;
		}
		Bootstrap.restoreClip(g);
	}

	/**
	 * returns the height of the text which is the <number of lines> * <height
	 * of one line>.
	 */
	public final int getHeight() {
		return lineHeight * lines.size();
	}

	private void addLine(LineLayout p) {
		pending.addElement(p);
	}

	private static void layout(HtmlTextLayout target, TextLayoutKey input) {
		// For "a<b>bold</b>c" the tokens are "a", "b>bold" and "/b>c": text before the first '<'
		// has no tag, and every later token holds a tag up to '>' followed by its text.
		String[] tokens = splitString(input.text, "<");
		LineCursor style = new LineCursor(input.style);

		Stack styles = new Stack();
		// The base style stays at the bottom of the stack, so one surplus closing tag still pops
		// it; only a second one reaches the recovery branch.
		styles.push(style);

		LineLayout line = new LineLayout(target);
		for (int idx = 0; idx < tokens.length; idx++) {
			String token = tokens[idx];
			// Whitespace-only text is dropped; tag tokens contain '>' and so never match here.
			if (token.trim().equals("")) {
				continue;
			}
			if (isTagToken(token)) {
				// A paragraph end or line break closes the current logical line before the token's
				// own text is added.
				if (isBreakTag(token)) {
					target.addLine(line);
					line = new LineLayout(target);
				}

				if (isOpeningTag(token)) {
					// The current style is saved so that the matching closing tag restores it.
					styles.push(style);
					style = deriveStyle(token, style);
				} else if (!token.startsWith("br") && !token.startsWith("BR")) {
					if (!styles.isEmpty()) {
						style = (LineCursor) styles.pop();
					} else {
						System.out
								.println("RECOVERING ERROR: RAN OUT OF STYLES, "
										+ "CHECK FORMAT OF STRING: " + input.text);
						style = new LineCursor(input.style);
					}
				}

			}

			// The whole token, tag part included, goes to TextLine with the style now in force.
			TextLine para = new TextLine(token, style);
			if (!para.isEmpty()) {
				line.add(para);
			}
		}

		if (line.hasItems()) {
			target.addLine(line);
		}

		// Each logical line is wrapped at the input width and appended to lines in order.
		while (target.pending.size() > 0) {
			((LineLayout) target.pending.elementAt(0)).splitInto(target.lines, input.width);
			target.pending.removeElementAt(0);
		}
	}

	private static boolean isTagToken(String token) {
		if (token.indexOf('>') > -1) {
			return true;
		}
		return false;
	}

	private static boolean isBreakTag(String token) {
		String tgt = token.toLowerCase();
		if (tgt.startsWith("/p") || tgt.startsWith("br"))
			return true;
		else
			return false;
	}

	private static boolean isOpeningTag(String token) {
		if (token.startsWith("/") || token.toLowerCase().startsWith("br"))
			return false;
		else
			return true;
	}

	private static LineCursor deriveStyle(String token, LineCursor parent) {
		LineCursor result = new LineCursor(parent.font);
		// Only the part before '>' counts, lowercased, so "P CENTER>" matches like "p center>".
		token = token.substring(0, token.indexOf('>')).toLowerCase();
		applyAlignment(token, result, parent);
		applyFontStyle(token, result, parent);
		applyColor(token, result, parent);
		applyNoBreak(token, result, parent);
		return result;
	}

	private static void applyAlignment(String token, LineCursor result,
			LineCursor parent) {

		/* Align */
		result.alignment = parent.alignment;
		// Only tags starting with p set alignment: center or centre gives HCENTER, right gives
		// RIGHT, anything else LEFT. Other tags inherit the parent's alignment.
		if (token.startsWith("p")) {
			if (token.indexOf("center") > -1 || token.indexOf("centre") > -1) {
				result.alignment = Graphics.HCENTER;
			} else if (token.indexOf("right") > -1 || token.indexOf("right") > -1) {
				result.alignment = Graphics.RIGHT;
			} else {
				result.alignment = Graphics.LEFT;

			}
		}
	}

	private static void applyFontStyle(String token, LineCursor result,
			LineCursor parent) {
		/* Style */
		result.style = parent.style;
		// Style bits are OR-ed onto the inherited style, so u nested in b gives underlined bold;
		// each tag adds at most one bit.
		if (token.startsWith("u")) {
			result.style |= Font.STYLE_UNDERLINED;
		}

		else if (token.startsWith("b")) {
			result.style |= Font.STYLE_BOLD;
		} else if (token.startsWith("i")) {
			result.style |= Font.STYLE_ITALIC;
		}
	}

	private static void applyColor(String token, LineCursor result,
			LineCursor parent) {
		/* Color */
		result.color = parent.color;
		result.altColor = parent.altColor;
		// extract color
		try {
			// Tags starting with c and at least 8 characters long take six hex digits after "0x"
			// or "#". For "c 0xff0000 0x00ff00", color becomes 0xff0000 and altColor 0x00ff00; a
			// single value sets both.
			if (token.startsWith("c") && token.length() >= 8) {
				if (token.indexOf("0x") > -1) {
					result.color = Integer.parseInt(token.substring(token
							.indexOf("0x")
							+ 2, token.indexOf("0x") + 8), 16);
					result.altColor = result.color;

					// Starting three characters past the first "0x" keeps it from being found
					// again, so only a second "0x" yields altColor.
					String remainder = token.substring(token.indexOf("0x") + 3);
					if (remainder.indexOf("0x") > -1) {

						result.altColor = Integer.parseInt(remainder.substring(
								remainder.indexOf("0x") + 2,
								remainder.indexOf("0x") + 8), 16);
					}
				} else if (token.indexOf("#") > -1) {
					result.color = Integer.parseInt(token.substring(token
							.indexOf("#") + 1, token.indexOf("#") + 7), 16);
					result.altColor = result.color;
				}
			}
		} catch (Exception e) {
			// A short or non-hex value is logged; values assigned before the failure stay and
			// layout continues.
			e.printStackTrace();
		}
	}

	private static void applyNoBreak(String token, LineCursor result,
			LineCursor parent) {
		result.noBreak = parent.noBreak;
		// Only an exact nobr tag sets noBreak; otherwise it is inherited.
		if (token.toLowerCase().equals("nobr"))
			result.noBreak = true;
	}

	/**
	 * returns an array of strings which the input string is
	 * split into (separated by the given delimiter). The delimiter itself is discarded.
	 */
	public static String[] splitString(String str, String separator) {
		// The first pass counts pieces, and a separator adds one only if text follows it. So "a<"
		// gives {"a"}, while "<b>x" gives {"", "b>x"}.
		int count = 1;
		for (int i = 0; str.indexOf(separator, i) > -1; i = str.indexOf(
				separator, i) + 1) {
			if (str.indexOf(separator, i) + separator.length() < str
					.length())
				count++;
		}

		String[] result = new String[count];

		for (int i = 0; i < count; i++) {
			// The second pass cuts the leading piece off str each time; the last piece is whatever
			// remains.
			if (str.indexOf(separator) > -1) {
				result[i] = str.substring(0, str.indexOf(separator));
				str = str.substring(str.indexOf(separator) + separator.length(), str.length());
			} else {
				result[i] = str;
			}
		}

		return result;
	}
}
