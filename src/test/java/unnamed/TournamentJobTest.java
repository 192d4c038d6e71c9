package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: a new tournament, Play → New game → player select → the draw → the first match. */
public class TournamentJobTest {

    /** Waits until the screen is shown: its number set and its screen object built. */
    static Object field(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Main menu → Play → New game (no tournament saved) → player 31 → the draw of round 0. */
    static void newTournament() throws InterruptedException {
        Phone.press(53);
        Phone.at(1);
        assertEquals("Continue hidden: New game is the first item", 79, Util.selectedId());
        Phone.press(53);
        Phone.at(3);
        assertEquals("the list starts at player 31", 31, GameLevel.selectedItem);
        Phone.press(53);
        Phone.at(4);
    }

    @Test
    public void newGamePlayerSelectDrawFirstMatch() throws Exception {
        Phone.toMainMenu(-7);
        Phone.press(53);
        Phone.at(1);
        assertFalse("no tournament saved yet", GameLevel.tournamentInProgress);
        assertEquals("Continue hidden: New game is the first item", 79, Util.selectedId());
        Phone.press(53);
        Phone.at(3);                                           // no confirm: straight to player select
        assertEquals(31, GameLevel.selectedItem);

        Phone.press(50);                                 // up wraps to player 0, locked
        assertEquals(0, GameLevel.selectedItem);
        assertFalse(GameLevel.unlockedFlags[0]);
        Phone.press(53);
        Thread.sleep(200);
        assertEquals("a locked player is refused", 3, GameLevel.currentScreen);
        Phone.press(56);                                 // back to 31, unlocked
        assertTrue(GameLevel.unlockedFlags[31]);
        Phone.press(53);
        Phone.at(4);                                           // the draw

        // Round 0: sixteen matches of all 32 players, player 31 first; later rounds empty.
        boolean[] seen = new boolean[32];
        for (int i = 0; i < Bracket.counts[0]; i++) {
            Bracket m = SaveManager.progress.getCell(0, i);
            for (int s = 0; s < 2; s++) {
                assertFalse("player drawn twice", seen[m.ids[s]]);
                seen[m.ids[s]] = true;
                assertEquals("not played", -1, m.scores[s]);
            }
        }
        assertEquals(31, SaveManager.progress.getCell(0, 0).ids[0]);
        assertEquals(-1, SaveManager.progress.getCell(1, 0).ids[0]);
        assertEquals(0, GameSettings.currentRound);

        // Pages by round: no later round is open yet.
        Phone.press(54);
        assertEquals(0, field(PageFlipScreen.class, "currentPage"));

        Phone.press(53);                                 // the first match
        Phone.waitFor("the match", () -> GameSettings.appState == 1);
        assertEquals(0, GameSettings.gameMode);
        assertEquals(31, GameSettings.playerIds[0]);
        assertEquals(SaveManager.progress.getCell(0, 0).ids[1], GameSettings.playerIds[1]);
        assertEquals("the players shown first (menu 25)", 25, field(GameSettings.class, "menuType"));
        assertTrue("a tournament is under way", GameLevel.tournamentInProgress);
        assertNotNull(GameSettings.balls[16].position);
    }
}
