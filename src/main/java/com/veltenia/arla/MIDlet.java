/*
 * Sets up a cookbook MIDlet on top of AbstractCookbookMIDlet. The constructor sets feature flags,
 * and the overridden hooks load images, register panels, build the bottom and tab bar renderer,
 * build view styles and paint the wait and background screens. A weekly set of recipeCount recipes
 * is kept: onLoaded asks isDateFresh whether the date in "GG_DATE" is under seven days old, and if
 * not, storeDate writes the current time and fetchWeeklyImages picks random recipe data files,
 * saves them to "GG_RANDOM" and requests their images with this object as listener. onReply then
 * saves and reloads the recipes. Each record store method switches the shared recordStoreName to
 * its own store and restores the previous name afterwards.
 */
package com.veltenia.arla;

import com.veltenia.cookbook.AbstractCookbookMIDlet;
import com.veltenia.midlet.GekkoMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import unnamed.AppContext;
import unnamed.Bootstrap;
import unnamed.CachedImage;
import unnamed.CategoryList;
import unnamed.CategoryScreen;
import unnamed.ContentPanel;
import unnamed.DataFileIndex;
import unnamed.FeedPanel;
import unnamed.GameScreen;
import unnamed.HomeScreen;
import unnamed.MainMenuPanel;
import unnamed.RecipeScreen;
import unnamed.MealScreenBase;
import unnamed.PanelNavigator;
import unnamed.RatingScreen;
import unnamed.MyRatingsScreen;
import unnamed.RecipeIngredients;
import unnamed.RecipeListScreen;
import unnamed.RecipeStore;
import unnamed.Settings;
import unnamed.SplashScreen;
import unnamed.StoredItem;
import unnamed.MealScreen;
import unnamed.TextRenderer;
import unnamed.TextResources;
import unnamed.UpdateListener;
import unnamed.ViewConfig;

public class MIDlet extends AbstractCookbookMIDlet implements UpdateListener
{
  /**
   * Built in onLayout from defaultConfig, with its own bounds.
   */
  public ViewConfig selectedStyle;
  /**
   * Returned by createRenderer and kept so that onSizeChanged can rescale its bottomBar and tabBar
   * images; fillBackground also reads its tabHeight.
   */
  private HomeScreen bottomBar = new HomeScreen();
  /**
   * Number of weekly recipes picked, saved and loaded; saveRecipes reads storedItems elements 0 to
   * recipeCount-1, so it needs at least that many.
   */
  private int recipeCount = 4;

  /**
   * The recordStoreName set here is the default that storeDate, isDateFresh, loadRecipes and
   * saveRecipes switch back to after using their own store.
   */
  public MIDlet() {
    GekkoMIDlet.appVersion = "4.0";
    recordStoreName = "ARLA";
    GekkoMIDlet.shadowColor = -1;
    GekkoMIDlet.alertColor = 7631988;
    showAboutMenu = true;
    helpEnabled = true;
    syncEnabled = true;
    aboutEnabled = false;
    nutritionEnabled = true;
    
  }

  public final void fillBackground(Graphics g, int top, int height)
  {
    g.setColor(14342874);
    g.fillRect(0, top, GekkoMIDlet.getScreenWidth(), height);
   
    // The gradient strip is drawn only on a MealScreen; the screen is cast to AppContext for its
    // view width, and any exception is printed rather than stopping the paint.
    if ((GameScreen.currentScreen instanceof MealScreen))
    {
      try
      {
        // Strip height is contentTop plus tabHeight plus 10, e.g. contentTop 30 and tabHeight 20
        // give 60.
        int i = this.bottomBar.tabHeight + 10;
        int gradientEnd = 100; 
        // With a left margin of 40 the strip starts at x=10 and its width is the view width minus
        // 10 minus a quarter of the right margin.
        int bar_width = GekkoMIDlet.getLeftMargin() / 4;
        int bar_start = GekkoMIDlet.getLeftMargin() / 4;
        int gradientStart = 0;
        int offset = 0;
Bootstrap.fillGradient(g, bar_start, 0, ((AppContext)GameScreen.currentScreen).getViewWidth() - bar_width - GekkoMIDlet.getRightMargin() / 4, GameScreen.currentScreen.contentTop + i, 0, 48, -1, -1, -1, gradientStart, offset, gradientEnd, 12632256, 1);
      }
      catch (Exception e)
      {
        System.out.println("Errror" + e.getMessage());
        e.printStackTrace();
      }
     
    }
  }

