package unnamed;

/**
 * Told when a server reply it waited for has come (onSkip) or a version reply has come
 * (onUpdateRequested).
 */
public interface UpdateListener {
	void onSkip();

	void onUpdateRequested();
}
