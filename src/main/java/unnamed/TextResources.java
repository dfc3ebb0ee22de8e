/*
 * Fills the configuration with Swedish interface text and with the server addresses the app uses.
 * loadStrings writes inherited Settings fields and static CommonTexts labels, so it has to run
 * before any screen copies those labels, as MenuScreen's constructor does. The image, feed and
 * news addresses are built by appending paths to the server base chosen at the start of
 * loadStrings.
 */
package unnamed;

public final class TextResources extends Settings {
	
	/**
	 * Static, so an override made in loadStrings stays for later calls. Paths are appended
	 * directly, so the base needs its trailing '/'.
	 */
	public static String baseUrl = "http://cookbook-server.example:8091/cookbook-servlet/";

	/**
	 * sectionTitles and sectionIcons pair by index and hold five entries each, so a new section
	 * needs an entry in both.
	 */
	public static String[] sectionTitles = new String[] { "Alla recept", "Topp 25", "Veckans mest använda",
		"Bästa betyg", "Mina betyg" };
		public static String[] sectionIcons = new String[] { "allrecipes.png", "top25Icon.png", "weeksMostVisitedIcon.png",
			"highestGradesIcon.png", "myGradesIcon.png" };
	
	/**
	 * Loads all strings in Swedish. The MIDlet's Cookbook-Server attribute, when set, replaces
	 * baseUrl before the addresses are built from it.
	 */
	public final void loadStrings() {
		// ContentPanel.application must be set before this runs. An attribute value needs the
		// trailing '/' for the same reason as baseUrl.
		String server = ContentPanel.application.getAppProperty("Cookbook-Server");
		if (server != null) {
			baseUrl = server;
		}
		// The addresses are built after the override so they use the chosen server.
		imageUrl = new StringBuffer(String.valueOf(baseUrl)).append("CookbookImages/Small/")
			.toString();
		feedSource = new StringBuffer(String.valueOf(baseUrl)).append("CookbookImages/Large/")
		                                         .toString();
		networkRequiredText = "Den här applikationen behöver tillgång till nätet.";
		serverErrorText = "Lyckas inte hämta data från servern.";
		appTitle = "Mejerigården Köket kokbok";
		tellFriendTitle = "Tipsa en vän";
		favouritesTitle = "Favoriter";
		searchTitle = "Sök";
		appKey = "arla";
		newsUrl = new StringBuffer(String.valueOf(baseUrl)).append("cookbooknews.do")
				.toString();
		// CommonTexts fields are static and shared by every screen that reads them.
		CommonTexts.moreLabel = "Mer";
		CommonTexts.yesLabel = "Ja";
		CommonTexts.noLabel = "Nej";
		CommonTexts.okLabel = "OK";
		CommonTexts.exitLabel = "Avsluta";
		CommonTexts.backLabel = "Tillbaka";
		CommonTexts.returnLabel = "Tillbaka";
		CommonTexts.searchButtonLabel = " Sök ";
		CommonTexts.searchingText = "Söker...";
		CommonTexts.sendButtonLabel = " Skicka ";
		searchPrompt = "Sök... ";
		CommonTexts.exitConfirmText = "Är du säker på att du vill avsluta?";
		aboutTitle = "Om Mejerigården";
		// This text and the other markup texts below use p, br and b tags of the kind
		// HtmlTextLayout handles.
		copyrightText = "Copyright: 2010 Mejerigården Köket<br>Utvecklad av:<br>";
		aboutText = "<p>Mejerigården Köket hjälper dig att lyckas i matlagningen! Våra rätter ger garanterat gott resultat, eftersom vi provlagar recepten flera gånger om, för att du alltid ska vara säker på att det blir bra.</p><p>På <b>www.mejerigarden.example</b> har vi en receptbank med mer än 4000 recept, veckomatsedlar, inköpslistor och massor av inspiration till vardag och till fest.</p> Mejerigården Köket har också ett brett sortiment av matlagningsprodukter, t ex crème fraische, grädde, Kesella© kvarg, matyoughurt och riven ost, många av dem ekologiska. </p><p>Vi har även en rad laktosfria produkter, som funkar precis lika bra att använda i matlagningen som vanliga produkter som inte är laktosreducerade.</p><br/>";
		favouritesLabel = "Favoriter";
		addFavouriteLabel = "Addera till favoriter";
		addShoppingListLabel = "Addera till inköpslistan";
		removeFavouriteLabel = "Ta bort från favoriter";
		removeShoppingListLabel = "Ta bort från inköpslistan";
		newRecipesLabel = "Nya recept";
		shoppingListLabel = "Inköpslista";
		recipesLabel = "Recept";
		resetLabel = "Återställ";
		loadLastImageLabel = "Load last Image";
		aboutLabel = "Om Mejerigården";
		tellFriendLabel = "Tipsa en vän";
		myRatingsLabel = "Mina betyg";
		separator = "------------------------------------";
		shoppingListTitle = "Inköpslista";
		markLabel = "Markera";
		unmarkLabel = "Avmarkera";
		deleteLabel = "Ta bort";
		
		
		CommonTexts.tellFriendMessage = "Hej! Här är en länk till en kokbok från Mejerigården till din telefon där jag hittat många bra rätter. http://mobile-cookbook.example";
		CommonTexts.messageSentText = "Meddelandet sänt!";
		// These aliases copy the values assigned just above, so they must stay after those
		// assignments; moved earlier, they would keep whatever the fields held before.
		CommonTexts.friendSearchLabel = CommonTexts.searchButtonLabel;
		CommonTexts.tellFriendHeader = "";
		CommonTexts.noRecipientText = "Skicka till minst en vän";
		CommonTexts.sendingText = "Skickar...";
		CommonTexts.friendSendLabel = CommonTexts.sendButtonLabel;
		CommonTexts.sendErrorText = "Fel vid sändning till vän";
		CommonTexts.friendSearchingText = CommonTexts.searchingText;
		CommonTexts.noMatchesText = "Inga träffar";
		CommonTexts.smsUnsupportedText = "not support sms send...";
		Settings.phonebookSearchHelp = "<p>Skriv in din väns namn för att söka bland dina kontakter och tryck "
				+ "\"Sök\".</p>";
		Settings.manualNumberHelp = "<p> Eller skriv in numret i rutan under \"Tipsa\". Ett standardmeddelande kommer skickas till </ p> ";
		Settings.phonebookUnsupportedText = "Sökning i telefonboken stöds inte av din telefon.";
		emptyListText = "";
		noSearchResultsText = "Din sökning gav inga träffar";
		noFavouritesText = "<br>Du har inte valt ut några favoriter. Välj favoriter från receptsidan.<br>";
		optInstruction = "opt instruction";
		manualInstruction = "Manual instruction";
		inLabel = "In";
		outLabel = "Out";
		smsShortNumber = "2140";
		smsCode = "sms code";
		unmarkAllLabel = "Avmarkera alla";		
		downloadLabel = "Download";
		noDataText = " No data feed";
		portionsSuffix = " portioner";	
		Settings.pleaseWaitText = "Vänta...";
	}
}
