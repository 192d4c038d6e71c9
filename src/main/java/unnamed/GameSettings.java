/*
 * Draws every screen of the game on a full-screen canvas and keeps most game state in static
 * fields that other classes read and write. paint checks appState, exiting and activeDialog.loaded
 * in turn to pick a blank, exit, loading or game frame. In a game frame, phase and several mode
 * fields choose which overlays go on top of the table that TableRenderer draws. bounceOffCushion
 * is a fixed-point collision step that clips a ball's move against the cushion polygon in
 * cushionPoints. saveMatchResult packs the current match into the bracket (SaveManager.progress)
 * and resets the level, and refresh forces a synchronous repaint.
 *
 * Moves the balls of a pool-style table simulation in fixed sub-steps and draws the bar of scores
 * and hints that sits over it. Nearly all state is static and shared: before simulate runs, the
 * table bounds, the six pocket positions, the pocket radius and the cue-ball markers must be set.
 * During the run it records events as bit masks indexed by ball and as the index of the first
 * colliding ball, and the caller reads these afterwards. The drawing helpers only read the shared
 * scores, frame counts, timers and labels.
 *
 * Runs the game canvas for a cue-ball table game with balls, six pockets and a cushion outline,
 * and holds almost all game state in shared static fields. Key presses set bits in buttons and a
 * few flags, and key releases clear the same bits. setupRace places the balls and builds the scene
 * object from them. selectTarget turns a target ball into the aim angle (aimAngle), which
 * findAimedBall then follows to find the first ball struck or the cushion point. openMenu and
 * updateMenuInput choose dialog lines and soft key labels by phase and dialog type, while
 * updateScreenSize and drawProgressBar derive layout from the canvas size.
 *
 * Advances the game canvas by one frame and returns a status code to its caller. It measures the
 * frame time, steps a small pulse counter, then consumes one buffered key code for hash-prefixed
 * code sequences and the debug modes they switch on. In appState 1 it either maps held keys to
 * input slots that drive the shot phases, resolves a settled shot into scores, fouls and the next
 * ball-on mask, decides frame and match results, or runs the pause menus; other app states mostly
 * tick screenManager. All state arrowMargin in static fields shared with the rest of the class, and each
 * frame ends with a repaint and a sleep that paces it near 83 ms.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import java.util.Random;

/**
 * Game canvas: key handling, table and ball setup, aiming helpers and the loading bar.
 *
 * Because nearly all state is static, every instance and every other class share one copy, so a
 * second canvas would overwrite the first one's values.
 */
public final class GameSettings extends FullCanvas implements CommandListener {
    private static final int[] fontHeights;
    private static final int[] cueSegmentLengths;
    /**
     * Rows of four key codes. update compares the four codes typed after a leading '#' with rows 0
     * to 9 in order, column by column, and a row matching in all four columns becomes command
     * number i, so ten rows of at least four entries are read.
     */
    private static final int[][] debugCodes;
    /**
     * Entries 0 and 1 bound a run of text ids that debug mode 6 steps through: each press of key
     * code 53 adds one to debugTextId until it equals entry 1, the next press wraps it to entry 0,
     * and the mode starts at entry 0.
     */
    private static final int[] debugTextRange;
    /**
     * Text ids; entry 0 is the text of pause item 14, which no menu offers. The table is stripped:
     * a neutral placeholder.
     */
    private static final int[] messageIds;
    /**
     * Fill colours for the small ball icon in a game frame, indexed by ballColorIndex; index 0 is
     * never drawn because paint skips the icon when ballColorIndex is 0.
     */
    public static final int[] BALL_COLORS;
    /**
     * Read in setupRace at ball number minus one, giving each racked ball's row: each row shifts x
     * back by half a ball width and y forward by about 0.87 of a ball width.
     */
    public static final int[] rackRows;
    /**
     * Read alongside rackRows in setupRace; each entry, times 1536 (two radii of 768), gives a
     * racked ball's column offset before the row shift.
     */
    public static final int[] rackColumns;
    /**
     * Indexed by playerIds[currentPlayer]; column 2 multiplies the preview cue position step, e.g.
     * cuePower 400 and a value of 3 give 400 + 400 / 20 * 3 = 460.
     */
    public static final int[][] playerRatings;
    public static final int[] cueSegmentColors;
    public static final int[] cueSegmentSpans;
    /**
     * Read only when ballOnMask has bit 0x10000000 but not 0x40000000: the target key then selects
     * ball ballColorIndex + 9 instead of cycling through a range.
     *
     * Written only by setNominated, which derives it from ballOnMask when passed -1.
     */
    private static int ballColorIndex;
    /**
     * Incremented once per in-match frame before input handling; update does not read it.
     */
    private static int elapsedTicks;
    /**
     * One-shot boolean read as the back signal: shot input turns it into cmd -1 and menu input
     * into menuKey -7, each clearing it; while the idle overlay is up it toggles hudMode instead.
     */
    private static boolean backPressed;
    /**
     * One-shot flag that makes menu input report a select (menuKey 32) whatever keys are held;
     * cleared in the frame it is read.
     */
    private static boolean fireKeyPressed;
    /**
     * While true the animation branch is bypassed and each frame ends by opening menu 21.
     */
    private static boolean pauseRequested;
    private static boolean soundReleasePending;
    /**
     * paint returns from a game frame (appState 1) without drawing anything while this is false.
     */
    private static boolean gameReady;
    /**
     * One bit per ball index pocketed by the shot being resolved. Bit 0 sets breakState to 0, bits
     * 1 to 10 add a point each on a clean pot, and bits 11 to 16 score ball - 9 and are considered
     * for re-spotting.
     *
     * Bit j is set when ball j drops into a pocket. No shown code clears it, so it collects bits
     * across calls until outside code resets it.
     */
    private static int pocketedMask;
    /**
     * Bit j is set when ball j hits a cushion, but only once targetBall is no longer -1, that is,
     * after the first collision has been recorded.
     */
    private static int cushionMask;
    private static TeamAi computer;
    /**
     * Set to 2 whenever a shot is resolved, and to 0 when ball 0 is pocketed, on a tied frame or
     * through menu item 196. Phase 0 lets the back key open cue placement only while it is not 2,
     * and a 0 also re-spots balls 11 to 16 under flag 0x10000000.
     */
    private static int breakState;
    /**
     * Points scored by currentPlayer since the turn last passed; reset on a turn change or a
     * forced result. In gameMode 0 it raises highestBreak when the visit of a player below
     * humanCount ends higher.
     */
    private static int turnScore;
    /**
     * Capped at 7 on every animating frame.
     */
    private static int bannerRows;
    private static int bannerTop;
    private static int bannerBottom;
    private static int arrowMargin;
    private static boolean[] messageBoxed;
    private static boolean[] buttonReleased;
    private static boolean autoAdvance;
    private static String[] messageTexts;
    private static int levelIndex;
    /**
     * Menu item 196 calls dismissMessage again and again while this is above zero.
     */
    private static int messageCount;
    /**
     * Set when endMatch finds messages queued: the leaving dialog opens once they are dismissed.
     */
    private static boolean leavePending;
    /**
     * Milliseconds of work done this frame before sleeping; the sleep is 83 minus this value, and
     * it is kept at least 1.
     */
    private static int calcSpeed;
    /**
     * Frame-rate estimate 1000 / (frameTimeMs + 1), kept at least 1; moveSpeed for the next frame
     * is 12 divided by it.
     */
    private static int fps;
    /**
     * Last result of simulate on the real balls. A 0 starts shot resolution in phase 5 and,
     * outside phase 5, lets the frame-result check run.
     */
    private static int simulationResult;
    /**
     * Phase restored by pause-menu items 14, 34 and 200.
     */
    private static int returnPhase;
    /**
     * Phase restored when the active debug mode's own sequence is entered again, for every mode
     * but 6.
     */
    private static int debugReturnPhase;
    /**
     * The last five key codes, oldest at index 0; five entries are read.
     */
    private static int[] recentKeys;
    /**
     * Active debug mode picked by a code sequence, or -1 for none. While it is not -1, shot
     * resolution and result checks are skipped and phase 8 dispatches on it.
     */
    private static int activeDebugMode;
    /**
     * Key code waiting for the next frame, or Integer.MAX_VALUE for none. update copies it and
     * resets it before handling, so each stored key is processed once.
     */
    private static int pendingKey;
    /**
     * Text id displayed while debug mode 6 is active.
     */
    private static int debugTextId;
    /**
     * Set from bit 2 of buttons in debug mode 1. It forces the frame-result check and gives the
     * frame to player 0 (state 3), then is cleared.
     */
    private static boolean forceWin;
    /**
     * Set from bit 4 of buttons in debug mode 1; gives the frame to player 1 (state 4) the same
     * way, unless forceWin is also set, which takes precedence.
     */
    private static boolean forceLoss;
    /**
     * Cycles 0, 1, 2, 3 and back to 0 each time code 4 is entered.
     */
    private static int timingDisplay;
    /**
     * Offsets (with aimOffsetY) handed to setupShot for the preview. Phase 1 moves each by one per
     * key press and clamps both to -3..3; the back key resets both to 0.
     */
    private static int aimOffsetX;
    private static int aimOffsetY;
    /**
     * Clamped to 0..6 in phase 2 and handed to setupShot; back in phase 2 resets it to 0.
     */
    private static int angleIndex;
    /**
     * Step multiplier for held-key movement. The end of each frame sets it to 12 / fps, e.g. 300
     * ms frames give fps 3 and a step of 4, and the next in-match frame clamps it to 1..4, or
     * forces 8 in fastMode.
     *
     * simulate runs 2 * moveSpeed sub-steps per call, so a value of 0 moves nothing.
     */
    private static int moveSpeed;
    /**
     * Checked with WSC20082D.initState in appState 16 to decide whether to switch to screen 0.
     */
    private static boolean hasSaveData;
    private static int barStart;
    private static int barEnd;
    /**
     * Holds the 25 cushion outline points built by applyTuning; the last one repeats the
     * first, so the points close into 24 edges.
     *
     * Cushion polygon vertices; bounceOffCushion treats each entry and the next one as a segment,
     * so the last usable segment starts at length - 2.
     */
    private static Vec4[] cushionPoints;
    /**
     * powerBarLength and powerBarAlpha are recomputed from cuePower on each frame of phase 3.
     */
    private static int powerBarLength;
    private static int powerBarAlpha;
    /**
     * With pulseDirection 1 and this at 0, successive frames give 1, 1, 0, -1, -1, 0 and repeat:
     * whenever it would leave -1..1 it takes the old direction's unit and the direction flips.
     */
    private static int pulsePhase;
    /**
     * Accumulates pulsePhase every frame, so it climbs by 2 and drops by 2 over each six-frame
     * cycle.
     */
    private static int pulseOffset;
    private static int pulseDirection;
    /**
     * Nine values, indexed by tuningIndex which wraps at 9, that debug mode 5 raises or lowers in
     * steps of 16; applyTuning runs only on a frame where one changed.
     *
     * Entries 0 to 8 are read by applyTuning as offsets for the outline, corner and side
     * pockets, and pocketRadius.
     *
     * Index 0 is the x half-extent and index 1 the y half-extent, used to work out which cushion
     * the cue ball struck.
     */
    private static int[] tableDimensions;
    private static int tuningIndex;
    /**
     * Holds a copy of the last cushion hit point found by bounceOffCushion.
     */
    private static Vec4 cushionHit;
    /**
     * After a bounce, holds the reflected velocity added to the hit point.
     */
    private static Vec4 bounceEnd;
    /**
     * -1, or the text id recorded when a shot fouls: 194 if either lapTimes entry is nonzero,
     * else 195. If the player then at the table is below humanCount, 194 opens menu 32 and 195
     * menu 33.
     */
    private static int turnMessage;
    /**
     * Pots in the current visit; reset whenever the turn passes.
     */
    private static int pottedInTurn;
    /**
     * -1 until a ball is nominated in phase 9, then that ball index (11..16). Phase 3 asks for a
     * nomination only while it is -1, and automatic nomination in phase 0 sets it back to -1.
     */
    private static int nominatedBall;
    private static int[] bonusValues;
    /**
     * Entry 0 is a millisecond limit on timers[5] while animating, after which dismissMessage runs
     * every frame; -1 disables it.
     */
    private static int[] messageTimes;
    /**
     * Entry 0 is compared with 6 and 7 to choose the tutorial handling during animation.
     */
    private static int[] messageCodes;
    /**
     * Cleared on any animating frame where fireHeld is false; while set, a skip at tutorial
     * step 6 does not finish the turn.
     */
    private static boolean tutorialWaiting;
    private static int bannerState;
    private static boolean fadeOut;
    /**
     * Besides closing the idle overlay, it ends the preview loop: if set before simulate returns
     * 0, the preview is marked not ready.
     */
    private static boolean fireHeld;
    /**
     * Screen code passed to setScreen every frame while appState is 15.
     */
    private static int nextScreen;
    /**
     * Selects which menu's key handling runs while phase is 11; 23 frees resources and falls back
     * to 21.
     */
    private static int menuType;
    /**
     * Menu key seen on the previous frame, kept for edge detection.
     */
    private static int lastMenuKey;
    /**
     * Brought into 0..menuItemCount-1 after each menu frame; menuItems[menuCursor] is the item a
     * select acts on.
     */
    private static int menuCursor;
    private static int menuItemCount;
    private static int listRows;
    private static int panelRows;
    /**
     * Item ids of the open menu. Sound items 30 and 31 are swapped in place when chosen, so each
     * choice flips the id stored in that slot.
     */
    private static int[] menuItems;
    private static int panelTitle;
    /**
     * Help page index and scroll offset used by menu 31; the scroll stays between 0 and a negative
     * floor built from the page's line count minus listRowLines.
     */
    private static int helpPage;
    private static int helpScroll;
    private static int boardWidth;
    private static int listRowLines;
    private static int listWidth;
    /**
     * Bit mask of held keys. Pairs of bits feed one slot, e.g. 0x8 or 0x2000 raise slot 16 and 0x2
     * or 0x800 raise slot 17; debug modes and menu input read it directly.
     *
     * One bit per key, set in keyPressed and cleared by the same mask in keyReleased; for example
     * digit key 2 (code 50) owns bit value 2 and the up key owns 0x800.
     */
    public static int buttons;
    /**
     * Key code waiting for the front-end screens; Integer.MAX_VALUE means none. appState 0 applies
     * it once through GameLevel.processCommand.
     */
    public static int pendingScreenKey;
    public static int gridSize;
    public static int loadProgress;
    public static int maxProgress;
    /**
     * Plays sound 0 when menu item 31 switches sound back on.
     */
    public static SoundPlayer soundPlayer;
    /**
     * Players with an index below this read keys and get the shot preview; players at or above it
     * use moveType 1. Code 7 sets it to 2 and leaving mode 7 sets it to 1.
     */
    public static int humanCount;
    /**
     * Per-player index used for playerRatings rows and for text id 129 + 2 * playerIds + 1, e.g. 2
     * gives 134.
     */
    public static int[] playerIds;
    public static int selectionStep;
    /**
     * Frames in the match: Bracket.framesPerRound[currentRound], or 1 in gameMode 4; used to work out
     * when one side is out of reach.
     */
    public static int framesInMatch;
    /**
     * Incremented per booked frame and reset to 0 once either side can no longer be caught.
     */
    public static int frameNumber;
    /**
     * Highest turnScore reached in gameMode 0 by a player below humanCount.
     */
    public static int highestBreak;
    public static boolean breakShot;
    /**
     * Number of balls passed to simulate; ballCount - 1 is the ball re-spotted on a tied frame and
     * the wrap limit of debug mode 2.
     */
    public static int ballCount;
    /**
     * Modes 0 and 1 get the shot-resolution rules below; 3 skips the idle overlay, preview, target
     * cycling, nomination and frame booking; 4 plays a single frame.
     */
    public static int gameMode;
    /**
     * 0 or 1; every turn change flips it with ^= 1.
     */
    public static int currentPlayer;
    public static int score;
    /**
     * 1 when the screens start the match from the saved round ("continue"), so the frames won so
     * far are kept; 0 for a new match.
     */
    public static int pendingLoad;
    /**
     * The challenge chosen on screen 2 or 14, played with gameMode 3 or 4.
     */
    public static int challengeIndex;
    public static int lastPlayer;
    /**
     * Flipped after every booked frame.
     */
    public static int breakingPlayer;
    public static int currentRound;
    /**
     * Two counters whose sum picks which message and menu follow a foul or a miss.
     */
    public static int[] lapTimes;
    public static int[] toCell;
    public static int[] swapCell;
    /**
     * Raised once per frame while slot 16 or 18 is held, capped at 10.
     */
    public static int comboCounter;
    /**
     * Bit set of balls that may legally be played, one bit per ball index (bits 1..10 form one
     * group, 11..16 another), plus flags: 0x40000000 makes 11..16 selectable and asks for a
     * nomination, 0x10000000 limits legal pots to targetBall's bit, 0x20000000 accompanies the
     * 1..10 group.
     */
    public static int ballOnMask;
    /**
     * Frames won by player 0 and player 1.
     */
    public static int[] framesWon;
    public static int selectionStart;
    public static int selectionEnd;
    public static WSC20082D midlet;
    public static int frameCounter;
    public static short[] mapData;
    public static GameSettings activeDialog;
    /**
     * Start time of this frame; prevBest holds the previous one and their gap becomes frameTimeMs.
     */
    public static long lastTime;
    public static long prevBest;
    public static int frameTimeMs;
    /**
     * Indexed 0 to 16 by the shot code; bit 2 of flags marks a ball as off the table, and ball 0
     * is the one moved in phase 6.
     */
    public static Particle[] balls;
    /**
     * The array the shot preview simulates; entry 0 receives setupShot.
     */
    public static Particle[] ballSet;
    /**
     * True once a preview simulation settles; cleared when idle time drops under 1000 ms or the
     * phase leaves 0 and 3.
     */
    public static boolean previewReady;
    public static Particle pocketProbe = new Particle();
    public static Vec4 tempVector = new Vec4();
    /**
     * Its tick() returns the next screen code in appStates 0 and 3 to 6; appState 0 does nothing
     * while it is null.
     */
    public static GameLevel screenManager;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int centerX;
    public static short[] lookupTable;
    public static int centerY;
    public static short[] angleTable;
    /**
     * Twenty input slots holding 0 or a level up to 255 for the current frame, rebuilt from
     * buttons every in-play frame.
     *
     * Cleared with keyPressedFlags from index 19 down to 0, so both arrays need at least 20
     * entries.
     */
    public static short[] keyDownFlags;
    /**
     * A slot's level only on the frame it went from 0 to nonzero, otherwise 0.
     */
    public static short[] keyPressedFlags;
    /**
     * keyDownFlags of the previous frame.
     */
    public static short[] previousKeys;
    /**
     * Ramp counters for slots 16 and 18: +4 per held frame up to 255, 0 on release.
     */
    public static short[] holdRamp;
    /**
     * Phase 0 moves it coarsely with slots 16/18 (scaled by moveSpeed) and finely with slots 3/4;
     * the preview passes it to setupShot.
     */
    public static int aimAngle;
    /**
     * Kept between 2380 and 3000 by phase 0.
     */
    public static int cueDistance;
    /**
     * Shot sub-state: 0 adjusts aimAngle and cueDistance, 1 the offsets, 2 angleIndex, 3
     * cuePower, 4 moves to 5, 5 runs simulate until it settles, 6 moves ball 0, 8 runs debug modes,
     * 9 picks a ball 11..16, 11 is the menu.
     */
    public static int phase;
    /**
     * Result of isPositionFree(0) after each cue-ball move in phase 6.
     */
    public static boolean cuePlacementValid;
    public static int aimedBall;
    public static int frameTick;
    /**
     * Set in phase 3, moved 16 * moveSpeed per held frame and clamped to 16..800; drives the power
     * bar and the preview cue position.
     */
    public static int cuePower;
    public static int depth;
    /**
     * Frame state: 1 while the frame is in play; 3 and 4 give the frame to player 0 or 1, 5 and 6
     * end the match for player 0 or 1, 9 replaces 5 in gameMode 4; other values only pick a
     * message.
     */
    public static int frameState;
    public static int difficultyIndex;
    /**
     * Toggled by back in menus 32 and 33; while true, select is ignored there.
     */
    public static boolean menuHidden;
    public static int pocketRadius;
    /**
     * Holds the cue ball's position before its latest sub-step move, and endPoint holds the
     * position right after it.
     */
    public static Vec4 minPoint;
    public static Vec4 endPoint;
    /**
     * Forces moveSpeed 8; cleared for moveType 0 players, on a turn change and when a frame is
     * booked.
     */
    public static boolean fastMode;
    /**
     * Entries read here: 3 caps ball 0's y, 4 is the placement radius in fixed point, 6 and 7 the
     * circle's centre.
     *
     * Pairs of x, y spot positions: entries 0 and 1 place ball 0, and entries 2 through 13 place
     * balls 11 to 16 in setupRace.
     */
    public static int[] boardSize;
    public static int arrowSize;
    /**
     * Aim marker that findAimedBall places at the cushion point or lifts to z 3840 when nothing
     * is struck.
     */
    public static Particle aimBall;
    public static int difficulty2;
    public static int lapIndex;
    /**
     * Receives the cue ball's contact point from findAimedBall when a ball is struck.
     */
    public static Vec4 aimVec;
    public static int[] scores;
    /**
     * Bit j is set when ball j's height goes past the upper limit, which also stops the ball.
     */
    public static int offTableMask;
    public static int tablePoints;
    /**
     * Running totals; a frame's scores are added when the state is 3 or 5.
     */
    public static int[] totalScores;
    /**
     * Ball index checked against the ball-on mask when a shot resolves; -1 always counts as a
     * foul, and the index also sets how many points a pot or foul is worth.
     *
     * -1 means no collision yet; otherwise it holds the index j of the higher-numbered ball in the
     * first pair that resolveCollision reported.
     */
    public static int targetBall;
    public static Vec4[] pocketPositions;
    public static Vec4[] pocketDirections;
    /**
     * Six pockets: indexes 0, 2, 3 and 5 are corners, and 1 and 4 are the side pockets on the x
     * axis.
     *
     * Six pocket positions, indexed by quadrant() and tested by the pocket loop in simulate.
     */
    public static Vec4[] pockets;
    /**
     * While true, shot keys are not turned into commands and the animation branch runs instead of
     * shot resolution.
     */
    public static boolean isAnimating;
    /**
     * Blocks all shot input while true.
     */
    public static boolean dialogOpen;
    /**
     * Ball index under the cursor for target cycling (1..10 or 11..16), nomination (11..16) and
     * debug mode 2.
     */
    public static int selectedIndex;
    public static int animFrame;
    /**
     * Millisecond counters: 3 is time since any slot was held, 5 and 6 run during animation, 7
     * belongs to help, 0 is set to 500 when the overlay opens.
     *
     * Eight entries; resetTimer clears one or all of them.
     */
    public static int[] timers;
    public static int[] boardCells;
    public static int stageScore;
    public static int barHeight;
    public static int cursorRow;
    public static int cursorCol;
    public static int scoreBoxWidth;
    public static int scoreBoxPadding;
    public static String[] labels;
    /**
     * Milliseconds spent in menu 28.
     */
    public static int idleTime;
    /**
     * Idle overlay open; while true, shot input and preview are skipped.
     */
    public static boolean overlayOpen;
    /**
     * When set, opens the idle overlay without waiting 5000 ms; cleared when the overlay is
     * closed.
     */
    public static boolean forceOverlay;
    public static boolean hasSpace;
    /**
     * 0 or 1, toggled while the overlay is up; 0 shows text 208 and 1 text 207.
     */
    public static int hudMode;
    /**
     * Top-level state dispatched by update; 1 is play.
     */
    public static int appState;
    public static boolean isTextVisible;
    public static boolean exiting;
    /**
     * One-shot: in appState 0 it triggers resumeMusic once.
     */
    public static boolean resumeMusicPending;
    public static boolean isDragging;
    public static long keyGuardTime;
    /**
     * The loader (activeDialog, this canvas): paint shows the loading screen until loaded is set,
     * and the screens take no input until inputEnabled is set.
     */
    public boolean loaded;
    public boolean inputEnabled;
    /**
     * barLeft, barTop and barBottom are read to place the white progress-bar fill one pixel inside
     * the frame that drawProgressBar draws.
     */
    private int barLeft;
    private int clipWidth;
    private int barTop;
    private int barBottom;
    /**
     * Vertical slide offset for the two icons of panel case 25; paint raises it by one per frame
     * until it reaches two line heights.
     */
    private int iconSlide;
    public int panelY;
    public int panelWidth;
    /**
     * paintMs and paintFrames add up total game-frame milliseconds and frame count, and overlayMs
     * and overlayFrames do the same for the overlay part only.
     *
     * Adds up the milliseconds spent inside simulate, and simulateCalls counts its calls.
     */
    public long simulateMs;
    public int simulateCalls;
    public long paintMs;
    public int paintFrames;
    public long overlayMs;
    public int overlayFrames;

