package unnamed;

public final class TextLayoutKey {
	public String text;
	public int width;
	public ViewConfig style;
	public int baseSize;
	public HtmlTextLayout linkedView;

	/**
	 * baseSize records the style's base size at construction time.
	 */
	public TextLayoutKey(String text, ViewConfig style, int width) {
		this.text = text;
		this.style = style;
		this.width = width;
		this.baseSize = style.getBaseSize();
	}

	/**
	 * other must be a TextLayoutKey. Keys are equal only while the other key's style still reports
	 * the base size recorded here.
	 */
	public final boolean equals(Object other) {
		TextLayoutKey k = (TextLayoutKey)other;
		if (text.equals(k.text) && width == k.width && style == k.style &&
				baseSize == k.style.getBaseSize()) {
			return true;
		}
		return false;
	}
}
