/*
 * Draws every screen of the game on a full-screen canvas and keeps most game state in static
 * fields that other classes read and write. paint checks appState, exiting and activeDialog.loaded
 * in turn to pick a blank, exit, loading or game frame. In a game frame, phase and several mode
 * fields choose which overlays go on top of the table that TableRenderer draws. bounceOffCushion
 * is a fixed-point collision step that clips a ball's move against the cushion polygon in
 * cellTiles. sendShot packs the current aim into GameCore.mainMenu and resets the level, and
 * refresh forces a synchronous repaint.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Because nearly all state is static, every instance and every other class share one copy, so a
 * second canvas would overwrite the first one's values.
 */
public final class GameSettings extends FullCanvas implements CommandListener {

    /**
     * Fill colours for the small ball icon in a game frame, indexed by ballColorIndex; index 0 is
     * never drawn because paint skips the icon when ballColorIndex is 0.
     */
    public static final int[] BALL_COLORS;
    private static int ballColorIndex;
    /**
     * paint returns from a game frame (appState 1) without drawing anything while this is false.
     */
    private static boolean gameReady;
    private static int bannerWidth;
    private static int panelTop;
    private static int comboDelta;
    private static int lives;
    private static boolean[] buttonPressed;
    private static int frameTimeMs;
    private static int framesPerSecond;
    private static int enemyCount;
    private static int bonusCount;
    private static int aimOffsetX;
    private static int aimOffsetY;
    private static int angleIndex;
    private static int barStart;
    private static int barEnd;
    private static int barWidth;
    private static int barAlpha;
    /**
     * Cushion polygon vertices; bounceOffCushion treats each entry and the next one as a segment,
     * so the last usable segment starts at length - 2.
     */
    private static GameData[] cellTiles;
    private static int[] boardSize;
    private static int cursorIndex;
    /**
     * Holds a copy of the last cushion hit point found by bounceOffCushion.
     */
    private static GameData cushionRayB;
    /**
     * After a bounce, holds the reflected velocity added to the hit point.
     */
    private static GameData bossSprite;
    private static int hitIndex;
    private static int[] bonusScores;
    private static int bannerState;
    private static boolean fadeOut;
    private static int fadeTimer;
    private static int highlightIndex;
    private static int introStep;
    private static int dragState;
    private static int endingStep;
    private static int[] menuItems;
    private static int bulletSpeed;
    private static int bulletTimer;
    private static int hitFlashTimer;
    private static int damageTimer;
    private static int penaltyCount;
    public static int introTimer;
    public static int maxProgress;
    public static int[] aimDelta;
    public static int gameMode;
    public static int cameraY2;
    public static int[] cursorCell;
    public static WSC20082D midlet;
    public static GameData activeDialog;
    public static int errorCode;
    public static Particle[] units;
    public static Particle[] ballSet;
    public static boolean isAnimating;
    public static Particle ballTemplate = new Particle();
    public static GameData defaultDialog = new GameData(false, false, false);
    public static GameData activeBall;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int centerX;
    public static int centerY;
    public static short[] angleTable;
    public static int phase;
    public static boolean hitFlag;
    public static int mouseY;
    public static boolean confirmPending;
    public static int arrowSize;
    public static int[] enemyY;
    public static int[] enemySpeed;
    public static boolean actionPending;
    public static int activeStage;
    public static int[] timers;
    public static int barHeight;
    public static int appState;
    public static boolean exiting;
    /**
     * barLeft, barTop and barBottom are read to place the white progress-bar fill one pixel inside
     * the frame that drawProgressBar draws.
     */
    private int barLeft;
    private int barTop;
    private int barBottom;
    /**
     * Vertical slide offset for the two icons of panel case 25; paint raises it by one per frame
     * until it reaches two line heights.
     */
    private int menuRow;
    public int cueY;
    public int cueSpin;
    /**
     * bestScore and bestCombo add up total game-frame milliseconds and frame count, and bestTime
     * and bestKills do the same for the overlay part only.
     */
    public long bestDistance;
    public int bestLevel;
    public long bestScore;
    public int bestCombo;
    public long bestTime;
    public int bestKills;

