/*
 * Abstract base for a cookbook MIDlet. loadResources builds the settings, renderer and catalog
 * through subclass factory methods, wires them into shared static slots, restores saved state and
 * registers the screens, reporting progress in steps up to 100. Recipe lists come from bundled
 * "/D<i>N.data" index files, single recipes from "/D<n>D.data" detail files, and catalog-only
 * entries from the catalog itself. saveState writes the page lists, favourites, flagged ids and
 * the catalog's arrays into one record, and loadState reads them back in the same order, so the
 * two must change together. writeExtraState writes usage counts either in full or as a top-ten
 * summary.
 */
package com.veltenia.cookbook;

import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.AboutScreen;
import unnamed.ClassRegistry;
import unnamed.CommonTexts;
import unnamed.ContentPanel;
import unnamed.CookbookMenuScreen;
import unnamed.DataFileIndex;
import unnamed.DownloadScreen;
import unnamed.GameScreen;
import unnamed.ImageCache;
import unnamed.IndexedCommand;
import unnamed.Labels;
import unnamed.Meal;
import unnamed.MealScreen;
import unnamed.MealScreenBase;
import unnamed.PanelNavigator;
import unnamed.ProgressScreen;
import unnamed.RecipeFeedManager;
import unnamed.RecipeStore;
import unnamed.SearchScreen;
import unnamed.Settings;
import unnamed.ShoppingPlannerPanel;
import unnamed.StoredItem;
import unnamed.TellFriendScreen;
import unnamed.TextRenderer;
import unnamed.UpdateMenuScreen;
import unnamed.UpdatePanel;
import unnamed.ViewConfig;

/**
 * Subclasses supply createSettings, createRenderer and createCatalog, which loadResources calls in
 * that order, plus onLayout and getTitle.
 */
public abstract class AbstractCookbookMIDlet extends GekkoMIDlet {
	/**
	 * These flags are read only when addCookbookPanels runs at the end of loadResources, so a
	 * subclass must set them before then. showAboutMenu, tellFriendEnabled, helpEnabled and
	 * syncEnabled each gate one optional panel.
	 */
	public boolean showAboutMenu = true;
	public boolean tellFriendEnabled = true;
	public boolean helpEnabled = false;
	public boolean aboutEnabled = false;
	public boolean syncEnabled = false;
	public boolean recipesEnabled = false;
	public boolean favouritesEnabled = false;
	public boolean nutritionEnabled = false;

	/**
	 * A subclass may assign its own store before loadResources; ensureDataStore creates one only
	 * while this is null, then shares it with the renderer and ClassRegistry.
	 */
	public ImageCache dataStore;
	public RecipeFeedManager pageLoader;
	public ViewConfig primaryScreen;
	public ViewConfig secondaryScreen;
	public ViewConfig tertiaryScreen;
	public ViewConfig quaternaryScreen;
	public ViewConfig quinaryScreen;
	public ViewConfig senaryScreen;
	public MealScreenBase renderer;
	public Settings config;
	/**
	 * Also published as Meal.catalog, and loadState overwrites many of its arrays with saved
	 * values.
	 */
	public DataFileIndex catalog;
	/**
	 * This week's recipes shown in the main menu carousel.
	 */
	public Vector storedItems = new Vector();
	/**
	 * Saved first in the record. addPage appends and saves, while removePage drops every entry
	 * with the same name without saving.
	 */
	public Vector pages = new Vector();
	/**
	 * Written last in the record; addRecentPage moves an entry to the end, so the newest is last.
	 */
	public Vector recentPages = new Vector();
	public Vector reservedPages = new Vector();
	/**
	 * Kept unique by name through addToFavourites.
	 */
	public Vector favouritePages = new Vector();
	/**
	 * Holds Integer ids, compared by value; setFlagged keeps them unique.
	 */
	public Vector flaggedIds = new Vector();
	/**
	 * Each element is an Object[] pair of a String name and an Integer count.
	 */
	private Vector usageCounts = new Vector();
	/**
	 * Written first by writeExtraState; readExtraState ignores the rest of a stream whose tag
	 * differs.
	 */
	public static String saveVersion = "MAX2.0";
	public IndexedCommand addShoppingListCommand;
	public IndexedCommand addFavouriteCommand;
	public IndexedCommand removeShoppingListCommand;
	public IndexedCommand removeFavouriteCommand;
	public IndexedCommand aboutCommand;
	public IndexedCommand tellFriendCommand;
	public IndexedCommand cancelCommand;
	public IndexedCommand myRatingsCommand;
	public IndexedCommand rateCommand;

