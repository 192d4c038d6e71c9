/*
 * The rig is started once, and the tests then drive GameLevel's static state directly through
 * switchScreen, processCommand and the high-score calls instead of key presses. Screen, selection
 * and view fields are shared by all tests, and the player select fills SaveManager.progress, the
 * bracket the draw is read back from.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Front-end rules: the screen manager's Back table, the player select, the high-score table. */
public class FrontEndTest {

    @BeforeClass
    public static void start() throws InterruptedException {
        Rig.startAndHold();
    }

    private static void open(int screen) {
        GameLevel.switchScreen(screen, GameLevel.screenWidth, GameLevel.screenHeight);
    }

    @Test
    public void backGoesToEachScreensParent() {
        // Each pair is a screen and the screen Back (-7) should lead to, for example 2 back to 19
        // and 11 back to 6.
        int[][] back = {{1, 0}, {5, 0}, {19, 0}, {2, 19}, {14, 19}, {3, 1}, {11, 6}, {13, 6}, {22, 6}, {23, 5}};
        for (int[] pair : back) {
            open(pair[0]);
            GameLevel.processCommand(-7);
            assertEquals("Back from " + pair[0], pair[1], GameLevel.currentScreen);
        }
    }

    @Test
    public void playerSelectRefusesALockedPlayerAndDrawsThirtyTwoWithTheChosenFirst() {
        // Entered as the manager rebuilds a kind-1 screen (after the new-game confirm).
        GameLevel.previousScreen = 1;
        GameLevel.currentScreen = 3;
        GameLevel.currentView = new Util(3, 32);
        // Player 5 is locked so that selecting it keeps screen 3.
        GameLevel.unlockedFlags[5] = false;
        GameLevel.selectedItem = 5;
        GameLevel.processCommand(53);
        assertEquals("a locked player is refused", 3, GameLevel.currentScreen);

        GameLevel.unlockedFlags[30] = true;
        GameLevel.selectedItem = 30;
        GameLevel.processCommand(53);
        assertEquals("on to the draw", 4, GameLevel.currentScreen);
        // 16 first-round matches of two sides fill 32 slots, so with no repeats each id 0 to 31
        // appears once; an id outside that range would throw on seen.
        boolean[] seen = new boolean[32];
        for (int match = 0; match < 16; match++) {
            Bracket cell = SaveManager.progress.getCell(0, match);
            for (int side = 0; side < 2; side++) {
                int id = cell.ids[side];
                assertFalse("player " + id + " drawn twice", seen[id]);
                seen[id] = true;
            }
            // A negative score marks a match not played.
            assertEquals(-1, cell.scores[0]);
        }
        // The chosen player takes the first slot of the first match, the second round is still
        // empty (-1), and the first pairing becomes the match to play.
        assertEquals(30, SaveManager.progress.getCell(0, 0).ids[0]);
        assertEquals(-1, SaveManager.progress.getCell(1, 0).ids[0]);
        assertEquals(30, GameSettings.playerIds[0]);
        assertEquals(SaveManager.progress.getCell(0, 0).ids[1], GameSettings.playerIds[1]);
    }

    @Test
    public void drawPageScrolledDownAndBackBeforeTheSlideEndsStillDraws() {
        // No assertion: the test passes if drawMenu throws nothing while the slide has nothing
        // left to move.
        open(4);
        GameLevel.processCommand(56);   // down: a 500 ms slide starts
        GameLevel.processCommand(50);   // back up before it ends: nothing is left to slide
        // a paint that comes before the next tick
        GameLevel.drawMenu(Image.createImage(GameLevel.screenWidth, GameLevel.screenHeight).getGraphics());
    }

    private static void enter(String name, int score) {
        GameLevel.playerName = name;
        GameLevel.setCandidateScore(score);
        GameLevel.insertHighScore();
    }

    @Test
    public void highScoreGoesInInOrder() {
        // From the final array, the default table is 1000 down to 100 in steps of 100, and
        // highScoreSlot counts from 1.
        GameLevel.initHighScoreTable();
        enter("Ann", 750);
        // 750 lands between 800 and 700 at index 3, slot 4.
        assertEquals(4, GameLevel.highScoreSlot);
        // A tie goes below the score already there; one under the table stays out.
        enter("Bob", 700);
        enter("Cy", 50);
        assertArrayEquals(new int[] {1000, 900, 800, 750, 700, 700, 600, 500, 400, 300}, GameLevel.highScores);
        assertEquals("Ann", GameLevel.highScoreNames[3]);
        // Bob's 700 goes after the 700 already there, at index 5 (slot 6); 200 and 100 fall off
        // the end, so Cy's 50 does not enter and leaves the slot at 6.
        assertEquals("", GameLevel.highScoreNames[4]);
        assertEquals("Bob", GameLevel.highScoreNames[5]);
        assertEquals(6, GameLevel.highScoreSlot);
    }
}
