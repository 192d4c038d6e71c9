package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Job 5: challenges. Main menu → Game modes → set A; a locked stage is refused; stage 1 is played
 * from the keys, a shot that misses is judged failed and one that plays the trick is judged solved,
 * which unlocks stage 2 (kept in the record store), and stage 2 can then be played. Set B: a locked
 * stage is refused; stage 1's scoreline is played to its frame result, a win unlocks stage 2.
 */
public class ChallengeJobTest {

    /** Main menu (or the modes screen) → Game modes → set A (item 264, screen 2) or B (104, 14). */
    private static void toSet(int item, int screen) throws InterruptedException {
        if (GameLevel.currentScreen == 0) {
            for (int i = 0; i < 12 && Util.selectedId() != 113; i++) {
                Phone.press(56);
            }
            Phone.press(53);
            Phone.at(19);
        }
        for (int i = 0; Util.selectedId() != item; i++) {
            assertTrue("item " + item + " on the modes menu", i < 5);
            Phone.press(56);
        }
        Phone.press(53);
        Phone.at(screen);
    }

    /**
     * Selects a stage of set A and plays one shot: the aim set as the keys 4 and 6 set it (their
     * per-frame step depends on timing), the power held with 2 or 8 to its limit, 800 or 16.
     */
    private static void playStage(int stage, int powerKey) throws InterruptedException {
        while (GameLevel.selectedItem != stage) {
            Phone.press(GameLevel.selectedItem > stage ? 56 : 50);
        }
        Phone.press(53);
        Phone.waitFor("the challenge", () -> GameSettings.appState == 1 && GameSettings.phase == 0
                && !GameSettings.isAnimating);
        assertEquals(3, GameSettings.gameMode);
        assertEquals(stage, GameSettings.challengeIndex);
        GameSettings.aimAngle = 546;
        Phone.press(53);                                    // power
        assertEquals(3, GameSettings.phase);
        final int limit = powerKey == 50 ? 800 : 16;
        Phone.canvas.keyPressed(powerKey);
        Phone.waitFor("the power at its limit", () -> GameSettings.cuePower == limit);
        Phone.canvas.keyReleased(powerKey);
        Phone.press(53);                                    // the shot
        Phone.waitFor("the shot to be judged", () -> GameLevel.currentScreen == 19 && GameSettings.appState == 0);
    }

    @Test
    public void lockedStageRefusedFailedAndSolvedShotSolveUnlocksNext() throws Exception {
        Phone.toMainMenu(-7);
        toSet(264, 2);
        assertTrue(GameLevel.levelUnlocked[0]);
        assertFalse(GameLevel.levelUnlocked[1]);
        Phone.press(50);                                    // stage 2, locked
        assertEquals(1, GameLevel.selectedItem);
        Phone.press(53);
        Thread.sleep(200);
        assertEquals("a locked stage is refused", 2, GameLevel.currentScreen);

        // Stage 1 (cue ball, yellow by the right middle pocket, black on the top right corner's
        // lip), aimed at the yellow: the weakest shot stops short, judged failed.
        playStage(0, 56);
        assertTrue("the shot was logged", GameLevel.commandCount > 0);
        assertFalse("failed: stage 2 stays locked", GameLevel.levelUnlocked[1]);

        // The strongest: cue ball on the yellow, yellow into the middle pocket, cue ball on the
        // black, black into the corner: solved, and stage 2 is unlocked and saved.
        toSet(264, 2);
        playStage(0, 50);
        assertTrue("solved: stage 2 unlocked", GameLevel.levelUnlocked[1]);
        GameLevel.levelUnlocked[1] = false;
        SaveManager.load();
        assertTrue("the unlock is in the record store", GameLevel.levelUnlocked[1]);
        assertFalse(GameLevel.levelUnlocked[2]);

        // Set B: stage 2 locked; stage 1 is a scoreline, 30-30 with the black on.
        toSet(104, 14);
        assertFalse(GameLevel.stageCleared[1]);
        Phone.press(50);
        Phone.press(53);
        Thread.sleep(200);
        assertEquals("a locked stage is refused", 14, GameLevel.currentScreen);
        Phone.press(56);
        assertEquals(0, GameLevel.selectedItem);
        Phone.press(53);
        Phone.waitFor("the scoreline", () -> GameSettings.appState == 1 && GameSettings.phase == 0
                && !GameSettings.isAnimating);
        assertEquals(4, GameSettings.gameMode);
        assertEquals(0, GameSettings.challengeIndex);
        assertEquals(30, GameSettings.scores[1]);
        assertEquals("the black is on", 7, Rig.getInt("ballColorIndex"));
        // A lead the computer cannot catch (as in MatchJobTest). Player 0's weakest shot reaches
        // no ball: the rules book the foul (the black's 7 to the computer) and pass the table, and
        // the computer concedes. The frame is set B's match: won (state 9), judged, stage 2 unlocked.
        GameSettings.scores[0] = 200;
        Phone.press(53);                                    // power
        Phone.canvas.keyPressed(56);
        Phone.waitFor("the weakest power", () -> GameSettings.cuePower == 16);
        Phone.canvas.keyReleased(56);
        Phone.press(53);                                    // the shot
        Phone.waitFor("the frame result", () -> GameSettings.frameState != 1);
        assertEquals(9, GameSettings.frameState);
        assertEquals(1, GameSettings.framesWon[0]);
        assertEquals("the foul booked", 37, GameSettings.scores[1]);
        assertEquals("the table passed", 1, GameSettings.currentPlayer);
        long end = System.currentTimeMillis() + 20000;
        while (GameLevel.currentScreen != 19 || GameSettings.appState != 0) {
            assertTrue("timed out waiting for the modes menu", System.currentTimeMillis() < end);
            if (GameSettings.appState == 1 && GameSettings.isAnimating && GameSettings.phase != 11) {
                Phone.press(53);                        // the computer's concession message
            } else {
                Thread.sleep(20);
            }
        }
        assertTrue("won: stage 2 unlocked", GameLevel.stageCleared[1]);
        GameLevel.stageCleared[1] = false;
        SaveManager.load();
        assertTrue("the unlock is in the record store", GameLevel.stageCleared[1]);
        assertFalse(GameLevel.stageCleared[2]);

        toSet(264, 2);
        Phone.press(50);
        Phone.press(53);
        Phone.waitFor("stage 2", () -> GameSettings.appState == 1);
        assertEquals(1, GameSettings.challengeIndex);
    }
}
