package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Screen implementation for search input and results.
 */
public final class SearchScreen extends MenuScreen {
  private Counter counter;
  private ResizableTextItem inputField;
  private ItemList resultList;
  private LayoutItem[] predictions;
  private String lastSearch = null;
  /**
   * Loaded by name on first construction and cached, so later instances skip the class lookup.
   */
  public static Class counterClass;

  /**
   * Creates the screen with its input field and result list.
   * @param midlet midlet instance
   */
  public SearchScreen(AbstractCookbookMIDlet midlet) {
    super(midlet);

    screenType = 0;
    enabled = false;
    Class cls;
    Counter header;
    try {
      if ((cls = counterClass) == null) {
        try {
          cls = Class.forName("unnamed.Counter");
        } catch (ClassNotFoundException ex) {
          // A missing class surfaces as an unchecked error instead of a checked exception.
          throw new NoClassDefFoundError(ex.getMessage());
        }
        counterClass = cls;
      }
      header = (Counter) cls.newInstance();

      // The first two instantiation exceptions are caught below, so any widget after a failing one
      // stays null.
      counter = (Counter) addItem(header, null);
      inputField = (ResizableTextItem) addItem((Widget) ClassRegistry.getDateFieldClass().newInstance(),
          midlet.quinaryScreen);
      resultList = (ItemList) addItem((Widget) MealScreenBase.getListClass().newInstance(),
          midlet.primaryScreen);
    } catch (InstantiationException ex) {
    } catch (IllegalAccessException ex) {
    }
    title = Labels.searchTitle;
    hint = Labels.searchHint;
    setCommandLabels(new String[] { "popup" }, new String[] { "pop" });
  }

  /**
   * Restores the screen state and rebuilds the prediction rows.
   * @param cmd panel name
   * @param arg auxiliary argument
   * @param data commands to show as rows
   */
  public final void restoreState(String cmd, Object arg, Object data) {
    super.restoreState(cmd, arg, data);
    // data must be an IndexedCommand array. The rows are rebuilt on every restore and handed to
    // the list on the next onShow.
    predictions = buildItems((IndexedCommand[]) data);
  }

  /**
   * Shows the screen and restores the current search text.
   */
  public final void onShow() {
    super.onShow();
    resultList.setItems(predictions);
    focus(resultList);
    // The count left from the last show would push the rows down in the first pass.
    counter.reset();
    layout();

    // Set between two relayout passes: the first lays out the newly added list, the second applies
    // the new count.
    counter.count = GameScreen.contentBottom - contentHeight;

    layout();

    // lastSearch stays null until a search is submitted, so the placeholder shows until then.
    if (lastSearch == null) {
      ((Widget) inputField).text = settings.searchPrompt;
    } else {
      ((Widget) inputField).text = lastSearch;
    }
    updateTitle();

    ((GekkoMIDlet) midlet).tick();
  }

  /**
   * Paints the header, the optional overlay box and the background.
   * @param g graphics context
   * @param left left margin
   * @param top vertical offset
   */
  public final void drawBody(Graphics g, int left, int top) {
    midlet.drawHeader(g, this);

    if (Bootstrap.getDensity() >= 0x4) {
      Bootstrap.drawBox(g, 0, 0, GekkoMIDlet.getScreenWidth(), contentHeight, 0xaa000000, 0, false, true);
    }

    // The fill height is contentHeight minus count. For example, count 20 and contentHeight 60 fill
    // 40 pixels starting at 20.
    ClassRegistry.fillBackground(g, counter.count, contentHeight - counter.count);
  }

  /**
   * Starts a search or opens the selected result, depending on the focused element.
   */
  public final void onSelect() {
    if (current == inputField) {
      // Neither an empty field nor the placeholder text starts a search or replaces lastSearch.
      if (!((DateTimeInputField) inputField).getValue().equals("")
          && !((DateTimeInputField) inputField).getValue().equals(settings.searchPrompt)) {
        lastSearch = ((DateTimeInputField) inputField).getValue();
        ((GekkoMIDlet) midlet).session.show("searchResult", ((DateTimeInputField) inputField).getValue());
      }
    } else if (current == resultList) {
      PanelNavigator.dismissOverlay();
      ItemData item = (ItemData) resultList.getSelectedItem();
      // Rows with a title open a recipe. Rows without one select by their stored position.
      if (item.title != null) {
        PanelNavigator.dismissOverlay();
        ((GekkoMIDlet) midlet).session.openRecipe(item.title);
      } else {
        ((MenuScreen) parentPanel).handleCommand(item.position);
      }
    }
  }

  /**
   * Handles the soft keys for search and selection.
   * @param keyCode key code
   * @param action soft key action
   */
  public final void onSoftKey(int keyCode, int action) {
    switch (action) {
      case -7:
        PanelNavigator.dismissOverlay();
        break;
      case -6:
      case 8:
        if (current == inputField) {
          // For key code 53 the press goes to the field as input. Any other key on these actions
          // submits.
          if (keyCode == 53) {
            ((DateTimeInputField) inputField).handleKeyPress(keyCode, action);
          } else {
            onSelect();
          }
        } else if (current == resultList) {
          onSelect();
        }
        break;
      default:
        super.onSoftKey(keyCode, action);
        break;
    }
    // clear the placeholder text while editing, restore it when the field is left empty
    if (current == inputField && ((DateTimeInputField) inputField).getValue().equals(settings.searchPrompt)) {
      ((Widget) inputField).text = "";
    } else if (current != inputField && ((DateTimeInputField) inputField).getValue().equals("")) {
      ((Widget) inputField).text = settings.searchPrompt;
    }
    updateTitle();
  }

  /**
   * Updates the soft key title based on the current input content.
   */
  private void updateTitle() {
    if (current == inputField) {
      // The title shows the placeholder text only while the focused field holds real input.
      if ((!((DateTimeInputField) inputField).getValue().equals(""))
          && (!((DateTimeInputField) inputField).getValue().equals(settings.searchPrompt))) {
        title = settings.searchPrompt;
      } else {
        title = "";
      }
    } else {
      title = Labels.searchTitle;
    }
  }

  /**
   * Converts command entries into rows for display.
   * @param commands command list
   * @return one row per command
   */
  private LayoutItem[] buildItems(IndexedCommand[] commands) {
    final LayoutItem[] items = new LayoutItem[commands.length];
    for (int i = 0; i < items.length; i++) {
      // One row per command, so an empty array yields no rows.
      items[i] = ClassRegistry.createCommandItem(((Command) commands[i]).getLabel(), commands[i].index, commands[i].label);
    }
    return items;
  }
}
