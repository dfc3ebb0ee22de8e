package unnamed;

/**
 * The texts and addresses of one language. TextResources fills them in loadStrings; the ones it
 * does not set keep the values given here.
 */
public class Settings {
	public static String phonebookSearchHelp;
	public static String manualNumberHelp;
	public static String phonebookUnsupportedText;
	public static String pleaseWaitText = "V\u00e4nta...";

	/**
	 * The panel shown while a category is loaded.
	 */
	public static String waitScreen = "download";

	/**
	 * Built by TextResources from its baseUrl: the picture feed and the request address.
	 */
	public static String imageUrl;
	public static String feedSource;

	public String keyPrefix = null;
	public String unavailableLabel = "Ej tillg\u00e4nglig";
	public String cancelLabel = "Avsluta";
	public String rateLabel = "Betygs\u00e4tt";
	public String downloadScreenTitle = "H\u00e4mtar...";

	public String networkRequiredText;
	public String serverErrorText;
	public String appTitle;
	public String tellFriendTitle;
	public String favouritesTitle;
	public String searchTitle;
	public String appKey;
	public String newsUrl;
	public String searchPrompt;
	public String aboutTitle;
	public String copyrightText;
	public String aboutText;
	public String favouritesLabel;
	public String addFavouriteLabel;
	public String addShoppingListLabel;
	public String removeFavouriteLabel;
	public String removeShoppingListLabel;
	public String newRecipesLabel;
	public String shoppingListLabel;
	public String recipesLabel;
	public String resetLabel;
	public String loadLastImageLabel;
	public String aboutLabel;
	public String tellFriendLabel;
	public String myRatingsLabel;
	public String separator;
	public String shoppingListTitle;
	public String markLabel;
	public String unmarkLabel;
	public String deleteLabel;
	public String emptyListText;
	public String noSearchResultsText;
	public String noFavouritesText;
	public String optInstruction;
	public String manualInstruction;
	public String inLabel;
	public String outLabel;
	public String smsShortNumber;
	public String smsCode;
	public String unmarkAllLabel;
	public String downloadLabel;
	public String noDataText;
	public String portionsSuffix;
}
