package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The ball rules: Particle moved by the canvas's simulate on the table resetLevel builds. */
public class BallsTest {

    private static GameSettings canvas;

    @BeforeClass
    public static void table() throws InterruptedException {
        canvas = Rig.startAndHold();
        GameSettings.gameMode = 1;
        Rig.call(canvas, "resetLevel", false, false);
    }

    @Before
    public void fresh() {
        Rig.set(GameSettings.class, "moveSpeed", 1);
        Rig.set(GameSettings.class, "pocketedMask", 0);
        Rig.set(GameSettings.class, "cushionMask", 0);
        GameSettings.offTableMask = 0;
        GameSettings.targetBall = -1;
    }

    private static Particle ball(int x, int y, int vx, int vy) {
        Particle p = new Particle();
        p.setPosition(x, y, -768);
        p.setVelocity(vx, vy, 0);
        p.radius = 768;
        p.setType(1);
        return p;
    }

    private static int run(Particle[] balls, boolean noRespot) {
        return ((Integer) Rig.call(canvas, "simulate", balls, balls.length, noRespot)).intValue();
    }

    private static int runToRest(Particle[] balls, boolean noRespot) {
        for (int calls = 1; calls < 2000; calls++) {
            if (run(balls, noRespot) == 0) {
                return calls;
            }
        }
        throw new AssertionError("the balls never came to rest");
    }

    @Test
    public void fromTheCueBallsSpotTheAimAtEveryRedPassesClearOfTheBaulkColours() {
        Rig.call(canvas, "resetLevel", false, false);
        Vec4 cue = GameSettings.balls[0].position;
        for (int red = 1; red <= 10; red++) {
            Vec4 to = GameSettings.balls[red].position;
            double dx = to.x - cue.x, dy = to.y - cue.y, length = Math.hypot(dx, dy);
            for (int colour = 11; colour <= 13; colour++) {
                Vec4 c = GameSettings.balls[colour].position;
                double off = Math.abs((c.x - cue.x) * dy - (c.y - cue.y) * dx) / length;
                assertTrue("red " + red + " passes ball " + colour, off >= 1536);
            }
        }
    }

    @Test
    public void headOnCollisionHandsTheSpeedOnAndRemembersTheBallHit() {
        Particle cue = ball(0, 0, 0, 1200);
        Particle red = ball(0, 1600, 0, 0);
        Particle[] balls = {cue, red};
        run(balls, true);
        assertEquals(1, GameSettings.targetBall);
        // Equal discs, straight on: the push along the normal, whose length the code takes as
        // 256 * d / (d + 16), hands the red 1175 and leaves the cue ball 11 (each less one
        // friction cut); nothing goes sideways.
        assertEquals(0, cue.velocity.x);
        assertEquals(11, cue.velocity.y);
        assertEquals(0, red.velocity.x);
        assertEquals(1175, red.velocity.y);
    }

    @Test
    public void firstContactOnTheSameSpotOrAtTheSameSpeedIsResolved() {
        // A red rolls exactly onto the resting cue ball's centre: they are parted along their
        // relative velocity and the cue ball is driven on.
        Particle cue = ball(0, 0, 0, 0);
        Particle red = ball(0, 1600, 0, -1600);
        run(new Particle[] {cue, red}, true);
        assertEquals(1, GameSettings.targetBall);
        assertTrue("cue ball driven on", cue.velocity.y < 0);
        // Two touching balls rolling together: no contact time to wind back to, nothing changes.
        GameSettings.targetBall = -1;
        cue = ball(0, 0, 0, 400);
        red = ball(0, 1000, 0, 400);
        run(new Particle[] {cue, red}, true);
        assertEquals(1, GameSettings.targetBall);
        assertEquals(1000, red.position.y - cue.position.y);
        assertEquals(cue.velocity.y, red.velocity.y);
    }

