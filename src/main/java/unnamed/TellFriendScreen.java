package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Vector;

/**
 * "tellfriend": finds friends in the phone book by name, or takes a typed number, and sends each
 * chosen friend the standard message by SMS.
 */
public final class TellFriendScreen extends MenuScreen implements ProgressListener, AlertListener {
	private EditableField searchHelp;
	private ResizableTextItem nameField;
	private ItemList searchButton;
	private ItemList friends;
	private EditableField numberHelp;
	private ResizableTextItem numberField;
	private ItemList sendButton;
	private ContactSearch phoneBook;

	/**
	 * Rows of {label, number} filled by the phone book search.
	 */
	private String[][] matches = new String[20][2];

	private int pending = 0;
	private int failures = 0;

	public TellFriendScreen(AbstractCookbookMIDlet midlet) {
		super(midlet);
		phoneBook = PlatformFactory.createPimSupport();
		searchHelp = (EditableField) addItem(new EditableField(), midlet.quaternaryScreen);
		nameField = (ResizableTextItem) createItem(ClassRegistry.getDateFieldClass(), midlet.quinaryScreen);
		searchButton = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		friends = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		numberHelp = (EditableField) addItem(new EditableField(), midlet.quaternaryScreen);
		numberField = (ResizableTextItem) createItem(ClassRegistry.getDateFieldClass(), midlet.quinaryScreen);
		numberField.inputMode = 2;
		sendButton = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		setCommandLabels(new String[] {"tellfriend"}, new String[] {"tf"});
	}

	public final void onShow() {
		super.onShow();
		rightLabel = settings.tellFriendTitle;
		title = CommonTexts.tellFriendHeader;
		searchHelp.active = false;
		numberHelp.active = false;
		searchHelp.text = (phoneBook != null) ? Settings.phonebookSearchHelp : Settings.phonebookUnsupportedText;
		nameField.visible = phoneBook != null;
		searchButton.visible = phoneBook != null;
		searchButton.setItems(new LayoutItem[] {ClassRegistry.createChoice(CommonTexts.friendSearchLabel, "search", null)});
		numberHelp.text = Settings.manualNumberHelp;
		sendButton.setItems(new LayoutItem[] {ClassRegistry.createChoice(CommonTexts.friendSendLabel, "send", null)});
		focus(phoneBook != null ? (Widget) nameField : (Widget) numberField);
		layout();
	}

	/**
	 * A fired friend row is checked or unchecked by the list itself.
	 */
	public final void onAction() {
		if (current == searchButton) {
			search(nameField.getValue());
		} else if (current == sendButton) {
			send();
		}
	}

	/**
	 * Searches on a thread of its own; the list shows the searching text meanwhile.
	 */
	private void search(final String name) {
		friends.setItems(new LayoutItem[] {ClassRegistry.messageItem(CommonTexts.friendSearchingText)});
		layout();
		new Thread() {
			public final void run() {
				showMatches(phoneBook.searchContacts(name, matches, TellFriendScreen.this));
			}
		}.start();
	}

	private void showMatches(int count) {
		LayoutItem[] rows;
		if (count > 0) {
			rows = new LayoutItem[count];
			for (int i = 0; i < count; i++) {
				rows[i] = midlet.renderer.createField(i, "", matches[i][0], false);
			}
		} else {
			rows = new LayoutItem[] {ClassRegistry.messageItem(CommonTexts.noMatchesText)};
		}
		friends.setItems(rows);
		layout();
		GekkoMIDlet.repaintCurrent();
	}

	/**
	 * Sends to every checked friend and to the typed number.
	 */
	private void send() {
		Vector numbers = new Vector();
		for (int i = 0; i < friends.items.length; i++) {
			if (friends.items[i] instanceof MealField && ((MealField) friends.items[i]).isChecked()) {
				numbers.addElement(matches[((MealField) friends.items[i]).ingredientId][1]);
			}
		}
		if (numberField.getValue().trim().length() > 0) {
			numbers.addElement(numberField.getValue().trim());
		}
		if (numbers.size() == 0) {
			showConfirmDialog(CommonTexts.noRecipientText, CommonTexts.okLabel, "", GekkoMIDlet.padding);
			return;
		}
		if (PlatformFactory.createMessagingSupport() == null) {
			showConfirmDialog(CommonTexts.smsUnsupportedText, CommonTexts.okLabel, "", GekkoMIDlet.padding);
			return;
		}
		pending = numbers.size();
		failures = 0;
		showConfirmDialog(CommonTexts.sendingText, "", "", GekkoMIDlet.padding);
		for (int i = 0; i < numbers.size(); i++) {
			// One sender a message: a sender keeps the number and text for its own thread.
			PlatformFactory.createMessagingSupport().send(this, (String) numbers.elementAt(i),
					CommonTexts.tellFriendMessage);
		}
	}

	public final void report(Object progress) {
		GekkoMIDlet.repaintCurrent();
	}

	public final synchronized void onTaskFailed() {
		failures++;
		sent();
	}

	public final synchronized void onTaskSucceeded() {
		sent();
	}

	/**
	 * Once every message is out, the sending text gives way to the outcome.
	 */
	private void sent() {
		pending--;
		if (pending == 0) {
			showConfirmDialog(failures > 0 ? CommonTexts.sendErrorText : CommonTexts.messageSentText,
					CommonTexts.okLabel, "", GekkoMIDlet.padding);
		}
	}

	/**
	 * The answer of a message panel only closes it.
	 */
	public final void onDialogResult(Object dialogId, int result) {
	}
}
