/*
 * Named tree node with an optional value, child nodes and string-keyed attributes. All three are
 * kept in arrays that grow by one element per insertion through a full copy.
 */
package unnamed;

public final class TreeNode {

	public TreeNode(String name) {
		this.name = name;
	}

	public final TreeNode withValue(Object value) {
		this.value = value;
		return this;
	}

	public final void addChild(TreeNode newChild) {
		if (children == null) {
			children = new TreeNode[1];
			children[0] = newChild;
		} else {
			TreeNode[] grown;
			System.arraycopy(children, 0,
					grown = new TreeNode[children.length + 1], 0, children.length);
			children = grown;
			children[children.length - 1] = newChild;
		}
	}

	public final void put(String key, Object value) {
		// On the first put the entry is added and then found by the loop below, which writes the
		// same value again before returning.
		if (keys == null)
			addEntry(key, value);
		// Null keys are skipped, and keys are compared with equals in insertion order.
		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].equals(key)) {
				values[i] = value;
				return;
			}

		addEntry(key, value);
	}

	private void addEntry(String key, Object value) {
		if (keys == null) {
			keys = new String[1];
			values = new Object[1];
			keys[0] = key;
			values[0] = value;
		} else {
			String[] grown = new String[keys.length + 1];
			Object[] grownValues = new Object[grown.length];
			System.arraycopy(keys, 0, grown, 0, keys.length);
			System.arraycopy(values, 0, grownValues, 0, values.length);
			keys = grown;
			keys[keys.length - 1] = key;
			values = grownValues;
			values[values.length - 1] = value;
		}
	}

	public final Object get(String key) {
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++)
			if (keys[i] != null && keys[i].equals(key))
				return values[i];

		return null;
	}

	public final TreeNode findChild(String s) {
		if (children == null)
			return null;
		// The search name must be non-null, since equals is called on it; children may have null
		// names.
		for (int i = 0; i < children.length; i++)
			if (s.equals(children[i].name))
				return children[i];

		return null;
	}

	public String name;
	public Object value;
	private String[] keys;
	private Object[] values;
	public TreeNode[] children;
}
