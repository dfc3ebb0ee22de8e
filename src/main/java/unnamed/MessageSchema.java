package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The set of ValueCodecs of a protocol, looked up by tag name when writing and by id when
 * reading. A message is written as: int tag id, the codec's value and fields, int child count,
 * then each child the same way.
 */
public final class MessageSchema {
	private Hashtable byTag = new Hashtable();
	private Hashtable byId = new Hashtable();

	public final void addCodec(ValueCodec codec) {
		byTag.put(codec.tag, codec);
		byId.put(new Integer(codec.id), codec);
	}

	public final ValueCodec getCodec(String tag) {
		return (ValueCodec) byTag.get(tag);
	}

	public final ValueCodec getCodec(int id) {
		return (ValueCodec) byId.get(new Integer(id));
	}

	/**
	 * Throws IOException for a node whose name has no codec.
	 */
	public final void write(TreeNode node, DataOutputStream out) throws IOException {
		ValueCodec codec = getCodec(node.name);
		if (codec == null) {
			throw new IOException("Unknown tag: " + node.name);
		}
		out.writeInt(codec.id);
		codec.writeContent(node, out);

		int count = (node.children == null) ? 0 : node.children.length;
		out.writeInt(count);
		for (int i = 0; i < count; i++) {
			write(node.children[i], out);
		}
	}

	/**
	 * Throws IOException for an id with no codec.
	 */
	public final TreeNode read(DataInputStream in) throws IOException {
		int id = in.readInt();
		ValueCodec codec = getCodec(id);
		if (codec == null) {
			throw new IOException("Unknown tag id: " + id);
		}
		TreeNode node = new TreeNode(codec.tag);
		codec.readContent(node, in);

		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			node.addChild(read(in));
		}
		return node;
	}
}
