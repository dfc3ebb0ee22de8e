package unnamed;

/**
 * Provides access to a scheduled timestamp.
 */
public interface Scheduled {
  /**
   * Returns the timestamp of the next scheduled event.
   */
  long nextTime();
}
