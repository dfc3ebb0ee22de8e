package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Meal screen skin for the home screen.
 */
public final class HomeScreen extends MealScreenBase {
  private CachedImage checkedIcon;
  private CachedImage uncheckedIcon;
  public CachedImage bottomBar;
  public CachedImage tabBar;
  private int tick = 0;
  /** Index of the highlighted progress dot. */
  private int dotIndex = 0;
  public int tabHeight = 0;

  /**
   * These class references are filled lazily by the load methods below and shared by all
   * instances.
   */
  public static Class screenClass;
  public static Class panelClass;
  public static Class fieldClass;

  /**
   * Stores the images used by created fields.
   */
  public final void init(CachedImage unused, CachedImage checked, CachedImage unchecked) {
    // setCheckedIcon keeps only its second argument.
    setCheckedIcon(unused, checked);
    this.uncheckedIcon = unchecked;
  }

  /**
   * Stores the second image.
   * @param unused first image, unused
   * @param checked second image
   */
  private void setCheckedIcon(CachedImage unused, CachedImage checked) {
    checkedIcon = checked;
  }

  /**
   * Returns the meal panel names.
   * @return panel names
   */
  public final String[] getMealNames() {
    return new String[]{"mealing", "mealins", "mealinfo"};
  }

  public final ChoiceItem createView(String text, String note, Object extra) {
    return new ViewChoiceItem(text, note, extra);
  }

  public final SingleItemPanel createPanel(String text) {
    return new TextOnlyItem(text);
  }

  public final MealItem createItem(String text) {
    return new RectItem(text);
  }

  public final BaseWidget createForm(String text) {
    return new UnderlinedField(text);
  }

  public final WeightedItem createCounter(String icon, int id) {
    return new ArrowMenu(icon, id, stateStore);
  }

  public final BasePanel createToggle(String text, String note, boolean state) {
    return new MessageDialog(text, note);
  }

  public final MealField createField(int index, String note, String state, boolean number) {
    return new FormItemRow(index, note, state, number, checkedIcon, uncheckedIcon);
  }

  public final StoredItem createGauge(String text, String note, int min, int max) {
    return new ScrollMenu(text, note, min, max);
  }

  /**
   * Paints the bottom bar and returns its height.
   * @param g graphics context
   * @return bar height in pixels
   */
  public final int paintFrame(Graphics g) {
    // Anchored to the bottom edge. The returned height lets the caller reserve that space.
    bottomBar.draw(g, 0, GekkoMIDlet.getScreenHeight() - bottomBar.getHeight(), Graphics.LEFT | Graphics.TOP);
    return bottomBar.getHeight();
  }

  /**
   * Returns the current tab while the position lies inside the tab bar, else the tab under x.
   */
  public final int tabAt(int x, int y, int currentTab) {
    // Inside the tab bar currentTab is returned unchanged. Otherwise the result uses integer
    // division, so x 80 on a 240 px screen gives 1.
    if (y < tabBar.getHeight()) return currentTab;
    return 3 * x / GekkoMIDlet.getScreenWidth();
  }

  /**
   * Paints the current screen's right label centered in the header.
   * @param g graphics context
   * @param font font configuration
   * @param y header height
   */
  private static void drawTitle(Graphics g, ViewConfig font, int y) {
    AppContext.defaultConfig.getFontMetric(true);
    String heading = null;

    // A null or empty right label draws nothing.
    if (GameScreen.currentScreen.rightLabel != null && !GameScreen.currentScreen.rightLabel.equals("")) {
      heading = GameScreen.currentScreen.rightLabel;
    }

    if (heading != null) {
      TextRenderer f;
      f = font.getFontMetric(false);
      // Truncated and centered within the screen width minus the left margin. For example, 240
      // minus 10 gives 230, so a 100 px heading starts at x 65. It is vertically centered at half
      // the header height.
      heading = f.truncate(heading, GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin(), "...");
      f.drawText(g, heading, (GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getLeftMargin()) / 2 - f.stringWidth(heading) / 2, y / 2, Graphics.LEFT | Graphics.VCENTER);
    }
  }

