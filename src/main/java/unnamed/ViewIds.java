package unnamed;

/**
 * Ids of the views and the label of the editor's done key.
 */
public final class ViewIds {
	public static String doneLabel = "Klar";
	public static int mainMenu = 1;
}
