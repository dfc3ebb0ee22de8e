/*
 * Static text fields shared across panels; the class holds values only and does no work of its
 * own.
 */
package unnamed;

/**
 * Texts shared by the framework panels; TextResources sets them in loadStrings.
 */
public final class CommonTexts {
	/**
	 * The first seven labels start as empty strings, so reading one before it is assigned gives ""
	 * rather than null.
	 */
	public static String moreLabel = "";
	public static String yesLabel = "";
	public static String noLabel = "";
	public static String okLabel = "";
	public static String exitLabel = "";
	public static String backLabel = "";
	public static String returnLabel = "";
	/**
	 * From here on the fields have no initializer and stay null until assigned.
	 */
	public static String searchButtonLabel;
	public static String searchingText;
	public static String sendButtonLabel;
	public static String exitConfirmText;
	public static String tellFriendMessage;
	public static String messageSentText;
	public static String friendSearchLabel;
	public static String tellFriendHeader;
	public static String noRecipientText;
	public static String sendingText;
	public static String friendSendLabel;
	public static String sendErrorText;
	public static String friendSearchingText;
	public static String noMatchesText;
	public static String smsUnsupportedText;
}
