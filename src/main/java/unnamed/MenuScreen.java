/*
 * Base for menu-driven screens. It takes the renderer, configuration and catalog from the MIDlet
 * and sets the shared labels from CommonTexts. It maps numbered commands to actions on the open
 * meal or to named panels, and opens a pop-up of IndexedCommands when one has been set. Selection
 * state is two ints that restoreState reads back from an int array.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * Base screen with the shared menu commands and an optional pop-up menu.
 */
public class MenuScreen extends AppContext implements
		DialogResultListener {
	public MealScreenBase itemFactory;
	public Settings settings;
	public CategoryCatalog catalog;
	public RecipeStore recipeStore;
	
	public int selectedIndex = 0;
	public int selectedSub = 0;
	public int viewId;
	public int screenType;
	public int commandSetIndex;

	public IndexedCommand[] popupItems = null;

	public final AbstractCookbookMIDlet midlet;

	public MenuScreen(AbstractCookbookMIDlet midlet, boolean enableInfoMenu) {
		super(midlet);
		this.midlet = midlet;
		itemFactory = midlet.renderer;
		settings = midlet.config;
		catalog = midlet.catalog;
		// CommonTexts values are read once here, so they must be loaded before the screen is
		// built.
		title = CommonTexts.moreLabel;
		hint = CommonTexts.backLabel;
		subtitle = CommonTexts.okLabel;
		leftLabel = CommonTexts.returnLabel;
	}

	public MenuScreen(AbstractCookbookMIDlet midlet) {
		this(midlet, true);
	}

	/**
	 * An int[] data restores selectedIndex from [0] and selectedSub from an optional [1]. Any
	 * other object resets both to 0.
	 */
	public void restoreState(String name, Object state, Object data) {
		super.restoreState(name, state, data);

		int[] savedState = null;

		if (data != null && data instanceof int[]) {
			savedState = (int[]) data;
			selectedIndex = savedState[0];
			if (savedState.length > 1) {
				selectedSub = savedState[1];
			} else {
				selectedSub = 0;
			}
		} else {
			selectedIndex = 0;
			selectedSub = 0;
		}
	}

	public static IndexedCommand[] concatItems(IndexedCommand[] arr1, IndexedCommand[] arr2) {
		// Nulls are counted first so the result has no empty slots, and a null array counts as
		// empty. Example: {a, null, b} and null give {a, b}.
		int nItems = 0;
		if (arr1 != null)
			for (int i = 0; i < arr1.length; i++)
				if (arr1[i] != null)
					nItems++;
		if (arr2 != null)
			for (int i = 0; i < arr2.length; i++)
				if (arr2[i] != null)
					nItems++;

		IndexedCommand[] items = new IndexedCommand[nItems];
		int curNItem = 0;

		if (arr1 != null && arr1.length > 0) {

			for (int i = 0; i < arr1.length; i++) {
				if (arr1[i] != null) {
					items[curNItem] = arr1[i];
					curNItem++;
				}
			}

		}
		if (arr2 != null && arr2.length > 0) {
			for (int i = 0; i < arr2.length; i++) {
				if (arr2[i] != null) {
					items[curNItem] = arr2[i];
					curNItem++;
				}
			}

			return items;
		}

		return items;

	}

	public final void handleCommand(int index) {
		// Indexes 5 and 9, and any outside 1 to 11, fall to default and are only logged. Cases 1
		// to 4 act on MealScreen.currentMeal, so a meal must be open.
		switch (index) {
		case 1:
			// Command 1 adds the open recipe to the shopping list, or removes it when it is there.
			if (!MealScreen.currentMeal.isSaved()) {
				midlet.addPage(MealScreen.currentMeal.toRecord());
				return;
			}
			midlet.removePage(MealScreen.currentMeal.toRecord());
			break;
		case 2:
			midlet.addToFavourites(MealScreen.currentMeal.toRecord());
			break;
		case 3:
			midlet.removePage(MealScreen.currentMeal.toRecord());
			break;
		case 4:
			midlet.removeFromFavourites(MealScreen.currentMeal.toRecord());
			break;
		case 6: // shopping list;
			((GekkoMIDlet) midlet).session
					.show("shoppingPlanner");
			break;
		case 7: // about
			((GekkoMIDlet) midlet).session.show("about");
			break;
		case 8: // tell a friend;
			((GekkoMIDlet) midlet).session.show("tellfriend");
			break;
		case 10: // opt;
			((GekkoMIDlet) midlet).session.show("opt");
			break;
		case 11: // rating;
			((GekkoMIDlet) midlet).session.show("rating");
			break;
		default:
			System.err.println("COMMAND NOT DEFINED (" + index
					+ "), TRY LOCAL");
			break;
		}
	}

	public void onShow() {
		super.onShow();
		// The renderer is initialized on every show, after the base class's own onShow.
		itemFactory.initialize();
	}

	/**
	 * Sets the pop up menu for the current state; the recipe page overrides it.
	 */
	public void updateMenu() {
	}

	public final void setCommandLabels(String[] commandsID,
			String[] labels) {
		// The first pass counts commands that do not already name a panel in the session, so the
		// filtered arrays are sized exactly.
		int nTmp = commandsID.length;
		for (int i = 0; i < commandsID.length; i++) {
			if (((GekkoMIDlet) midlet).session
					.findPanel(commandsID[i])
					 != null) {
				nTmp--;
			}
		}

		String[] commandsIDTmp = new String[nTmp];
		String[] labelsTmp = new String[nTmp];
		int n = 0;
		// Labels are taken by the same index as their IDs, so labels must be at least as long as
		// commandsID. Example: if only the first of two IDs names a panel, the base receives just
		// the second ID and label.
		for (int i = 0; i < commandsID.length; i++) {
			if (((GekkoMIDlet) midlet).session
					.findPanel(commandsID[i])
					 == null) {
				commandsIDTmp[n] = commandsID[i];
				labelsTmp[n] = labels[i];
				n++;
			}
		}
		super.setCommandLabels(commandsIDTmp, labelsTmp);
	}

	public void onSoftKey(int keyCode, int action) {
		// With a pop-up set, action -6 replaces the screen with the popup panel and gives it the
		// items. Every other action, and -6 without a pop-up, goes to the base class.
		if (action == -6 && popupItems != null) {
			((GekkoMIDlet) midlet).session.replaceWith("popup",
					popupItems);
		} else {
			super.onSoftKey(keyCode, action);
		}
	}

	/**
	 * Sets a pop up menu.
	 * 
	 * @param commands
	 */
	public final void setPopup(IndexedCommand[] commands) {
		popupItems = commands;
	}

	public void onDialogResult(Object cmd, int result) {
		// Only result 1 opens the opt panel; other results are ignored.
		if (result == 1)
			((GekkoMIDlet) midlet).session.show("opt");
	}
}
