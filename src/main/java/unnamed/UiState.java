package unnamed;

/**
 * Switches shared by every list row.
 */
public final class UiState {
    /**
     * While false, rows paint their children unhighlighted even when the row is selected.
     */
    public static boolean highlightEnabled = true;
}