    static
    {
        new Vec4();
        recentKeys = new int[5];
        // The debug code rows are stripped; rows of zeros match no key code, so no code is entered.
        debugCodes = new int[10][4];
        activeDebugMode = -1;
        pendingKey = Integer.MAX_VALUE;
        debugTextId = 0;
        // The debug text range is stripped: a neutral placeholder.
        debugTextRange = new int[] { 0, 0 };
        // Stripped, and read by nothing that runs: a neutral placeholder.
        fontHeights = new int[5];
        messageIds = new int[] { 0 };
        forceWin = false;
        forceLoss = false;
        timingDisplay = 0;
        frameState = 0;
        ballColorIndex = 1;
        pendingScreenKey = Integer.MAX_VALUE;
        gridSize = 8;
        framesWon = new int[2];
        pauseRequested = false;
        soundReleasePending = false;
        gameReady = false;
        selectionStart = 0;
        selectionEnd = 0;
        playerIds = new int[2];
        selectionStep = 1;
        lapTimes = new int[2];
        toCell = new int[2];
        swapCell = new int[2];
        breakState = 0;
        bannerRows = 0;
        bannerTop = 0;
        bannerBottom = 0;
        arrowMargin = 2;
        new String();
        autoAdvance = false;
        messageTexts = new String[5];
        messageCount = 0;
        messageBoxed = new boolean[5];
        buttonReleased = new boolean[5];
        bonusValues = new int[5];
        messageTimes = new int[5];
        messageCodes = new int[5];
        tutorialWaiting = false;
        bannerState = 0;
        fadeOut = false;
        stageScore = 0;
        selectedIndex = 1;
        timers = new int[8];
        animFrame = 0;
        String[] blankLabels = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        overlayOpen = false;
        barHeight = 0;
        cursorRow = 0;
        cursorCol = 0;
        forceOverlay = false;
        hasSpace = false;
        new String();
        labels = new String[2];
        hudMode = 0;
        appState = 16;
        menuType = 21;
        difficultyIndex = 1;
        menuHidden = false;
        lastMenuKey = 0;
        menuCursor = 0;
        menuItemCount = 0;
        listRows = 0;
        panelRows = 0;
        menuItems = new int[8];
        helpPage = 0;
        helpScroll = 0;
        boardWidth = 0;
        listWidth = 0;
        listRowLines = 0;
        pocketRadius = 768;
        // Rack row of balls 1 to 15 (a five-row triangle, apex first), and their column in the row.
        rackRows = new int[] { 0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4 };
        rackColumns = new int[] { 0, 0, 1, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 4 };
        // Colour by ball type: cue, red, yellow, green, brown, blue, pink, black.
        BALL_COLORS = new int[] { 16777215, 13369344, 16776960, 32768, 9127187, 255, 16738740, 0 };
        hasSaveData = true;
        // The players' ratings (0..5) are stripped: every player gets the mid value 3 for each stat.
        playerRatings = new int[][] { { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 },
          { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 },
          { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 },
          { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 }, { 3, 3, 3 } };
        barStart = 0;
        barEnd = 0;
        powerBarLength = 0;
        powerBarAlpha = 0;
        pulsePhase = 0;
        pulseOffset = 0;
        pulseDirection = 1;
        new Particle();
        aimBall = new Particle();
        minPoint = new Vec4();
        endPoint = new Vec4();
        new Vec4();
        new Vec4();
        lapIndex = 0;
        tableDimensions = new int[9];
        tuningIndex = 0;
        cushionHit = new Vec4();
        bounceEnd = new Vec4();
        aimVec = new Vec4();
        turnMessage = -1;
        cueSegmentColors = new int[] { 4210943, 16760832, 8413184 };
        // Stripped: a neutral placeholder for the three cue-stick segment lengths.
        cueSegmentLengths = new int[] { 10, 10, 10 };
        // each drawn span is its segment length scaled by 84 / 40
        cueSegmentSpans = new int[] { 84 * cueSegmentLengths[0] / 40, 84 * cueSegmentLengths[1] / 40, 84 * cueSegmentLengths[2] / 40 };
        resumeMusicPending = false;
        isTextVisible = false;
        exiting = false;
        isDragging = false;
        keyGuardTime = -1;
        pottedInTurn = 0;
        nominatedBall = -1;
    }

    public GameSettings() {}

    /*
     * Advances all balls by the configured number of sub-steps, handling cushions,
     * pockets, spin and ball-to-ball collisions. Returns how many ball moves happened.
     */
    private final int simulate(Particle[] particles, int count, boolean noRespot) {
        long start = System.currentTimeMillis();
        Vec4 reflected = new Vec4();
        Vec4 previous = new Vec4();
        Vec4 step = new Vec4();
        new Vec4();
        new Vec4();
        // Friction is applied once per call, and only to the cue ball, before any sub-step runs.
        particles[0].applySpinFriction();
        int moving = 0;
        for (int i = 2 * moveSpeed - 1; i >= 0; --i) {
            for (int j = count - 1; j >= 0; --j) {
                Particle particle = particles[j];
                int side = -1;
                // Balls with no x, y or height velocity are skipped completely, so they can't be
                // potted or bounced in this sub-step.
                if (particle.velocity.x != 0 || particle.velocity.y != 0 || particle.velocity.z != 0) {
                    ++moving;
                    if (j == 0) {
                        minPoint.set(particle.position);
                    }
                    // A height above 3840 sends the ball to the else branch, where it is stopped
                    // and flagged in offTableMask.
                    if (particle.position.z <= 3840) {
                        // A height below -768 means the ball is falling into a pocket: its
                        // velocity is rebuilt at length 128 from the nearest pocket's position and
                        // it gets an upward speed of 24.
                        if (particle.position.z < -768) {
                            int pocket = quadrant(particles[j].position);
                            pockets[pocket].subtract(particle.position, reflected);
                            reflected.normalize();
                            reflected.scale(128);
                            particle.velocity.set(reflected);
                            particle.velocity.z = 24;
                        }
                        // The old position is kept so that bounceOffCushion can test the whole
                        // path from previous to previous + step.
                        previous.set(particle.position);
                        particle.position.x += particle.velocity.x;
                        particle.position.y += particle.velocity.y;
                        if (j == 0) {
                            endPoint.set(particle.position);
                        }
                        // The height speed grows by a quarter plus one each sub-step, e.g. 24
                        // becomes 24 + 6 + 1 = 31.
                        if (particle.velocity.z != 0) {
                            particle.position.z += particle.velocity.z;
                            particle.velocity.z += (particle.velocity.z >> 2) + 1;
                        }
                        step.x = particle.velocity.x;
                        step.y = particle.velocity.y;
                        Vec4 hit = bounceOffCushion(previous, step, false);
                        if (hit != null) {
                            // Bit 2 of flags marks a potted ball; such balls take the bounce at
                            // the else branch below instead.
                            if ((particle.flags & 2) == 0) {
                                // A contact point beyond these bounds quarters the step before
                                // damping, e.g. 100 → 25 → 12 + 6 = 18.
                                if (hit.x > 11600 || hit.x < -11600 || hit.y > 24057 || hit.y < -24057) {
                                    step.x >>= 2;
                                    step.y >>= 2;
                                }
                                if (targetBall != -1) {
                                    cushionMask |= 1 << j;
                                }
                                // A challenge logs the bounce with the part of the table it hit.
                                if (gameMode == 3)
                                    screenManager.addCommand(2, j, quadrant(hit));
                                // Keeps three quarters of the step, so x = 100 becomes 50 + 25 =
                                // 75.
                                particle.velocity.x = (step.x >> 1) + (step.x >> 2);
                                particle.velocity.y = (step.y >> 1) + (step.y >> 2);
                                // spin on the cue ball is applied along the cushion that was hit
                                if (j == 0 && particle.spin != 0) {
                                    int x = particle.position.x;
                                    int y = particle.position.y;
                                    // Inside the x bounds but past the y bounds gives side 0 or 3.
                                    // Past the x bounds, the signs of x and y give sides 1, 2, 4
                                    // or 5. Inside both bounds, side stays -1 and the spin is left
                                    // alone.
                                    if (particle.position.x <= tableDimensions[0] && particle.position.x >= -tableDimensions[0]) {
                                        if (particle.position.y > tableDimensions[1] || particle.position.y < -tableDimensions[1]) {
                                            if (particle.position.y <= 0) {
                                                side = 0;
                                            } else {
                                                side = 3;
                                            }
                                        }
                                    } else if (particle.position.x > 0) {
                                        if (particle.position.y > 0) {
                                            side = 1;
                                        } else {
                                            side = 2;
                                        }
                                    } else if (particle.position.y <= 0) {
                                        side = 4;
                                    } else {
                                        side = 5;
                                    }
                                    int spin = particle.spin;
                                    // Sides 1, 2, 4 and 5 add spin to the y velocity, with the
                                    // sign taken from x. Sides 0 and 3 add it to the x velocity,
                                    // with the sign taken from y. Each such hit halves the spin,
                                    // e.g. 40 → 20.
                                    if (side != 3 && side != 0) {
                                        if (side != -1) {
                                            if (x > 0) {
                                                particle.velocity.y += spin;
                                            } else {
                                                particle.velocity.y -= spin;
                                            }
                                            particle.spin >>= 1;
                                        }
                                    } else {
                                        if (y < 0) {
                                            particle.velocity.x += spin;
                                        } else {
                                            particle.velocity.x -= spin;
                                        }
                                        particle.spin >>= 1;
                                    }
                                    // Scales both fields by 10/64, e.g. 64 → 10.
                                    particle.spinX = particle.spinX * 10 >> 6;
                                    particle.spinY = particle.spinY * 10 >> 6;
                                }
                            } else {
                                // A potted ball bouncing off a cushion keeps a quarter of its step
                                // and doubles its vertical speed.
                                particle.velocity.x = step.x >> 2;
                                particle.velocity.y = step.y >> 2;
                                particle.velocity.z *= 2;
                            }
                            // The ball is first put back at the contact point and then advanced by
                            // the new velocity, so it never stays past the cushion line.
                            particle.position.x = hit.x;
                            particle.position.y = hit.y;
                            particle.position.x += particle.velocity.x;
                            particle.position.y += particle.velocity.y;
                        } else if ((particle.flags & 2) == 0) {
                            int x = particle.position.x;
                            int y = particle.position.y;
                            boolean potted = false;
                            // Pockets are only checked near the table edges, and a ball counts as
                            // potted when it lies within pocketRadius of any one of the six pocket
                            // positions.
                            if (x > 10064 || x < -10064 || y > 22521 || y < -22521) {
                                pocketProbe.radius = pocketRadius;
                                for (int k = 0; k < 6; ++k) {
                                    pocketProbe.position = pockets[k];
                                    if (particle.isWithinRadiusOf(pocketProbe) != 0) {
                                        potted = true;
                                        break;
                                    }
                                }
                            }
                            if (potted) {
                                // Assigning 2 replaces any other flags bits the ball had.
                                particle.flags = 2;
                                pocketedMask |= 1 << j;
                                int pocket = quadrant(particles[j].position);
                                if (gameMode == 3)
                                    screenManager.addCommand(3, j, pocket);
                                pockets[pocket].subtract(particle.position, reflected);
                                reflected.normalize();
                                reflected.scale(128);
                                particle.velocity.set(reflected);
                                particle.velocity.z = 24;
                            }
                        }
                    } else {
                        particle.setVelocity(0, 0, 0);
                        offTableMask |= 1 << j;
                    }
                }
            }
            // Each ball j ≥ 1 is tested against every lower index, so ball 0 only ever appears as
            // "other". A pair is resolved only when at least one ball is moving and neither is
            // potted. applyRollingFriction still runs for every ball, including potted ones.
            for (int j = count - 1; j > 0; --j) {
                Particle particle = particles[j];
                if ((particle.flags & 2) == 0) {
                    boolean selfMoving = false;
                    if (particle.velocity.x != 0 || particle.velocity.y != 0) {
                        selfMoving = true;
                    }
                    for (int k = j - 1; k >= 0; --k) {
                        boolean otherMoving = false;
                        Particle other = particles[k];
                        if (other.velocity.x != 0 || other.velocity.y != 0) {
                            otherMoving = true;
                        }
                        // remember the first ball involved in a collision; a challenge (gameMode 3,
                        // which runs no preview through here) logs each contact for its judge
                        if ((selfMoving || otherMoving) && (other.flags & 2) == 0 && particle.resolveCollision(other, targetBall)) {
                            if (gameMode == 3)
                                screenManager.addCommand(1, j, k);
                            if (targetBall == -1)
                                targetBall = j;
                        }
                    }
                }
                particle.applyRollingFriction();
            }
            particles[0].applyRollingFriction();
        }
        // Once nothing moved and the caller allows a respot, a potted cue ball at or above the
        // height limit gets its potted bit cleared. It is also moved back to a fixed spot, except
        // when gameMode is 3. Returning 1 tells the caller that the shot has not settled yet.
        if (moving == 0 && !noRespot) {
            Particle cueBall = particles[0];
            if ((cueBall.flags & 2) != 0 && cueBall.position.z >= 3840) {
                if (gameMode != 3) {
                    cueBall.setPosition(-2708, -15526, -768);
                    cueBall.setVelocity(0, 0, 0);
                    cueBall.setSpinVector(0, 0);
                }
                moving = 1;
                cueBall.flags &= ~2;
            }
        }
        simulateMs += System.currentTimeMillis() - start;
        ++simulateCalls;
        return moving;
    }

    // reads a length-prefixed array of chars starting at the given offset
    public static int[] readIntArray(int n, String string) {
        // The char at offset n gives the count, and the next count chars become the values. For
        // example, n = 0 with chars {2, p, q} returns {p, q}.
        int pos = n + 1;
        char count = string.charAt(n);
        int[] values = new int[count];
        for (n = 0; n < count; ++n) {
            values[n] = string.charAt(pos);
            ++pos;
        }
        return values;
    }

    /**
     * Picks one of six pocket indices: 0–2 for x ≤ 0 and 3–5 for x > 0, split by the y thresholds.
     * For example, (-5, 0) gives 1 and (5, 20000) gives 5.
     */
    private static int quadrant(Vec4 position) {
        if (position.x <= 0) {
            if (position.y < -11645) {
                return 0;
            }
            if (position.y <= 11644) {
                return 1;
            }
            return 2;
        }
        if (position.y < -11645) {
            return 3;
        }
        if (position.y <= 11644) {
            return 4;
        }
        return 5;
    }

    /**
     * Draws a one-pixel column at the left edge, or mirrored from the right edge when side is 1. It
     * then draws columns starting at offset 2 that shrink by 2 pixels each, centred on the bar,
     * and returns the offset after the last one. With barHeight 10 it draws columns of 10, 8, 6, 4
     * and 2 pixels, then one of height 0, and returns 8.
     */
    private static int drawArrow(Graphics g, int y, int side) {
        g.setColor(16776960);
        int rows = (barHeight >> 1) + 1;
        int step = 1;
        int x = 0;
        if (side == 1) {
            step = -1;
            x = canvasWidth - 1;
        }
        int row = 0;
        int offset = 2;
        g.fillRect(x, y, 1, barHeight);
        while (row < rows) {
            g.fillRect(x + offset * step, y + row, 1, barHeight - (row << 1));
            ++offset;
            ++row;
        }
        return offset;
    }

    /**
     * The direction: the default points both signs positive, 1 flips y, 2 flips x, and 3
     * or 4 flip both. Cases 1 and 3 shift x by pulseOffset and draw vertical lines, while the
     * others shift y and draw horizontal lines. Line i spans 2*i pixels, so size lines form a wedge.
     */
    public static final void drawChevron(Graphics g, int x, int y, int direction, int size, int color) {
        int vertical = 0;
        g.setColor(color);
        int signX = 1;
        int signY = 1;
        switch (direction) {
            case 2: {
                signX = -1;
                break;
            }
            case 3: 
            case 4: {
                signY = -1;
                signX = -1;
                break;
            }
            case 1: {
                signY = -1;
            }
        }
        if (direction == 1 || direction == 3) {
            x += pulseOffset * signX;
            vertical = 1;
        } else {
            y += pulseOffset * signY;
        }
        for (int i = 0; i < size; ++i) {
            if (vertical != 0) {
                g.drawLine(x + i * signX, y + i * signY, x + i * signX, y - i * signY);
                continue;
            }
            g.drawLine(x + i * signX, y + i * signY, x - i * signX, y + i * signY);
        }
    }

