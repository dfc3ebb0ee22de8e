package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * Screen implementation for rating selection.
 */
public final class RatingScreen extends MenuScreen implements UpdateListener {
  private ItemList gradeList;

  /**
   * Creates the rating screen.
   * @param midlet midlet instance
   */
  public RatingScreen(AbstractCookbookMIDlet midlet) {
    super(midlet);

    gradeList = (ItemList) createItem(MealScreenBase.getListClass(), midlet.primaryScreen);
    screenType = 0x4;
    title = "Save";
    setCommandLabels(new String[]{"rating"}, new String[]{"ra"});
    rightLabel = "Betyg";
  }

  /**
   * Builds five rows of one to five filled grade icons.
   * @return grade rows
   */
  private LayoutItem[] buildGrades() {

    final CachedImage on;
    final CachedImage off;

    on = midlet.renderer.stateStore.get("grade1");
    off = midlet.renderer.stateStore.get("grade0");

    LayoutItem[] items = new LayoutItem[5];
    // The loops are 1-based: row i has i filled icons followed by 5 minus i empty ones. For
    // example, row 3 is on, on, on, off, off.
    for (int i = 1; i <= items.length; i++) {
      BaseItem[] cells = new BaseItem[5];
      for (int j = 1; j <= 5; j++) {
        if (j <= i) {
          cells[j - 1] = new AlignedIcon(on);
        } else {
          cells[j - 1] = new AlignedIcon(off);
        }
        cells[j - 1].alignment = 6;
        // Each icon is given a width of a quarter of the left margin.
        cells[j - 1].setInnerPadding(0, 0, GekkoMIDlet.getLeftMargin() / 4, 0);
        cells[j - 1].priority = 0;
      }
      items[i - 1] = new ItemRow(cells);
    }
    return items;
  }

  public final void restoreState(String cmd, Object unused, Object so) {
    super.restoreState(cmd, unused, so);
  }

  /**
   * Shows the grade list.
   */
  public final void onShow() {
    super.onShow();
    gradeList.setItems(buildGrades());
    focus(gradeList);
    layout();
  }

  /**
   * Stores the chosen rating on the current meal and sends it.
   */
  public final void onSelect() {
    super.onSelect();
    // Row indexes 0 to 4 map to ratings 1 to 5.
    final int index = gradeList.selectedIndex;
    MealScreen.currentMeal.servings = index + 1;
    StoredItem item = MealScreen.currentMeal.toRecord();

    item.flags = index + 1;
    // The rating is sent as a decimal string. This screen receives the update callback, which does
    // nothing.
    midlet.pageLoader.postRate(Settings.imageUrl, item.name, "" + item.flags, this, null);
    midlet.addRecentPage(item);
  }

  /**
   * Returns to the meal screen.
   */
  public final void onReply() {
    ((GekkoMIDlet) midlet).session.truncateStack(-2);
    ((GekkoMIDlet) midlet).session.show("mealing", MealScreen.currentMeal);
  }

  public final void onVersionReply() {
  }
}
