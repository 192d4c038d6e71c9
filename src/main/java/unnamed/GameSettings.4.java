/*
 * Runs the game canvas for a cue-ball table game with balls, six pockets and a cushion outline,
 * and holds almost all game state in shared static fields. Key presses set bits in buttons and a
 * few flags, and key releases clear the same bits. setupRace places the balls and builds the scene
 * object from them. findClosestCar turns a target ball into the aim angle fieldCount, which
 * findNearestWall then follows to find the first ball struck or the cushion point. setupMenu and
 * updateMenuInput choose dialog lines and soft key labels by phase and dialog type, while
 * updateScreenSize and drawProgressBar derive layout from the canvas size.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/** Game canvas: key handling, table and ball setup, aiming helpers and the loading bar. */
public final class GameSettings extends FullCanvas implements CommandListener {
    private static final int[] fontHeights;
    /**
     * Read in setupRace at ball number minus one, giving each racked ball's row: each row shifts x
     * back by half a ball width and y forward by about 0.87 of a ball width.
     */
    public static final int[] cosTable;
    /**
     * Read alongside cosTable in setupRace; each entry, times 1536 (two radii of 768), gives a
     * racked ball's column offset before the row shift.
     */
    public static final int[] frameDelays;
    /**
     * Written only by chooseMode, which derives it from moveFlags when passed -1.
     */
    private static int ballColorIndex;
    private static boolean backPressed;
    private static boolean fireKeyPressed;
    private static boolean pauseRequested;
    private static boolean isLevelClear;
    private static boolean gameReady;
    private static int crashMask;
    private static int cursorY;
    private static GameData currentMenu;
    private static int menuIndex;
    private static boolean autoAdvance;
    private static int levelIndex;
    private static int bestTime2;
    private static boolean firstRackFlag;
    private static boolean secondRackFlag;
    private static int barStart;
    private static int barEnd;
    /**
     * Holds the 25 cushion outline points built by buildTableGeometry; the last one repeats the
     * first, so the points close into 24 edges.
     */
    private static GameData[] cellTiles;
    /**
     * Entries 0 to 8 are read by buildTableGeometry as offsets for the outline, corner and side
     * pockets, and outlineExtent.
     */
    private static int[] tableDimensions;
    private static int dialogTextId;
    private static boolean fireHeld;
    private static int fadeTimer;
    private static int dialogSelection;
    private static int dialogItemCount;
    private static int dialogItemLines;
    private static int dialogLineCount;
    private static int[] dialogItems;
    private static int dialogTitleId;
    private static int listLevel;
    private static int listCursor;
    private static int listInnerWidth;
    private static int listRowLines;
    private static int listWidth;
    /**
     * One bit per key, set in keyPressed and cleared by the same mask in keyReleased; for example
     * digit key 2 (code 50) owns bit value 2 and the up key owns 0x800.
     */
    public static int buttons;
    public static int cameraY;
    public static int introTimer;
    public static int maxProgress;
    public static GameData cursor;
    public static int humanCount;
    public static int[] playerStats;
    public static boolean isMultiplayer;
    public static int carCount;
    public static int gameMode;
    public static int currentPlayer;
    public static int secondaryMode;
    public static int stageNumber;
    public static int[] lapTimes;
    public static int comboCounter;
    public static int moveFlags;
    public static WSC20082D midlet;
    public static GameData activeDialog;
    public static int tickCount;
    public static Particle[] units;
    public static Particle tempParticle = new Particle();
    public static GameData tempVector = new GameData(false, false, false);
    public static GameData activeBall;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int centerX;
    public static int centerY;
    /**
     * Cleared with keyPressedFlags from index 19 down to 0, so both arrays need at least 20
     * entries.
     */
    public static short[] keyDownFlags;
    public static short[] keyPressedFlags;
    public static int fieldCount;
    public static int phase;
    public static boolean repaintPending;
    public static int frameTick;
    public static boolean confirmPending;
    public static boolean skipRequested;
    public static int outlineExtent;
    /**
     * Pairs of x, y spot positions: entries 0 and 1 place ball 0, and entries 2 through 13 place
     * balls 11 to 16 in setupRace.
     */
    public static int[] boardSize;
    public static int arrowSize;
    /**
     * Aim marker that findNearestWall places at the cushion point or lifts to z 3840 when nothing
     * is struck.
     */
    public static Particle ghostKart;
    public static int difficulty2;
    public static int lapIndex;
    /**
     * Receives the cue ball's contact point from findNearestWall when a ball is struck.
     */
    public static GameData aimVec;
    public static int[] enemyY;
    public static int dataLength;
    public static int enemyKind;
    public static GameData[] enemySprites;
    public static GameData[] itemSprites;
    /**
     * Six pockets: indexes 0, 2, 3 and 5 are corners, and 1 and 4 are the side pockets on the x
     * axis.
     */
    public static GameData[] pockets;
    public static boolean actionPending;
    public static boolean dialogOpen;
    /**
     * Eight entries; clearTimer clears one or all of them.
     */
    public static int[] timers;
    public static int scrollOffset;
    public static boolean bonusActive;
    public static int hudMode;
    public static int appState;
    public static boolean isTextVisible;
    public static boolean exiting;
    public static boolean exitRequested;
    public static boolean isDragging;
    public static long keyGuardTime;
    private int barLeft;
    private int clipWidth;
    private int barTop;
    private int barBottom;
    private int dialogTimer;
    public int popupTop;
    public int popupWidth;

