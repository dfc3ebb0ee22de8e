package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Static entry to the running skin (the MIDlet's MealScreenBase renderer): the rows it makes, its
 * names and commands, and the classes of the input widgets.
 */
public final class ClassRegistry {

    /**
     * The MIDlet's image cache (dataStore), shared with the renderer's stateStore.
     */
    public static ImageCache imageCache;

    public static Class editableFieldClass;
    public static Class dateFieldClass;

    private static MealScreenBase factory() {
        return ((AbstractCookbookMIDlet) ContentPanel.midlet).renderer;
    }

    /**
     * EditableField, looked up once and cached like the other widget classes.
     */
    public static Class getEditableFieldClass() {
        Class cls = editableFieldClass;
        if (cls == null) {
            try {
                cls = Class.forName("unnamed.EditableField");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            editableFieldClass = cls;
        }
        return cls;
    }

    /**
     * DateTimeInputField, the typed input field.
     */
    public static Class getDateFieldClass() {
        Class cls = dateFieldClass;
        if (cls == null) {
            try {
                cls = Class.forName("unnamed.DateTimeInputField");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            dateFieldClass = cls;
        }
        return cls;
    }

    /**
     * The panel name of the recipe tab at index, e.g. 0 is the first tab.
     */
    public static String screenName(int index) {
        return factory().getMealName(index);
    }

    /**
     * The panel a recipe opens on.
     */
    public static String recipePanel() {
        return factory().getDefaultMealName();
    }

    public static IndexedCommand[] getCommonCommands() {
        return factory().getChildren();
    }

    /**
     * A row that opens panel target with value when selected.
     */
    public static ChoiceItem createChoice(String text, String target, Object value) {
        return factory().createView(text, target, value);
    }

    /**
     * A suggestion row: title is the recipe it opens, or null to select by position.
     */
    public static ItemData createCommandItem(String text, int position, String title) {
        return factory().createChoice(text, position, title);
    }

    /**
     * A category row weighted with its id.
     */
    public static WeightedItem createEntry(String name, int id) {
        return factory().createCounter(name, id);
    }

    public static WeightedItem createLabel(String text) {
        return factory().createLabel(text);
    }

    public static MealField createMealField(int ingredientId, String amount, String name, boolean checked) {
        return factory().createField(ingredientId, amount, name, checked);
    }

    /**
     * A row with a message, e.g. that a list is empty.
     */
    public static SingleItemPanel messageItem(String text) {
        return factory().createPanel(text);
    }

    /**
     * A recipe row for the recipe id in data file fileIndex at position.
     */
    public static StoredItem recipeItem(String title, String id, int fileIndex, int position) {
        return factory().createGauge(title, id, fileIndex, position);
    }

    /**
     * The MIDlet's content background between y and y + height.
     */
    public static void fillBackground(Graphics g, int y, int height) {
        ContentPanel.midlet.fillBackground(g, y, height);
    }
}
