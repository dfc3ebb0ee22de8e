/*
 * Shows the app's start screen: a carousel of four stored recipes above a list of sections plus
 * shopping and planner entries. Entering the panel fills the carousel, showing it fills the list
 * and restores focus, and an action opens a recipe or section through the session navigator. The
 * inCategoryList flag, set in onAction and read in onShow, decides whether the list or the
 * carousel gets focus when the panel returns. getState hands the scroll position and list
 * selection to the navigator so they can be restored on the way back.
 */
package unnamed;

import com.veltenia.arla.MIDlet;
import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Hashtable;

/**
 * Handles the main menu.
 * 
 */
public final class MainMenuPanel extends MenuScreen implements DialogResultListener {
	/**
	 * Carousel of recipe frames; onSoftKey compares the focused item against it to tell whether
	 * focus is in the carousel or the list.
	 */
	private ImageCarousel menuView;

	/**
	 * Frames built on the last carousel refresh, one per slot of the four-slot carousel.
	 */
	private LabelledImage[] menuItems;

	private IndexedCommand[] commands;

	/**
	 * List of section rows whose selectedIndex picks the branch taken in onAction.
	 */
	private ItemList content;

	/**
	 * True after an action on the list, false after opening a recipe from the carousel.
	 */
	private boolean inCategoryList = false;

	/**
	 * Holds the list rows under "LISTITEM" so they are built once per panel instance.
	 */
	private Hashtable itemCache = new Hashtable();

