/*
 * Shows one meal across tabs, rebuilding the visible panel in onShow from the current meal and
 * caching each built piece until restoreState hands in a new meal or an image reply arrives. The
 * picture comes from the page loader, with this screen as the callback. onVersionReply either
 * opens the update panel or loads the image. onReply stores the image, drops the panel caches and
 * redraws. updateMenu picks one of four popups from the meal's saved and favourite state, and
 * onSoftKey refreshes it before each soft key is handled.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Meal detail screen with three tabs, chosen through selectedTab: "mealinfo", "mealing" and
 * "mealins". Built panels and texts are cached per meal.
 */
public final class RecipeScreen extends MealScreen {
	private ItemList gradePanel;
	/**
	 * Copies of the rows built for the ingredient tab, reused by later shows until a new meal or
	 * an image reply clears them.
	 */
	private ItemList mealPanelCache;
	private ItemList gradePanelCache;
	/**
	 * Tab texts built on the first show of their tab and cleared only when a new meal arrives.
	 */
	private String mealInsCache;
	private String infoCache;
	/**
	 * Popup for a saved meal that is not a favourite; it differs from normalMenu only in offering
	 * removal from the shopping list instead of addition.
	 */
	private IndexedCommand[] savedMenu;

	public RecipeScreen(AbstractCookbookMIDlet page) {
		super(page, true);
		mealPanelCache = null;
		gradePanelCache = null;
		mealInsCache = null;
		infoCache = null;
		offline = true;
		resultList = (ItemList) createItem(MealScreenBase.getListClass(), page.primaryScreen);
		gradePanel = (ItemList) createItem(MealScreenBase.getListClass(), page.primaryScreen);
		extraField = (EditableField) createItem(ClassRegistry.getEditableFieldClass(), page.quaternaryScreen);
		normalMenu = MenuScreen.concatItems(new IndexedCommand[] {
			page.myRatingsCommand, page.addShoppingListCommand, page.addFavouriteCommand, page.rateCommand
		}, new IndexedCommand[] {
			page.aboutCommand, page.cancelCommand, page.tellFriendCommand
		});
		savedMenu = MenuScreen.concatItems(new IndexedCommand[] {
			page.myRatingsCommand, page.removeShoppingListCommand, page.addFavouriteCommand, page.rateCommand
		}, new IndexedCommand[] {
			page.aboutCommand, page.cancelCommand, page.tellFriendCommand
		});
		setCommandLabels(new String[] {"mealinfo", "mealing", "mealins", "mealpic"},
				new String[] {"minfo", "ming", "mealins", "mealpic"});
	}

	public final void restoreState(String owner, Object snapshot, Object params) {
		super.restoreState(owner, snapshot, params);
		// A null params keeps the previous meal, tab and caches; only a new meal resets to the
		// first tab and forces every panel and text to be rebuilt.
		if (params != null) {
			currentMeal = (Meal) params;
			selectedTab = 0;
			mealPanelCache = null;
			gradePanelCache = null;
			mealInsCache = null;
			infoCache = null;
		}
	}

	private CachedImage emptyImage() {
		// The placeholder is loaded into the shared image cache once, and later calls return the
		// cached entry.
		if (ClassRegistry.imageCache.get("image_empty") == null) {
			ClassRegistry.imageCache.load("image_empty", "/empty.png");
		}
		return ClassRegistry.imageCache.get("image_empty");
	}

	private LayoutItem buildPictureRow() {
		BaseItem items[] = new BaseItem[1];
		LayoutItem layout = null;
		// This may fill currentMeal.picture, or leave it null while an update check runs, in which
		// case the placeholder icon is used.
		loadRecipeImage();
		if (currentMeal.picture == null) {
			items[0] = new AlignedIcon(emptyImage());
		} else {
			items[0] = new AlignedIcon(currentMeal.picture);
		}
		items[0].alignment = 3;
		layout = new LayoutItem(items);
		layout.gapIndex = 0;
		layout.gapCount = 1;
		layout.setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		layout.setInnerPadding(2, 2, 0, 0);
		layout.style = 1;
		layout.visible = false;
		return layout;
	}

	private LayoutItem buildRatingRow() {
		Integer grade = null;
		// A meal with no rating known to the page loader shows zero filled icons.
		if ((grade = midlet.pageLoader.getRate(currentMeal.mealId)) == null) {
			grade = new Integer(0);
		}
		return buildGradeRow("Betyg", grade.intValue(), false);
	}