  public final boolean loadImages()
  {
    // Each image is stored in dataStore under the key given first; createTabs runs here to load
    // the tab images and the background.
    super.dataStore.load("gg", "/GG_logo.png");
    createTabs();
    super.dataStore.load("bgTopCorner", "/bgTopCorner.png");
    super.dataStore.load("bgTopCornerGrey", "/bgTopCorner_grey.png");
    int bg_width = GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getCellSize();
    TextRenderer textRenderer = AppContext.defaultConfig.getFontMetric(true);
    // Width is the screen width less one cell; height is weeklyImageHeight() plus three font
    // heights, the same size createTabs uses.
    super.dataStore.loadScaled("bgBackground", "/thisweekrecipe_bg.png", bg_width, weeklyImageHeight() + textRenderer.fontSize * 3);
    // One icon per entry of TextResources.sectionIcons, keyed "mainItemicon" plus its index.
    for (int i = 0; i < TextResources.sectionIcons.length; i++)
      super.dataStore.load("mainItemicon" + i, "/" + TextResources.sectionIcons[i]);
    super.dataStore.load("favorite", "/favorite.png");
    super.dataStore.load("shopping", "/shoppingIcon.png");
    super.dataStore.load("userGrade0", "/userGrade0.png");
    super.dataStore.load("userGrade1", "/userGrade1.png");
    super.dataStore.load("grade1", "/grade1.png");
    super.dataStore.load("grade0", "/grade0.png");
    super.dataStore.load("arrow", "/arrow.png");
    return true;
  }

  public final boolean addPanels()
  {
    PanelNavigator panelSystem = super.session;
    panelSystem.addPanel(new MainMenuPanel(this));
    panelSystem.addPanel(new RatingScreen(this));
    panelSystem.addPanel(new CategoryScreen(this));
    panelSystem.addPanel(new RecipeScreen(this));
    panelSystem.addPanel(new RecipeListScreen(this));
    panelSystem.addPanel(new FeedPanel(this));
    panelSystem.addPanel(new MyRatingsScreen(this));
    
    return true;
  }

  public final MealScreenBase createRenderer()
  {
    // The checked and unchecked check mark images are passed to the bottom bar's init.
    CachedImage bar = new CachedImage(GekkoMIDlet.loadImage("/checkMarkChecked.png"));
    CachedImage bar2 = new CachedImage(GekkoMIDlet.loadImage("/checkMark.png"));
    this.bottomBar.init(null, bar, bar2);
    CachedImage bar3 = new CachedImage(GekkoMIDlet.loadImage("/bottom-bar.png"));
    // tab1 is built from bar3, and bottom_height is read before scaling, so the tab bar gets the
    // image's unscaled height.
    CachedImage tab1 = new CachedImage(bar3);
    int bottom_height = bar3.getHeight();
    TextRenderer metric = AppContext.defaultConfig.getFontMetric(true);
    // The bottom bar is squeezed to one font height. The tab bar keeps the image's own height.
    // onSizeChanged repeats this scaling.
    this.bottomBar.bottomBar = bar3.scale(GekkoMIDlet.getScreenWidth(), metric.fontSize, 0);
    this.bottomBar.tabBar = tab1.scale(GekkoMIDlet.getScreenWidth(), bottom_height, 0);
    return this.bottomBar;
  }

  public final DataFileIndex createCatalog()
  {
    return new RecipeIngredients();
  }

  public final Settings createSettings()
  {
    // Strings are loaded before the settings object is handed back.
    TextResources texts = new TextResources();
    texts.loadStrings();
    return texts;
  }

