/*
 * Menu screen that lists categories grouped under heading labels and opens the chosen category's
 * meals on a background thread. The entries are built once from CategoryList and cached. The
 * scroll position and selected index are saved when a category is opened and restored the next
 * time the screen is shown. restoreState must pass an Integer as its third argument, which selects
 * the title.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.util.Enumeration;
import java.util.Vector;

public final class CategoryScreen extends MenuScreen {
    // Class-specific members.
    private ItemList list;
    private IndexedCommand commands[];
    private int selectedId;
    /**
     * Flattened list cache: null until the first buildEntries call and never rebuilt after that.
     */
    private WeightedItem entries[] = null;
    // Saved scroll position and selection
    private int savedTop = 0;
    private int savedIndex = 0;

    public CategoryScreen(AbstractCookbookMIDlet midlet) {
        super(midlet);
        list = (ItemList)addItem(MealScreenBase.createList(), midlet.primaryScreen);
        setCommandLabels(new String[] {"all_categories"},
                new String[] {"all_cat"});
        commands = concatItems(ClassRegistry.getCommonCommands(),
                new IndexedCommand[] {midlet.aboutCommand, midlet.tellFriendCommand});
    }

    public final void restoreState(String s, Object arg1, Object arg2) {
        super.restoreState(s, arg1, arg2);
        // Throws ClassCastException if arg2 is not an Integer.
        selectedId = ((Integer)arg2).intValue();
    }

    public final void onShow() {
        super.popupItems = commands;
        super.onShow();

        rightLabel = midlet.getTitle(selectedId);
        title = Texts.leftKeyLabel;
        hint = Texts.rightKeyLabel;

        list.setItems(buildEntries());
        focus(list);
        layout();
        // Restores the saved position. The index defaults to 1 rather than 0, which skips the
        // first heading label that buildEntries puts at index 0.
        scrollPosition = (savedTop > 0 ? savedTop : 0);
        list.selectAndScroll(savedIndex > 0 ? savedIndex : 1);
    }

    /**
     * Each category adds one label item followed by one entry per StringPair. The pair's key is
     * parsed as the entry's weight, and a non-numeric key throws NumberFormatException. Two
     * categories with 3 and 2 values give 2+3+2 = 7 items.
     */
    private WeightedItem[] buildEntries() {
        if (entries == null) {
            Vector allEntries = new Vector();
            CategoryList categoryList = new CategoryList();
            for (int i = 0; i < categoryList.categoryNames.length; i++) {
                WeightedItem item = ClassRegistry.createLabel(categoryList.categoryNames[i]);
                allEntries.addElement(item);
                Enumeration values = categoryList.categoryValues[i].elements();
                while (values.hasMoreElements()) {
                    StringPair pair = (StringPair)values.nextElement();
                    allEntries.addElement(ClassRegistry.createEntry(pair.value, Integer.parseInt(pair.key)));
                }
            }
            Enumeration e = allEntries.elements();
            entries = new WeightedItem[allEntries.size()];
            int i = 0;
            while (e.hasMoreElements()) {
                entries[i++] = (WeightedItem)e.nextElement();
            }
        }
        return entries;
    }

    public final void onSelect() {
        if (current == list) {
            // The selected item's weight is the integer key given to createEntry in buildEntries,
            // passed on as the category id.
            openCategory(((WeightedItem)list.getSelectedItem()).weight);
            savedTop = scrollPosition;
            savedIndex = list.selectedIndex;
        } else {
            super.onSelect();
        }
    }

    private void openCategory(final int categoryId) {
        // Shows the wait screen first, then switches screens from a new thread so that onSelect
        // returns before the category screen is shown.
        midlet.session.show(Settings.waitScreen, null, false);

        new Thread() {
            public final void run() {
                GekkoMIDlet midlet = (GekkoMIDlet)getMidlet(CategoryScreen.this);
                midlet.session.show("categoryMeals",
                        new Integer(categoryId));
            }
        }.start();
    }

    /**
     * Static accessor that the anonymous thread uses to reach this screen's midlet field.
     */
    public static AbstractCookbookMIDlet getMidlet(CategoryScreen screen) {
        return screen.midlet;
    }
}