    /**
     * Fills the bar at y and then draws the layout chosen by hudMode. After that it draws the
     * timed hint and always restores the full clip.
     */
    private static void drawHud(Graphics graphics, int y) {
        int digitWidth = Util.stringWidth("0");
        int boxWidth = scoreBoxWidth + (scoreBoxPadding << 1);
        graphics.setColor(5386843);
        graphics.fillRect(0, y, canvasWidth, barHeight);
        switch (hudMode) {
            case 0: {
                graphics.setColor(8348547);
                // The outer box is wider than the inner one by scoreBoxPadding on each side, which
                // leaves a border around the score area.
                graphics.fillRect(centerX - (boxWidth >> 1), y, boxWidth, barHeight);
                graphics.setColor(16776960);
                graphics.fillRect(centerX - (scoreBoxWidth >> 1), y, scoreBoxWidth, barHeight);
                // The arrow is drawn at the right edge when currentPlayer is at least humanCount,
                // and at the left edge otherwise.
                if (currentPlayer >= humanCount) {
                    drawArrow(graphics, y, 1);
                } else {
                    drawArrow(graphics, y, 3);
                }
                int leftX = centerX - (scoreBoxWidth >> 1) - 1;
                // Anchor 24 matches MIDP's RIGHT|TOP and 20 matches LEFT|TOP, so the two scores
                // sit against each side of the inner box.
                Util.drawString(graphics, Integer.toString(scores[0]), leftX, y, 24);
                int rightX = centerX + (scoreBoxWidth >> 1) + 2;
                Util.drawString(graphics, Integer.toString(scores[1]), rightX, y, 20);
                Util.setHighlight(true);
                Util.drawString(graphics,
                        new StringBuffer().append(framesWon[0]).append(" ").append("(").append(framesInMatch).append(")").append(" ")
                        .append(framesWon[1]).toString(), canvasWidth >> 1, y + (barHeight >> 1), 3);
                break;
            }
            case 1: {
                int fieldWidth = digitWidth * 4;
                graphics.setColor(8348547);
                // The score field starts 10 pixels past the label and is four digit-widths wide,
                // and the score is drawn ending at its right edge.
                int labelWidth = Util.lineWidth(208);
                int labelX = canvasWidth / 7;
                int fieldX = labelX + labelWidth + 10;
                graphics.fillRect(fieldX, y, fieldWidth, barHeight);
                int valueX = fieldX + fieldWidth;
                Util.setHighlight(true);
                Util.drawTextId(graphics, 208, labelX, y, 16);
                Util.setHighlight(true);
                Util.drawString(graphics, Integer.toString(scores[0]), valueX, y, 24);
                break;
            }
            case 2: {
                graphics.setColor(8348547);
                int labelX = canvasWidth / 20;
                int fieldWidth = digitWidth * 5;
                // The five-digit field is fixed to the right edge of the canvas.
                graphics.fillRect(canvasWidth - fieldWidth, y, fieldWidth, barHeight);
                Util.drawTextId(graphics, 71, labelX, y, 16);
                int valueX = canvasWidth - digitWidth;
                Util.drawString(graphics, Integer.toString(score), valueX, y, 24);
                break;
            }
            default:
                break;
        }
        // The hint is shown while timers[4] is positive. Its box is wide enough for both labels
        // plus 15 pixels; if that is wider than the canvas, it is sized to labels[1] only.
        if (timers[4] > 0) {
            graphics.setClip(0, 0, canvasWidth, canvasHeight);
            graphics.setClip(0, y, canvasWidth, barHeight);
            graphics.setColor(16776960);
            int hintWidth = Util.stringWidth(labels[0]) + Util.stringWidth(labels[1]) + 15;
            boolean tooWide = false;
            if (hintWidth > canvasWidth) {
                tooWide = true;
                hintWidth = Util.stringWidth(labels[1]) + 4;
            }
            graphics.fillRect(5, y, hintWidth, barHeight);
            Util.setHighlight(true);
            if (!tooWide) {
                Util.drawTextWrapped(graphics, new StringBuffer().append(labels[0]).append(" ").append(labels[1]).toString(), 4, y, canvasWidth, 20);
            } else if ((1024 & System.currentTimeMillis()) == 0L) {
                // alternate the two parts of the hint when both don't fit
                Util.drawTextWrapped(graphics, labels[1], 4, y, canvasWidth, 20);
            } else {
                Util.drawTextWrapped(graphics, labels[0], 4, y, canvasWidth, 20);
            }
        }
        // Resets the clip so that later drawing on this Graphics is not cut off by the hint's
        // clip.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }

    // Moves pos by a scaled copy of vel; if that leaves the table, finds the first cushion segment
    // crossed, reflects vel off it and returns the hit point, else returns null.
    public static Vec4 bounceOffCushion(Vec4 pos, Vec4 vel, boolean useQuadrant) {
        // The scaled copy keeps the caller's vel unchanged until a hit is confirmed, so a move
        // that stays inside the table leaves vel untouched.
        Vec4 copy = new Vec4();
        copy.set(vel);
        copy.scale(0x109);
        int nx = pos.x + copy.x;
        int ny = pos.y + copy.y;
        // A cheap bounding-box test: segment tests run only when the end point lies outside these
        // limits, and otherwise null is returned at once.
        if (nx > 10832 || nx < -10832 || ny > 23289 || ny < -23289) {
            Vec4 hit = new Vec4();
            Vec4 edgeA = new Vec4();
            Vec4 edgeB = new Vec4();
            // By default endIdx = length - 1, so the loop tests every segment from vertex 0 to the
            // last vertex.
            int endIdx = cushionPoints.length - 1;
            int midIdx = cushionPoints.length >> 1;
            int quarterIdx = cushionPoints.length >> 2;
            Vec4 rayStart = new Vec4(pos.x, pos.y, 0);
            Vec4 rayEnd = new Vec4(nx, ny, 0);
            int startIdx = 0;
            int found = 0;
            // With useQuadrant, only a window of segments for pos's quadrant is tested, widened by
            // 2 at each side. For 40 vertices (quarter 10, mid 20): x>0,y>0 tests 0..11; x>0,y<=0
            // tests 8..21; x<=0,y>=0 tests 28..38; x<=0,y<0 tests 18..31.
            if (useQuadrant) {
                if (pos.x > 0) {
                    if (pos.y > 0) {
                        endIdx = quarterIdx + 2;
                    } else {
                        startIdx = quarterIdx - 2;
                        endIdx = midIdx + 2;
                    }
                } else if (pos.y >= 0) {
                    startIdx = quarterIdx * 3 - 2;
                } else {
                    endIdx = quarterIdx * 3 + 2;
                    startIdx = midIdx - 2;
                }
            }
            int bestIdx = 0;
            // Fixed-point 1.0 on 32 fractional bits; a hit must give a parameter below this to be
            // picked.
            long bestT = 4294967296L;
            for (; startIdx < endIdx; startIdx++) {
                edgeA.set(cushionPoints[startIdx]);
                edgeB.set(cushionPoints[startIdx + 1]);
                // Cross product of the edge direction and the ray direction; zero means the two
                // are parallel, and such segments are skipped.
                int denom = (edgeB.y - edgeA.y) * (rayEnd.x - rayStart.x) - (edgeB.x - edgeA.x) * (rayEnd.y - rayStart.y);
                if (denom != 0) {
                    // tA is the fraction along the ray, pos to (nx, ny), where the lines cross,
                    // and tB is the fraction along the cushion segment. Both are shifted left 32
                    // before dividing, so 0..1 maps to 0..4294967296.
                    long tA = ((long) ((edgeB.x - edgeA.x) * (rayStart.y - edgeA.y) - (edgeB.y - edgeA.y) * (rayStart.x - edgeA.x))
                            << 32) / denom;
                    long tB = ((long) ((rayEnd.x - rayStart.x) * (rayStart.y - edgeA.y) - (rayEnd.y - rayStart.y) * (rayStart.x - edgeA.x))
                            << 32) / denom;
                    // The crossing counts only if it lies within both the move and the segment,
                    // ends included.
                    if (tA >= 0L && tA <= 4294967296L && tB >= 0L && tB <= 4294967296L) {
                        int candidate;
                        // Keeps the smallest tA, which is the first segment the ball reaches along
                        // its move. On equal tA the earlier segment index wins because the test is
                        // strict.
                        if (tA < bestT) {
                            candidate = startIdx;
                            bestT = tA;
                        } else {
                            candidate = bestIdx;
                        }
                        bestIdx = candidate;
                        found = 1;
                    }
                }
            }
            if (found != 0) {
                // Interpolates the hit point: start plus bestT times the ray span, shifted back
                // down by 32. For example, bestT = 2147483648 (one half) on a span of 200 gives
                // start + 100.
                hit.x = (int) (rayStart.x + (bestT * (rayEnd.x - rayStart.x) >> 32));
                hit.y = (int) (rayStart.y + (bestT * (rayEnd.y - rayStart.y) >> 32));
                cushionHit.set(hit);
                edgeA.set(cushionPoints[bestIdx]);
                edgeB.set(cushionPoints[bestIdx + 1]);
                Vec4 edgeVec = new Vec4();
                edgeA.subtract(edgeB, edgeVec);
                Vec4 normal = new Vec4();
                new Vec4();
                new Vec4();
                // Rotating edgeVec by 90 degrees gives a vector across the cushion edge; after
                // normalize it serves as the normal.
                normal.x = -edgeVec.y;
                normal.y = edgeVec.x;
                normal.normalize();
                // Scales the normal by twice the velocity-normal dot product (shifted right 8).
                // vel is changed in place through addTo, so the caller sees the bounced velocity.
                normal.scale(((vel.x * normal.x + vel.y * normal.y) >> 8) << 1);
                vel.subtractInPlace(normal);
                bounceEnd.set(vel);
                bounceEnd.addInPlace(cushionHit);
                return hit;
            }
        }
        return null;
    }

    /**
     * Resets the per-instance counters, then stores app in the static midlet field, so the most
     * recently built canvas's midlet is the one all code sees. paintFrames and overlayFrames start at 1
     * while their millisecond totals start at 0.
     */
    public GameSettings(boolean restored, WSC20082D app) {
        this();
        panelY = 0;
        panelWidth = 0;
        simulateMs = 0L;
        simulateCalls = 0;
        paintMs = 0L;
        paintFrames = 1;
        overlayMs = 0L;
        overlayFrames = 1;
        iconSlide = 0;
        midlet = app;
        updateScreenSize();
    }

    /**
     * Commands sent to this canvas are ignored.
     */
    @Override
    public final void commandAction(Command command, Displayable unused) {
    }

    @Override
    public final void paint(Graphics graphics) {
        // appState 2 paints nothing at all, so the previous screen contents stay in place.
        if (appState != 2) {
            // Any Throwable raised while drawing is caught below and swallowed, so a failure only
            // drops the rest of that frame and the next repaint tries again.
            try {
                if (!exiting) {
                    // Until activeDialog is loaded, the else branch draws a loading screen instead
                    // of the game.
                    if (activeDialog.loaded) {
                        if (appState == 1) {
                            if (!gameReady) {
                                return;
                            }
                            boolean redrawAll = false;
                            long startMs = System.currentTimeMillis();
                            // Phases 0 and 9 ask TableRenderer for a full redraw; every other
                            // phase passes false.
                            if (phase == 0 || phase == 9) {
                                redrawAll = true;
                            }
                            Vec4 scratchGameData = new Vec4();
                            Particle particle = new Particle();
                            particle.radius = 768;
                            // aimedBall is refreshed from findAimedBall every frame except in phase
                            // 5.
                            if (phase != 5) {
                                aimedBall = findAimedBall(TableRenderer.cueVector);
                            }
                            TableRenderer.render(graphics, redrawAll, phase);
                            overlay:
                            if ((phase != 5 || isAnimating) && TableRenderer.needsRedraw && TableRenderer.tableDrawn) {
                                long frameStartMs = System.currentTimeMillis();
                                Vec4 tmp = new Vec4();
                                // Phase 11 draws a boxed panel panelRows text rows tall starting
                                // at panelY, unless a confirmation is pending. In that case the
                                // phase-specific widgets below are drawn instead.
                                if (phase == 11 && !menuHidden) {
                                    int boxTop = panelY;
                                    int rowHeight = Util.lineHeight;
                                    graphics.setColor(16777215);
                                    graphics.drawRect(0, boxTop - 2, canvasWidth, panelRows * Util.lineHeight + 2);
                                    graphics.setColor(811858);
                                    graphics.fillRect(1, boxTop - 1, canvasWidth - 2, panelRows * Util.lineHeight + 1);
                                    int rowEnd = boxTop + panelRows * Util.lineHeight;
                                    // A panelTitle of -1 means the panel has no title line.
                                    if (panelTitle != -1) {
                                        Util.drawTextId(graphics, panelTitle, centerX, panelY, 1);
                                    }
                                    // menuType chooses what the panel body shows; values without
                                    // a case leave only the title and the item list.
                                    switch (menuType) {
                                        case 22:
                                            Util.drawTextId(graphics, 115, centerX, boxTop, 1);
                                            break;
                                        case 23:
                                            drawProgressBar(graphics);
                                            // The fill width is loadProgress's share of 70% of the
                                            // canvas width. For example, width 176 gives 123 px at
                                            // full, and loadProgress 50 of maxProgress 100 gives 61
                                            // px. A maxProgress of 0 throws and the frame is
                                            // dropped by the catch.
                                            int barW = loadProgress * (canvasWidth * 70 / 100) / maxProgress;
                                            graphics.setColor(16777215);
                                            graphics.fillRect(barLeft + 1, barTop + 1, barW, barBottom - (barTop + 2));
                                            break;
                                        case 25:
                                            Util.drawTextId(graphics, 42, centerX, centerY, 3);
                                            int rowY = centerY - (Util.lineHeight >> 1);
                                            // Glyph ids come from the two aim values, for example
                                            // playerIds[0] = 2 gives 0x81 + 5 = 0x86.
                                            int iconA = 0x81 + playerIds[0] * 2 + 1;
                                            int iconB = 0x81 + playerIds[1] * 2 + 1;
                                            int iconAX = (centerX >> 1) - (Util.lineWidth(iconA) >> 1);
                                            // Each icon is clipped to a three-line band on its own
                                            // side of the centre row. Because iconSlide grows each
                                            // frame, they slide in opposite directions across
                                            // successive repaints.
                                            graphics.setClip(0, rowY + Util.lineHeight, canvasWidth, Util.lineHeight * 3);
                                            Util.drawTextId(graphics, iconA, iconAX, rowY + iconSlide, 0);
                                            int iconBX = centerX + (centerX >> 1) - (Util.lineWidth(iconB) >> 1);
                                            int row2Y = centerY - (Util.lineHeight >> 1);
                                            graphics.setClip(0, row2Y - Util.lineHeight * 3, canvasWidth, Util.lineHeight * 3);
                                            Util.drawTextId(graphics, iconB, iconBX, row2Y - iconSlide, 0);
                                            // The clip is restored to the full canvas so later
                                            // drawing is not cut off.
                                            graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                            if (iconSlide < Util.lineHeight << 1) {
                                                iconSlide++;
                                            }
                                            break;
                                        case 28:
                                            drawProgressBar(graphics);
                                            barW = loadProgress * (canvasWidth * 70 / 100) / maxProgress;
                                            graphics.setColor(16777215);
                                            graphics.fillRect(barLeft + 1, barTop + 1, barW, barBottom - (barTop + 2));
                                            break;
                                        case 31:
                                            int startX = centerX;
                                            // The stats start half a line below panelY, and two rows
                                            // lower still when a title is shown; helpScroll
                                            // then scrolls them.
                                            int baseY = panelY + (Util.lineHeight >> 1);
                                            if (Util.showTitle) {
                                                baseY += rowHeight << 1;
                                            }
                                            int row3Y = baseY + helpScroll;
                                            Util.drawScoreBoard(graphics, helpPage, startX, row3Y, panelY, panelWidth, boardWidth, rowEnd);
                                            graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                            // The scroll bars span the panel widened by arrowMargin
                                            // pixels above and below.
                                            Util.drawBoardArrows(graphics, panelY - arrowMargin, rowEnd + arrowMargin, helpScroll, listRowLines, helpPage, currentRound, 3);
                                            break;
                                        case 32:
                                        case 33:
                                            Util.drawTextId(graphics, turnMessage, centerX, boxTop, 1);
                                            break;
                                    }
                                    // The item list fills the bottom listRows rows of the panel.
                                    // Each item advances listY by rowHeight times the value
                                    // drawTextAt returns, so wrapped items take more rows.
                                    int listY = panelY + (panelRows - listRows) * rowHeight;
                                    for (int idx = 0; idx < menuItemCount; idx++) {
                                        // The item at menuCursor is drawn after
                                        // setInverted(true).
                                        if (idx == menuCursor) {
                                            Util.setHighlight(true);
                                        }
                                        listY += rowHeight * Util.drawTextId(graphics, menuItems[idx], centerX, listY, 1);
                                    }
                                } else {
                                    int contentY = centerY;
                                    // size is the shorter canvas side. For example, 176x208 gives
                                    // size 176, quarter 44 and eighth 22, and all widgets below
                                    // scale from these.
                                    int size = canvasWidth;
                                    if (size > canvasHeight) {
                                        size = canvasHeight;
                                    }
                                    int cx = centerX;
                                    int cy = contentY;
                                    int quarter = size >> 2;
                                    int eighth = quarter >> 1;
                                    switch (phase) {
                                        case 1:
                                            graphics.setColor(8421504);
                                            graphics.fillRect(cx - eighth, cy - eighth, quarter, quarter);
                                            graphics.setColor(4210943);
                                            graphics.drawRect(cx - eighth, cy - eighth, quarter - 1, quarter - 1);
                                            graphics.setColor(16777215);
                                            int tiny = eighth >> 2;
                                            graphics.fillArc(cx - (eighth >> 1), cy - (eighth >> 1), eighth, eighth, 0, 360);
                                            graphics.setColor(16719904);
                                            // The dot moves twice as far as aimOffsetX and
                                            // aimOffsetY. Y is subtracted, so a positive
                                            // aimOffsetY moves it up the screen.
                                            graphics.fillArc(cx - (tiny >> 1) + (aimOffsetX << 1), cy - (tiny >> 1) - (aimOffsetY << 1), tiny, tiny, 0, 360);
                                            // Direction codes 1 to 4 are used with chevrons placed
                                            // left, top, right and bottom of the widget, as in the
                                            // calls here.
                                            drawChevron(graphics, cx - eighth, cy, 1, arrowSize, 10168874);
                                            drawChevron(graphics, cx + eighth, cy, 3, arrowSize, 10168874);
                                            drawChevron(graphics, cx, cy - eighth, 2, arrowSize, 10168874);
                                            drawChevron(graphics, cx, cy + eighth, 4, arrowSize, 10168874);
                                            break;
                                        case 2:
                                            graphics.setColor(8421504);
                                            graphics.fillRect(cx - quarter, cy - eighth, quarter << 1, quarter);
                                            graphics.setColor(4210943);
                                            graphics.drawRect(cx - quarter, cy - eighth, (quarter << 1) - 1, quarter - 1);
                                            graphics.setColor(16777215);
                                            graphics.fillArc(cx - (eighth >> 1), cy - (eighth >> 1), eighth, eighth, 0, 360);
                                            drawChevron(graphics, cx, cy - eighth, 2, arrowSize, 10168874);
                                            drawChevron(graphics, cx, cy + eighth, 4, arrowSize, 10168874);
                                            // The angle passed to the lookups is angleIndex * 24,
                                            // and the products are divided by 4096 to get pixel
                                            // offsets.
                                            int sinA = FixedMath.sinLookup(angleIndex * 24);
                                            int cosA = FixedMath.cosLookup(angleIndex * 24);
                                            graphics.setColor(16760832);
                                            int nx = -cosA * 15;
                                            int ny = sinA * 15;
                                            // Draws five parallel lines, offset sideways by k
                                            // times the rotated vector, each doubled one pixel
                                            // lower. The colour changes after k = 0, so k = -2..0
                                            // use the first colour and k = 1, 2 the second.
                                            for (int k = -2; k <= 2; k++) {
                                                int x1 = cx - ((cosA * quarter * 5 + k * ny) / 4096);
                                                int x2 = cx - ((cosA * quarter * 12 + k * ny) / 4096);
                                                int y1 = cy - ((sinA * quarter * 12 + k * nx) / 4096);
                                                int y2 = cy - ((sinA * quarter * 5 + k * nx) / 4096);
                                                graphics.drawLine(x1, y2, x2, y1);
                                                graphics.drawLine(x1, y2 + 1, x2, y1 + 1);
                                                if (k == 0) {
                                                    graphics.setColor(8413184);
                                                }
                                            }
                                            break;
                                        case 3:
                                        case 12:
                                            if (phase != 12 || 0 == 0) {
                                                // The fill goes from blue at powerBarAlpha 0 to red at
                                                // 255. setColor(r, g, b) rejects components outside
                                                // 0..255, so powerBarAlpha must stay in that range or the
                                                // frame is dropped.
                                                graphics.setColor(0 + powerBarAlpha, 0, 255 - powerBarAlpha);
                                                // The filled part is powerBarLength tall, anchored at
                                                // barEnd and growing upward, while the outline spans
                                                // barStart to barEnd at the right edge, one
                                                // sixteenth of the width wide.
                                                graphics.fillRect(canvasWidth - canvasWidth / 16, barEnd - powerBarLength, canvasWidth / 16, powerBarLength);
                                                graphics.setColor(16777215);
                                                graphics.drawRect(canvasWidth - canvasWidth / 16, barStart, canvasWidth / 16, barEnd - barStart);
                                            }
                                            break;
                                        case 6:
                                            int color;
                                            // Chevrons around the projected balls[0] turn a
                                            // different colour while cuePlacementValid is set, and sit three
                                            // arrow sizes from its centre.
                                            if (cuePlacementValid) {
                                                color = 3158255;
                                            } else {
                                                color = 16719904;
                                            }
                                            TableRenderer.projectPoint(balls[0].position, tmp, balls[0].radius);
                                            int px = tmp.x;
                                            int py = tmp.y;
                                            int offset = arrowSize * 3;
                                            drawChevron(graphics, px - offset, py, 1, arrowSize, color);
                                            drawChevron(graphics, px + offset, py, 3, arrowSize, color);
                                            drawChevron(graphics, px, py - offset, 2, arrowSize, color);
                                            drawChevron(graphics, px, py + offset, 4, arrowSize, color);
                                            break;
                                        case 8:
                                            // activeDebugMode selects which help text and values are
                                            // printed down the left side, one per text line.
                                            switch (activeDebugMode) {
                                                case 1:
                                                    Util.drawString(graphics, "2 - WIN", 0, Util.lineHeight, 0);
                                                    Util.drawString(graphics, "8 - LOSE", 0, Util.lineHeight * 2, 0);
                                                    break;
                                                case 2:
                                                    Util.drawString(graphics, new StringBuffer().append("Ball ").append(selectedIndex).toString(), 0, Util.lineHeight, 0);
                                                    Util.drawString(graphics, "MOVE - 2,4,6,8", 0, Util.lineHeight * 2, 0);
                                                    Util.drawString(graphics, "CYCLE - 5", 0, Util.lineHeight * 3, 0);
                                                    Util.drawString(graphics, new StringBuffer().append("X: ").append(balls[selectedIndex].position.x).toString(), 0, Util.lineHeight * 4, 0);
                                                    Util.drawString(graphics, new StringBuffer().append("Y: ").append(balls[selectedIndex].position.y).toString(), 0, Util.lineHeight * 5, 0);
                                                    break;
                                                case 3:
                                                    Util.drawString(graphics, "2 - INCREASE", 0, Util.lineHeight, 0);
                                                    Util.drawString(graphics, "8 - DECREASE", 0, Util.lineHeight * 2, 0);
                                                    Util.drawString(graphics, Integer.toString(scores[0]), 10, Util.lineHeight * 4, 4);
                                                    break;
                                                case 5:
                                                    Util.drawString(graphics, new StringBuffer().append("mod ").append(tuningIndex).toString(), centerX, centerY, 1);
                                                    Util.drawString(graphics, new StringBuffer().append("- ").append(tableDimensions[tuningIndex]).toString(), centerX, centerY + Util.lineHeight, 1);
                                                    break;
                                                case 6:
                                                    // skips the remaining overlays of this frame
                                                    break overlay;
                                            }
                                            // Case 6 of the inner switch jumps past this break and
                                            // past the timing below, so overlayMs and overlayFrames are
                                            // not updated for that frame, while paintOverlay and
                                            // paintMs still are.
                                            break;
                                        case 9:
                                            // Lists balls[11] to balls[16] as six discs, each
                                            // canvasHeight / 12 tall, starting two cells down. A
                                            // disc is grey when flags bit 2 is set, and the
                                            // selectedIndex disc gets a white ring.
                                            int cell = canvasHeight / 12;
                                            int flag = 0;
                                            int start = cell << 1;
                                            int idx = 11;
                                            int yPos = start;
                                            while (idx <= 16) {
                                                flag = 0;
                                                if ((balls[idx].flags & 2) != 0) {
                                                    flag = 1;
                                                }
                                                if (flag == 0) {
                                                    graphics.setColor(balls[idx].color);
                                                } else {
                                                    graphics.setColor(12632256);
                                                }
                                                graphics.fillArc(0, yPos, cell, cell, 0, 360);
                                                if (idx == selectedIndex) {
                                                    graphics.setColor(16777215);
                                                    graphics.drawArc(0, yPos, cell, cell, 0, 360);
                                                }
                                                idx++;
                                                yPos += cell;
                                            }
                                            // Up and down chevrons sit just above the first disc
                                            // and just below the sixth, which ends six cells after
                                            // start.
                                            drawChevron(graphics, cell >> 1, start - arrowSize, 2, arrowSize, 10168874);
                                            drawChevron(graphics, cell >> 1, start + cell * 6 + arrowSize, 4, arrowSize, 10168874);
                                            TableRenderer.projectPoint(balls[selectedIndex].position, tmp, balls[selectedIndex].radius);
                                            int ballX = tmp.x;
                                            int ballY = tmp.y;
                                            // flag keeps the value from the loop's last pass,
                                            // balls[16]. The chevrons sit tmp.z >> 6 pixels from
                                            // the projected ball centre and are half that size.
                                            if (flag == 0) {
                                                int off = tmp.z >> 6;
                                                int half = off >> 1;
                                                drawChevron(graphics, ballX - off, ballY, 3, half, 10168874);
                                                drawChevron(graphics, ballX + off, ballY, 1, half, 10168874);
                                                drawChevron(graphics, ballX, ballY - off, 4, half, 10168874);
                                                drawChevron(graphics, ballX, ballY + off, 2, half, 10168874);
                                            }
                                            break;
                                    }
                                    if (isAnimating && phase != 11) {
                                        // The banner panel is bannerRows lines tall and centred
                                        // vertically. For example, bannerRows 4, lineHeight 16
                                        // and centerY 104 give bannerTop 72 and bannerBottom 136.
                                        bannerTop = centerY - (bannerRows * Util.lineHeight >> 1);
                                        bannerBottom = bannerTop + bannerRows * Util.lineHeight;
                                        if (messageBoxed[0]) {
                                            graphics.setColor(16777215);
                                            graphics.drawRect(0, bannerTop - 2, canvasWidth, bannerBottom - bannerTop + 2);
                                            graphics.setColor(0);
                                            graphics.fillRect(1, bannerTop - 1, canvasWidth - 1, bannerBottom - bannerTop + 1);
                                        }
                                        // A messageCodes[0] of 6 leaves the panel body empty, 7
                                        // shows the score breakdown, and any other value draws
                                        // the text page's lines (Util.drawCentered).
                                        if (messageCodes[0] != 6) {
                                            if (messageCodes[0] == 7) {
                                                // This reduces to bannerState 0, or 1 with fadeOut,
                                                // and shows both differences. The else branch shows
                                                // their product, for example (5-2) * (4-1) = 9, for
                                                // bannerState 1 without fadeOut or 2 with fadeOut.
                                                // bannerState 2 without fadeOut shows neither.
                                                if ((bannerState == 0 && !fadeOut) || (bannerState == 1 && fadeOut) || bannerState == 0) {
                                                    int top = bannerTop;
                                                    Util.drawTextId(graphics, 76, 10, top, 20);
                                                    int y1 = top + Util.lineHeight;
                                                    Util.drawString(graphics, Integer.toString(totalScores[0] - totalScores[1]), canvasWidth - 10, y1, 24);
                                                    int y2 = y1 + Util.lineHeight;
                                                    Util.drawTextId(graphics, 77, 10, y2, 20);
                                                    int y3 = y2 + Util.lineHeight;
                                                    Util.drawString(graphics, Integer.toString(framesWon[0] - framesWon[1]), canvasWidth - 10, y3, 24);
                                                } else if (bannerState == 1 || (bannerState == 2 && fadeOut)) {
                                                    int y1 = bannerTop + Util.lineHeight;
                                                    Util.drawTextId(graphics, 70, 10, y1, 20);
                                                    int y2 = y1 + Util.lineHeight;
                                                    Util.drawString(graphics, Integer.toString((totalScores[0] - totalScores[1]) * (framesWon[0] - framesWon[1])), canvasWidth - 10, y2, 24);
                                                }
                                                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                                drawHud(graphics, 0);
                                            } else {
                                                Util.drawCentered(graphics, bannerTop);
                                            }
                                        }
                                        // Scroll state 0 shows only the down chevron under the
                                        // panel, 2 only the up chevron above it, 1 both and any
                                        // other value neither.
                                        int scrollState = Util.scrollArrows();
                                        if (scrollState == 0 || scrollState == 1) {
                                            drawChevron(graphics, centerX, bannerBottom + arrowMargin + arrowSize, 4, arrowSize, 10168874);
                                        }
                                        if (scrollState == 2 || scrollState == 1) {
                                            drawChevron(graphics, centerX, bannerTop - arrowMargin - arrowSize, 2, arrowSize, 10168874);
                                        }
                                    }
                                    // The ball icon and bottom HUD appear only outside gameMode 3,
                                    // with no pending action and activeDebugMode not 2.
                                    if (gameMode != 3 && !isAnimating && activeDebugMode != 2) {
                                        int iconSize = canvasHeight / 10;
                                        if (phase != 9 && !isAnimating && ballColorIndex != 0) {
                                            graphics.setColor(BALL_COLORS[ballColorIndex]);
                                            graphics.fillArc(0, centerY, iconSize, iconSize, 0, 360);
                                        }
                                        // The bottom HUD is drawn only while timers[0] is
                                        // positive, placed above a text line and barHeight pixels
                                        // from the bottom.
                                        if (timers[0] > 0) {
                                            drawHud(graphics, canvasHeight - Util.lineHeight - barHeight);
                                        }
                                    }
                                    overlayMs += System.currentTimeMillis() - frameStartMs;
                                    overlayFrames++;
                                }
                            }
                            Util.drawMenu(graphics);
                            paintMs = paintMs + (System.currentTimeMillis() - startMs);
                            paintFrames++;
                        } else if (screenManager != null) {
                            GameLevel.drawMenu(graphics);
                        }
                        // timingDisplay acts as two flags: 1 shows fps, 2 shows
                        // calcSpeed, and 3 shows both, each on a black strip half of centerX
                        // wide.
                        if (timingDisplay == 1 || timingDisplay == 3) {
                            graphics.setColor(0);
                            graphics.fillRect(0, Util.lineHeight, centerX >> 1, Util.lineHeight);
                            Util.drawString(graphics, Integer.toString(fps), 0, Util.lineHeight, 20);
                        }
                        if (timingDisplay > 1) {
                            graphics.setColor(0);
                            graphics.fillRect(0, Util.lineHeight << 1, centerX >> 1, Util.lineHeight);
                            Util.drawString(graphics, Integer.toString(calcSpeed), 0, Util.lineHeight << 1, 20);
                            // This return and the one after the else branch end the frame the same
                            // way; the catch is only reached by an exception.
                            return;
                        }
                    } else {
                        // The loading screen draws image 39 centred when backdrop is 16, and
                        // otherwise fills the canvas black.
                        if (GameLevel.currentScreen != 16) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                        } else {
                            graphics.drawImage(GameLevel.images[39], centerX, centerY, 3);
                        }
                        if (Util.initialized) {
                            Util.drawText(graphics, 0, centerX, canvasHeight - (canvasHeight * 3) / 10, 0, 33);
                        }
                        drawProgressBar(graphics);
                    }
                    return;
                }
                // While exiting, the screen is cleared to black and only text 1 is drawn at the
                // centre.
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                Util.drawTextId(graphics, 1, centerX, centerY, 3);
                return;
            } catch (Throwable ignore) {
            }
        }
    }