  public final void onLayout()
  {
    int font_height = AppContext.defaultConfig.getHeight();
    // On tall screens the default font is limited to a tenth of the screen height
    if ((GekkoMIDlet.getScreenHeight() > GekkoMIDlet.getScreenWidth()) && (font_height > GekkoMIDlet.getScreenHeight() / 10))
    {
      // For example, on a 240x400 screen with a font height of 48, the limit is 40 and the style
      // is set to 40.
      int f = GekkoMIDlet.getScreenHeight() / 10;
      AppContext.defaultConfig.setStyle(f);
    }
    AppContext.defaultConfig.setBounds(-1, 0, -16777216, 0);
    AppContext.defaultConfig.setMetricsRange(12632256, 12632256);
    AppContext.defaultConfig.setInsets(-1, 0, 16776960, 0);
    // Each ViewConfig below is made from defaultConfig after the changes above, so all of them
    // share the font limit, and each then overrides its own bounds, margins or metrics.
    this.primaryScreen = new ViewConfig(AppContext.defaultConfig);

    this.primaryScreen.setBounds(-16777216, 1, -16777216, 0);

    this.primaryScreen.setMargins(0, 0);

    this.primaryScreen.setMetricsRange(12632256, 12632256);

    this.quaternaryScreen = new ViewConfig(AppContext.defaultConfig);

    this.quaternaryScreen.setMetricsRange(-1, -1);

    this.quaternaryScreen.setMargins(0, 0);

    this.quaternaryScreen.setBounds(-16777216, 0, -16777216, 0);

    this.quinaryScreen = new ViewConfig(AppContext.defaultConfig);

    this.quinaryScreen.setBounds(-16777216, 0, -16777216, 0);

    this.quinaryScreen.setMargins(16776960, 15263976);

    this.quinaryScreen.setMetricsRange(16776960, -1);

    this.secondaryScreen = new ViewConfig(AppContext.defaultConfig);
    this.secondaryScreen.setBounds(-16777216, 1, -16777216, 1);
    this.secondaryScreen.setInsets(1002899, 1, 1002899, 1);//blue
    this.secondaryScreen.setMetricsRange(16499010, 16776960);
    this.senaryScreen = new ViewConfig(AppContext.defaultConfig);
    this.senaryScreen.setMetricsRange(15263976, 0);
    this.senaryScreen.setMargins(1002899, 15263976);

    // style is reused: the first instance becomes headerTheme, and a new one with style 14 becomes
    // footerTheme.
    ViewConfig style = new ViewConfig(AppContext.defaultConfig);
    style.setBounds(-1, 0, -1, 0);
    this.headerTheme = style;

    style = new ViewConfig(AppContext.defaultConfig);
    style.setStyle(14);
    style.setBounds(-1, 1, -1, 1);
    style.setMetricsRange(0, 0);

    this.footerTheme = style;

    this.selectedStyle = new ViewConfig(AppContext.defaultConfig);
    this.selectedStyle.setBounds(1002899, 1, -16777216, 0);
  }

  public final void onLoaded()
  {
    // Freshness is checked before showing the menu. If it is stale, storeDate below writes a new
    // timestamp and fetchWeeklyImages picks and fetches new recipes.
    boolean fresh = isDateFresh("GG_DATE");
    // The menu is shown whether or not the data is fresh; a stale date triggers the refresh
    // afterwards.
    this.session.show("mainMenu");
    if (!fresh)
      storeDate("GG_DATE");
  }

  public final void onPaint(Graphics g)
  {
    g.setColor(-1);
    // The whole screen is cleared, then pleaseWaitText is anchored at its top centre on the
    // screen's middle point, so the text sits just below the centre.
    g.fillRect(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
    g.setColor(1002899);
    int x = GekkoMIDlet.getScreenWidth() / 2;
    int y = GekkoMIDlet.getScreenHeight() / 2;
    g.drawString(Settings.pleaseWaitText, x, y, Graphics.HCENTER | Graphics.TOP);
  }

  public final String addLoadingPanel()
  {
    // The splash image is scaled to the full screen size.
    CachedImage bar = new CachedImage(GekkoMIDlet.loadImage("/splash.png"), GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight(), 0);

    // The splash screen is kept in progressReporter as well as being added to the session.
    this.progressReporter = new SplashScreen(this, bar);
    
    this.session.addPanel(this.progressReporter);

    return "splash";
  }

  public final boolean drawMessageBackground(Graphics g, int x, int y, int width, int height)
  {
    // The header for the current screen's parent panel is drawn first, then a full-screen box over
    // it, then an unselected panel at the given rectangle; the return value is always true.
    drawHeader(g, GameScreen.currentScreen.parentPanel);
    Bootstrap.drawBox(g, 0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight(), 1140850688, 0, false, true);
    drawPanel(g, x, y, width, height, false);
    return true;
  }

  /**
   * The fill colours depend on isSelected; a line is then drawn one pixel above the bottom edge.
   */
  public static void drawButton(Graphics g, int x, int y, int width, int height, boolean isSelected)
  {
    int i = x;
    int j = y + height;
    if (isSelected)
    {
      Bootstrap.fillGradient(g, i, y, width, height, 0, 48, 16499010, 16776960, 0, 0, 0, 100, 0, 1);
    }
    else
    {
      Bootstrap.fillGradient(g, i, y, width, height, 0, 48, 15263976, 15263976, 0, 0, 0, 100, 0, 1);
    }
    g.setColor(-16777216);
    // For x=0, y=0, width=100 and height=20, the line runs at y=19 from x=0 to x=91, since the end
    // is x + 1 + width - 10.
    g.drawLine(i, j - 1, i + 1 + width - 10, j - 1);
  }
 
  /**
   * The fill is inset by one pixel on every side, e.g. a 50x30 panel at (10,10) fills 48x28 from
   * (11,11).
   */
  public static void drawPanel(Graphics g, int x, int y, int width, int height, boolean isSelected)
  {
   int lBorder=1;
   int bBorder= 1;
   
    if (isSelected)
    {
      Bootstrap.fillGradient(g, x + 1, y + 1, width - lBorder - bBorder, height - 2 * bBorder, 0, 48, 16499010, 16776960, 0, 0, 0, 100, 0, 1);
    }
    else
    {
      Bootstrap.fillGradient(g, x + 1, y + 1, width - lBorder - bBorder, height - 2 * bBorder, 0, 48, 15263976, 15263976, 0, 0, 0, 100, 0, 1);
    }
  }
  
  /**
   * The selected case fills the whole rectangle; only the unselected case uses the one-pixel
   * inset, like drawPanel.
   */
  public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean isSelected)
  {
   int lBorder=1;
   int bBorder= 1;
   
    if (isSelected)
    {
      Bootstrap.fillGradient(g, x, y, width, height, 0, 48, 16499010, 16776960, 0, 0, 0, 100, 0, 1);
      
    }
    else
    {
      Bootstrap.fillGradient(g, x + 1, y + 1, width - lBorder - bBorder, height - 2 * bBorder, 0, 48, 15263976, 15263976, 0, 0, 0, 100, 0, 1);
      
    }
  }
  