    @Test
    public void aBallDrawnByAFullRedrawIsErasedWhenItMovesOn() {
        Rig.call(canvas, "resetLevel", false, false);
        GameSettings.previewReady = false;
        GameSettings.isAnimating = false;
        Image screen = Image.createImage(GameSettings.canvasWidth, GameSettings.canvasHeight);
        Graphics g = screen.getGraphics();
        Particle red = GameSettings.balls[1];
        Vec4 a = new Vec4(-6000, 4000, -768);
        Vec4 at = new Vec4();
        TableRenderer.projectPoint(a, at, 768);
        int[] table = new int[1];
        int[] now = new int[1];
        GameSettings.phase = 0;
        TableRenderer.render(g, false, 0);
        screen.getRGB(table, 0, 1, at.x, at.y, 1, 1);
        // A full redraw (aiming, phase 0) draws the red at a; the shot (phase 5) then moves it on.
        red.position.set(a);
        TableRenderer.render(g, false, 0);
        red.setPosition(6000, 4000, -768);
        GameSettings.phase = 5;
        TableRenderer.render(g, false, 5);
        screen.getRGB(now, 0, 1, at.x, at.y, 1, 1);
        assertEquals("table shows again where the red was", table[0], now[0]);
    }

    @Test
    public void cushionBounceReflectsAndKeepsThreeQuarters() {
        Particle cue = ball(10000, 8000, 600, 0);
        Particle[] balls = {cue};
        run(balls, true);
        assertTrue("bounced back", cue.velocity.x < 0);
        assertEquals(-600 * 3 / 4, cue.velocity.x, 16);
        assertEquals(0, cue.velocity.y);
        assertTrue("stays on the table", cue.position.x <= 10832);
    }

    @Test
    public void rollingBallComesToRestWhereFrictionStopsIt() {
        Particle cue = ball(0, -10000, 0, 400);
        Particle[] balls = {cue};
        int calls = runToRest(balls, true);
        assertEquals(0, cue.velocity.y);
        // 400 lessened by 800/256 a sub-step, two sub-steps a call: 128 sub-steps, about
        // 400 * 128 / 2 travelled.
        assertEquals(65, calls, 1);
        assertEquals(-10000 + 400 * 128 / 2, cue.position.y, 800);
    }

    @Test
    public void ballAtPocketDropsAndItsBitIsSet() {
        Particle cue = ball(0, -10000, 0, 0);
        Particle red = ball(10200, 22600, 200, 200);
        Particle[] balls = {cue, red};
        runToRest(balls, true);
        assertEquals(2, red.flags);
        assertEquals(1 << 1, Rig.getInt("pocketedMask"));
        assertEquals(1 << 1, GameSettings.offTableMask);
        assertTrue(red.position.z > 3840);
        assertEquals(0, cue.flags);
    }

    @Test
    public void cueBallPottedAfterALegalHitIsAFoulWithBallInHand() throws InterruptedException {
        GameSettings.appState = 1;
        GameSettings.frameState = 1;
        GameSettings.humanCount = 2;
        GameSettings.currentPlayer = 0;
        GameSettings.scores[0] = 0;
        GameSettings.scores[1] = 0;
        GameSettings.ballOnMask = 0x200007FE;
        // The cue ball has just struck red 1 and runs on into the top right corner pocket.
        GameSettings.targetBall = 1;
        GameSettings.balls[0].setPosition(10200, 22600, -768);
        GameSettings.balls[0].setVelocity(200, 200, 0);
        Rig.call(canvas, "setPhase", 5);
        for (int frame = 0; frame < 300 && GameSettings.phase == 5; frame++) {
            canvas.update();
        }
        // The foul's menu for the human player now at the table (phase 11, 195: the first foul).
        assertEquals(11, GameSettings.phase);
        assertEquals(195, Rig.getInt("turnMessage"));
        assertEquals(4, GameSettings.scores[1]);
        assertEquals(0, GameSettings.scores[0]);
        assertEquals(1, GameSettings.currentPlayer);
        assertEquals("ball in hand", 0, Rig.getInt("breakState"));
        // Back on its spot in the D, in play.
        Particle cue = GameSettings.balls[0];
        assertEquals(0, cue.flags);
        assertEquals(-2708, cue.position.x);
        assertEquals(-15526, cue.position.y);
        assertEquals(-768, cue.position.z);
    }
}
