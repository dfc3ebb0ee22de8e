/*
 * Shows one meal on tabs and rebuilds the visible widgets from the static currentMeal and
 * selectedTab each time onShow runs. restoreState takes the meal passed as data. The soft keys 2
 * and 5, and taps above the content area, move between tabs by reopening the session panel named
 * after the tab. onAction toggles the favourite row or starts the picture download. That download
 * shows a download panel, may ask pageLoader for the feed version, and requests the image with
 * this screen as listener, to which onReply and onVersionReply respond. Built with offline true,
 * the screen creates no widgets and leaves most of the work to MenuScreen.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * Meal detail screen with the tabs mealinfo, mealing, mealins and mealpic. currentMeal and
 * selectedTab are static, so they carry over to the next screen instance.
 */
public class MealScreen extends MenuScreen implements UpdateListener {
	/**
	 * Starts true for each instance and is set false only by onVersionReply.
	 */
	public boolean autoRefresh = true;
	public EditableField infoField;
	public EditableField countField;
	public ItemList resultList;
	public EditableField extraField;
	public LayoutItem2 picField;
	public ScrollingItem picView;
	public ChoiceItem addFavouriteItem;
	public ChoiceItem removeFavouriteItem;
	public static Meal currentMeal;
	public static boolean enabled = true;
	public static int selectedTab = 0;
	public boolean offline = false;
	public IndexedCommand[] normalMenu;
	public IndexedCommand[] classicMenu;

	/**
	 * With offline true, initComponents is skipped and every widget field stays null.
	 * restoreState, onShow, onAction, updateMenu and onHide then do only the superclass work.
	 */
	public MealScreen(AbstractCookbookMIDlet midlet, boolean offline) {
		super(midlet, false);
		this.offline = offline;
		if (!offline)
			initComponents();
	}

	private void initComponents() {
		infoField = (EditableField) createItem(ClassRegistry.getEditableFieldClass(),
				midlet.primaryScreen);
		picView = (ScrollingItem) createItem(MealScreenBase.getPictureType(), null);
		countField = (EditableField) createItem(ClassRegistry.getEditableFieldClass(),
				midlet.quaternaryScreen);
		picField = (LayoutItem2) createItem(MealScreenBase.getMessageType(), midlet.senaryScreen);
		resultList = (ItemList) createItem(MealScreenBase.getListClass(),
				midlet.primaryScreen);
		extraField = (EditableField) createItem(ClassRegistry.getEditableFieldClass(),
				midlet.quaternaryScreen);
		normalMenu = MenuScreen.concatItems(
				MealScreenBase.getDefaultChildren(),
				new IndexedCommand[] { midlet.addFavouriteCommand,
						midlet.aboutCommand, midlet.tellFriendCommand });
		classicMenu = MenuScreen.concatItems(
				MealScreenBase.getDefaultChildren(),
				new IndexedCommand[] { midlet.removeFavouriteCommand,
						midlet.aboutCommand, midlet.tellFriendCommand });
		addFavouriteItem = midlet.renderer.createView(
				midlet.config.addFavouriteLabel, null, null);
		removeFavouriteItem = midlet.renderer.createView(midlet.config.removeFavouriteLabel,
				null, null);
		// The first array uses the same tab names that onShow and onAction compare with.
		setCommandLabels(new String[] { "mealinfo", "mealing",
				"mealins", "mealpic" }, new String[] {
				"minfo", "ming", "mealins", "mealpic" });
	}

	public MealScreen(AbstractCookbookMIDlet midlet) {
		super(midlet, false);
		initComponents();
	}

	public void restoreState(String name, Object state,
			Object data) {
		super.restoreState(name, state, data);
		if (offline)
			return;
		// A null data keeps the previous meal and tab, while a new Meal resets to the first
		// tab. Either way currentMeal must be non-null for mealOpened.
		if (data != null) {
			currentMeal = (Meal) data;
			System.out.println(currentMeal.mealName);
			selectedTab = 0;
		}
		midlet.incrementUsage(currentMeal.mealId);
	}

