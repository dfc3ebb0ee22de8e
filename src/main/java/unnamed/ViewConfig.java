/*
 * Holds the drawing parameters of one view style and lazily resolves five TextRenderer objects
 * from factory, each keyed by styleId and two of the int parameters. Setters that change a key
 * drop the cached renderers that depend on it, so the next getter asks the factory again.
 * getTextColor, getFillColor and getBorderColor just return stored ints and resolve nothing.
 * factory must be set before any metric or size getter runs.
 */
package unnamed;

public final class ViewConfig {
    private int padStart = 0;
    private int padStartAlt = 0;
    private int size;
    private int sizeAlt;
    private int insetA = 0;
    private int insetB = 0;
    private int gapA;
    private int gapB;
    private int marginA = 0;
    private int marginB = 0;
    private int marginC = 0;
    private int marginD = 0;
    public int flags = 0;
    private int indent = 0;
    private int styleId;
    public AbstractItemSource factory;

    private TextRenderer fontMetrics;
    private TextRenderer fontMetricsAlt;
    private TextRenderer fontSmall;

    private TextRenderer iconMetrics;
    private TextRenderer iconMetricsAlt;

    public ViewConfig() {
    }

    /**
     * Copies parameters and factory but not the cached renderers, so the copy resolves its own on
     * first use.
     */
    public ViewConfig(ViewConfig other) {
        this.padStart = other.padStart;
        this.padStartAlt = other.padStartAlt;
        this.size = other.size;
        this.sizeAlt = other.sizeAlt;
        this.insetA = other.insetA;
        this.insetB = other.insetB;
        this.gapA = other.gapA;
        this.gapB = other.gapB;
        this.marginA = other.marginA;
        this.marginB = other.marginB;
        this.marginC = other.marginC;
        this.marginD = other.marginD;
        this.flags = other.flags;
        this.indent = other.indent;
        this.styleId = other.styleId;
        this.factory = other.factory;
    }

    /**
     * Resolves first, then returns the standard font renderer's size; getHeight returns the same
     * value.
     */
    public int getBaseSize() {
        ensureResolved();
        return fontMetrics.fontSize;
    }

    /**
     * Setting the current style keeps the cache; a different style drops all five renderers.
     */
    public void setStyle(int newStyle) {
        if (newStyle != styleId) {
            iconMetrics = null;
            iconMetricsAlt = null;
            fontMetrics = null;
            fontMetricsAlt = null;
            fontSmall = null;
            this.styleId = newStyle;
        }
    }

    /**
     * Only null entries are requested, so each renderer is fetched once per change of its inputs.
     */
    private void ensureResolved() {
        if (iconMetrics == null)
            iconMetrics = factory.getRenderer(styleId, insetA, gapA);
        if (iconMetricsAlt == null)
            iconMetricsAlt = factory.getRenderer(styleId, insetB, gapB);
        if (fontMetrics == null)
            fontMetrics = factory.getRenderer(styleId, padStart, size);
        if (fontMetricsAlt == null)
            fontMetricsAlt = factory.getRenderer(styleId, padStartAlt, sizeAlt);
        if (fontSmall == null)
            fontSmall = factory.getRenderer(styleId, indent, sizeAlt);
    }

    /**
     * Alternate values come first in the argument list; only the two main font renderers are
     * dropped here.
     */
    public void setBounds(int altStart, int altSize, int start, int baseSize) {
        padStart = start;
        padStartAlt = altStart;
        sizeAlt = altSize;
        size = baseSize;
        fontMetrics = null;
        fontMetricsAlt = null;
    }

    /**
     * Returns the start value given to setBounds for the chosen variant.
     */
    public int getTextColor(boolean alternate) {
        if (alternate)
            return padStartAlt;
        else
            return padStart;
    }

    /**
     * Stored only for getFillColor; no renderer is keyed on them, so nothing is dropped.
     */
    public void setMetricsRange(int endAlt, int endStd) {
        marginA = endStd;
        marginB = endAlt;
    }

    public int getFillColor(boolean alternate) {
        if (alternate)
            return marginB;
        else
            return marginA;
    }

    /**
     * Stored only for getBorderColor; no renderer depends on them.
     */
    public void setMargins(int topAlt, int topStd) {
        marginC = topStd;
        marginD = topAlt;
    }

    public int getBorderColor(boolean alternate) {
        if (alternate)
            return marginD;
        else
            return marginC;
    }

    /**
     * The alternate pair feeds iconMetricsAlt and the standard pair iconMetrics; both are dropped
     * for re-resolution.
     */
    public void setInsets(int iconHeightAlt, int iconWidthAlt, int iconHeightStd, int iconWidthStd) {
        insetA = iconHeightStd;
        gapA = iconWidthStd;
        insetB = iconHeightAlt;
        gapB = iconWidthAlt;
        iconMetrics = null;
        iconMetricsAlt = null;
    }

    /**
     * fontSmall is keyed on indent and sizeAlt, so only it is dropped.
     */
    public void setIndent(int newIndent) {
        fontSmall = null;
        indent = newIndent;
    }

    public TextRenderer getFontMetric(boolean alternate) {
        ensureResolved();
        if (alternate)
            return fontMetricsAlt;
        else
            return fontMetrics;
    }

    public TextRenderer getIconMetric(boolean alternate) {
        ensureResolved();
        if (alternate)
            return iconMetricsAlt;
        else
            return iconMetrics;
    }

    /**
     * Not cached: each call asks the factory afresh with the current style.
     */
    public TextRenderer getMetricFor(int color, int fontStyle) {
        return this.factory.getRenderer(styleId, color, fontStyle);
    }

    public int getHeight() {
        ensureResolved();
        return this.fontMetrics.fontSize;
    }
}
