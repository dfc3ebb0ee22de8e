package unnamed;

/**
 * Told when a server reply it waited for has come (onReply) or a version reply has come
 * (onVersionReply).
 */
public interface UpdateListener {
	void onReply();

	void onVersionReply();
}
