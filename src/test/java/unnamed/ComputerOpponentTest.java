package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The computer opponent: the canvas's turn prompt for a computer player has TeamAi plan the shot
 * and strike the cue ball; the shot then runs through the canvas's simulate.
 */
public class ComputerOpponentTest {

    private static GameSettings canvas;

    @BeforeClass
    public static void start() throws InterruptedException {
        canvas = Rig.startAndHold();
    }

    @Before
    public void rack() {
        GameSettings.gameMode = 1;
        Rig.call(canvas, "resetLevel", false, false);
        Rig.set(GameSettings.class, "moveSpeed", 1);
        GameSettings.humanCount = 1;
        GameSettings.currentPlayer = 1;
        GameSettings.breakShot = false;
        Rig.set(GameSettings.class, "breakState", 2);
        // The best skill (6): no random aim error.
        GameSettings.playerRatings[GameSettings.playerIds[1]][1] = 6;
        for (int b = 1; b < 17; b++) {
            GameSettings.balls[b].flags = 2;
            GameSettings.balls[b].setPosition(11216, 23673, 4000);
        }
    }

    private static void place(int ball, int x, int y) {
        GameSettings.balls[ball].flags = 0;
        GameSettings.balls[ball].setPosition(x, y, -768);
    }

    private static void playOut() {
        Rig.call(canvas, "showTurnPrompt");
        assertEquals(4, GameSettings.phase);
        for (int calls = 0; calls < 3000; calls++) {
            if (((Integer) Rig.call(canvas, "simulate", GameSettings.balls, 17, true)).intValue() == 0) {
                return;
            }
        }
        fail("the shot never settled");
    }

    @Test
    public void potsTheRedInLineWithAMiddlePocket() {
        // Straight into the right middle pocket; every corner pot is too thin from here.
        place(0, 0, 0);
        place(1, 6000, 0);
        playOut();
        assertFalse(TeamAi.noDirectShot);
        assertEquals(1, GameSettings.targetBall);
        assertEquals("red potted", 2, GameSettings.balls[1].flags);
        assertEquals(1 << 1, Rig.getInt("pocketedMask"));
        assertEquals("cue ball stays up", 0, GameSettings.balls[0].flags);
    }

    @Test
    public void ballInHandSpotsLieInTheD() throws Exception {
        // The D as the player's own placement (phase 6) reads it: behind the baulk line
        // boardSize[3], within radius boardSize[4] of the brown's spot.
        Field f = TeamAi.class.getDeclaredField("cueSpots");
        f.setAccessible(true);
        int[] spots = (int[]) f.get(Rig.get(GameSettings.class, "computer"));
        int[] d = GameSettings.boardSize;
        for (int i = 0; i < 10; i += 2) {
            long dx = spots[i] - d[6], dy = spots[i + 1] - d[7];
            assertTrue("spot " + (i >> 1), spots[i + 1] <= d[3] && dx * dx + dy * dy <= (long) d[4] * d[4]);
        }
    }

    @Test
    public void withNoPotOnItStillHitsTheBallOn() {
        // The red's only pots, to the bottom corners, are blocked by the yellow and the green; the
        // top corners and the middle pockets are too thin a cut from straight above.
        place(0, 0, 8000);
        place(1, 0, 0);
        place(11, -5608, -11836);
        place(12, 5608, -11836);
        playOut();
        assertTrue(TeamAi.noDirectShot);
        assertEquals("the red is hit first", 1, GameSettings.targetBall);
        assertEquals(0, Rig.getInt("pocketedMask") & 1);
    }

    @Test
    public void withBallInHandAndNoPotItPlaysFromAFreeSpot() {
        // Ball in hand, the red under the top cushion offers no pot from the D, and the brown
        // sits on the last of the five spots tried.
        Rig.set(GameSettings.class, "breakState", 0);
        place(1, 0, 22000);
        place(13, -1968, -16426);
        playOut();
        assertTrue(TeamAi.noDirectShot);
        assertEquals("the red is hit first", 1, GameSettings.targetBall);
    }
}
