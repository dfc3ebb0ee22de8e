package unnamed;

/**
 * Told how far a long task has come. ContactSearch reports the number of contacts read so far.
 */
public interface ProgressListener {

    /** Called with the progress so far, e.g. an Integer count. */
    void report(Object progress);
}
