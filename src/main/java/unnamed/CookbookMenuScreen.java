/*
 * Drives one list widget through three modes: the main menu, a category page and a search result
 * page. restoreState picks the mode from the panel name and takes the category id or the query
 * from the panel data. onShow then fills the list for that mode, sets the title, the hint and the
 * right label, and restores the selection. handleSelect turns a chosen entry into a session call
 * that opens a category panel (the entry's weight is the id), the shopping planner or a recipe
 * panel. Search results are read directly from bundled names files, and onBack rebuilds the
 * favourites list and saves the midlet state.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

// The screen used for the cookbook menu, the category pages and the search results.
// Category ids 299 to 302 stand for the special lists offered on the main menu.
public final class CookbookMenuScreen extends MenuScreen
    implements UpdateListener {

    private static final int STATE_MAIN_MENU = 1;

    private static final int STATE_CATEGORY = 2;

    private static final int STATE_SEARCH = 3;

    /**
     * One of the STATE_ constants, and only restoreState sets it; while it is still 0, onShow
     * matches no case and fills nothing.
     */
    private int state;

    /**
     * The single list added to the primary screen; every mode replaces or inserts into its
     * contents.
     */
    private ItemList menu;

    /**
     * Main menu entries, built in the constructor and reused on each show of the main menu.
     */
    private LayoutItem[] items;

    /**
     * Popup commands for this screen; onShow installs them on every show and clears them for two
     * of the category pages.
     */
    private IndexedCommand[] entries;

    // the category being shown while in STATE_CATEGORY.
    private int categoryId;

    /**
     * Search text from the panel data; searchMeals lowercases it and matches it as a substring of
     * each name.
     */
    private String query;

    /**
     * Copy of selectedIndex taken at the end of onShow; getState returns it together with the
     * list's own selection.
     */
    private int lastSelectedIndex;

    /**
     * Taken from midlet.pageLoader; onSoftKey uses it to request the live feed.
     */
    private RecipeFeedManager feedManager;

    public CookbookMenuScreen(final AbstractCookbookMIDlet midlet) {
        super(midlet);

        // addItem's result is cast back to ItemList so that the modes can call setItems,
        // insertItem and the selection methods on it.
        menu = (ItemList) addItem(MealScreenBase.createList(), midlet.primaryScreen);

        setCommandLabels (new String[] { "mainMenu", "categoryMeals"
            , "searchResult"
            ,"liveCategories", "liveCategory"
            }
            , new String[] { "mm", "c", "s"
            , "lcats", "lcat"
            });

        entries = concatItems(ClassRegistry.getCommonCommands(), new IndexedCommand[] { midlet.aboutCommand
            , midlet.tellFriendCommand });

        feedManager = midlet.pageLoader;

        // the main menu items are built once.
        items =
            buildMainItems();
    }

    /**
     * The panel data must be an Integer for categoryMeals (a null throws on intValue) and a String
     * for searchResult. An unknown panel name leaves the previous state and data unchanged.
     */
    public final void restoreState(String name, Object panelState, Object data) {
        super.restoreState(name, panelState, data);

        if (isPanel("mainMenu"))
            state = STATE_MAIN_MENU;

        else if (isPanel("categoryMeals")) {
            state = STATE_CATEGORY;
            categoryId = ((Integer) data).intValue();
        } else if (isPanel("searchResult")) {
            state = STATE_SEARCH;
            query = (String)data;
        }
    }

    public final void onShow() {
        // Reset on every show, so a null left by the live or favourites page does not carry over
        // to the next page.
        popupItems = entries;
        super.onShow();

        switch (state) {
        case STATE_MAIN_MENU:
            rightLabel = settings.appTitle;
            title = Labels.defaultTitle;
            hint = Labels.mainHint;

            menu.setItems(items);
            break;

        case STATE_CATEGORY:
            rightLabel = midlet.getTitle(categoryId);

            // The live page, and the favourites page when nutrition is enabled, get their own
            // title and no popup commands; onSoftKey also gives these two pages their own -6
            // action.
            if (categoryId == 302) {
                title = settings.downloadLabel;
                popupItems = null;

            } else if (categoryId == 300 && midlet.nutritionEnabled) {
                popupItems = null;
                title = settings.favouritesTitle;

            } else
                title = Labels.defaultTitle;

            hint = Labels.categoryHint;

            // 299 lists the planner pages, 300 the favourites and 302 the live categories. Any
            // other id shows the same full RecipeStore.recipes array, whatever the category.
            if (categoryId == 299)
                menu.setItems(buildPlannerItems());
            else if (categoryId == 300)
                menu.setItems(buildFavouriteItems());
            else if (categoryId == 302)
                menu.setItems(buildLiveCategoryItems());
            else menu.setItems(defaultMeals());

			break;

        case STATE_SEARCH:
            title = Labels.defaultTitle;
            hint = Labels.categoryHint;
            rightLabel = settings.searchTitle;
            // The search is run again on every show, so the results are rebuilt from the files
            // each time.
            searchMeals(query);
			break;
        }

		focus(menu);
        refresh();

        // The list's selection comes back from selectedSub, and falls back to the first entry when
        // selectedSub is zero or negative.
        lastSelectedIndex = selectedIndex;
        menu.selectAndScroll((selectedSub > 0) ? selectedSub : 0);
	}

    /**
     * These softKey -6 branches act only on a category list. On the live list this shows the
     * download panel and asks for the live feed, with this screen as the listener.
     */
    public final void onSoftKey(final int command, final int softKey) {
        // The download panel is shown before the request is sent. The request passes this screen
        // as the listener, and this screen's onReply goes back in the session.
        if (softKey == -6 && state == STATE_CATEGORY && categoryId == 302) {
            ((GekkoMIDlet) midlet).session.show ("download", null, false);

            feedManager.requestRecipe (Messages.liveFeed, this, null);
            return;
        }

        if (softKey == -6 && state == STATE_CATEGORY && categoryId == 300
            && midlet.nutritionEnabled) {
            // The favourites list is not rebuilt here: this class's onBack checks the same state
            // and category id, and it does the rebuild and the save.
            midlet.removeFromFavourites((StoredItem) menu.getSelectedItem());

            // goes back and refreshes the list.
            onBack();
            return;
        }

		// Every other key, and every other page, falls through to the base screen.
		super.onSoftKey(command, softKey);
	}

    /**
     * Handled here only when the list has focus. Main menu entries and sub-categories are
     * WeightedItems whose weight is used as the category id, while recipes on category and search
     * pages are StoredItems.
     */
    public final void handleSelect() {
        if (current == menu) {
            switch (state) {
            case STATE_MAIN_MENU:
                if (menu.getSelectedItem() instanceof WeightedItem) {
                    WeightedItem selected = (WeightedItem) menu.getSelectedItem();
                    // 301 opens the shopping planner instead of a category.
                    if (selected.weight == 301) {
                        ((GekkoMIDlet) midlet).session.show (
                            "shoppingPlanner");
                        return;
                    }
                    openCategory (selected.weight);
                }
                break;

            case STATE_CATEGORY:
                // midlet.loadPage builds the panel data that the recipe panel is shown with.
                if (menu.getSelectedItem() instanceof StoredItem) {
                    StoredItem item = (StoredItem) menu.getSelectedItem();

                    ((GekkoMIDlet) midlet).session
                        .show (ClassRegistry.recipePanel()
                        , midlet.loadPage(item)
                    );
                }

                else if (menu.getSelectedItem() instanceof WeightedItem) {
                    WeightedItem selected = (WeightedItem) menu.getSelectedItem();
                    // Same check as on the main menu, so a 301 entry on a category page also opens
                    // the planner.
                    if (selected.weight == 301) {
                        ((GekkoMIDlet) midlet).session.show (
                            "shoppingPlanner");
                        return;

                    } else openCategory (selected.weight);
                }
                break;

            case STATE_SEARCH:
                if (menu.getSelectedItem() instanceof StoredItem) {
                    StoredItem item = (StoredItem) menu.getSelectedItem();

                    ((GekkoMIDlet) midlet).session
                        .show (ClassRegistry.recipePanel()
                        , midlet.loadPage(item));
                }
                break;
            }

            // A list selection returns here without calling super, even when the item type matched
            // no branch.
            return;
        }

        super.handleSelect();
    }

    /**
     * Counts the enabled optional entries first, so that the fixed categories start after them.
     * Example: with sync and new recipes on and help off, z is 2 and three categories fill slots 2
     * to 4; then 299 goes into slot 0 and 302 into slot 1.
     */
    private WeightedItem[] buildMainItems() {
        int z = 0;
        // the optional entries come first, the fixed categories after them.
        z += (midlet.syncEnabled) ? 1 : 0;
        z += (midlet.helpEnabled) ? 1 : 0;
        z += (midlet.recipesEnabled) ? 1 : 0; 

        WeightedItem[] result =
            new WeightedItem[ CategoryCatalog.categories.length + z];

        for (int i = 0; i < CategoryCatalog.categories.length; i++)
            result[i + z]
                = ClassRegistry.createEntry(CategoryCatalog.categories[i], i);

        // The second pass must test the same flags in the same order as the count; otherwise
        // leading slots stay null or overlap the categories.
        z = 0;
        if (midlet.syncEnabled)
        result[z++] = ClassRegistry.createEntry(settings.shoppingListLabel, 299);
        if (midlet.helpEnabled)
        result[z++] = ClassRegistry.createEntry(settings.shoppingListTitle, 301);
        if (midlet.recipesEnabled)
        result[z++] = ClassRegistry.createEntry(settings.newRecipesLabel, 302);

        return result;
    }

    /**
     * Returns the store's shared array itself, not a copy.
     */
    private static StoredItem[] defaultMeals() {
        return RecipeStore.recipes;
    }

    /**
     * Each element of midlet.pages is cast to StoredItem, so any other element type throws. With
     * no pages, the list holds a single message item.
     */
    private LayoutItem[] buildPlannerItems() {
        int z = midlet.pages.size();

        if (z > 0) {
            LayoutItem[] result = new LayoutItem[z];

            for (int i = 0; i < result.length; ++i) {
                result[i] = (StoredItem) midlet.pages.elementAt(i);
            }

            return result;

        } else {
            LayoutItem[] result = new LayoutItem[1];

            result[0] = ClassRegistry.messageItem (Messages.noPlannerItems);
            return result;
        }
    }

    /**
     * The id is boxed as an Integer, which restoreState unboxes into categoryId.
     */
    private void openCategory(int category) {
        ((GekkoMIDlet) midlet).session
            .show("categoryMeals"
            , new Integer (category));
    }

    /**
     * Reads the names files /D0N.data up to /D(fileCount-1)N.data in turn and does a
     * case-insensitive substring match on each name. Each match is inserted at position 0, so the
     * latest match is shown first; for example, matches from file 1 appear above those from file
     * 0.
     */
    private void searchMeals(final String query) {

        String lowercaseQuery = query.toLowerCase();

        int count = 0;

        // The list is cleared first because results are only inserted, never set.
        menu.setItems (new LayoutItem[] {});

        // one names file per data directory.
        for (int i = 0; i < RecipeData.fileCount; ++i) {
            System.currentTimeMillis();

            InputStream datafile =
                Thread.currentThread().getClass().getResourceAsStream ("/D" + i + "N.data");

            System.currentTimeMillis();
            // A missing file ends the search at once. Matches already inserted stay, and the
            // no-results message is not added even when count is 0.
            if (datafile == null) {
                System.err.println("File not found: /D" + i + "N.data");
                return;
            }

            DataInputStream namesStream = new DataInputStream (datafile);

            try {
                // the names block is length-prefixed and read into memory whole.
                byte[] names = new byte[namesStream.readInt()];
                namesStream.readFully (names);
                namesStream.close();
                namesStream = null;

                // The file stream is already closed, so namesStream now reads the in-memory copy,
                // which the finally block closes.
                namesStream = new DataInputStream (new ByteArrayInputStream (names));

                int nameCount = namesStream.readInt();

                int recipeNumber = 0;

                // Each entry holds a key, the display name, an int count and that many ints.
                while (recipeNumber < nameCount) {
                    String key = namesStream.readUTF();
                    String single = new String(namesStream.readUTF());

                    // skip the values stored after each name.
                    int charSize = namesStream.readInt();
                    for (int charIndex = 0; charIndex < charSize; charIndex++) {
                        namesStream.readInt();
                    }

                    if (single.toLowerCase().indexOf(lowercaseQuery) >= 0) {
                        ++count;

                        // The item records file index i and the name's position recipeNumber
                        // within that file.
                        menu.insertItem (ClassRegistry.recipeItem (new String(single)
                            , key, i, recipeNumber)
                            , 0);
                    }

                    // stop the whole search at 30 results.
                    if (count == 30)
                        return;

                   // Counts every entry read, matched or not, so it stays equal to the entry's
                   // position in the file.
                   recipeNumber ++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    namesStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Asks for a collection after each file, so the names block can be freed before the
            // next one is read.
            System.gc();
        }

        if (count == 0) {
            menu.insertItem (ClassRegistry.messageItem(settings.noSearchResultsText), 0);
        }
    }


    /**
     * Two ints: the screen selection recorded in onShow and the list's current selection.
     */
    public final Object getState() {
        return new int[] { lastSelectedIndex, menu.selectedIndex };
    }

    /**
     * Same pattern as buildPlannerItems, but over favouritePages and with
     * settings.noFavouritesText as the empty message.
     */
    private LayoutItem[] buildFavouriteItems() {
        int z = midlet.favouritePages.size();

        if (z > 0) {
            LayoutItem[] result = new LayoutItem[z];

            for (int i = 0; i < result.length; ++i) {
                result[i] = (StoredItem) midlet.favouritePages.elementAt(i);
            }

            return result;

        } else {
            LayoutItem[] result = new LayoutItem[1];

            result[0] = ClassRegistry.messageItem (settings.noFavouritesText);

            return result;
        }
    }

    /**
     * One recipe item per live category, holding its name, the key at the same index, and -1 for
     * both the file index and the position. When there are none, the list holds the noDataText
     * message.
     */
    private LayoutItem[] buildLiveCategoryItems() {
        if (CategoryCatalog.liveCount() != 0) {
            LayoutItem[] result = new LayoutItem[CategoryCatalog.liveCount()];

            for (int i = 0; i < CategoryCatalog.liveCount(); i++) {
				String displayText = CategoryCatalog.liveName(i);

				result[i] = ClassRegistry.recipeItem(displayText
                    , CategoryCatalog.liveKeys()[i]
                    , -1, -1);
			}

            return result;
        }

        LayoutItem[] result =
            new LayoutItem[1];
        result[0] = ClassRegistry.messageItem (settings.noDataText);
        return result;
	}

    public final void onVersionReply() {

    }

    /**
     * Goes back in the session; the live feed request in onSoftKey passes this screen as its
     * listener.
     */
    public final void onReply() {
        ((GekkoMIDlet) midlet).session.goBack();
    }

    public final void onBack() {
        super.onBack();

		// Only on the favourites list: refreshes it after a removal and saves the midlet state.
		if (state == STATE_CATEGORY && categoryId == 300) {
            // Rebuilt after super.onBack, so a favourite removed in onSoftKey no longer appears.
            menu.setItems(buildFavouriteItems());

            midlet.saveState();
        }
    }
}
