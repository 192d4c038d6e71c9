/*
 * Shows a timed splash screen. The constructor records the screen index and loads one image into
 * the shared GameData.images slot 39. update accumulates elapsed time until the delay runs out,
 * and consumeDone reports the expiry. Pressing '5' looks up the next state through TextPager and
 * may open a dialog or redirect the state.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameData {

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
    private final static int IMGLEFT = GameData.screenWidth / 10;
    private final static int IMGTOP = (95 * GameData.screenHeight) / 100;

    public final void update() {
        try {
            // GameSettings.errorCode is added as the time step, and steps of 1000 or more are
            // ignored. With steps of 40, a 2000 ms delay ends after 50 updates.
            if (GameSettings.errorCode < 1000) {
                elapsedMs += GameSettings.errorCode;
            }
            if (elapsedMs >= delayMs) {
                done = true;
            }
        } catch (ArithmeticException e) {
        }

    }

    public SplashScreen(int screenIndex, String name, int ms) {
        long time = System.currentTimeMillis();
        delayMs = 2000;
        elapsedMs = 0;
        done = false;

        GameData.screenIndex = screenIndex;
        try {
            // Clearing the slot and collecting before loading lets the old image be freed before
            // the new one is allocated; if loading fails, the slot stays null.
            GameData.images[39] = null;
            System.gc();
            GameData.images[39] = Image.createImage(name);
            System.gc();
        } catch (IOException e) {
        }

        GameData.setAction(1, 1);
        delayMs = ms;
    }

    public final int handleKey(int keyCode) {
        switch (keyCode) {
            case '5':
                GameData.actionCode = 1;
                GameData.keyCount++;

                GameData.prevState = GameData.state;
                // The next state comes from column 2 of this screen's row in TextPager.table.
                GameData.state = TextPager.getAction(TextPager.table[GameData.screenIndex][2]);
                if (GameData.state == 0) {

                    // When debugOutput is false, state 0 is replaced by 20 with actionCode 0
                    // before the dialog is shown.
                    if (!WSC20082D.debugOutput) {
                        GameData.state = 20;
                        GameData.actionCode = 0;
                    }
                    GameSettings.activeDialog.show(4);
                    GameSettings.isReady();
                } else if (GameData.state == 23) {
                    // State 23 is redirected to 15 unless several languages were found and
                    // optionIndex is 0.
                    if (!WSC20082D.multiLanguage || GameData.optionIndex != 0) {
                        GameData.state = 15;
                    } else {
                        System.out.println("optLanguage: " + GameData.optionIndex);
                    }
                }
                return GameData.actionCode;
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
        if (GameData.state != 8) {
            TextPager.setInverted(true);
        }
        return 0;
    }

}
