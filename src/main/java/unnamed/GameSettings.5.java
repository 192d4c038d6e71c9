/*
 * Advances the game canvas by one frame and returns a status code to its caller. It measures the
 * frame time, steps a small pulse counter, then consumes one buffered key code for hash-prefixed
 * code sequences and the debug modes they switch on. In appState 1 it either maps held keys to
 * input slots that drive the shot phases, resolves a settled shot into scores, fouls and the next
 * ball-on mask, decides frame and match results, or runs the pause menus; other app states mostly
 * tick activeBall. All state lives in static fields shared with the rest of the class, and each
 * frame ends with a repaint and a sleep that paces it near 83 ms.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.CommandListener;

// Per-frame update of the game canvas: frame timing, cheat codes, shot input, turn
// resolution, match results, in-game menus and frame pacing.
// Members used here and declared in other parts of this class:
//   private final int simulate(Particle[] balls, int count, boolean flag)
//   pushMessage(String, int, int, int), nudgeBall(int, int), endMatch(boolean, boolean)
//   resetTimer(int), public final void setScreen(int), private static boolean containsCode(int, int)
//   private static int findPocket(GameData), private void setPhase(int), private final void openMenu(int)
//   public static void nextFrame(), private static boolean isPositionFree(int), public final void refresh()
//   private final void respotBall(int), selectTarget(int), setNominated(int), playEffect(int)
//   advanceLap(), showTurnPrompt(), resetRaceState(), returnToTitle(), private void finishTurn()
//   private static void updateMenuInput(), private static void applyTuning(), confirmExit()
//   countBallsLeft(), remainingPoints(), private void resumePlay()
public final class GameSettings extends FullCanvas implements CommandListener {
    /**
     * Rows of four key codes. update compares the four codes typed after a leading '#' with rows 0
     * to 9 in order, column by column, and a row matching in all four columns becomes command
     * number i, so ten rows of at least four entries are read.
     */
    private static final int[][] blockShapes;
    /**
     * Entries 0 and 1 bound a run of text ids that debug mode 6 steps through: each press of key
     * code 53 adds one to itemCount until it equals entry 1, the next press wraps it to entry 0,
     * and the mode starts at entry 0.
     */
    private static final int[] fontWidths;
    /**
     * Indexed by aimDelta[currentPlayer]; column 2 multiplies the preview cue position step, e.g.
     * centerX 400 and a value of 3 give 400 + 400 / 20 * 3 = 460.
     */
    public static final int[][] unitStats;
    /**
     * Read only when ballOnMask has bit 0x10000000 but not 0x40000000: the target key then selects
     * ball selectionBase + 9 instead of cycling through a range.
     */
    private static int selectionBase;
    /**
     * Incremented once per in-match frame before input handling; update does not read it.
     */
    private static int elapsedTicks;
    /**
     * One-shot boolean read as the back signal: shot input turns it into cmd -1 and menu input
     * into menuKey -7, each clearing it; while the idle overlay is up it toggles hudMode instead.
     */
    private static boolean actionQueueCount;
    /**
     * One-shot flag that makes menu input report a select (menuKey 32) whatever keys are held;
     * cleared in the frame it is read.
     */
    private static boolean selectPressed;
    /**
     * While true the animation branch is bypassed and each frame ends by opening menu 21.
     */
    private static boolean menuRequested;
    /**
     * One bit per ball index pocketed by the shot being resolved. Bit 0 sets breakState to 0, bits
     * 1 to 10 add a point each on a clean pot, and bits 11 to 16 score ball - 9 and are considered
     * for re-spotting.
     */
    private static int pocketedMask;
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
    private static int replayStep;
    private static boolean skipTutorial;
    /**
     * Menu item 196 calls finishTurn again and again while this is above zero.
     */
    private static int pendingTurns;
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
    private static int lastScreen;
    /**
     * The last five key codes, oldest at index 0; five entries are read.
     */
    private static int[] counters;
    /**
     * Active debug mode picked by a code sequence, or -1 for none. While it is not -1, shot
     * resolution and result checks are skipped and phase 8 dispatches on it.
     */
    private static int enemyCount;
    /**
     * Key code waiting for the next frame, or Integer.MAX_VALUE for none. update copies it and
     * resets it before handling, so each stored key is processed once.
     */
    private static int bestTime2;
    /**
     * Text id displayed while debug mode 6 is active.
     */
    private static int itemCount;
    /**
     * Set from bit 2 of keyState in debug mode 1. It forces the frame-result check and gives the
     * frame to player 0 (state 3), then is cleared.
     */
    private static boolean forceWin;
    /**
     * Set from bit 4 of keyState in debug mode 1; gives the frame to player 1 (state 4) the same
     * way, unless forceWin is also set, which takes precedence.
     */
    private static boolean forceLoss;
    /**
     * Cycles 0, 1, 2, 3 and back to 0 each time code 4 is entered.
     */
    private static int bonusCount;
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
     */
    private static int moveSpeed;
    /**
     * Checked with WSC20082D.initState in appState 16 to decide whether to switch to screen 0.
     */
    private static boolean hasSaveData;
    private static int powerBarMin;
    private static int powerBarMax;
    /**
     * powerBarLength and powerBarAlpha are recomputed from centerX on each frame of phase 3.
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
    private static int arrowSize2;
    private static int pulseDirection;
    /**
     * Nine values, indexed by tuningIndex which wraps at 9, that debug mode 5 raises or lowers in
     * steps of 16; applyTuning runs only on a frame where one changed.
     */
    private static int[] tuningValues;
    private static int tuningIndex;
    /**
     * -1, or the text id recorded when a shot fouls: 194 if either foulCounts entry is nonzero,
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
    private static int nominatedPocket;
    /**
     * Entry 0 is a millisecond limit on timers[5] while animating, after which finishTurn runs
     * every frame; -1 disables it.
     */
    private static int[] tutorialLimits;
    /**
     * Entry 0 is compared with 6 and 7 to choose the tutorial handling during animation.
     */
    private static int[] tutorialSteps;
    /**
     * Cleared on any animating frame where buttonClicked is false; while set, a skip at tutorial
     * step 6 does not finish the turn.
     */
    private static boolean tutorialWaiting;
    private static int tutorialStage;
    private static boolean tutorialDone;
    /**
     * Besides closing the idle overlay, it ends the preview loop: if set before simulate returns
     * 0, the preview is marked not ready.
     */
    private static boolean buttonClicked;
    /**
     * Screen code passed to setScreen every frame while appState is 15.
     */
    private static int fadeLevel;
    /**
     * Selects which menu's key handling runs while phase is 11; 23 frees resources and falls back
     * to 21.
     */
    private static int menuScreen;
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
    /**
     * Item ids of the open menu. Sound items 30 and 31 are swapped in place when chosen, so each
     * choice flips the id stored in that slot.
     */
    private static int[] menuItems;
    /**
     * Help page index and scroll offset used by menu 31; the scroll stays between 0 and a negative
     * floor built from the page's line count minus helpVisibleLines.
     */
    private static int helpPage;
    private static int helpScroll;
    private static int helpVisibleLines;
    /**
     * Bit mask of held keys. Pairs of bits feed one slot, e.g. 0x8 or 0x2000 raise slot 16 and 0x2
     * or 0x800 raise slot 17; debug modes and menu input read it directly.
     */
    public static int keyState;
    /**
     * Pending scroll target; Integer.MAX_VALUE means none. appState 0 applies it once through
     * GameData.scrollTo.
     */
    public static int cameraY;
    /**
     * Plays sound 0 when menu item 31 switches sound back on.
     */
    public static GameData menuSound;
    /**
     * Players with an index below this read keys and get the shot preview; players at or above it
     * use moveType 1. Code 7 sets it to 2 and leaving mode 7 sets it to 1.
     */
    public static int humanCount;
    /**
     * Per-player index used for unitStats rows and for text id 129 + 2 * aimDelta + 1, e.g. 2
     * gives 134.
     */
    public static int[] aimDelta;
    /**
     * Frames in the match: GameData.frameCounts[matchLength], or 1 in gameMode 4; used to work out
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
    public static boolean turnFlag;
    /**
     * Number of balls passed to simulate; carCount - 1 is the ball re-spotted on a tied frame and
     * the wrap limit of debug mode 2.
     */
    public static int carCount;
    /**
     * Modes 0 and 1 get the shot-resolution rules below; 3 skips the idle overlay, preview, target
     * cycling, nomination and frame booking; 4 plays a single frame.
     */
    public static int gameMode;
    /**
     * 0 or 1; every turn change flips it with ^= 1.
     */
    public static int currentPlayer;
    public static int turnCount;
    public static int lastPlayer;
    /**
     * Flipped after every booked frame.
     */
    public static int breakingPlayer;
    public static int matchLength;
    /**
     * Two counters whose sum picks which message and menu follow a foul or a miss.
     */
    public static int[] foulCounts;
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
    public static WSC20082D midlet;
    public static GameData loader;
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
    public static Particle tempBall = new Particle();
    public static GameData tempVector = new GameData(false, false, false);
    /**
     * Its tick() returns the next screen code in appStates 0 and 3 to 6; appState 0 does nothing
     * while it is null.
     */
    public static GameData activeBall;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int tickCount;
    public static int scrollOffset;
    /**
     * Twenty input slots holding 0 or a level up to 255 for the current frame, rebuilt from
     * keyState every in-play frame.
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
    public static short[] moveIndex;
    /**
     * Phase 0 moves it coarsely with slots 16/18 (scaled by moveSpeed) and finely with slots 3/4;
     * the preview passes it to setupShot.
     */
    public static int fieldCount;
    /**
     * Kept between 2380 and 3000 by phase 0.
     */
    public static int cueDistance;
    /**
     * Shot sub-state: 0 adjusts fieldCount and cueDistance, 1 the offsets, 2 angleIndex, 3
     * centerX, 4 moves to 5, 5 runs simulate until it settles, 6 moves ball 0, 8 runs debug modes,
     * 9 picks a ball 11..16, 11 is the menu.
     */
    public static int phase;
    /**
     * Result of isPositionFree(0) after each cue-ball move in phase 6.
     */
    public static boolean cuePlacementValid;
    /**
     * Set in phase 3, moved 16 * moveSpeed per held frame and clamped to 16..800; drives the power
     * bar and the preview cue position.
     */
    public static int centerX;
    public static int depth;
    /**
     * Frame state: 1 while the frame is in play; 3 and 4 give the frame to player 0 or 1, 5 and 6
     * end the match for player 0 or 1, 9 replaces 5 in gameMode 4; other values only pick a
     * message.
     */
    public static int difficulty;
    /**
     * Toggled by back in menus 32 and 33; while true, select is ignored there.
     */
    public static boolean menuHidden;
    /**
     * Forces moveSpeed 8; cleared for moveType 0 players, on a turn change and when a frame is
     * booked.
     */
    public static boolean fastMode;
    /**
     * Entries read here: 3 caps ball 0's y, 4 is the placement radius in fixed point, 6 and 7 the
     * circle's centre.
     */
    public static int[] tableBounds;
    public static int[] scores;
    /**
     * Running totals; a frame's scores are added when the state is 3 or 5.
     */
    public static int[] totalScores;
    /**
     * Ball index checked against the ball-on mask when a shot resolves; -1 always counts as a
     * foul, and the index also sets how many points a pot or foul is worth.
     */
    public static int targetBall;
    /**
     * While true, shot keys are not turned into commands and the animation branch runs instead of
     * shot resolution.
     */
    public static boolean isAnimating;
    /**
     * Blocks all shot input while true.
     */
    public static boolean busy;
    /**
     * Ball index under the cursor for target cycling (1..10 or 11..16), nomination (11..16) and
     * debug mode 2.
     */
    public static int selectedIndex;
    /**
     * Millisecond counters: 3 is time since any slot was held, 5 and 6 run during animation, 7
     * belongs to help, 0 is set to 500 when the overlay opens.
     */
    public static int[] timers;
    /**
     * Milliseconds spent in menu 28.
     */
    public static int idleTime;
    /**
     * Idle overlay open; while true, shot input and preview are skipped.
     */
    public static boolean bonusActive;
    /**
     * When set, opens the idle overlay without waiting 5000 ms; cleared when the overlay is
     * closed.
     */
    public static boolean bannerWidth;
    /**
     * 0 or 1, toggled while the overlay is up; 0 shows text 208 and 1 text 207.
     */
    public static int hudMode;
    /**
     * Top-level state dispatched by update; 1 is play.
     */
    public static int appState;
    /**
     * One-shot: in appState 0 it triggers nextFrame once.
     */
    public static boolean exitRequested;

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
        arrowSize2 += pulsePhase;
        // Until the loader reports loaded, only a repaint is requested: no input, no state
        // handling and no pacing sleep.
        if (!loader.loaded) {
            this.repaint();
            return 1;
        }
        // The key is copied and the slot reset before any handling, so the same stored key is
        // never processed twice.
        if (bestTime2 != Integer.MAX_VALUE) {
            int key = bestTime2;
            bestTime2 = Integer.MAX_VALUE;
            // Only debug mode 6 reacts to a single key: code 53 moves to the next text id, calls
            // finishTurn and pushes that text.
            switch (enemyCount) {
                case 6:
                    if (key == 53) {
                        if (itemCount >= fontWidths[1]) {
                            if (itemCount == fontWidths[1])
                                itemCount = fontWidths[0];
                        } else {
                            ++itemCount;
                        }
                        finishTurn();
                        pushMessage(TextPager.getText(itemCount), 0, currentPlayer, -1);
                    }
                    break;
            }
            // Keep the last five key codes; a sequence starting with '#' is matched against the cheat table.
            int[] temp4 = new int[5];
            // Shift left by one through a temporary array, e.g. [a,b,c,d,e] plus key k becomes
            // [b,c,d,e,k].
            System.arraycopy(counters, 1, temp4, 0, 4);
            System.arraycopy(temp4, 0, counters, 0, 4);
            counters[4] = key;

            if (counters[0] == 35) {
                boolean match = false;
                int commandIdx = -1;
                int i = 0;
                // i moves to the next row on the first mismatching column; when column 3 also
                // matches, commandIdx takes i and the loop stops. If no row 0..9 matches, i
                // reaches 10 and commandIdx stays -1.
                while (!match && i < 10) {
                    int j = 0;
                    while (j < 4) {
                        if (counters[j + 1] != blockShapes[i][j]) {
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
                    // finishTurn and hides the guide and trace, every other mode returns to phase
                    // lastScreen.
                    if (enemyCount != -1) {
                        if (commandIdx == enemyCount) {
                            if (enemyCount == 7)
                                humanCount = 1;
                            if (enemyCount == 6) {
                                this.finishTurn();
                                Table.guideVisible = false;
                                Table.traceVisible = false;
                            } else {
                                this.setPhase(lastScreen);
                            }
                            enemyCount = -1;
                        }
                    } else {
                        // With no mode active, codes 1, 2, 3, 5, 6 and 7 act only when appState is
                        // not 0, while 0, 4 and 9 act in any state; codes 1, 2, 3 and 5 record the
                        // mode and open phase 8.
                        boolean state2 = appState != 0;
                        switch (commandIdx) {
                            case 9:
                                GameData.toggleDebug();
                                break;
                            case 0:
                                GameCore.cheatUnlock();
                                break;
                            case 1:
                                if (state2) {
                                    enemyCount = 1;
                                    setPhase(8);
                                }
                                break;
                            case 2:
                                if (state2) {
                                    enemyCount = 2;
                                    setPhase(8);
                                }
                                break;
                            case 3:
                                if (state2) {
                                    enemyCount = 3;
                                    setPhase(8);
                                }
                                break;
                            case 4:
                                ++bonusCount;
                                if (bonusCount > 3)
                                    bonusCount = 0;
                                break;
                            case 5:
                                if (state2) {
                                    enemyCount = 5;
                                    setPhase(8);
                                }
                                break;
                            case 6:
                                if (state2) {
                                    // Mode 6 starts at text fontWidths[0] and shows it at once.
                                    enemyCount = 6;
                                    itemCount = fontWidths[0];
                                    finishTurn();
                                    pushMessage(TextPager.getText(itemCount), 0, currentPlayer, -1);
                                }
                                break;
                            case 7:
                                if (state2)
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
                            if (difficulty == 1) {
                                // timers[3] is idle time: it grows by the frame time here and
                                // drops to 0 below when any slot is held.
                                timers[3] += this.frameTimeMs;
                                // Save last frame's levels and clear the slots before refilling
                                // them from keyState.
                                for (int i = 19; i >= 0; --i) {
                                    previousKeys[i] = keyDownFlags[i];
                                    keyDownFlags[i] = 0;
                                }
                                boolean inputLeft = (keyState & 0x8) != 0 || (keyState & 0x2000) != 0;
                                // Slots 16 and 18 ramp: each held frame adds 4 to moveIndex,
                                // capped at 255, so the level runs 4, 8, 12 and reaches 255 on the
                                // 64th frame; release resets it.
                                if (inputLeft) {
                                    moveIndex[16] += 4;
                                    comboCounter++;
                                    if (moveIndex[16] > 255) moveIndex[16] = 255;
                                    keyDownFlags[16] = (short) moveIndex[16];
                                } else {
                                    moveIndex[16] = 0;
                                }
                                if ((keyState & 0x10) != 0 || (keyState & 0x4000) != 0) {
                                    comboCounter++;
                                    moveIndex[18] += 4;
                                    if (moveIndex[18] > 255) moveIndex[18] = 255;
                                    keyDownFlags[18] = (short) moveIndex[18];
                                } else {
                                    moveIndex[18] = 0;
                                }
                                // The remaining slots are on or off: 255 while any of their bits
                                // is held.
                                if ((keyState & 0x2) != 0 || (keyState & 0x800) != 0)
                                    keyDownFlags[17] = 255;
                                if ((keyState & 0x4) != 0 || (keyState & 0x1000) != 0)
                                    keyDownFlags[19] = 255;
                                if ((keyState & 0x20) != 0)
                                    keyDownFlags[0] = 255;
                                if ((keyState & 0x40) != 0)
                                    keyDownFlags[1] = 255;
                                if ((keyState & 0x80) != 0)
                                    keyDownFlags[2] = 255;
                                if ((keyState & 0x100) != 0)
                                    keyDownFlags[3] = 255;
                                if ((keyState & 0x200) != 0)
                                    keyDownFlags[4] = 255;
                                if ((keyState & 0x10000) != 0)
                                    keyDownFlags[5] = 255;
                                if ((keyState & 0x20000) != 0)
                                    keyDownFlags[6] = 255;
                                if ((keyState & 0x400) != 0)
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
                                // (or bannerWidth) opens overlay 34; while open, the back flag
                                // toggles hudMode and a click closes it, calling updateMenuInput
                                // and zeroing timers 0 and 3.
                                if (gameMode != 3) {
                                    if (!isAnimating && !bonusActive && phase == 0 && (timers[3] >= 5000 || bannerWidth)) {
                                        bonusActive = true;
                                        timers[0] = 500;
                                        resetRaceState();
                                        TextPager.setOverlay(34, hudMode == 0 ? 208 : 207);
                                    }
                                    if (!isAnimating && phase != 11 && bonusActive) {
                                        if (actionQueueCount) {
                                            if (hudMode >= 1) {
                                                hudMode = 0;
                                            } else {
                                                hudMode++;
                                            }
                                            TextPager.setOverlay(34, hudMode == 0 ? 208 : 207);
                                        } else if (!actionQueueCount && buttonClicked) {
                                            bonusActive = false;
                                            bannerWidth = false;
                                            updateMenuInput();
                                            timers[3] = 0;
                                            timers[0] = 0;
                                        }
                                        resetRaceState();
                                    }
                                }
                                // Preview and shot commands run only while no overlay is open.
                                if (!bonusActive) {
                                    preview: {
                                        if (gameMode != 3) {
                                            // A preview is built once a player below humanCount
                                            // has idled 1000 ms in phase 0 or 3 and none is ready:
                                            // reset, place ballSet[0] from centerX and unitStats,
                                            // then simulate.
                                            if (!isAnimating && (phase == 0 || phase == 3) && timers[3] >= 1000
                                                    && !previewReady && currentPlayer < humanCount) {
                                                Table.resetPreview();
                                                advanceLap();
                                                int leftX = centerX + centerX / 20 * unitStats[aimDelta[currentPlayer]][2];  // vị trí 'bi trắng' ban đầu
                                                ballSet[0].setupShot(leftX, fieldCount, aimOffsetX, aimOffsetY, angleIndex);
                                                do {
                                                    // simulate is called on ballSet until it returns 0,
                                                    // which marks the preview ready and leaves the
                                                    // block; a set buttonClicked ends the loop with
                                                    // previewReady false.
                                                    if (simulate(ballSet, carCount, true) == 0) {
                                                        previewReady = true;
                                                        break preview;
                                                    }
                                                } while (!buttonClicked);
                                                previewReady = false;
                                            } else if (timers[3] < 1000 || (phase != 0 && phase != 3)) {
                                                previewReady = false;
                                            }
                                        }
                                    }
                                    // Commands are read when not busy and either idle, or
                                    // animating in phase 4 while containsCode(8, 0) is false, in
                                    // which case cmd stays 0.
                                    if (!busy && (!isAnimating || phase == 4 && !containsCode(8, 0))) {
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
                                            if (actionQueueCount) {
                                                actionQueueCount = false;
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
                                                    // 255 moves fieldCount by 1.
                                                    fieldCount += (keyDownFlags[16] - keyDownFlags[18]) * moveSpeed >> 1;
                                                    fieldCount += keyDownFlags[3] - keyDownFlags[4] >> 7;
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
                                                                // selectionBase + 9.
                                                                if (cmd == 4 && gameMode != 3) {
                                                                    int last = 10;
                                                                    int first = 1;
                                                                    if ((ballOnMask & 0x40000000) == 0) {
                                                                        if ((ballOnMask & 0x10000000) != 0) {
                                                                            selectTarget(selectionBase + 10 - 1);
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
                                                    if (cmd == -1 && breakState != 2 && TextPager.currentTextId == 21) {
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
                                                // Phase 3 moves centerX by moveSpeed << 4 per held
                                                // frame (48 at speed 3), clamping to 16..800 only on
                                                // a frame where it moved.
                                                int previousX = centerX;
                                                if (keyDownFlags[19] != 0)
                                                    centerX -= moveSpeed << 4;
                                                if (keyDownFlags[17] != 0)
                                                    centerX += moveSpeed << 4;
                                                if (previousX != centerX) {
                                                    if (centerX > 800)
                                                        centerX = 800;
                                                    if (centerX < 16)
                                                        centerX = 16;
                                                }
                                                // Confirming goes to nomination (phase 9) when flag
                                                // 0x40000000 is set, findPocket gives 10 or less for
                                                // the cue-ball position and nothing is nominated;
                                                // otherwise showTurnPrompt runs.
                                                if (cmd == 1 && centerX > 0) {
                                                    if (gameMode != 3 && (ballOnMask & 0x40000000) != 0
                                                            && findPocket(Table.cueBallPosition) <= 10
                                                            && nominatedPocket == -1) {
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
                                                    GameData position = balls[0].position;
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
                                                        // tableBounds[3] before the circle test.
                                                        balls[0].moveTo(position.x + dx, position.y + dy, position.z);
                                                        GameData placed = balls[0].position;
                                                        placed.z = 0;
                                                        if (placed.y > tableBounds[3])
                                                            placed.y = tableBounds[3];
                                                        // Keep the cue ball inside the placement circle.
                                                        int radius = TextPager.fromFixed(tableBounds[4]);
                                                        int radiusSquared = radius * radius;
                                                        GameData centre = new GameData(tableBounds[6], tableBounds[7], 0);
                                                        GameData offset = new GameData(false, false, false);
                                                        int px = TextPager.fromFixed(placed.x);
                                                        int py = TextPager.fromFixed(centre.y - placed.y);
                                                        // The test converts to whole units with fromFixed
                                                        // and compares placed.x squared plus the squared y
                                                        // gap to the centre with the radius squared; if
                                                        // outside, the offset between placed and centre is
                                                        // normalised, scaled to the radius and added to the
                                                        // centre, putting the ball on the circle's edge.
                                                        if (px * px + py * py > radiusSquared) {
                                                            placed.differenceTo(centre, offset);
                                                            offset.normalize();
                                                            offset.scale(tableBounds[4]);
                                                            centre.addTo(offset, placed);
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
                                            // keyState bits, so held keys repeat every frame: mode
                                            // 1 sets the force flags, 2 nudges a chosen ball, 3
                                            // edits player 0's score, 5 edits tuning values.
                                            case 8:
                                                switch (enemyCount) {
                                                    case 1:
                                                        if ((keyState & 2) != 0)
                                                            forceWin = true;
                                                        if ((keyState & 4) != 0)
                                                            forceLoss = true;
                                                        break;
                                                    case 2:
                                                        // cmd 1 and back step selectedIndex forward and
                                                        // backward over 0..carCount-1 with wrap-around; bits
                                                        // 8, 2, 16 and 4 nudge that ball in directions 0 to
                                                        // 3.
                                                        if (cmd == 1) {
                                                            selectedIndex++;
                                                            if (selectedIndex >= carCount)
                                                                selectedIndex = 0;
                                                        }
                                                        if (cmd == -1) {
                                                            selectedIndex--;
                                                            if (selectedIndex < 0)
                                                                selectedIndex = carCount - 1;
                                                        }
                                                        if ((keyState & 8) != 0)
                                                            nudgeBall(selectedIndex, 0);
                                                        if ((keyState & 2) != 0)
                                                            nudgeBall(selectedIndex, 1);
                                                        if ((keyState & 0x10) != 0)
                                                            nudgeBall(selectedIndex, 2);
                                                        if ((keyState & 4) != 0)
                                                            nudgeBall(selectedIndex, 3);
                                                        break;
                                                    case 3:
                                                        if ((keyState & 2) != 0)
                                                            scores[0] += 5;
                                                        if ((keyState & 4) != 0)
                                                            scores[0]--;
                                                        break;
                                                    case 5: {
                                                        boolean changed = false;
                                                        if ((keyState & 0x20) != 0) {
                                                            tuningIndex++;
                                                            if (tuningIndex >= 9)
                                                                tuningIndex = 0;
                                                        }
                                                        if ((keyState & 2) != 0) {
                                                            tuningValues[tuningIndex] += 16;
                                                            changed = true;
                                                        }
                                                        if ((keyState & 4) != 0) {
                                                            tuningValues[tuningIndex] -= 16;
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
                                                nominatedPocket = selectedIndex;
                                                setNominated(nominatedPocket - 9);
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
                                if (isAnimating && !menuRequested) {
                                    if (isAnimating && phase != 11) {
                                        // timers[5] times the animation; finishTurn runs once it
                                        // passes tutorialLimits[0] (unless that is -1) or whenever
                                        // skipTutorial is set.
                                        timers[5] += this.frameTimeMs;
                                        // At tutorial step 7, stage 0 clears overlay 34 and, after
                                        // 1000 ms on timers[6], finishes the turn and sets
                                        // tutorialDone.
                                        if (tutorialSteps[0] != 3 && tutorialSteps[0] == 7) {
                                            switch (tutorialStage) {
                                                case 0:
                                                    TextPager.setOverlay(34, -1);
                                                    timers[6] += this.frameTimeMs;
                                                    if (timers[6] > 1000) {
                                                        resetTimer(6);
                                                        finishTurn();
                                                        tutorialDone = true;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (timers[5] > tutorialLimits[0] && tutorialLimits[0] != -1 || skipTutorial)
                                            finishTurn();
                                        if (replayStep > 7)
                                            replayStep = 7;
                                        // A press on slot 19 scrolls text up and on 17 down; with
                                        // neither, a skip at step 6 finishes the turn unless
                                        // tutorialWaiting is set.
                                        if (keyPressedFlags[19] == 0) {
                                            if (keyPressedFlags[17] == 0) {
                                                if (skipTutorial && tutorialSteps[0] == 6 && !tutorialWaiting)
                                                    finishTurn();
                                            } else {
                                                TextPager.scrollDown();
                                            }
                                        } else {
                                            TextPager.scrollUp();
                                        }
                                        if (tutorialWaiting && !buttonClicked)
                                            tutorialWaiting = false;
                                    }
                                    result = 1;
                                } else if (enemyCount == -1) {
                                    if (phase == 5) {
                                        // Phase 5 advances the real balls through simulate each
                                        // frame; resolution happens on the frame it returns 0.
                                        simulationResult = simulate(balls, carCount, false);
                                        if (simulationResult == 0) {
                                            switch (gameMode) {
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
                                                    messageArgs[0] = 129 + aimDelta[currentPlayer] * 2 + 1;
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
                                                            messageArgs[0] = 129 + aimDelta[currentPlayer ^ 1] * 2 + 1;
                                                            if (turnScore > 0 && foulCounts[0] + foulCounts[1] > 0)
                                                                pushMessage(TextPager.format(72, new int[]{turnScore}), 0, currentPlayer, 3000);
                                                        } else {
                                                            playEffect(6);
                                                            if (foulCounts[0] + foulCounts[1] != 0) {
                                                                turnMessage = 194;
                                                            } else {
                                                                turnMessage = 195;
                                                            }
                                                            scores[currentPlayer ^ 1] += points;
                                                            pushMessage(TextPager.format(64, new int[]{points}), 0, currentPlayer, 3000);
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
                                                default:
                                                    break;
                                            }
                                            if (turnFlag)
                                                turnFlag = false;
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
                                            int pocket = findPocket(Table.cueBallPosition);
                                            if (pocket > 10) {
                                                nominatedPocket = -1;
                                                setNominated(pocket - 9);
                                                ballOnMask = 1342177280;
                                                ballOnMask |= 1 << pocket;
                                            } else {
                                                ballOnMask = 1342306304;
                                            }
                                        }
                                    } else {
                                        // Example: powerBarMin 10, powerBarMax 90 and centerX 400
                                        // give length 80 * 400 / 800 = 40 and alpha 255 * 400 /
                                        // 800 = 127.
                                        powerBarLength = (powerBarMax - powerBarMin) * centerX / 800;
                                        powerBarAlpha = 255 * centerX / 800;
                                        if (powerBarAlpha > 255)
                                            powerBarAlpha = 255;
                                    }
                                    // Frame and match results are decided only while the frame is
                                    // in play.
                                    if (difficulty == 1) {
                                        int newState;
                                        matchResult: {
                                            // Runs when the table has settled outside phase 5, or
                                            // when a result is forced; newState starts at 1 and
                                            // stays 1 unless something ends the frame.
                                            if (simulationResult == 0 && phase != 5 || forceWin || forceLoss) {
                                                int leader = -1;
                                                newState = difficulty;
                                                if (newState == 1) {
                                                    if (!forceWin) {
                                                        if (forceLoss)
                                                            newState = 4;
                                                    } else {
                                                        newState = 3;
                                                    }
                                                    if (gameMode != 4) {
                                                        framesInMatch = GameData.frameCounts[matchLength];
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
                                                            pushMessage(TextPager.format(65, new int[]{129 + (aimDelta[currentPlayer] << 1) + 1}), 0, currentPlayer, -1);
                                                            newState = 3;
                                                        }
                                                    }
                                                    // With no balls left and nothing animating, a tie
                                                    // re-spots ball 0 and ball carCount - 1 and play
                                                    // continues; otherwise the higher score takes the
                                                    // frame, 3 for player 0 and 4 for player 1.
                                                    if (countBallsLeft() < 1 && !isAnimating && gameMode != 3) {
                                                        if (scores[0] == scores[1]) {
                                                            // Tied frame: re-spot the last ball and decide who plays it.
                                                            respotBall(0);
                                                            respotBall(carCount - 1);
                                                            breakState = 0;
                                                            // The low bit of the current time picks who plays
                                                            // the re-spotted ball, and ballOnMask allows only
                                                            // that ball, with flag 0x40000000.
                                                            if (((int) System.currentTimeMillis() & 1) == 0)
                                                                currentPlayer ^= 1;
                                                            ballOnMask = 0x40000000 | 1 << carCount - 1;
                                                            pushMessage(TextPager.getText(66), 0, currentPlayer, -1);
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
                                                                pushMessage(TextPager.getText(50), 0, -1, -1);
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
                                                newState = difficulty;
                                            }
                                        }
                                        difficulty = newState;
                                    }
                                    // Result messages wait until nothing animates; states 3 and 5
                                    // also add this frame's scores to totalScores.
                                    if (difficulty != 1 && !isAnimating) {
                                        String message = null;
                                        switch (difficulty) {
                                            case 3:
                                                totalScores[0] += scores[0];
                                                totalScores[1] += scores[1];
                                                message = TextPager.getText(48);
                                                break;
                                            case 4:
                                                message = TextPager.getText(49);
                                                break;
                                            case 5:
                                                totalScores[0] += scores[0];
                                                totalScores[1] += scores[1];
                                                message = TextPager.getText(46);
                                                break;
                                            case 6:
                                                message = TextPager.getText(47);
                                                break;
                                            case 20:
                                                message = TextPager.getText(63);
                                                break;
                                            default:
                                                break;
                                        }
                                        if (message != null)
                                            pushMessage(message, 8, -1, -1);
                                    }
                                    // A pending menu request opens menu 21 after the result
                                    // handling.
                                    if (menuRequested)
                                        openMenu(21);
                                    result = 1;
                                } else {
                                    // While a debug mode is active, play and results are skipped
                                    // and phase 8 is entered, unless already there or the mode is
                                    // 6.
                                    if (phase != 8 && enemyCount != 6)
                                        setPhase(8);
                                    result = 1;
                                }
                            } else {
                                // Menu input: the back flag gives -7, selectPressed or bit 0x20 or
                                // 0x8000 gives 32, then bits 4/0x1000 give 4, 2/0x800 give 2,
                                // 8/0x2000 give 8 and 0x10/0x4000 give 16, the first match
                                // winning.
                                int menuKey = 0;
                                if (!actionQueueCount) {
                                    if (!selectPressed) {
                                        int keys = keyState;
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
                                if (actionQueueCount)
                                    actionQueueCount = false;
                                if (selectPressed)
                                    selectPressed = false;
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
                                // menuScreen picks the handler; menuKey is 0 here unless the key
                                // changed this frame.
                                switch (menuScreen) {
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
                                                        pushMessage(TextPager.getText(TextPager.messageIds[0]), -1, -1, -1);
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
                                                        GameData.soundEnabled = !GameData.soundEnabled;
                                                        menuItems[menuCursor] = 31;
                                                        break;
                                                    case 31:
                                                        GameData.soundEnabled = !GameData.soundEnabled;
                                                        menuItems[menuCursor] = 30;
                                                        menuSound.playSound(0);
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
                                                            pushMessage(TextPager.getText(214), 9, -1, -1);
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
                                        GameCore.releaseResources();
                                        System.gc();
                                        menuScreen = 21;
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
                                                    helpScroll += 3 * TextPager.lineHeight;
                                                break;
                                            case 4:
                                                // Scroll stays between 0 and -(lines - visible) * 3
                                                // * lineHeight; e.g. 20 lines, 8 visible and
                                                // lineHeight 10 give a floor of -360, reached in 12
                                                // steps of 30.
                                                if (helpScroll > -(GameData.helpLineCounts[helpPage] - helpVisibleLines) * 3 * TextPager.lineHeight)
                                                    helpScroll -= 3 * TextPager.lineHeight;
                                                break;
                                            case 8:
                                                if (helpPage > 0)
                                                    helpPage--;
                                                break;
                                            case 16:
                                                if (helpPage < matchLength)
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
                                                    TextPager.setOverlay(23, 205);
                                                    break;
                                                }
                                                menuHidden = true;
                                                TextPager.setOverlay(-1, 21);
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
                                    // 0, swaps player, runs finishTurn while pendingTurns is
                                    // positive, calls endMatch(false, true) and resumes.
                                    case 33:
                                        switch (menuKey) {
                                            case -7:
                                                if (!menuHidden) {
                                                    menuHidden = true;
                                                    TextPager.setOverlay(-1, 21);
                                                    break;
                                                }
                                                menuHidden = false;
                                                TextPager.setOverlay(23, 205);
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
                                                            while (pendingTurns > 0)
                                                                finishTurn();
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
                            GameData.loadScreen(20, canvasWidth, canvasHeight);
                            break;
                        case 20:
                            setScreen(0);
                            GameCore.audio.stopAll();
                            GameData.screenLoaded = false;
                            GameData.resetScreens();
                            GameData.loadScreen(19, canvasWidth, canvasHeight);
                            break;
                        case 0:
                            GameData.loadScreen(GameData.currentScreen, canvasWidth, canvasHeight);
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
                    setScreen(activeBall.tick());
                case 5:
                case 6: {
                    // Tick activeBall and pass its screen code to setScreen.
                    setScreen(activeBall.tick());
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
                    // setScreen(fadeLevel) each frame, with no repaint or sleep.
                    setScreen(fadeLevel);
                    return 1;
                }
                case 0: {
                    // Nothing happens until activeBall exists; display mode 8 also re-reads the
                    // canvas height every frame.
                    if (activeBall == null)
                        return 1;
                    if (GameData.displayMode == 8)
                        GameData.screenHeight = this.getHeight();
                    // A pending scroll target is applied once and cleared.
                    if (cameraY != Integer.MAX_VALUE) {
                        GameData.scrollTo(cameraY);
                        cameraY = Integer.MAX_VALUE;
                    }
                    // A requested nextFrame runs once before the tick.
                    if (exitRequested) {
                        nextFrame();
                        exitRequested = false;
                    }
                    setScreen(activeBall.tick());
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