	public void onShow() {
		super.onShow();
		if (offline)
			return;
		// The tab name is read before resetItems hides every tab widget, and only the branch for
		// that name makes its widgets visible again.
		String currentType = midlet.renderer.getMealName(selectedTab);
		resetItems();
		rightLabel = currentMeal.mealName;
		infoField.leftInset = MealScreenBase.getSideInset();
		infoField.rightInset = MealScreenBase
				.getSideInset();
		countField.leftInset = MealScreenBase.getSideInset();
		countField.rightInset = MealScreenBase
				.getSideInset();
		countField.active = false;
		extraField
				.leftInset = MealScreenBase.getSideInset();
		extraField.rightInset = MealScreenBase
				.getSideInset();
		// The header field shows the meal name wrapped in b tags, and only when the renderer is
		// enabled and the name is non-null.
		if (midlet.renderer.isEnabled() && rightLabel != null) {
			infoField.visible = true;
			infoField.text = (new StringBuffer("<b>"))
					.append(rightLabel).append("</b>")
					.toString();
			infoField.active = false;
		} else {
			infoField.visible = false;
		}
		if (currentType.equals("mealinfo")) {
			extraField.visible = true;
			extraField.text = currentMeal.description;
			focus(extraField);
		} else if (currentType.equals("mealing")) {
			countField.visible = true;
			countField.text = midlet.config.recipesLabel;
			resultList.visible = true;
			// The favourite row goes in at index 0, above the ingredient rows, and is selected
			// first; onHide later swaps that row.
			resultList.setItems(currentMeal.getItems());
			if (midlet.isFavourite(currentMeal
					.toRecord()))
				resultList.insertItem(removeFavouriteItem, 0);
			else
				resultList.insertItem(addFavouriteItem, 0);
			resultList.setSelectedIndex(0);
			focus(resultList);
		} else if (currentType.equals("mealins")) {
			extraField.visible = true;
			extraField.text = currentMeal.ingredients;
			focus(extraField);
		} else if (currentType.equals("mealpic")) {
			// The image width is the screen width less both margins and one cell. On a null result
			// the no-data message is shown instead.
			currentMeal.picture = midlet.pageLoader.getImage(
					Settings.imageUrl, currentMeal.mealId,
					GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin()
							- GekkoMIDlet
									.getRightMargin() - GekkoMIDlet.getCellSize(), 0, this,
					null, false);
			if (currentMeal.picture != null) {
				picView.visible = true;
				picView.icon = currentMeal.picture;
				focus(picView);
			}
			else {
				reset();
				picField.visible = true;
				picField.message = midlet.config.noDataText;
				picField.alignment = 1;
				// Centres the message in the content area and lifts it by the header height.
				// Content 200, frame 20 and header 30 give an offset of 60.
				picField.offsetY = ((contentBottom - contentTop) - picField.getFrameSet()
						.getHeight()) / 2
						- infoField.measureHeight();
				focus(picField);
			}
		}
		title = Labels.title;
		subtitle = Labels.ok;
		hint = Labels.hint;
		leftLabel = Labels.back;
		reset();
		scrollPosition = 0;
	}

	public void onSoftKey(int x, int keyCode) {
		// At the first or last tab the key is swallowed by break rather than passed to the
		// superclass.
		switch (keyCode) {
		case 2:
			if (selectedTab > 0) {
				selectedTab--;
				selectMeal(selectedTab);
				return;
			}
			break;

		case 5:
			// The upper bound is the number of meal names the renderer reports.
			if (selectedTab < midlet.renderer.getMealNames().length - 1) {
				selectedTab++;
				selectMeal(selectedTab);
				return;
			}
			break;

		default:
			super.onSoftKey(x, keyCode);
			break;
		}
	}

	public final void onAction() {
		if (offline) {
			super.onAction();
		} else {
			// On the picture tab, a press on the no-data message retries through startDownload.
			if (current == picField) {
				String currentType;
				if ((currentType = midlet.renderer.getMealName(selectedTab))
						.equals("mealpic"))
					startDownload();
			} else if (current == resultList
					&& (resultList.getSelectedItem() instanceof ChoiceItem)) {
				// The favourite rows are ChoiceItems from renderer.createView. The toggle checks
				// isFavourite with a fresh record, then onHide swaps row 0 to match the new state.
				if (midlet.isFavourite(currentMeal
						.toRecord()))
					midlet.removeFromFavourites(currentMeal
							.toRecord());
				else
					midlet.addToFavourites(currentMeal
							.toRecord());
				onHide();
				super.onAction();
			} else {
				super.onAction();
			}
		}
	}

	public void updateMenu() {
		super.updateMenu();
		if (offline)
			return;
		// A saved meal gets classicMenu with the remove-favourite command; otherwise normalMenu
		// with the add command.
		if (currentMeal.isSaved())
			popupItems = classicMenu;
		else
			popupItems = normalMenu;
		return;
	}

