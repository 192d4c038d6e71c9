package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

/**
 * Runs the MIDlet as the phone does, in MicroEmulator (headless, in this JVM, with the JAD's
 * properties and an in-memory record store), and sends keys to its canvas.
 */
final class Phone {

    static WSC20082D midlet;
    static GameSettings canvas;
    /** Keeps the record store in files (so a restart in a fresh class loader finds it). */
    static boolean rmsFiles;

    interface Condition {
        boolean holds();
    }

    static void start() throws InterruptedException {
        WSC20082D.instance = null;
        new Thread(new Runnable() {
            public void run() {
                String[] args = {"--appclassloader", "system",
                        "--propertiesjad", "WSC20082D.jad", WSC20082D.class.getName()};
                if (rmsFiles) {
                    // MicroEmulator's file record store, under user.home/.microemulator.
                    String[] withRms = new String[args.length + 2];
                    withRms[0] = "--rms";
                    withRms[1] = "file";
                    System.arraycopy(args, 0, withRms, 2, args.length);
                    args = withRms;
                }
                org.microemu.app.Headless.main(args);
            }
        }).start();
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return WSC20082D.instance != null && WSC20082D.instance.gameCanvas != null;
            }
        });
        midlet = WSC20082D.instance;
        canvas = midlet.gameCanvas;
    }

    private static GameLevel lastView;

    /** Waits until the front end has built screen `screen` anew. */
    static void at(final int screen) throws InterruptedException {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() {
                return GameLevel.currentScreen == screen && GameLevel.currentView != lastView;
            }
        });
        lastView = GameLevel.currentView;
    }

    /** From the language list (first run: English) or straight on to the sound question. */
    static void toSoundQuestion() throws InterruptedException {
        waitFor("language or sound screen", new Condition() {
            public boolean holds() {
                return GameLevel.currentScreen == 23 || GameLevel.currentScreen == 15;
            }
        });
        for (int i = 0; i < 10 && GameLevel.currentScreen == 23; i++) {
            press(53);
        }
        at(15);
    }

    /** First run to the main menu: English, sound on (-6) or off (-7), the splashes skipped with '5'. */
    static void toMainMenu(int soundKey) throws InterruptedException {
        start();
        toSoundQuestion();
        press(soundKey);
        at(8);
        press(53);
        at(9);
        press(53);
        at(20);
        press(-6);
        at(0);
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key, leaving the game thread a few frames to take it. */
    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        // The menus keep one key until the game thread has handled it; a second key sent before
        // that would replace it.
        for (int i = 0; i < 200 && GameSettings.appState == 0 && GameSettings.pendingScreenKey != Integer.MAX_VALUE; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(120);
        canvas.keyReleased(key);
        Thread.sleep(120);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * After the MIDlet has ended (WSC20082D.running false): the emulator starts it again on the
     * same phone, so the record store is kept (a new Headless would make a new, empty one). The
     * statics a new JVM would start with are put back first.
     */
    static void restart() throws InterruptedException {
        Thread.sleep(300);
        WSC20082D.initState = 0;
        WSC20082D.quitRequested = false;
        GameSettings.appState = 16;
        GameLevel.splashIndex = 0;
        WSC20082D.instance = null;
        ((org.microemu.app.Common) org.microemu.MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the MIDlet", new Condition() {
            public boolean holds() {
                return WSC20082D.instance != null && WSC20082D.instance.gameCanvas != null;
            }
        });
        midlet = WSC20082D.instance;
        canvas = midlet.gameCanvas;
    }
}
