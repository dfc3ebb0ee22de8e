package unnamed;

/**
 * Holds panel switches back while an action runs.
 */
public interface ActionGuard {
	boolean isReady();
}