	private LayoutItem buildGradeRow(String title, int value, boolean isUser) {
		BaseItem items[] = new BaseItem[6];
		CachedImage off_img = null, on_img = null;
		LayoutItem data = null;

		// The flag only chooses which pair of images from the renderer's state store marks filled
		// and empty positions.
		if (isUser) {
			on_img = midlet.renderer.stateStore.get("grade1");
			off_img = midlet.renderer.stateStore.get("grade0");
		} else {
			on_img = midlet.renderer.stateStore.get("userGrade1");
			off_img = midlet.renderer.stateStore.get("userGrade0");
		}

		items[0] = new MarqueeText(title);
		items[0].alignment = 6;
		items[0].setInnerPadding(0, 0, 0, 0);
		items[0].priority = 0;

		// Icons one to five are filled up to value: for value 3, icons 1 to 3 use on_img and icons
		// 4 and 5 use off_img; 0 leaves all empty and anything above 5 fills all.
		for (int i = 1; i < 6; i++) {
			if (i <= value) {
				items[i] = new AlignedIcon(on_img);
			} else {
				items[i] = new AlignedIcon(off_img);
			}
			items[i].setInnerPadding(0, 0, 0, 0);
			items[i].priority = i + 1;
		}
		data = new LayoutItem(items);
		data.setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		data.setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 4);
		data.style = 0;
		data.visible = false;
		return data;
	}

	private LayoutItem buildMyGrade() {
		int my_grade = 0;
		StoredItem p = null;
		// The first recent-page entry whose name equals the meal id supplies the user's grade from
		// its flags; with no match the grade stays 0.
		for (int j = 0, size = midlet.recentPages.size(); j < size; j++) {
			p = (StoredItem) midlet.recentPages.elementAt(j);
			if (currentMeal.mealId.equals(p.name)) {
				my_grade = p.flags;
				break;
			}
		}
		return buildGradeRow("Mitt betyg", my_grade, true);
	}

	private LayoutItem buildMessage(String txt) {
		String str;
		// Until a picture is loaded, the given text is replaced by a fixed loading notice; both
		// are wrapped in bold white markup.
		if (currentMeal.picture == null) {
			str = "<b><c 0xffffff>Recept laddas ...</c></b>";
			return buildTextPanel(str);
		} else {
			str = (new StringBuffer("<b><c 0xffffff>")).append(txt).append("</c></b>").toString();
		}
		return buildTextPanel(str);
	}

	private LayoutItem buildTextPanel(String text) {
		BaseItem items[] = new BaseItem[1];
		LayoutItem item = null;

		items[0] = new TextLabel(text);
		items[0].alignment = 6;
		items[0].setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		items[0].priority = 0;

		// Anonymous subclass so this panel paints a solid filled rectangle behind its text.
		item = new LayoutItem(items) {
			public final void paintBackground(Graphics g, int x, int y, int width, int height) {
				g.setColor(0x8000);
				g.fillRect(x, y, width, height);
			}

		};
		item.setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		item.setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
		item.style = 0;
		item.visible = false;
		return item;
	}

	public final void onShow() {
		super.onShow();
		String scr_id = ClassRegistry.screenName(selectedTab);
		// All three panels are hidden first, so a tab id that matches no branch, such as the
		// picture tab, shows none of them.
		resetPanels();
		rightLabel = currentMeal.mealName;
		extraField.leftInset = 15;
		extraField.rightInset = 15;
		if (scr_id.equals("mealinfo")) {
			extraField.visible = true;
			if (infoCache == null) {
				// String.valueOf turns null ingredients into the text null rather than throwing.
				infoCache = (new StringBuffer(String.valueOf(currentMeal.ingredients))).append("<br>")
                        .toString();
			}
			extraField.text = infoCache;
			extraField.itemCount = 1;
			focus(extraField);
		} else if (scr_id.equals("mealing")) {
			resultList.visible = true;
			// Reusing the cached rows skips reloading the image and rebuilding the message.
			if (mealPanelCache != null) {
				resultList.setItems(mealPanelCache.items);
			} else {
				LayoutItem p[] = {
					buildPictureRow(), buildMessage(currentMeal.mealName)
				};
				resultList.setItems(p);
				mealPanelCache = new ItemList();
				mealPanelCache.style = midlet.primaryScreen;
				mealPanelCache.setItems(p);
			}
			gradePanel.visible = true;
			if (gradePanelCache != null) {
				gradePanel.setItems(gradePanelCache.items);
			} else {
				LayoutItem p[] = {
					buildRatingRow(), buildMyGrade()
				};
				gradePanel.setItems(p);
				gradePanelCache = new ItemList();
				gradePanelCache.style = midlet.primaryScreen;
				gradePanelCache.setItems(p);
				// The grade panel is made inactive only when its rows are first built.
				gradePanel.active = false;
			}
			focus(resultList);
		} else if (scr_id.equals("mealins")) {
			extraField.visible = true;
			if (mealInsCache == null) {
				mealInsCache = buildMealInfoText();
			}
			// The line break is appended on every show, while the cache keeps the text without it.
			extraField.text = (new StringBuffer(String.valueOf(mealInsCache))).append("<br>").toString();
			focus(extraField);
		}
		title = Labels.mealTitle;
		hint = Labels.mealLeft;
		subtitle = Labels.mealCenter;
		leftLabel = Labels.mealRight;
		scrollPosition = 0;
	}

	public final void onSoftKey(int s, int c) {
		// Refreshing first makes the popup match the meal's current saved and favourite state.
		updateMenu();
		super.onSoftKey(s, c);
	}

	private String buildMealInfoText() {
		LayoutItem items[] = currentMeal.getItems();
		StringBuffer sb = new StringBuffer((new StringBuffer(String.valueOf(currentMeal.imageUrl))).append(Messages.listHeading)
                .append("<br>").toString());
		for (int j = 0; j < items.length; j++) {
			try {
				// Entries whose first child is missing or not a MarqueeText throw and are skipped,
				// so the text lists only readable lines.
				sb.append(((MarqueeText) items[j].children[0]).text).append("<br/>");
			} catch (Exception exception) {
			}
		}

		return sb.toString();
	}

	public final void updateMenu() {
		super.updateMenu();
		IndexedCommand i[] = null;
		// Saved plus favourite gets both removal commands; favourite alone keeps adding to the
		// shopping list; saved alone uses savedMenu; otherwise normalMenu. The favourite cases
		// build a new array on each call.
		if (currentMeal.isSaved() && midlet.isFavourite(currentMeal.toRecord())) {
			i = MenuScreen.concatItems(new IndexedCommand[] {
				midlet.myRatingsCommand, midlet.removeShoppingListCommand, midlet.removeFavouriteCommand, midlet.rateCommand
			}, new IndexedCommand[] {
				midlet.aboutCommand, midlet.cancelCommand, midlet.tellFriendCommand
			});
		} else if (midlet.isFavourite(currentMeal.toRecord())) {
			i = MenuScreen.concatItems(new IndexedCommand[] {
				midlet.myRatingsCommand, midlet.addShoppingListCommand, midlet.removeFavouriteCommand, midlet.rateCommand
			}, new IndexedCommand[] {
				midlet.aboutCommand, midlet.cancelCommand, midlet.tellFriendCommand
			});
		} else if (currentMeal.isSaved()) {
			i = savedMenu;
		} else {
			i = normalMenu;
		}
		popupItems = i;
	}

	private void resetPanels() {
		resultList.visible = false;
		gradePanel.visible = false;
		extraField.visible = false;
	}

	// Loads the recipe picture, or checks for an update first when nothing is cached
	private void loadRecipeImage() {
		CachedImage data = null;
		if (autoRefresh && midlet.pageLoader.getVersion(Settings.imageUrl) == null) {
			checkUpdate();
		} else {
			// The width is the screen width less both margins and one cell, for example 240 - 8 -
			// 8 - 16 = 208.
			data = midlet.pageLoader.getImage(Settings.imageUrl, currentMeal.mealId,
					(GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin() - GekkoMIDlet.getRightMargin()) - GekkoMIDlet.getCellSize(), 0,
					this, null);
			currentMeal.picture = data;
		}

	}

	public final void onHide() {
		super.onHide();
		String scr_id = ClassRegistry.screenName(selectedTab);
		// Only the ingredient tab fills resultList, so only then is its first row removed on
		// leaving.
		if (scr_id.equals("mealing"))
			resultList.removeItem(0);
	}

	public final void onReply() {
		CachedImage image = midlet.pageLoader.getImage(Settings.imageUrl, currentMeal.mealId,
				(GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin() - GekkoMIDlet.getRightMargin()) - GekkoMIDlet.getCellSize(),
				0, this, null, false);
		currentMeal.picture = image;
		// While an error panel is showing nothing is redrawn; otherwise the cached rows, which
		// still hold the old picture or loading notice, are dropped so onShow rebuilds them with
		// the new image.
		if (!GameScreen.currentScreen.isPanel("error")) {
			mealPanelCache = null;
			gradePanelCache = null;
			onShow();
			((GekkoMIDlet) midlet).tick();
		}
	}

	public final void onVersionReply() {
		MessageInfo result = midlet.pageLoader.requestFeedVersion(Settings.imageUrl, GekkoMIDlet.getAppVersion(), this, null);
		// A newer version opens the update panel and skips loading the picture.
		if (result != null && result.isNew) {
			((GekkoMIDlet) midlet).session.show("update", result);
			return;
		}
		// Clearing autoRefresh makes later loadRecipeImage calls fetch the image directly instead
		// of checking the version again.
		autoRefresh = false;
		CachedImage image = midlet.pageLoader.getImage(Settings.imageUrl, currentMeal.mealId,
				(GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin() - GekkoMIDlet.getRightMargin()) - GekkoMIDlet.getCellSize(),
				0, this, null);
		currentMeal.picture = image;
	}
}
