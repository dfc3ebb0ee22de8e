package unnamed;

/**
 * Told the outcome of a background task. SmsSender calls showFirstAlert when sending fails and
 * showSecondAlert when it succeeds.
 */
public interface AlertListener {

    /** The task failed. */
    void showFirstAlert();

    /** The task succeeded. */
    void showSecondAlert();
}
