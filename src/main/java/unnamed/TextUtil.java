package unnamed;

/**
 * Text helpers of the shopping list, kept in step with the skin's text hooks in MealScreenBase.
 */
public final class TextUtil {
}