	/**
	 * Optional; while null, loadResources skips every progress update.
	 */
	public ProgressScreen progressReporter;

	/**
	 * Hook with nothing to do by default. loadResources ignores the result and swallows any
	 * Throwable from it.
	 */
	public boolean loadImages() {
		return false;
	}

	/**
	 * Hook run just before the standard panels, so panels added here come first and a "tellfriend"
	 * panel added here stops the default one.
	 */
	public boolean addPanels() {
		return false;
	}

	/**
	 * The order matters: settings come before the commands and feed manager that read their
	 * labels, the catalog exists before loadState fills its arrays, and the renderer exists before
	 * ensureDataStore stores into it.
	 */
	public final void loadResources() {
		if (progressReporter != null) {
			progressReporter.setProgress(10);
		}

		config = createSettings();
		renderer = createRenderer();
		catalog = createCatalog();
		Meal.catalog = catalog;
		renderer.midlet = this;

		if (progressReporter != null) {
			progressReporter.setProgress(20);
		}
		// StoredItem gets its factory here, before loadState rebuilds saved items through
		// StoredItem.readFrom.
		StoredItem.setFactory(renderer);
		if (progressReporter != null) {
			progressReporter.setProgress(30);
		}

		createCommands(config);

		pageLoader = new RecipeFeedManager(
			config.feedSource,
			this);
		if (progressReporter != null) {
			progressReporter.setProgress(40);
		}
		// Restores saved lists and replaces catalog arrays, so it must follow createCatalog.
		loadState();
		if (progressReporter != null) {
			progressReporter.setProgress(50);
		}
		installRenderer(renderer);
		if (progressReporter != null) {
			progressReporter.setProgress(65);
		}

		this.ensureDataStore();
		if (progressReporter != null) {
			progressReporter.setProgress(70);
		}
		// A failure while loading images does not stop startup; progress continues at 80.
		try {
			loadImages();
		} catch (Throwable t) {
		}
		if (progressReporter != null) {
			progressReporter.setProgress(80);
		}
		addPanels();

		if (progressReporter != null) {
			progressReporter.setProgress(90);
		}
		// Runs after addPanels so it can see panels the subclass already added.
		this.addCookbookPanels();
		if (progressReporter != null) {
			progressReporter.setProgress(100);
		}
	}

	/**
	 * Makes the renderer the factory Meal uses.
	 */
	private static void installRenderer(MealScreenBase renderer) {
		Meal.setFactory(renderer);
	}

	/**
	 * The second argument is the command's index; the labels all come from the settings.
	 */
	private void createCommands(Settings config) {
		addShoppingListCommand = new IndexedCommand(config.addShoppingListLabel, 1);
		addFavouriteCommand = new IndexedCommand(config.addFavouriteLabel, 2);
		removeShoppingListCommand = new IndexedCommand(config.removeShoppingListLabel, 3);
		removeFavouriteCommand = new IndexedCommand(config.removeFavouriteLabel, 4);
		new IndexedCommand(config.shoppingListLabel, 6);
		new IndexedCommand(config.newRecipesLabel, 5);
		new IndexedCommand(config.unavailableLabel, 9);
		new IndexedCommand(config.cancelLabel, 0);
		aboutCommand = new IndexedCommand(config.aboutLabel, 7);
		tellFriendCommand = new IndexedCommand(config.tellFriendLabel, 8);

		// Both rating commands exist only when myRatingsLabel is set. Otherwise they stay null.
		if (config.myRatingsLabel != null) {
			myRatingsCommand = new IndexedCommand(config.myRatingsLabel, 11);
			rateCommand = new IndexedCommand(config.rateLabel, 12);
		}
	}

	public abstract Settings createSettings();

	public abstract MealScreenBase createRenderer();

	public abstract DataFileIndex createCatalog();

	public abstract void onLayout();

	/**
	 * Keeps one store shared by the renderer and ClassRegistry.
	 */
	private void ensureDataStore() {
		if (this.dataStore == null) {
			this.dataStore = new ImageCache();
		}
		renderer.stateStore = this.dataStore;
		ClassRegistry.imageCache = this.dataStore;
	}

