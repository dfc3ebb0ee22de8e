package unnamed;

/**
 * Text helpers of the shopping list, kept in step with the skin's text hooks in MealScreenBase.
 */
public final class TextUtil {

    public static Class itemListClass() {
        return MealScreenBase.getListClass();
    }

    /**
     * An ingredient unit as it is shown and summed.
     */
    public static String normalizeUnit(String unit) {
        return MealScreenBase.unchanged(unit);
    }

    /**
     * An ingredient amount as it is summed.
     */
    public static String normalizeAmount(String amount) {
        return MealScreenBase.unchangedText(amount);
    }

    /**
     * Amount and unit as shown on a shopping list row, e.g. "3/4 dl".
     */
    public static String formatAmount(String amount, String unit) {
        return MealScreenBase.joinWithSpace(amount, unit);
    }
}
