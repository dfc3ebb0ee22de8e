package unnamed;

/**
 * Soft key labels of the category list.
 */
public final class Texts {
	public static String leftKeyLabel = "V\u00e4lj";
	public static String rightKeyLabel = "Tillbaka";
}
