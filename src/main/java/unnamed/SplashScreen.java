/*
 * Shows a timed splash screen. The constructor records the screen index and loads one image into
 * the shared GameLevel.images slot 39. update accumulates elapsed time until the delay runs out,
 * and consumeDone reports the expiry. Pressing '5' looks up the next state through TextPager and
 * may open a dialog or redirect the state.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameLevel {

    /**
     * Delay in milliseconds; the constructor replaces it with its ms argument.
     */
    private long delayMs = 2000;
    private long elapsedMs = 0;
    private boolean done = false;
    /**
     * Static positions derived from the screen size when the class loads; for example, a 240x320
     * screen gives IMGLEFT 24 and IMGTOP 304.
     */
    private final static int IMGLEFT = GameLevel.screenWidth / 10;
    private final static int IMGTOP = (95 * GameLevel.screenHeight) / 100;

    public final void update() {
        try {
            // GameSettings.frameTimeMs is added as the time step, and steps of 1000 or more are
            // ignored. With steps of 40, a 2000 ms delay ends after 50 updates.
            if (GameSettings.frameTimeMs < 1000) {
                elapsedMs += GameSettings.frameTimeMs;
            }
            if (elapsedMs >= delayMs) {
                done = true;
            }
        } catch (ArithmeticException e) {
        }

    }

    public SplashScreen(int screenIndex, String name, int ms) {
        delayMs = 2000;
        elapsedMs = 0;
        done = false;

        GameLevel.viewScreen = screenIndex;
        try {
            // Clearing the slot and collecting before loading lets the old image be freed before
            // the new one is allocated; if loading fails, the slot stays null.
            GameLevel.images[39] = null;
            System.gc();
            GameLevel.images[39] = Image.createImage(name);
            System.gc();
        } catch (IOException e) {
        }

        GameLevel.setSoftKeyLabels(1, 1);
        delayMs = ms;
    }

    public final int handleKey(int keyCode) {
        switch (keyCode) {
            case '5':
                GameLevel.selectedItem = 1;
                GameLevel.splashIndex++;

                GameLevel.previousScreen = GameLevel.currentScreen;
                // The next state comes from column 2 of this screen's row in TextPager.table.
                GameLevel.currentScreen = TextPager.getAction(TextPager.table[GameLevel.viewScreen][2]);
                if (GameLevel.currentScreen == 0) {

                    // When directStart is false, state 0 is replaced by 20 with selectedItem 0
                    // before the dialog is shown.
                    if (!WSC20082D.directStart) {
                        GameLevel.currentScreen = 20;
                        GameLevel.selectedItem = 0;
                    }
                    GameSettings.activeDialog.setLoadStage(4);
                    GameSettings.isGameRunning();
                } else if (GameLevel.currentScreen == 23) {
                    // State 23 is redirected to 15 unless several languages were found and
                    // language is 0.
                    if (!WSC20082D.multiLang || GameLevel.language != 0) {
                        GameLevel.currentScreen = 15;
                    } else {
                        System.out.println("optLanguage: " + GameLevel.language);
                    }
                }
                return GameLevel.selectedItem;
            default:
                // Every key other than '5' returns 27 and changes nothing.
                return 27;
        }
    }

    public final boolean consumeDone() {
        if (!done) {
            return false;
        }
        // The flag is cleared, but elapsedMs is not reset, so the next update sets done again.
        done = false;
        return true;
    }

    public final int render(Graphics g, int clipWidth, int clipHeight) {
        // Nothing is drawn here; the only effect is switching TextPager to inverted when the state
        // is not 8.
        if (GameLevel.currentScreen != 8) {
            TextPager.setInverted(true);
        }
        return 0;
    }

}
