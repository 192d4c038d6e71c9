package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixtatec.wsc20082d.WSC20082D;

/** Job 7: a score that enters the local table asks for a name, is stored, listed, and kept over a restart. */
public class HighScoreJobTest {

    /** From the language list (first run) or the sound question through the splashes to the main menu. */
    static void toMainMenu() throws InterruptedException {
        Phone.toSoundQuestion();
        Phone.press(-6);
        for (int i = 0; i < 20 && GameLevel.currentScreen != 0; i++) {
            Phone.press(53);
        }
        Phone.at(0);
    }

    /** Moves the main-menu cursor down to an item (5 = High scores) and selects it. */
    static void select(int item) throws InterruptedException {
        for (int i = 0; i < 12 && GameLevel.selectedItem != item; i++) {
            Phone.press(56);
        }
        assertEquals(item, GameLevel.selectedItem);
        Phone.press(53);
    }

    @Test
    public void newScoreAsksForNameStoresListsAndSurvivesRestart() throws InterruptedException {
        Phone.start();
        toMainMenu();
        // What the end of a tournament leaves (GameSettings.endMatch; ScoringTest plays it): a
        // score of 750, which beats rows of the table.
        GameLevel.resetGame(750);
        GameLevel.newScorePending = true;
        select(5);
        Phone.at(18);
        Phone.press(50);          // A (a new cycle starts in upper case)
        Phone.press(54, 2);       // N
        Phone.press(42);          // '*' ends the cycle
        Phone.press(54, 2);       // N
        Phone.press(-6);          // confirm: inserted, saved, listed
        assertEquals("ANN", GameLevel.highScoreNames[3]);
        assertEquals(750, GameLevel.highScores[3]);
        assertEquals(4, GameLevel.highScoreSlot);
        assertFalse(GameLevel.newScorePending);
        Phone.press(-7);
        Phone.at(0);
        Phone.press(-7);          // quit, with its confirm
        Phone.at(17);
        Phone.press(-6);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return !WSC20082D.running;
            }
        });
        GameLevel.initHighScoreTable();   // forget the table in memory: it must come from the store
        Phone.restart();
        toMainMenu();
        select(5);
        Phone.at(18);
        assertEquals("ANN", GameLevel.highScoreNames[3]);
        assertEquals(750, GameLevel.highScores[3]);
    }
}
