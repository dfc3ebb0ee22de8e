package unnamed;

/**
 * Told the outcome of a background task. SmsSender calls onTaskFailed when sending fails and
 * onTaskSucceeded when it succeeds.
 */
public interface AlertListener {

    /** The task failed. */
    void onTaskFailed();

    /** The task succeeded. */
    void onTaskSucceeded();
}