  public final String getTitle(int id)
  {
    String str = "";
    // Ids 298, 299, 300 and 302 have fixed titles; any other id is looked up as a category name.
    switch (id)
    {
    default:
      break;
    case 298:
      str = "Alla recept";
      break;
    case 299:
      str = super.config.shoppingListTitle;
      break;
    case 300:
      str = super.config.favouritesTitle;
      break;
    case 302:
      str = super.config.newRecipesLabel;
    }
    // A fixed title clears RecipeStore.recipes and returns at once; an empty config title falls
    // through to the category lookup instead.
    if (!"".equals(str))
    {
      RecipeStore.recipes = null;
      System.gc();
      return str;
    }
    // countMeals runs only when RecipeStore.recipes is null, for example on first use or after a
    // fixed title has cleared it.
    if (RecipeStore.recipes == null)
      countMeals(id);
    CategoryList categories = new CategoryList();
    // The id is turned into its decimal string to look up the category name.
    return categories.nameFor(new StringBuffer().append(id).toString());
  }

  private static int randomId()
  {
    // The bound passed to GekkoMIDlet.randomInt is DataFileIndex.fileCount.
    return GekkoMIDlet.randomInt(DataFileIndex.fileCount);
  }

  public final void pickWeeklyRecipes()
  {
    // The keys are decimal id strings, used to keep the picked ids distinct.
    Hashtable picked = new Hashtable();
    for (int i = 0; i < this.recipeCount; i++)
    {
      // Draw ids until one not picked yet comes up
      int id = randomId();
      // This loop can only end if there are at least recipeCount distinct ids to draw from.
      for (; picked.containsKey(new StringBuffer().append(id).toString()); id = randomId());
      picked.put(new StringBuffer().append(id).toString(), new StringBuffer().append(id).toString());
      // Results are appended without clearing storedItems; fetchWeeklyImages calls this only when
      // the list is empty.
      super.storedItems.addElement(loadRecipe(id));
    }
  }

