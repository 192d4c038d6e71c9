package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The snooker scoring the canvas applies when a shot settles (phase 5 of update): each shot is the
 * settled outcome simulate leaves behind (the first ball hit in targetBall, the potted balls off the
 * table with their bits in pocketedMask), resolved by the canvas's own frame.
 */
public class ScoringTest {

    private static GameSettings canvas;

    @BeforeClass
    public static void start() throws InterruptedException {
        canvas = Rig.startAndHold();
    }

    @Before
    public void rack() {
        GameSettings.gameMode = 1;
        GameSettings.currentRound = 0;
        GameSettings.framesWon[0] = 0;
        GameSettings.framesWon[1] = 0;
        Rig.call(canvas, "resetLevel", false, false);
        Rig.set(GameSettings.class, "moveSpeed", 1);
        GameSettings.appState = 1;
        GameSettings.frameState = 1;
        GameSettings.humanCount = 2;
        GameSettings.currentPlayer = 0;
    }

    /** Plays out a settled shot: first ball hit, then the balls that went down. */
    private static void shot(int firstHit, int... potted) {
        Rig.set(GameSettings.class, "messageCount", 0);
        GameSettings.isAnimating = false;
        int mask = 0;
        for (int b : potted) {
            GameSettings.balls[b].flags = 2;
            GameSettings.balls[b].setPosition(11216, 23673, 4000);
            GameSettings.balls[b].setVelocity(0, 0, 0);
            mask |= 1 << b;
        }
        Rig.set(GameSettings.class, "pocketedMask", mask);
        GameSettings.targetBall = firstHit;
        Rig.call(canvas, "setPhase", 5);
        for (int frame = 0; frame < 20 && GameSettings.phase == 5; frame++) {
            canvas.update();
        }
        assertTrue("the shot was resolved", GameSettings.phase != 5);
    }

    private static void assertOnSpot(int ball, int x, int y) {
        Particle p = GameSettings.balls[ball];
        assertEquals("ball " + ball + " in play", 0, p.flags & 2);
        assertEquals(x, p.position.x);
        assertEquals(y, p.position.y);
        assertEquals(-768, p.position.z);
    }

    @Test
    public void redThenColourScoresAndTheColourIsRespotted() {
        GameLevel.sfxOn = true;
        shot(1, 1);
        assertEquals("the good-shot sound", 4, Rig.get(SoundPlayer.class, "playingIndex"));
        assertEquals(1, GameSettings.scores[0]);
        assertEquals(0, GameSettings.currentPlayer);
        // After a red: any colour is on (bits 11..16), one to be nominated.
        assertEquals(0x5001F800, GameSettings.ballOnMask);
        shot(16, 16);
        assertEquals(1 + 7, GameSettings.scores[0]);
        assertEquals(0, GameSettings.scores[1]);
        assertEquals(0, GameSettings.currentPlayer);
        assertOnSpot(16, 0, 19689);
        assertEquals("reds on again", 0x200007FE, GameSettings.ballOnMask);
        assertEquals(2, GameSettings.balls[1].flags);
    }

    @Test
    public void foulsGiveTheirPointsToTheOtherPlayer() {
        // Reds on, the black hit first: a foul worth the black's 7.
        GameLevel.sfxOn = true;
        shot(16);
        assertEquals("the foul sound", 5, Rig.get(SoundPlayer.class, "playingIndex"));
        assertEquals(7, GameSettings.scores[1]);
        assertEquals(1, GameSettings.currentPlayer);
        // A red hit, the pink potted with it: 6 to the other side, the pink back on its spot.
        shot(1, 15);
        assertEquals(7, GameSettings.scores[1]);
        assertEquals(6, GameSettings.scores[0]);
        assertEquals(0, GameSettings.currentPlayer);
        assertOnSpot(15, 0, 12028);
        // Nothing hit at all: the least a foul gives, 4.
        shot(-1);
        assertEquals(11, GameSettings.scores[1]);
    }

