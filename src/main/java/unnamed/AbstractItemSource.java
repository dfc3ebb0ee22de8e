package unnamed;

/**
 * Supplies the text renderers a ViewConfig resolves; ViewConfig.factory holds one.
 */
public abstract class AbstractItemSource {

    /**
     * Returns the renderer for a style (the wanted font height in pixels), a text colour and a
     * set of font style bits (Font.STYLE_BOLD and so on).
     */
    public abstract TextRenderer getRenderer(int style, int color, int fontStyle);
}
