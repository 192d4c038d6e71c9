/*
 * Keeps the game's screen state in static fields and moves between screens. changeScreen saves the
 * current id as the previous one, clears counter and result, and builds a screen object chosen by
 * PocketTable.getKind of the new id. handleKey passes keys to that object, and after a confirm or
 * soft key it rebuilds the object for the possibly changed screenId. update presses a key itself
 * when a timed screen finishes. resetTimer and addTime share load progress with GameSettings and
 * repaint through canvas, which the constructor sets, so neither may run before construction.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreens
{

    /**
     * Set by the constructor and used by addTime to repaint; while it is null, addTime and
     * resetTimer throw NullPointerException.
     */
    public static GameSettings canvas;

    public static int screenWidth;

    public static int screenHeight;

    public static int centerX;

    public static int centerY;

    public static int result;

    public static int screenId;

    public static int prevScreenId;

    public static int counter = 0;

    public static int pointerX;

    public static int pointerY;

    /**
     * Passed as the duration to every LoadingScreen that changeScreen and handleKey build;
     * delayIndex must stay in 0..2.
     */
    public static final int[] screenDelays = {
        2000, 2000, 10000
    };

    public static int delayIndex = 0;
    /**
     * Shared by all instances; paint reads slot 39 and loadImages fills slot 42.
     */
    public static Image[] images = new Image[44];
    public static boolean enabled = true;
    public static int pendingLanguage = 0;
    public boolean imagesLoaded = false;
    public static GameLevel currentScreen = null;
    public static int fontOffset = 0;
    public static int lineSpacing = 0;
    public static int messageId = -1;

    /**
     * Starts on screen 16, which is one of the screens that paint draws with image 39.
     */
    public GameScreens(int width, int height, GameSettings canvas)
    {
        setScreenSize(width, height);

        screenId = 16;
        prevScreenId = 0;

        GameScreens.canvas = canvas;
    }

    public static final void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

        // Falls back to 13 while Renderer.lineHeight is unset. With height 240 and lineHeight 15,
        // 16 lines fit, so fontOffset becomes 15; with height 120 only 8 fit, so it stays 0.
        int spacing = Renderer.lineHeight > 0 ? Renderer.lineHeight : 13;
        int linesFit = height / spacing;

        if (linesFit < 10)
        {
            fontOffset = 0;
        }
        else
        {
            fontOffset = Renderer.lineHeight;
        }

        // Three line heights, which is 0 while lineHeight is unset.
        lineSpacing = Renderer.lineHeight * 3;
    }

    /**
     * Advances load progress by 2 three times, each step clamped by addTime. An IOException
     * returns before imagesLoaded is set, so a later call tries again.
     */
    public final void loadImages()
    {
        if (imagesLoaded)
        {
            return;
        }

        addTime(2);

        try
        {
            addTime(2);

            if (images[42] == null)
            {
                images[42] = Image.createImage("/locks.png");
                System.gc();
            }

            System.gc();

            addTime(2);

        }
        catch (IOException ioexception)
        {
            return;
        }

        imagesLoaded = true;
     }

    /**
     * Clears all 44 static slots, including images that other code may still draw, such as slot 39
     * used by paint.
     */
    public final void unloadImages()
    {
        int index;

        if (!imagesLoaded)
        {
            return;
        }

        for (index = 0; index < 44; index++)
        {
            images[index] = null;
        }

        System.gc();
        imagesLoaded = false;
    }

    public static void resetTimer(int ticks)
    {
        GameSettings.loadProgress = 0;
        GameSettings.maxProgress = ticks;
        // Ten slices of the total, for example 100 ticks gives 10 per slice; addTime(0) below only
        // repaints.
        Renderer.ticksPerSlice = ticks / 10;

        addTime(0);
    }

    public static void addTime(int ticks)
    {
        GameSettings.loadProgress += ticks;

        // Clamps at the maximum: progress 98 of 100 plus 4 ends at 100.
        if (GameSettings.loadProgress > GameSettings.maxProgress)
        {
            GameSettings.loadProgress = GameSettings.maxProgress;
        }

        canvas.refresh();
    }

    public static void changeScreen(int screen, int width, int height)
    {
        // Only the size changes here; centerX and centerY keep the values computed in
        // setScreenSize.
        screenWidth = width;
        screenHeight = height;

        prevScreenId = screenId;

        screenId = screen;

        counter = 0;

        result = 0;

        if (PocketTable.getKind(screenId) == 10)
        {
            currentScreen = new LoadingScreen(screenId, "/publishsplash.png", screenDelays[delayIndex]);

            return;
        }

        if (PocketTable.getKind(screenId) == 12)
        {
            currentScreen = new MenuScreen(18);

            return;
        }

        if (PocketTable.getKind(screenId) == 4)
        {
            currentScreen = new ReelMenu(screenId, screenHeight);

            return;
        }

        // Kinds 2 and 9 get a Util here, but handleKey leaves the current object in place for
        // these kinds.
        if (PocketTable.getKind(screenId) == 9 || PocketTable.getKind(screenId) == 2)
        {
            currentScreen = new Util(screenId, 7);

            return;
        }

        currentScreen = new GameScreen(screenId);
    }

    /**
     * Returns the stored result without changing it; each call also has the current screen unload
     * its images.
     */
    public final int update()
    {
        if (!GameSettings.activeDialog.inputEnabled)
        {
            return result;
        }

        if (currentScreen == null)
        {
            return result;
        }

        // Kinds 3, 10 and 7 are the timed screens that LoadingScreen objects are built for.
        int kind = PocketTable.getKind(screenId);

        // Timed screens advance as if KEY_NUM5 had been pressed once their time runs out.
        if (kind == 3 || kind == 10 || kind == 7)
        {
            if (currentScreen.isFinished())
            {
                handleKey(Canvas.KEY_NUM5);
            }
        }
        else if (BaseScreen.state == 15)
        {
            if (currentScreen.isFinished())
            {
                // When BaseScreen.state is 15, the finished screen is answered with soft key -6 if
                // music is on and -7 if it is off.
                if (Settings.musicOn)
                {
                    handleKey(-6);
                }
                else
                {
                    handleKey(-7);
                }

            }
        }

        currentScreen.unloadImages();

        return result;
    }

    public static void handleKey(int key)
    {
        int screenResult;

        if (!enabled)
        {
            return;
        }

        if (currentScreen == null)
        {
            return;
        }

        screenResult = 1;

        // Pointer row -1 disables key -7 entirely.
        if (key == -7 && pointerY == -1)
        {
            return;
        }

        // Key -7 with pointerY 21 goes back to a fixed parent screen and is then treated as key
        // KEY_NUM5, so the parent screen is rebuilt below.
        if (key == -7 && pointerY == 21)
        {
            switch (screenId)
            {
                default:
                {
                    screenId = prevScreenId;

                    break;
                }

                case 2:
                case 14:
                {
                    screenId = 19;

                    break;
                }

                case 5:
                case 6:
                {
                    screenId = 0;

                    break;
                }

                case 10:
                case 11:
                case 12:
                case 13:
                case 25:
                {
                    screenId = 6;

                    break;
                }

                case 3:
                {
                    screenId = 1;

                    break;
                }

                case 18:
                {
                    screenId = 0;

                    break;
                }

                case 1:
                {
                    screenId = 0;

                    break;
                }

                case 22:
                {
                    screenId = 6;

                    break;
                }

                case 19:
                {
                    screenId = 0;

                    break;
                }

                case 23:
                {
                    screenId = 5;

                    break;
                }

                case 26:
                {
                    screenId = 0;

                    break;
                }
            }

            key = Canvas.KEY_NUM5;
        }
        else
        {
            // The screen's own result decides what follows: 27 or -1 stops here, and any other
            // value lets a confirm key rebuild the screen.
            screenResult = currentScreen.handleCommand(key);
        }

        // An interrupt overrides the normal flow: it saves the current id, moves to screen 20 and
        // lets a confirm key build that screen.
        if (WSC20082D.interrupted)
        {
            prevScreenId = screenId;
            screenId = 20;

            screenResult = 0;
        }

        if (screenResult == 27 || screenResult == -1)
        {
            return;
        }

        if (key == Canvas.KEY_NUM5 || key == Canvas.FIRE || key == -6 || key == -7)
        {
            // These stored results block the rebuild even for confirm keys; changeScreen resets
            // result to 0.
            if (result == 1 || result == 7 || result == 12 || result == 9 || result == 18)
            {
                return;
            }

            // Uses screenId after any back mapping or interrupt, so the object built here matches
            // the screen now shown.
            switch (PocketTable.getKind(screenId))
            {
                default:
                {
                    currentScreen = new GameScreen(screenId);

                    break;
                }

                case 1:
                {
                    currentScreen = new Util(screenId, 32);

                    break;
                }

                case 2:
                case 9:
                {

                    break;
                }

                case 3:
                {
                    currentScreen = new LoadingScreen(screenId, "/bladelogo.png", screenDelays[delayIndex]);

                    break;
                }

                case 4:
                {
                    currentScreen = new ReelMenu(screenId, screenHeight);

                    break;
                }

                case 7:
                {
                    currentScreen = new LoadingScreen(screenId, "/splash.png", screenDelays[delayIndex]);

                    break;
                }

                case 10:
                {
                    currentScreen = new LoadingScreen(screenId, "/publishsplash.png", screenDelays[delayIndex]);

                    break;
                }

                case 12:
                {
                    currentScreen = new MenuScreen(18);

                    break;
                }
            }

            System.gc();
        }
    }

    /**
     * Draws the layers back to front: a full-screen fill, then the centred image or a second fill,
     * then the current screen's overlay, then the hints.
     */
    public static void paint(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Only screens 8, 16 and 9 draw image 39 centred.
        if (screenId == 8 || screenId == 16 || screenId == 9)
        {
            // images[39] must be loaded before screens 8, 16 or 9 paint, because MIDP drawImage
            // throws on a null image.
            g.drawImage(images[39], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        }
        else
        {
            g.setColor(811858);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (currentScreen != null)
        {
            currentScreen.drawOverlay(g, screenWidth, screenHeight);
        }

        Renderer.drawHints(g);
    }

    /**
     * handleKey also reads pointerY: -1 ignores key -7, and 21 turns key -7 into a back step.
     */
    public static final void setPointer(int x, int y)
    {
        pointerX = x;
        pointerY = y;

        Renderer.setHintIds(x, y);
    }

    public static final void paintHud()
    {
        // Screen 16 gets no table setup.
        if (screenId != 16)
        {
            Renderer.setTable(screenId, fontOffset, Renderer.lineHeight, Renderer.selectedIndex);
        }
    }
}