    // Builds the cushion outline points and the six pocket positions from the table dimensions
    private static void buildTableGeometry() {
        System.gc();
        // Points 0 to 5 trace one quarter of the outline from tableDimensions offsets; points 3
        // and 4 share an x, and point 5 sits 768 (the ball radius used throughout) below point 4.
        cellTiles[0] = new GameData(tableDimensions[0] - tableDimensions[3], tableDimensions[1], 0);
        cellTiles[1] = new GameData(cellTiles[0].x + tableDimensions[2], cellTiles[0].y + tableDimensions[2], 0);
        cellTiles[2] = new GameData(tableDimensions[0] + tableDimensions[2], cellTiles[0].y - tableDimensions[3] + tableDimensions[2], 0);
        cellTiles[3] = new GameData(tableDimensions[0], cellTiles[0].y - tableDimensions[3], 0);
        cellTiles[4] = new GameData(cellTiles[3].x, tableDimensions[4], 0);
        cellTiles[5] = new GameData(cellTiles[4].x + tableDimensions[2], cellTiles[4].y - 768, 0);
        // Points 6 to 11 replay points 5 back to 0 with y negated, mirroring the quarter across
        // the x axis; point 8 takes its y from point 3 rather than point 5.
        cellTiles[6] = new GameData(cellTiles[5].x, -cellTiles[5].y, 0);
        cellTiles[7] = new GameData(cellTiles[4].x, -cellTiles[4].y, 0);
        cellTiles[8] = new GameData(cellTiles[7].x, -cellTiles[3].y, 0);
        cellTiles[9] = new GameData(cellTiles[2].x, -cellTiles[2].y, 0);
        cellTiles[10] = new GameData(cellTiles[1].x, -cellTiles[1].y, 0);
        cellTiles[11] = new GameData(cellTiles[0].x, -cellTiles[0].y, 0);
        // Points 12 to 23 negate both coordinates of points 0 to 11, so the whole outline is
        // symmetric about both axes.
        cellTiles[12] = new GameData(-cellTiles[0].x, -cellTiles[0].y, 0);
        cellTiles[13] = new GameData(-cellTiles[1].x, -cellTiles[1].y, 0);
        cellTiles[14] = new GameData(-cellTiles[2].x, -cellTiles[2].y, 0);
        cellTiles[15] = new GameData(-cellTiles[3].x, -cellTiles[3].y, 0);
        cellTiles[16] = new GameData(-cellTiles[4].x, -cellTiles[4].y, 0);
        cellTiles[17] = new GameData(-cellTiles[5].x, -cellTiles[5].y, 0);
        cellTiles[18] = new GameData(-cellTiles[6].x, -cellTiles[6].y, 0);
        cellTiles[19] = new GameData(-cellTiles[7].x, -cellTiles[7].y, 0);
        cellTiles[20] = new GameData(-cellTiles[8].x, -cellTiles[8].y, 0);
        cellTiles[21] = new GameData(-cellTiles[9].x, -cellTiles[9].y, 0);
        cellTiles[22] = new GameData(-cellTiles[10].x, -cellTiles[10].y, 0);
        cellTiles[23] = new GameData(-cellTiles[11].x, -cellTiles[11].y, 0);
        // Repeats point 0 so the final edge closes the loop.
        cellTiles[24] = new GameData(cellTiles[0].x, cellTiles[0].y, 0);
        // Corner pockets sit at (±d5, ±d6) and side pockets at (±d7, 0), all at z -768, the same
        // height balls are placed at.
        pockets[0] = new GameData(-tableDimensions[5], -tableDimensions[6], -768);
        pockets[2] = new GameData(-tableDimensions[5], tableDimensions[6], -768);
        pockets[3] = new GameData(tableDimensions[5], -tableDimensions[6], -768);
        pockets[5] = new GameData(tableDimensions[5], tableDimensions[6], -768);
        pockets[1] = new GameData(-tableDimensions[7], 0, -768);
        pockets[4] = new GameData(tableDimensions[7], 0, -768);
        outlineExtent = tableDimensions[8];
        System.gc();
    }

