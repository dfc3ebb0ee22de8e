/*
 * Boots the app, detects the handset, draws the header and soft-key bars, maps raw key codes and
 * saves state to a record store, leaving resource loading and the loaded callback to subclasses.
 * startApp calls initialize once; initialize builds the display, default ViewConfig and
 * GameScreen, then starts a thread running runLoop. runLoop waits on lock until initScreen has
 * filled in the layout, then reads the platform, detects the device, builds the navigator and
 * presenter, calls loadResources, updates session statistics and calls onLoaded. Most settings are
 * static fields shared by all callers, so platform, screen size and margins must be set before the
 * drawing and key helpers give sensible results.
 */
package com.veltenia.midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Bootstrap;
import unnamed.AppContext;
import unnamed.ContentPanel;
import unnamed.GameScreen;
import unnamed.ViewConfig;
import unnamed.ItemContext;
import unnamed.PlatformCheck;
import unnamed.MessagePanel;
import unnamed.PanelNavigator;
import unnamed.TextRenderer;

public abstract class GekkoMIDlet extends MIDlet{

	/**
	 * Number of gaps folded into averageSessionMinutes; updateSessionTime changes both together,
	 * and both are saved and restored with the state.
	 */
	private static int sessionCount = 0;
    /**
     * Milliseconds of the previous session; -1 means none is known, so updateSessionTime skips the
     * average on that run.
     */
    public static long lastSessionTime = -1;
    private static int averageSessionMinutes = 0;
    public static String sessionKey;
    public static String appVersion = "";
    public static String appName = "";
    /**
     * Set to appVersion by updateSessionTime and written only in the short state layout.
     */
    private static String deviceTag;
    
    public static int padding = 4;
    public static boolean compactLayout = false;
    
    private static boolean testMode = false;
    
    public static int shadowColor = 0x000000;
    public static int alertColor = 0xff0000;
    public static int highlightColor = 0xff0000;
    public static int backColor = 0xffffff;
    
    public static int headerMargin = 3;
    
    /**
     * Read by the layout and drawing code but changed only through the setters; while they are 0,
     * initScreen derives zero margins.
     */
    private static int screenHeight = 0;
    private static int screenWidth = 0;
    
    public static long startTime;
    
    /**
     * Store that readRecords opens and writeRecords deletes and recreates.
     */
    public String recordStoreName = "GEKKO";
    /**
     * Holds the uppercased microedition.platform value once runLoop has run; before that the
     * initial value contains none of the substrings tested, so logTagged prints nothing and
     * detectDevice changes nothing.
     */
    private static String platform = "A";
    
    //pseudo-random number generator
    private static Random random;
    
    /**
     * Width of the right-hand alert and shadow strips; initScreen resets it to half the right
     * margin and getCellSize doubles it in compact layout.
     */
    private static int cellSize = 6;
    
    private static int leftMargin = 10;
    private static int rightMargin = 4;
    
    //global reference to the current screen object
    private static GameScreen currentScreen;
    public static Display display;

    public static int deviceType = 0;//0 - default, 3 - E90 in landscape, 4 - Nokia 9300, 5 - E71/E61, 6 - emulator
    public static boolean emulator = false;//is this an emulator - need to account for things like emulated numerical keypad
    
    // set by the first pointer event
    public static boolean pointerUsed = false;
    
    /**
     * Created in runLoop and added to the navigator; setScreen keeps its host in step with screen.
     */
    public MessagePanel presenter;
    
    public ItemContext layout;
    
    private ViewConfig screen;

    /**
     * Set by initScreen; runLoop polls it before any platform or UI setup.
     */
    private boolean initialized;
    
    private volatile boolean ready = true;//if we need to wait for some external thread to load data before running

    public ViewConfig headerTheme;
    public ViewConfig footerTheme;
    
    public PanelNavigator session;
    
    private boolean started = false;
    
    /**
     * Monitor shared by runLoop, which waits on it, and initScreen, which notifies it; it must
     * exist before the start-up thread runs.
     */
    private Object lock;
        
    public static boolean finished = false;
        