    // Moves pos by a scaled copy of vel; if that leaves the table, finds the first cushion segment
    // crossed, reflects vel off it and returns the hit point, else returns null.
    public static GameData bounceOffCushion(GameData pos, GameData vel, boolean useQuadrant) {
        // The scaled copy keeps the caller's vel unchanged until a hit is confirmed, so a move
        // that stays inside the table leaves vel untouched.
        GameData copy = new GameData(false, false, false);
        copy.set(vel);
        copy.scale(0x109);
        GameData delta = copy;
        int nx = pos.x + delta.x;
        int ny = pos.y + delta.y;
        // A cheap bounding-box test: segment tests run only when the end point lies outside these
        // limits, and otherwise null is returned at once.
        if (nx > 10832 || nx < -10832 || ny > 23289 || ny < -23289) {
            GameData hit = new GameData(false, false, false);
            GameData edgeA = new GameData(false, false, false);
            GameData edgeB = new GameData(false, false, false);
            // By default endIdx = length - 1, so the loop tests every segment from vertex 0 to the
            // last vertex.
            int endIdx = cellTiles.length - 1;
            int midIdx = cellTiles.length >> 1;
            int quarterIdx = cellTiles.length >> 2;
            GameData rayStart = new GameData(pos.x, pos.y, 0);
            GameData rayEnd = new GameData(nx, ny, 0);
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
                edgeA.set(cellTiles[startIdx]);
                edgeB.set(cellTiles[startIdx + 1]);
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
                cushionRayB.set(hit);
                edgeA.set(cellTiles[bestIdx]);
                edgeB.set(cellTiles[bestIdx + 1]);
                GameData edgeVec = new GameData(false, false, false);
                edgeA.cross(edgeB, edgeVec);
                GameData edgeVec2 = edgeVec;
                GameData normal = new GameData(false, false, false);
                new GameData(false, false, false);
                new GameData(false, false, false);
                // Rotating edgeVec by 90 degrees gives a vector across the cushion edge; after
                // normalize it serves as the normal.
                normal.x = -edgeVec2.y;
                normal.y = edgeVec2.x;
                normal.normalize();
                // Scales the normal by twice the velocity-normal dot product (shifted right 8).
                // vel is changed in place through addTo, so the caller sees the bounced velocity.
                normal.scale(((vel.x * normal.x + vel.y * normal.y) >> 8) << 1);
                vel.addTo(normal);
                bossSprite.set(vel);
                bossSprite.add(cushionRayB);
                return hit;
            }
        }
        return null;
    }

    /**
     * Resets the per-instance counters, then stores app in the static midlet field, so the most
     * recently built canvas's midlet is the one all code sees. bestCombo and bestKills start at 1
     * while their millisecond totals start at 0.
     */
    public GameSettings(boolean restored, WSC20082D app) {
        this();
        cueY = 0;
        cueSpin = 0;
        bestDistance = 0L;
        bestLevel = 0;
        bestScore = 0L;
        bestCombo = 1;
        bestTime = 0L;
        bestKills = 1;
        menuRow = 0;
        midlet = app;
        updateScreenSize();
    }

    /**
     * Commands sent to this canvas are ignored.
     */
    @Override
    public final void commandAction(Command commandAction, Displayable unused) {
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
                            GameData scratchGameData = new GameData(false, false, false);
                            Particle particle = new Particle();
                            particle.radius = 768;
                            // mouseY is refreshed from findNearestWall every frame except in phase
                            // 5.
                            if (phase != 5) {
                                mouseY = findNearestWall(TableRenderer.scratchB);
                            }
                            TableRenderer.render(graphics, redrawAll, phase);
                            overlay:
                            if ((phase != 5 || actionPending) && TableRenderer.tableDirty && TableRenderer.tableDrawn) {
                                long frameStartMs = System.currentTimeMillis();
                                GameData tmp = new GameData(false, false, false);
                                // Phase 11 draws a boxed panel endingStep text rows tall starting
                                // at cueY, unless a confirmation is pending. In that case the
                                // phase-specific widgets below are drawn instead.
                                if (phase == 11 && !confirmPending) {
                                    int cueTop = cueY;
                                    int rowHeight = TextPager.lineHeight;
                                    graphics.setColor(16777215);
                                    graphics.drawRect(0, cueTop - 2, canvasWidth, endingStep * TextPager.lineHeight + 2);
                                    graphics.setColor(811858);
                                    graphics.fillRect(1, cueTop - 1, canvasWidth - 2, endingStep * TextPager.lineHeight + 1);
                                    int rowEnd = cueTop + endingStep * TextPager.lineHeight;
                                    // A bulletSpeed of -1 means the panel has no title line.
                                    if (bulletSpeed != -1) {
                                        TextPager.drawTextAt(graphics, bulletSpeed, centerX, cueY, 1);
                                    }
                                    // fadeTimer chooses what the panel body shows; values without
                                    // a case leave only the title and the item list.
                                    switch (fadeTimer) {
                                        case 22:
                                            TextPager.drawTextAt(graphics, 115, centerX, cueTop, 1);
                                            break;
                                        case 23:
                                            drawProgressBar(graphics);
                                            // The fill width is introTimer's share of 70% of the
                                            // canvas width. For example, width 176 gives 123 px at
                                            // full, and introTimer 50 of maxProgress 100 gives 61
                                            // px. A maxProgress of 0 throws and the frame is
                                            // dropped by the catch.
                                            int barW = introTimer * (canvasWidth * 70 / 100) / maxProgress;
                                            graphics.setColor(16777215);
                                            graphics.fillRect(barLeft + 1, barTop + 1, barW, barBottom - (barTop + 2));
                                            break;
                                        case 25:
                                            TextPager.drawTextAt(graphics, 42, centerX, centerY, 3);
                                            int rowY = centerY - (TextPager.lineHeight >> 1);
                                            // Glyph ids come from the two aim values, for example
                                            // aimDelta[0] = 2 gives 0x81 + 5 = 0x86.
                                            int iconA = 0x81 + aimDelta[0] * 2 + 1;
                                            int iconB = 0x81 + aimDelta[1] * 2 + 1;
                                            int iconAX = (centerX >> 1) - (TextPager.getGlyphWidth(iconA) >> 1);
                                            // Each icon is clipped to a three-line band on its own
                                            // side of the centre row. Because menuRow grows each
                                            // frame, they slide in opposite directions across
                                            // successive repaints.
                                            graphics.setClip(0, rowY + TextPager.lineHeight, canvasWidth, TextPager.lineHeight * 3);
                                            TextPager.drawTextAt(graphics, iconA, iconAX, rowY + menuRow, 0);
                                            int iconBX = centerX + (centerX >> 1) - (TextPager.getGlyphWidth(iconB) >> 1);
                                            int row2Y = centerY - (TextPager.lineHeight >> 1);
                                            graphics.setClip(0, row2Y - TextPager.lineHeight * 3, canvasWidth, TextPager.lineHeight * 3);
                                            TextPager.drawTextAt(graphics, iconB, iconBX, row2Y - menuRow, 0);
                                            // The clip is restored to the full canvas so later
                                            // drawing is not cut off.
                                            graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                            if (menuRow < TextPager.lineHeight << 1) {
                                                menuRow++;
                                            }
                                            break;
                                        case 28:
                                            drawProgressBar(graphics);
                                            barW = introTimer * (canvasWidth * 70 / 100) / maxProgress;
                                            graphics.setColor(16777215);
                                            graphics.fillRect(barLeft + 1, barTop + 1, barW, barBottom - (barTop + 2));
                                            break;
                                        case 31:
                                            int startX = centerX;
                                            // The stats start half a line below cueY, and two rows
                                            // lower still when a title is shown; hitFlashTimer
                                            // then scrolls them.
                                            int baseY = cueY + (TextPager.lineHeight >> 1);
                                            if (TextPager.showTitle) {
                                                baseY += rowHeight << 1;
                                            }
                                            int row3Y = baseY + hitFlashTimer;
                                            TextPager.paintStats(graphics, bulletTimer, startX, row3Y, cueY, cueSpin, damageTimer, rowEnd);
                                            graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                            // The scroll bars span the panel widened by lives
                                            // pixels above and below.
                                            TextPager.paintScrollBars(graphics, cueY - lives, rowEnd + lives, hitFlashTimer, penaltyCount, bulletTimer, cameraY2, 3);
                                            break;
                                        case 32:
                                        case 33:
                                            TextPager.drawTextAt(graphics, hitIndex, centerX, cueTop, 1);
                                            break;
                                    }
                                    // The item list fills the bottom dragState rows of the panel.
                                    // Each item advances listY by rowHeight times the value
                                    // drawTextAt returns, so wrapped items take more rows.
                                    int listY = cueY + (endingStep - dragState) * rowHeight;
                                    for (int idx = 0; idx < introStep; idx++) {
                                        // The item at highlightIndex is drawn after
                                        // setInverted(true).
                                        if (idx == highlightIndex) {
                                            TextPager.setInverted(true);
                                        }
                                        listY += rowHeight * TextPager.drawTextAt(graphics, menuItems[idx], centerX, listY, 1);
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
                                            int sinA = TextPager.sinLookup(angleIndex * 24);
                                            int cosA = TextPager.cosLookup(angleIndex * 24);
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
                                                // The fill goes from blue at barAlpha 0 to red at
                                                // 255. setColor(r, g, b) rejects components outside
                                                // 0..255, so barAlpha must stay in that range or the
                                                // frame is dropped.
                                                graphics.setColor(0 + barAlpha, 0, 255 - barAlpha);
                                                // The filled part is barWidth tall, anchored at
                                                // barEnd and growing upward, while the outline spans
                                                // barStart to barEnd at the right edge, one
                                                // sixteenth of the width wide.
                                                graphics.fillRect(canvasWidth - canvasWidth / 16, barEnd - barWidth, canvasWidth / 16, barWidth);
                                                graphics.setColor(16777215);
                                                graphics.drawRect(canvasWidth - canvasWidth / 16, barStart, canvasWidth / 16, barEnd - barStart);
                                            }
                                            break;
                                        case 6:
                                            int color;
                                            // Chevrons around the projected units[0] turn a
                                            // different colour while hitFlag is set, and sit three
                                            // arrow sizes from its centre.
                                            if (hitFlag) {
                                                color = 3158255;
                                            } else {
                                                color = 16719904;
                                            }
                                            TableRenderer.project(units[0].position, tmp, units[0].radius);
                                            int px = tmp.x;
                                            int py = tmp.y;
                                            int offset = arrowSize * 3;
                                            drawChevron(graphics, px - offset, py, 1, arrowSize, color);
                                            drawChevron(graphics, px + offset, py, 3, arrowSize, color);
                                            drawChevron(graphics, px, py - offset, 2, arrowSize, color);
                                            drawChevron(graphics, px, py + offset, 4, arrowSize, color);
                                            break;
                                        case 8:
                                            // enemyCount selects which help text and values are
                                            // printed down the left side, one per text line.
                                            switch (enemyCount) {
                                                case 1:
                                                    TextPager.drawString(graphics, "2 - WIN", 0, TextPager.lineHeight, 0);
                                                    TextPager.drawString(graphics, "8 - LOSE", 0, TextPager.lineHeight * 2, 0);
                                                    break;
                                                case 2:
                                                    TextPager.drawString(graphics, new StringBuffer().append("Ball ").append(activeStage).toString(), 0, TextPager.lineHeight, 0);
                                                    TextPager.drawString(graphics, "MOVE - 2,4,6,8", 0, TextPager.lineHeight * 2, 0);
                                                    TextPager.drawString(graphics, "CYCLE - 5", 0, TextPager.lineHeight * 3, 0);
                                                    TextPager.drawString(graphics, new StringBuffer().append("X: ").append(units[activeStage].position.x).toString(), 0, TextPager.lineHeight * 4, 0);
                                                    TextPager.drawString(graphics, new StringBuffer().append("Y: ").append(units[activeStage].position.y).toString(), 0, TextPager.lineHeight * 5, 0);
                                                    break;
                                                case 3:
                                                    TextPager.drawString(graphics, "2 - INCREASE", 0, TextPager.lineHeight, 0);
                                                    TextPager.drawString(graphics, "8 - DECREASE", 0, TextPager.lineHeight * 2, 0);
                                                    TextPager.drawString(graphics, Integer.toString(enemyY[0]), 10, TextPager.lineHeight * 4, 4);
                                                    break;
                                                case 5:
                                                    TextPager.drawString(graphics, new StringBuffer().append("mod ").append(cursorIndex).toString(), centerX, centerY, 1);
                                                    TextPager.drawString(graphics, new StringBuffer().append("- ").append(boardSize[cursorIndex]).toString(), centerX, centerY + TextPager.lineHeight, 1);
                                                    break;
                                                case 6:
                                                    // skips the remaining overlays of this frame
                                                    break overlay;
                                            }
                                            // Case 6 of the inner switch jumps past this break and
                                            // past the timing below, so bestTime and bestKills are
                                            // not updated for that frame, while paintOverlay and
                                            // bestScore still are.
                                            break;
                                        case 9:
                                            // Lists units[11] to units[16] as six discs, each
                                            // canvasHeight / 12 tall, starting two cells down. A
                                            // disc is grey when weight bit 2 is set, and the
                                            // activeStage disc gets a white ring.
                                            int cell = canvasHeight / 12;
                                            int flag = 0;
                                            int start = cell << 1;
                                            int idx = 11;
                                            int yPos = start;
                                            while (idx <= 16) {
                                                flag = 0;
                                                if ((units[idx].weight & 2) != 0) {
                                                    flag = 1;
                                                }
                                                if (flag == 0) {
                                                    graphics.setColor(units[idx].frame);
                                                } else {
                                                    graphics.setColor(12632256);
                                                }
                                                graphics.fillArc(0, yPos, cell, cell, 0, 360);
                                                if (idx == activeStage) {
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
                                            TableRenderer.project(units[activeStage].position, tmp, units[activeStage].radius);
                                            int ballX = tmp.x;
                                            int ballY = tmp.y;
                                            // flag keeps the value from the loop's last pass,
                                            // units[16]. The chevrons sit tmp.z >> 6 pixels from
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
                                    if (actionPending && phase != 11) {
                                        // The banner panel is bannerWidth lines tall and centred
                                        // vertically. For example, bannerWidth 4, lineHeight 16
                                        // and centerY 104 give panelTop 72 and comboDelta 136.
                                        panelTop = centerY - (bannerWidth * TextPager.lineHeight >> 1);
                                        comboDelta = panelTop + bannerWidth * TextPager.lineHeight;
                                        if (buttonPressed[0]) {
                                            graphics.setColor(16777215);
                                            graphics.drawRect(0, panelTop - 2, canvasWidth, comboDelta - panelTop + 2);
                                            graphics.setColor(0);
                                            graphics.fillRect(1, panelTop - 1, canvasWidth - 1, comboDelta - panelTop + 1);
                                        }
                                        // A bonusScores[0] of 6 leaves the panel body empty, 7
                                        // shows the score breakdown, and any other value draws
                                        // TextPager's lines.
                                        if (bonusScores[0] != 6) {
                                            if (bonusScores[0] == 7) {
                                                // This reduces to bannerState 0, or 1 with fadeOut,
                                                // and shows both differences. The else branch shows
                                                // their product, for example (5-2) * (4-1) = 9, for
                                                // bannerState 1 without fadeOut or 2 with fadeOut.
                                                // bannerState 2 without fadeOut shows neither.
                                                if ((bannerState == 0 && !fadeOut) || (bannerState == 1 && fadeOut) || bannerState == 0) {
                                                    int top = panelTop;
                                                    TextPager.drawTextAt(graphics, 76, 10, top, 20);
                                                    int y1 = top + TextPager.lineHeight;
                                                    TextPager.drawString(graphics, Integer.toString(enemySpeed[0] - enemySpeed[1]), canvasWidth - 10, y1, 24);
                                                    int y2 = y1 + TextPager.lineHeight;
                                                    TextPager.drawTextAt(graphics, 77, 10, y2, 20);
                                                    int y3 = y2 + TextPager.lineHeight;
                                                    TextPager.drawString(graphics, Integer.toString(cursorCell[0] - cursorCell[1]), canvasWidth - 10, y3, 24);
                                                } else if (bannerState == 1 || (bannerState == 2 && fadeOut)) {
                                                    int y1 = panelTop + TextPager.lineHeight;
                                                    TextPager.drawTextAt(graphics, 70, 10, y1, 20);
                                                    int y2 = y1 + TextPager.lineHeight;
                                                    TextPager.drawString(graphics, Integer.toString((enemySpeed[0] - enemySpeed[1]) * (cursorCell[0] - cursorCell[1])), canvasWidth - 10, y2, 24);
                                                }
                                                graphics.setClip(0, 0, canvasWidth, canvasHeight);
                                                drawHud(graphics, 0);
                                            } else {
                                                TextPager.paintLines(graphics, panelTop);
                                            }
                                        }
                                        // Scroll state 0 shows only the down chevron under the
                                        // panel, 2 only the up chevron above it, 1 both and any
                                        // other value neither.
                                        int scrollState = TextPager.getScrollState();
                                        if (scrollState == 0 || scrollState == 1) {
                                            drawChevron(graphics, centerX, comboDelta + lives + arrowSize, 4, arrowSize, 10168874);
                                        }
                                        if (scrollState == 2 || scrollState == 1) {
                                            drawChevron(graphics, centerX, panelTop - lives - arrowSize, 2, arrowSize, 10168874);
                                        }
                                    }
                                    // The ball icon and bottom HUD appear only outside gameMode 3,
                                    // with no pending action and enemyCount not 2.
                                    if (gameMode != 3 && !actionPending && enemyCount != 2) {
                                        int iconSize = canvasHeight / 10;
                                        if (phase != 9 && !actionPending && ballColorIndex != 0) {
                                            graphics.setColor(BALL_COLORS[ballColorIndex]);
                                            graphics.fillArc(0, centerY, iconSize, iconSize, 0, 360);
                                        }
                                        // The bottom HUD is drawn only while timers[0] is
                                        // positive, placed above a text line and barHeight pixels
                                        // from the bottom.
                                        if (timers[0] > 0) {
                                            drawHud(graphics, canvasHeight - TextPager.lineHeight - barHeight);
                                        }
                                    }
                                    bestTime += System.currentTimeMillis() - frameStartMs;
                                    bestKills++;
                                }
                            }
                            TextPager.paintOverlay(graphics);
                            bestScore = bestScore + (System.currentTimeMillis() - startMs);
                            bestCombo++;
                        } else if (activeBall != null) {
                            GameData.render(graphics);
                        }
                        // bonusCount acts as two flags: 1 shows framesPerSecond, 2 shows
                        // frameTimeMs, and 3 shows both, each on a black strip half of centerX
                        // wide.
                        if (bonusCount == 1 || bonusCount == 3) {
                            graphics.setColor(0);
                            graphics.fillRect(0, TextPager.lineHeight, centerX >> 1, TextPager.lineHeight);
                            TextPager.drawString(graphics, Integer.toString(framesPerSecond), 0, TextPager.lineHeight, 20);
                        }
                        if (bonusCount > 1) {
                            graphics.setColor(0);
                            graphics.fillRect(0, TextPager.lineHeight << 1, centerX >> 1, TextPager.lineHeight);
                            TextPager.drawString(graphics, Integer.toString(frameTimeMs), 0, TextPager.lineHeight << 1, 20);
                            // This return and the one after the else branch end the frame the same
                            // way; the catch is only reached by an exception.
                            return;
                        }
                    } else {
                        // The loading screen draws image 39 centred when backdrop is 16, and
                        // otherwise fills the canvas black.
                        if (GameData.backdrop != 16) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                        } else {
                            graphics.drawImage(GameData.images[39], centerX, centerY, 3);
                        }
                        if (TextPager.initialized) {
                            TextPager.drawTextIndex(graphics, 0, centerX, canvasHeight - (canvasHeight * 3) / 10, 0, 33);
                        }
                        drawProgressBar(graphics);
                    }
                    return;
                }
                // While exiting, the screen is cleared to black and only text 1 is drawn at the
                // centre.
                graphics.setColor(0);
                graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                TextPager.drawTextAt(graphics, 1, centerX, centerY, 3);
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

    public final void createCueBall() {
        // Replaces activeDialog; paint shows the loading screen until the new object reports
        // loaded.
        activeDialog = new GameData(this, this);
    }

    private void sendShot() {
        GameData shot = GameCore.mainMenu;
        // The four aim values are narrowed to byte, so values outside -128..127 wrap, for example
        // 200 becomes -56. The packed record is stored at index cameraY2 before the level is
        // reset.
        shot.setAt(cameraY2, 0, new GameData(shot, (byte) aimDelta[0], (byte) aimDelta[1], (byte) cursorCell[0], (byte) cursorCell[1]));
        resetLevel(false, false);
    }
}