    public static int[] getFontHeights() {
        return fontHeights;
    }

    public static final boolean isGameRunning() {
        return WSC20082D.isRunning(midlet);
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
    public static final void clearTimer(int index) {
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
     * Stores a ball color index; -1 derives it from moveFlags: with bit 28 set and bit 30 clear,
     * the lowest set bit k from bit 11 up gives k minus 9 (bit 11 gives 2, bit 13 gives 4, capped
     * at 32); with bit 28 clear it gives 1.
     */
    private static void chooseMode(int mode) {
        if (mode == -1) {
            if ((moveFlags & 0x40000000) == 0) {
                if ((moveFlags & 0x10000000) != 0) {
                    // first set bit from bit 11 upward selects the mode
                    int mask = 2048;
                    for (mode = 2; (moveFlags & mask) == 0 && mode < 32; mode++, mask <<= 1) {}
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
     * Counts balls 1 to carCount-1 whose weight bit 2 is clear; ball 0 is never counted.
     */
    private static int countFreeCars() {
        int count = 0;
        for (int index = carCount - 1; index > 0; index--) {
            if ((units[index].weight & 2) == 0) {
                count++;
            }
        }
        return count;
    }

    // Returns true if the given ball overlaps no other ball still on the table
    private static boolean isClearOf(int carId) {
        for (int index = carCount - 1; index >= 0; index--) {
            // Balls with weight bit 2 set and the ball itself are skipped, so only other balls
            // still in play can block the spot.
            if ((units[index].weight & 2) == 0 && index != carId && units[index].overlapsRadius(units[carId]) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scores the table into dataLength: 8 per remaining ball among 1 to 10 plus 27 if any remain;
     * for example 3 remaining gives 51. When none remain, each remaining ball 11 to 16 adds its
     * index minus 9, so balls 11 and 16 give 2 + 7 = 9.
     */
    private static int computeLayoutHeight() {
        int remaining = 0;
        for (int index = 10; index > 0; index--) {
            if ((units[index].weight & 2) == 0) {
                remaining++;
            }
        }
        int value = remaining * 8;
        if (value == 0) {
            for (int index = 11; index < 17; index++) {
                if ((units[index].weight & 2) == 0) {
                    value += index - 9;
                }
            }
        } else {
            value += 27;
        }
        dataLength = value;
        return value;
    }

    /**
     * Puts a ball back in play by clearing weight bit 2 and returning it to its spot at rest; only
     * ball 0 also has its motion zeroed. Ids 1 to 10 only get the bit cleared and keep their
     * position.
     */
    private static void resetCar(int carId) {
        units[carId].weight &= ~2;
        switch (carId) {
            case 0:
                units[0].setPosition(boardSize[0], boardSize[1], -768);
                units[0].setVelocity(0, 0, 0);
                units[0].setMotion(0, 0);
                return;
            case 11:
                units[11].setPosition(boardSize[2], boardSize[3], -768);
                units[11].setVelocity(0, 0, 0);
                return;
            case 12:
                units[12].setPosition(boardSize[4], boardSize[5], -768);
                units[12].setVelocity(0, 0, 0);
                return;
            case 13:
                units[13].setPosition(boardSize[6], boardSize[7], -768);
                units[13].setVelocity(0, 0, 0);
                return;
            case 14:
                units[14].setPosition(0, 0, -768);
                units[14].setVelocity(0, 0, 0);
                return;
            case 15:
                units[15].setPosition(0, boardSize[11], -768);
                units[15].setVelocity(0, 0, 0);
                break;
            case 16:
                units[16].setPosition(0, boardSize[13], -768);
                units[16].setVelocity(0, 0, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Resets ball 0 to its spot; in every game mode except 3 it also racks balls 1 to 10 and spots
     * balls 11 to 16, making carCount 17. In mode 3 carCount keeps its earlier value.
     */
    private static void setupRace() {
        enemyY[0] = 0;
        enemyY[1] = 0;
        units[0].setPosition(boardSize[0], boardSize[1], -768);
        units[0].setVelocity(0, 0, 0);
        units[0].setMotion(0, 0);
        units[0].radius = 768;
        units[0].setType(0);
        units[0].weight = 0;
        if (gameMode != 3) {
            int carId = 1;
            moveFlags = 536872958;
            // rack the ten object balls in a triangle
            for (; carId < 11; carId++) {
                // Example: with frameDelays entry 1 and cosTable entry 2, x = 1536 - 1536 = 0 and
                // y = boardSize[11] + 1536 + (2 * 1536 * 222 >> 8) = boardSize[11] + 1536 + 2664.
                units[carId].setPosition(1536 * frameDelays[carId - 1] - 768 * cosTable[carId - 1], boardSize[11] + 1536 + (cosTable[carId - 1] * 1536 * 222 >> 8), -768);
                units[carId].setVelocity(0, 0, 0);
                units[carId].radius = 768;
                units[carId].setType(1);
                units[carId].weight = 0;
            }
            // carId is 11 after the loop, so slot starts at 1 and ball 11 reads boardSize[2] and
            // [3], up to ball 16 reading [12] and [13].
            int slot = carId - 10;
            units[11].setType(2);
            units[12].setType(3);
            units[13].setType(4);
            units[14].setType(5);
            units[15].setType(6);
            units[16].setType(7);
            do {
                units[carId].setPosition(boardSize[slot << 1], boardSize[(slot << 1) + 1], -768);
                slot++;
                units[carId].setVelocity(0, 0, 0);
                units[carId].radius = 768;
                units[carId].weight = 0;
            } while (++carId < 17);
            carCount = 17;
        }
        // Built after positions are final, since it takes the units array holding the placed
        // balls.
        currentMenu = new GameData(carCount, 6, enemySprites, itemSprites, units, 768);
        enemyKind = -1;
        lapTimes[0] = 0;
        lapTimes[1] = 0;
        isMultiplayer = true;
        crashMask = 0;
        cursorY = 0;
        levelIndex = 0;
        // Runs last so it sees the moveFlags value set above.
        chooseMode(-1);
    }

    public static boolean setLevelClear(boolean value) {
        isLevelClear = value;
        return value;
    }

    public static int getRowTotal() {
        return arrowSize + 3;
    }

    // Finds the first ball hit along the aim line; without one, bounces the aim off the cushions
    private static int findNearestWall(GameData direction) {
        // hitIndex 0 means no ball found yet, because ball 0 is the cue ball and is never tested.
        int hitIndex = 0;
        int nearest = Integer.MAX_VALUE;
        // The direction components are treated as 8-bit fixed point: each product with them is
        // shifted right by 8.
        int dirX = TextRenderer.sinByAngle(fieldCount);
        int dirY = TextRenderer.cosQuarter(fieldCount);
        int index = carCount - 1;
        int hitDistSq = 0;
        int maxDistSq = 1536 * 1536;
        while (index >= 1) {
            int along;
            if ((units[index].weight & 2) == 0) {
                int dx = units[index].position.x - units[0].position.x;
                int dy = units[index].position.y - units[0].position.y;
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
            new GameData(false, false, false);
            ghostKart.radius = 768;
            GameData aim = new GameData(dirX, dirY, 0);
            aim.normalize();
            // Stretches the aim to a fixed length before bounceOffCushion computes where it meets
            // the outline.
            aim.scale(69867);
            GameData hit = bounceOffCushion(units[0].position, aim, false);
            if (hit != null) {
                ghostKart.position.set(hit);
                aim.normalize();
                ghostKart.velocity.set(aim);
                GameData ghostPosition = ghostKart.position;
                // A cushion point beyond ±11600 in x or ±24057 in y puts the marker at z 3840
                // instead of ball height.
                boolean outside = ghostPosition.x > 11600 || ghostPosition.x < -11600
                        || ghostPosition.y > 24057 || ghostPosition.y < -24057;
                if (!outside) {
                    ghostKart.position.z = -768;
                } else {
                    ghostKart.position.z = 3840;
                }
                direction.x = dirX;
                direction.y = dirY;
                direction.z = 0;
                direction.normalize();
                return -1;
            }
            // With no cushion point the marker goes to the origin at z 3840 and direction is left
            // unchanged.
            ghostKart.position.x = 0;
            ghostKart.position.y = 0;
            ghostKart.position.z = 3840;
            return -1;
        }
        // Backs off from the closest approach by the half chord, so the contact point is where the
        // two centers are exactly 1536 apart.
        int hitDistance = nearest - TextRenderer.fixedSqrt(maxDistSq - hitDistSq >> 8);
        int contactX = units[0].position.x + (dirX * hitDistance >> 8);
        int contactY = units[0].position.y + (dirY * hitDistance >> 8);
        // The direction from the contact point to the struck ball's center is the line the struck
        // ball will take.
        direction.x = units[hitIndex].position.x - contactX;
        direction.y = units[hitIndex].position.y - contactY;
        direction.z = 0;
        direction.normalize();
        aimVec.x = contactX;
        aimVec.y = contactY;
        return hitIndex;
    }

    // Points the aim angle at the given ball, or at the closest allowed one when -1
    private static int findClosestCar(int target) {
        int index = 0;
        GameData diff = new GameData(false, false, false);
        GameData from = new GameData(false, false, false);
        GameData to = new GameData(false, false, false);
        int last = 16;
        int best = Integer.MAX_VALUE;
        if (target == -1) {
            target = 0;
            // With moveFlags bit 29 clear the search covers balls 11 to 16, otherwise 1 to 10; a
            // ball must still be in play and have its own moveFlags bit set.
            if ((moveFlags & 0x20000000) == 0) {
                index = 11;
            } else {
                last = 10;
                index = 1;
            }
            for (; index <= last; index++) {
                if ((units[index].weight & 2) == 0 && (moveFlags & 1 << index) != 0) {
                    from.set(units[0].position);
                    // Coordinates are halved before squaring to keep the squared distances smaller
                    // in int.
                    from.x >>= 1;
                    from.y >>= 1;
                    to.set(units[index].position);
                    to.x >>= 1;
                    to.y >>= 1;
                    from.subtract(to, diff);
                    int distance = TextRenderer.fixedSqrt(diff.x * diff.x + diff.y * diff.y);
                    if (distance < best) {
                        target = index;
                        best = distance;
                    }
                }
            }
        }
        // When no candidate qualifies, target stays 0 and fieldCount keeps its previous value.
        if (target != 0) {
            from.set(units[0].position);
            from.x >>= 1;
            from.y >>= 1;
            to.set(units[target].position);
            to.x >>= 1;
            to.y >>= 1;
            from.subtract(to, diff);
            to.subtract(from, diff);
            // Sets the aim angle that findNearestWall reads.
            fieldCount = TextRenderer.atan2Fixed(diff.x, diff.y);
            return index;
        }
        return 0;
    }

    // Opens a dialog of the given type and lays out its title and item lines
    private final void setupMenu(int type) {
        int[] items = new int[8];
        int titleId = -1;
        int itemCount = 0;
        int itemLines = 0;
        pauseRequested = false;
        // The dialog type is kept in fadeTimer, which updateMenuInput reads to choose soft key
        // labels while phase is 11.
        fadeTimer = type;
        popupWidth = canvasWidth;
        changeState(11);
        // Held keys are cleared so a key down when the dialog opens does not act inside it.
        resetRaceState();
        dialogOpen = true;
        int lines = 0;
        switch (fadeTimer) {
            case 21:
                items[0] = 34;
                items[1] = 200;
                items[2] = 15;
                itemCount = 3;
                titleId = 17;
                TextRenderer.setOverlay(23, -1);
                break;
            case 22:
                itemCount = 2;
                items[0] = 18;
                items[1] = 19;
                titleId = 115;
                TextRenderer.setOverlay(23, -1);
                break;
            case 23:
                titleId = 123;
                introTimer = 0;
                TextRenderer.setOverlay(-1, -1);
                break;
            case 25:
                lines = 5;
                dialogTimer = 0;
                TextRenderer.setOverlay(34, -1);
                break;
            case 28:
                scrollOffset = 0;
                titleId = 123;
                TextRenderer.setOverlay(-1, 27);
                break;
            case 31:
                listLevel = stageNumber;
                listCursor = 0;
                listWidth = popupWidth;
                // The list body uses four fifths of the popup width.
                listInnerWidth = listWidth * 4 / 5;
                if (TextRenderer.hasSubtitles) {
                    lines = TextRenderer.lineCount(86 + (stageNumber - 1), 0) + 1;
                }
                // Screen lines left after the subtitle and two spare lines are split into three
                // equal rows; for example 208 px height at 16 px per line gives 13 lines, and with
                // no subtitle (13 - 2) / 3 = 3 rows, or 9 lines.
                listRowLines = (canvasHeight / TextRenderer.lineHeight - lines - 2) / 3;
                lines += listRowLines * 3;
                TextRenderer.setOverlay(34, -1);
                break;
            case 32:
                titleId = dialogTextId;
                items[0] = 34;
                items[1] = 204;
                itemCount = 2;
                TextRenderer.setOverlay(23, 205);
                break;
            case 33:
                itemCount = 2;
                titleId = dialogTextId;
                items[0] = 34;
                items[1] = 196;
                TextRenderer.setOverlay(23, 205);
                break;
            default:
                break;
        }
        int titleLines = 1;
        if (titleId != -1) {
            // The title takes one extra line beyond its wrapped text.
            titleLines = 1 + TextRenderer.lineCount(titleId, TextRenderer.wrapWidth);
            lines += titleLines;
        }
        for (int item = 0; item < itemCount; item++) {
            itemLines += TextRenderer.lineCount(items[item], TextRenderer.wrapWidth);
        }
        int total = lines + itemLines;
        // drop the title when everything does not fit on screen
        if (canvasHeight / TextRenderer.lineHeight - 3 < total && titleId != -1) {
            titleId = -1;
            total -= titleLines;
        }
        dialogTitleId = titleId;
        dialogLineCount = total;
        dialogItems = items;
        dialogItemCount = itemCount;
        dialogItemLines = itemLines;
        dialogSelection = 0;
        // Centers the popup vertically; 9 lines at 16 px with centerY 104 put its top at 32.
        popupTop = centerY - (dialogLineCount * TextRenderer.lineHeight >> 1);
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
            case 35:
                buttons &= ~0x10000;
                return;
            case 10:
            case 42:
                buttons &= ~0x20000;
                return;
            case 11:
                buttons &= ~0x40000;
                return;
            case 12:
                buttons &= ~0x80000;
                return;
            // Codes 48 to 57 are the digit keys 0 to 9; 35 and 42 are # and *.
            case 48:
                buttons &= ~0x400;
                return;
            case 49:
                buttons &= ~0x40;
                return;
            case 50:
                buttons &= ~2;
                return;
            case 51:
                buttons &= ~0x80;
                return;
            case 52:
                buttons &= ~8;
                return;
            case 53:
            case 16777215:
                buttons &= ~0x20;
                return;
            case 54:
                buttons &= ~0x10;
                break;
            case 55:
                buttons &= ~0x100;
                return;
            case 56:
                buttons &= ~4;
                return;
            case 57:
                buttons &= ~0x200;
                return;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        // Only key 5 clears the exiting state set in hideNotify; any other key falls through to
        // normal handling below.
        if (exiting && keyCode == 53) {
            exiting = false;
            WSC20082D.paused = false;
            if (GameData.active && appState != 1) {
                exitRequested = true;
                return;
            }
        } else if (appState != 16 && activeDialog.inputEnabled && 0 == 0 && !WSC20082D.paused) {
            fireHeld = true;
            // Keeps the raw key code before direction keys are remapped below.
            bestTime2 = keyCode;
            switch (keyCode) {
                case -7:
                    // Requests a skip only in phase 5 with no action pending and a current player
                    // index at or beyond humanCount.
                    if (phase == 5 && !actionPending && currentPlayer >= humanCount) {
                        skipRequested = true;
                    }
                    keyCode = -7;
                    backPressed = true;
                    break;
                case -6:
                    // The left soft key requests the pause menu only in open play with no dialog,
                    // no pending action and timer 0 idle; otherwise it confirms.
                    if (!dialogOpen && !actionPending && timers[0] == 0) {
                        pauseRequested = true;
                    } else {
                        autoAdvance = true;
                        fireKeyPressed = true;
                    }
                    keyCode = -6;
                    break;
                case -4:
                    // Direction keys are remapped to small codes (right 5, left 2, down 6, up 1),
                    // which are what cameraY receives below.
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
                case 35:
                    buttons |= 0x10000;
                    break;
                case 10:
                case 42:
                    buttons |= 0x20000;
                    break;
                case 11:
                    buttons |= 0x40000;
                    break;
                case 12:
                    buttons |= 0x80000;
                    break;
                case 48:
                    buttons |= 0x400;
                    break;
                case 49:
                    buttons |= 0x40;
                    break;
                case 50:
                    buttons |= 2;
                    break;
                case 51:
                    buttons |= 0x80;
                    break;
                case 52:
                    buttons |= 8;
                    break;
                case 53:
                    buttons |= 0x20;
                    autoAdvance = true;
                    break;
                case 54:
                    buttons |= 0x10;
                    break;
                case 55:
                    buttons |= 0x100;
                    break;
                case 56:
                    buttons |= 4;
                    break;
                case 57:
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
            if (!actionPending || phase == 11) {
                autoAdvance = false;
            }
            if (appState == 0) {
                // A drag blocks key steering for up to 1000 ms after keyGuardTime, then is
                // cancelled by the next key.
                if (isDragging && System.currentTimeMillis() - keyGuardTime > 1000) {
                    isDragging = false;
                }
                if (activeBall != null && !isDragging) {
                    cameraY = keyCode;
                }
            }
        }
    }

    // Sets the soft key labels for the current phase and dialog
    private static void updateMenuInput() {
        // During a bonus outside phase 11 the right label depends only on hudMode.
        if (!bonusActive || phase == 11) {
            if (actionPending && phase != 11) {
                TextRenderer.setOverlay(34, -1);
                return;
            }
            switch (phase) {
                case 0:
                    // Phase 0 on a turn with an index below humanCount shows the second label
                    // except in game modes 3 and 4 or when menuIndex is 2.
                    if (currentPlayer < humanCount) {
                        if (gameMode != 3 && gameMode != 4 && menuIndex != 2) {
                            TextRenderer.setOverlay(24, 21);
                            return;
                        }
                        TextRenderer.setOverlay(24, -1);
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 9:
                    TextRenderer.setOverlay(24, 21);
                    return;
                case 4:
                case 5:
                    if (currentPlayer >= humanCount) {
                        TextRenderer.setOverlay(24, 102);
                        return;
                    }
                    break;
                case 6:
                    TextRenderer.setOverlay(24, -1);
                    return;
                case 11:
                    switch (fadeTimer) {
                        case 21:
                        case 22:
                        case 26:
                        case 32:
                        case 33:
                            TextRenderer.setOverlay(23, -1);
                            return;
                        case 23:
                        case 24:
                            TextRenderer.setOverlay(-1, -1);
                            return;
                        case 25:
                            TextRenderer.setOverlay(34, -1);
                            return;
                        case 28:
                            TextRenderer.setOverlay(-1, 27);
                            return;
                        case 31:
                            TextRenderer.setOverlay(34, -1);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
            // Reached by phase 0 past humanCount and by phases 4 and 5 below humanCount.
            TextRenderer.setOverlay(24, -1);
            return;
        }
        if (hudMode == 0) {
            TextRenderer.setOverlay(34, 208);
            return;
        }
        TextRenderer.setOverlay(34, 207);
    }

    private final void tryUseItem(int index) {
        // Acts only on a turn with an index below humanCount, for items 0 to 9, and only when
        // containsCode(6, -1) returns false, so a message of code 6 is not pushed twice.
        if (currentPlayer < humanCount && index >= 0 && index < 10 && GameData.hasItems && GameData.itemFlags[index] && !containsCode(6, -1)) {
            pushMessage(TextRenderer.getText(51 + index), 6, currentPlayer, -1);
            // Clearing the flag makes each item usable once.
            GameData.itemFlags[index] = false;
        }
    }

    private static void advanceLap() {
        // The lap count moves only when isMultiplayer is false; setupRace sets it true.
        if (!isMultiplayer) {
            lapTimes[currentPlayer]++;
        }
        crashMask = 0;
        enemyKind = -1;
    }

    private static void releaseResources() {
        // gameReady makes repeat calls do nothing until it is set again.
        if (gameReady) {
            cellTiles = null;
            units = null;
            System.gc();
            gameReady = false;
        }
    }

    public static void pauseScene() {
        if (cursor != null) {
            cursor.pause();
        }
    }

    public static void updateScene() {
        // Any Throwable from the scene update is swallowed so the game loop keeps running.
        try {
            if (cursor != null && GameData.active && !WSC20082D.paused) {
                cursor.update();
            }
            return;
        } catch (Throwable ignored) {
            // playback errors are ignored
            return;
        }
    }

    private static void disposeScene() {
        // The scene is released only once a level clear has been flagged through setLevelClear.
        if (isLevelClear) {
            if (cursor != null) {
                cursor.release();
                cursor = null;
            }
            isLevelClear = false;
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
        pauseScene();
        WSC20082D.paused = true;
        if (appState == 1 && phase != 11) {
            // Leaving the screen mid-play, outside a dialog, queues the pause menu.
            pauseRequested = true;
        }
        confirmPending = false;
        // Clears held keys so none stay down after the interruption.
        resetRaceState();
    }

    private void nextFrame() {
        lapIndex++;
        // Once lapIndex reaches difficulty2 the final dialog opens; otherwise the rack flags reset
        // and the level restarts. Progress is saved in both cases.
        if (lapIndex >= difficulty2) {
            GameData.showDialog = false;
            setupMenu(20);
        } else {
            firstRackFlag = false;
            secondRackFlag = false;
            resetLevel(true, false);
        }
        GameCore.save();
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
        graphics.setClip(barLeft, barTop, clipWidth, barBottom);
        // The bar runs from a tenth of the width to the width minus that tenth, so the margins are
        // equal; clipWidth holds the right edge, not a width.
        barLeft = canvasWidth / 10;
        clipWidth = canvasWidth - barLeft;
        // The bar sits at 95 percent of the height and is 4 percent tall.
        barTop = canvasHeight * 95 / 100;
        barBottom = barTop + canvasHeight * 4 / 100;
        graphics.setColor(811858);
        graphics.fillRect(barLeft, barTop, clipWidth - barLeft, barBottom - barTop);
        // maxProgress must be nonzero; example: width 176 gives an edge at 17, a bar 142 wide and
        // 140 inside the border, so introTimer 50 of 100 fills 70 px.
        int filled = introTimer * (clipWidth - barLeft - 2) / maxProgress;
        graphics.setColor(10168874);
        graphics.fillRect(barLeft + 1, barTop + 1, filled, barBottom - (barTop + 2));
        // Restores the full-screen clip so later drawing is not cut to the bar.
        graphics.setClip(0, 0, canvasWidth, canvasHeight);
    }
}
