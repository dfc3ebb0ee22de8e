package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire description of one message tag: its name, numeric id and value type, plus the struct fields
 * written after the value. Types: 0 container, 1 string, 2 int, 3 long, 4 struct of StoredFields,
 * 5 bytes.
 */
public final class ValueCodec {
	public final String tag;
	public final int id;
	public final byte type;
	private final StoredField[] fields;

	public ValueCodec(String tag, int id, byte type) {
		this(tag, id, type, null);
	}

	public ValueCodec(String tag, int id, byte type, StoredField[] fields) {
		this.tag = tag;
		this.id = id;
		this.type = type;
		this.fields = fields;
	}

	/**
	 * Writes the node's value for this tag's type, then each StoredField from the node's keyed
	 * values.
	 */
	public final void writeContent(TreeNode node, DataOutputStream out) throws IOException {
		writeValue(type, node.value, out);
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				fields[i].write(this, node, out);
			}
		}
	}

	/**
	 * Reads what writeContent wrote into the node.
	 */
	public final void readContent(TreeNode node, DataInputStream in) {
		node.value = readValue(type, in);
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				fields[i].read(node, in);
			}
		}
	}

	/**
	 * Types 1, 2, 3 and 5 write a presence flag, then the value when it is not null: UTF for a
	 * String, int for an Integer, long for a Long, an int length and the bytes for a byte[].
	 * Types 0 and 4 carry no value and write nothing.
	 */
	public static void writeValue(int type, Object value, DataOutputStream out) throws IOException {
		if (type == 0 || type == 4) {
			return;
		}
		out.writeBoolean(value != null);
		if (value == null) {
			return;
		}
		switch (type) {
		case 1:
			out.writeUTF((String) value);
			break;
		case 2:
			out.writeInt(((Integer) value).intValue());
			break;
		case 3:
			out.writeLong(((Long) value).longValue());
			break;
		case 5:
			byte[] data = (byte[]) value;
			out.writeInt(data.length);
			out.write(data);
			break;
		}
	}

	/**
	 * Reads a value written by writeValue. Returns null for types 0 and 4, for an absent value and
	 * when the stream fails.
	 */
	public static Object readValue(int type, DataInputStream in) {
		if (type == 0 || type == 4) {
			return null;
		}
		try {
			if (!in.readBoolean()) {
				return null;
			}
			switch (type) {
			case 1:
				return in.readUTF();
			case 2:
				return new Integer(in.readInt());
			case 3:
				return new Long(in.readLong());
			case 5:
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				return data;
			default:
				return null;
			}
		} catch (IOException e) {
			return null;
		}
	}
}
