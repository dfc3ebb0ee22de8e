package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * The server's recipe lists: top 25 (feed type 1), best rated (2) and most used this week (3).
 * The list is asked for when the panel is opened from the menu; a return to it (from a recipe, or
 * from the error panel) keeps the rows. A row opens its recipe.
 */
public final class FeedPanel extends MenuScreen implements UpdateListener {
	private ItemList list;
	private int feedType;
	private boolean returning;

	public FeedPanel(AbstractCookbookMIDlet midlet) {
		super(midlet);
		list = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		setCommandLabels(new String[] {"Topp 25", "Veckans mest anv\u00e4nda", "B\u00e4sta betyg"},
				new String[] {"top", "week", "best"});
	}

	/**
	 * data is the feed type as an Integer. A return to the panel brings back its own state (see
	 * getState), an opening from the menu the menu's.
	 */
	public final void restoreState(String name, Object state, Object data) {
		super.restoreState(name, state, data);
		if (data instanceof Integer) {
			feedType = ((Integer) data).intValue();
		}
		returning = state instanceof Integer;
	}

	public final Object getState() {
		return new Integer(feedType);
	}

	public final void onShow() {
		super.onShow();
		rightLabel = currentPanelName;
		focus(list);
		if (!returning) {
			list.setItems(new LayoutItem[] {ClassRegistry.messageItem(Settings.pleaseWaitText)});
			midlet.pageLoader.requestTopRecipes(Settings.imageUrl, feedType, this, null);
		}
	}

	/**
	 * The reply has come: the rows the feed manager built from it.
	 */
	public final void onReply() {
		LayoutItem[] rows = new LayoutItem[midlet.pageLoader.recipes.size()];
		midlet.pageLoader.recipes.copyInto(rows);
		list.setItems(rows);
		layout();
		GekkoMIDlet.repaintCurrent();
	}

	public final void onVersionReply() {
	}

	public final void handleSelect() {
		if (current == list && list.getSelectedItem() instanceof StoredItem) {
			StoredItem item = (StoredItem) list.getSelectedItem();
			((GekkoMIDlet) midlet).session.show(ClassRegistry.recipePanel(), midlet.loadPage(item));
			return;
		}
		super.handleSelect();
	}
}
