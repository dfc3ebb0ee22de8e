/*
 * Abstract factory and painting contract for meal screens: subclasses build the concrete widgets
 * and paint entries, frame, header and footer, while this base supplies the meal panel names,
 * panel matching and lazily cached Class lookups. getMealNames feeds matchesAnyMeal, getMealName
 * and getDefaultMealName, so overriding it changes all three together. The static Class fields are
 * shared by every instance and filled on first use. The stateStore and midlet fields are never
 * assigned in this class.
 */
package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public abstract class MealScreenBase {

	/**
	 * Each cache starts null and is set by its loader only after a successful lookup.
	 */
	public static Class caClass;
	public static Class dmClass;
	public static Class dtClass;
	public static Class asClass;
	public static Class afClass;
	public static Class listClass;
	public static Class pictureClass;
	public static Class messageClass;

	public MealScreenBase() {
	}

	/**
	 * A null panel returns false without calling getMealNames.
	 */
	public final boolean matchesAnyMeal(ContentPanel panel) {
		if (panel == null) {
			return false;
		}

		// Stops at the first name the panel reports as its own, so order matters only for speed,
		// not for the result.
		for (String mealName : getMealNames()) {
			if (panel.isPanel(mealName)) {
				return true;
			}
		}
		return false;
	}

	// Each loader resolves its class by name once and caches it in the matching static field.
	public Class loadCaClass() {
		Class cls = caClass;
		if (cls == null) {
			try {
				cls = Class.forName("ca");
			} catch (ClassNotFoundException e) {
				// Wrapping the checked exception lets callers skip a throws clause. The field
				// stays null, so a later call tries the lookup again.
				throw new NoClassDefFoundError(e.getMessage());
			}

			caClass = cls;
		}
		return cls;
	}

	public Class loadDmClass() {
		Class cls = dmClass;
		if (cls == null) {
			try {
				cls = Class.forName("dm");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			dmClass = cls;
		}
		return cls;
	}

	public static Class loadDtClass() {
		Class cls = dtClass;
		if (cls == null) {
			try {
				cls = Class.forName("dt");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			dtClass = cls;
		}
		return cls;
	}

	public Class loadAsClass() {
		Class cls = asClass;
		if (cls == null) {
			try {
				cls = Class.forName("as");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			asClass = cls;
		}
		return cls;
	}

	public static Class loadAfClass() {
		Class cls = afClass;
		if (cls == null) {
			try {
				cls = Class.forName("af");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			afClass = cls;
		}
		return cls;
	}

	/**
	 * The list widget class, ItemList.
	 */
	public static Class getListClass() {
		Class cls = listClass;
		if (cls == null) {
			try {
				// Class.forName needs the package-qualified name, unlike the bare names used
				// above.
				cls = Class.forName("unnamed.ItemList");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			listClass = cls;
		}
		return cls;
	}

	/**
	 * A new list widget.
	 */
	public static ItemList createList() {
		return new ItemList();
	}

	/**
	 * The picture widget class, ScrollingItem.
	 */
	public static Class getPictureType() {
		Class cls = pictureClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.ScrollingItem");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			pictureClass = cls;
		}
		return cls;
	}

	/**
	 * The message widget class, LayoutItem2.
	 */
	public static Class getMessageType() {
		Class cls = messageClass;
		if (cls == null) {
			try {
				cls = Class.forName("unnamed.LayoutItem2");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			messageClass = cls;
		}
		return cls;
	}

	/**
	 * A new array is built on every call, so a caller that changes the returned array does not
	 * affect later calls. Index 0, "mealinfo", is what getDefaultMealName returns.
	 */
	public String[] getMealNames() {
		return new String[] {
			"mealinfo",
			"mealing",
			"mealins",
			"mealpic"
		};
	}

	public final String getMealName(int index) {
		// With the default list, valid indexes are 0 to 3. Any other index throws
		// ArrayIndexOutOfBoundsException.
		return getMealNames()[index];
	}

	public final String getDefaultMealName() {
		return getMealNames()[0];
	}

	public static int getSideInset() {
		// The side inset always equals the left margin reported by GekkoMIDlet.
		return GekkoMIDlet.getLeftMargin();
	}

	public MealItem createItem(String title) {
		return new MealItem(title);
	}

	public abstract ChoiceItem createView(String title, String alternate, Object data);

	public abstract SingleItemPanel createPanel(String entryName);

	public abstract BaseWidget createForm(String entryName);

	public abstract BasePanel createToggle(String entryName, String key, boolean state);

	public abstract WeightedItem createCounter(String entryName, int value);

	public abstract WeightedItem createLabel(String entryName);

	public abstract StoredItem createGauge(String entryName, String name, int min, int max);

	public abstract StoredItem createSlider(String entryName, String key, int value, int increment, int direction);

	public abstract MealField createField(int anchor, String title, String type, boolean numeric);

	public abstract ItemData createChoice(String type, int imageType, String name);

	public abstract int paintEntry(Graphics graphics, ContentPanel entry, int previous, ViewConfig config);

	public abstract int paintFrame(Graphics graphics);

	public abstract int tabAt(int x, int y, int currentTab);

	public abstract void paintHeader(Graphics graphics, int width, int height);

	public abstract void paintFooter(Graphics graphics, int width, int height);

	public abstract long getDuration();

	public ImageCache stateStore;
	public AbstractCookbookMIDlet midlet;

	public static String joinWithSpace(String line1, String line2) {
		// For example, "Beef" and "Stew" give "Beef Stew". StringBuffer.append writes a null
		// argument as "null", so (null, "Stew") gives "null Stew".
		return new StringBuffer().append(line1).append(" ").append(line2).toString();
	}

	public static String unchanged(String value) {
		return value;
	}

	public static String unchangedText(String value) {
		return value;
	}

	public IndexedCommand[] getChildren() {
		// Returns null rather than an empty array, so callers must check for null before
		// iterating.
		return null;
	}

	public static IndexedCommand[] getDefaultChildren() {
		return null;
	}

	// Hook for subclasses; does nothing by default.
	public void initialize() {
	}

	public boolean isEnabled() {
		return true;
	}

}