    public final void refresh() {
        // serviceRepaints blocks until the queued paint has run, so the frame is on screen when
        // refresh returns.
        repaint();
        serviceRepaints();
    }

    public final void makeLoader() {
        // Makes this canvas the loader (activeDialog); paint shows the loading screen until it
        // reports loaded.
        activeDialog = this;
    }

    private void saveMatchResult() {
        Bracket bracket = SaveManager.progress;
        // The four aim values are narrowed to byte, so values outside -128..127 wrap, for example
        // 200 becomes -56. The packed record is stored at index currentRound before the level is
        // reset.
        bracket.setCell(currentRound, 0, new Bracket(bracket, (byte) playerIds[0], (byte) playerIds[1], (byte) framesWon[0], (byte) framesWon[1]));
        resetLevel(false, false);
    }

    // Builds the cushion outline points and the six pocket positions from the table dimensions
    private static void applyTuning() {
        System.gc();
        // Points 0 to 5 trace one quarter of the outline from tableDimensions offsets; points 3
        // and 4 share an x, and point 5 sits 768 (the ball radius used throughout) below point 4.
        cushionPoints[0] = new Vec4(tableDimensions[0] - tableDimensions[3], tableDimensions[1], 0);
        cushionPoints[1] = new Vec4(cushionPoints[0].x + tableDimensions[2], cushionPoints[0].y + tableDimensions[2], 0);
        cushionPoints[2] = new Vec4(tableDimensions[0] + tableDimensions[2], cushionPoints[0].y - tableDimensions[3] + tableDimensions[2], 0);
        cushionPoints[3] = new Vec4(tableDimensions[0], cushionPoints[0].y - tableDimensions[3], 0);
        cushionPoints[4] = new Vec4(cushionPoints[3].x, tableDimensions[4], 0);
        cushionPoints[5] = new Vec4(cushionPoints[4].x + tableDimensions[2], cushionPoints[4].y - 768, 0);
        // Points 6 to 11 replay points 5 back to 0 with y negated, mirroring the quarter across
        // the x axis; point 8 takes its y from point 3 rather than point 5.
        cushionPoints[6] = new Vec4(cushionPoints[5].x, -cushionPoints[5].y, 0);
        cushionPoints[7] = new Vec4(cushionPoints[4].x, -cushionPoints[4].y, 0);
        cushionPoints[8] = new Vec4(cushionPoints[7].x, -cushionPoints[3].y, 0);
        cushionPoints[9] = new Vec4(cushionPoints[2].x, -cushionPoints[2].y, 0);
        cushionPoints[10] = new Vec4(cushionPoints[1].x, -cushionPoints[1].y, 0);
        cushionPoints[11] = new Vec4(cushionPoints[0].x, -cushionPoints[0].y, 0);
        // Points 12 to 23 negate both coordinates of points 0 to 11, so the whole outline is
        // symmetric about both axes.
        cushionPoints[12] = new Vec4(-cushionPoints[0].x, -cushionPoints[0].y, 0);
        cushionPoints[13] = new Vec4(-cushionPoints[1].x, -cushionPoints[1].y, 0);
        cushionPoints[14] = new Vec4(-cushionPoints[2].x, -cushionPoints[2].y, 0);
        cushionPoints[15] = new Vec4(-cushionPoints[3].x, -cushionPoints[3].y, 0);
        cushionPoints[16] = new Vec4(-cushionPoints[4].x, -cushionPoints[4].y, 0);
        cushionPoints[17] = new Vec4(-cushionPoints[5].x, -cushionPoints[5].y, 0);
        cushionPoints[18] = new Vec4(-cushionPoints[6].x, -cushionPoints[6].y, 0);
        cushionPoints[19] = new Vec4(-cushionPoints[7].x, -cushionPoints[7].y, 0);
        cushionPoints[20] = new Vec4(-cushionPoints[8].x, -cushionPoints[8].y, 0);
        cushionPoints[21] = new Vec4(-cushionPoints[9].x, -cushionPoints[9].y, 0);
        cushionPoints[22] = new Vec4(-cushionPoints[10].x, -cushionPoints[10].y, 0);
        cushionPoints[23] = new Vec4(-cushionPoints[11].x, -cushionPoints[11].y, 0);
        // Repeats point 0 so the final edge closes the loop.
        cushionPoints[24] = new Vec4(cushionPoints[0].x, cushionPoints[0].y, 0);
        // Corner pockets sit at (±d5, ±d6) and side pockets at (±d7, 0), all at z -768, the same
        // height balls are placed at.
        pockets[0] = new Vec4(-tableDimensions[5], -tableDimensions[6], -768);
        pockets[2] = new Vec4(-tableDimensions[5], tableDimensions[6], -768);
        pockets[3] = new Vec4(tableDimensions[5], -tableDimensions[6], -768);
        pockets[5] = new Vec4(tableDimensions[5], tableDimensions[6], -768);
        pockets[1] = new Vec4(-tableDimensions[7], 0, -768);
        pockets[4] = new Vec4(tableDimensions[7], 0, -768);
        pocketRadius = tableDimensions[8];
        System.gc();
    }

    public static int[] getFontHeights() {
        return fontHeights;
    }

    public static final boolean isGameRunning() {
        return WSC20082D.isDemoMode(midlet);
    }

    // Clears all held key states
    private static void resetRaceState() {
        // Does nothing until both key arrays exist, so it is safe to call before input setup.
        if (keyPressedFlags != null && keyDownFlags != null) {
            for (int index = 19; index >= 0; index--) {
                keyPressedFlags[index] = 0;
                keyDownFlags[index] = 0;
            }
            buttons = 0;
            fireHeld = false;
            fireKeyPressed = false;
            backPressed = false;
        }
    }

    // Clears one timer, or all eight when the index is out of range
    public static final void resetTimer(int index) {
        // Any index outside 0 to 7, such as -1 or 8, clears all eight timers.
        if (index >= 0 && index < 8) {
            timers[index] = 0;
        } else {
            for (int i = 0; i < 8; i++) {
                timers[i] = 0;
            }
        }
    }

    /**
     * Stores a ball color index; -1 derives it from ballOnMask: with bit 28 set and bit 30 clear,
     * the lowest set bit k from bit 11 up gives k minus 9 (bit 11 gives 2, bit 13 gives 4, capped
     * at 32); with bit 28 clear it gives 1.
     */
    private static void setNominated(int mode) {
        if (mode == -1) {
            if ((ballOnMask & 0x40000000) == 0) {
                if ((ballOnMask & 0x10000000) != 0) {
                    // first set bit from bit 11 upward selects the mode
                    int mask = 2048;
                    for (mode = 2; (ballOnMask & mask) == 0 && mode < 32; mode++, mask <<= 1) {}
                } else {
                    mode = 1;
                }
            } else {
                // mode is still -1 here, so the subtraction gives -10 and this branch always ends
                // at 2.
                mode -= 9;
                if (mode <= 0) {
                    mode = 2;
                }
            }
        }
        ballColorIndex = mode;
    }

    /**
     * Counts balls 1 to ballCount-1 whose flags bit 2 is clear; ball 0 is never counted.
     */
    private static int countBallsLeft() {
        int count = 0;
        for (int index = ballCount - 1; index > 0; index--) {
            if ((balls[index].flags & 2) == 0) {
                count++;
            }
        }
        return count;
    }