  public final StoredItem loadRecipe(int fileIndex)
  {
    // The resource name is built from the index, e.g. index 7 gives "/D7N.data".
    InputStream stream = Thread.currentThread().getClass().getResourceAsStream(new StringBuffer("/D").append(fileIndex).append("N.data").toString());
    
    if (stream == null)
    {
      System.err.println(new StringBuffer("File not found: /D").append(fileIndex).append("N.data").toString());
      return null;
    }
    DataInputStream in = new DataInputStream(stream);
    try
    {
      // The file starts with an int length followed by a block of that many bytes, which is read
      // in full and parsed from memory.
      byte[] block = new byte[in.readInt()];
      in.readFully(block);
      in.close();
      in = null;
      ByteArrayInputStream bytes = new ByteArrayInputStream(block);
      in = new DataInputStream(bytes);
      // The block starts with an int that is read past, then the UTF id and title that go to
      // createGauge together with the file index.
      int i = in.readInt();
      String id = in.readUTF();
      String title = in.readUTF();
      return super.renderer.createGauge(title, id, fileIndex, 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    System.gc();
    // null is returned when the file is missing or reading fails.
    return null;
  }

  public final void fetchWeeklyImages()
  {
    if (super.storedItems.size() == 0)
      pickWeeklyRecipes();
    String names = "";
    for (int i = 0; i < super.storedItems.size(); i++)
    {
      StoredItem recipe = (StoredItem)super.storedItems.elementAt(i);
      // Names are joined with a trailing comma, e.g. "a,b,c,d,".
      names = new StringBuffer(String.valueOf(names)).append(recipe.name).append(",").toString();
    }
    // Saving happens before the images arrive, so any recipe whose name has no entry in
    // pageLoader.images is saved with an image length of 0.
    saveRecipes("GG_RANDOM");
    super.pageLoader.requestImageList(Settings.imageUrl, names, this, null);
  }

  public final void storeDate(String recordStore)
  {
    // The single record holds only the current time as an 8-byte long.
    byte[][] records = new byte[1][];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    try
    {
      long l = System.currentTimeMillis();
      out.writeLong(l);
      out.flush();
      records[0] = buffer.toByteArray();
    }
    catch (Exception e)
    {
    }
    String previousStore = this.recordStoreName;
    this.recordStoreName = recordStore;
    writeRecords(records);
    this.recordStoreName = previousStore;
    // A new date always leads to fetching the weekly images.
    fetchWeeklyImages();
  }

  /**
   * Returns false when no date is stored or it cannot be read (savedTime stays 0), when the date is 7 or
   * more days old, when no saved recipe can be read, or when the first saved recipe has no cached
   * icon. When the date is fresh it also loads the saved recipes into storedItems.
   */
  public final boolean isDateFresh(String recordStore)
  {
    long savedTime = 0L;
    String previousStore = this.recordStoreName;
    this.recordStoreName = recordStore;
    byte[][] records = readRecords();
    if (records != null)
      try
      {
        ByteArrayInputStream bytes = new ByteArrayInputStream(records[0]);
        DataInputStream in = new DataInputStream(bytes);
        // Only the first record is read; if it is missing or unreadable, savedTime stays 0.
        savedTime = in.readLong();
        in.close();
        bytes.close();
      }
      catch (Exception e)
      {
      }
    this.recordStoreName = previousStore;
    if (savedTime == 0L)
      return false;
    long now = System.currentTimeMillis();
    
    // Age of the stored date in days, rounded up
    long age = now - savedTime;
    int i = (int)Math.ceil(age / 86400000.0D);
   
    // Exactly 6 days old gives 6 and counts as fresh; 6 days and one minute rounds up to 7 and
    // counts as stale.
    if (i >= 7) {
        return false;
    }
    // loadRecipes also caches the icons, so the lookup below can succeed only after this call.
    loadRecipes("GG_RANDOM");
    if (this.storedItems.isEmpty())
        return false;
    StoredItem recipe =(StoredItem) this.storedItems.elementAt(0) ;
    Object obj = this.dataStore.get("icon"+recipe.name);
    if(obj == null){
        return false;
    }
    return true;
  }
  public static int weeklyImageHeight(){
   // The height is at least 120 or five default font heights, whichever is larger.
   int height = Math.max(120, AppContext.defaultConfig.getHeight() * 5);
   
   // Screens narrower than 240 always get 100, whatever the font.
   if (GekkoMIDlet.getScreenWidth() < 240){
        return 100;
   }
   // For example, a font height of 20 on a 240x400 screen gives max(120, 100) = 120, plus 30 =
   // 150.
   height = GekkoMIDlet.getScreenHeight()>320?height + 30:height;
   return  height;
  }

  public final void loadRecipes(String recordStore)
  {
    String previousStore = this.recordStoreName;
    this.recordStoreName = recordStore;
    byte[][] records = readRecords();
    if (records != null)
    {
      ByteArrayInputStream bytes = new ByteArrayInputStream(records[0]);
      DataInputStream in = new DataInputStream(bytes);
      // The saved recipes replace those held, so none is listed twice
      super.storedItems.removeAllElements();
      try
      {
        // Each entry is a StoredItem followed by an int image length and that many bytes, the
        // layout saveRecipes writes; an exception stops the loop and keeps the recipes already
        // added.
        for (int i = 0; i < this.recipeCount; i++)
        {
          StoredItem recipe = StoredItem.readFrom(in);
          int imageLength = in.readInt();
          // A length of 0, written when no image was downloaded, caches no icon.
          if (imageLength > 0)
          {
            byte[] image = new byte[imageLength];
            in.read(image);
            // Each image is cached under "icon" plus the recipe name at weeklyImageHeight().
            // isDateFresh looks up that key.
            super.dataStore.addScaled("icon"+recipe.name, image, 0, weeklyImageHeight());
          }
          super.storedItems.addElement(recipe);
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        try
        {
          in.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    this.recordStoreName = previousStore;
  }

  public final void saveRecipes(String recordStore)
  {
    // All recipeCount recipes go into a single record.
    byte[][] records = new byte[1][];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(buffer);
    try
    {
      for (int i = 0; i < this.recipeCount; i++)
      {
        StoredItem recipe = (StoredItem)super.storedItems.elementAt(i);
        recipe.writeTo(out);
        // Images are looked up by recipe name in the downloaded images table.
        byte[] image = (byte[])super.pageLoader.images.get(recipe.name);
        if (image == null)
          out.writeInt(0);
        else
        {
          out.writeInt(image.length);
          out.write(image);
        }
      }
      out.flush();
      records[0] = buffer.toByteArray();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    String previousStore = this.recordStoreName;
    this.recordStoreName = recordStore;
    writeRecords(records);
    this.recordStoreName = previousStore;
  }

  public final void onReply()
  {
    // Nothing is done while the error panel is the current screen.
    if (!GameScreen.currentScreen.isPanel("error"))
    {
      // Saving and then loading writes the newly downloaded images into the record store and
      // caches them as icons before the main menu is shown again.
      saveRecipes("GG_RANDOM");
      loadRecipes("GG_RANDOM");
      session.show("mainMenu", Boolean.TRUE);
      session.truncateStack(-1);
    }
  }

  public final void onVersionReply()
  {
  }

  public final void onSizeChanged(ContentPanel panel)
  {
    // A null panel leaves everything unchanged.
    if (panel == null)
      return;
    CachedImage bar = new CachedImage(GekkoMIDlet.loadImage("/bottom-bar.png"));
    CachedImage tab = new CachedImage(bar);
    int bottom_height= bar.getHeight();
    TextRenderer metrics= AppContext.defaultConfig.getFontMetric(true);
    // The same scaling as createRenderer, redone for the new screen width.
    this.bottomBar.bottomBar = bar.scale(GekkoMIDlet.getScreenWidth(), metrics.fontSize, 0);
    this.bottomBar.tabBar = tab.scale(GekkoMIDlet.getScreenWidth(), bottom_height, 0);
   
   
    // The background and tabs are rebuilt at the new size.
    createTabs();
    }
    
    private void createTabs(){
        TextRenderer metrics = AppContext.defaultConfig.getFontMetric(true);
        // bgBackground is removed before reloading, so it always matches the current screen width.
        super.dataStore.remove("bgBackground");
        int bg_width = GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getCellSize();
        super.dataStore.loadScaled("bgBackground", "/thisweekrecipe_bg.png", bg_width, weeklyImageHeight() + metrics.fontSize * 3); 
        CachedImage tabBar = new CachedImage(GekkoMIDlet.loadImage("/tab1.png"));
        super.dataStore.removeGroup("tab");
        // Each tab is a third of the screen width, e.g. 80 on a 240-wide screen, and as tall as
        // tab1.png.
        int tab_width = GekkoMIDlet.getScreenWidth()/3;
        int tab_height = tabBar.getHeight(); 
        super.dataStore.removeGroup("tab");
        super.dataStore.loadScaled("tab1","/tab1.png",tab_width,tab_height);
        super.dataStore.loadScaled("tab2","/tab2.png",tab_width,tab_height);
        super.dataStore.loadScaled("tab3","/tab3.png",tab_width,tab_height); 
        
        // The selected versions use the same size, stored under the tab key plus "_w".
        super.dataStore.loadScaled("tab1_w","/tab1Selected.png",tab_width,tab_height);
        super.dataStore.loadScaled("tab2_w","/tab2Selected.png",tab_width,tab_height);
        super.dataStore.loadScaled("tab3_w","/tab3Selected.png",tab_width,tab_height);
    }
  
}
