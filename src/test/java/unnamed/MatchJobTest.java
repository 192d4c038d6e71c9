package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 3: a tournament match against the computer, from the keys: the pause menu; aim, spin,
 * power, the shot; the rules book it; the computer plays its turn; the match is won and the draw
 * comes back with the result and the next round.
 */
public class MatchJobTest {

    private static boolean humanToAim() {
        return GameSettings.appState == 1 && GameSettings.phase == 0 && GameSettings.currentPlayer == 0
                && !GameSettings.isAnimating && !GameSettings.dialogOpen;
    }

    /**
     * Waits for player 0 at the table (or done): the computer's shots are sped up with the right
     * soft key, the idle overlay, if it opened, is closed with '5', and after the computer's foul
     * '5' plays on (menu 32 or 33).
     */
    private static void awaitHumanTurn(Phone.Condition done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((!humanToAim() || GameSettings.overlayOpen) && !done.holds()) {
            assertTrue("timed out waiting for player 0 to aim", System.currentTimeMillis() < end);
            if (GameSettings.currentPlayer == 1 && GameSettings.phase == 5 && !GameSettings.fastMode
                    && !GameSettings.isAnimating) {
                Phone.press(-7);
            } else if (GameSettings.phase == 11 && (field("menuType") == 32 || field("menuType") == 33)) {
                Phone.press(53);
            } else if (GameSettings.overlayOpen && humanToAim()) {
                Phone.press(53);
            } else {
                Thread.sleep(20);
            }
        }
    }

    private static int field(String name) throws Exception {
        return ((Integer) TournamentJobTest.field(GameSettings.class, name)).intValue();
    }

    /** Paints the canvas as the phone does and reads its top right pixel. */
    private static int topRightPixel() {
        Image image = Image.createImage(GameSettings.canvasWidth, GameSettings.canvasHeight);
        Phone.canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, GameSettings.canvasWidth - 1, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void pauseShotComputerTurnWinBackToDrawNextRound() throws Exception {
        Phone.toMainMenu(-6);                                  // sound on
        TournamentJobTest.newTournament();
        Phone.press(53);
        Phone.waitFor("menu 25", () -> GameSettings.appState == 1 && GameSettings.phase == 11);
        assertFalse("no music in play: the shot effects can sound", MenuJobsTest.musicPlaying());
        Phone.press(53);                                       // Continue: player 0 breaks
        awaitHumanTurn(() -> false);

        // The pause menu: the left soft key opens it (menu 21), Continue closes it.
        Phone.press(-6);
        Phone.waitFor("the pause menu", () -> GameSettings.phase == 11);
        assertEquals(21, field("menuType"));
        Phone.press(53);
        Phone.waitFor("play again", () -> GameSettings.phase == 0 && !GameSettings.dialogOpen);

        // Aim (4 turns the cue), spin (# opens it, 6 moves the tip, 5 keeps it), power (5, hold 2).
        int angle = GameSettings.aimAngle;
        Phone.press(52);
        assertTrue("4 turns the aim", GameSettings.aimAngle != angle);
        Phone.press(35);
        assertEquals(1, GameSettings.phase);
        Phone.press(54);
        Phone.press(53);
        assertEquals("side spin kept", 1, field("aimOffsetX"));
        assertEquals(0, GameSettings.phase);
        Phone.press(53);
        assertEquals("power", 3, GameSettings.phase);
        int power = GameSettings.cuePower;
        Phone.canvas.keyPressed(50);
        Thread.sleep(300);
        Phone.canvas.keyReleased(50);
        assertTrue("2 raises the power", GameSettings.cuePower > power);
        int cueY = GameSettings.balls[0].position.y;
        Phone.press(53);                                       // the shot
        Phone.waitFor("the balls to roll", () -> GameSettings.phase == 5);
        Phone.waitFor("the shot to be booked", () -> GameSettings.phase != 5);
        assertTrue("the cue ball moved", GameSettings.balls[0].position.y != cueY);
        int s0 = GameSettings.scores[0], s1 = GameSettings.scores[1];
        if (GameSettings.currentPlayer == 0) {
            assertTrue("a pot scores and keeps the table", s0 > 0);
        } else {
            assertTrue("a miss scores nothing, a foul gives 4 or more", s0 == 0 && (s1 == 0 || s1 >= 4));
            // The computer's turn: TeamAi plans, the shot runs; the right soft key speeds it up.
            Phone.waitFor("the computer's shot", () -> GameSettings.phase == 5 && !GameSettings.isAnimating);
            Phone.press(-7);
            assertTrue("the skip key runs the computer's shot fast", GameSettings.fastMode);
        }

        // A lead the computer cannot catch (what debug mode 3's score edit gives): the next time
        // the computer comes to the table it concedes the frame, which wins this one-frame match.
        // Until then player 0 plays on at the power set.
        GameSettings.scores[0] = 200;
        long end = System.currentTimeMillis() + 20000;
        while (GameSettings.frameState != 5) {
            assertTrue("timed out waiting for the match to be won", System.currentTimeMillis() < end);
            if (humanToAim() && !GameSettings.overlayOpen) {
                Phone.press(53);
                Phone.press(53);
            }
            awaitHumanTurn(() -> GameSettings.frameState == 5);
        }
        assertEquals(1, GameSettings.framesWon[0]);
        boolean breakdown = false;
        while (GameSettings.appState == 1) {                   // the messages, then the draw
            if (!breakdown && GameSettings.isAnimating && ((int[]) Rig.get(GameSettings.class, "messageCodes"))[0] == 7) {
                breakdown = true;                              // the score breakdown, under the score bar
                assertTrue(GameSettings.currentPlayer >= GameSettings.humanCount);
                assertEquals("the computer's turn arrow at the bar's right edge", 0xFFFF00, topRightPixel());
            }
            Phone.press(53);
        }
        assertTrue("the score breakdown was shown", breakdown);
        Phone.at(4);

        Bracket played = SaveManager.progress.getCell(0, 0);
        assertEquals(31, played.ids[0]);
        assertEquals("the result in the draw", 1, played.scores[0]);
        assertEquals(0, played.scores[1]);
        assertEquals("the next round", 1, GameSettings.currentRound);
        Bracket next = SaveManager.progress.getCell(1, 0);
        assertEquals(31, next.ids[0]);
        for (int i = 1; i < Bracket.counts[0]; i++) {
            Bracket m = SaveManager.progress.getCell(0, i);
            assertTrue("every other match of round 0 decided", m.scores[0] != m.scores[1]);
        }
        assertTrue("the tournament goes on", GameLevel.tournamentInProgress);
        Phone.press(54);
        assertEquals("round 1's page opens", 1, TournamentJobTest.field(PageFlipScreen.class, "currentPage"));

        Phone.press(53);                                       // round 1's match
        Phone.waitFor("the next match", () -> GameSettings.appState == 1);
        assertEquals(31, GameSettings.playerIds[0]);
        assertEquals(next.ids[1], GameSettings.playerIds[1]);
        assertEquals(0, GameSettings.scores[0]);
    }
}
