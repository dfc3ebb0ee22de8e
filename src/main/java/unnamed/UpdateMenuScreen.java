/*
 * Lets the user join or leave a text message service. The screen shows the two instructions as
 * paragraphs and an in choice and an out choice. Firing a choice sends one SMS to the service's
 * short number: the service code, a space and the choice's label. The sender reports back through
 * onTaskFailed or onTaskSucceeded, and each shows a message panel with an OK key.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * "opt": joining or leaving the cookbook's text message service. The chosen answer (in or out)
 * goes by SMS, after the service code, to the service's short number.
 */
public final class UpdateMenuScreen extends MenuScreen implements AlertListener {
	private EditableField instructions;
	private ItemList choices;

	public UpdateMenuScreen(AbstractCookbookMIDlet midlet) {
		super(midlet);
		instructions = (EditableField) addItem(new EditableField(), midlet.quaternaryScreen);
		choices = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		setCommandLabels(new String[] {"opt"}, new String[] {"opt"});
	}

	public final void onShow() {
		super.onShow();
		rightLabel = settings.appTitle;
		instructions.text = "<p>" + settings.optInstruction + "</p><p>" + settings.manualInstruction + "</p>";
		instructions.active = false;
		choices.setItems(new LayoutItem[] {new ChoiceItem(settings.inLabel, settings.inLabel, null),
				new ChoiceItem(settings.outLabel, settings.outLabel, null)});
		focus(choices);
		layout();
	}

	public final void onAction() {
		// Only a ChoiceItem row sends, and the cast in the message below depends on this check.
		if (current == choices && choices.getSelectedItem() instanceof ChoiceItem) {
			SmsSender sender = PlatformFactory.createMessagingSupport();
			// Without messaging support nothing is sent and the user is told so.
			if (sender == null) {
				showConfirmDialog(CommonTexts.smsUnsupportedText, CommonTexts.okLabel, "", GekkoMIDlet.padding);
				return;
			}
			sender.send(this, settings.smsShortNumber,
					settings.smsCode + " " + ((ChoiceItem) choices.getSelectedItem()).label);
		}
	}

	public final void onTaskFailed() {
		showConfirmDialog(CommonTexts.sendErrorText, CommonTexts.okLabel, "", GekkoMIDlet.padding);
	}

	public final void onTaskSucceeded() {
		showConfirmDialog(CommonTexts.messageSentText, CommonTexts.okLabel, "", GekkoMIDlet.padding);
	}

	/**
	 * The answer of a message panel only closes it.
	 */
	public final void onDialogResult(Object dialogId, int result) {
	}
}