    // Returns true if the given ball overlaps no other ball still on the table
    private static boolean isPositionFree(int ballId) {
        for (int index = ballCount - 1; index >= 0; index--) {
            // Balls with flags bit 2 set and the ball itself are skipped, so only other balls
            // still in play can block the spot.
            if ((balls[index].flags & 2) == 0 && index != ballId && balls[index].overlapsRadius(balls[ballId]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scores the table into tablePoints: 8 per remaining ball among 1 to 10 plus 27 if any remain;
     * for example 3 remaining gives 51. When none remain, each remaining ball 11 to 16 adds its
     * index minus 9, so balls 11 and 16 give 2 + 7 = 9.
     */
    private static int remainingPoints() {
        int remaining = 0;
        for (int index = 10; index > 0; index--) {
            if ((balls[index].flags & 2) == 0) {
                remaining++;
            }
        }
        int value = remaining * 8;
        if (value == 0) {
            for (int index = 11; index < 17; index++) {
                if ((balls[index].flags & 2) == 0) {
                    value += index - 9;
                }
            }
        } else {
            value += 27;
        }
        tablePoints = value;
        return value;
    }

    /**
     * Puts a ball back in play by clearing flags bit 2 and returning it to its spot at rest; only
     * ball 0 also has its motion zeroed. Ids 1 to 10 only get the bit cleared and keep their
     * position.
     */
    private static void respotBall(int ballId) {
        balls[ballId].flags &= ~2;
        switch (ballId) {
            case 0:
                balls[0].setPosition(boardSize[0], boardSize[1], -768);
                balls[0].setVelocity(0, 0, 0);
                balls[0].setSpinVector(0, 0);
                return;
            case 11:
                balls[11].setPosition(boardSize[2], boardSize[3], -768);
                balls[11].setVelocity(0, 0, 0);
                return;
            case 12:
                balls[12].setPosition(boardSize[4], boardSize[5], -768);
                balls[12].setVelocity(0, 0, 0);
                return;
            case 13:
                balls[13].setPosition(boardSize[6], boardSize[7], -768);
                balls[13].setVelocity(0, 0, 0);
                return;
            case 14:
                balls[14].setPosition(0, 0, -768);
                balls[14].setVelocity(0, 0, 0);
                return;
            case 15:
                balls[15].setPosition(0, boardSize[11], -768);
                balls[15].setVelocity(0, 0, 0);
                break;
            case 16:
                balls[16].setPosition(0, boardSize[13], -768);
                balls[16].setVelocity(0, 0, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Resets ball 0 to its spot; in every game mode except 3 it also racks balls 1 to 10 and spots
     * balls 11 to 16, making ballCount 17. In mode 3 ballCount keeps its earlier value.
     */
    private static void setupRace() {
        scores[0] = 0;
        scores[1] = 0;
        balls[0].setPosition(boardSize[0], boardSize[1], -768);
        balls[0].setVelocity(0, 0, 0);
        balls[0].setSpinVector(0, 0);
        balls[0].radius = 768;
        balls[0].setType(0);
        balls[0].flags = 0;
        if (gameMode != 3) {
            int ballId = 1;
            ballOnMask = 536872958;
            // rack the ten object balls in a triangle
            for (; ballId < 11; ballId++) {
                // Example: with rackColumns entry 1 and rackRows entry 2, x = 1536 - 1536 = 0 and
                // y = boardSize[11] + 1536 + (2 * 1536 * 222 >> 8) = boardSize[11] + 1536 + 2664.
                balls[ballId].setPosition(1536 * rackColumns[ballId - 1] - 768 * rackRows[ballId - 1], boardSize[11] + 1536 + (rackRows[ballId - 1] * 1536 * 222 >> 8), -768);
                balls[ballId].setVelocity(0, 0, 0);
                balls[ballId].radius = 768;
                balls[ballId].setType(1);
                balls[ballId].flags = 0;
            }
            // ballId is 11 after the loop, so slot starts at 1 and ball 11 reads boardSize[2] and
            // [3], up to ball 16 reading [12] and [13].
            int slot = ballId - 10;
            balls[11].setType(2);
            balls[12].setType(3);
            balls[13].setType(4);
            balls[14].setType(5);
            balls[15].setType(6);
            balls[16].setType(7);
            do {
                balls[ballId].setPosition(boardSize[slot << 1], boardSize[(slot << 1) + 1], -768);
                slot++;
                balls[ballId].setVelocity(0, 0, 0);
                balls[ballId].radius = 768;
                balls[ballId].flags = 0;
            } while (++ballId < 17);
            ballCount = 17;
        }
        // Built after positions are final, since it takes the balls array holding the placed
        // balls.
        computer = new TeamAi(ballCount, 6, pocketPositions, pocketDirections, balls, 768);
        targetBall = -1;
        lapTimes[0] = 0;
        lapTimes[1] = 0;
        breakShot = true;
        pocketedMask = 0;
        cushionMask = 0;
        levelIndex = 0;
        // Runs last so it sees the ballOnMask value set above.
        setNominated(-1);
    }

    public static boolean setSoundReleasePending(boolean value) {
        soundReleasePending = value;
        return value;
    }

    public static int getRowTotal() {
        return arrowSize + 3;
    }

    // Finds the first ball hit along the aim line; without one, bounces the aim off the cushions
    private static int findAimedBall(Vec4 direction) {
        // hitIndex 0 means no ball found yet, because ball 0 is the cue ball and is never tested.
        int hitIndex = 0;
        int nearest = Integer.MAX_VALUE;
        // The direction components are treated as 8-bit fixed point: each product with them is
        // shifted right by 8.
        int dirX = FixedMath.sinQuarter(aimAngle);
        int dirY = FixedMath.cosQuarter(aimAngle);
        int index = ballCount - 1;
        int hitDistSq = 0;
        int maxDistSq = 1536 * 1536;
        while (index >= 1) {
            int along;
            if ((balls[index].flags & 2) == 0) {
                int dx = balls[index].position.x - balls[0].position.x;
                int dy = balls[index].position.y - balls[0].position.y;
                // Projects the ball's offset onto the aim line; a ball counts only if it lies
                // ahead (along > 0) and nearer than the best so far.
                along = dx * dirX + dy * dirY >> 8;
                if (along > 0 && along < nearest) {
                    int offY = dy - (dirY * along >> 8);
                    int offX = dx - (dirX * along >> 8);
                    // Two balls touch when their centers come within 1536 of each other, twice the
                    // 768 radius.
                    if (offX < 1536 && offY < 1536) {
                        int distSq = offX * offX + offY * offY;
                        // The >= 0 test rejects a sum that wrapped negative in int arithmetic.
                        if (distSq < maxDistSq && distSq >= 0) {
                            hitIndex = index;
                            hitDistSq = distSq;
                        } else {
                            along = nearest;
                        }
                    } else {
                        along = nearest;
                    }
                } else {
                    along = nearest;
                }
            } else {
                along = nearest;
            }
            index--;
            // along was reset to nearest for every rejected ball, so nearest only shrinks when a
            // hit is recorded.
            nearest = along;
        }
        if (hitIndex == 0) {
            new Vec4();
            aimBall.radius = 768;
            Vec4 aim = new Vec4(dirX, dirY, 0);
            aim.normalize();
            // Stretches the aim to a fixed length before bounceOffCushion computes where it meets
            // the outline.
            aim.scale(69867);
            Vec4 hit = bounceOffCushion(balls[0].position, aim, false);
            if (hit != null) {
                aimBall.position.set(hit);
                aim.normalize();
                aimBall.velocity.set(aim);
                Vec4 ghostPosition = aimBall.position;
                // A cushion point beyond ±11600 in x or ±24057 in y puts the marker at z 3840
                // instead of ball height.
                boolean outside = ghostPosition.x > 11600 || ghostPosition.x < -11600
                        || ghostPosition.y > 24057 || ghostPosition.y < -24057;
                if (!outside) {
                    aimBall.position.z = -768;
                } else {
                    aimBall.position.z = 3840;
                }
                direction.x = dirX;
                direction.y = dirY;
                direction.z = 0;
                direction.normalize();
                return -1;
            }
            // With no cushion point the marker goes to the origin at z 3840 and direction is left
            // unchanged.
            aimBall.position.x = 0;
            aimBall.position.y = 0;
            aimBall.position.z = 3840;
            return -1;
        }
        // Backs off from the closest approach by the half chord, so the contact point is where the
        // two centers are exactly 1536 apart.
        int hitDistance = nearest - FixedMath.sqrtFixed(maxDistSq - hitDistSq >> 8);
        int contactX = balls[0].position.x + (dirX * hitDistance >> 8);
        int contactY = balls[0].position.y + (dirY * hitDistance >> 8);
        // The direction from the contact point to the struck ball's center is the line the struck
        // ball will take.
        direction.x = balls[hitIndex].position.x - contactX;
        direction.y = balls[hitIndex].position.y - contactY;
        direction.z = 0;
        direction.normalize();
        aimVec.x = contactX;
        aimVec.y = contactY;
        return hitIndex;
    }

    // Points the aim angle at the given ball, or at the closest allowed one when -1
    private static int selectTarget(int target) {
        int index = 0;
        Vec4 diff = new Vec4();
        Vec4 from = new Vec4();
        Vec4 to = new Vec4();
        int last = 16;
        int best = Integer.MAX_VALUE;
        if (target == -1) {
            target = 0;
            // With ballOnMask bit 29 clear the search covers balls 11 to 16, otherwise 1 to 10; a
            // ball must still be in play and have its own ballOnMask bit set.
            if ((ballOnMask & 0x20000000) == 0) {
                index = 11;
            } else {
                last = 10;
                index = 1;
            }
            for (; index <= last; index++) {
                if ((balls[index].flags & 2) == 0 && (ballOnMask & 1 << index) != 0) {
                    from.set(balls[0].position);
                    // Coordinates are halved before squaring to keep the squared distances smaller
                    // in int.
                    from.x >>= 1;
                    from.y >>= 1;
                    to.set(balls[index].position);
                    to.x >>= 1;
                    to.y >>= 1;
                    from.subtract(to, diff);
                    int distance = FixedMath.sqrtFixed(diff.x * diff.x + diff.y * diff.y);
                    if (distance < best) {
                        target = index;
                        best = distance;
                    }
                }
            }
        }
        // When no candidate qualifies, target stays 0 and aimAngle keeps its previous value.
        if (target != 0) {
            from.set(balls[0].position);
            from.x >>= 1;
            from.y >>= 1;
            to.set(balls[target].position);
            to.x >>= 1;
            to.y >>= 1;
            from.subtract(to, diff);
            to.subtract(from, diff);
            // Sets the aim angle that findAimedBall reads.
            aimAngle = FixedMath.angleOf(diff.x, diff.y);
            return target;
        }
        return 0;
    }

    // Opens a dialog of the given type and lays out its title and item lines
    private final void openMenu(int type) {
        int[] items = new int[8];
        int titleId = -1;
        int itemCount = 0;
        int itemLines = 0;
        pauseRequested = false;
        // The dialog type is kept in menuType, which updateMenuInput reads to choose soft key
        // labels while phase is 11.
        menuType = type;
        panelWidth = canvasWidth;
        setPhase(11);
        // Held keys are cleared so a key down when the dialog opens does not act inside it.
        resetRaceState();
        dialogOpen = true;
        int lines = 0;
        switch (menuType) {
            case 21:
                items[0] = 34;
                items[1] = 200;
                items[2] = 15;
                itemCount = 3;
                titleId = 17;
                Util.setSoftKeys(23, -1);
                break;
            case 22:
                itemCount = 2;
                items[0] = 18;
                items[1] = 19;
                titleId = 115;
                Util.setSoftKeys(23, -1);
                break;
            case 23:
                titleId = 123;
                loadProgress = 0;
                Util.setSoftKeys(-1, -1);
                break;
            case 25:
                lines = 5;
                iconSlide = 0;
                Util.setSoftKeys(34, -1);
                break;
            case 28:
                idleTime = 0;
                titleId = 123;
                Util.setSoftKeys(-1, 27);
                break;
            case 31:
                helpPage = currentRound;
                helpScroll = 0;
                listWidth = panelWidth;
                // The list body uses four fifths of the popup width.
                boardWidth = listWidth * 4 / 5;
                if (Util.showTitle) {
                    lines = Util.measureLine(86 + (currentRound - 1), 0) + 1;
                }
                // Screen lines left after the subtitle and two spare lines are split into three
                // equal rows; for example 208 px height at 16 px per line gives 13 lines, and with
                // no subtitle (13 - 2) / 3 = 3 rows, or 9 lines.
                listRowLines = (canvasHeight / Util.lineHeight - lines - 2) / 3;
                lines += listRowLines * 3;
                Util.setSoftKeys(34, -1);
                break;
            case 32:
                titleId = turnMessage;
                items[0] = 34;
                items[1] = 204;
                itemCount = 2;
                Util.setSoftKeys(23, 205);
                break;
            case 33:
                itemCount = 2;
                titleId = turnMessage;
                items[0] = 34;
                items[1] = 196;
                Util.setSoftKeys(23, 205);
                break;
            default:
                break;
        }
        int titleLines = 1;
        if (titleId != -1) {
            // The title takes one extra line beyond its wrapped text.
            titleLines = 1 + Util.measureLine(titleId, Util.defaultWrapWidth);
            lines += titleLines;
        }
        for (int item = 0; item < itemCount; item++) {
            itemLines += Util.measureLine(items[item], Util.defaultWrapWidth);
        }
        int total = lines + itemLines;
        // drop the title when everything does not fit on screen
        if (canvasHeight / Util.lineHeight - 3 < total && titleId != -1) {
            titleId = -1;
            total -= titleLines;
        }
        panelTitle = titleId;
        panelRows = total;
        menuItems = items;
        menuItemCount = itemCount;
        listRows = itemLines;
        menuCursor = 0;
        // Centers the popup vertically; 9 lines at 16 px with centerY 104 put its top at 32.
        panelY = centerY - (panelRows * Util.lineHeight >> 1);
    }

    /**
     * Every release clears fireHeld and resets comboCounter to 1 before the key's own bit is
     * cleared.
     */
    public final void keyReleased(int keyCode) {
        fireHeld = false;
        comboCounter = 1;
        switch (keyCode) {
            // Nokia FullCanvas soft key codes: -7 and -6 are the soft keys, and -1 to -4 are up,
            // down, left and right.
            case -7:
                backPressed = false;
                return;
            case -6:
                fireKeyPressed = false;
                return;
            case -4:
                buttons &= ~0x4000;
                return;
            case -3:
                buttons &= ~0x2000;
                return;
            case -2:
                buttons &= ~0x1000;
                return;
            case -1:
                buttons &= ~0x800;
                return;
            case 9:
            case KEY_POUND:
                buttons &= ~0x10000;
                return;
            case 10:
            case KEY_STAR:
                buttons &= ~0x20000;
                return;
            case 11:
                buttons &= ~0x40000;
                return;
            case 12:
                buttons &= ~0x80000;
                return;
            // Codes 48 to 57 are the digit keys 0 to 9; 35 and 42 are # and *.
            case KEY_NUM0:
                buttons &= ~0x400;
                return;
            case KEY_NUM1:
                buttons &= ~0x40;
                return;
            case KEY_NUM2:
                buttons &= ~2;
                return;
            case KEY_NUM3:
                buttons &= ~0x80;
                return;
            case KEY_NUM4:
                buttons &= ~8;
                return;
            case KEY_NUM5:
            case 16777215:
                buttons &= ~0x20;
                return;
            case KEY_NUM6:
                buttons &= ~0x10;
                break;
            case KEY_NUM7:
                buttons &= ~0x100;
                return;
            case KEY_NUM8:
                buttons &= ~4;
                return;
            case KEY_NUM9:
                buttons &= ~0x200;
                return;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Only key 5 clears the exiting state set in hideNotify; any other key falls through to
        // normal handling below.
        if (exiting && keyCode == KEY_NUM5) {
            exiting = false;
            WSC20082D.paused = false;
            if (GameLevel.sfxOn && appState != 1) {
                resumeMusicPending = true;
                return;
            }
        } else if (appState != 16 && activeDialog.inputEnabled && 0 == 0 && !WSC20082D.paused) {
            fireHeld = true;
            // Keeps the raw key code before direction keys are remapped below.
            pendingKey = keyCode;
            switch (keyCode) {
                case -7:
                    // Requests a skip only in phase 5 with no action pending and a current player
                    // index at or beyond humanCount: the computer's shot runs at full speed.
                    if (phase == 5 && !isAnimating && currentPlayer >= humanCount) {
                        fastMode = true;
                    }
                    keyCode = -7;
                    backPressed = true;
                    break;
                case -6:
                    // The left soft key requests the pause menu only in open play with no dialog,
                    // no pending action and timer 0 idle; otherwise it confirms.
                    if (!dialogOpen && !isAnimating && timers[0] == 0) {
                        pauseRequested = true;
                    } else {
                        autoAdvance = true;
                        fireKeyPressed = true;
                    }
                    keyCode = -6;
                    break;
                case -4:
                    // Direction keys are remapped to small codes (right 5, left 2, down 6, up 1),
                    // which are what pendingScreenKey receives below.
                    keyCode = 5;
                    buttons |= 0x4000;
                    break;
                case -3:
                    keyCode = 2;
                    buttons |= 0x2000;
                    break;
                case -2:
                    keyCode = 6;
                    buttons |= 0x1000;
                    break;
                case -1:
                    buttons |= 0x800;
                    keyCode = 1;
                    break;
                case 9:
                case KEY_POUND:
                    buttons |= 0x10000;
                    break;
                case 10:
                case KEY_STAR:
                    buttons |= 0x20000;
                    break;
                case 11:
                    buttons |= 0x40000;
                    break;
                case 12:
                    buttons |= 0x80000;
                    break;
                case KEY_NUM0:
                    buttons |= 0x400;
                    break;
                case KEY_NUM1:
                    buttons |= 0x40;
                    break;
                case KEY_NUM2:
                    buttons |= 2;
                    break;
                case KEY_NUM3:
                    buttons |= 0x80;
                    break;
                case KEY_NUM4:
                    buttons |= 8;
                    break;
                case KEY_NUM5:
                    buttons |= 0x20;
                    autoAdvance = true;
                    break;
                case KEY_NUM6:
                    buttons |= 0x10;
                    break;
                case KEY_NUM7:
                    buttons |= 0x100;
                    break;
                case KEY_NUM8:
                    buttons |= 4;
                    break;
                case KEY_NUM9:
                    buttons |= 0x200;
                    break;
                case 16777215:
                    keyCode = 8;
                    buttons |= 0x20;
                    autoAdvance = true;
                    break;
                default:
                    break;
            }
            // autoAdvance survives only while an action is pending outside phase 11.
            if (!isAnimating || phase == 11) {
                autoAdvance = false;
            }
            if (appState == 0) {
                // A drag blocks key steering for up to 1000 ms after keyGuardTime, then is
                // cancelled by the next key.
                if (isDragging && System.currentTimeMillis() - keyGuardTime > 1000) {
                    isDragging = false;
                }
                if (screenManager != null && !isDragging) {
                    pendingScreenKey = keyCode;
                }
            }
        }
    }

    // Sets the soft key labels for the current phase and dialog
    private static void updateMenuInput() {
        // During a bonus outside phase 11 the right label depends only on hudMode.
        if (!overlayOpen || phase == 11) {
            if (isAnimating && phase != 11) {
                Util.setSoftKeys(34, -1);
                return;
            }
            switch (phase) {
                case 0:
                    // Phase 0 on a turn with an index below humanCount shows the second label
                    // except in game modes 3 and 4 or when breakState is 2.
                    if (currentPlayer < humanCount) {
                        if (gameMode != 3 && gameMode != 4 && breakState != 2) {
                            Util.setSoftKeys(24, 21);
                            return;
                        }
                        Util.setSoftKeys(24, -1);
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 9:
                    Util.setSoftKeys(24, 21);
                    return;
                case 4:
                case 5:
                    if (currentPlayer >= humanCount) {
                        Util.setSoftKeys(24, 102);
                        return;
                    }
                    break;
                case 6:
                    Util.setSoftKeys(24, -1);
                    return;
                case 11:
                    switch (menuType) {
                        case 21:
                        case 22:
                        case 26:
                        case 32:
                        case 33:
                            Util.setSoftKeys(23, -1);
                            return;
                        case 23:
                        case 24:
                            Util.setSoftKeys(-1, -1);
                            return;
                        case 25:
                            Util.setSoftKeys(34, -1);
                            return;
                        case 28:
                            Util.setSoftKeys(-1, 27);
                            return;
                        case 31:
                            Util.setSoftKeys(34, -1);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
            // Reached by phase 0 past humanCount and by phases 4 and 5 below humanCount.
            Util.setSoftKeys(24, -1);
            return;
        }
        if (hudMode == 0) {
            Util.setSoftKeys(34, 208);
            return;
        }
        Util.setSoftKeys(34, 207);
    }

    private final void tryUseItem(int index) {
        // Acts only on a turn with an index below humanCount, for items 0 to 9, and only when
        // containsCode(6, -1) returns false, so a message of code 6 is not pushed twice.
        if (currentPlayer < humanCount && index >= 0 && index < 10 && GameLevel.tutorialDone && GameLevel.unlockedItems[index] && !containsCode(6, -1)) {
            pushMessage(Util.getText(51 + index), 6, currentPlayer, -1);
            // Clearing the flag makes each item usable once.
            GameLevel.unlockedItems[index] = false;
        }
    }

    private static void advanceLap() {
        // The lap count moves only when breakShot is false; setupRace sets it true.
        if (!breakShot) {
            lapTimes[currentPlayer]++;
        }
        pocketedMask = 0;
        targetBall = -1;
    }

    private static void releaseResources() {
        // gameReady makes repeat calls do nothing until it is set again.
        if (gameReady) {
            cushionPoints = null;
            balls = null;
            System.gc();
            gameReady = false;
        }
    }

    public static void stopSounds() {
        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
    }

    public static void resumeMusic() {
        // Any Throwable from the scene update is swallowed so the game loop keeps running.
        try {
            if (soundPlayer != null && GameLevel.sfxOn && !WSC20082D.paused) {
                soundPlayer.playMusic();
            }
            return;
        } catch (Throwable ignored) {
            // playback errors are ignored
            return;
        }
    }

    private static void releaseSound() {
        // The sound player is released only once setSoundReleasePending has flagged it.
        if (soundReleasePending) {
            if (soundPlayer != null) {
                soundPlayer.release();
                soundPlayer = null;
            }
            soundReleasePending = false;
        }
    }

    public final void showNotify() {
        // Refreshes soft key labels when the canvas returns during play.
        if (appState == 1) {
            updateMenuInput();
        }
        if (!exiting && WSC20082D.needsSetup) {
            WSC20082D.paused = false;
        }
        isTextVisible = true;
    }

    public final void hideNotify() {
        isTextVisible = false;
        String vendor = WSC20082D.appVendor;
        if (0 == 0) {
            // Always set, so returning to the game needs key 5 in keyPressed.
            exiting = true;
        }
        stopSounds();
        WSC20082D.paused = true;
        if (appState == 1 && phase != 11) {
            // Leaving the screen mid-play, outside a dialog, queues the pause menu.
            pauseRequested = true;
        }
        menuHidden = false;
        // Clears held keys so none stay down after the interruption.
        resetRaceState();
    }

    private void nextFrame() {
        lapIndex++;
        // Once lapIndex reaches difficulty2 the final dialog opens; otherwise the rack flags reset
        // and the level restarts. Progress is saved in both cases.
        if (lapIndex >= difficulty2) {
            openMenu(20);
        } else {
            forceWin = false;
            forceLoss = false;
            resetLevel(true, false);
        }
        SaveManager.save();
    }

    private final void updateScreenSize() {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        centerX = canvasWidth >> 1;
        centerY = canvasHeight >> 1;
        // The bar bounds cover the middle half of the screen height.
        barStart = canvasHeight / 4;
        barEnd = canvasHeight - barStart;
        // Example: a width of 176 gives 176 / 35 + 1 = 6, so getRowTotal returns 9.
        arrowSize = canvasWidth / 35 + 1;
    }

    private void drawProgressBar(Graphics graphics) {
        // The bar runs from a tenth of the width to the width minus that tenth, so the margins are
        // equal; clipWidth holds the right edge, not a width.
        barLeft = canvasWidth / 10;
        clipWidth = canvasWidth - barLeft;
        // The bar sits at 95 percent of the height and is 4 percent tall.
        barTop = canvasHeight * 95 / 100;
        barBottom = barTop + canvasHeight * 4 / 100;
        graphics.setClip(barLeft, barTop, clipWidth, barBottom);
        graphics.setColor(811858);
        graphics.fillRect(barLeft, barTop, clipWidth - barLeft, barBottom - barTop);
        // maxProgress must be nonzero; example: width 176 gives an edge at 17, a bar 142 wide and
        // 140 inside the border, so loadProgress 50 of 100 fills 70 px.
        int filled = loadProgress * (clipWidth - barLeft - 2) / maxProgress;
        graphics.setColor(10168874);
        graphics.fillRect(barLeft + 1, barTop + 1, filled, barBottom - (barTop + 2));
        // Restores the full-screen clip so later drawing is not cut to the bar.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Called once the MIDlet has built the canvas: creates the front end's screen manager, the
     * sound player and the loader that paint waits for.
     */
    public final void init() {
        screenManager = new GameLevel(canvasWidth, canvasHeight, this);
        soundPlayer = new SoundPlayer();
        makeLoader();
    }

    /**
     * Runs the load on the game thread: the text engine and the texts of the language, the maths
     * tables of /misc.bin and the menu images; then the first screen is built.
     */
    public final void begin() {
        // The game thread may have built the canvas itself, without init.
        if (screenManager == null) {
            init();
        }
        // The first initialize moves the loader to stage 6, which loads the texts.
        Util.initialize(this, canvasWidth, canvasHeight);
        FixedMath.loadTables(getClass());
        screenManager.loadImages();
        barHeight = Util.lineHeight;
        scoreBoxWidth = Util.stringWidth("000");
        scoreBoxPadding = 2;
        loaded = true;
        inputEnabled = true;
        GameLevel.switchScreen(GameLevel.currentScreen, canvasWidth, canvasHeight);
    }

    /**
     * Moves the loader to a stage: 6 (re)loads the texts of the chosen language; the other stages
     * need nothing more once begin has loaded everything.
     */
    public final void setLoadStage(int stage) {
        if (stage == 6) {
            Util.loadLanguage(new int[] {0});
        }
    }

    /**
     * Fills the text page with text id, wrapped to width (0 = the default) in rows lines (0 = as
     * many as fit).
     */
    public final void loadPageText(int id, int width, int rows) {
        Util.setPageTextId(id, width, rows);
    }

    /**
     * Takes the code the frame or the front end returns: 1 keeps a match going, and from the front
     * end starts the match the screens set up (gameMode, round currentRound of framesInMatch
     * frames, players playerIds, challengeIndex, and with pendingLoad the frames won so far); 0, 2,
     * 18, 19 and 20 become the new appState; other codes are ignored.
     */
    public final void setScreen(int code) {
        if (code == 1) {
            if (appState != 1) {
                appState = 1;
                humanCount = 1;
                // Play runs without music (a resume starts it again only outside play), so the
                // shot effects, which SoundPlayer drops while the music loops, can sound.
                stopSounds();
                if (pendingLoad == 0) {
                    framesWon[0] = 0;
                    framesWon[1] = 0;
                    frameNumber = 0;
                }
                pendingLoad = 0;
                breakingPlayer = frameNumber & 1;
                // No message or pause request is carried over: the front end's left soft key sets
                // pauseRequested, and only a tournament match opens a menu (which clears it).
                messageCount = 0;
                isAnimating = false;
                pauseRequested = false;
                resetLevel(true, false);
                totalScores[0] = 0;
                totalScores[1] = 0;
                // A tournament match starts with the two players shown (menu 25).
                if (gameMode == 0) {
                    GameLevel.tournamentInProgress = true;
                    openMenu(25);
                }
            }
        } else if (code == 0 || code == 2 || code == 18 || code == 19 || code == 20) {
            appState = code;
        }
    }

    // Enters a shot phase. The phase left is kept for the menus (11) and the debug modes (8) to
    // return to, and the soft keys follow the new phase.
    private void setPhase(int p) {
        if (p == 11 && phase != 11) {
            returnPhase = phase;
        }
        if (p == 8 && phase != 8) {
            debugReturnPhase = phase;
        }
        // Leaving the menu phase frees shot input again: menu 21's items 14, 34 and 200 return
        // to play by setPhase(returnPhase) alone.
        if (p != 11) {
            dialogOpen = false;
        }
        phase = p;
        updateMenuInput();
    }

    // Queues a message, five at most: its text, code and time limit in ms (-1 = until it is
    // dismissed), drawn on its framed panel; the player is not kept. The first in the queue is
    // the one shown.
    private static void pushMessage(String text, int code, int player, int ms) {
        if (messageCount < 5) {
            messageTexts[messageCount] = text;
            messageCodes[messageCount] = code;
            messageTimes[messageCount] = ms;
            messageBoxed[messageCount] = true;
            messageCount++;
            if (messageCount == 1) {
                showMessage();
            }
        }
    }

    // Shows the first queued message: its text is wrapped into the panel (7 lines at most) and
    // shot input waits while isAnimating is set.
    private static void showMessage() {
        isAnimating = true;
        resetTimer(5);
        resetTimer(6);
        fadeOut = false;
        bannerState = 0;
        bannerRows = Util.setPageText(messageTexts[0], Util.defaultWrapWidth, 7);
        updateMenuInput();
    }

    // True when a queued message has this code: which -1 looks at the whole queue, 0 at the
    // message shown.
    private static boolean containsCode(int code, int which) {
        for (int i = 0; i < messageCount; i++) {
            if (messageCodes[i] == code && (which == -1 || which == i)) {
                return true;
            }
        }
        return false;
    }

    // Drops the message shown and shows the next one; with none left, shot input returns. A
    // result message (code 8) ends the frame (states 3 and 4) or the match (5 and 6).
    private void dismissMessage() {
        if (messageCount > 0) {
            int code = messageCodes[0];
            messageCount--;
            for (int i = 0; i < messageCount; i++) {
                messageTexts[i] = messageTexts[i + 1];
                messageCodes[i] = messageCodes[i + 1];
                messageTimes[i] = messageTimes[i + 1];
                messageBoxed[i] = messageBoxed[i + 1];
            }
            autoAdvance = false;
            if (messageCount > 0) {
                showMessage();
            } else {
                isAnimating = false;
                resetTimer(5);
                resetTimer(6);
                fadeOut = false;
                bannerState = 0;
                updateMenuInput();
                if (leavePending) {
                    leavePending = false;
                    openMenu(23);
                }
            }
            if (code == 8) {
                if (frameState == 3 || frameState == 4) {
                    saveMatchResult();
                    nextFrame();
                } else if (frameState == 5 || frameState == 6) {
                    endMatch(false, false);
                }
            }
        }
    }

    // Hands the table back for the next shot: aiming (phase 0), no dialog, a fresh preview.
    private void resumePlay() {
        previewReady = false;
        resetTimer(3);
        setPhase(0);
    }

    // Starts the shot (phase 4). A player's cue is applied as the preview applies it; the
    // computer plans its shot with the AI, placing the cue ball first when it has the ball in
    // hand.
    private void showTurnPrompt() {
        advanceLap();
        if (currentPlayer < humanCount) {
            balls[0].shootAtAngle(cuePower + cuePower / 20 * playerRatings[playerIds[currentPlayer]][2], aimAngle, aimOffsetX, aimOffsetY, angleIndex);
        } else {
            int skill = playerRatings[playerIds[currentPlayer]][1];
            if (breakState != 2) {
                computer.placeCueBall(currentPlayer, ballOnMask, 0, skill, 0);
            } else {
                computer.planShot(currentPlayer, ballOnMask, skill);
            }
            computer.applyResult();
        }
        setPhase(4);
    }

    // Ends the match, or with replay racks the frame again (the player now at the table breaks).
    // lost gives the match to player 1. A tournament books the result in its round and, when
    // player 0 goes through, draws the next round; then the leaving dialog (menu 23), once the
    // queued messages are dismissed, returns to the draw, the main menu or the challenge menu.
    private void endMatch(boolean lost, boolean replay) {
        if (replay) {
            resetLevel(true, true);
            return;
        }
        if (gameMode == 0) {
            if (lost) {
                framesWon[1] = framesInMatch;
            }
            saveMatchResult();
            GameLevel.currentScreen = 0;
            // A won match shows its score breakdown (message 7, four rows) and adds the score it
            // reckons to the tournament's score, which a new tournament sets to 0.
            if (framesWon[0] > framesWon[1]) {
                pushMessage(Util.getText(76) + "\n" + (totalScores[0] - totalScores[1]) + "\n" + Util.getText(77) + "\n" + (framesWon[0] - framesWon[1]), 7, 0, -1);
                GameLevel.resetGame(GameLevel.getCandidateScore() + (totalScores[0] - totalScores[1]) * (framesWon[0] - framesWon[1]));
            }
            if (framesWon[0] > framesWon[1] && currentRound < 4) {
                Bracket board = SaveManager.progress;
                Random random = new Random();
                // Player 0's match is the first of each round; the others get a random winner.
                for (int i = 1; i < Bracket.counts[currentRound]; i++) {
                    Bracket cell = board.getCell(currentRound, i);
                    int winner = random.nextInt() & 1;
                    cell.scores[winner] = (byte) ((Bracket.framesPerRound[currentRound] >> 1) + 1);
                    cell.scores[winner ^ 1] = 0;
                }
                // The winners of matches 2i and 2i + 1 meet in match i of the next round.
                for (int i = 0; i < Bracket.counts[currentRound + 1]; i++) {
                    Bracket a = board.getCell(currentRound, i << 1);
                    Bracket b = board.getCell(currentRound, (i << 1) + 1);
                    board.setCell(currentRound + 1, i, new Bracket(board, a.ids[a.scores[0] > a.scores[1] ? 0 : 1], b.ids[b.scores[0] > b.scores[1] ? 0 : 1], (byte) -1, (byte) -1));
                }
                currentRound++;
                framesInMatch = Bracket.framesPerRound[currentRound];
                playerIds[0] = board.getCell(currentRound, 0).ids[0];
                playerIds[1] = board.getCell(currentRound, 0).ids[1];
                GameLevel.currentScreen = 4;
            }
            // Play → Continue is offered while player 0 is still in the tournament; the saved
            // match section keeps the round it resumes at.
            GameLevel.tournamentInProgress = GameLevel.currentScreen == 4;
            GameLevel.savedRound = currentRound;
            // Out of the tournament, or its winner: a score that enters the high-score table
            // asks for a name there (screen 18).
            if (!GameLevel.tournamentInProgress && GameLevel.beatsHighScore(GameLevel.getCandidateScore())) {
                GameLevel.newScorePending = true;
                GameLevel.currentScreen = 18;
            }
            SaveManager.save();
        } else {
            GameLevel.currentScreen = 19;
        }
        if (messageCount > 0) {
            leavePending = true;
        } else {
            openMenu(23);
        }
    }

    // Sets up the table for a frame: allocates what a match needs, builds the cushions and
    // pockets, racks the balls (a challenge places its own) and, with play, starts the frame with
    // the breaking player, or with replay the player already at the table.
    private void resetLevel(boolean play, boolean replay) {
        if (keyDownFlags == null) {
            keyDownFlags = new short[20];
            keyPressedFlags = new short[20];
            previousKeys = new short[20];
            holdRamp = new short[20];
            scores = new int[2];
            totalScores = new int[2];
            pockets = new Vec4[6];
            pocketPositions = pockets;
            // Unit directions from each pocket into the table.
            pocketDirections = new Vec4[] { new Vec4(181, 181, 0), new Vec4(256, 0, 0), new Vec4(181, -181, 0),
                    new Vec4(-181, 181, 0), new Vec4(-256, 0, 0), new Vec4(-181, -181, 0) };
            // The table values are stripped. The cushion lines (10832, 23289), the pocket jaws
            // (768, 1536), the middle pocket mouth (1536), the corner and middle pocket centres
            // and the pocket radius follow the limits simulate and bounceOffCushion test: with
            // radius 1152 a corner pocket reaches the 10064 / 22521 edge where potting is checked.
            int[] dimensions = { 10832, 23289, 768, 1536, 1536, 11216, 23673, 11216, 1152 };
            System.arraycopy(dimensions, 0, tableDimensions, 0, 9);
            // Spots: the cue ball in the D between the yellow and the brown, from where the aim at
            // any red passes clear of the baulk colours; then yellow, green and brown on the baulk
            // line with the D's radius (the green's x), blue on the centre spot, pink and black.
            boardSize = new int[] { -1968, -15526, -3936, -14122, 3936, -14122, 0, -14122, 0, 0, 0, 12028, 0, 19689 };
            cuePower = 400;
        }
        if (balls == null) {
            balls = new Particle[17];
            ballSet = new Particle[17];
            for (int i = 0; i < 17; i++) {
                balls[i] = new Particle();
                ballSet[i] = new Particle();
            }
            cushionPoints = new Vec4[25];
        }
        applyTuning();
        TableRenderer.setBalls(balls);
        TableRenderer.loadImages();
        TableRenderer.updateScale();
        setupRace();
        if (gameMode == 3) {
            screenManager.loadLevel(balls, challengeIndex, 1);
            ballCount = GameLevel.getActorCount();
            GameLevel.resetCommandBuffer();
        } else if (gameMode == 4) {
            screenManager.loadLevel(balls, challengeIndex, 3);
            // The ball on follows the stage's ballOnMask.
            setNominated(-1);
        }
        resetRaceState();
        resetTimer(-1);
        turnScore = 0;
        pottedInTurn = 0;
        nominatedBall = -1;
        breakState = 0;
        turnMessage = -1;
        if (!replay) {
            currentPlayer = breakingPlayer;
        }
        selectTarget(-1);
        gameReady = true;
        if (play) {
            frameState = 1;
            resumePlay();
        }
    }

    // Debug mode 2: moves a ball one step of 384 along +x, +y, -x or -y.
    private static void nudgeBall(int ball, int dir) {
        Vec4 position = balls[ball].position;
        switch (dir) {
            case 0:
                position.x += 384;
                break;
            case 1:
                position.y += 384;
                break;
            case 2:
                position.x -= 384;
                break;
            default:
                position.y -= 384;
                break;
        }
    }

    // Effect n is SoundPaths entry n - 1: 5 the good shot, 6 the foul.
    private static void playEffect(int id) {
        if (soundPlayer != null) {
            soundPlayer.play(id - 1);
        }
    }

    // Pause item 125: leaves for the main menu through the leaving dialog (menu 23).
    private void returnToTitle() {
        GameLevel.currentScreen = 0;
        openMenu(23);
    }

    // Yes to the quit question (menu 22): the next frame ends the game loop.
    private void confirmExit() {
        WSC20082D.quitRequested = true;
    }

    // Per-frame update of the game canvas: frame timing, cheat codes, shot input, turn
    // resolution, match results, in-game menus and frame pacing.
    /**
     * Returns 1 for a normal or failed frame, 0 while appState is 2, and 18 when a tick in
     * appState 0 moves to state 18; those early returns skip repaint and the frame sleep.
     */
    public final int update() {
        this.prevBest = this.lastTime;
        this.lastTime = System.currentTimeMillis();
        // Gaps above 1000 ms count as 50 ms and non-positive gaps as 1 ms, so timers fed by
        // frameTimeMs never leap or stand still.
        this.frameTimeMs = (int) (this.lastTime - this.prevBest);
        if (this.frameTimeMs <= 1000) {
            if (this.frameTimeMs <= 0) this.frameTimeMs = 1;
        } else {
            this.frameTimeMs = 50;
        }

        pulsePhase += 1 * pulseDirection;
        if (pulsePhase > 1 || pulsePhase < -1) {
            pulsePhase = 1 * pulseDirection;
            pulseDirection *= -1;
        }
        pulseOffset += pulsePhase;
        // Until the loader reports loaded, only a repaint is requested: no input, no state
        // handling and no pacing sleep.
        if (!activeDialog.loaded) {
            this.repaint();
            return 1;
        }
        // The key is copied and the slot reset before any handling, so the same stored key is
        // never processed twice.
        if (pendingKey != Integer.MAX_VALUE) {
            int key = pendingKey;
            pendingKey = Integer.MAX_VALUE;
            // Only debug mode 6 reacts to a single key: code 53 moves to the next text id, calls
            // dismissMessage and pushes that text.
            switch (activeDebugMode) {
                case 6:
                    if (key == KEY_NUM5) {
                        if (debugTextId >= debugTextRange[1]) {
                            if (debugTextId == debugTextRange[1])
                                debugTextId = debugTextRange[0];
                        } else {
                            ++debugTextId;
                        }
                        dismissMessage();
                        pushMessage(Util.getText(debugTextId), 0, currentPlayer, -1);
                    }
                    break;
            }
            // Keep the last five key codes; a sequence starting with '#' is matched against the cheat table.
            int[] temp4 = new int[5];
            // Shift left by one through a temporary array, e.g. [a,b,c,d,e] plus key k becomes
            // [b,c,d,e,k].
            System.arraycopy(recentKeys, 1, temp4, 0, 4);
            System.arraycopy(temp4, 0, recentKeys, 0, 4);
            recentKeys[4] = key;

            if (recentKeys[0] == KEY_POUND) {
                boolean match = false;
                int commandIdx = -1;
                int i = 0;
                // i moves to the next row on the first mismatching column; when column 3 also
                // matches, commandIdx takes i and the loop stops. If no row 0..9 matches, i
                // reaches 10 and commandIdx stays -1.
                while (!match && i < 10) {
                    int j = 0;
                    while (j < 4) {
                        if (recentKeys[j + 1] != debugCodes[i][j]) {
                            ++i;
                            break;
                        }
                        if (j == 3) {
                            commandIdx = i;
                            match = true;
                            break;
                        }
                        ++j;
                    }
                }
                if (commandIdx != -1) {
                    // While a debug mode is active only its own sequence does anything, and it
                    // switches the mode off: mode 7 also sets humanCount 1, mode 6 calls
                    // dismissMessage and hides the guide and trace, every other mode returns to phase
                    // debugReturnPhase.
                    if (activeDebugMode != -1) {
                        if (commandIdx == activeDebugMode) {
                            if (activeDebugMode == 7)
                                humanCount = 1;
                            if (activeDebugMode == 6) {
                                this.dismissMessage();
                            } else {
                                this.setPhase(debugReturnPhase);
                            }
                            activeDebugMode = -1;
                        }
                    } else {
                        // With no mode active, codes 1, 2, 3, 5, 6 and 7 act only when appState is
                        // not 0, while 0, 4 and 9 act in any state; codes 1, 2, 3 and 5 record the
                        // mode and open phase 8.
                        boolean outsideScreens = appState != 0;
                        switch (commandIdx) {
                            case 0:
                                SaveManager.resetFlags();
                                break;
                            case 1:
                                if (outsideScreens) {
                                    activeDebugMode = 1;
                                    setPhase(8);
                                }
                                break;
                            case 2:
                                if (outsideScreens) {
                                    activeDebugMode = 2;
                                    setPhase(8);
                                }
                                break;
                            case 3:
                                if (outsideScreens) {
                                    activeDebugMode = 3;
                                    setPhase(8);
                                }
                                break;
                            case 4:
                                ++timingDisplay;
                                if (timingDisplay > 3)
                                    timingDisplay = 0;
                                break;
                            case 5:
                                if (outsideScreens) {
                                    activeDebugMode = 5;
                                    setPhase(8);
                                }
                                break;
                            case 6:
                                if (outsideScreens) {
                                    // Mode 6 starts at text debugTextRange[0] and shows it at once.
                                    activeDebugMode = 6;
                                    debugTextId = debugTextRange[0];
                                    dismissMessage();
                                    pushMessage(Util.getText(debugTextId), 0, currentPlayer, -1);
                                }
                                break;
                            case 7:
                                if (outsideScreens)
                                    humanCount = 2;
                                break;
                        }
                    }
                }
            }
        }
        // Any Throwable in the frame is swallowed and the frame returns 1, skipping repaint and
        // the pacing sleep.
        try {
            switch (appState) {
                default:
                    break;
                case 1: {
                    int result;
                    frame: {
                        // A quit request stops the run flag and sends result 19 to setScreen.
                        if (!WSC20082D.quitRequested) {
                            // moveSpeed derived from the previous frame's fps is brought into
                            // 1..4, or set to 8 in fastMode.
                            if (moveSpeed < 1) moveSpeed = 1;
                            if (!fastMode) {
                                if (moveSpeed > 4) moveSpeed = 4;
                            } else {
                                moveSpeed = 8;
                            }
                            elapsedTicks++;
                            // Keys become slots and the shot phases run only while the frame is in
                            // play (state 1); other states go straight to result handling.
                            if (frameState == 1) {
                                // timers[3] is idle time: it grows by the frame time here and
                                // drops to 0 below when any slot is held.
                                timers[3] += this.frameTimeMs;
                                // Save last frame's levels and clear the slots before refilling
                                // them from buttons.
                                for (int i = 19; i >= 0; --i) {
                                    previousKeys[i] = keyDownFlags[i];
                                    keyDownFlags[i] = 0;
                                }
                                boolean inputLeft = (buttons & 0x8) != 0 || (buttons & 0x2000) != 0;
                                // Slots 16 and 18 ramp: each held frame adds 4 to holdRamp,
                                // capped at 255, so the level runs 4, 8, 12 and reaches 255 on the
                                // 64th frame; release resets it.
                                if (inputLeft) {
                                    holdRamp[16] += 4;
                                    comboCounter++;
                                    if (holdRamp[16] > 255) holdRamp[16] = 255;
                                    keyDownFlags[16] = holdRamp[16];
                                } else {
                                    holdRamp[16] = 0;
                                }
                                if ((buttons & 0x10) != 0 || (buttons & 0x4000) != 0) {
                                    comboCounter++;
                                    holdRamp[18] += 4;
                                    if (holdRamp[18] > 255) holdRamp[18] = 255;
                                    keyDownFlags[18] = holdRamp[18];
                                } else {
                                    holdRamp[18] = 0;
                                }
                                // The remaining slots are on or off: 255 while any of their bits
                                // is held.
                                if ((buttons & 0x2) != 0 || (buttons & 0x800) != 0)
                                    keyDownFlags[17] = 255;
                                if ((buttons & 0x4) != 0 || (buttons & 0x1000) != 0)
                                    keyDownFlags[19] = 255;
                                if ((buttons & 0x20) != 0)
                                    keyDownFlags[0] = 255;
                                if ((buttons & 0x40) != 0)
                                    keyDownFlags[1] = 255;
                                if ((buttons & 0x80) != 0)
                                    keyDownFlags[2] = 255;
                                if ((buttons & 0x100) != 0)
                                    keyDownFlags[3] = 255;
                                if ((buttons & 0x200) != 0)
                                    keyDownFlags[4] = 255;
                                if ((buttons & 0x10000) != 0)
                                    keyDownFlags[5] = 255;
                                if ((buttons & 0x20000) != 0)
                                    keyDownFlags[6] = 255;
                                if ((buttons & 0x400) != 0)
                                    keyDownFlags[7] = 255;
                                // keyPressedFlags keeps a slot's level only on the frame it turned
                                // from 0 to nonzero; any held slot restarts the idle timer.
                                for (int i = 19; i >= 0; --i) {
                                    keyPressedFlags[i] = keyDownFlags[i] != 0 && previousKeys[i] == 0 ? keyDownFlags[i] : 0;
                                    if (keyDownFlags[i] != 0)
                                        timers[3] = 0;
                                }
                                if (comboCounter > 10)
                                    comboCounter = 10;
                                // Idle overlay: outside gameMode 3, five seconds idle in phase 0
                                // (or forceOverlay) opens overlay 34; while open, the back flag
                                // toggles hudMode and a click closes it, calling updateMenuInput
                                // and zeroing timers 0 and 3.
                                if (gameMode != 3) {
                                    if (!isAnimating && !overlayOpen && phase == 0 && (timers[3] >= 5000 || forceOverlay)) {
                                        overlayOpen = true;
                                        timers[0] = 500;
                                        resetRaceState();
                                        Util.setSoftKeys(34, hudMode == 0 ? 208 : 207);
                                    }
                                    if (!isAnimating && phase != 11 && overlayOpen) {
                                        if (backPressed) {
                                            if (hudMode >= 1) {
                                                hudMode = 0;
                                            } else {
                                                hudMode++;
                                            }
                                            Util.setSoftKeys(34, hudMode == 0 ? 208 : 207);
                                        } else if (!backPressed && fireHeld) {
                                            overlayOpen = false;
                                            forceOverlay = false;
                                            updateMenuInput();
                                            timers[3] = 0;
                                            timers[0] = 0;
                                        }
                                        resetRaceState();
                                    }
                                }
                                // Preview and shot commands run only while no overlay is open.
                                if (!overlayOpen) {
                                    preview: {
                                        if (gameMode != 3) {
                                            // A preview is built once a player below humanCount
                                            // has idled 1000 ms in phase 0 or 3 and none is ready:
                                            // reset, place ballSet[0] from cuePower and playerRatings,
                                            // then simulate.
                                            if (!isAnimating && (phase == 0 || phase == 3) && timers[3] >= 1000
                                                    && !previewReady && currentPlayer < humanCount) {
                                                TableRenderer.syncBalls();
                                                advanceLap();
                                                int startDistance = cuePower + cuePower / 20 * playerRatings[playerIds[currentPlayer]][2];  // the cue ball's starting distance
                                                ballSet[0].shootAtAngle(startDistance, aimAngle, aimOffsetX, aimOffsetY, angleIndex);
                                                do {
                                                    // simulate is called on ballSet until it returns 0,
                                                    // which marks the preview ready and leaves the
                                                    // block; a set fireHeld ends the loop with
                                                    // previewReady false.
                                                    if (simulate(ballSet, ballCount, true) == 0) {
                                                        previewReady = true;
                                                        break preview;
                                                    }
                                                } while (!fireHeld);
                                                previewReady = false;
                                            } else if (timers[3] < 1000 || (phase != 0 && phase != 3)) {
                                                previewReady = false;
                                            }
                                        }
                                    }
                                    // Commands are read when not busy and either idle, or
                                    // animating in phase 4 while containsCode(8, 0) is false, in
                                    // which case cmd stays 0.
                                    if (!dialogOpen && (!isAnimating || phase == 4 && !containsCode(8, 0))) {
                                        int cmd = 0;
                                        // Pressed slots map to commands in priority order: slot 0
                                        // gives 1, slot 5 gives 2, slot 6 gives 3, slot 7 gives 4;
                                        // a set back flag overrides them all with -1.
                                        if (!isAnimating) {
                                            if (keyPressedFlags[0] != 0) {
                                                cmd = 1;
                                            } else if (keyPressedFlags[5] != 0) {
                                                cmd = 2;
                                            } else if (keyPressedFlags[6] != 0) {
                                                cmd = 3;
                                            } else if (keyPressedFlags[7] != 0) {
                                                cmd = 4;
                                            }
                                            if (backPressed) {
                                                backPressed = false;
                                                cmd = -1;
                                            }
                                        } else {
                                            cmd = 0;
                                        }
                                        // moveType is 1 for players at or above humanCount; for
                                        // them phase 0 only calls showTurnPrompt and fastMode is
                                        // left as is.
                                        int moveType = currentPlayer >= humanCount ? 1 : 0;
                                        if (moveType == 0) fastMode = false;
                                        switch (phase) {
                                            case 0:
                                                if (moveType == 0) {
                                                    // Example: slot 16 at level 40, slot 18 at 0 and
                                                    // moveSpeed 2 add 40 * 2 >> 1 = 40; slots 3 and 4
                                                    // add only their level difference >> 7, so a full
                                                    // 255 moves aimAngle by 1.
                                                    aimAngle += (keyDownFlags[16] - keyDownFlags[18]) * moveSpeed >> 1;
                                                    aimAngle += keyDownFlags[3] - keyDownFlags[4] >> 7;
                                                    // Slot 17 held at moveSpeed 2 adds 255 * 2 >> 6 = 7
                                                    // per frame; the result is then clamped to
                                                    // 2380..3000.
                                                    cueDistance += (keyDownFlags[17] - keyDownFlags[19]) * moveSpeed >> 6;
                                                    if (cueDistance > 3000)
                                                        cueDistance = 3000;
                                                    if (cueDistance < 2380)
                                                        cueDistance = 2380;
                                                    // cmd 1 opens phase 3, cmd 2 phase 1, cmd 3 phase 2,
                                                    // and cmd 4 outside gameMode 3 moves the target
                                                    // selection.
                                                    if (cmd != 1) {
                                                        if (cmd != 2) {
                                                            if (cmd != 3) {
                                                                // The target cycles through balls 1..10, or 11..16
                                                                // when flag 0x40000000 is set; with only flag
                                                                // 0x10000000 the selection jumps straight to
                                                                // ballColorIndex + 9.
                                                                if (cmd == 4 && gameMode != 3) {
                                                                    int last = 10;
                                                                    int first = 1;
                                                                    if ((ballOnMask & 0x40000000) == 0) {
                                                                        if ((ballOnMask & 0x10000000) != 0) {
                                                                            selectTarget(ballColorIndex + 10 - 1);
                                                                            break;
                                                                        }
                                                                    } else {
                                                                        last = 16;
                                                                        first = 11;
                                                                    }
                                                                    selectedIndex++;
                                                                    boolean inRange = selectedIndex <= last && selectedIndex >= first;
                                                                    // Step to the next ball of the range that is still on the table, wrapping around.
                                                                    while (true) {
                                                                        if (inRange) {
                                                                            // Example over 1..10 with selectedIndex 9 and ball
                                                                            // 10 off the table: 10 is skipped, 11 passes last,
                                                                            // so the index wraps to 1 and is selected if that
                                                                            // ball's bit 2 is clear.
                                                                            if ((balls[selectedIndex].flags & 2) != 0) {
                                                                                selectedIndex++;
                                                                                if (selectedIndex > last) {
                                                                                    inRange = false;
                                                                                    continue;
                                                                                }
                                                                                inRange = true;
                                                                                continue;
                                                                            }
                                                                            selectTarget(selectedIndex);
                                                                            break;
                                                                        }
                                                                        selectedIndex = first;
                                                                        inRange = true;
                                                                    }
                                                                }
                                                            } else {
                                                                setPhase(2);
                                                            }
                                                        } else {
                                                            setPhase(1);
                                                        }
                                                    } else {
                                                        setPhase(3);
                                                    }
                                                    // Back in phase 0 opens cue-ball placement only when
                                                    // breakState is not 2 and the displayed text id is
                                                    // 21.
                                                    if (cmd == -1 && breakState != 2 && Util.rightSoftKey == 21) {
                                                        setPhase(6);
                                                    }
                                                    break;
                                                }
                                                // Players at or above humanCount get no key handling
                                                // in phase 0.
                                                showTurnPrompt();
                                                break;
                                            case 1:
                                                // Phase 1 steps the offsets by one per press; cmd 1
                                                // or 2 keeps them and returns to phase 0, back
                                                // zeroes them first.
                                                if (keyPressedFlags[16] != 0)
                                                    aimOffsetX--;
                                                if (keyPressedFlags[18] != 0)
                                                    aimOffsetX++;
                                                if (keyPressedFlags[19] != 0)
                                                    aimOffsetY--;
                                                if (keyPressedFlags[17] != 0)
                                                    aimOffsetY++;
                                                if (aimOffsetX > 3)
                                                    aimOffsetX = 3;
                                                if (aimOffsetX < -3)
                                                    aimOffsetX = -3;
                                                if (aimOffsetY > 3)
                                                    aimOffsetY = 3;
                                                if (aimOffsetY < -3)
                                                    aimOffsetY = -3;
                                                if (cmd != 1 && cmd != 2) {
                                                    if (cmd == -1) {
                                                        aimOffsetY = 0;
                                                        aimOffsetX = 0;
                                                        setPhase(0);
                                                    }
                                                    break;
                                                }
                                                setPhase(0);
                                                break;
                                            case 2:
                                                // Phase 2 steps angleIndex per press; cmd 1 or 3
                                                // keeps it, back resets it to 0, and both return to
                                                // phase 0.
                                                if (keyPressedFlags[19] != 0)
                                                    angleIndex--;
                                                if (keyPressedFlags[17] != 0)
                                                    angleIndex++;
                                                if (angleIndex < 0)
                                                    angleIndex = 0;
                                                if (angleIndex > 6)
                                                    angleIndex = 6;
                                                if (cmd != 1 && cmd != 3) {
                                                    if (cmd == -1) {
                                                        angleIndex = 0;
                                                        setPhase(0);
                                                    }
                                                    break;
                                                }
                                                setPhase(0);
                                                break;
                                            case 3: {
                                                // Phase 3 moves cuePower by moveSpeed << 4 per held
                                                // frame (48 at speed 3), clamping to 16..800 only on
                                                // a frame where it moved.
                                                int previousX = cuePower;
                                                if (keyDownFlags[19] != 0)
                                                    cuePower -= moveSpeed << 4;
                                                if (keyDownFlags[17] != 0)
                                                    cuePower += moveSpeed << 4;
                                                if (previousX != cuePower) {
                                                    if (cuePower > 800)
                                                        cuePower = 800;
                                                    if (cuePower < 16)
                                                        cuePower = 16;
                                                }
                                                // Confirming goes to nomination (phase 9) when flag
                                                // 0x40000000 is set, findAimedBall gives 10 or less for
                                                // the cue-ball position and nothing is nominated;
                                                // otherwise showTurnPrompt runs.
                                                if (cmd == 1 && cuePower > 0) {
                                                    if (gameMode != 3 && (ballOnMask & 0x40000000) != 0
                                                            && findAimedBall(TableRenderer.cueVector) <= 10
                                                            && nominatedBall == -1) {
                                                        setPhase(9);
                                                        break;
                                                    }
                                                    showTurnPrompt();
                                                }
                                                if (cmd == -1)
                                                    setPhase(0);
                                                break;
                                            }
                                            // Phase 4 passes to phase 5 on the first frame
                                            // commands are allowed, including animating frames
                                            // where containsCode(8, 0) is false.
                                            case 4:
                                                setPhase(5);
                                                break;
                                            // Phase 6 moves ball 0 by 384 position units per held
                                            // slot each frame; slot 18 overrides 16 and slot 17
                                            // overrides 19 when both are held. Other players
                                            // return to phase 0 at once.
                                            case 6:
                                                if (moveType == 0) {
                                                    Vec4 position = balls[0].position;
                                                    int dx = 0;
                                                    boolean moved = false;
                                                    int dy = 0;
                                                    if (keyDownFlags[16] != 0) {
                                                        moved = true;
                                                        dx = 384;
                                                    }
                                                    if (keyDownFlags[18] != 0) {
                                                        dx = -384;
                                                        moved = true;
                                                    }
                                                    if (keyDownFlags[19] != 0) {
                                                        moved = true;
                                                        dy = -384;
                                                    }
                                                    if (keyDownFlags[17] != 0) {
                                                        dy = 384;
                                                        moved = true;
                                                    }
                                                    if (moved) {
                                                        // Move first, then correct: the new position is
                                                        // flattened to z 0 and its y capped at
                                                        // boardSize[3] before the circle test.
                                                        balls[0].setPosition(position.x + dx, position.y + dy, position.z);
                                                        Vec4 placed = balls[0].position;
                                                        placed.z = 0;
                                                        if (placed.y > boardSize[3])
                                                            placed.y = boardSize[3];
                                                        // Keep the cue ball inside the placement circle.
                                                        int radius = FixedMath.fromFixed(boardSize[4]);
                                                        int radiusSquared = radius * radius;
                                                        Vec4 centre = new Vec4(boardSize[6], boardSize[7], 0);
                                                        Vec4 offset = new Vec4();
                                                        int px = FixedMath.fromFixed(placed.x);
                                                        int py = FixedMath.fromFixed(centre.y - placed.y);
                                                        // The test converts to whole units with fromFixed
                                                        // and compares placed.x squared plus the squared y
                                                        // gap to the centre with the radius squared; if
                                                        // outside, the offset between placed and centre is
                                                        // normalised, scaled to the radius and added to the
                                                        // centre, putting the ball on the circle's edge.
                                                        if (px * px + py * py > radiusSquared) {
                                                            placed.subtract(centre, offset);
                                                            offset.normalize();
                                                            offset.scale(boardSize[4]);
                                                            centre.add(offset, placed);
                                                        }
                                                        // Validity is tested at z 0, then z is set to -768
                                                        // in the stored position.
                                                        cuePlacementValid = isPositionFree(0);
                                                        placed.z = -768;
                                                        balls[0].position = placed;
                                                    }
                                                    // Confirming returns to phase 0 only where
                                                    // isPositionFree(0) holds.
                                                    if (cmd == 1 && isPositionFree(0))
                                                        setPhase(0);
                                                    break;
                                                }
                                                setPhase(0);
                                                break;
                                            // Phase 8 applies the active debug mode from raw
                                            // buttons bits, so held keys repeat every frame: mode
                                            // 1 sets the force flags, 2 nudges a chosen ball, 3
                                            // edits player 0's score, 5 edits tuning values.
                                            case 8:
                                                switch (activeDebugMode) {
                                                    case 1:
                                                        if ((buttons & 2) != 0)
                                                            forceWin = true;
                                                        if ((buttons & 4) != 0)
                                                            forceLoss = true;
                                                        break;
                                                    case 2:
                                                        // cmd 1 and back step selectedIndex forward and
                                                        // backward over 0..ballCount-1 with wrap-around; bits
                                                        // 8, 2, 16 and 4 nudge that ball in directions 0 to
                                                        // 3.
                                                        if (cmd == 1) {
                                                            selectedIndex++;
                                                            if (selectedIndex >= ballCount)
                                                                selectedIndex = 0;
                                                        }
                                                        if (cmd == -1) {
                                                            selectedIndex--;
                                                            if (selectedIndex < 0)
                                                                selectedIndex = ballCount - 1;
                                                        }
                                                        if ((buttons & 8) != 0)
                                                            nudgeBall(selectedIndex, 0);
                                                        if ((buttons & 2) != 0)
                                                            nudgeBall(selectedIndex, 1);
                                                        if ((buttons & 0x10) != 0)
                                                            nudgeBall(selectedIndex, 2);
                                                        if ((buttons & 4) != 0)
                                                            nudgeBall(selectedIndex, 3);
                                                        break;
                                                    case 3:
                                                        if ((buttons & 2) != 0)
                                                            scores[0] += 5;
                                                        if ((buttons & 4) != 0)
                                                            scores[0]--;
                                                        break;
                                                    case 5: {
                                                        boolean changed = false;
                                                        if ((buttons & 0x20) != 0) {
                                                            tuningIndex++;
                                                            if (tuningIndex >= 9)
                                                                tuningIndex = 0;
                                                        }
                                                        if ((buttons & 2) != 0) {
                                                            tableDimensions[tuningIndex] += 16;
                                                            changed = true;
                                                        }
                                                        if ((buttons & 4) != 0) {
                                                            tableDimensions[tuningIndex] -= 16;
                                                            changed = true;
                                                        }
                                                        if (changed)
                                                            applyTuning();
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                                break;
                                            // Phase 9 picks a ball in 11..16, skipping balls with
                                            // flag bit 2 and wrapping at both ends; slot 19 steps
                                            // forward and 17 back. The final clamp keeps the index
                                            // in range, e.g. 5 left over from target cycling
                                            // becomes 11.
                                            case 9:
                                                if (cmd != 1) {
                                                    if (cmd != -1) {
                                                        if (keyPressedFlags[17] == 0) {
                                                            if (keyPressedFlags[19] != 0) {
                                                                selectedIndex++;
                                                                if (selectedIndex > 16)
                                                                    selectedIndex = 11;
                                                                while ((balls[selectedIndex].flags & 2) != 0) {
                                                                    selectedIndex++;
                                                                    if (selectedIndex > 16)
                                                                        selectedIndex = 11;
                                                                }
                                                            }
                                                        } else {
                                                            selectedIndex--;
                                                            if (selectedIndex < 11)
                                                                selectedIndex = 16;
                                                            while ((balls[selectedIndex].flags & 2) != 0) {
                                                                selectedIndex--;
                                                                if (selectedIndex < 11)
                                                                    selectedIndex = 16;
                                                            }
                                                        }
                                                        if (selectedIndex >= 11) {
                                                            if (selectedIndex > 16)
                                                                selectedIndex = 16;
                                                            break;
                                                        }
                                                        selectedIndex = 11;
                                                        break;
                                                    }
                                                    setPhase(3);
                                                    break;
                                                }
                                                // Select nominates: setNominated receives index - 9,
                                                // so ball 11 gives 2 and ball 16 gives 7; back
                                                // returns to phase 3.
                                                nominatedBall = selectedIndex;
                                                setNominated(nominatedBall - 9);
                                                showTurnPrompt();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Phase 11 is the menu: this branch runs animation, shot resolution
                            // and results, and the else branch further down handles menu keys.
                            if (phase != 11) {
                                if (isAnimating && !pauseRequested) {
                                    if (isAnimating && phase != 11) {
                                        // timers[5] times the animation; dismissMessage runs once it
                                        // passes messageTimes[0] (unless that is -1) or whenever
                                        // autoAdvance is set.
                                        timers[5] += this.frameTimeMs;
                                        // At tutorial step 7, stage 0 clears overlay 34 and, after
                                        // 1000 ms on timers[6], finishes the turn and sets
                                        // fadeOut.
                                        if (messageCodes[0] != 3 && messageCodes[0] == 7) {
                                            switch (bannerState) {
                                                case 0:
                                                    Util.setSoftKeys(34, -1);
                                                    timers[6] += this.frameTimeMs;
                                                    if (timers[6] > 1000) {
                                                        resetTimer(6);
                                                        dismissMessage();
                                                        fadeOut = true;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (timers[5] > messageTimes[0] && messageTimes[0] != -1 || autoAdvance)
                                            dismissMessage();
                                        if (bannerRows > 7)
                                            bannerRows = 7;
                                        // A press on slot 19 scrolls text up and on 17 down; with
                                        // neither, a skip at step 6 finishes the turn unless
                                        // tutorialWaiting is set.
                                        if (keyPressedFlags[19] == 0) {
                                            if (keyPressedFlags[17] == 0) {
                                                if (autoAdvance && messageCodes[0] == 6 && !tutorialWaiting)
                                                    dismissMessage();
                                            } else {
                                                Util.scrollDown();
                                            }
                                        } else {
                                            Util.scrollUp();
                                        }
                                        if (tutorialWaiting && !fireHeld)
                                            tutorialWaiting = false;
                                    }
                                    result = 1;
                                } else if (activeDebugMode == -1) {
                                    if (phase == 5) {
                                        // Phase 5 advances the real balls through simulate each
                                        // frame; resolution happens on the frame it returns 0.
                                        simulationResult = simulate(balls, ballCount, false);
                                        if (simulationResult == 0) {
                                            switch (gameMode) {
                                                // Set B's scorelines play on by the same rules:
                                                // their frame ends on the scores.
                                                case 4:
                                                case 0:
                                                case 1: {
                                                    // Resolve the finished shot: score, fouls, re-spots and the next ball on.
                                                    int mask = ballOnMask;
                                                    // Defaults before scoring: no foul message, and
                                                    // breakState 2 unless ball 0 turns out to be
                                                    // pocketed.
                                                    turnMessage = -1;
                                                    breakState = 2;
                                                    int[] messageArgs = new int[1];
                                                    messageArgs[0] = 129 + playerIds[currentPlayer] * 2 + 1;
                                                    boolean keepTurn = false;
                                                    boolean foul = false;
                                                    int legalMask;
                                                    // With flag 0x10000000 only targetBall's bit is
                                                    // legal to pot; otherwise every ball in the mask is.
                                                    if ((mask & 0x10000000) != 0) {
                                                        legalMask = 1 << targetBall & mask;
                                                    } else {
                                                        legalMask = mask;
                                                    }
                                                    // Hitting a ball outside the mask, or targetBall -1,
                                                    // is a foul.
                                                    if (targetBall != -1) {
                                                        if ((~mask & 1 << targetBall) != 0)
                                                            foul = true;
                                                    } else {
                                                        foul = true;
                                                    }
                                                    // Example: mask holds bits 1..10, targetBall 3 and
                                                    // only ball 3 pocketed: no foul, legalPots is bit 3
                                                    // and illegalPots 0, the 11..16 loop finds nothing,
                                                    // and the clean-pot branch counts one point per
                                                    // pocketed ball 1..10, so the score rises by 1 and
                                                    // the player stays on.
                                                    int legalPots = pocketedMask & legalMask;
                                                    int illegalPots = pocketedMask & ~legalMask;
                                                    int points;
                                                    // Pocketed balls 11..16 set points in ascending
                                                    // order, each overwriting the last: ball - 9 if it
                                                    // is not below targetBall, else targetBall - 9. E.g.
                                                    // targetBall 12 with 11 and 14 pocketed gives 3,
                                                    // then 5.
                                                    if (pocketedMask != 0) {
                                                        points = 0;
                                                        for (int ball = 11; ball < 17; ball++) {
                                                            if ((pocketedMask & 1 << ball) != 0) {
                                                                if (targetBall <= ball) {
                                                                    if (ball > 10)
                                                                        points = ball - 9;
                                                                } else {
                                                                    points = targetBall - 9;
                                                                }
                                                                if (ball != targetBall && (mask & 0x10000000) != 0)
                                                                    foul = true;
                                                            }
                                                        }
                                                        if ((pocketedMask & 1) != 0)
                                                            breakState = 0;
                                                    } else {
                                                        points = targetBall - 9;
                                                    }
                                                    // On a miss without flag 0x40000000 the descending
                                                    // loop leaves points at the lowest mask ball in
                                                    // 11..16 minus 9, e.g. 2 for ball 11; with none set,
                                                    // points keep their earlier value, -10 when nothing
                                                    // was pocketed.
                                                    if ((mask & 0x40000000) == 0 && targetBall == -1) {
                                                        for (int ball = 16; ball > 10; ball--) {
                                                            if ((mask & 1 << ball) != 0)
                                                                points = ball - 9;
                                                        }
                                                    }
                                                    // A clean shot needs a legal pot, no illegal pot and
                                                    // no foul; the points go to currentPlayer, who keeps
                                                    // the turn. With mask bits in 1..10, effect 5 plays
                                                    // and one point per pocketed ball 1..10 is added.
                                                    if (illegalPots == 0 && legalPots != 0 && !foul) {
                                                        if ((mask & 0x7fe) != 0) {
                                                            int ball = 10;
                                                            playEffect(5);
                                                            for (; ball > 0; ball--) {
                                                                if ((pocketedMask & 1 << ball) != 0)
                                                                    points++;
                                                            }
                                                        }
                                                        scores[currentPlayer] += points;
                                                        turnScore += points;
                                                        pottedInTurn++;
                                                        lastPlayer = currentPlayer;
                                                        keepTurn = true;
                                                    } else {
                                                        // Any other outcome is worth at least 4, e.g. a miss
                                                        // with points -10 becomes 4. A plain miss only
                                                        // passes the turn, with a turnScore message when
                                                        // fouls were counted; a foul or illegal pot plays
                                                        // effect 6, records 194 or 195 and gives the points
                                                        // to the opponent.
                                                        if (points < 4)
                                                            points = 4;
                                                        if (illegalPots == 0 && !foul) {
                                                            messageArgs[0] = 129 + playerIds[currentPlayer ^ 1] * 2 + 1;
                                                            if (turnScore > 0 && lapTimes[0] + lapTimes[1] > 0)
                                                                pushMessage(Util.formatIntArgs(72, new int[]{turnScore}), 0, currentPlayer, 3000);
                                                        } else {
                                                            playEffect(6);
                                                            if (lapTimes[0] + lapTimes[1] != 0) {
                                                                turnMessage = 194;
                                                            } else {
                                                                turnMessage = 195;
                                                            }
                                                            scores[currentPlayer ^ 1] += points;
                                                            pushMessage(Util.formatIntArgs(64, new int[]{points}), 0, currentPlayer, 3000);
                                                        }
                                                        // In gameMode 0 a player below humanCount whose
                                                        // visit ended above highestBreak sets a new highest.
                                                        if (gameMode == 0 && currentPlayer < humanCount && highestBreak < turnScore)
                                                            highestBreak = turnScore;
                                                        lastPlayer = currentPlayer;
                                                        // The turn passes: the other player comes in,
                                                        // fastMode ends and the visit counters restart.
                                                        currentPlayer ^= 1;
                                                        fastMode = false;
                                                        turnScore = 0;
                                                        pottedInTurn = 0;
                                                    }
                                                    int remaining = 0;
                                                    // Balls 16 down to 0: a pocketed ball 11..16 is
                                                    // re-spotted when flag 0x40000000 was set, when it
                                                    // was itself illegal, or under flag 0x10000000 when
                                                    // another ball was illegal or ball 0 went down.
                                                    // remaining then gathers every ball whose flag bit 2
                                                    // is clear.
                                                    for (int ball = 16; ball >= 0; ball--) {
                                                        if ((pocketedMask & 1 << ball) != 0 && ball > 10 && ((mask
                                                                & 0x40000000) != 0 || (illegalPots & 1 << ball) != 0
                                                                || (mask & 0x10000000) != 0
                                                                && (illegalPots != 0 && (illegalPots & 1 << ball) == 0 || breakState == 0)))
                                                            respotBall(ball);
                                                        if ((balls[ball].flags & 2) == 0)
                                                            remaining |= 1 << ball;
                                                    }
                                                    // After a clean pot with mask bits in 1..10,
                                                    // ballOnMask becomes bits 11..16 with flags
                                                    // 0x10000000 and 0x40000000 (0x5001F800); with no
                                                    // ball 1..10 left, the lowest remaining ball from 11
                                                    // up is the only legal one; otherwise bits 1..10 are
                                                    // on again with flag 0x20000000.
                                                    if (keepTurn && (mask & 0x7fe) != 0) {
                                                        ballOnMask = 0x1f800 | 0x10000000 | 0x40000000;
                                                    } else if ((remaining & 0x7fe) == 0) {
                                                        // Example: remaining holds 13..16, so 2048 shifts
                                                        // twice to bit 13; the shift counter stops the loop
                                                        // after 32 steps when nothing remains. Flag
                                                        // 0x10000000 is added only while countBallsLeft is
                                                        // positive.
                                                        int shift = 0;
                                                        ballOnMask = 2048;
                                                        for (; (ballOnMask & remaining) == 0 && shift < 32; shift++)
                                                            ballOnMask <<= 1;
                                                        if (countBallsLeft() > 0)
                                                            ballOnMask |= 0x10000000;
                                                    } else {
                                                        ballOnMask = 0x7fe | 0x20000000;
                                                    }
                                                    // Clear the nomination and target before the next
                                                    // shot; a foul message opens menu 32 (194) or 33
                                                    // (195) only when the player now at the table is
                                                    // below humanCount.
                                                    setNominated(-1);
                                                    if (turnMessage != -1 && currentPlayer < humanCount) {
                                                        if (turnMessage != 195) {
                                                            if (turnMessage == 194)
                                                                openMenu(32);
                                                        } else {
                                                            openMenu(33);
                                                        }
                                                    }
                                                    selectTarget(-1);
                                                    break;
                                                }
                                                case 3:
                                                    // A challenge is one shot: the balls' resting
                                                    // places join the log, the judge reads it (2
                                                    // solved, which unlocks the next stage) and the
                                                    // challenge ends.
                                                    for (int i = 0; i < ballCount; i++)
                                                        screenManager.addAnchorCommand(i, balls[i].position);
                                                    if (screenManager.evaluateSolution(GameLevel.commandCount, GameLevel.commandBuffer) == 2) {
                                                        GameLevel.levelUnlocked[challengeIndex + 1] = true;
                                                        SaveManager.save();
                                                    }
                                                    endMatch(false, false);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (breakShot)
                                                breakShot = false;
                                            // resumePlay follows every settled shot unless the
                                            // menu phase was entered meanwhile.
                                            if (phase != 11)
                                                resumePlay();
                                        }
                                    } else if (phase != 3) {
                                        // In phase 0 under flag 0x40000000, a ball above 10 found
                                        // at the cue-ball position is nominated automatically:
                                        // 1342177280 is 0x40000000 | 0x10000000, plus that ball's
                                        // bit; otherwise 1342306304, the same flags with bits
                                        // 11..16.
                                        if (phase == 0 && (ballOnMask & 0x40000000) != 0) {
                                            int struck = findAimedBall(TableRenderer.cueVector);
                                            if (struck > 10) {
                                                nominatedBall = -1;
                                                setNominated(struck - 9);
                                                ballOnMask = 1342177280;
                                                ballOnMask |= 1 << struck;
                                            } else {
                                                ballOnMask = 1342306304;
                                            }
                                        }
                                    } else {
                                        // Example: barStart 10, barEnd 90 and cuePower 400
                                        // give length 80 * 400 / 800 = 40 and alpha 255 * 400 /
                                        // 800 = 127.
                                        powerBarLength = (barEnd - barStart) * cuePower / 800;
                                        powerBarAlpha = 255 * cuePower / 800;
                                        if (powerBarAlpha > 255)
                                            powerBarAlpha = 255;
                                    }
                                    // Frame and match results are decided only while the frame is
                                    // in play.
                                    if (frameState == 1) {
                                        int newState;
                                        matchResult: {
                                            // Runs when the table has settled outside phase 5, or
                                            // when a result is forced; newState starts at 1 and
                                            // stays 1 unless something ends the frame.
                                            if (simulationResult == 0 && phase != 5 || forceWin || forceLoss) {
                                                int leader = -1;
                                                newState = frameState;
                                                if (newState == 1) {
                                                    if (!forceWin) {
                                                        if (forceLoss)
                                                            newState = 4;
                                                    } else {
                                                        newState = 3;
                                                    }
                                                    if (gameMode != 4) {
                                                        framesInMatch = Bracket.framesPerRound[currentRound];
                                                    } else {
                                                        framesInMatch = 1;
                                                    }
                                                    // A forced result first checks whether either side
                                                    // is out of reach, e.g. framesInMatch 5 at 1-3
                                                    // leaves 1 frame and 1 + 1 < 3 gives state 6; visit
                                                    // counters and force flags are then cleared.
                                                    if (forceWin || forceLoss) {
                                                        int framesLeft = framesInMatch - (framesWon[0] + framesWon[1]);
                                                        if (framesWon[0] + framesLeft < framesWon[1]) {
                                                            newState = 6;
                                                            frameNumber = 0;
                                                        }
                                                        if (framesWon[1] + framesLeft < framesWon[0]) {
                                                            newState = 5;
                                                            frameNumber = 0;
                                                        }
                                                        turnScore = 0;
                                                        pottedInTurn = 0;
                                                        forceLoss = false;
                                                        forceWin = false;
                                                    }
                                                    // Concession check, lead being player 0's score
                                                    // minus player 1's: leader becomes 0 when player 1
                                                    // leads by more than pointsLeft + 4, and 1 when
                                                    // player 0 leads by more than pointsLeft + 11; e.g.
                                                    // 60 to 20 with 27 left gives 40 > 38, so 1. If
                                                    // leader is currentPlayer and at or above
                                                    // humanCount, message 65 shows and the state becomes
                                                    // 3.
                                                    if (countBallsLeft() >= 1) {
                                                        int pointsLeft = remainingPoints();
                                                        int lead = scores[0] - scores[1];
                                                        if (lead <= 0) {
                                                            if (lead < 0 && -lead > pointsLeft + 4) {
                                                                leader = 0;
                                                            } else {
                                                                leader = -1;
                                                            }
                                                        } else if (lead > pointsLeft + 4 + 7) {
                                                            leader = 1;
                                                        } else {
                                                            leader = -1;
                                                        }
                                                        if (leader != -1 && currentPlayer >= humanCount && currentPlayer == leader) {
                                                            pushMessage(Util.formatIntArgs(65, new int[]{129 + (playerIds[currentPlayer] << 1) + 1}), 0, currentPlayer, -1);
                                                            newState = 3;
                                                        }
                                                    }
                                                    // With no balls left and nothing animating, a tie
                                                    // re-spots ball 0 and ball ballCount - 1 and play
                                                    // continues; otherwise the higher score takes the
                                                    // frame, 3 for player 0 and 4 for player 1.
                                                    if (countBallsLeft() < 1 && !isAnimating && gameMode != 3) {
                                                        if (scores[0] == scores[1]) {
                                                            // Tied frame: re-spot the last ball and decide who plays it.
                                                            respotBall(0);
                                                            respotBall(ballCount - 1);
                                                            breakState = 0;
                                                            // The low bit of the current time picks who plays
                                                            // the re-spotted ball, and ballOnMask allows only
                                                            // that ball, with flag 0x40000000.
                                                            if (((int) System.currentTimeMillis() & 1) == 0)
                                                                currentPlayer ^= 1;
                                                            ballOnMask = 0x40000000 | 1 << ballCount - 1;
                                                            pushMessage(Util.getText(66), 0, currentPlayer, -1);
                                                            newState = 1;
                                                        } else if (scores[0] > scores[1]) {
                                                            newState = 3;
                                                        } else {
                                                            newState = 4;
                                                        }
                                                    }
                                                }
                                                // A decided frame is booked once nothing animates or
                                                // a concession occurred: frameNumber and
                                                // breakingPlayer advance and the winner's framesWon
                                                // rises; gameMode 3 only clears the visit counters.
                                                if (newState != 1 && (!isAnimating || leader != -1)) {
                                                    if (gameMode != 3) {
                                                        fastMode = false;
                                                        frameNumber++;
                                                        breakingPlayer ^= 1;
                                                        if (newState != 3) {
                                                            if (newState == 4)
                                                                framesWon[1]++;
                                                        } else {
                                                            framesWon[0]++;
                                                        }
                                                        // Recomputed after booking: if player 1 can no
                                                        // longer be caught the state is 6 (in gameMode 4,
                                                        // message 50 and endMatch instead, with the state
                                                        // back at 1); if player 0 cannot be caught it is 5,
                                                        // or 9 in gameMode 4.
                                                        int framesLeft = framesInMatch - (framesWon[0] + framesWon[1]);
                                                        if (framesWon[0] + framesLeft < framesWon[1]) {
                                                            frameNumber = 0;
                                                            if (gameMode == 4) {
                                                                pushMessage(Util.getText(50), 0, -1, -1);
                                                                endMatch(true, false);
                                                                newState = 1;
                                                                break matchResult;
                                                            }
                                                            newState = 6;
                                                        }
                                                        if (framesWon[1] + framesLeft < framesWon[0]) {
                                                            frameNumber = 0;
                                                            if (gameMode == 4) {
                                                                newState = 9;
                                                            } else {
                                                                newState = 5;
                                                            }
                                                        }
                                                    } else {
                                                        turnScore = 0;
                                                        pottedInTurn = 0;
                                                    }
                                                }
                                            } else {
                                                newState = frameState;
                                            }
                                        }
                                        frameState = newState;
                                    }
                                    // Result messages wait until nothing animates; states 3 and 5
                                    // also add this frame's scores to totalScores.
                                    if (frameState != 1 && !isAnimating) {
                                        String message = null;
                                        switch (frameState) {
                                            case 3:
                                                totalScores[0] += scores[0];
                                                totalScores[1] += scores[1];
                                                message = Util.getText(48);
                                                break;
                                            case 4:
                                                message = Util.getText(49);
                                                break;
                                            case 5:
                                                totalScores[0] += scores[0];
                                                totalScores[1] += scores[1];
                                                message = Util.getText(46);
                                                break;
                                            case 6:
                                                message = Util.getText(47);
                                                break;
                                            case 20:
                                                message = Util.getText(63);
                                                break;
                                            case 9:
                                                // Set B won (9 replaces 5): the next stage is
                                                // unlocked and saved, and the challenge ends.
                                                GameLevel.stageCleared[challengeIndex + 1] = true;
                                                SaveManager.save();
                                                endMatch(false, false);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (message != null)
                                            pushMessage(message, 8, -1, -1);
                                    }
                                    // A pending menu request opens menu 21 after the result
                                    // handling.
                                    if (pauseRequested)
                                        openMenu(21);
                                    result = 1;
                                } else {
                                    // While a debug mode is active, play and results are skipped
                                    // and phase 8 is entered, unless already there or the mode is
                                    // 6.
                                    if (phase != 8 && activeDebugMode != 6)
                                        setPhase(8);
                                    result = 1;
                                }
                            } else {
                                // Menu input: the back flag gives -7, fireKeyPressed or bit 0x20 or
                                // 0x8000 gives 32, then bits 4/0x1000 give 4, 2/0x800 give 2,
                                // 8/0x2000 give 8 and 0x10/0x4000 give 16, the first match
                                // winning.
                                int menuKey = 0;
                                if (!backPressed) {
                                    if (!fireKeyPressed) {
                                        int keys = buttons;
                                        if ((keys & 0x20) == 0 && (keys & 0x8000) == 0) {
                                            if ((keys & 4) == 0 && (keys & 0x1000) == 0) {
                                                if ((keys & 2) == 0 && (keys & 0x800) == 0) {
                                                    if ((keys & 8) == 0 && (keys & 0x2000) == 0) {
                                                        if ((keys & 0x10) != 0 || (keys & 0x4000) != 0)
                                                            menuKey = 16;
                                                    } else {
                                                        menuKey = 8;
                                                    }
                                                } else {
                                                    menuKey = 2;
                                                }
                                            } else {
                                                menuKey = 4;
                                            }
                                        } else {
                                            menuKey = 32;
                                        }
                                    } else {
                                        menuKey = 32;
                                    }
                                } else {
                                    menuKey = -7;
                                }
                                // Both one-shot flags are cleared after reading so each acts for a
                                // single frame.
                                if (backPressed)
                                    backPressed = false;
                                if (fireKeyPressed)
                                    fireKeyPressed = false;
                                // A key only counts on the frame it changes.
                                if (menuKey != lastMenuKey) {
                                    // menuKey 4 moves the cursor forward and 2 back; the range
                                    // clamp comes after the menu switch.
                                    if (menuKey != 4) {
                                        if (menuKey == 2)
                                            menuCursor--;
                                    } else {
                                        menuCursor++;
                                    }
                                    lastMenuKey = menuKey;
                                } else {
                                    lastMenuKey = menuKey;
                                    menuKey = 0;
                                }
                                // menuType picks the handler; menuKey is 0 here unless the key
                                // changed this frame.
                                switch (menuType) {
                                    case 21:
                                        switch (menuKey) {
                                            case 32:
                                                // Items under the cursor: 14 shows the first queued
                                                // message and returns, 15 opens menu 22, 30 and 31
                                                // flip sound, 34 returns, 125 goes to the title, 127
                                                // ends the match, 200 shows text 214 unless
                                                // containsCode(9, -1) and returns.
                                                switch (menuItems[menuCursor]) {
                                                    case 14:
                                                        new String();
                                                        pushMessage(Util.getText(messageIds[0]), -1, -1, -1);
                                                        setPhase(returnPhase);
                                                        break;
                                                    case 15:
                                                        result = 1;
                                                        openMenu(22);
                                                        break frame;
                                                    case 30:
                                                        // The item id is swapped so the slot follows the
                                                        // sound setting; only turning sound on (31) plays a
                                                        // sound.
                                                        GameLevel.sfxOn = !GameLevel.sfxOn;
                                                        menuItems[menuCursor] = 31;
                                                        break;
                                                    case 31:
                                                        GameLevel.sfxOn = !GameLevel.sfxOn;
                                                        menuItems[menuCursor] = 30;
                                                        soundPlayer.play(0);
                                                        break;
                                                    case 34:
                                                        result = 1;
                                                        setPhase(returnPhase);
                                                        break frame;
                                                    case 125:
                                                        returnToTitle();
                                                        result = 1;
                                                        break frame;
                                                    case 127:
                                                        endMatch(true, false);
                                                        break;
                                                    case 200:
                                                        if (!containsCode(9, -1))
                                                            pushMessage(Util.getText(214), 9, -1, -1);
                                                        setPhase(returnPhase);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Menu 22: item 18 calls confirmExit, any other item returns
                                    // to menu 21.
                                    case 22:
                                        if (menuKey == 32) {
                                            if (menuItems[menuCursor] == 18) {
                                                confirmExit();
                                                result = 1;
                                                break frame;
                                            }
                                            result = 1;
                                            openMenu(21);
                                            break frame;
                                        }
                                        break;
                                    // Menu 23 releases resources, asks for garbage collection,
                                    // resets the menu to 21 and sends result 0 to setScreen.
                                    case 23: {
                                        releaseResources();
                                        System.gc();
                                        menuType = 21;
                                        result = 0;
                                        break frame;
                                    }
                                    // Menu 25 resumes play on select.
                                    case 25:
                                        switch (menuKey) {
                                            case 32:
                                                resumePlay();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 28:
                                        // Menu 28 only accumulates idleTime.
                                        idleTime += this.frameTimeMs;
                                        if (idleTime <= 120000 && menuKey == -7) {}
                                        break;
                                    case 31:
                                        if (0 != 0 || 0 != 0) {
                                            timers[7] += this.frameTimeMs;
                                            if (0 != 0 && timers[7] >= 0) {
                                                resetTimer(7);
                                                helpScroll = 0;
                                            }
                                            if (0 != 0 && timers[7] >= 750) {
                                                resetTimer(7);
                                                helpPage = 0;
                                                helpScroll = 0;
                                            }
                                        }
                                        // Help: keys 2 and 4 scroll by three lines, 8 and 16
                                        // change page, select opens menu 25.
                                        switch (menuKey) {
                                            case 2:
                                                if (helpScroll < 0)
                                                    helpScroll += 3 * Util.lineHeight;
                                                break;
                                            case 4:
                                                // Scroll stays between 0 and -(lines - visible) * 3
                                                // * lineHeight; e.g. 20 lines, 8 visible and
                                                // lineHeight 10 give a floor of -360, reached in 12
                                                // steps of 30.
                                                if (helpScroll > -(Bracket.counts[helpPage] - listRowLines) * 3 * Util.lineHeight)
                                                    helpScroll -= 3 * Util.lineHeight;
                                                break;
                                            case 8:
                                                if (helpPage > 0)
                                                    helpPage--;
                                                break;
                                            case 16:
                                                if (helpPage < currentRound)
                                                    helpPage++;
                                                break;
                                            case 32:
                                                openMenu(25);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Menu 32, opened for message 194: back hides or shows the
                                    // overlay, and select resumes on item 34 or hands the table to
                                    // the other player first on 204.
                                    case 32:
                                        switch (menuKey) {
                                            case -7:
                                                if (menuHidden) {
                                                    menuHidden = false;
                                                    Util.setSoftKeys(23, 205);
                                                    break;
                                                }
                                                menuHidden = true;
                                                Util.setSoftKeys(-1, 21);
                                                break;
                                            case 32:
                                                if (!menuHidden) {
                                                    switch (menuItems[menuCursor]) {
                                                        case 34:
                                                            resumePlay();
                                                            turnMessage = -1;
                                                            break;
                                                        case 204:
                                                            currentPlayer ^= 1;
                                                            resumePlay();
                                                            turnMessage = -1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Menu 33, opened for message 195: back toggles the overlay
                                    // the same way, item 34 resumes, and item 196 sets breakState
                                    // 0, swaps player, runs dismissMessage while messageCount is
                                    // positive, calls endMatch(false, true) and resumes.
                                    case 33:
                                        switch (menuKey) {
                                            case -7:
                                                if (!menuHidden) {
                                                    menuHidden = true;
                                                    Util.setSoftKeys(-1, 21);
                                                    break;
                                                }
                                                menuHidden = false;
                                                Util.setSoftKeys(23, 205);
                                                break;
                                            case 32:
                                                if (!menuHidden) {
                                                    switch (menuItems[menuCursor]) {
                                                        case 34:
                                                            resumePlay();
                                                            turnMessage = -1;
                                                            break;
                                                        case 196:
                                                            breakState = 0;
                                                            currentPlayer ^= 1;
                                                            while (messageCount > 0)
                                                                dismissMessage();
                                                            endMatch(false, true);
                                                            resumePlay();
                                                            turnMessage = -1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Clamp the cursor to 0..menuItemCount-1 after any move.
                                if (menuCursor >= 0) {
                                    if (menuCursor >= menuItemCount)
                                        menuCursor = menuItemCount - 1;
                                } else {
                                    menuCursor = 0;
                                }
                                result = 1;
                            }
                        } else {
                            WSC20082D.running = false;
                            result = 19;
                        }
                    }
                    // The frame result goes to setScreen, which may change appState; state 19 then
                    // loads screen 20, state 20 stops audio, resets and loads screen 19, and state
                    // 0 reloads the current screen.
                    setScreen(result);
                    switch (appState) {
                        case 19:
                            setScreen(0);
                            GameLevel.switchScreen(20, canvasWidth, canvasHeight);
                            break;
                        case 20:
                            setScreen(0);
                            soundPlayer.stopAll();
                            GameLevel.switchScreen(19, canvasWidth, canvasHeight);
                            break;
                        case 0:
                            GameLevel.switchScreen(GameLevel.currentScreen, canvasWidth, canvasHeight);
                            break;
                    }
                    break;
                }
                // appState 2 returns 0 without repainting or sleeping.
                case 2: {
                    return 0;
                }
                case 3:
                case 4:
                    setScreen(screenManager.handleInput());
                    break;
                case 5:
                case 6: {
                    // Tick screenManager and pass its screen code to setScreen.
                    setScreen(screenManager.handleInput());
                    break;
                }
                case 14: {
                    // Once the canvas is shown (Displayable.isShown) it switches to screen 0 and
                    // returns early; before that it repaints and paces like other frames.
                    if (this.isShown()) {
                        setScreen(0);
                        return 1;
                    }
                    break;
                }
                case 15: {
                    // setScreen(nextScreen) each frame, with no repaint or sleep.
                    setScreen(nextScreen);
                    return 1;
                }
                case 0: {
                    // Nothing happens until screenManager exists; display mode 8 also re-reads the
                    // canvas height every frame.
                    if (screenManager == null)
                        return 1;
                    // A pending scroll target is applied once and cleared.
                    if (pendingScreenKey != Integer.MAX_VALUE) {
                        GameLevel.processCommand(pendingScreenKey);
                        pendingScreenKey = Integer.MAX_VALUE;
                    }
                    // A requested resumeMusic runs once before the tick.
                    if (resumeMusicPending) {
                        resumeMusic();
                        resumeMusicPending = false;
                    }
                    setScreen(screenManager.handleInput());
                    // Returning 18 skips repaint and pacing when the tick moved to state 18.
                    if (appState == 18)
                        return 18;
                    break;
                }
                case 16: {
                    // With save data and a nonzero initState, switch to screen 0 and finish the
                    // frame normally; otherwise call refresh and return early.
                    if (hasSaveData && WSC20082D.initState != 0) {
                        setScreen(0);
                        break;
                    }
                    this.refresh();
                    return 1;
                }
                case 18: {
                    // State 18 switches to screen 0 once WSC20082D.needsSetup is true, returning 1
                    // without repainting either way.
                    if (WSC20082D.needsSetup) {
                        setScreen(0);
                        return 1;
                    }
                    return 1;
                }
            }
            // Pacing: the frame is stretched to about 83 ms, e.g. 30 ms of work sleeps 53 ms; an
            // overrun or a value above 1000 sleeps 5 ms.
            this.repaint();
            this.calcSpeed = (int) (System.currentTimeMillis() - this.lastTime);
            int fpsLimit = 83;
            int sleepMs = fpsLimit - this.calcSpeed;
            if (sleepMs < 5 || sleepMs > 1000)
                sleepMs = 5;
            if (sleepMs > 0)
                try {
                    Thread.sleep(sleepMs);
                } catch (Exception ignored) {
                }
            if (this.calcSpeed <= 0)
                this.calcSpeed = 1;
            // fps comes from the gap between frame starts, e.g. 83 ms gives 1000 / 84 = 11 and
            // moveSpeed 12 / 11 = 1; 50 ms gives 19 and 0, which the next play frame raises to 1.
            this.fps = 1000 / (this.frameTimeMs + 1);
            if (this.fps <= 0)
                this.fps = 1;
            moveSpeed = 12 / this.fps;
            return 1;
        } catch (Throwable t) {
            return 1;
        }
    }
}
