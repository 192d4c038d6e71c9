/*
 * Checks that the game's saved data survives a trip through a MIDP record store. start() runs
 * once: it captures the high-score table as the started game loaded it, saves, checks the size of
 * the newest record, and then saves and loads again. The tests share the game's static state. So
 * each test that writes first calls changeEverySection and saves, which makes its result
 * independent of the order JUnit picks. The arrays captured in start() are read only by the first
 * test.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store (SaveManager on MicroEmulator's record store) and its five sections. */
public class RecordStoreTest {

    /**
     * Copies taken once in start(): the table as loaded at start-up, and as read back after a save
     * and load. Later tests overwrite the live arrays, so the first test compares these copies
     * instead.
     */
    private static int[] scoresAtStart;
    private static String[] namesAtStart;
    private static int[] scoresStored;
    private static String[] namesStored;

    @BeforeClass
    public static void start() throws Exception {
        Rig.startAndHold();
        scoresAtStart = GameLevel.highScores.clone();
        namesAtStart = GameLevel.highScoreNames.clone();
        // A save writes the store's record; a fresh load reads it back.
        GameLevel.highScores[0] = 1;
        assertTrue(SaveManager.save());
        // Passing false opens the store without creating it, so this throws if save() had not made
        // it. The newest record has id getNextRecordID() - 1 and must hold exactly
        // SaveManager.size bytes.
        RecordStore rs = RecordStore.openRecordStore("WSC20082D.rms", false);
        assertEquals(SaveManager.size, rs.getRecordSize(rs.getNextRecordID() - 1));
        rs.closeRecordStore();
        // Puts entry 0 back to its default of 1000 and saves, so the stored table is the default
        // one again.
        GameLevel.highScores[0] = 1000;
        assertTrue(SaveManager.save());
        // An unsaved change: load() must replace it with the stored 800, which the first test
        // checks through scoresStored.
        GameLevel.highScores[2] = 5;
        SaveManager.load();
        scoresStored = GameLevel.highScores.clone();
        namesStored = GameLevel.highScoreNames.clone();
    }

    /**
     * Ten entries falling by 100 from 1000 (entry 9 is 100), every name empty.
     */
    private static void assertDefaultHighScores() {
        assertEquals(10, GameLevel.highScoreCount);
        for (int i = 0; i < 10; i++) {
            assertEquals(1000 - 100 * i, GameLevel.highScores[i]);
            assertEquals("", GameLevel.highScoreNames[i]);
        }
    }

    @Test
    public void newStoreHoldsTheDefaultHighScoreTable() {
        int[] table = {1000, 900, 800, 700, 600, 500, 400, 300, 200, 100};
        String[] names = {"", "", "", "", "", "", "", "", "", ""};
        assertArrayEquals(table, scoresAtStart);
        assertArrayEquals(names, namesAtStart);
        assertArrayEquals(table, scoresStored);
        assertArrayEquals(names, namesStored);
    }

    /**
     * Sets values in every saved section to something other than its reset default, so each
     * read-back can tell a stored value from a default.
     */
    private static void changeEverySection() {
        GameLevel.sfxOn = true;
        GameLevel.language = 312;
        GameLevel.unlockedItems[4] = false;
        // Cell (1, 3) holds ids 7 and 21 with scores 1 and 0, and the read-back checks all four.
        SaveManager.progress.setCell(1, 3, new Bracket(SaveManager.progress, (byte) 7, (byte) 21, (byte) 1, (byte) 0));
        GameLevel.unlockedFlags[5] = true;
        GameLevel.bonusFlags[13] = true;
        GameLevel.playTime = 123456;
        GameLevel.actorX[16] = -2708;
        GameLevel.actorAlive[3] = false;
        GameLevel.livesLeft = 1;
        GameLevel.highScores[0] = 4321;
        GameLevel.highScoreNames[0] = "Ann";
        GameLevel.playerName = "Bob";
        GameLevel.onlineRank = 9;
    }

    @Test
    public void everySectionReadsBackAfterASaveAndAFreshLoad() {
        changeEverySection();
        assertTrue(SaveManager.save());
        SaveManager.load();
        assertTrue(GameLevel.sfxOn);
        assertEquals(312, GameLevel.language);
        assertFalse(GameLevel.unlockedItems[4]);
        Bracket match = SaveManager.progress.getCell(1, 3);
        assertEquals(7, match.ids[0]);
        assertEquals(21, match.ids[1]);
        assertEquals(1, match.scores[0]);
        assertEquals(0, match.scores[1]);
        assertEquals(-1, SaveManager.progress.getCell(0, 0).ids[0]);
        assertTrue(GameLevel.unlockedFlags[5]);
        assertTrue(GameLevel.bonusFlags[13]);
        assertEquals(123456, GameLevel.playTime);
        assertEquals(-2708, GameLevel.actorX[16]);
        assertFalse(GameLevel.actorAlive[3]);
        assertEquals(1, GameLevel.livesLeft);
        assertEquals(4321, GameLevel.highScores[0]);
        assertEquals("Ann", GameLevel.highScoreNames[0]);
        // Entry 1 keeps its 900 because only entry 0 was changed.
        assertEquals(900, GameLevel.highScores[1]);
        assertEquals("Bob", GameLevel.playerName);
        assertEquals(9, GameLevel.onlineRank);
    }

    @Test
    public void resetDataRestoresTheDefaultsInTheStore() {
        changeEverySection();
        assertTrue(SaveManager.save());
        // Options' reset data (the confirm of text 121).
        SaveManager.initSave();
        // These changes are never saved, so load() must bring back the defaults that initSave
        // wrote into the store, not what memory holds.
        changeEverySection();
        SaveManager.load();
        assertFalse(GameLevel.sfxOn);
        assertEquals(0, GameLevel.language);
        assertTrue(GameLevel.unlockedItems[4]);
        assertEquals(-1, SaveManager.progress.getCell(1, 3).ids[0]);
        assertFalse(GameLevel.unlockedFlags[5]);
        assertFalse(GameLevel.bonusFlags[13]);
        assertEquals(0, GameLevel.playTime);
        assertTrue(GameLevel.actorAlive[3]);
        assertEquals(2, GameLevel.livesLeft);
        assertDefaultHighScores();
        // No name yet: written as an empty string.
        assertEquals("", GameLevel.playerName);
    }
}