    /**
     * The first call runs initialize; a later call, as when the platform resumes a paused MIDlet,
     * only re-shows the current screen. Errors are printed and rethrown to the platform, while
     * Exceptions are printed and swallowed, which leaves started false.
     */
    public void startApp() throws MIDletStateChangeException {
        try{
        	if (started){//resuming suspended session
        		resumeApp();
            	return;
        	}
            initialize();
            started = true;
        }
        catch (Error e)
        {
            e.printStackTrace();
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Any failure during the repaint is ignored, so resuming does not throw from here.
     */
    private void resumeApp(){
    	GekkoMIDlet.display.setCurrent(getCurrentScreen());
    	try {
    		getCurrentScreen().requestRepaint();
    	} catch(Throwable e) {
    		return;
    	}
    }
    
    /**
     * Makes readState consume saved state only on its first call; later calls return without
     * reading the stream.
     */
    private boolean restored = false;

    /**
     * Hook: a non-null return is passed to session.show while resources load; null, the default,
     * shows nothing.
     */
    public String addLoadingPanel(){
        return null;
    }

    /**
     * Runs on the platform's thread up to making the first GameScreen current, then hands the rest
     * of start-up to a new thread. lock is created first because runLoop waits on it as soon as
     * that thread starts.
     */
    public final void initialize(){
    	lock = new Object();
    	Bootstrap.prepare();
        // getDisplay is static, so calling it through the still-null field does not dereference
        // the field.
        display = display.getDisplay(this);
        display.numColors();
        // Seeded from the clock; randomInt, and so buildSessionKey, need this before use.
        random = new Random(System.currentTimeMillis());
        layout = new ItemContext();
        AppContext.defaultConfig = new ViewConfig();
        headerTheme = AppContext.defaultConfig;
        footerTheme = AppContext.defaultConfig;
        setScreen(AppContext.defaultConfig);
        // The screen must be current before the platform fixes below, which receive it.
        setCurrentScreen(new GameScreen(this));
        GekkoMIDlet.display.setCurrent(getCurrentScreen());
        
        try{
        	//platform check for idiosyncratic devices
        	PlatformCheck.applyPlatformFixes(this, getCurrentScreen());
        }
        catch(Throwable e){
        	
        }
                
        //the rest of the start-up runs in its own thread
        Thread runThread = new Thread(){
        	// The instance initializer captures the enclosing MIDlet so run can pass it to
        	// runSession.
        	private final GekkoMIDlet midlet;
        	
        	{
        		this.midlet = GekkoMIDlet.this;
        	}
        	
        	public void run(){
        		GekkoMIDlet.runSession(midlet);
        	}
        };
        runThread.start();
    }

    /**
     * Runs on the start-up thread. Each wait times out after one second and the flag is checked
     * again, so a notify sent before the wait began cannot leave the loop blocked.
     */
    private void runLoop() {
    	//wait until initScreen has run
        while(!initialized){
        	synchronized(lock){
    			try{
    				lock.wait(1000);
    			}
    			catch(InterruptedException e){
    				
    			}
        	}
        }
        
        try {
            // A missing property makes toUpperCase throw, which selects "SYSTEMEX" instead.
            setPlatform(System.getProperty("microedition.platform").toUpperCase());
        } catch (Exception e) {
            setPlatform("SYSTEMEX");
        }
        
        //fundamental platform tests
        detectDevice();

        //set up UI
        session = new PanelNavigator(this);
        
        // The navigator must already exist because createPresenter adds the panel to it.
        createPresenter();
        
        String loadingPanel;
		// Failures in the subclass hook or in showing its panel are ignored, so loading continues.
		try {
			if ((loadingPanel = addLoadingPanel()) != null){//show the loading panel the subclass added
				session.show(loadingPanel);
			}
		} catch(Exception e1) {
			
		} catch (Error e) {
			
		}
                
        //load resources
        try {
        	loadResources();
        	
        	// Runs after loadResources, so if that call restores saved state through readRecords,
        	// the gap is measured from the restored lastSessionTime.
        	updateSessionTime();

            // Drops the loading panel and any other stacked panels before onLoaded.
            session.clearStack();
            //wait until any external loading has finished
            while(!ready){
            	synchronized(this){
                    this.wait(1000);
    			}
            }
            
            onLoaded();
        }
        catch (Throwable e){
        	// A failure in loading or in onLoaded ends the start-up thread after printing;
        	// onLoaded is not reached if loading threw.
        	e.printStackTrace();
        }
    }
    
    /**
     * Called on the start-up thread once the platform, device type, navigator and presenter are
     * set up.
     */
    public abstract void loadResources();

    /**
     * Classifies the handset from the stored platform string; the first matching branch wins, and
     * no match, or a BlackBerry match, leaves deviceType and emulator unchanged. Example: an E90
     * with a stored 640 by 200 screen gets 3, in portrait 0.
     */
    public static void detectDevice(){
    	if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE90")>-1){
			if (GekkoMIDlet.getScreenWidth() > GekkoMIDlet.getScreenHeight())
				deviceType = 3;//E90 in landscape mode
			else
				deviceType = 0;
		}
		else if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIA9300") > -1){
			deviceType = 4;
		}
		else if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE71") > -1 || 
				GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE61") > -1){
    		deviceType = 5;
    	}
		else if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("RIM WIRELESS")>-1 ||
    			 GekkoMIDlet.getPlatform().toUpperCase().indexOf("BLACKBERRY")>-1){
    		//nothing to change for BlackBerry
    	}
		else if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("MICROEMULATOR")>-1)
		{
			deviceType = 6;
			emulator = true;
		}
    }
    
    private void createPresenter() {
    	this.presenter = new MessagePanel(this, screen);
    	session.addPanel(presenter);
	}

    private static void updateSessionTime(){//updates the running average of minutes between sessions
        if (lastSessionTime != -1){
            long sessionDuration = System.currentTimeMillis() - lastSessionTime;
            long minutes = sessionDuration / (1000 * 60);

            // A negative gap, from a clock set back, is left out of the average.
            if (minutes >= 0){
                // Integer running mean: for count 3, average 10 and a 30-minute gap, (3 × 10 + 30)
                // / 4 = 15 and the count becomes 4.
                averageSessionMinutes = (sessionCount * averageSessionMinutes + (int)minutes) / (sessionCount + 1);
                sessionCount++;
            }

        }

        // Recorded every time, so the next call measures from now even on the first run.
        lastSessionTime = System.currentTimeMillis();

        setDeviceTag(appVersion);
    }
       
    /**
     * Does nothing when no screen has been set.
     */
    public static void repaintCurrent() {
    	if (getCurrentScreen() == null)
    		return;
        getCurrentScreen().requestRepaint();
    }
    
    /**
     * Needs a current screen; it marks everything for repaint, then queues the repaint.
     */
    public final void tick(){
    	getCurrentScreen().repaintAll();
        repaintCurrent();
    }
        
    public final void stopSession(){
    	session.goBack();
    }
    
    public static void log(String message) {
        logTagged("", message);    
    }

    /**
     * Prints only when the platform contains one of the two substrings; the test is
     * case-sensitive, which matches because runLoop stores the platform uppercased. An empty tag
     * prints the bare message, otherwise "[tag]: message".
     */
    public static void logTagged(String tag, String message)
    {
        if (GekkoMIDlet.getPlatform().indexOf("SUNMICROSYSTEMS")>-1 ||
    		GekkoMIDlet.getPlatform().indexOf("SONYERICSSON")>-1){
    		if (tag.length()>0)
    			System.out.println("["+tag+"]: "+ message);
    		else
    			System.out.println(message);
        }
    }

    public abstract void onLoaded();
    public void onExit(){
    	
    }
    
    public void requestExit(){//default behavior is to simply destroy the application
    	shutdown();
    }
    /**
     * onExit runs before destroyApp, which here only calls notifyDestroyed.
     */
    public final void shutdown(){
    	onExit();
		destroyApp(true);
    }
    
    /**
     * After start-up a pause asks the current screen to drawEditor; a pause before startApp
     * completed, for example when initialize threw an Exception, ends the MIDlet instead.
     */
    public void pauseApp() {
    	if (started){
    		try{
    			getCurrentScreen().drawEditor();
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    	else{
    		//not started yet - exit instead of pausing
    		shutdown();
    	}
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
    /**
     * Maps a device key code to the codes the rest of the app uses. Nokia and Panasonic X70 use
     * fixed negative codes, so -3 becomes Canvas.LEFT and unknown codes pass through; other
     * platforms are matched by key name, with getGameAction as the last resort.
     */
    public static int translateKeyCode(GameCanvas canvas, int keyCode){
    	// On Sony platforms the soft key codes -6 and -7 are returned as they are.
    	if ((keyCode == -6) || (keyCode == -7)){
    		if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("SONY")>=0){
    			return keyCode;
    		}
    	}
    	
    	int tmpKeyCode = 0;
    	
    	if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIA")>=0||
    			(GekkoMIDlet.getPlatform().toUpperCase().indexOf("PANASONIC")>=0 && 
    			GekkoMIDlet.getPlatform().toUpperCase().indexOf("X70")>=0)){
    		        	
        	if (keyCode == -1){//up
	    		tmpKeyCode = Canvas.UP;
	    	}
	    	else if (keyCode == -2){//down
	    		tmpKeyCode = Canvas.DOWN;
	    	}
	    	else if (keyCode == -3){//left
	    		tmpKeyCode = Canvas.LEFT;
	    	}
	    	else if (keyCode == -4){//right
	    		tmpKeyCode = Canvas.RIGHT;
	    	}
			else if (keyCode == -5 || keyCode == 10){
				tmpKeyCode = Canvas.FIRE;
	    	}
			else if (keyCode == -8 || keyCode == 8){//clear / backspace
				// -10101 is the value this method returns for clear or backspace in every branch.
				tmpKeyCode = -10101;
			}
			else{
				tmpKeyCode = keyCode;
			}
	    	// On the E90 the device type is recomputed from the current screen's orientation on
	    	// each key, so it follows a change between portrait and landscape; a current screen is
	    	// required here.
	    	if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE90-1")>-1){
	    		if (getCurrentScreen().getHeight() > getCurrentScreen().getWidth())
	    			deviceType = 0;
	    		else
	    			deviceType = 3;
	    	}
	    	else if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE71") > -1 || 
	    			GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIAE61") > -1){
	    		deviceType = 5;
	    	}
    	}
    	else{
    		//map keys by their key names
    		if (canvas.getKeyName(keyCode).toUpperCase().indexOf("FIRE")>=0 ||
    				canvas.getKeyName(keyCode).toUpperCase().indexOf("SEL")>=0){
    			tmpKeyCode = Canvas.FIRE;
    		}
    		// Names without "SOFT" or "SELECTION" become soft keys only for the two exact names;
    		// the others become -6 for "1" or "LEFT" and -7 for "2", "4" or "RIGHT", the
    		// right-hand test winning when both match.
    		if (canvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT")<0 &&
    				canvas.getKeyName(keyCode).toUpperCase().indexOf("SELECTION")<0){
    			if (canvas.getKeyName(keyCode).toUpperCase().equals("SK2(LEFT)")){
    				tmpKeyCode = -6;
    			}
    			else if (canvas.getKeyName(keyCode).toUpperCase().equals("SK1(RIGHT)")){
    				tmpKeyCode = -7;
    			}
    		}
    		else{
    			if (canvas.getKeyName(keyCode).indexOf("1")>=0 ||
    					canvas.getKeyName(keyCode).toUpperCase().indexOf("LEFT")>=0){
    				tmpKeyCode = -6;
    			}
    			if (canvas.getKeyName(keyCode).indexOf("2")>=0 ||
    					canvas.getKeyName(keyCode).indexOf("4")>=0 ||
    					canvas.getKeyName(keyCode).toUpperCase().indexOf("RIGHT")>=0){
    				tmpKeyCode = -7;
    			}
    		}
    		// Clear is recognised only when no earlier rule matched and not on the emulator.
    		if (!emulator && tmpKeyCode == 0 &&
    				(canvas.getKeyName(keyCode).toUpperCase().indexOf("CLEAR")>=0 ||
    				canvas.getKeyName(keyCode).toUpperCase().equals("C"))){
    			tmpKeyCode = -10101;
    		}

    		// On BlackBerry these raw codes override anything matched by name; every listed
    		// character code maps to GAME_A.
    		if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("RIM WIRELESS") > -1){
    			//handle backspace & enter keys on BlackBerry devices
    			if (keyCode == 8)
    		    	tmpKeyCode = -10101;
    			else if (keyCode == 10){
    				tmpKeyCode = Canvas.FIRE;
    			}
    			else if (keyCode == -8){
    				tmpKeyCode = Canvas.FIRE;
    			}
    			else if (
    					(keyCode == 114) || (keyCode == 117) || (keyCode == 97) || (keyCode == 115) || (keyCode == 100) ||
    					(keyCode == 102) || (keyCode == 101) || (keyCode == 120) || 
    					(keyCode == 69) || (keyCode == 103) || (keyCode == 114) || (keyCode == 104) || 
    					(keyCode == 106) || (keyCode == 107) || (keyCode == 108) || (keyCode == 99) || 
    					(keyCode == 98) || (keyCode == 110) || (keyCode == 109) || (keyCode == 32) || 
    					(keyCode == 48)||
    					
    					(keyCode == 82) || (keyCode == 89) || (keyCode == 65) || (keyCode == 83) || 
    					(keyCode == 68) || (keyCode == 70) || (keyCode == 71) || (keyCode == 72) || 
    					(keyCode == 74) || (keyCode == 75) || (keyCode == 76) || (keyCode == 88) || 
    					(keyCode == 78) || (keyCode == 77) || (keyCode == 67) || 
    					(keyCode == 85) || (keyCode == '_') || (keyCode == '$') || (keyCode == 165)){
    					tmpKeyCode = Canvas.GAME_A;
    			}
    			else if (keyCode == 131 || keyCode == 2){
    					tmpKeyCode = Canvas.LEFT;
    			}
    			else if (keyCode == 132 || keyCode == 5){
    					tmpKeyCode = Canvas.RIGHT;
    			}
    			else if ((keyCode == '#') && deviceType == 2){
    					tmpKeyCode = '#';
    			}
    		}
    		
    		// Example: emulator code 97 becomes 49 and 105 becomes 57. In this branch keyCode is
    		// not returned itself, so this only changes the getGameAction fallback.
    		if (emulator && keyCode>=96 && keyCode<=105)//if it's an emulated number key convert to the key code a phone would generate
    			keyCode -= 48;

    		// Only reached with nothing matched, so a name match always wins over the game action.
    		if (tmpKeyCode == 0){
    			tmpKeyCode = canvas.getGameAction(keyCode);
    		}
    	}
    	return tmpKeyCode;
    }
    
	/**
	 * The first loop counts pieces and the second cuts them from the front. Example: "a,b,c" with
	 * "," gives {"a","b","c"}, while "a,b," counts 2 and gives {"a","b"}.
	 */
	public static String[] splitString(String string, String token){
		int tokenCount = 1;
		int intOffset = 0;
		
		while (string.indexOf(token, intOffset)>-1){
			// A match that ends the string adds no piece, which is why a trailing token yields no
			// empty last entry.
			if (string.indexOf(token, intOffset)+token.length()<string.length()){
				tokenCount +=1;
				intOffset = string.indexOf(token, intOffset)+1;
			}
			else
				intOffset = string.indexOf(token, intOffset)+1;
		}
		
		String[] stringArr = new String[tokenCount];
		
		for(int x=0;x<tokenCount;x++){
			if (string.indexOf(token)>-1){
				stringArr[x] = string.substring(0, string.indexOf(token));
				string = string.substring(string.indexOf(token)+token.length(), string.length());
			}
			else
				stringArr[x] = string;
		}
		
		return stringArr;
	}

	/**
	 * Fills in the default ViewConfig, derives margins from the screen width and then releases
	 * runLoop. Example: width 240 gives left 12, right 12 and cell size 6. The screen size must be
	 * set before this call, because everything after it scales from that size.
	 */
	public final void initScreen(){
    	if (initialized)//do not initialize more than once
    		return;
    	
        AppContext.defaultConfig.setBounds(0xffff0000, 1, 0xff000000, 0);
        AppContext.defaultConfig.setMetricsRange(255, -1);
        AppContext.defaultConfig.setMargins(0xffff0000, 0xff000000);
        AppContext.defaultConfig.setInsets(0xff000000, 1, 0xff000000, 0);
        AppContext.defaultConfig.flags = 0xff000000;
        AppContext.defaultConfig.setIndent(-1);
        
        // Assigned before resolveStyle so the config and row height below share the same
        // ItemContext.
        AppContext.defaultConfig.factory = layout;
        	
    	//set up display environment parameters
    	setLeftMargin(GekkoMIDlet.getScreenWidth()/20);
    	setRightMargin(GekkoMIDlet.getLeftMargin());
    	setCellSize(GekkoMIDlet.getRightMargin()/2);
    	
    	int style = layout.resolveStyle(GekkoMIDlet.getScreenWidth(), GekkoMIDlet.getScreenHeight());
                
    	GameScreen.rowHeight = layout.computeRowHeight(style);
    	
    	AppContext.defaultConfig.setStyle(style);
    	
    	// onLayout runs before initialized is set, so subclass layout work is done before runLoop
    	// carries on.
    	onLayout();

    	if (!initialized)
    		initialized = true;
    	
    	try{
    		//wake up the wait in runLoop
    		synchronized(lock){
    			lock.notify();
    		}
    	}
    	catch(Exception e){
    		
    	}
    	catch(Error e){
    		
    	}
    }
	
	public void onLayout(){
		
	}
	
	/**
	 * Returns null instead of throwing when the image cannot be created, logging the file name.
	 */
	public static Image loadImage(String fileName){
		Image returnImage = null;
		try {
			returnImage = Image.createImage(fileName);
		}
		catch (Throwable e) {
            logTagged("GekkoMIDlet.loadImage", "FAILED TO LOAD: " + fileName);
		}
		
		return returnImage; 
	}
	
	/**
	 * appVersion, a colon, the current milliseconds and then a number from 0 to 998 with no
	 * separator; random must be seeded by initialize first.
	 */
	public String buildSessionKey(){
		return appVersion + ":" + System.currentTimeMillis() + randomInt(999);
	}
    
    public final byte[][] readRecords(){
    	return this.readRecords(true);
    }
    
    /**
     * With state, record 1 goes to readState and records 2 to n are returned, so 5 records give an
     * array of 4; otherwise all records are returned in order. IDs must run from 1 without gaps,
     * as writeRecords produces after recreating the store. Any failure, including a missing store
     * since it opens without create, returns null, and the store is closed in every case.
     */
    public final byte[][] readRecords(boolean withState){
    	RecordStore rs = null;
    	byte[][] returnBytes = null;
        // A fresh key is built on every read; readState replaces it with the saved key when it
        // accepts the saved state.
        GekkoMIDlet.sessionKey = this.buildSessionKey();
        
        // open up record store
        try{
        	rs = RecordStore.openRecordStore(recordStoreName, false);
        	
        	// Without a navigator holding panels, record 1 is returned as plain data with the
        	// others.
        	if (withState && this.session != null && this.session.panels != null){
        		try{
        			int intRecordCount = rs.getNumRecords() - 1;
        			returnBytes = new byte[intRecordCount][];
        			
        			//first record is current state
        			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        			this.readState(dis);
        			
        			for(int x=1;x<=(intRecordCount);x++){
        				returnBytes[x-1] = rs.getRecord(x+1);
        			}    			
        		}
        		catch(Exception e){
        			e.printStackTrace();
        			// A failure in the state part returns null and discards the records as well;
        			// finally still closes the store.
        			return null;
        		}
        	}
        	else {
	        	int intRecordCount = rs.getNumRecords();
	            returnBytes = new byte[intRecordCount][];
	            
	            for(int x=0;x<(intRecordCount);x++){
	                returnBytes[x] = rs.getRecord(x+1);
	            }
        	}
        }
        catch (Exception e){
        	return null;
        }    
        finally{
        	if (rs != null){
	        	try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
        	}
        }
        return returnBytes;
    }
    
	public final int writeRecords(byte[][] records){
		return this.writeRecords(records, true);
	}
	
    /**
     * Returns how many entries of records were stored, not counting the state record; a failure
     * building the state returns 0 before the old store is touched.
     */
    public final int writeRecords(byte[][] records, boolean withState){
    	int returnInt = 0;
    	RecordStore rs = null;
    	ByteArrayOutputStream bais = null;
    	DataOutputStream dos = null;
    	byte[] thisState = null;

    	// The state is written out before the old store is deleted, so a failure keeps the old store
    	try{
            if (withState && this.session != null && this.session.panels != null){//first record holds the current state
            	bais = new ByteArrayOutputStream();
            	dos = new DataOutputStream(bais);
            	this.writeState(dos, true);
            	dos.flush();
            	
            	thisState = bais.toByteArray();
            	dos.close();
            	bais.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            return returnInt;
        }
    	try{
    		// Failures such as a store that does not exist are ignored, so it is then created
    		// fresh.
    		RecordStore.deleteRecordStore(recordStoreName);
        }
        catch (Exception e){
        }
         // open up record store
    	try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
            
            // The state record is added first so it gets ID 1, which readRecords expects.
            if (thisState != null)
            	rs.addRecord(thisState, 0, thisState.length);
            for(int x=0;x<records.length;x++) {
                // If it fails, we want to keep going.
                try{
                    // A null or rejected entry is skipped and not counted.
                    rs.addRecord(records[x], 0, records[x].length);
                    returnInt++;
                }
                catch (Exception e){
                	e.printStackTrace();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally{
        	if (rs!=null){
	            try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
				}
        	}        	
        }
        return returnInt;
    }
        
    /**
     * Full layout: "GEKKO", appName, sessionKey, lastSessionTime, count, average, history, extra
     * state, deviceType. The short layout drops the marker, time and device type and adds
     * appVersion and deviceTag after the key. Only the full layout is accepted by readState.
     */
    public final void writeState(DataOutputStream dos, boolean full) throws IOException{
    	if (full)
    		dos.writeUTF("GEKKO");
		dos.writeUTF(appName);
		dos.writeUTF(sessionKey);
		if (full)
			dos.writeLong(lastSessionTime);
		else{
			dos.writeUTF(appVersion);
			dos.writeUTF(GekkoMIDlet.getDeviceTag());
		}
		dos.writeInt(sessionCount);
		dos.writeInt(averageSessionMinutes);

		//include the current navigation stack in the saved state
    	if (session != null)
    		session.history.save(dos);
    	
    	// Subclass data sits between the navigation stack and deviceType, so writeExtraState and
    	// readExtraState must handle the same fields in the same order.
    	this.writeExtraState(dos, full);
    	
		if (full){
			dos.writeInt(deviceType);
		}
    }
    
    public void writeExtraState(DataOutputStream dos, boolean full) throws IOException{
    	
    }
    
    /**
     * Reads the layout writeState produces with full true: marker, app name, session
     * key, last session time, count, average, navigation stack, extra state, then an optional
     * device type. The false layout has no marker and a different middle, so it cannot be read
     * here.
     */
    public final void readState(DataInputStream dis) throws IOException{
		// restored is set before reading, so a failed read is not retried.
		if (!restored){
    		restored = true;
    		// The marker is compared case-insensitively; anything else throws IOException, which
    		// makes readRecords return null.
    		if (dis.readUTF().toUpperCase().equals("GEKKO")){
    			String appName = dis.readUTF();
    			
    			// A saved name is adopted only when none is configured.
    			if (GekkoMIDlet.appName == null || GekkoMIDlet.appName.length() == 0)
    					GekkoMIDlet.appName = appName;
    			
        		sessionKey = dis.readUTF();
        		
        		lastSessionTime = dis.readLong();
        		
        		sessionCount = dis.readInt();
        		averageSessionMinutes = dis.readInt();
        		
        		//restore the navigation stack
        		if (session != null)
        			session.history.load(dis);
        		
        		this.readExtraState(dis);
        		
        		//the device type may be missing from older saved states
    			try{
	        		deviceType = dis.readInt();
    			}
    			catch(Exception e){
    				
    			}
    		}
    		else{
    			throw new IOException();
    		}
		}
    }
    
    public void readExtraState(DataInputStream dis) throws IOException{
    	
    }
    
    //draws the title bar, optionally with the header image; returns its height
	public int drawHeader(Graphics painter, ContentPanel panel){
		// Layouts 1 and 4 put the image beside the title, so the bar takes the taller of the two.
		// Layout 2 stacks the image above the title with headerMargin between.
		int rowHeight = 0;
		TextRenderer fontMetrics;
		// The title bar takes its font and fill from footerTheme, while drawSoftKeys uses
		// headerTheme.
		rowHeight = (fontMetrics = this.footerTheme.getFontMetric(false)).fontSize;
		// Example: font size 16 and a 20-pixel image give a 20-pixel bar for layouts 1 and 4, and
		// 16 + 20 + 3 = 39 for layout 2.
		if (GameScreen.headerImageShown){
        	if (GameScreen.headerImageLayout==1 || GameScreen.headerImageLayout==4){
        		rowHeight = (GameScreen.headerImage.getHeight()>rowHeight)?GameScreen.headerImage.getHeight() : rowHeight;
        	}
        	else if (GameScreen.headerImageLayout==2){
        		rowHeight = rowHeight + GameScreen.headerImage.getHeight() + headerMargin;
        	}
		}
		
		painter.setColor(this.footerTheme.getFillColor(true));
		painter.fillRect(0, 0, getScreenWidth(), rowHeight);

		// Side by side only when label plus image is under the screen width minus 5; otherwise the
		// truncated centred title is drawn, with the bar still sized for the image.
		if (GameScreen.headerImageShown &&  GameScreen.headerImageLayout==1 && ((fontMetrics.stringWidth(panel.rightLabel) + GameScreen.headerImage.getWidth()) < (GekkoMIDlet.getScreenWidth() - 5))){//image on the same line as the centred text
			// Centring at (width − imageWidth) / 2 centres the text in the space left of the
			// right-aligned image.
			fontMetrics.drawText(painter, panel.rightLabel, (GekkoMIDlet.getScreenWidth() - GameScreen.headerImage.getWidth())/2, 0, Graphics.HCENTER | Graphics.TOP);
			painter.drawImage(GameScreen.headerImage, GekkoMIDlet.getScreenWidth(), 0, Graphics.TOP | Graphics.RIGHT);
		}
		else if (GameScreen.headerImageShown && GameScreen.headerImageLayout==2){
			int currentY = 0;
			painter.drawImage(GameScreen.headerImage, GekkoMIDlet.getScreenWidth()/2, headerMargin, Graphics.TOP | Graphics.HCENTER);
			currentY += GameScreen.headerImage.getHeight() + headerMargin;
		    fontMetrics.drawText(painter, panel.rightLabel, GekkoMIDlet.getScreenWidth()/2, currentY, Graphics.HCENTER | Graphics.TOP);
		}
    	else if (GameScreen.headerImageShown && GameScreen.headerImageLayout==4 && ((fontMetrics.stringWidth(panel.rightLabel) + GameScreen.headerImage.getWidth()) < (GekkoMIDlet.getScreenWidth() - 5))){//image on the same line as the centred text
			// Centring at (width + imageWidth) / 2 centres the text in the space right of the
			// left-aligned image.
			fontMetrics.drawText(painter, panel.rightLabel, (GekkoMIDlet.getScreenWidth() + GameScreen.headerImage.getWidth())/2, 0, Graphics.HCENTER | Graphics.TOP);
			painter.drawImage(GameScreen.headerImage, 0, rowHeight/2, Graphics.LEFT | Graphics.VCENTER);
		}
		else{
			fontMetrics.drawText(painter, fontMetrics.truncate(panel.rightLabel, getScreenWidth(), ".."), 
					GekkoMIDlet.getScreenWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
		}
		return rowHeight;
	}
	
	public final int drawFooter(Graphics painter, ContentPanel panel, String leftSoftKey, String rightSoftKey){
		return drawSoftKeys(painter, panel, leftSoftKey, rightSoftKey);
	}
	
	/**
	 * On BlackBerry no soft-key bar is drawn and 0 is returned. The bar's height is headerTheme's
	 * font size, with labels inset 4 pixels from each edge.
	 */
	public int drawSoftKeys(Graphics painter, ContentPanel panel, String leftSoftKey, String rightSoftKey){
		if (isBlackBerry())
			return 0;
		
    	int keyHeight = 0;
    	TextRenderer fontMetrics;
    	painter.setColor(this.headerTheme.getFillColor(true));
		keyHeight = (fontMetrics = this.headerTheme.getFontMetric(false)).fontSize;
		painter.fillRect(0, getScreenHeight()-keyHeight, getScreenWidth(), keyHeight);
	
		String[] softKeyLabels = fitSoftKeyLabels(leftSoftKey, rightSoftKey, fontMetrics);
		fontMetrics.drawText(painter, softKeyLabels[0], 4, getScreenHeight()-keyHeight, Graphics.LEFT | Graphics.TOP);
		fontMetrics.drawText(painter, softKeyLabels[1], getScreenWidth()-4, getScreenHeight()-keyHeight, Graphics.RIGHT | Graphics.TOP);
    	
    	return keyHeight;
	}
	
	//returns the soft key labels, truncated so that they fit beside each other within the margins.
	//Both are truncated to half the space if neither fits there; otherwise only the longer one is truncated.
	public static String[] fitSoftKeyLabels(String leftSoftKey, String rightSoftKey, TextRenderer fontMetrics) {
		int leftWidth = fontMetrics.stringWidth(leftSoftKey);
		int rightWidth = fontMetrics.stringWidth(rightSoftKey);
		int halfSafeScreenWidth = (getScreenWidth() - getLeftMargin() - getRightMargin())/2;
		boolean shortenBoth = leftWidth>halfSafeScreenWidth && rightWidth>halfSafeScreenWidth; 
		if (shortenBoth)
			return new String[]{fontMetrics.truncate(leftSoftKey, halfSafeScreenWidth, "\u2026"), fontMetrics.truncate(rightSoftKey, halfSafeScreenWidth, "\u2026")};
		if (leftWidth + rightWidth > 2*halfSafeScreenWidth) {
			int stretchableWidth = getScreenWidth() - Math.min(leftWidth, rightWidth);
			if (leftWidth>halfSafeScreenWidth)
				return new String[]{fontMetrics.truncate(leftSoftKey, stretchableWidth - getLeftMargin(), "\u2026"), rightSoftKey};
			else
				return new String[]{leftSoftKey, fontMetrics.truncate(rightSoftKey, stretchableWidth - getRightMargin(), "\u2026")};
		}
		else
			return new String[]{leftSoftKey, rightSoftKey};
	}
	
	public boolean drawMessageBackground(Graphics painter, int x, int y, int width, int height){
		return false;
	}

	/**
	 * Draws a panel's background and content, for a dialog drawn over it.
	 */
	public void drawScreen(Graphics painter, ContentPanel panel){
		fillBackground(painter, GameScreen.contentTop, GameScreen.contentBottom);
		panel.paintPanel(painter, GameScreen.contentTop, GameScreen.contentBottom, null);
	}

	public void fillBackground(Graphics painter, int headerHeight, int bodyHeight){
		painter.setColor(AppContext.defaultConfig.getFillColor(false));
		painter.fillRect(0, headerHeight, GekkoMIDlet.getScreenWidth(), bodyHeight);
    }

	/**
	 * Takes the value modulo range × 12, then divides by 12, giving 0 to range − 1; for 999 that
	 * is 0..11987, then 0..998. A range of 0 divides by zero.
	 */
	public static int randomInt(int range){
		return Math.abs(random.nextInt())%(range * 12)/12;
	}
	
	public static void fillAlertBar(Graphics painter, int y, int height){//draws an alert marker in the right margin of the body
		painter.setColor(alertColor);
		// The strip is getCellSize wide at the right edge, so on Android it has zero width.
		painter.fillRect(GekkoMIDlet.getScreenWidth()-GekkoMIDlet.getCellSize(), y, GekkoMIDlet.getCellSize(), height);
	}
	
	public static void fillShadowBar(Graphics painter, int y, int height){//fills the right margin of the body with the shadow color
		painter.setColor(shadowColor);
		painter.fillRect(GekkoMIDlet.getScreenWidth()-GekkoMIDlet.getCellSize(), y, GekkoMIDlet.getCellSize(), height);
	}	
    
	public static boolean isLegacyDevice(){
		return false;
	}

	public static void setCurrentScreen(GameScreen currentScreen) {
		GekkoMIDlet.currentScreen = currentScreen;
	}

	public static GameScreen getCurrentScreen() {
		return currentScreen;
	}

	public static void setScreenWidth(int screenWidth) {
		GekkoMIDlet.screenWidth = screenWidth;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenHeight(int screenHeight) {
		GekkoMIDlet.screenHeight = screenHeight;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setCellSize(int cellSize) {
		GekkoMIDlet.cellSize = cellSize;
	}

	/**
	 * Returns 0 on Android; in compact layout a cell size of 6 becomes 12.
	 */
	public static int getCellSize() {
		if (isAndroid())
			return 0;
		else 
			return isCompactLayout() ? GekkoMIDlet.cellSize*2 : GekkoMIDlet.cellSize;
	}
	
	public void onSizeChanged(ContentPanel activePanel) {
		//default is to ignore
	}
	
	/**
	 * Reads the property on each call rather than the stored platform; only the exact lowercase
	 * "android" counts, and a missing property gives false.
	 */
	public static boolean isAndroid(){
		String platform = null;
		if ((platform = System.getProperty("microedition.platform")) != null) {
			if ("android".equals(platform)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Entry point for the start-up thread created in initialize.
     */
    public static void runSession(GekkoMIDlet midlet) {
		midlet.runLoop();
	}

	public static void setLeftMargin(int leftMargin) {
		GekkoMIDlet.leftMargin = leftMargin;
	}

	public static int getLeftMargin() {
		return leftMargin;
	}

	public static void setRightMargin(int rightMargin) {
		GekkoMIDlet.rightMargin = rightMargin;
	}

	public static int getRightMargin() {
		return rightMargin;
	}
	
	public static void setPlatform(String platform) {
		GekkoMIDlet.platform = platform;
	}

	public static String getPlatform() {
		return platform;
	}
	
	/**
	 * Same substrings as detectDevice's BlackBerry branch.
	 */
	public static boolean isBlackBerry(){
		return getPlatform().toUpperCase().indexOf("RIM WIRELESS") > -1 ||
				getPlatform().toUpperCase().indexOf("BLACKBERRY") > -1;
	}

	public static void setDeviceTag(String deviceTag) {
		GekkoMIDlet.deviceTag = deviceTag;
	}

	public static String getDeviceTag() {
		return deviceTag;
	}

	public static void setTestMode(boolean testMode) {
		GekkoMIDlet.testMode = testMode;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	/**
	 * Before runLoop creates the presenter only the field is stored; createPresenter then passes
	 * it on.
	 */
	public final void setScreen(ViewConfig screen) {
		this.screen = screen;
        if (presenter != null)
        	presenter.host = screen;
	}
	
	/**
	 * Hook for custom painting; does nothing by default.
	 * @param painter
	 */
	public void onPaint(Graphics painter) {
		//default is to do nothing
	}

	public static boolean isCompactLayout() {
		return compactLayout;
	}

	public static String getAppName() {
		return appName;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static int getSessionMinutes() {
		return averageSessionMinutes;
	}

	public static int getSessionCount() {
		return sessionCount;
	}

	public static void markFinished() {
		finished = true;
	}

	public static String getAppVersion() {
		return appVersion;
	}


}
