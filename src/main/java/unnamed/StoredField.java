package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stores a single field of arbitrary primitive type.
 * 
 *
 */
public final class StoredField {
	private String key;

	private Object value;

	private int type;

	private StoredField(String key, int type, Object value) {
		this.key = key;
		this.type = type;
		this.value = value;
	}

	/**
	 * Starts with the default value for the type.
	 */
	public StoredField(String key, int type) {
		this(key, type, defaultForType(type));
	}

	/**
	 * Gets the default value for the given ValueCodec type.
	 * @param type the type identifier
	 */
	private static Object defaultForType(int type) {
		// Type 3 gives Long 0, type 2 gives Integer 0, type 1 gives the empty string, and any
		// other type gives null.
		switch (type) {
		case 3:
			return new Long(0);
		case 2:
			return new Integer(0);
		case 1:
			return "";
		default:
			return null;
		}
	}

	/**
	 * Serializes the field.
	 * @param codec the codec
	 * @param source the TreeNode containing the key
	 * @param out the stream to write to
	 * @throws IOException
	 */
	public final void write(ValueCodec codec, TreeNode source, DataOutputStream out) throws IOException {
		// The node's value for the key wins; the field's own value is written only when the node
		// has none.
		if (source.get(key) == null) {
			ValueCodec.writeValue(type, value, out);
		} else {
			ValueCodec.writeValue(type, source.get(key), out);
		}
	}

	/**
	 * Deserializes the field.
	 * @param target the TreeNode to restore the value into
	 * @param in the stream to read from
	 */
	public final void read(TreeNode target, DataInputStream in) {
		// The value read is stored even when it is null.
		Object read = ValueCodec.readValue(type, in);
		target.put(key, read);
	}
}
