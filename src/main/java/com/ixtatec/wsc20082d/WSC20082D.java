package com.ixtatec.wsc20082d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameSettings;
import unnamed.SaveManager;
import unnamed.GameLevel;
import unnamed.RequestQueue;
import unnamed.ResponseHandler;

//### Main MIDlet class

public class WSC20082D extends MIDlet implements Runnable {
        
	/**
	 * 0 until run has done the one-time setup, then 1, so a later run of the thread skips loading
	 * language, properties and saved data.
	 */
	public static int initState = 0;
	         
    public static boolean started = false;

    /**
     * Whether the application is paused.
     */
    public static boolean paused;

    /**
     * Whether the game loop is running.
     */
    public static boolean running = true;

    /*
     * static members required to set/retrieve app properties/constants. 
     */
    public static String appName = null;

    public static String appVendor = null;

    public static String appVersion = null;

    public static String langCode = null;

    public static int platformId = 0;

    public static boolean soundOn = true;

    public static boolean debugMode = false;
    
    public static boolean visible = true;

    /**
     * Declares if app supports more than one language.
     */
    public static boolean multiLang = false;

    public static int langIndex = -1;

    public static final String[] languages = { "EN", "FR", "IT", "DE", "ES", };

    /**
     * Saving happens only while set.
     */
    public static boolean saveEnabled = true;

    /**
     * Set when a save finds the record store full.
     */
    public static boolean storageFull = false;

    /**
     * When resetEnabled is set and resetLevel is 0, loading turns sound off and drops the saved
     * match.
     */
    public static boolean resetEnabled = false;

    public static int resetLevel = 0;

    /**
     * Set to end the game loop from a frame in play.
     */
    public static boolean quitRequested = false;

    /**
     * Lets showNotify resume the game, and state 18 return to the main menu.
     */
    public static boolean needsSetup = false;

    /**
     * Sends the next key press to the notice page (screen 20).
     */
    public static boolean interrupted = false;

    /**
     * When not set, the notice page (screen 20) is shown after the title splash.
     */
    public static boolean directStart = false;

    /**
     * The link the main menu offers when set.
     */
    public static String platformUrl = null;

    /**
     * Hides the local high scores item of the main menu when set.
     */
    public static boolean hideHighScores = false;

    /**
     * The online screen starts at log in / register until a name is chosen.
     */
    public static boolean firstRun = true;

    /**
     * The rating picked on the online screen.
     */
    public static int rating = 0;

    /**
     * The second field typed on the online name entry.
     */
    public static String extraData = null;

    /**
     * Reference to the primary game canvas.
     */
    public GameSettings gameCanvas = null;

    /**
     * Game loop thread.
     */
    public Thread thread = null;

    /**
     * Creates and shows the canvas and starts the game thread if not yet done.
     */
    public void startApp() throws MIDletStateChangeException {
        try {
            instance = this;
            if (gameCanvas == null) {
                // Create canvas
                gameCanvas = new GameSettings(false, this);

                gameCanvas.init();
                Display.getDisplay(this).setCurrent(gameCanvas);
            }

            // A live thread means the app is resuming, and returning here keeps a second game loop
            // from starting.
            if (thread != null) {
                return;
            }

            thread = new Thread(this);
            thread.start();

        } catch (Exception ex) {
            // ignored
        }
    }

    /* 
     * Determines the language from the language codes listed in the langs resource file.
     */
    public final void loadLanguage() {
		InputStream is = null;
		DataInputStream dis = null;
		String langList = new String();
		try {
			/* 
			 * We're using the langs file to determine how many supported languages there are. If the app is
			 * built with multiple supported languages, the langs file contains more than one entry.
			 */ 				
			is = getClass().getResourceAsStream( "/langs.utf8" );
			dis = new DataInputStream(is);
			// readUTF reads a two-byte length and then that many bytes of modified UTF-8, so the
			// whole file is read as one string.
			langList = dis.readUTF();
		}catch (IOException e){
			/* The langs file could not be read, so fall back to the first language. */
			langIndex = 0;
			return;
		}
		finally {
			// A failure from close is swallowed, including the exception raised when the stream is
			// null.
			try {
				is.close();
			} catch (Exception ioe) {
			}
		}
		int matchCount = 0;
		int foundIndex = 0;
		// Codes are matched as substrings. For example, "EN,FR" gives two matches, so multiLang
		// becomes true and langIndex falls back to 0.
		for (int i = 0; i < languages.length; i++) {
			if (langList.indexOf(languages[i]) != -1) {
				matchCount++;
				foundIndex = i;
			}
		}
		if (matchCount == 1) {
			/* One supported language found. */
			langIndex = foundIndex;
			return;
		} else if (matchCount > 1) {
			/* More than one supported language found. */
			multiLang = true;
		}
		langIndex = 0; // Default.
    }

