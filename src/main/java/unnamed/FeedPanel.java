package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * The server's recipe lists: top 25 (feed type 1), best rated (2) and most used this week (3).
 * The list is asked for on every show and a row opens its recipe.
 */
public final class FeedPanel extends MenuScreen implements UpdateListener {
	private ItemList list;
	private int feedType;

	public FeedPanel(AbstractCookbookMIDlet midlet) {
		super(midlet);
		list = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		setCommandLabels(new String[] {"Topp 25", "Veckans mest anv\u00e4nda", "B\u00e4sta betyg"},
				new String[] {"top", "week", "best"});
	}

	/**
	 * data is the feed type as an Integer; a return to the panel keeps the last one.
	 */
	public final void restoreState(String name, Object state, Object data) {
		super.restoreState(name, state, data);
		if (data instanceof Integer) {
			feedType = ((Integer) data).intValue();
		}
	}

	public final void onShow() {
		super.onShow();
		rightLabel = currentPanelName;
		list.setItems(new LayoutItem[] {ClassRegistry.messageItem(Settings.pleaseWaitText)});
		focus(list);
		midlet.pageLoader.requestTopRecipes(Settings.imageUrl, feedType, this, null);
	}

	/**
	 * The reply has come: the rows the feed manager built from it.
	 */
	public final void onSkip() {
		LayoutItem[] rows = new LayoutItem[midlet.pageLoader.recipes.size()];
		midlet.pageLoader.recipes.copyInto(rows);
		list.setItems(rows);
		layout();
		GekkoMIDlet.repaintCurrent();
	}

	public final void onUpdateRequested() {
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