	/**
	 * onShow reads the static selectedTab, so it must be set before the next screen is shown.
	 */
	private void selectMeal(int index) {
		selectedTab = index;
		((GekkoMIDlet) midlet).session.truncateStack(-1);
		((GekkoMIDlet) midlet).session.show(midlet.renderer.getMealName(index));
	}

	private void resetItems() {
		resultList.visible = false;
		countField.visible = false;
		extraField.visible = false;
		picField.visible = false;
		picView.visible = false;
	}

	public static int getSelectedIndex() {
		return selectedTab;
	}

	/**
	 * Shows the update panel only when pageLoader returns a version record flagged as new; a null
	 * reply does nothing here.
	 */
	public final void checkUpdate() {
		MessageInfo alertInfo;
		if ((alertInfo = midlet.pageLoader.requestFeedVersion(
				Settings.imageUrl, GekkoMIDlet.getAppVersion(), this,
				null)) != null && alertInfo.isNew)
			((GekkoMIDlet) midlet).session.show("update",
					alertInfo);
	}

	private void startDownload() {
		((GekkoMIDlet) midlet).session.show("download",
				null, false);
		System.out.println(new StringBuffer("MEALID:")
				.append(currentMeal.mealId).toString());
		// Once onVersionReply finds nothing new, autoRefresh stays false and later downloads
		// skip this check.
		if (autoRefresh)
			checkUpdate();
		// Unlike onShow and onReply, this request uses the getImage overload without the trailing
		// boolean.
		currentMeal.picture = midlet.pageLoader.getImage(
				Settings.imageUrl, currentMeal.mealId,
				GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin()
						- GekkoMIDlet
								.getRightMargin() - GekkoMIDlet.getCellSize(), 0, this,
				null);
	}

	/**
	 * Requests the image again with the same width, then goes back in the session unless the
	 * current screen is the panel named error.
	 */
	public void onReply() {
		currentMeal.picture = midlet.pageLoader.getImage(
				Settings.imageUrl, currentMeal.mealId,
				GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin()
						- GekkoMIDlet
								.getRightMargin() - GekkoMIDlet.getCellSize(), 0, this,
				null, false);
		if (!GameScreen.currentScreen.isPanel("error"))
			((GekkoMIDlet) midlet).session.goBack();
	}

	/**
	 * When the reply holds a new version, the update panel is shown and no image is requested.
	 * Otherwise autoRefresh is cleared and the image request repeats.
	 */
	public void onVersionReply() {
		MessageInfo alertInfo;
		if ((alertInfo = midlet.pageLoader.requestFeedVersion(
				Settings.imageUrl, GekkoMIDlet.getAppVersion(), this,
				null)) != null && alertInfo.isNew) {
			((GekkoMIDlet) midlet).session.show("update",
					alertInfo);
			return;
		} else {
			autoRefresh = false;
			currentMeal.picture = midlet.pageLoader.getImage(
					Settings.imageUrl, currentMeal.mealId,
					GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin()
							- GekkoMIDlet
									.getRightMargin() - GekkoMIDlet.getCellSize(), 0, this,
					null);
			return;
		}
	}

	public final void onPointerPressed(int x, int y) {
		// Taps above contentTop go to the tab strip, where renderer.tabAt maps the point to an
		// index. A tap on the current tab, or outside 0 to the tab count minus one, is ignored.
		if (y < contentTop) {
			int index;
			if ((index = midlet.renderer.tabAt(x, y,
					selectedTab)) != selectedTab
					&& index < midlet.renderer.getMealNames().length
					&& index >= 0)
				selectMeal(index);
		} else {
			super.onPointerPressed(x, y);
			return;
		}
	}

	/**
	 * Only the ingredients tab has the favourite row, so row 0 is removed and replaced with the
	 * row that matches the current favourite state.
	 */
	public void onHide() {
		super.onHide();
		if (offline)
			return;
		String selectedType;
		if ((selectedType = midlet.renderer.getMealName(selectedTab))
				.equals("mealing")) {
			resultList.removeItem(0);
			if (midlet.isFavourite(currentMeal
					.toRecord()))
				resultList.insertItem(removeFavouriteItem, 0);
			else
				resultList.insertItem(addFavouriteItem, 0);
		}
	}
}