    /**
     * Decides if this build is a demo build.
     * 
     * @return true if the UNITYDEMOMODE property is "Y"
     */
    public static final boolean isDemoMode( MIDlet midlet ) {
        final String demo = midlet.getAppProperty( "UNITYDEMOMODE" );
        // The check is case-sensitive, so a missing property or "y" is not demo mode.
        if( demo != null && demo.equals( "Y" ) ) {
            return true;
        }
        return false;
    }

    /**
     * Called after a language file is loaded.
     */
    public static final void reloadTexts() {
    }

	/**
	 * Reads jad properties for app name, vendor and version and loads saved data.
	 */
    private final void readAppProperties() {
        try {
            // get App properties from MIDlet
            appName = getAppProperty( "MIDlet-Name" ); // get the app name
            appVendor = getAppProperty( "MIDlet-Vendor" );
            appVersion = getAppProperty( "MIDlet-Version" );
            
            SaveManager.load();
            running = true;
            
        } catch( OutOfMemoryError memErr ) {
        }
    }
            
    /**
     * Main game thread method.
     */
    public final void run() {

        if( initState == 0 ) {
            loadLanguage();
	        if( gameCanvas == null ) {
	            gameCanvas = new GameSettings(false, this);
	        }
    	    readAppProperties();
    	    /* game initialization finished */
    	    paused = false;
            running = true;
    	    gameCanvas.begin();
            initState = 1;
        }
        
        // Game loop:
        int n = 0;
        try {
            while( running ) {
                // While paused, the timers are reset every 5 ms, so the paused time is not counted
                // as frame time after resuming.
                while( paused ) {
                    // Reset the pause counters.
            	    GameSettings.frameTimeMs = 0;
                    /* Reset pause & resume timer: */
                    GameSettings.prevBest = GameSettings.lastTime = System.currentTimeMillis();
                    Thread.sleep( 5 );
                }
            	// An update() result of 0 ends the loop, 18 pauses it, and any other value keeps it
            	// running.
            	if(  ( n = gameCanvas.update() ) == 0 ) {
                    running = false;
                }else if( n == 18 ) {
                    pauseApp();
                }
            }
        } catch( Throwable t ) {
            // Don't react to exceptions, just shut down.
        }
        // Reached after a normal end or any Throwable; saving and notifyDestroyed happen here
        // unless the platform's destroyApp, which clears gameCanvas, has already done them.
        if( gameCanvas != null ) {
            shutdown();
        }
    }

    /**
     * Called by the platform and by the game loop when update() returns 18. The thread stays alive
     * and idles in the inner loop.
     */
    public void pauseApp() {
        // Flag to make game thread idle:
        paused = true;
        System.gc();
    }

    /**
     * Saves data, stops the game loop and notifies the platform.
     */
    public void destroyApp( boolean unconditional ) {
        // Save data.
        SaveManager.save();
        try {
            /* Stop game loop && game thread: */
            running = false;
            paused = true;
            gameCanvas = null;
        } catch( Throwable ex ) {
        } finally {
        	System.gc();
            notifyDestroyed();
        }
    }

    /**
     * Destroys the application.
     */
    public final void shutdown() {
        destroyApp(true);
    }

    /**
     * The running MIDlet, for the request queue's app properties.
     */
    public static WSC20082D instance = null;

    /**
     * The online request queue, made on first use and ended by releaseTask.
     */
    public static RequestQueue queue = null;

    /**
     * Set while a score submission is queued ahead of a fetch: its callback's releaseTask leaves
     * the queue running so the fetch behind it is still made.
     */
    private static boolean submitQueued = false;

    /**
     * Starts the online request for a ChatScreen dialog type; the result comes back through the
     * handler's callbacks.
     */
    public static void startRequest(int type, ResponseHandler handler) {
        if (queue == null) {
            queue = new RequestQueue(instance, "");
        }
        switch (type) {
            case 2:
                // A new best score still pending is sent first, so the top page holds it.
                if (GameLevel.newScorePending) {
                    submitQueued = true;
                    queue.enqueueSubmit(GameLevel.candidateScore, extraData, GameLevel.onlineName, handler);
                }
                queue.enqueueHighScores(extraData, 0, handler);
                break;
            case 3:
                queue.enqueueHighScores(extraData, 1, handler);
                break;
            case 9:
                queue.enqueueHighScores(extraData, 2, handler);
                break;
            case 4:
                queue.enqueueRegister(GameLevel.playerName, extraData, handler);
                break;
            case 5:
                queue.enqueueNickname(handler);
                break;
            case 7:
                queue.enqueueRating(rating, null, handler);
                break;
            case 8:
                queue.enqueueRecommended(handler);
                break;
        }
    }

    /**
     * Ends the running request: queued requests are dropped and no later callback is made.
     */
    public static void releaseTask() {
        if (submitQueued) {
            submitQueued = false;
            return;
        }
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }
}
