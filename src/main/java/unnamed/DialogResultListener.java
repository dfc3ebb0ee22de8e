package unnamed;

/**
 * Gets the answer of a message panel: 1 for the left soft key, 2 for the right one.
 */
public interface DialogResultListener {
	void onDialogResult(Object dialogId, int result);
}
