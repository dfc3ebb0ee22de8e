/*
 * Drives the full-screen canvas: a background refresher thread runs up to five scheduled tasks at
 * their due times and paints frames on request, while key, pointer and command events go to the
 * current ContentPanel, its soft-key menu or an on-screen keypad editor. Screen state lives in
 * static fields that the paint and input paths share. Panel switches, task runs and frame
 * rendering all synchronize on the canvas object. Each frame swaps two dirty rectangles, lays out
 * header, panel and footer, overlays the menu or keypad, and flushes the painted rectangle outside
 * the lock. Key and pointer input stay off after each screen change until resumeInput is called.
 */
package unnamed;

import com.veltenia.midlet.GekkoMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements CommandListener {
    public GekkoMIDlet midlet;
    /**
     * Height of one menu row and of the keypad input line; menu tap hit-testing divides by it, so
     * it must be non-zero before a menu is tapped.
     */
    public static int rowHeight;
    /**
     * Index into currentScreen.currentCommands() of the highlighted menu entry; UP and DOWN keep
     * it between 0 and length - 1, and a menu tap sets it from the tapped row.
     */
    public static int selectedCommand;

    /**
     * Panel that receives input and is painted; while it is null, paintFrame lets the midlet paint
     * the whole screen through onPaint.
     */
    public static ContentPanel currentScreen;
    public static Image image;

    public static boolean debug = false;

    public static boolean autoStart = true;

    /**
     * True while the keypad is shown; any key press then just leaves edit mode, and taps go to
     * handleKeypadTap.
     */
    public static boolean editing = false;

    /**
     * Toggled by the ^ key; letters are appended in lower case unless it is set, and startEdit
     * clears it so each edit starts in lower case.
     */
    public static boolean upperCase = false;

    /**
     * When false, held keys are not repeated through keyRepeated.
     */
    public static boolean keyRepeatEnabled = true;

    public static int scale = 1;

    // GekkoMIDlet.drawHeader draws this image while headerImageShown, placed by headerImageLayout
    public static Image headerImage;
    public static boolean headerImageShown = false;
    public static int headerImageLayout = 0;
    /**
     * Distance between contentTop and contentBottom as computed in the last rendered frame.
     */
    public static int contentHeight = 0;

    private static int keypadHeight;
    private static int keypadWidth;
    /**
     * Keypad layout selector: 2, 3, 4 and 8 draw and hit-test the numeric grid, any other value
     * the letter grid.
     */
    private static int inputMode;
    private static int keyWidth;
    private static int keypadX;
    private static int keypadY;
    private static int keyX;

    /**
     * Translation offsets applied around the header redraw (shift), the panel paint (panelClip)
     * and the labelled footer (header); while a pair is 0 no translate is done.
     */
    private static int shiftX = 0;
    private static int shiftY = 0;
    private static int panelClipX = 0;
    private static int panelClipY = 0;
    private static int headerX = 0;
    private static int headerY = 0;
    /**
     * Height returned by drawFooter for the labelled footer in the last frame.
     */
    private static int footerHeight;

    /**
     * Gate for key and pointer events; setScreen clears it and only resumeInput sets it again.
     */
    public static boolean inputEnabled;
    /**
     * Field being edited and the screen that opened the editor, both set by openEditor.
     */
    private static InputField inputField;
    private static ScreenSystem inputScreen;
    public static Graphics graphics;
    private static String leftSoftLabel;
    private static String rightSoftLabel;
    /**
     * Text typed on the keypad; drawn above the letter grid and rewritten through
     * currentScreen.translate after each tap.
     */
    private static String inputText = "";
    public static boolean menuOpen;
    /**
     * True while a key or tap is being dispatched.
     */
    public static boolean handlingInput = false;

    /**
     * Vertical bounds of the panel area from the latest frame; contentBottom also separates
     * soft-key taps from panel taps in handlePointer.
     */
    public static int contentTop;

    public static int contentBottom;

    /**
     * Y of the first menu row, recomputed by prepareScreen in each frame while the menu is open.
     */
    public static int menuTop;
    /**
     * Time of the last accepted FIRE or soft-key press, or of the menu opening; handleKey and
     * handleOptionKey debounce against it.
     */
    private static long lastKeyTime = 0;
    /**
     * Set by showNotify and sizeChanged; the next paintFrame consumes it and calls relayout under
     * the canvas lock.
     */
    private static boolean layoutPending = false;
    private EditorField editor = new EditorField();

    public Command backCommand;
    public Command okCommand;

    /**
     * Rows top to bottom as drawn; C at row 3, column 2 deletes the last character.
     */
    private static String[][] numericKeys = {
        {"7", "8", "9"},
        {"4", "5", "6"},
        {"1", "2", "3"},
        {"+", "0", "C"}};
    /**
     * Five rows of up to 11 keys; SPACE is drawn five keys wide, so the last row also spans 11 key
     * widths (3 + 5 + 3).
     */
    private static String[][] alphaKeys = {
        {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<-"},
        {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", ":"},
        {"A", "S", "D", "F", "G", "H", "J", "K", "L", "<", ">"},
        {"^", "Z", "X", "C", "V", "B", "N", "M",",", ".", "+"},
        {"\u00c5", "\u00c4", "\u00d6", "SPACE", "?", "@", "!"}};

    /**
     * Five task slots; refreshTimes holds each slot's next due time in milliseconds, set first by
     * schedule and afterwards by the task's nextTime().
     */
    private Scheduled[] tasks = new Scheduled[5];

    private long[] refreshTimes = new long[5];

    public static boolean editorEnabled = true;
    /**
     * Scratch array that paintRect copies its bounds into for clipping.
     */
    private int[] clipBuffer = new int[4];
    /**
     * dirtyRect collects areas marked dirty for the next frame while paintRect is the area painted
     * in the current one; renderFrame swaps them as each frame starts.
     */
    private DirtyRect dirtyRect;
    private DirtyRect paintRect;
    private RefreshThread refresher;
    /**
     * Once enableRepaint sets it, every requestRepaint marks the whole screen dirty.
     */
    private boolean fullRepaint = false;
    /**
     * Set by relayout; paintFrame calls midlet.initScreen once and clears it.
     */
    private boolean layoutChanged = false;
    /**
     * Panel commands added on BlackBerry, kept so clearExtraCommands can remove them on the next
     * refresh.
     */
    private Vector extraCommands = new Vector();
    /**
     * Set on press and cleared by any drag, so pointerReleased treats only an undragged press as a
     * tap.
     */
    private boolean pointerDown;

    /**
     * Puts m in the first free slot, due at once, and wakes the refresher so it recomputes its
     * wait. A task already present returns true without changing its due time; false means all
     * five slots are taken.
     */
    public final boolean schedule(Scheduled m) {
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == m) {
                return true;
            }
        }
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == null) {
                tasks[i] = m;
                refreshTimes[i] = System.currentTimeMillis();

                // notify needs the refresher's monitor; this ends a wait in waitUntil so the new
                // task is run without delay.
                synchronized (refresher) {

                    refresher.notify();
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Clears each slot holding m; the slot's old refresh time stays but is ignored while the slot
     * is empty.
     */
    public final void unschedule(Scheduled m) {
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] == m) {
                tasks[i] = null;
            }
        }
    }

    /**
     * The refresher is created here because schedule synchronizes on it. Both dirty rectangles
     * start at the full screen size.
     */
    public GameScreen(GekkoMIDlet midlet) {
        // false keeps key events delivered to keyPressed rather than suppressed by GameCanvas.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;

        refresher = new RefreshThread();

        refresher.start();

        setCommandListener(this);
        dirtyRect = new DirtyRect(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
        paintRect = new DirtyRect(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
    }

    /**
     * Runs the scheduled tasks when they are due and repaints the screen on request.
     */
    private final class RefreshThread extends Thread {
        /**
         * lock and renderer are the same outer canvas: lock guards task runs against frames and
         * panel switches, renderer is painted and polled for visibility.
         */
        private final GameScreen lock;
        private boolean repaintRequested;
        public final GameScreen renderer;

        RefreshThread() {
            super("Refresher");
            renderer = GameScreen.this;
            lock = GameScreen.this;
        }

        /**
         * The flag is set before notify, and waitUntil tests it inside the monitor, so a request
         * made just before a wait does not sleep through.
         */
        public final void wake() {
            repaintRequested = true;
            synchronized (this) {
                notify();
            }
        }

        /**
         * Loops forever: while the canvas is shown it runs due tasks, finds the earliest next due
         * time, paints if asked and waits; while hidden it polls every 100 ms.
         */
        public final void run() {
            for (; ; ) {
                if (renderer.isShown()) {
                    runDueTasks();
                    // Computed after runDueTasks so it reflects the times the tasks just returned.
                    long v = nextDueTime();
                    repaintIfRequested();
                    waitUntil(v);
                } else {
                    try {
                        Thread.sleep(100);
                        continue;
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        /**
         * The flag is cleared before painting, so a request that arrives during the paint causes
         * another frame.
         */
        private void repaintIfRequested() {
            if (!repaintRequested)
                return;
            repaintRequested = false;
            // Errors as well as exceptions are caught so a failed frame does not end the thread.
            try {
                renderer.paintFrame();
            } catch (Exception ex) {
                ex.printStackTrace();
                recover();
            } catch (Error err) {
                err.printStackTrace();

                recover();
            }
        }

        /**
         * After a failed frame, pauses 10 ms, marks the whole screen dirty and requests another
         * paint, so the next loop retries with a full redraw.
         */
        private void recover() {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            try {
                renderer.repaintAll();
            } catch (Exception ex) {
            }
            repaintRequested = true;
        }

        /**
         * -1 means no task is scheduled, so it waits until wake or schedule notifies. Otherwise it
         * waits for the time left, skipping waits of 5 ms or less: due 1000 at now 990 waits 10
         * ms, at now 996 returns at once. An interrupt just ends the wait.
         */
        private void waitUntil(long dueTime) {
            try {
                if (dueTime == -1) {
                    synchronized (this) {
                        if (!repaintRequested)
                            wait();
                    }
                } else {
                    long diff = dueTime - System.currentTimeMillis();
                    if (diff > 5) {
                        synchronized (this) {
                            if (!repaintRequested)
                                wait(diff);
                        }
                    }
                }
            } catch (InterruptedException err) {
            }
        }

        /**
         * Returns the earliest due time among occupied slots, or -1 when all are empty; times 500
         * and 300 in slots 0 and 2 give 300.
         */
        private long nextDueTime() {
            long dueTime = -1;
            for (int i = 0; i < getRefreshTimes(renderer).length; i++) {
                if (getTasks(renderer)[i] != null) {
                    if ((dueTime == -1)
                        || (getRefreshTimes(renderer)[i] < dueTime)) {
                        dueTime = getRefreshTimes(renderer)[i];
                    }
                }
            }
            return dueTime;
        }

        /**
         * Runs each task due within the next 5 ms and stores the time its nextTime() returns as
         * the new due time; due 1003 at now 1000 counts as due because 998 < 1000.
         */
        private void runDueTasks() {
            for (int i = 0; i < getRefreshTimes(renderer).length; i++) {
                if (getTasks(renderer)[i] != null) {
                    if ((getRefreshTimes(renderer)[i] - 5) < System
                        .currentTimeMillis()) {
                        try {
                            // Holding the canvas lock keeps a task from running in the middle of a
                            // frame or a panel switch.
                            synchronized (lock) {
                                getRefreshTimes(renderer)[i] = getTasks(renderer)[i]
                                    .nextTime();
                            }
                        } catch (NullPointerException ex) {
                            // unschedule on another thread can empty the slot between the null
                            // check and the call; that NullPointerException is not printed.
                            if (getTasks(renderer)[i] != null)
                                ex.printStackTrace();
                        } catch (Exception err) {
                            err.printStackTrace();
                        } catch (Error err2) {
                            err2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relayout is deferred: the flag is consumed by the refresher's next paintFrame.
     */
    public final void showNotify() {
        this.setFullScreenMode(true);

        layoutPending = true;
        requestRepaint();
    }

    /**
     * Restarts the 100 ms input guard, disables input until resumeInput, and swaps the panel under
     * the canvas lock so it never changes in the middle of a frame.
     */
    public final void setScreen(ContentPanel screen) {
        wakeUp();
        inputEnabled = false;
        synchronized (this) {
            setCurrentScreen(screen);
        }
    }

    /**
     * Obtains the canvas Graphics once, blocking in 100 ms steps until the canvas is shown; that
     * object is then reused for every frame.
     */
    public final void ensureGraphics() {
        if (graphics == null) {
            while (!this.isShown())
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            graphics = getGraphics();
        }
    }

    /**
     * Records the switch time that keyPressed and handlePointer compare against, and closes the
     * menu when a screen was already set.
     */
    private static void wakeUp() {
        GekkoMIDlet.startTime = System.currentTimeMillis();
        if (currentScreen != null) {
            menuOpen = false;
        }
    }

    private void setCurrentScreen(ContentPanel screen) {
        currentScreen = screen;

        refreshCommands();
    }

    /**
     * LCDUI commands are used only on BlackBerry; elsewhere soft keys are drawn in the footer, so
     * neither removal nor adding does anything there.
     */
    public final void refreshCommands() {
        removeCommands();

        if (GekkoMIDlet.isBlackBerry()) {

            addCommands();
        }
    }

    /**
     * The back command takes the panel's hint as its label; an OK command labelled with the title
     * is added only when the panel has no commands of its own and the title is non-empty.
     */
    private void addCommands() {
        backCommand = null;
        backCommand = new Command(currentScreen.hint, Command.BACK, 0);
        addCommand(backCommand);
        if (!currentScreen.hasCommands && !currentScreen.title.equals("")) {
            okCommand = null;
            okCommand = new Command(currentScreen.title, Command.OK, 0);
            addCommand(okCommand);
        }

        addExtraCommands();
    }

    /**
     * Adds the panel's commands and records them for clearExtraCommands; skipped when the panel
     * has none.
     */
    private void addExtraCommands() {
        if (!currentScreen.hasCommands || currentScreen.currentCommands() == null)
            return;
        for (int i = 0; i < currentScreen.currentCommands().length; i++) {
            addCommand(currentScreen.currentCommands()[i]);

            extraCommands.addElement(currentScreen.currentCommands()[i]);
        }
    }

    public final void removeCommands() {
        if (GekkoMIDlet.isBlackBerry())
            removeBaseCommands();
    }

    /**
     * Each removal is tried on its own so a failure in one does not stop the others.
     */
    private void removeBaseCommands() {
        try {
            removeCommand(backCommand);
        } catch (Exception ex) {
        }
        try {
            removeCommand(okCommand);
        } catch (Exception ex) {
        }
        try {
            clearExtraCommands();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Elements are cast to IndexedCommand for removal; the list is then replaced by a new empty
     * Vector.
     */
    private void clearExtraCommands() {
        for (int i = 0; i < extraCommands.size(); i++) {
            try {
                removeCommand((IndexedCommand) extraCommands.elementAt(i));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        extraCommands = null;
        extraCommands = new Vector();
    }

    /**
     * Same deferred relayout as showNotify; the new size is reread from the canvas in relayout.
     */
    public final void sizeChanged(int w, int h) {
        layoutPending = true;
        requestRepaint();
    }

    public final void repaintAll() {
        markDirty(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
    }

    public final void markDirty(int left, int top, int w, int h) {
        dirtyRect.includeRect(left, top, w, h);
    }

    /**
     * Runs on the refresher thread. Under the canvas lock it applies any pending relayout, then
     * either lets the midlet paint everything when no panel is set, or renders the panel frame
     * only when midlet.session exists and is idle. Any translation left behind is undone so the
     * next frame starts at the origin.
     */
    public final void paintFrame() {
        ensureGraphics();
        boolean drawn = false;
        synchronized (this) {
            updateLayoutIfNeeded();
            if (currentScreen == null) {
                midlet.onPaint(graphics);
                flushGraphics();
                // With no panel, initScreen runs after the flush; with a panel it runs before
                // rendering.
                if (layoutChanged) {
                    midlet.initScreen();
                    layoutChanged = false;
                }
            } else {
                if (layoutChanged) {
                    midlet.initScreen();
                    layoutChanged = false;
                }
                if (midlet.session != null)
                    if (midlet.session.isIdle()) drawn = renderFrame();
            }
            if ((graphics.getTranslateX() != 0) || (graphics.getTranslateY() != 0))
                graphics.translate(-1 * graphics.getTranslateX(), -1 * graphics.getTranslateY());
        }
        // Flushed outside the lock: MicroEmulator's flushGraphics waits for its event thread, which
        // may itself wait for this lock to switch panels on a key.
        if (drawn)
            flushGraphics(paintRect.startX, paintRect.startY, paintRect.getWidth(), paintRect.getHeight());
    }

    private void updateLayoutIfNeeded() {
        if (layoutPending) {
            layoutPending = false;
            relayout();
        }
    }

    /**
     * Rereads the canvas size, calls onLoad before onSizeChanged, and marks the whole screen dirty.
     */
    private void relayout() {
        GekkoMIDlet.setScreenWidth(getWidth());
        GekkoMIDlet.setScreenHeight(getHeight());
        this.layoutChanged = true;
        if (currentScreen != null)
            currentScreen.onLoad();

        dirtyRect.setAnchor(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
        paintRect.setAnchor(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());

        midlet.onSizeChanged(currentScreen);

        repaintAll();
    }

    /**
     * Swaps the rectangles so areas marked dirty while painting go into a fresh dirtyRect. The
     * header is drawn first only to learn contentTop and the footer with empty labels only to
     * learn its height; the panel is then painted clipped to the content area and paintRect, and
     * header and labelled footer are drawn again on top. Always returns true.
     */
    private boolean renderFrame() {
        DirtyRect swap = dirtyRect;
        dirtyRect = paintRect;
        dirtyRect.setAnchor(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
        paintRect = swap;

        contentTop = 0;
        if (currentScreen.enabled) {
            contentTop = midlet.drawHeader(graphics, currentScreen);
        }

        currentScreen.contentTop = contentTop;
        contentBottom = GekkoMIDlet.getScreenHeight();

        if (currentScreen.visible) {

            if (!GekkoMIDlet.isBlackBerry()) {
                // contentBottom shrinks by the footer height: screen height 320 and footer 24 give
                // 296.
                contentBottom -= midlet.drawFooter(graphics, currentScreen, "", "");
            }
        }
        currentScreen.contentBottom = contentBottom;

        contentHeight = contentBottom - contentTop;
        // The clip is narrowed twice, to the content band and then to the painted rectangle; the
        // two restoreClip calls below pair with these.
        Bootstrap.resetClip();
        Bootstrap.clipRect(graphics, 0, contentTop, GekkoMIDlet.getScreenWidth(), contentBottom);
        Bootstrap.clipArea(graphics, paintRect.copyTo(clipBuffer));
        midlet.fillBackground(graphics, contentTop, contentBottom);

        if (getPanelClipX() != 0 || getPanelClipY() != 0)
            graphics.translate(getPanelClipX(), getPanelClipY());
        currentScreen.paintPanel(graphics, contentTop, contentBottom, paintRect);

        if (getPanelClipX() != 0 || getPanelClipY() != 0)
            graphics.translate(-getPanelClipX(), -getPanelClipY());

        Bootstrap.restoreClip(graphics);
        Bootstrap.restoreClip(graphics);

        // Soft-key labels: title and hint by default, subtitle and leftLabel while the menu is
        // open, and while editing the panel footer (or doneLabel when it is null) on the left and
        // nothing on the right.
        leftSoftLabel = currentScreen.title;
        rightSoftLabel = currentScreen.hint;

        if (currentScreen.enabled) {

            if (getShiftX() != 0 || getShiftY() != 0)
                graphics.translate(getShiftX(), getShiftY());
            midlet.drawHeader(graphics, currentScreen);
            if (getShiftX() != 0 || getShiftY() != 0)
                graphics.translate(-getShiftX(), -getShiftY());
        }

        if (menuOpen) {

            leftSoftLabel = currentScreen.subtitle;
            rightSoftLabel = currentScreen.leftLabel;
        }
        if (editing) {

            leftSoftLabel = (currentScreen.footer != null) ? currentScreen.footer : ViewIds.doneLabel;
            rightSoftLabel = "";
        }
        if (currentScreen.visible)
            if (!GekkoMIDlet.isBlackBerry()) {
                if (getHeaderX() != 0 || getHeaderY() != 0)
                    graphics.translate(getHeaderX(), getHeaderY());
                setFooterHeight(midlet.drawFooter(graphics, currentScreen, leftSoftLabel, rightSoftLabel));
                if (getHeaderX() != 0 || getHeaderY() != 0)
                    graphics.translate(-getHeaderX(), -getHeaderY());
                // Recomputed from the labelled footer so menu and keypad placement below use its
                // height.
                contentBottom = (GekkoMIDlet.getScreenHeight() - getFooterHeight());
            } else {
                if (currentScreen.visible)
                    refreshCommands();
            }
        // Placed after contentBottom is final so the menu sits just above the footer.
        if (menuOpen) {

            prepareScreen();
        }
        if (editing) {
            // Modes 3 and 4 also get the full editor drawn under the keypad.
            if (inputField.inputMode == 4 || inputField.inputMode == 3) {
                currentScreen.onHide();
                drawEditor();
            }
            drawKeypad(contentBottom);
        }
        return true;
    }

    /**
     * Lays out the shared editor over the content area with the field's current value; the keypad
     * mode follows the field's own mode, 3 when it is 3 and 4 otherwise.
     */
    public final void drawEditor() {
        inputField.focused = false;
        editor.setPosition(0, 0);
        editor.label = "";
        editor.centerX = (GekkoMIDlet.getScreenWidth() / 2);
        editor.text = inputField.getValue();
        // Content height less five rows and one pixel: content 280 high with rowHeight 20 gives
        // 179.
        editor.statusOld = ((contentBottom - contentTop) - (rowHeight * 5) - 1);
        editor.labelWidth = (GekkoMIDlet.getScreenWidth() / 4 - GekkoMIDlet.getLeftMargin());
        editor.owner = inputScreen;
        if (inputField.inputMode == 3) {

            inputMode = 3;
            editor.inputMode = 3;
        } else {

            inputMode = 4;
            editor.inputMode = 4;
        }
        editor.focused = true;
        editor.layout();
        editor.paint(graphics, 0, contentTop, contentBottom);
    }

    /**
     * Draws the keypad with its bottom edge at top, records its position and key size for
     * handleKeypadTap, and sets the editing soft-key labels.
     */
    private static void drawKeypad(int top) {
        TextRenderer font = AppContext.defaultConfig.getFontMetric(false);
        if (inputMode == 2 || inputMode == 3 || inputMode == 4 || inputMode == 8) {

            // Numeric grid: 4 rows of one font height and 3 keys, each three digit-widths wide,
            // centred; screen 240 with keyWidth 24 gives keypadX 84.
            keypadHeight = 4 * font.fontSize;
            keyWidth = 3 * font.stringWidth("8");
            keypadWidth = (3 * keyWidth);
            keypadX = ((GekkoMIDlet.getScreenWidth() - 3 * keyWidth) / 2);
            keypadY = top - keypadHeight;

            graphics.setColor(GekkoMIDlet.highlightColor);
            graphics.fillRect(keypadX, keypadY, keyWidth * 3, keypadHeight);
            graphics.setColor(GekkoMIDlet.backColor);

            // Line i marks column boundary 0 to 3; the inner loop draws the 5 row boundaries and
            // the label at row j, column i.
            for (int i = 0; i < 4; i++) {
                graphics.drawLine(keypadX + i * keyWidth,
                    keypadY,
                    keypadX + i * keyWidth,
                    keypadY + 4 * font.fontSize);
                for (int j = 0; j < 5; j++) {
                    graphics.drawLine(keypadX, (keypadY + j * font.fontSize), keypadX + 3 * keyWidth, (keypadY + j * font.fontSize));
                    if (j < 4 && i < 3)
                        font.drawText(graphics, numericKeys[j][i], keypadX + i * keyWidth + keyWidth / 2, (keypadY + j * font.fontSize), Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else {

            // Letter grid: 11 columns of screen width / 12 and 5 rows; a 240-pixel screen gives
            // keyWidth 20, keypadWidth 220 and keypadX 10.
            keypadHeight = font.fontSize * 5;
            keyWidth = GekkoMIDlet.getScreenWidth() / 12;
            keypadWidth = (keyWidth * 11);
            keypadX = (GekkoMIDlet.getScreenWidth() / 2 - keypadWidth / 2);
            keypadY = top - keypadHeight - 1;

            graphics.setColor(GekkoMIDlet.highlightColor);
            graphics.fillRect(keypadX, keypadY, keypadWidth, keypadHeight);
            graphics.setColor(GekkoMIDlet.backColor);
            graphics.drawRect(keypadX, keypadY, keypadWidth, keypadHeight);

            for (int i = 0; i < alphaKeys.length; i++) {
                keyX = keypadX;
                graphics.drawLine(keypadX, (keypadY + i * font.fontSize), (keypadX + keypadWidth), (keypadY + i * font.fontSize));
                for (int j = 0; j < alphaKeys[i].length; j++) {
                    graphics.drawLine(keyX, (keypadY + i * font.fontSize), keyX, (keypadY + i * font.fontSize + font.fontSize));
                    // SPACE gets no label and advances five key widths, which moves the keys after
                    // it to columns 8 to 10.
                    if (alphaKeys[i][j].equals("SPACE")) keyX += (5 * keyWidth);
                    else {
                        font.drawText(graphics, alphaKeys[i][j], keyX + keyWidth / 2, (keypadY + i * font.fontSize), Graphics.HCENTER | Graphics.TOP);
                        keyX += keyWidth;
                    }
                }
                graphics.drawLine(keyX, (keypadY + i * font.fontSize), keyX, (keypadY + i * font.fontSize + font.fontSize));
            }

            // Input line drawn one font height above the grid and clipped to rowHeight; the
            // earlier clip is saved and restored around it.
            graphics.setColor(GekkoMIDlet.highlightColor);
            graphics.fillRect(keypadX, keypadY - font.fontSize, keypadWidth, font.fontSize);
            graphics.setColor(GekkoMIDlet.backColor);

            int savex = graphics.getClipX();
            int savey = graphics.getClipY();
            int savew = graphics.getClipWidth();
            int saveh = graphics.getClipHeight();

            graphics.setClip(keypadX, keypadY - font.fontSize, keypadWidth, rowHeight);

            // scroll the text left until its end fits into the input line
            int offset = 0;
            while (graphics.getFont().stringWidth(inputText) + GekkoMIDlet.getLeftMargin() - offset > keypadWidth)
                offset += graphics.getFont().stringWidth("XX");

            font.drawText(graphics, inputText, keypadX + GekkoMIDlet.getLeftMargin() - offset, keypadY - font.fontSize, Graphics.LEFT | Graphics.TOP);

            graphics.setClip(savex, savey, savew, saveh);
        }

        leftSoftLabel = (currentScreen.footer != null) ? currentScreen.footer : ViewIds.doneLabel;
        rightSoftLabel = "";
    }

    /**
     * Lets the panel refresh through onShow and onHide, then places the menu so its rows end one
     * pixel above contentBottom: contentBottom 300, rowHeight 20 and 3 commands give menuTop 239.
     */
    private static void prepareScreen() {

        currentScreen.onShow();

        currentScreen.onHide();
        menuTop = (contentBottom - rowHeight * currentScreen.currentCommands().length - 1);
    }

    /**
     * Both close paths end by resetting the panel's command index.
     */
    private final void dismiss() {
        closeCurrent(false);
    }

    private static void closeCurrent(boolean cancelIndex) {
        currentScreen.resetCommandIndex();
    }

    /**
     * Ignores keys while input is off or within 100 ms of the last screen switch; the key is
     * translated and passed with the raw code. Exceptions are printed so one bad key does not
     * escape into the event callback.
     */
    public final void keyPressed(int keyCode) {
        if (inputEnabled && (System.currentTimeMillis() - GekkoMIDlet.startTime) > 100) {
            handlingInput = true;
            try {
                handleKey(GekkoMIDlet.translateKeyCode(this, keyCode), keyCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            handlingInput = false;
        }
    }

    /**
     * While editing, any key just leaves edit mode; with the menu open, keys go to
     * handleOptionKey. Otherwise -6 opens the menu when the panel has commands; FIRE not from the
     * 5 key, and -6 or -7, reach the panel only 250 ms after the last such key; other keys go
     * straight to the panel.
     */
    private void handleKey(int key, int keyCode) {
        if (GekkoMIDlet.emulator) {
            // In an emulator raw codes 96 to 105 are shifted down by 48, so 96 becomes 48, the
            // code of '0'.
            if ((keyCode >= 96) && (keyCode <= 105)) {
                keyCode -= 48;
            }
        }

        if (editing) {
            exitEditMode();
        } else {
            if (menuOpen) {
                handleOptionKey(key);
            } else {
                if (key == -6 && currentScreen.hasCommands) {
                    selectedCommand = 0;

                    // Opening the menu starts the 350 ms window during which handleOptionKey
                    // ignores FIRE and -6.
                    menuOpen = true;
                    lastKeyTime = System.currentTimeMillis();
                } else if ((key == Canvas.FIRE) && (keyCode != Canvas.KEY_NUM5) || (key == -6) || (key == -7)) {
                    if ((System.currentTimeMillis() - 250) > lastKeyTime) {
                        lastKeyTime = System.currentTimeMillis();
                        currentScreen.handleKey(keyCode, key);
                    }
                } else {
                    currentScreen.handleKey(keyCode, key);
                }
            }
        }
        if (currentScreen.refreshAfterInput) {
            midlet.tick();
        }
    }

    private void exitEditMode() {
        editing = false;

        currentScreen.onHide();
        editor.close();

        inputField.layout();
        inputField.focused = true;

        midlet.tick();
        currentScreen.onDestroy();
    }

    /**
     * -7 takes the dismiss path; FIRE or -6 select only once 350 ms have passed since lastKeyTime;
     * UP and DOWN move the selection, kept within the command list.
     */
    private void handleOptionKey(int key) {
        switch (key) {
            case -7:
                dismiss();
                break;
            case Canvas.FIRE:
            case -6:
                if ((System.currentTimeMillis() - 350) > lastKeyTime) {
                    closeCurrent(true);
                }
                break;
            case Canvas.DOWN:
                if (selectedCommand < currentScreen.currentCommands().length - 1)
                    selectedCommand++;
                break;
            case Canvas.UP:
                if (selectedCommand > 0)
                    --selectedCommand;
                break;
        }
    }

    /**
     * On the first touch ever, switches a ScreenSystem panel to touch mode. Then, with the same
     * guards as keyPressed, a tap goes to the keypad while editing, below contentBottom to the -6
     * or -7 soft key by screen half (x 119 of 240 is -6, x 120 is -7), to the menu when open, or
     * else to the panel.
     */
    private void handlePointer(int x, int y) {
        if (!GekkoMIDlet.pointerUsed) {
            GekkoMIDlet.pointerUsed = true;
            if (currentScreen != null && currentScreen instanceof ScreenSystem)
                ((ScreenSystem) currentScreen).enableTouch();
        }
        if ((System.currentTimeMillis() - GekkoMIDlet.startTime) > 100 && inputEnabled) {

            handlingInput = true;

            if (editing)
                handleKeypadTap(x, y);
            else if (y > contentBottom)
                if (x < GekkoMIDlet.getScreenWidth() / 2) {
                    handleKey(-6, -6);
                } else {
                    handleKey(-7, -7);
                }
            else if (menuOpen)
                handleListTap(x, y);
            else {
                currentScreen.onPointerPressed(x, y);
            }
            if (currentScreen.refreshAfterInput)
                midlet.tick();
            handlingInput = false;
        }
    }

    public final void pointerPressed(int x, int y) {
        pointerDown = true;
    }

    /**
     * A tap within menuWidth and below menuTop selects row (y - menuTop) / rowHeight: menuTop 239,
     * rowHeight 20 and y 265 give 1. Any other tap takes the dismiss path.
     */
    private void handleListTap(int x, int y) {
        if (x < currentScreen.menuWidth && y > menuTop) {
            selectedCommand = (y - menuTop) / rowHeight;

            closeCurrent(true);
        } else {
            dismiss();
        }
    }

    /**
     * Maps a tap to the grid recorded by drawKeypad; a tap outside the keypad leaves edit mode.
     */
    private void handleKeypadTap(int x, int y) {
        if ((x > keypadX && x < keypadX + keypadWidth) && (y > keypadY && y < keypadY + keypadHeight)) {
            TextRenderer font = AppContext.defaultConfig.getFontMetric(false);

            // With keypadX 10 and keyWidth 20, x 75 gives column 3.
            int row = (y - keypadY) / font.fontSize;
            int col = (x - keypadX) / keyWidth;
            if (inputMode == 2 || inputMode == 3 || inputMode == 4 || inputMode == 8) {

                // C deletes one character; in mode 4 a trailing ':' and in mode 3 a trailing '/'
                // is removed together with the character before it, so '12:' becomes '1'.
                if ((row == 3) && (col == 2)) {
                    if (inputText.length() > 0) {

                        if (inputMode == 4 && inputText.endsWith(":")) {
                            inputText = inputText.substring(0, inputText.length() - 1);
                        }
                        if (inputMode == 3
                            && inputText.endsWith("/")) {
                            inputText = inputText.substring(0, inputText.length() - 1);
                        }

                        inputText = inputText.substring(0, inputText.length() - 1);
                    }
                } else {
                    // Digits and + are appended, then reformatted by the field's date or time
                    // formatter when its mode is 3 or 4.
                    inputText += numericKeys[row][col];

                    if (inputField.inputMode == 3) {
                        inputText = inputField.formatDate(inputText, false);
                    } else if (inputField.inputMode == 4) {
                        inputText = inputField.formatTime(inputText, false);
                    }
                }
            } else {
                // the space bar covers columns 3 to 7 of the last row
                if ((row == 4) && (col > 2) && (col < 8)) {
                    inputText += " ";
                } else {
                    // Columns 8 to 10 of the last row lie right of the space bar; subtracting 4
                    // maps them to ?, @ and ! at indexes 4 to 6.
                    if ((row == 4) && (col > 6))
                        col -= 4;
                    // == compares references; it matches because the array holds these same
                    // literal strings.
                    if (alphaKeys[row][col] == "^") {
                        upperCase = !upperCase;
                    } else if (alphaKeys[row][col] == "<-") {
                        if (inputText.length() > 0)
                            inputText = inputText.substring(0, inputText.length() - 1);
                    } else {
                        if (GameScreen.upperCase)
                            inputText += alphaKeys[row][col];
                        else
                            inputText += alphaKeys[row][col].toLowerCase();
                    }

                }
            }
            // The panel may rewrite the whole text after each tap.
            inputText = currentScreen.translate(inputText);
        } else
            exitEditMode();
    }

    /**
     * A drag cancels the pending tap; with no menu open and inside the content band, the drag
     * point is passed to the panel's onPointerReleased.
     */
    public final void pointerDragged(int x, int y) {
        pointerDown = false;
        if (menuOpen)
            return;
        if (y > contentTop && y < contentBottom)
            currentScreen.onPointerReleased(x, y);
    }

    public final void pointerReleased(int x, int y) {
        if (pointerDown) {
            handlePointer(x, y);
            pointerDown = false;
        }
    }

    public final void keyRepeated(int keyCode) {
        if (keyRepeatEnabled)
            keyPressed(keyCode);
    }

    public static void pauseInput() {
        inputEnabled = false;
    }

    public static void resumeInput() {
        inputEnabled = true;
    }

    /**
     * Does nothing when editorEnabled is false; otherwise enters edit mode with the given keypad
     * mode and starting text, in lower case.
     */
    private static void startEdit(int mode, String value) {
        if (editorEnabled) {
            handlingInput = true;
            inputMode = mode;
            inputText = value;
            upperCase = false;
            editing = true;
        }
    }

    /**
     * inputField and inputScreen are set after edit mode begins; renderFrame reads
     * inputField.inputMode while editing, so both must be in place before the next frame.
     */
    public static void openEditor(int inputMode, String value, ScreenSystem newlistener,
                                  InputField form) {
        startEdit(inputMode, value);
        inputField = form;
        inputScreen = newlistener;
    }

    /**
     * Back and OK are routed as -7 and -6 keys; any other command must be an IndexedCommand whose
     * index goes to the panel. Unlike keys, commands are not gated by inputEnabled, and the midlet
     * ticks after each one.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            handleKey(-7, -7);
        } else if (c == okCommand) {
            handleKey(-6, -6);
        } else {
            currentScreen.onIndexChanged(((IndexedCommand) c).index);
        }
        midlet.tick();
    }

    private static int getShiftX() {
        return shiftX;
    }

    private static int getShiftY() {
        return shiftY;
    }

    private static int getPanelClipX() {
        return panelClipX;
    }

    private static int getPanelClipY() {
        return panelClipY;
    }

    private static int getHeaderX() {
        return headerX;
    }

    private static int getHeaderY() {
        return headerY;
    }

    private static void setFooterHeight(int height) {
        footerHeight = height;
    }

    private static int getFooterHeight() {
        return footerHeight;
    }

    /**
     * Wakes the refresher; the repaint itself happens on that thread.
     */
    public final void requestRepaint() {
        if (fullRepaint)
            repaintAll();
        refresher.wake();
    }

    public final void enableRepaint() {
        fullRepaint = true;
    }

    /**
     * Static accessors through which RefreshThread reads the outer arrays via its renderer
     * reference.
     */
    public static long[] getRefreshTimes(GameScreen renderer) {
        return renderer.refreshTimes;
    }

    public static Scheduled[] getTasks(GameScreen renderer) {
        return renderer.tasks;
    }
}
