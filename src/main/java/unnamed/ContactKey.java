package unnamed;

public final class ContactKey {
	public String name;
	public int index;
	public ViewConfig type;
	public int typeHash;
	public HtmlTextLayout linkedView;

	/**
	 * typeHash records the type's base size at construction time.
	 */
	public ContactKey(String name, ViewConfig type, int index) {
		this.name = name;
		this.type = type;
		this.index = index;
		this.typeHash = type.getBaseSize();
	}

	/**
	 * other must be a ContactKey. Keys are equal only while the other key's type still reports the
	 * base size recorded here.
	 */
	public final boolean equals(Object other) {
		ContactKey k = (ContactKey)other;
		if (name.equals(k.name) && index == k.index && type == k.type &&
				typeHash == k.type.getBaseSize()) {
			return true;
		}
		return false;
	}
}
