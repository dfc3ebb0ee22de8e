/*
 * Each show refills the list from midlet.recentPages, or with one no-data message row; selecting a
 * StoredItem row opens the recipe panel with its loaded page.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * "Mina betyg": the recipes the user has rated, newest last, each opening its recipe.
 */
public final class MyRatingsScreen extends MenuScreen {
	private ItemList list;

	public MyRatingsScreen(AbstractCookbookMIDlet midlet) {
		super(midlet);
		list = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);
		setCommandLabels(new String[] {"Mina betyg"}, new String[] {"myra"});
	}

	public final void onShow() {
		super.onShow();
		rightLabel = settings.myRatingsLabel;
		LayoutItem[] rows;
		if (midlet.recentPages.size() > 0) {
			rows = new LayoutItem[midlet.recentPages.size()];
			// copyInto fails unless every entry is a LayoutItem.
			midlet.recentPages.copyInto(rows);
		} else {
			rows = new LayoutItem[] {ClassRegistry.messageItem(settings.noDataText)};
		}
		list.setItems(rows);
		focus(list);
		layout();
	}

	public final void handleSelect() {
		// The no-data row is not a StoredItem, so selecting it falls through to super.
		if (current == list && list.getSelectedItem() instanceof StoredItem) {
			StoredItem item = (StoredItem) list.getSelectedItem();
			((GekkoMIDlet) midlet).session.show(ClassRegistry.recipePanel(), midlet.loadPage(item));
			return;
		}
		super.handleSelect();
	}
}
