/*
 * Shows the message of a server version reply. When the reply carries a link, the title becomes
 * the download label and onAction opens the link. The reply arrives through restoreState, which
 * must run before onShow for the texts to appear; without it both stay empty.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * "update": the server's version message; the left soft key opens its link.
 */
public final class UpdatePanel extends MenuScreen {
	private EditableField text;
	private MessageInfo info;

	public UpdatePanel(AbstractCookbookMIDlet midlet) {
		super(midlet);
		text = (EditableField) addItem(new EditableField(), midlet.quaternaryScreen);
		setCommandLabels(new String[] {"update"}, new String[] {"upd"});
	}

	/**
	 * data is the MessageInfo of the version reply.
	 */
	public final void restoreState(String name, Object state, Object data) {
		super.restoreState(name, state, data);
		if (data instanceof MessageInfo) {
			info = (MessageInfo) data;
		}
	}

	public final void onShow() {
		super.onShow();
		rightLabel = settings.appTitle;
		text.text = (info == null || info.message == null) ? "" : info.message;
		// The title is empty when there is no link, since onAction then does nothing.
		title = (info == null || info.url == null) ? "" : settings.downloadLabel;
		focus(text);
		layout();
	}

	public final void onAction() {
		if (info != null && info.url != null) {
			try {
				midlet.platformRequest(info.url);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