	/**
	 * Three panels at the start and the search and download panels are always added; the rest
	 * depend on the flags.
	 */
	private void addCookbookPanels() {
		PanelNavigator panelSystem = super.session;
		panelSystem.addPanel(new CookbookMenuScreen(this));
		panelSystem.addPanel(new MealScreen(this));
		panelSystem.addPanel(new UpdatePanel(this));
		if (tellFriendEnabled && !(panelSystem.findPanel("tellfriend") != null)) {
			panelSystem.addPanel(new TellFriendScreen(this));
		}
		if (this.showAboutMenu) {
			panelSystem.addPanel(new AboutScreen(this));
		}
		if (helpEnabled) {
			panelSystem.addPanel(new ShoppingPlannerPanel(this));
		}
		panelSystem.addPanel(new SearchScreen(this));
		panelSystem.addPanel(new DownloadScreen(this));
		if (syncEnabled) {
			panelSystem.addPanel(new UpdateMenuScreen(this));
		}
	}

	public void onLoaded() {
		// Expects a panel registered as "mainMenu" among those added during loadResources.
		super.session.show("mainMenu");
	}

	public final void requestExit() {
		// State is saved before the dialog opens, so it persists whatever the user answers.
		saveState();
		GameScreen.currentScreen.showConfirmDialog(CommonTexts.exitConfirmText, CommonTexts.yesLabel, CommonTexts.noLabel, GekkoMIDlet.padding);
		GekkoMIDlet.setTestMode(true);
	}

	public final int drawHeader(Graphics g, ContentPanel c) {
		// The header is painted for the meal currently selected in MealScreen, and the renderer's
		// return value is passed back.
		int mealId = MealScreen.getSelectedIndex();
		return renderer.paintEntry(g, c, mealId, super.footerTheme);
	}

	/**
	 * Returns 0 without drawing on BlackBerry. Otherwise it paints the frame and places the fitted
	 * labels 4 pixels in from the left and right edges, with their tops one font height above the
	 * screen bottom.
	 */
	public final int drawSoftKeys(Graphics g, ContentPanel c, String kl, String kr) {
		if (GekkoMIDlet.isBlackBerry()) {
			return 0;
		}
		g.setColor(super.headerTheme.getFillColor(true));
		TextRenderer r = super.headerTheme.getFontMetric(false);
		// The font size sets how far above the bottom edge the labels sit.
		int h = r.fontSize;
		int width = renderer.paintFrame(g);

		String[] softKeyLabels = GekkoMIDlet.fitSoftKeyLabels(kl, kr, r);
		int anchor = Graphics.LEFT | Graphics.TOP;
		int pos = 4;

		r.drawText(g, softKeyLabels[0], pos, GekkoMIDlet.getScreenHeight() - h, anchor);

		anchor = Graphics.RIGHT | Graphics.TOP;
		r.drawText(g, softKeyLabels[1], GekkoMIDlet.getScreenWidth() - 4, GekkoMIDlet.getScreenHeight() - h, anchor);
		return width;
	}

	/**
	 * Returns the number of meals in a category, or -1 if loading throws an Exception or runs out
	 * of memory. The loaded items stay in RecipeStore.recipes afterwards.
	 */
	public final int countMeals(int tab) {
		int count = -1;
		try {
			// Drops the previous array before collecting garbage so its memory can be reused by
			// the new one.
			RecipeStore.recipes = null;
			System.gc();

			// A limit of -1 sizes the array from the catalog count; the array is then trimmed to
			// the matches.
			loadMeals(tab, -1);
			count = RecipeStore.recipes.length;
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e2) {
		}
		return count;
	}

