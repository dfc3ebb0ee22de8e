package unnamed;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

/**
 * Screen implementation for app information and error details.
 */
public final class AboutScreen extends MenuScreen {
  private EditableField detail;
  /**
   * Item list for the about pages.
   */
  public ItemList about;
  private String errorMessage;

  /**
   * Creates the about/error screen.
   * @param midlet midlet instance
   */
  public AboutScreen(AbstractCookbookMIDlet midlet) {
    super(midlet);
    // Both widgets belong to the same screen. onShow makes exactly one of them visible.
    about = (ItemList) createItem(MealScreenBase.getListClass(), midlet.quaternaryScreen);
    detail = (EditableField) createItem(ClassRegistry.getEditableFieldClass(), midlet.quaternaryScreen);
    title = "";
    setCommandLabels(new String[]{"about", "error"}, new String[]{"a", "err"});
  }

  /**
   * Restores error details before showing the screen.
   * @param cmd panel name
   * @param unused auxiliary arg
   * @param so error text, or an array whose second element is the error text
   */
  public final void restoreState(String cmd, Object unused, Object so) {
    super.restoreState(cmd, unused, so);

    // A String sets only the message. An array takes element 1 and sets errorHint, which onSoftKey
    // checks before shutting down. Any other type throws ClassCastException, and other panels keep
    // the previous message.
    if (cmd.equals("error")) {
      if (so instanceof String) {
        errorMessage = (String) so;
      } else {
        Object[] e = (Object[]) so;
        errorMessage = (String) e[1];
        hint = Labels.errorHint;
      }
    }
  }

  /**
   * Builds a padded text row.
   * @param text message text
   * @return the row
   */
  private static LayoutItem makeMessage(String text) {
    BaseItem[] items;
    LayoutItem area;
    (items = new BaseItem[1])[0] = new TextLabel(text);
    items[0].alignment = 6;
    items[0].setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getLeftMargin());
    items[0].priority = 0;
    (area = new LayoutItem(items)).setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
    area.setInnerPadding(2, 2, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
    area.style = 0x0000;
    return area;
  }

  /**
   * Builds the about pages: header text, separator, footer text and logo.
   * @return about rows
   */
  private LayoutItem[] buildPages() {
    // Fixed at four rows. pageCount indexes the next free slot.
    LayoutItem[] pages = new LayoutItem[4];

    int pageCount = 0;
    pages[pageCount++] = makeMessage(settings.aboutText + "<br/>");

    pages[pageCount] = new LayoutItem(new BaseItem[]{new AlignedIcon(new CachedImage(GekkoMIDlet.loadImage("/separatorLine.png")))});
    pages[pageCount].setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
    pages[pageCount].setInnerPadding(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
    pages[pageCount].style = 0x0001;
    // The separator row and the logo row are both marked not visible.
    pages[pageCount++].visible = false;

    pages[pageCount++] = makeMessage(settings.copyrightText + "<br>");

    BaseItem[] arr;
    LayoutItem logoRow = new LayoutItem(arr = new BaseItem[]{
        new AlignedIcon(new CachedImage(GekkoMIDlet.loadImage("/GG_logo.png")))
    });
    arr[0].alignment = 3;
    logoRow.setMargins(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getRightMargin() / 2);
    logoRow.setInnerPadding(0, 0, GekkoMIDlet.getLeftMargin(), GekkoMIDlet.getLeftMargin());
    logoRow.style = 0x0000;
    pages[pageCount++] = logoRow;
    pages[pageCount - 1].visible = false;
    return pages;
  }

  public final void onShow() {
    super.onShow();

    if (isPanel("about")) {
      about.visible = true;
      detail.visible = false;
      about.setItems(buildPages());

      focus(about);
      rightLabel = settings.aboutTitle;
    } else {
      about.visible = false;
      detail.visible = true;
      detail.text = errorMessage;
      rightLabel = "";
      detail.spacingY = MealScreenBase.getSideInset();
      detail.spacingX = MealScreenBase.getSideInset();
      focus(detail);
    }
    layout();
  }

  /**
   * On the error panel, the cancel key shuts down after a fatal error and opens the download panel;
   * other panels use the default handling.
   * @param keyCode key code
   * @param action soft key action
   */
  public final void onSoftKey(int keyCode, int action) {

    // On the error panel only action -7 is handled; every other action is ignored. With the fatal
    // hint, shutdown runs first, then the default handling, and the download panel is still
    // opened.
    if (isPanel("error")) {
      if (action == -7) {
        if (hint.equals(Labels.errorHint)) {
          ((GekkoMIDlet) midlet).shutdown();
        }
        super.onSoftKey(keyCode, action);
        ((GekkoMIDlet) midlet).session.show("download");
        return;
      }
    } else {
      super.onSoftKey(keyCode, action);
    }
  }
}
