package unnamed;

public final class TextLayoutKey {
	public String name;
	public int index;
	public ViewConfig type;
	public int typeHash;
	public HtmlTextLayout linkedView;

	/**
	 * typeHash records the type's base size at construction time.
	 */
	public TextLayoutKey(String name, ViewConfig type, int index) {
		this.name = name;
		this.type = type;
		this.index = index;
		this.typeHash = type.getBaseSize();
	}

	/**
	 * other must be a TextLayoutKey. Keys are equal only while the other key's type still reports the
	 * base size recorded here.
	 */
	public final boolean equals(Object other) {
		TextLayoutKey k = (TextLayoutKey)other;
		if (name.equals(k.name) && index == k.index && type == k.type &&
				typeHash == k.type.getBaseSize()) {
			return true;
		}
		return false;
	}
}