	/**
	 * Fills RecipeStore.recipes with the entries of one category from the numbered "N" files, in
	 * file order. A limit above zero caps the array; otherwise its size is the category's count
	 * from the catalog. For example, limit -1 with a catalog count of 12 gives 12 slots, and limit
	 * 5 gives 5. Slots left empty, when fewer entries match, are dropped at the end.
	 */
	private void loadMeals(final int categoryId, int limit) throws Exception, Error {
		System.out.println("loadCategoryMeals  " + categoryId);
		int matchCount = 0;
		int type = catalog.findIndex(categoryId);
		int count = Math.max(limit, catalog.counts[type]);
		if (limit > 0) {
			count = limit;
		}
		System.out.println("MAX MEALS " + count);
		RecipeStore.recipes = null;
		RecipeStore.recipes = new StoredItem[count];

		// Files are read in order 0 up to fileCount, and the loop stops at the first missing file.
		for (int i = 0; i < DataFileIndex.fileCount; i++) {
			DataInputStream in;
			InputStream stream = Thread.currentThread().getClass().getResourceAsStream("/D" + i + "N.data");
			if (stream == null) {
				System.err.println("File not found: /D" + i + "N.data");
				break;
			} else {
				in = new DataInputStream(stream);
			}

			// each file holds a length-prefixed block that is read into memory first
			byte[] block = new byte[in.readInt()];
			in.readFully(block);
			in.close();
			in = new DataInputStream(new ByteArrayInputStream(block));

			try {
				// Each page record is an id, a title, a count of category ids and those ids.
				int numPages = in.readInt();

				for (int j = 0; j < numPages; j++) {
					boolean complete = false;
					String id = in.readUTF();
					String title = in.readUTF();
					int numRelTabs = in.readInt();
					for (int k = 0; k < numRelTabs; k++) {
						int relTab = in.readInt();
						// All category ids are still read after a match so the stream stays
						// aligned on the next record.
						if (!complete) {
							complete = categoryId == relTab;
						}
					}

					if (complete) {
						// Matches beyond the array length are counted but not stored, so
						// matchCount can exceed the length and no trimming happens then.
						if (matchCount < RecipeStore.recipes.length) {
							// The file number i and the entry's position j within that file are
							// passed along with the title and id.
							RecipeStore.recipes[matchCount] = renderer.createGauge(
								title,
								id,
								i,
								j);
						}
						matchCount++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		// Example: 12 slots with 7 matches gives a 7-element array holding the first 7 matches.
		if (matchCount < RecipeStore.recipes.length) {
			StoredItem[] found = new StoredItem[matchCount];
			System.arraycopy(RecipeStore.recipes, 0, found, 0, matchCount);
			RecipeStore.recipes = found;
		}
	}

	public abstract String getTitle(int index);

	/**
	 * Reads one entry from the detail file numbered by meal.sortKey, skipping meal.size entries
	 * before it. Returns null if the file is missing, and a partly filled page if reading fails
	 * midway.
	 */
	public final Meal openPage(StoredItem meal) {
		System.out.println("PAGE ID :" + meal.sortKey);

		Meal page = new Meal(meal.name, this);
		page.mealName = meal.label;
		// cookMinutes gets the entry position and prepMinutes the file number, the same two values
		// used below to find the entry.
		page.cookMinutes = meal.size;
		page.prepMinutes = meal.sortKey;
		page.servings = meal.flags;

		DataInputStream in;
		InputStream stream = Thread.currentThread().getClass().getResourceAsStream("/D" + meal.sortKey + "D.data");
		if (stream == null) {
			System.err.println("File not found: /D" + meal.sortKey + "D.data");
			return null;
		} else {
			in = new DataInputStream(stream);
		}

		try {
			// skip the entries stored before this one in the file
			for (int i = 0; i < meal.size; i++) {
				String itemType = in.readUTF();
				String itemName = in.readUTF();
				int itemVariantCount = in.readInt();
				for (int z = 0; z < itemVariantCount; z++) {
					for (int j = 0; j < 3; j++) {
						in.readInt();
					}
				}
				int itemSubCount = in.readInt();
				for (int z = 0; z < itemSubCount; z++) {
					in.readInt();
				}
			}

			// The target entry holds an image URL, the ingredients text, rows of three ints
			// indexed by the catalog's column constants, and a list of ints.
			page.imageUrl = in.readUTF();

			page.ingredients = in.readUTF();

			int orderCount = in.readInt();
			int[][] orderData = new int[orderCount][];
			for (int i = 0; i < orderData.length; i++) {
				orderData[i] = new int[3];
				orderData[i][DataFileIndex.AMOUNT_COLUMN] = in.readInt();
				orderData[i][DataFileIndex.UNIT_COLUMN] = in.readInt();
				orderData[i][DataFileIndex.NAME_COLUMN] = in.readInt();
			}

			page.itemData = orderData;

			int itemCount = in.readInt();
			int[] itemData = new int[itemCount];
			for (int i = 0; i < itemData.length; i++) {
				itemData[i] = in.readInt();
			}
			page.itemKinds = itemData;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.gc();
		return page;
	}

	/**
	 * Builds a page entirely from the catalog entry whose name matches meal.name, reading no data
	 * file. Its description and ingredients both hold the entry's description text.
	 */
	public final Meal buildCatalogPage(StoredItem meal) {
		Meal page = new Meal(meal.name, this);
		page.mealName = meal.label;
		page.cookMinutes = meal.size;
		page.prepMinutes = meal.sortKey;

		int index = catalog.findEntry(meal.name);
		page.description = catalog.getEntryDescription(index);

		// Both fields are set to -1 after the copies above, replacing them.
		page.prepMinutes = -1;
		page.cookMinutes = -1;

		page.itemKinds = catalog.getEntryKinds(index);

		page.itemData = catalog.getEntryItems(index);

		page.ingredients = catalog.getEntryDescription(index);

		return page;
	}

	/**
	 * A favourite with the same name is kept, and the call then returns without saving; otherwise
	 * the meal is appended and state saved.
	 */
	public final void addToFavourites(StoredItem meal) {
		Enumeration e = favouritePages.elements();
		StoredItem page;
		while (e.hasMoreElements()) {
			page = (StoredItem) e.nextElement();
			if (page.name.equals(meal.name)) {
				return;
			}
		}
		favouritePages.addElement(meal);
		this.saveState();
	}

	/**
	 * Matches by name and does not save, so the caller must call saveState to persist the removal.
	 */
	public final void removeFromFavourites(StoredItem meal) {
		Enumeration e = favouritePages.elements();
		StoredItem page;
		while (e.hasMoreElements()) {
			page = (StoredItem) e.nextElement();
			if (page.name.equals(meal.name)) {
				favouritePages.removeElement(page);
			}
		}
	}

	public final boolean isFavourite(StoredItem meal) {
		Enumeration e = favouritePages.elements();
		StoredItem page;
		while (e.hasMoreElements()) {
			page = (StoredItem) e.nextElement();
			if (page.name.equals(meal.name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Serialises all state into a single record. The sections are pages, the MealScreen flag,
	 * favourites, flagged ids, four catalog string arrays, catalog entries, the tag block and
	 * recent pages, and loadState reads them in exactly this order.
	 */
	public final void saveState() {
		System.out.println("SAVED");
		byte[][] records = new byte[1][];

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);

		try {
			int count = pages.size();
			out.writeInt(count);
			Enumeration e;
			e = pages.elements();
			StoredItem page;
			while (e.hasMoreElements()) {
				page = (StoredItem) e.nextElement();
				page.writeTo(out);
			}
			out.writeBoolean(MealScreen.enabled);
			count = favouritePages.size();
			out.writeInt(count);
			e = favouritePages.elements();
			while (e.hasMoreElements()) {
				page = (StoredItem) e.nextElement();
				page.writeTo(out);
			}

			int fiCount = flaggedIds.size();
			out.writeInt(fiCount);
			e = flaggedIds.elements();
			while (e.hasMoreElements()) {
				Integer id = (Integer)e.nextElement();
				out.writeInt(id.intValue());
			}

			// Each string array is written as its length followed by the strings.
			out.writeInt(catalog.getLiveIngredientNames().length);
			for (int p = 0; p < catalog.getLiveIngredientNames().length; p++) {
				out.writeUTF(catalog.getLiveIngredientNames()[p]);
			}

			out.writeInt(catalog.getLiveQuantities().length);
			for (int p = 0; p < catalog.getLiveQuantities().length; p++) {
				out.writeUTF(catalog.getLiveQuantities()[p]);
			}

			out.writeInt(catalog.getLiveUnits().length);
			for (int p = 0; p < catalog.getLiveUnits().length; p++) {
				out.writeUTF(catalog.getLiveUnits()[p]);
			}

			out.writeInt(catalog.getLiveGroupNames().length);
			for (int p = 0; p < catalog.getLiveGroupNames().length; p++) {
				out.writeUTF(catalog.getLiveGroupNames()[p]);
			}

			// Each entry is an id, a name, a description, an item count with each item written as
			// its kind then three ints, then a category count and the category ints.
			out.writeInt(catalog.getEntryIds().length);
			for (int p = 0; p < catalog.getEntryIds().length; p++) {
				out.writeUTF(catalog.getEntryIds()[p]);
				out.writeUTF(catalog.getEntryName(p));
				out.writeUTF(catalog.getEntryDescription(p));

				out.writeInt(catalog.getEntryItems(p).length);
				for (int r = 0; r < catalog.getEntryItems(p).length; r++) {
					out.writeInt(catalog.getEntryKinds(p)[r]);
					out.writeInt(catalog.getEntryItems(p)[r][0]);
					out.writeInt(catalog.getEntryItems(p)[r][1]);
					out.writeInt(catalog.getEntryItems(p)[r][2]);
				}


				out.writeInt(catalog.getEntryCategories(p).length);
				for (int r = 0; r < catalog.getEntryCategories(p).length; r++) {
					out.writeInt(catalog.getEntryCategories(p)[r]);
				}
			}

			int[] ids = catalog.getIngredientCategories();
			String[] tags = catalog.categoryNames();
			// The tag block is always written, empty or not, as the reader expects it before the
			// recent pages. The reader treats end of stream inside this block as an older record.
			out.writeInt(ids.length);
			for (int p = 0; p < ids.length; p++) {
				out.writeInt(ids[p]);
			}

			out.writeInt(tags.length);
			for (int p = 0; p < tags.length; p++) {
				out.writeUTF(tags[p]);
			}

			int numRecent = recentPages.size();
			out.writeInt(numRecent);
			e = recentPages.elements();
			while (e.hasMoreElements()) {
				page = (StoredItem) e.nextElement();
				page.writeTo(out);
			}

			out.flush();
			records[0] = buffer.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				buffer.close();
			} catch (Exception e) {
			}
		}
		this.writeRecords(records);
	}

	private void loadState() {
		// With no saved record all lists stay as they are and the catalog keeps the arrays from
		// createCatalog.
		byte[][] records = this.readRecords();
		if (records != null) {
			DataInputStream in;
			in = new DataInputStream(new ByteArrayInputStream(records[0]));
			try {
				int numPages = in.readInt();
				for (int i = 0; i < numPages; i++) {
					StoredItem page = StoredItem.readFrom(in);
					pages.addElement(page);
				}
				MealScreen.enabled = in.readBoolean();
				numPages = in.readInt();
				for (int i = 0; i < numPages; i++) {
					StoredItem page = StoredItem.readFrom(in);
					favouritePages.addElement(page);
				}

				int fiCount = in.readInt();
				for (int i = 0; i < fiCount; i++) {
					Integer id = new Integer(in.readInt());
					flaggedIds.addElement(id);
				}

				String[] arr = new String[in.readInt()];
				for (int p = 0; p < arr.length; p++) {
					arr[p] = in.readUTF();
				}
				// The four string arrays are assigned to the catalog as soon as each is read, in
				// the order saveState wrote them.
				catalog.ingredientNames = arr;

				arr = new String[in.readInt()];
				for (int p = 0; p < arr.length; p++) {
					arr[p] = in.readUTF();
				}
				catalog.quantities = arr;

				arr = new String[in.readInt()];
				for (int p = 0; p < arr.length; p++) {
					arr[p] = in.readUTF();
				}
				catalog.units = arr;

				arr = new String[in.readInt()];
				for (int p = 0; p < arr.length; p++) {
					arr[p] = in.readUTF();
				}
				catalog.starredIngredients = arr;

				String[] entryIds = new String[in.readInt()];
				String[] entryNames = new String[entryIds.length];
				String[] entryDescriptions = new String[entryIds.length];
				int[][][] entryItems = new int[entryIds.length][][];
				int[][] entryKinds = new int[entryIds.length][];
				int[][] entryExtras = new int[entryIds.length][];

				for (int p = 0; p < entryIds.length; p++) {
					entryIds[p] = in.readUTF();
					entryNames[p] = in.readUTF();
					entryDescriptions[p] = in.readUTF();

					// Items are read as a kind followed by three ints, matching the per-item order
					// in saveState.
					entryKinds[p] = new int[in.readInt()];
					entryItems[p] = new int[entryKinds[p].length][];
					for (int r = 0; r < entryKinds[p].length; r++) {
						entryKinds[p][r] = in.readInt();
						entryItems[p][r] = new int[]{in.readInt(), in.readInt(), in.readInt()};
					}

					entryExtras[p] = new int[in.readInt()];
					for (int r = 0; r < entryExtras[p].length; r++) {
						entryExtras[p][r] = in.readInt();
					}
				}
				// The entry arrays replace the catalog's only after every entry has been read.
				catalog.recipeCategories = entryExtras;
				catalog.recipeIds = entryIds;
				catalog.recipeNames = entryNames;
				catalog.recipeInstructions = entryDescriptions;
				catalog.recipeIngredients = entryItems;
				catalog.recipeStarredIngredients = entryKinds;

				// End of stream inside the tag block leaves the catalog's tag arrays unchanged.
				try {
					int[] tagIds = new int[in.readInt()];
					for (int p = 0; p < tagIds.length; p++) {
						tagIds[p] = in.readInt();
					}

					String[] tags = new String[in.readInt()];
					for (int p = 0; p < tags.length; p++) {
						tags[p] = in.readUTF();
					}

					catalog.ingredientCategories = tagIds;
					catalog.ingredientCategoryNames = tags;
				} catch (EOFException e1) {
					System.err.println("old RMS version");
				}

				numPages = in.readInt();
				for (int i = 0; i < numPages; i++) {
					StoredItem page = StoredItem.readFrom(in);
					recentPages.addElement(page);
				}
			} catch (Exception e) {
				e.printStackTrace();
				pages = new Vector();
				favouritePages = new Vector();
				recentPages = new Vector();
				flaggedIds = new Vector();
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public final boolean isFlagged(int id) {
		return flaggedIds.contains(new Integer(id));
	}

	public final void addPage(StoredItem meal) {
		pages.addElement(meal);
		this.saveState();
	}

	/**
	 * Removing any earlier copy first keeps one entry per name and puts this one last; state is
	 * then saved.
	 */
	public final void addRecentPage(StoredItem meal) {
		this.removeRecentPage(meal);
		recentPages.addElement(meal);
		this.saveState();
	}

	/**
	 * Matches by name and does not save.
	 */
	public final void removeRecentPage(StoredItem meal) {
		for (int i = 0; i < recentPages.size(); i++) {
			if (((StoredItem) recentPages.elementAt(i)).name.equals(meal.name)) {
				recentPages.removeElementAt(i);
			}
		}
	}

	/**
	 * Walks backwards so removing an element does not shift elements not yet checked; every match
	 * is removed and nothing is saved.
	 */
	public final void removePage(StoredItem meal) {
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (((StoredItem) pages.elementAt(i)).name.equals(meal.name)) {
				pages.removeElementAt(i);
			}
		}
	}

	/**
	 * Pairs read here are appended to usageCounts and do not replace what is already there.
	 */
	public final void readExtraState(DataInputStream in) throws IOException {
		String version = in.readUTF();
		if (!version.equals(saveVersion)) {
			return;
		}
		int numRecipesUsed = in.readInt();
		for (int i = 0; i < numRecipesUsed; i++) {
			Object[] recipe = new Object[]{
				in.readUTF(), new Integer(in.readInt())};
			usageCounts.addElement(recipe);
		}
	}

	/**
	 * With full set every name and count pair is written. Otherwise it writes the ten highest
	 * counts, then every saved page name with its count.
	 */
	public final void writeExtraState(DataOutputStream out, boolean full) throws IOException {
		out.writeUTF(saveVersion);
		if (full) {
			Enumeration e = usageCounts.elements();
			out.writeInt(usageCounts.size());
			Object[] entry;
			while (e.hasMoreElements()) {
				entry = (Object[]) e.nextElement();
				out.writeUTF((String) entry[0]);
				out.writeInt(((Integer) entry[1]).intValue());
			}
		} else {
			// The ten slots start with an empty name and a count of -1, so only the slots filled
			// below pass the "> -1" test and are written.
			Object[][] topTen = new Object[10][];
			for (int i = 0; i < 10; i++) {
				topTen[i] = new Object[]{"", new Integer(-1)};
			}

			Enumeration e = usageCounts.elements();
			Object[] entry;
			while (e.hasMoreElements()) {
				entry = (Object[]) e.nextElement();
				// An entry enters only if its count beats the lowest slot. Example: with eleven
				// names counted 1 to 11 in order, the first ten fill the empty slots, then 11
				// replaces the slot holding 1.
				if (this.getLowestCount(topTen) < ((Integer) entry[1]).intValue()) {
					int lowestIndex = this.findLowestSlot(topTen);
					topTen[lowestIndex] = new Object[]{entry[0], entry[1]};
				}
			}

			// Empty slots are filled in order from the start, so the used slots form a prefix and
			// the first numUsedSlots slots are the ones written.
			int numUsedSlots = 0;
			for (int i = 0; i < topTen.length; i++) {
				if (((Integer) topTen[i][1]).intValue() > -1) {
					numUsedSlots++;
				}
			}
			out.writeInt(numUsedSlots);
			for (int i = 0; i < numUsedSlots; i++) {
				out.writeUTF((String) topTen[i][0]);
				out.writeInt(((Integer) topTen[i][1]).intValue());
			}

			// Pages with no usage entry are written with a count of 0.
			int numPages = pages.size();
			out.writeInt(numPages);
			e = pages.elements();
			StoredItem page;
			while (e.hasMoreElements()) {
				page = (StoredItem) e.nextElement();
				out.writeUTF(page.name);
				out.writeInt(this.getUsageCount(page.name));
			}
		}
	}

	public final void onExit() {
		// Saves before the superclass exit handling runs.
		saveState();
		super.onExit();
	}

	/**
	 * Returns 0 for a name with no entry.
	 */
	public final int getUsageCount(String recipeId) {
		Enumeration e = usageCounts.elements();
		Object[] entry;
		while (e.hasMoreElements()) {
			entry = (Object[]) e.nextElement();
			if (entry[0].equals(recipeId)) {
				return ((Integer) entry[1]).intValue();
			}
		}
		return 0;
	}

	/**
	 * Gives -1 while any slot is empty, so any count of 0 or more enters until all ten are filled.
	 */
	private int getLowestCount(Object[][] elements) {
		return ((Integer) elements[findLowestSlot(elements)][1]).intValue();
	}

	/**
	 * Returns an empty slot, count -1, as soon as the scan reaches one, else the first slot with
	 * the smallest count. With slots 0 to 2 filled and slot 3 empty, the scan moves to slot 3 as
	 * the smallest and returns it on the next pass.
	 */
	private static int findLowestSlot(Object[][] elements) {
		int lowestIndex = 0;
		for (int i = 0; i < elements.length; i++) {
			if (((Integer) elements[lowestIndex][1]).intValue() == -1) {
				return lowestIndex;
			}
			if (((Integer) elements[lowestIndex][1]).intValue() > ((Integer) elements[i][1]).intValue()) {
				lowestIndex = i;
			}
		}
		return lowestIndex;
	}

	/**
	 * Adds the id only if absent and removes it by value; neither branch saves.
	 */
	public final void setFlagged(int id, boolean flagged) {
		Integer key = new Integer(id);
		if (flagged) {
			if (!flaggedIds.contains(key)) {
				flaggedIds.addElement(key);
			}
		} else {
			flaggedIds.removeElement(key);
		}
	}

	public final void incrementUsage(String menuCommand) {
		for (int i = 0; i < usageCounts.size(); i++) {
			Object[] entry = (Object[])usageCounts.elementAt(i);
			if (entry[0].equals(menuCommand)) {
				// Integer values cannot change, so the pair gets a new Integer one higher; a name
				// seen for the first time starts at 1.
				entry[1] = new Integer(((Integer) entry[1]).intValue() + 1);
				return;
			}
		}
		usageCounts.addElement(new Object[]{menuCommand, new Integer(1)});
	}

	/**
	 * With a null or empty prefix the record store name is returned; otherwise the prefix, a colon
	 * and the superclass key, so prefix "uk" gives "uk:" followed by that key.
	 */
	public final String buildSessionKey() {
		if (config.keyPrefix == null || config.keyPrefix.length() == 0) {
			return super.recordStoreName;
		}
		else {
			return config.keyPrefix + ":" + super.buildSessionKey();
		}
	}

	public final Meal loadPage(StoredItem meal) {
		// A sortKey and size both -1 mark an entry with no data file, built from the catalog
		// instead.
		if (meal.sortKey == -1 && meal.size == -1) {
			return this.buildCatalogPage(meal);
		}
		else {
			return this.openPage(meal);
		}
	}
}
