package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * The device's text renderers: picks the system font size that fits a wanted height and keeps one
 * FontMetricsText per style, colour and font style, since measuring a font paints off-screen.
 */
public final class ItemContext extends AbstractItemSource {

    private Hashtable renderers = new Hashtable();

    /**
     * A style is a wanted font height in pixels. The largest system size not taller than it is
     * used, or the small size when none fits.
     */
    public final TextRenderer getRenderer(int style, int color, int fontStyle) {
        String key = style + ":" + color + ":" + fontStyle;
        TextRenderer r = (TextRenderer) renderers.get(key);
        if (r == null) {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSizeFor(style));
            r = new FontMetricsText(font, font.getHeight(), color, 0);
            renderers.put(key, r);
        }
        return r;
    }

    private static int fontSizeFor(int style) {
        if (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight() <= style) {
            return Font.SIZE_LARGE;
        }
        if (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() <= style) {
            return Font.SIZE_MEDIUM;
        }
        return Font.SIZE_SMALL;
    }

    /**
     * The style for a screen: a sixteenth of its shorter side, so 240 by 320 asks for 15 pixels.
     */
    public final int resolveStyle(int width, int height) {
        return Math.min(width, height) / 16;
    }

    /**
     * A list row is the plain font of the style plus a third of it, e.g. 15 gives 20.
     */
    public final int computeRowHeight(int style) {
        int h = getRenderer(style, 0, Font.STYLE_PLAIN).fontSize;
        return h + h / 3;
    }
}
