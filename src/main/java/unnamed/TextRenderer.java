package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Provides text drawing and measurement helpers for UI components.
 */
public abstract class TextRenderer {
  public int fontSize;
  public int color;
  public int ascent;

  /**
   * Initializes the metric values.
   */
  public TextRenderer(int fontSize, int color, int ascent) {
    this.fontSize = fontSize;
    this.color = color;
    this.ascent = ascent;
  }

  /**
   * Draws text at the given position using the provided anchor.
   * @param g the graphics context to draw on
   * @param s the text to draw
   * @param x the x position in pixels
   * @param y the y position in pixels
   * @param anchor the anchor point for alignment
   */
  public abstract void drawText(Graphics g, String s, int x, int y, int anchor);

  /**
   * Measures the width of the text in pixels.
   * @param s the text to measure
   * @return the text width in pixels
   */
  public abstract int stringWidth(String s);

  /**
   * Shortens text to fit within a maximum width, appending a suffix if needed.
   * @param s the input text
   * @param width the maximum width in pixels
   * @param append the suffix to append when truncated
   * @return the truncated string
   */
  public final String truncate(String s, int width, String append) {
    if (stringWidth(s) <= width) {
      return s;
    } else {
      // Width left for the text once the suffix is reserved.
      int maxW = width - stringWidth(append);

      // Drops one character per pass and returns the first prefix strictly narrower than maxW. For
      // example, width 30 with a 9 px suffix and 6 px characters gives "abc...".
      for (int i = 0, len = s.length(); i < len; i++) {
        if (stringWidth(s.substring(0, len - i)) < maxW) {
          return s.substring(0, len - i) + append;
        }
      }

      // Reached when even a one-character prefix is too wide. The full string is then returned
      // unshortened.
      return s;
    }
  }
}