    private static void onlyTheBlackLeft(int score0, int score1) {
        for (int b = 1; b < 16; b++) {
            GameSettings.balls[b].flags = 2;
            GameSettings.balls[b].setPosition(11216, 23673, 4000);
        }
        GameSettings.ballOnMask = 0x10000000 | 1 << 16;
        GameSettings.scores[0] = score0;
        GameSettings.scores[1] = score1;
    }

    @Test
    public void frameIsWonOnTheBlack() {
        onlyTheBlackLeft(50, 45);
        shot(16, 16);
        assertEquals(57, GameSettings.scores[0]);
        assertEquals(1, GameSettings.framesWon[0]);
        assertEquals(0, GameSettings.framesWon[1]);
        // One frame a match in this round: the match is won (state 5).
        assertEquals(5, GameSettings.frameState);
    }

    @Test
    public void aLostSetBStageShowsItsMessageBeforeTheLeavingDialog() {
        GameSettings.gameMode = 4;
        GameSettings.framesInMatch = 1;
        onlyTheBlackLeft(40, 45);
        GameSettings.currentPlayer = 1;
        shot(16, 16);
        assertEquals(1, GameSettings.framesWon[1]);
        assertEquals(Util.getText(50), ((String[]) Rig.get(GameSettings.class, "messageTexts"))[0]);
        assertTrue("no dialog over the message", GameSettings.phase != 11);
        Rig.call(canvas, "dismissMessage");
        assertEquals(11, GameSettings.phase);
        assertEquals("the leaving dialog", 23, Rig.getInt("menuType"));
    }

    @Test
    public void tieOnTheBlackRespotsIt() {
        onlyTheBlackLeft(43, 50);
        shot(16, 16);
        assertEquals(50, GameSettings.scores[0]);
        assertEquals(1, GameSettings.frameState);
        assertEquals(0, GameSettings.framesWon[0] + GameSettings.framesWon[1]);
        assertOnSpot(16, 0, 19689);
        assertOnSpot(0, -1968, -15526);
        assertEquals(0x40000000 | 1 << 16, GameSettings.ballOnMask);
    }

    @Test
    public void tournamentScoreFromWonMatchesShowsItsBreakdownAndAsksForANameWhenItEntersTheTable() {
        GameSettings.gameMode = 0;
        GameLevel.resetGame(0);
        GameLevel.initHighScoreTable();
        Rig.set(GameSettings.class, "messageCount", 0);
        Rig.call(canvas, "setPhase", 0);
        // The final won 1-0 by 800 points: the tournament is over and its score enters the table.
        GameSettings.currentRound = 4;
        GameSettings.framesWon[0] = 1;
        GameSettings.totalScores[0] = 900;
        GameSettings.totalScores[1] = 100;
        Rig.call(canvas, "endMatch", false, false);
        assertEquals(800, GameLevel.getCandidateScore());
        assertTrue(GameLevel.newScorePending);
        assertEquals(18, GameLevel.currentScreen);
        // The score breakdown, four rows on a framed panel, comes before the leaving dialog.
        assertEquals(7, ((int[]) Rig.get(GameSettings.class, "messageCodes"))[0]);
        assertEquals(4, Rig.getInt("bannerRows"));
        assertTrue(((boolean[]) Rig.get(GameSettings.class, "messageBoxed"))[0]);
        assertTrue("no dialog over the breakdown", GameSettings.phase != 11);
        Rig.call(canvas, "dismissMessage");
        assertEquals(11, GameSettings.phase);
        assertEquals("the leaving dialog", 23, Rig.getInt("menuType"));
        // A first-round loss with no score: out of the tournament, straight to the main menu.
        GameLevel.resetGame(0);
        GameLevel.newScorePending = false;
        GameSettings.appState = 1;
        GameSettings.currentRound = 0;
        GameSettings.framesWon[0] = 0;
        Rig.call(canvas, "endMatch", true, false);
        assertEquals(0, GameLevel.getCandidateScore());
        assertFalse(GameLevel.newScorePending);
        assertEquals(0, GameLevel.currentScreen);
        assertEquals("no breakdown for a loss", 0, Rig.getInt("messageCount"));
    }
}