  /**
   * Paints the tab bar, the title and, for meal panels, the three tabs.
   * @param g graphics context
   * @param bounds current panel
   * @param tabSelection index of the selected tab
   * @param font font configuration
   * @return total header height
   */
  public final int paintEntry(Graphics g, ContentPanel bounds, int tabSelection, ViewConfig font) {
    CachedImage button;
    int buttonWidth;

    int skinHeight = tabBar.getHeight();
    tabBar.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

    drawTitle(g, font, skinHeight);

    int buttonHeight = 0;
    if (matchesAnyMeal(bounds)) {
      g.setColor(0x00ffffff);
      // The white strip is sized from "tab1", so all three tabs are expected to share its width.
      g.fillRect(0, skinHeight, stateStore.get("tab1").getWidth() * 3, skinHeight);
      for (int i = 0; i < 3; i++) {
        String key = "tab" + (i + 1);
        // The selected tab uses the "_w" image variant, for example "tab2_w".
        if (i == tabSelection) {
          key += "_w";
        }
        button = stateStore.get(key);

        buttonWidth = button.getWidth();
        buttonHeight = button.getHeight();
        button.draw(g, buttonWidth * i, skinHeight, Graphics.LEFT | Graphics.TOP);
      }
    }

    // buttonHeight stays 0 on non-meal panels, so the header is then just the tab bar.
    tabHeight = skinHeight + buttonHeight;
    return (tabHeight);
  }

  /**
   * Paints the highlight background of a row.
   * @param g graphics context
   * @param y top Y coordinate
   * @param highlight height in pixels
   */
  public final void paintHeader(Graphics g, int y, int highlight) {
    Bootstrap.fillGradient(g, 0, y, GekkoMIDlet.getScreenWidth(), highlight, 5, 16, -1, -1, -1, 0, 0, 100, 0, 1);
  }

  public final ItemData createChoice(String text, int notePos, String note) {
    return new SeparatorItem(text, notePos, note);
  }

  /**
   * Returns the commands for the screen.
   * @return the cancel command
   */
  public final IndexedCommand[] getChildren() {
    return new IndexedCommand[]{((AbstractCookbookMIDlet) GekkoMIDlet.getCurrentScreen().midlet).cancelCommand};
  }

  public final void onHide() {
    tick++;
  }

  public final boolean isEnabled() {
    return false;
  }

  /**
   * Draws four progress dots, highlighting the current one.
   * @param g graphics context
   * @param top top of the area
   * @param bottom bottom of the area
   */
  public final void paintFooter(Graphics g, int top, int bottom) {

    int metricHeight = AppContext.defaultConfig.getFontMetric(false).fontSize;
    int dotSize = metricHeight;

    // Dots are font-sized and spaced two sizes apart. With an 8 px size on a 240 px screen they
    // start at 92, 108, 124 and 140, spanning 92 to 148 around the center.
    int left = GekkoMIDlet.getScreenWidth() / 2 - 3 * dotSize - dotSize / 2;
    int dotSpace = dotSize * 2;
    int height = (top + bottom) / 2 + dotSize / 2;

    for (int i = 0; i < 4; i++) {
      if (dotIndex == i) {
        g.setColor(0x747474);
      } else {
        g.setColor(0x00ffffff);
      }
      g.fillRect(left + i * (dotSpace), height, dotSize, dotSize);
    }
  }

  /**
   * Repaints the content area, advances the progress dot and returns the next tick time.
   */
  public final long getDuration() {
    GekkoMIDlet.getCurrentScreen().markDirty(0, GameScreen.contentTop, GekkoMIDlet.getScreenWidth(), GameScreen.contentBottom - GameScreen.contentTop);
    GekkoMIDlet.repaintCurrent();
    // Cycles 0 to 3 to match the four dots. With 250 ms ticks, a full cycle takes one second.
    dotIndex = (dotIndex + 1) % 4;
    return System.currentTimeMillis() + 250L;
  }

  public final Class loadScreenClass() {
    Class cls = screenClass;
    if (cls == null) {
      try {
        cls = Class.forName("z");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      screenClass = cls;
    }
    return cls;
  }

  public final Class loadPanelClass() {
    Class cls = panelClass;
    if (cls == null) {
      try {
        cls = Class.forName("bf");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      panelClass = cls;
    }
    return cls;
  }

  public final WeightedItem createLabel(String note) {
    return new HeaderBar(note);
  }

  public final Class loadFieldClass() {
    Class cls = fieldClass;
    if (cls == null) {
      try {
        cls = Class.forName("cf");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      fieldClass = cls;
    }
    return cls;
  }

  public final StoredItem createSlider(String note, String handler, int from, int to, int now) {
    return new ScrollMenu(note, handler, from, to, now);
  }
}