	/**
	 * Create the main menu screen.
	 * 
	 * @param midlet
	 *            the MIDlet this GameScreen is running on
	 */
	public MainMenuPanel(MIDlet midlet) {
		super(midlet);
		// The carousel Class is looked up by name once and kept in the static field, so later
		// instances skip Class.forName.
		Class class_ = imageCarouselClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("unnamed.ImageCarousel");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			imageCarouselClass = class_;
		}
		menuView = (ImageCarousel) createItem(class_, midlet.selectedStyle);
		content = (ItemList) createItem(MealScreenBase.getListClass(), ((AbstractCookbookMIDlet) midlet).primaryScreen);
		setCommandLabels(new String[] { "mainMenu" }, new String[] { "mm" });
		commands = concatItems(null, new IndexedCommand[] {
				((AbstractCookbookMIDlet) midlet).aboutCommand, ((AbstractCookbookMIDlet) midlet).cancelCommand,
				((AbstractCookbookMIDlet) midlet).tellFriendCommand });
		// The constructor ends by naming the owning MIDlet's three commands and taking the right
		// label from the app title.
		rightLabel = settings.appTitle;

	}

	public static Class imageCarouselClass;

	/**
	 * Section rows come first, then the shop and planner rows. With 5 section titles this gives 7
	 * rows: 0 to 4 for the sections, 5 for shop with id 299 and 6 for planner with id 301.
	 */
	private WeightedItem[] buildListItems() {
		if (itemCache.containsKey("LISTITEM")) {
			return (WeightedItem[]) itemCache.get("LISTITEM");
		}
		int sections = TextResources.sectionTitles.length;
		WeightedItem[] items;
		items = new WeightedItem[sections + 2];
		for (int i = 0; i < sections; i++) {
			items[i] = new MainMenuItem(TextResources.sectionTitles[i], i, ClassRegistry.imageCache);
		}
		items[sections] = new MainMenuItem(Messages.shopMenuTitle, 299, ClassRegistry.imageCache);
		items[sections + 1] = new MainMenuItem(Messages.plannerMenuTitle, 301, ClassRegistry.imageCache);
		itemCache.put("LISTITEM", items);
		return items;
	}

	public final void onPanelEnter(String name, Object previous, Object prevData) {
		super.onPanelEnter(name, previous, prevData);

		// Frames are rebuilt on the first entry, when none exist yet, or when the caller passes a
		// Boolean as data. Otherwise the earlier frames are kept.
		if (menuView.frames == null || (prevData instanceof Boolean)) {
			menuItems = new LabelledImage[4];
			for (int i = 0; i < menuItems.length; i++) {
				try {
					StoredItem recipe = (StoredItem) midlet.storedItems.elementAt(i);
					CachedImage icon = ClassRegistry.imageCache.get("icon" + recipe.name);
					menuItems[i] = new LabelledImage(recipe.label, icon, null, null);
				} catch (Exception ex) {
					menuItems[i] = new LabelledImage("Recept laddas ...", null, null, null);
				}
			}
			menuView.setFrames(menuItems);
			menuView.footer = ClassRegistry.imageCache.get("bgTopCorner");
		}
		// The header is fetched on every entry because reload can replace this cached image.
		menuView.header = ClassRegistry.imageCache.get("bgBackground");
	}

	public final void onSoftKey(int type, int which) {
		super.onSoftKey(type, which);
		if (current != menuView) {
			menuView.footer = ClassRegistry.imageCache.get("bgTopCornerGrey");
			if (content.selectedIndex == 0) {
				// With the list's first row selected and the view scrolled past a third of the
				// screen height, the view scrolls back up by one carousel height.
				if (scrollPosition > GekkoMIDlet.getScreenHeight() / 3) {
					int cellSize = menuView.measureHeight();
					scrollBy(-cellSize * 1);
				}
			}
		} else {
			menuView.footer = ClassRegistry.imageCache.get("bgTopCorner");
		}
	}

	public final void onShow() {
		super.onShow();
		viewId = ViewIds.mainMenu;
		popupItems = commands;
		// Setting the items on each show is cheap because buildListItems returns the cached array.
		content.setItems(buildListItems());
		GekkoMIDlet.getCurrentScreen().refreshCommands();
		if (inCategoryList) {
			focus(content);
			// selectedIndex and selectedSub come from the superclass and are restored here as
			// scroll position and list selection. Negative values fall back to 0.
			scrollPosition = selectedIndex > 0 ? selectedIndex : 0;
			content.selectAndScroll(selectedSub > 0 ? selectedSub : 0);
		} else {
			focus(menuView);
		}
	}

	public final void onAction() {
		if (current == menuView) {
			// A placeholder frame has no recipe to open.
			if (menuView.index >= midlet.storedItems.size())
				return;
			StoredItem recipe = (StoredItem) midlet.storedItems.elementAt(menuView.index);
			Meal page = midlet.openPage(recipe);
			((GekkoMIDlet) midlet).session.show("mealing", page);
			inCategoryList = false;
		} else {
			inCategoryList = true;
			focus(content);
			// Each row passes its panel name and a fixed Integer or null as data. Rows beyond 6
			// open a category by their row index.
			switch (content.selectedIndex) {
			case 0:
				// Alla kategorier
				((GekkoMIDlet) midlet).session.show("all_categories", new Integer(298), true);
				break;

			case 1:
				// Topp
				((GekkoMIDlet) midlet).session.show("Topp 25", new Integer(1), true);
				break;

			case 2:
				// Mest använda
				((GekkoMIDlet) midlet).session.show("Veckans mest anv\u00e4nda", new Integer(3), true);
				break;

			case 3:
				// Bästa betyg
				((GekkoMIDlet) midlet).session.show("B\u00e4sta betyg", new Integer(2), true);
				break;

			case 4:
				// Mina betyg
				((GekkoMIDlet) midlet).session.show("Mina betyg", null, true);
				break;

			case 5:
				// Handla
				((GekkoMIDlet) midlet).session.show("categoryMeals", new Integer(299), true);
				break;

			case 6:
				// Planera handleplan
				((GekkoMIDlet) midlet).session.show("shoppingPlanner", null, true);
				break;

			default:
				// vanlig kategori
				openCategoryMeals(content.selectedIndex);
				break;
			}
		}
		super.onAction();
	}

	private void openCategoryMeals(int index) {
		((GekkoMIDlet) midlet).session.show("categoryMeals", new Integer(index));
	}

	public final void onDialogResult(Object dlgId, int result) {
		// Integer dialog ids are swallowed here. Only other ids reach the superclass.
		if (dlgId == null || !(dlgId instanceof Integer)) {
			super.onDialogResult(dlgId, result);
		}
	}

	public final Object getState() {
		// The navigator stores this array as the previous-data slot of this panel's back-stack
		// entry.
		int[] result = { scrollPosition, content.selectedIndex };
		return result;
	}

	public final void reload() {
		// The background is reloaded at the screen width minus one cell, and at the weekly image
		// height plus three lines of the small font, before the panel is re-shown.
		int width = GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getCellSize();
		ClassRegistry.imageCache.remove("bgBackground");
		TextRenderer small = AppContext.defaultConfig.getFontMetric(true);
		ClassRegistry.imageCache.loadScaled("bgBackground", "/thisweekrecipe_bg.png", width, MIDlet.weeklyImageHeight() + small.fontSize * 3);
		menuView.header = ClassRegistry.imageCache.get("bgBackground");
		onShow();
		refresh();

		((GekkoMIDlet) midlet).tick();
	}
}
