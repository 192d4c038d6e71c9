/*
 * Lays out and draws text: loadText fills a table of localized strings with their pixel widths,
 * wrapText breaks text at spaces, newlines, soft hyphens and invisible break points, and the pager
 * shows the result one screenful at a time. Static state holds the current items, their wrapped
 * lines and the scroll and focus positions. reset, openSection and addText build that state,
 * advance and retreat move it, and paint and paintLines read it. An instance is a level that shows
 * one team's rating panel and seeds a bracket on confirm. Trig and square-root lookups read tables
 * loaded by loadMisc. init must run before loadText or any measuring, since it sets the font and
 * owner.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A GameLevel that renders paginated text, menus and team panels; also holds the loaded texts and lookup tables.
public final class TextPager extends GameLevel
{
    // Per section: kind, child count, then packed entries (flags << 18 | text id << 6 | action).
    public static final int[][] table = {
        { 0, 9, packEntry(2, 8, 0), packEntry(0, 39, 1), packEntry(1, 113, 19), packEntry(1, 206, 26),
            packEntry(1, -43, 18), packEntry(1, 36, 18), packEntry(0, 33, 5), packEntry(1, 35, 17), packEntry(0, 28, 6) },
        { 0, 3, packEntry(2, 39, 0), packEntry(1, 78, 4), packEntry(0, 79, 17) },
        { 2, 2, packEntry(2, -91, 0), packEntry(0, -91, 7) },
        { 1, 2, packEntry(2, 84, 0), packEntry(0, 0, 4) },
        { 4, 2, packEntry(2, 85, 0), packEntry(0, 85, 7) },
        { 0, 5, packEntry(2, 33, 0), packEntry(0, 30, 27), packEntry(1, 118, 27), packEntry(1, -51, 23), packEntry(0, 114, 17) },
        { 0, 7, packEntry(2, 28, 0), packEntry(0, 128, 24), packEntry(0, 91, 22), packEntry(1, -38, 10), packEntry(0, 40, 11),
            packEntry(0, 200, 25), packEntry(0, 32, 13) },
        { 0, 0 },
        { 3, 1, packEntry(0, 0, 9) },
        { 7, 1, packEntry(0, 0, 0) },
        { 0, 2, packEntry(2, -38, 0), packEntry(0, -40, 27) },
        { 0, 2, packEntry(2, 40, 0), packEntry(0, 198, 27) },
        { 0, 1, packEntry(2, 91, 0) },
        { 0, 2, packEntry(2, 32, 0), packEntry(0, 32, 27) },
        { 9, 2, packEntry(2, 104, 0), packEntry(0, 104, 7) },
        { 0, 1, packEntry(2, 2, 0) },
        { 10, 1, packEntry(0, 0, 23) },
        { 0, 1, packEntry(2, 115, 0) },
        { 12, 1, packEntry(2, 36, 18) },
        { 0, 3, packEntry(2, 113, 0), packEntry(0, -91, 2), packEntry(1, 104, 14) },
        { 0, 1, packEntry(2, 32, 0), packEntry(0, 9, 0) },
        { 0, 2, packEntry(2, 35, 0), packEntry(0, -31, 0) },
        { 0, 2, packEntry(2, 91, 0), packEntry(0, 197, 27) },
        { 0, 6, packEntry(2, -51, 0), packEntry(0, -32, 17), packEntry(0, -33, 17), packEntry(0, -49, 17), packEntry(0, -36, 17),
            packEntry(0, -88, 17) },
        { 0, 2, packEntry(2, 128, 0), packEntry(0, -41, 27) },
        { 0, 2, packEntry(2, 200, 0), packEntry(0, 214, 27) },
        { 0, 15, packEntry(2, 206, 0), packEntry(0, -2, 27), packEntry(0, -4, 27), packEntry(0, -5, 27), packEntry(0, -6, 27),
            packEntry(0, -7, 27), packEntry(0, -3, 27), packEntry(0, -11, 27), packEntry(0, -13, 27), packEntry(0, -9, 27),
            packEntry(0, -10, 27), packEntry(0, -12, 27), packEntry(0, -15, 27), packEntry(0, -8, 27), packEntry(0, -14, 27) } };

    public static final int[] stageNameIds = { -92, -93, -94, -95, -96, -97, -98 };

    // 0 = plain text paged by screen, 1 = items scrolled one by one, 3 = items with a focused entry
    private static int mode;
    // Number of items added
    private static int count;
    /**
     * Text drawn above the items by paint while showTitle is set; null when the current list has
     * none.
     */
    private static String header;
    /**
     * Number of lines the header wraps to at maxWidth; it starts at -1 and reset sets it to 0.
     */
    private static int headerLines;

    /**
     * Per item, how many wrapped lines it takes in lines; computeLastVisible and paint add these
     * up to decide what fits.
     */
    private static int[] lineCounts;
    /**
     * Per item, the id passed to addText; getSelectedId returns the focused one.
     */
    private static int[] ids;

    /**
     * Per item, the index into lines of its first wrapped line.
     */
    private static int[] lineStarts;

    /**
     * Per item, the value passed to addText; openSection stores each child's action here, and
     * getSelectedValue reads it back.
     */
    private static int[] values;
    /**
     * Section opened last by openSection; its table row supplies the header and the children.
     */
    private static int currentSection;

    /**
     * Wrapped lines of everything added since the last reset or setText, with items laid end to
     * end; only the first lineTotal entries are in use.
     */
    public static char[][] lines;
    /**
     * Pixel width of each entry in lines, without a trailing space, as stored by flushLine.
     */
    public static int[] lineWidths;

    /**
     * When set, wrapText calls GameLevel.addProgress(progressStep) once per progressStep
     * characters scanned, and setText sizes the progress range from the text length.
     */
    public static boolean trackProgress;
    /**
     * Characters scanned since the last progress report, shared by wrapText and loadText; it
     * restarts at 1 after each report.
     */
    private static int progressCount;
    public static int progressStep;

    /**
     * Set by init; every width and the line height come from it, so nothing may be measured before
     * init.
     */
    private static Font font;

    /**
     * Set by init; loadText uses its class to open the language resource.
     */
    private static GameSettings owner;

    /**
     * Gap in pixels between the black bar frame and the coloured bar inside it.
     */
    private static int padding;

    public static int lineHeight;

    /**
     * Width of the stat block: the widest stat label, a 10-pixel gap and the bar frame. Labels are
     * left-aligned at its left edge and bars right-aligned at its right edge.
     */
    private static int contentWidth;

    public static int spaceWidth;

    /**
     * One sixth of GameLevel.centerX; the constructor derives the bar sizes from it.
     */
    private static int cellSize;

    /**
     * Y where paint starts drawing, set by reset.
     */
    private static int topY;

    /**
     * Outer width of a stat bar: barWidth plus padding on both sides.
     */
    private static int frameWidth;

    /**
     * Screen height used to place the bottom soft-key hints; setOverlay refreshes it from
     * GameLevel.
     */
    public static int screenHeight;
    /**
     * Pixel height left for the list, set by layout.
     */
    public static int viewHeight;
    /**
     * Extra gap that paint adds below the header; openSection clears it when the section has no
     * header.
     */
    private static int extraOffset;
    public static int screenWidth;

    /**
     * 80 percent of screenWidth; wrapping uses it whenever it is given a width of 0 or less.
     */
    public static int maxWidth;

    /**
     * Number of wrapped lines held in lines.
     */
    public static int lineTotal;

    /**
     * Inner red bar width; the constructor rounds it to a whole number of five segments.
     */
    private static int barWidth;

    /**
     * When set, paint draws the item at focusIndex inverted.
     */
    public static boolean highlightFocus;
    /**
     * Item under the cursor in mode 3; advance and retreat move it and scroll topIndex to keep it
     * on screen.
     */
    public static int focusIndex;

    /**
     * Pixel width of one rating point; a rating of 5 fills barWidth.
     */
    private static int barSegment;

    /**
     * Number of whole lines that fit in the list area. layout sets it, and headers and setText
     * overrides adjust it.
     */
    public static int visibleLines;

    /**
     * Loaded texts indexed by text id; entries outside the requested ranges are empty arrays.
     */
    private static char[][] texts;
    /**
     * Pixel width of each loaded text as one unwrapped line, used to decide whether a draw must
     * wrap.
     */
    private static int[] textWidths;

    /**
     * Scratch output of the last drawWrapped call that had to wrap; each such call replaces it.
     */
    public static char[][] wrappedLines;
    public static int[] wrapWidths;

    /**
     * Pairs of start (inclusive) and end (exclusive) text indices, one pair per range, read from
     * the language resource.
     */
    private static int[] rangeTable;
    /**
     * When set, drawAligned draws in black instead of white. drawWrapped clears it after every
     * draw, so setting it affects only the next draw.
     */
    private static boolean inverted;

    /**
     * First visible line in mode 0, or first visible item in modes 1 and 3.
     */
    public static int topIndex;

    /**
     * Last line or item that fits completely, from computeLastVisible; getScrollState compares it
     * with the total.
     */
    public static int lastVisibleIndex;

    /**
     * Cleared by layout when fewer than five lines fit below the content top; paint then skips the
     * header, and the panel starts higher.
     */
    public static boolean showTitle;
    /**
     * Text ids of the left and right soft-key hints drawn by paintOverlay; -1 draws nothing on
     * that side.
     */
    public static int leftHintId = -1;
    public static int rightHintId = -1;
    public static int pendingEntry;
    /**
     * Set by init. Screen metrics and layout are taken only on the first init, and paintOverlay
     * draws nothing before it.
     */
    public static boolean initialized;
    /**
     * Number of selectable panels; handleKey wraps selectedItem within 0 to itemCount - 1.
     */
    private int itemCount;
    /**
     * Number of texts in the language resource, read by loadText.
     */
    public static short textCount;
    /**
     * Quarter-wave table that sinLookup reads at indices 0 to 255; loaded by loadMisc.
     */
    public static short[] sinTable;
    /**
     * atanScaled reads it at indices 0 to 256, so it needs 257 entries.
     */
    public static short[] atanTable;
    public static short[] spinTable;
    /**
     * fixedSqrt reads it at indices below 256.
     */
    public static short[] sqrtTable;
    /**
     * True while the selected team is not unlocked; paintItemPanel passes the inverse to the arrow
     * button.
     */
    private boolean locked;

    static
    {
        // mode -1 matches none of the branches in advance and retreat, so until a mode is set they
        // only recompute lastVisibleIndex.
        mode = -1;
        focusIndex = 1;
        showTitle = true;
        headerLines = -1;
        pendingEntry = -1;
        progressCount = 1;
    }

    /**
     * Builds the team panel level for a section. The section becomes GameLevel.viewScreen, whose
     * table row later gives the title and the screen to switch to on confirm, and selection starts
     * at 0.
     */
    public TextPager(int section, int itemCount)
    {
        GameLevel.viewScreen = section;
        this.itemCount = itemCount;
        GameLevel.selectedItem = 0;
        // Panel sizes are derived from one sixth of the panel width. The bar width is then rounded
        // up to five equal segments. Example: panelWidth 120 gives cell 20, padding 4, bar 100 to
        // 92, segment 19, bar 95, frame 103.
        cellSize = GameLevel.centerX / 6;
        padding = cellSize / 6 + 1;
        frameWidth = cellSize * 5;
        barWidth = frameWidth - padding * 2;
        barSegment = barWidth / 5 + 1;
        barWidth = barSegment * 5;
        frameWidth = barWidth + padding * 2;
        System.gc();
        // Screens 2 and 14 show no rating block. Other screens size contentWidth from the widest
        // of the three stat labels, texts 201 to 203. Example: label widths 40, 52 and 47 with a
        // 103-pixel frame give 52 + 10 + 103 = 165.
        switch (GameLevel.currentScreen)
        {
            case 2:
            case 14:
                break;
            default:
                int widest = textWidths[201];
                int candidate = textWidths[202];
                if (candidate > widest)
                {
                    widest = candidate;
                }
                int lastCandidate = textWidths[203];
                if (lastCandidate > widest)
                {
                    widest = lastCandidate;
                }
                contentWidth = widest + 10 + frameWidth;
                // Starts on item 31, the last of 32.
                GameLevel.selectedItem = 32 - 1;
                break;
        }
        System.gc();
        // Sets the left label to 23 and the right label to 21. refreshOverlay sets the left one to
        // -1 when the focused team is locked, and handleKey reads that as a refusal.
        GameLevel.setSoftKeyLabels(23, 21);
    }

    /**
     * Draws the section title, the selected team's name beside the arrow button, its three rating
     * bars with labels, and the up and down chevrons; both return paths give 1.
     */
    public final int paintItemPanel(Graphics graphics, int canvasWidth, int startYOffset)
    {
        locked = true;
        int iconHeight = GameLevel.images[42].getHeight();
        int anchorY = GameLevel.contentTop;
        boolean titleGap = true;

        // Without room for a title, the panel starts one line from the top and skips the half-line
        // gap under the icon.
        if (!showTitle)
        {
            anchorY = lineHeight;
            titleGap = false;
        }

        int centerX = canvasWidth / 2;

        // The up chevron sits one row total above the icon. The down chevron goes under the name,
        // or under the last bar when stats are shown.
        int upArrowY = anchorY - GameSettings.getRowTotal();
        drawTextAt(graphics, getTextIndex(TextPager.table[GameLevel.viewScreen][2]), centerX, GameLevel.titleY, Graphics.HCENTER);

        String itemName = new String();
        boolean statsVisible = false;

        switch (GameLevel.currentScreen)
        {
            case 2:
            case 14:
                break;
            default:
                // Only items 0 to 32 draw a panel; any other selection returns after drawing just
                // the title.
                if (GameLevel.selectedItem <= 32 && GameLevel.selectedItem >= 0)
                {
                    // Each team owns two consecutive texts starting at 129. The name shows the
                    // first character of the first text, then '. ', then the second text; item 3
                    // uses texts 135 and 136.
                    int itemIdx = 129 + GameLevel.selectedItem * 2;

                    if (GameLevel.unlockedFlags[GameLevel.selectedItem])
                    {
                        this.locked = false;
                    }
                    else
                    {
                        this.locked = true;
                    }

                    itemName = getText(itemIdx).substring(0, 1) + ". " + getText(itemIdx + 1);
                    statsVisible = true;
                }
                else
                {
                    return 1;
                }
        }

        // The icon sits right of centre by half its own height.
        int iconX = centerX + (GameLevel.images[42].getHeight() >> 1);
        int iconY = anchorY + iconHeight;
        int lineY = iconY;

        if (titleGap)
        {
            lineY += lineHeight / 2;
        }

        // The name may wrap at canvasWidth; lineY moves down by as many lines as were drawn.
        int nameLines = drawStringAt(graphics, itemName, centerX, lineY, canvasWidth, Graphics.HCENTER | Graphics.TOP);
        lineY += nameLines * lineHeight;
        GameLevel.drawArrowButton(graphics, iconX, anchorY, !this.locked, false, true);
        int downArrowY = lineY + GameSettings.getRowTotal();
        lineY += lineHeight;

        if (statsVisible)
        {
            // With the title gap the first bar starts half a line below the name; without it, the
            // first bar starts directly under the name.
            int barTopY = lineY - (titleGap ? lineHeight / 2 : lineHeight);
            int rowY = barTopY;

            // Each row draws a black frame, the full red bar inside it, then green over barSegment
            // pixels per rating point, with rowY at the bottom of the current row. Example: rating
            // 3 with a 19-pixel segment paints 57 of 95 pixels green.
            for (int stat = 0; stat < 3; stat++)
            {
                int barX = centerX + contentWidth / 2 - frameWidth;
                int statValue = GameSettings.playerRatings[GameLevel.selectedItem][stat];
                rowY += lineHeight;

                graphics.setColor(0);
                graphics.fillRect(barX, rowY - lineHeight, frameWidth, lineHeight);
                graphics.setColor(0xFF0000);
                graphics.fillRect(barX + padding, rowY - lineHeight + padding, barWidth, lineHeight - padding * 2);
                graphics.setColor(0x00FF00);
                graphics.fillRect(barX + padding, rowY - lineHeight + padding, barSegment * statValue, lineHeight - padding * 2);
            }

            // rowY is now the top of the third bar and labels are drawn upward from there, so text
            // 201 sits beside rating 2, text 203 beside rating 1 and text 202 beside rating 0.
            rowY -= lineHeight;
            downArrowY = rowY + lineHeight;
            downArrowY += GameSettings.getRowTotal();

            drawTextAt(graphics, 201, centerX - contentWidth / 2, rowY, Graphics.LEFT);

            rowY -= lineHeight;
            drawTextAt(graphics, 203, centerX - contentWidth / 2, rowY, Graphics.LEFT);

            rowY -= lineHeight;
            drawTextAt(graphics, 202, centerX - contentWidth / 2, rowY, Graphics.LEFT);
        }

        // Both chevrons are drawn in white (16777215 is 0xFFFFFF) at the positions worked out
        // above.
        GameSettings.drawChevron(graphics, centerX, upArrowY, 2, GameSettings.arrowSize, 16777215);
        GameSettings.drawChevron(graphics, centerX, downArrowY, 4, GameSettings.arrowSize, 16777215);
        return 1;
    }

    /**
     * Draws one bracket group as a clipped, scrolled column: an optional heading, then each match
     * as two team lines with scores on the right. y is the scroll-adjusted position of the first
     * match, and the method returns the running y minus one line height.
     */
    public static int drawGroupResults(Graphics graphics, int group, int x, int y, int clipTop, int clipWidth, int columnGap, int clipBottom)
    {
        if (showTitle)
        {
            // With a title, the heading (text 86 + group) is drawn at clipTop and the list area
            // starts two lines lower.
            graphics.setClip((screenWidth >> 1) - (clipWidth >> 1), clipTop, clipWidth, clipBottom - clipTop);
            drawTextAt(graphics, 86 + group, x, clipTop, Graphics.HCENTER | Graphics.TOP);
            clipTop += 2 * lineHeight;
        }

        // The clip is clipWidth wide and centred on the screen, so anything outside the column is
        // cut.
        graphics.setClip((screenWidth >> 1) - (clipWidth >> 1), clipTop, clipWidth, clipBottom - clipTop);

        for (int entryIndex = 0; entryIndex < Bracket.counts[group]; entryIndex++)
        {
            // A match whose two lines end above clipTop is not drawn but still moves y down three
            // lines, two names and a gap, so later matches keep their places while scrolling. The
            // loop stops at the first match that starts at or below clipBottom.
            if (y + (lineHeight << 1) > clipTop)
            {
                if (y >= clipBottom)
                {
                    break;
                }

                Bracket entry = SaveManager.progress.getCell(group, entryIndex);

                if (entry != null)
                {
                    // The first match's first team is drawn inverted.
                    if (entryIndex == 0)
                    {
                        inverted = true;
                    }

                    int halfGap = columnGap >> 1;
                    // Team id t uses its second text, 130 + 2t, the same one the panel shows after
                    // the initial.
                    drawTextAt(graphics, entry.ids[0] * 2 + 1 + 129, x - halfGap, y, Graphics.LEFT | Graphics.TOP);

                    // A negative score is shown as 0.
                    if (entry.scores[0] >= 0)
                    {
                        drawString(graphics, Integer.toString(entry.scores[0]), x + halfGap, y, Graphics.RIGHT | Graphics.TOP);
                    }
                    else
                    {
                        drawString(graphics, Integer.toString(0), x + halfGap, y, Graphics.RIGHT | Graphics.TOP);
                    }

                    inverted = false;
                    int secondY = y + lineHeight;
                    drawTextAt(graphics, entry.ids[1] * 2 + 1 + 129, x - halfGap, secondY, Graphics.LEFT | Graphics.TOP);

                    if (entry.scores[1] >= 0)
                    {
                        drawString(graphics, Integer.toString(entry.scores[1]), x + halfGap, secondY, Graphics.RIGHT | Graphics.TOP);
                    }
                    else
                    {
                        drawString(graphics, Integer.toString(0), x + halfGap, secondY, Graphics.RIGHT | Graphics.TOP);
                    }

                    // The next match starts two lines below the second team, three lines after
                    // this match began.
                    y = secondY + lineHeight * 2;
                }
            }
            else
            {
                y += lineHeight * 3;
            }
        }

        return y - lineHeight;
    }

    /**
     * Moves the view forward by the current mode's unit, then recomputes lastVisibleIndex.
     */
    public static void advance()
    {
        if (mode == 0)
        {
            // Mode 0 pages forward by a full screen of lines while the last line is not yet
            // visible.
            if (lastVisibleIndex < lineTotal - 1)
            {
                topIndex += visibleLines;
            }
        }
        else if (mode == 1)
        {
            // Mode 1 scrolls one item at a time until at least one new item fits, because a tall
            // item can leave lastVisibleIndex unchanged after one step. Example: items of 2, 1 and
            // 3 lines with 3 visible lines move topIndex from 0 to 2 before item 2 fits.
            if (lastVisibleIndex < count - 1)
            {
                int previousLastVisible = lastVisibleIndex;
                while (lastVisibleIndex <= previousLastVisible && lastVisibleIndex < count - 1)
                {
                    topIndex++;
                    lastVisibleIndex = computeLastVisible();
                }
            }
        }
        else if (mode == 3)
        {
            // Mode 3 moves the focus down one item, then scrolls until the focused item fits below
            // topIndex.
            if (focusIndex < count - 1)
            {
                focusIndex++;
            }
            if (focusIndex > lastVisibleIndex)
            {
                while (lastVisibleIndex < focusIndex && lastVisibleIndex < count - 1)
                {
                    topIndex++;
                    lastVisibleIndex = computeLastVisible();
                }
            }
        }
        lastVisibleIndex = computeLastVisible();
    }

    public static void retreat()
    {
        // Mode 0 steps back a full page of lines.
        if (mode == 0 && topIndex > 0)
        {
            topIndex -= visibleLines;
        }

        // Mode 1 scrolls back one item. Mode 3 moves the focus up and, if the focus has left the
        // screen, makes it the top item.
        if (mode == 1)
        {
            if (topIndex > 0)
            {
                topIndex--;
            }
        }
        else if (mode == 3)
        {
            if (focusIndex > 0)
            {
                focusIndex--;
            }
            if (focusIndex < topIndex)
            {
                topIndex = focusIndex;
            }
        }

        lastVisibleIndex = computeLastVisible();
    }

    public static int getScrollState()
    {
        // 0 = top, 1 = middle, 2 = bottom, -1 = none
        int totalCount = lineTotal;

        // Modes 1 and 3 count items, mode 0 counts lines. Example with 10 lines and 4 visible: top
        // 0 gives 0, top 4 gives 1, top 8 gives 2. A list that fits completely gives -1.
        if (mode == 1 || mode == 3)
        {
            totalCount = count;
        }

        if (topIndex == 0 && lastVisibleIndex < totalCount - 1)
        {
            return 0;
        }
        if (lastVisibleIndex >= totalCount - 1)
        {
            if (topIndex > 0 && lastVisibleIndex >= totalCount - 1)
            {
                return 2;
            }
            return -1;
        }
        return 1;
    }

    /**
     * Walks forward from topIndex, adding each item's line count (one per line in mode 0), and
     * returns the last index whose running total still fits in visibleLines. Returns 0 when
     * nothing fits, including when the item at topIndex alone is taller than the screen.
     */
    private static int computeLastVisible()
    {
        int totalCount = count;
        int idx = 0;
        int visibleOnScreen = 0;
        int lastVisible = 0;

        if (mode == 0)
        {
            totalCount = lineTotal;
        }

        for (idx = topIndex; idx < totalCount; idx++)
        {
            if (mode != 0)
            {
                visibleOnScreen += lineCounts[idx];
            }
            else
            {
                visibleOnScreen++;
            }

            if (visibleOnScreen <= visibleLines)
            {
                lastVisible = idx;
                continue;
            }
            break;
        }

        return lastVisible;
    }

    /**
     * One turn is 1024 units. The low 8 bits index a 256-step quarter wave, bit 8 mirrors the
     * index for the second and fourth quarters, and bit 9 negates the result for the second half.
     * Higher bits are ignored, so angles wrap every 1024. Example: 600 has bit 9 set and index 88,
     * giving -sinTable[88].
     */
    public static final int sinLookup(int angle)
    {
        int sinIdx = angle & 0xFF;
        short value;

        if ((angle & 0x100) != 0)
        {
            value = sinTable[255 - sinIdx];
        }
        else
        {
            value = sinTable[sinIdx];
        }

        if ((angle & 0x200) != 0)
        {
            return -value;
        }

        return value;
    }

    /**
     * Cosine is the sine a quarter turn, 256 units, later.
     */
    public static final int cosLookup(int angle)
    {
        return sinLookup(angle + 256);
    }

    /**
     * Stores the size only; maxWidth and visibleLines, which init derives once, are not
     * recomputed.
     */
    public static final void setScreenSize(int width, int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * x == 0 returns 1024 for positive y and 3072 otherwise, including y == 0. Otherwise the ratio
     * |y| * 256 / |x| is capped at 256, looked up in atanTable, and placed in its quadrant: y ≥ 0
     * with x < 0 gives 2048 - a, and y < 0 gives -a or a - 2048. Example: y 10 and x 20 give ratio
     * 128. y * 256 must fit in an int, so |y| must stay below 8388608.
     */
    private static int atanScaled(int y, int x)
    {
        if (x == 0)
        {
            if (y > 0)
            {
                return 1024;
            }
            return 3072;
        }

        int limitedRatio = (y * 256) / x;

        if (limitedRatio < 0)
        {
            limitedRatio = -limitedRatio;
        }

        if (limitedRatio > 256)
        {
            limitedRatio = 256;
        }

        int atanValue = atanTable[limitedRatio];

        if (y >= 0)
        {
            if (x < 0)
            {
                return 2048 - atanValue;
            }
            return atanValue;
        }
        else
        {
            if (x >= 0)
            {
                return -atanValue;
            }
            return atanValue - 2048;
        }
    }

    /**
     * Breaks chars into lines no wider than wrapWidth (maxWidth when it is 0 or less) and returns
     * how many lines result. measureOnly builds nothing, so callers can size outputLines before a
     * second, building pass. Each outer pass collects one word up to a space, a newline or the
     * end, then places it on the current line or a new one.
     */
    private static int wrapText(char[][] outputLines, int[] outputWidths, char[] chars, int length, int wrapWidth, boolean measureOnly)
    {
        if (wrapWidth <= 0)
        {
            wrapWidth = maxWidth;
        }

        int currentWidth = 0;
        int charIndex = 0;
        int lineIndex = 0;

        // The buffers are needed only when building; the measuring pass works on widths alone.
        StringBuffer word = null;
        StringBuffer line = null;

        if (!measureOnly)
        {
            word = new StringBuffer(0);
            line = new StringBuffer(0);
        }

        while (charIndex < length)
        {
            char currentChar = chars[charIndex];
            int wordWidth = 0;
            int wordLength = 0;
            int lastSoftBreak = 0;
            int hardBreak = 0;
            // The word's buffer length and width at each break point (break points are not copied).
            int softBreakLength = 0, softBreakWidth = 0;
            int hardBreakLength = 0, hardBreakWidth = 0;
            int wordType;

            if (!measureOnly)
            {
                word.setLength(0);
            }

            // Scans one word. Break characters are not copied into it, but their offsets and the
            // word's width at that point are remembered.
            while (true)
            {
                wordType = classifyChar(currentChar);
                if (wordType == 1 || wordType == 0)
                {
                    break;
                }

                // Progress counts every character scanned, so measuring and building passes both
                // add to it.
                if (trackProgress)
                {
                    if (progressCount > progressStep)
                    {
                        GameLevel.addProgress(progressStep);
                        progressCount = 1;
                    }
                    else
                    {
                        progressCount++;
                    }
                }

                int glyphWidth = charWidth(currentChar);

                // When the next glyph would overflow, the word is cut at the last soft hyphen with
                // a '-' added, or else at the last invisible break point. A break point at the
                // word's first character is ignored because 0 means none. With neither, the word
                // may grow past wrapWidth up to screenWidth, and is then cut just before the
                // overflowing character, which starts the next word.
                if (wordWidth + glyphWidth > wrapWidth)
                {
                    if (lastSoftBreak != 0)
                    {
                        wordLength = lastSoftBreak;
                        wordWidth = softBreakWidth + charWidth('-');
                        if (!measureOnly)
                        {
                            word.setLength(softBreakLength);
                            word.append('-');
                        }
                        break;
                    }
                    if (hardBreak != 0)
                    {
                        wordLength = hardBreak;
                        wordWidth = hardBreakWidth;
                        if (!measureOnly)
                        {
                            word.setLength(hardBreakLength);
                        }
                        break;
                    }
                    if (wordWidth + glyphWidth > screenWidth)
                    {
                        wordLength--;
                        break;
                    }
                }

                // Invisible breaks and soft hyphens add no width; every other character is copied
                // and measured.
                switch (wordType)
                {
                    case 2:
                        hardBreak = wordLength;
                        hardBreakLength = measureOnly ? 0 : word.length();
                        hardBreakWidth = wordWidth;
                        break;
                    case 3:
                        lastSoftBreak = wordLength;
                        softBreakLength = measureOnly ? 0 : word.length();
                        softBreakWidth = wordWidth;
                        break;
                    default:
                        if (!measureOnly)
                        {
                            word.append(currentChar);
                        }
                        wordWidth += glyphWidth;
                        break;
                }

                // wordLength counts every character consumed, break characters included, so it is
                // the offset of the next one.
                wordLength++;

                if (charIndex + wordLength < length)
                {
                    currentChar = chars[charIndex + wordLength];
                }
                else
                {
                    // The end of the text is treated like a newline, so the last line is always
                    // flushed.
                    wordType = 0;
                    break;
                }
            }

            int finalWidth;

            // A word that would reach or pass wrapWidth (the test is >=) starts a new line; on an
            // empty line it is flushed as a line of its own. Otherwise it joins the current line.
            // Example with 10-pixel glyphs, 4-pixel spaces and width 50: "ab cd" places "ab " at
            // 24, then "cd" at 44, and returns 1 line.
            if (currentWidth + wordWidth >= wrapWidth)
            {
                if (currentWidth > 0)
                {
                    flushLine(lineIndex++, currentWidth, outputLines, outputWidths, line, measureOnly);
                    currentWidth = 0;
                    finalWidth = flushWord(wordType, line, word, wordWidth, measureOnly);
                }
                else
                {
                    currentWidth = flushWord(wordType, line, word, wordWidth, measureOnly);
                    flushLine(lineIndex++, currentWidth, outputLines, outputWidths, line, measureOnly);
                    finalWidth = 0;
                }
            }
            else
            {
                finalWidth = flushWord(wordType, line, word, currentWidth + wordWidth, measureOnly);
            }

            // A newline or the end of the text closes the line; the newline itself is never
            // copied.
            if (wordType == 0)
            {
                flushLine(lineIndex++, finalWidth, outputLines, outputWidths, line, measureOnly);
                finalWidth = 0;
            }

            currentWidth = finalWidth;
            // Steps past the word and the one character that ended it: a space, a newline, or the
            // break point it was cut at. After a forced cut, the decrement above makes this land
            // on the overflowing character.
            charIndex += wordLength + 1;
        }

        return lineIndex;
    }

    /**
     * Appends the word to the line and, when the word ended at a space, one space whose width is
     * added. Returns the new line width. While measuring, only the width changes.
     */
    private static int flushWord(int wordType, StringBuffer line, StringBuffer word, int lineWidth, boolean measureOnly)
    {
        if (!measureOnly)
        {
            line.append(word.toString());

            if (wordType == 1)
            {
                line.append(' ');
                lineWidth += charWidth(' ');
            }

            word.setLength(0);
        }
        else if (wordType == 1)
        {
            lineWidth += charWidth(' ');
        }

        return lineWidth;
    }

    // 0 = line break, 1 = space, 2 = invisible break point, 3 = soft hyphen, -1 = other
    private static int classifyChar(int character)
    {
        // 8203 is the Unicode zero-width space and 173 the soft hyphen, which shows as '-' only
        // when a word is split there.
        switch (character)
        {
            case '\n':
                return 0;
            case ' ':
                return 1;
            case 130:
            case 8203:
                return 2;
            case 173:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Builds the text of template textId with placeholders filled from args, draws it at maxWidth
     * and returns the line count. '$' and a digit inserts args[digit] as a number; '$S' and a
     * digit inserts the text whose id is args[digit]; only one-digit indices exist. Example: "Goal
     * $0 of $1" with args {2, 5} draws "Goal 2 of 5". With empty args the template is drawn
     * unchanged.
     */
    public static int drawFormatted(Graphics graphics, int textId, int x, int y, int anchor, int[] args)
    {
        String template = getText(textId);
        int templateIndex = 0;
        int bufferStart = 0;
        StringBuffer buffer = new StringBuffer(0);

        if (args.length <= 0)
        {
            return drawTextIndex(graphics, textId, x, y, 0, anchor);
        }

        while (true)
        {
            int next = template.indexOf('$', templateIndex);
            if (next == -1)
            {
                break;
            }

            // bufferStart marks the end of the previous placeholder, so only the literal text
            // between placeholders is copied.
            if (next > 0)
            {
                buffer.append(template.substring(bufferStart, next));
            }

            // A '$' as the last character, a non-digit index, or an index past args throws out of
            // this method.
            if (template.charAt(next + 1) == 'S')
            {
                int nestedId = args[Integer.parseInt(template.substring(next + 2, next + 3))];
                buffer.append(getText(nestedId));
                templateIndex = next + 3;
                bufferStart = templateIndex;
            }
            else
            {
                int value = args[Integer.parseInt(template.substring(next + 1, next + 2))];
                buffer.append(Integer.toString(value));
                templateIndex = next + 2;
                bufferStart = templateIndex;
            }
        }

        if (templateIndex < template.length())
        {
            buffer.append(template.substring(templateIndex));
        }

        return drawStringAt(graphics, buffer.toString(), x, y, 0, anchor);
    }

    /**
     * Copies the line into outputLines[index] with its width and empties the buffer. A trailing
     * space is dropped and spaceWidth taken off the width, so stored widths match the visible
     * glyphs. setText, appendText and drawWrapped size the arrays with a counting pass first, so
     * index stays in range for them.
     */
    private static void flushLine(int index, int width, char[][] outputLines, int[] outputWidths, StringBuffer line, boolean measureOnly)
    {
        if (!measureOnly)
        {
            char[][] targetLines = outputLines;
            int[] targetWidths = outputWidths;

            if (index >= outputLines.length)
            {
                char[][] expandedLines = new char[index + 1][];
                int[] expandedWidths = new int[index + 1];
                System.arraycopy(outputLines, 0, expandedLines, 0, outputLines.length);
                System.arraycopy(outputWidths, 0, expandedWidths, 0, outputWidths.length);
                targetLines = expandedLines;
                targetWidths = expandedWidths;
            }

            if (line.length() > 0)
            {
                if (line.charAt(line.length() - 1) == ' ')
                {
                    line.setLength(line.length() - 1);
                    width -= spaceWidth;
                }
            }

            targetLines[index] = new char[line.length()];
            targetWidths[index] = width;
            line.getChars(0, line.length(), targetLines[index], 0);
            line.setLength(0);
        }
    }

    /**
     * Bits 0 to 5 hold the action (0 to 63), bits 6 to 17 the text id (0 to 4095), and the flags
     * start at bit 18; getAction, getTextIndex and hasFlag unpack them. Example: packEntry(2, 39,
     * 1) is 524288 | 2496 | 1 = 526785. An action above 63 or a text id above 4095 would spill
     * into the next field.
     */
    private static int packEntry(int flags, int textId, int action)
    {
        int packedTextId = textId;

        if (packedTextId < 0)
        {
            packedTextId = 0;
        }
        return (flags << 18) | (packedTextId << 6) | (action << 0);
    }

    /**
     * Draws chars as one line when its width fits the wrap width; otherwise it wraps the text and
     * draws each line. Returns the line count. The break positions come from maxWidth, because -1
     * is passed to both wrapping passes, while the fit test uses the given width.
     */
    private static int drawWrapped(Graphics graphics, char[] chars, int lineWidth, int drawX, int drawY, int wrapWidthOverride, int align)
    {
        int wrapWidth = wrapWidthOverride;
        if (wrapWidth <= 0)
        {
            wrapWidth = maxWidth;
        }

        int baseY = drawY;

        if (lineWidth > wrapWidth)
        {
            int lineCount = countWrapLines(chars, -1);
            wrappedLines = new char[lineCount][];
            wrapWidths = new int[lineCount];
            int wrappedLineCount = wrapText(wrappedLines, wrapWidths, chars, chars.length, -1, false);

            // For the whole block, VCENTER lifts it by half its height and BOTTOM by all lines but
            // one; drawAligned then applies the same anchor to each line. Example: 3 lines of 12
            // pixels with BOTTOM start 24 pixels higher, so the last line ends at drawY.
            if ((align & Graphics.VCENTER) != 0)
            {
                baseY -= wrappedLineCount * lineHeight >> 1;
            }
            else if ((align & Graphics.BOTTOM) != 0)
            {
                baseY -= (wrappedLineCount - 1) * lineHeight;
            }

            for (int wrappedIndex = 0; wrappedIndex < wrappedLineCount; wrappedIndex++)
            {
                int drawLineWidth = measureChars(wrappedLines[wrappedIndex], wrappedLines[wrappedIndex].length);
                drawAligned(graphics, wrappedLines[wrappedIndex], drawLineWidth, drawX, baseY + wrappedIndex * lineHeight, align);
            }

            inverted = false;
            return wrappedLineCount;
        }

        drawAligned(graphics, chars, lineWidth, drawX, drawY, align);
        inverted = false;
        return 1;
    }

    /**
     * Draws the item list from topIndex, stopping before the first item that would not fit
     * completely, and returns the y below the last line drawn. The header and the scroll chevrons
     * are drawn around the list according to getScrollState.
     */
    public static int paint(Graphics graphics, boolean drawCursor)
    {
        int drawY = topY;

        if (header != null && showTitle)
        {
            // The header is drawn at topY and wrapped at maxWidth; the list then starts below its
            // lines plus extraOffset.
            drawY += lineHeight * drawString(graphics, header, GameLevel.screenWidth >> 1, topY, Graphics.HCENTER) + extraOffset;
        }

        int state = getScrollState();

        if (state == 1 || state == 2)
        {
            GameSettings.drawChevron(graphics, screenWidth >> 1, drawY - GameSettings.getRowTotal(), 2, GameSettings.arrowSize, 16777215);
        }

        int lineCount = 0;
        int itemIndex = topIndex;

        while (itemIndex < count)
        {
            // Returns at once, without the down chevron, if count runs past the per-item arrays.
            if (itemIndex >= lineCounts.length)
            {
                return drawY;
            }

            if (lineCount + lineCounts[itemIndex] > visibleLines)
            {
                break;
            }

            if (itemIndex == focusIndex && highlightFocus)
            {
                inverted = true;
            }

            int lineIndex = lineStarts[itemIndex];

            for (int lineOffset = 0; lineOffset < lineCounts[itemIndex]; lineOffset++)
            {
                int lineWidth = measureChars(lines[lineIndex], lines[lineIndex].length);
                drawAligned(graphics, lines[lineIndex], lineWidth, GameLevel.screenWidth >> 1, drawY, Graphics.HCENTER);

                if (drawCursor && lineOffset == lineCounts[itemIndex] - 1)
                {
                    // (screenWidth + lineWidth) / 2 is the right edge of a centred line, so the
                    // marker sits one space to the right of the item's last line. Example: a
                    // 240-pixel screen and a 100-pixel line put it at 170 plus a space.
                    GameLevel.drawArrowButton(graphics, spaceWidth + (GameLevel.screenWidth + lineWidth >> 1), drawY, false, GameLevel.bonusFlags[itemIndex], false);
                }

                lineIndex++;
                drawY += lineHeight;
                lineCount++;
            }

            itemIndex++;
            inverted = false;
        }

        if (state == 0 || state == 1)
        {
            GameSettings.drawChevron(graphics, screenWidth >> 1, drawY + GameSettings.getRowTotal() + 1, 4, GameSettings.arrowSize, 16777215);
        }

        return drawY;
    }

    /**
     * The mode 0 counterpart of paint: draws up to visibleLines plain lines from topIndex at drawY
     * using the cached widths, with the same chevron rules.
     */
    public static void paintLines(Graphics graphics, int drawY)
    {
        int drawX = screenWidth >> 1;
        int currentY = drawY;
        int visibleCount = 0;
        int state = getScrollState();

        if (state == 1 || state == 2)
        {
            GameSettings.drawChevron(graphics, screenWidth >> 1, currentY - GameSettings.getRowTotal(), 2, GameSettings.arrowSize, 16777215);
        }

        int lineIndex = topIndex;
        while (visibleCount < visibleLines && lineIndex < lineTotal)
        {
            drawAligned(graphics, lines[lineIndex], lineWidths[lineIndex], drawX, currentY, Graphics.HCENTER);
            visibleCount++;
            lineIndex++;
            currentY += lineHeight;
        }

        if (state == 0 || state == 1)
        {
            GameSettings.drawChevron(graphics, screenWidth >> 1, currentY + GameSettings.getRowTotal(), 4, GameSettings.arrowSize, 16777215);
        }
    }

    /**
     * Draws one line with a Graphics-style anchor applied by hand, then passes anchor 0 (top left)
     * to drawChars. HCENTER or RIGHT moves x back by half or all of width; VCENTER or BOTTOM moves
     * y up by half or one lineHeight. The clip is saved first and restored after drawing. Both
     * return paths give 1.
     */
    public static int drawAligned(Graphics graphics, char[] chars, int width, int x, int y, int align)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();

        graphics.setFont(font);

        int drawX = x;
        int drawY = y;

        if ((align & Graphics.HCENTER) != 0)
        {
            drawX = x - width / 2;
        }
        else if ((align & Graphics.RIGHT) != 0)
        {
            drawX = x - width;
        }

        if ((align & Graphics.VCENTER) != 0)
        {
            drawY = y - lineHeight / 2;
        }
        else if ((align & Graphics.BOTTOM) != 0)
        {
            drawY = y - lineHeight;
        }

        int glyphCount = chars.length;

        // A line holding only '\r' or '\n' draws nothing but moves the Graphics origin right by
        // one space width.
        if (glyphCount == 1 && (chars[0] == '\r' || chars[0] == '\n'))
        {
            graphics.translate(spaceWidth, 0);
            return 1;
        }

        if (inverted)
        {
            graphics.setColor(0);
        }
        else
        {
            graphics.setColor(16777215);
        }

        graphics.drawChars(chars, 0, glyphCount, drawX, drawY, 0);
        graphics.setClip(clipX, clipY, clipW, clipH);

        return 1;
    }

    // Sum of the glyph widths of the first length characters.
    private static int measureChars(char[] chars, int length)
    {
        int total = 0;
        for (int idx = 0; idx < length; idx++)
        {
            total += charWidth(chars[idx]);
        }
        return total;
    }

    /**
     * Number of lines text textId would take at wrapWidth, counted without building them.
     */
    public static int countLinesAt(int textId, int wrapWidth)
    {
        return countWrapLines(texts[textId], wrapWidth);
    }

    private static int countWrapLines(char[] chars, int wrapWidth)
    {
        return wrapText(null, null, chars, chars.length, wrapWidth, true);
    }

    public static int drawTextIndex(Graphics graphics, int textId, int x, int y, int wrapWidth, int align)
    {
        // Ids up to and including textCount are passed on; an id equal to textCount is still
        // outside texts.
        if (textId <= textCount)
        {
            return drawWrapped(graphics, texts[textId], textWidths[textId], x, y, wrapWidth, align);
        }
        throw new ArrayIndexOutOfBoundsException(textId);
    }

    public static int drawTextAt(Graphics graphics, int textId, int x, int y, int align)
    {
        return drawTextIndex(graphics, textId, x, y, 0, align);
    }

    public static int drawIdAt(Graphics graphics, int textId, int x, int y)
    {
        return drawTextIndex(graphics, textId, x, y, 0, 0);
    }

    /**
     * Wraps only when the string's width exceeds wrapWidth; 0 or less means maxWidth.
     */
    public static int drawStringAt(Graphics graphics, String text, int x, int y, int wrapWidth, int align)
    {
        char[] chars = text.toCharArray();

        return drawWrapped(graphics, chars, measureString(text), x, y, wrapWidth, align);
    }

    /**
     * Passes -1, which selects maxWidth.
     */
    public static int drawString(Graphics graphics, String text, int x, int y, int align)
    {
        return drawStringAt(graphics, text, x, y, -1, align);
    }

    private static int countLines(String text, int wrapWidth)
    {
        return wrapText(null, null, text.toCharArray(), text.length(), wrapWidth, true);
    }

    /**
     * Returns an empty string for any id that cannot be read, such as one out of range or an entry
     * left null after a failed decode.
     */
    public static final String getText(int textId)
    {
        try
        {
            return new String(texts[textId], 0, texts[textId].length);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * The font is read again on every call, so lineHeight and spaceWidth follow it, but screen
     * size, maxWidth and layout are taken only on the first call. Font.getFont(64, 0, 8) asks for
     * a proportional, plain, small font. Example: a 240-pixel screen gives maxWidth 192.
     */
    public static final void init(GameSettings settings, int screenW, int screenH)
    {
        owner = settings;

        font = Font.getFont(64, 0, 8);
        lineHeight = font.getHeight();
        spaceWidth = font.charWidth(' ');

        if (!initialized)
        {
            GameSettings.activeDialog.setLoadStage(6);
            screenWidth = screenW;
            maxWidth = screenWidth * 80 / 100;
            screenHeight = screenH;
            layout();
        }

        initialized = true;
        GameLevel.setScreenSize(screenWidth, screenHeight);
    }

    /**
     * Fits whole lines between contentTop and one line above the bottom. With fewer than five
     * lines it measures from titleY instead and hides the title. Example: screen 160, contentTop
     * 40 and lineHeight 24 give 96 pixels, which is 4 lines, so the title area is used.
     */
    private static void layout()
    {
        viewHeight = screenHeight - GameLevel.contentTop - lineHeight;
        visibleLines = viewHeight / lineHeight;

        if (visibleLines < 5)
        {
            viewHeight = screenHeight - GameLevel.titleY - lineHeight;
            visibleLines = viewHeight / lineHeight;
            showTitle = false;
        }
    }

    /**
     * Draws the chevrons for a paged list. Down shows while scroll has not reached
     * -(Bracket.counts[page] - firstRow) * rowSpan * lineHeight, up shows once scroll is below 0,
     * and left or right shows when earlier or later pages exist. Example: 8 rows from row 2 with
     * span 3 and 10-pixel lines allow scrolling to -180. The down chevron is kept at least
     * arrowSize above the screen bottom.
     */
    public static void drawPageArrows(Graphics graphics, int top, int bottom, int scroll, int firstRow, int page, int lastPage, int rowSpan)
    {
        if (scroll > -(Bracket.counts[page] - firstRow) * rowSpan * lineHeight)
        {
            if (bottom > screenHeight - GameSettings.arrowSize)
            {
                bottom = screenHeight - GameSettings.arrowSize;
            }
            GameSettings.drawChevron(graphics, screenWidth >> 1, bottom, 4, GameSettings.arrowSize, 16777215);
        }

        if (scroll < 0)
        {
            GameSettings.drawChevron(graphics, screenWidth >> 1, top - GameSettings.arrowSize, 2, GameSettings.arrowSize, 16777215);
        }

        if (page > 0)
        {
            GameSettings.drawChevron(graphics, 0, top + (bottom - top >> 1), 1, GameSettings.arrowSize, 16777215);
        }

        if (page < lastPage)
        {
            GameSettings.drawChevron(graphics, screenWidth, top + (bottom - top >> 1), 3, GameSettings.arrowSize, 16777215);
        }
    }

    public static final int getKind(int section)
    {
        return table[section][0];
    }

    public static final int getChildCount(int section)
    {
        return table[section][1];
    }

    public static final int getAction(int value)
    {
        return value >> 0 & 0x3F;
    }

    public static final int getTextIndex(int value)
    {
        return value >> 6 & 0xFFF;
    }

    /**
     * childIndex 0 reads entry 2, the section's title entry; flag value 2 on it marks a section
     * with a header. Children start at childIndex 1, and flag value 1 hides a child from
     * openSection. The child count in entry 1 includes the title. flag is a mask over the bits
     * above 17.
     */
    public static final boolean hasFlag(int flag, int section, int childIndex)
    {
        return (table[section][childIndex + 2] >> 18 & flag) != 0;
    }

    /**
     * childIndex counts children without the title, hence the +1 on read and the +3 on write; both
     * address table entry childIndex + 3. 262144 is 1 << 18, flag value 1, and the XOR runs only
     * when the state must change. The change stays in the shared table for later openSection
     * calls.
     */
    public static final void setFlag(int section, int childIndex, boolean value)
    {
        boolean current = hasFlag(1, section, childIndex + 1);

        if (current != value)
        {
            table[section][childIndex + 3] ^= 262144;
        }
    }

    /**
     * Valid only while focusIndex is below count.
     */
    public static int getSelectedId()
    {
        return ids[focusIndex];
    }

    public static int getSelectedValue()
    {
        return values[focusIndex];
    }

    /**
     * Empties the list and starts a new one. The per-item arrays restart at length 1 and grow in
     * addText, layout restores visibleLines (dropping any header adjustment), and the view returns
     * to the top. The mode and focusIndex parameters hide the fields, hence the TextPager prefix.
     */
    public static void reset(int top, int topOffset, int mode, int focusIndex)
    {
        header = null;
        headerLines = 0;
        topY = top;
        extraOffset = topOffset;

        lineTotal = 0;
        count = 0;
        lineCounts = new int[1];
        ids = new int[1];
        lineStarts = new int[1];
        values = new int[1];
        highlightFocus = true;
        layout();
        TextPager.mode = mode;
        TextPager.focusIndex = focusIndex;
        topIndex = 0;
    }

    /**
     * Fills the list with one section's menu in mode 3. The section gets a header from its title
     * entry when that entry carries flag value 2; otherwise it gets two extra lines and no offset.
     * Then each child not flagged hidden becomes an item whose value is the child's action, so
     * getSelectedValue gives the chosen action.
     */
    public static void openSection(int section, int top, int topOffset, int focus)
    {
        reset(top, topOffset, 3, focus);
        currentSection = section;
        highlightFocus = true;

        if (hasFlag(2, currentSection, 0))
        {
            header = getText(getTextIndex(table[section][2]));
            headerLines = countLines(header, 0);
            // The header takes headerLines lines, and one line was already set aside for it, so
            // only the extra lines are removed. A one-line header leaves visibleLines unchanged.
            visibleLines -= -1 + headerLines;
        }
        else
        {
            header = null;
            headerLines = 0;
            visibleLines += 2;
            extraOffset = 0;
        }

        // The child count includes the title entry, so the children are entries 3 to count + 1.
        for (int child = 0; child < getChildCount(section) - 1; child++)
        {
            int childIndex = child + 1;

            if (!hasFlag(1, currentSection, childIndex))
            {
                int action = getAction(table[section][childIndex + 2]);
                int textId = getTextIndex(table[section][childIndex + 2]);

                // Options that toggle between two texts show the one matching the current setting.
                if (textId != 30 && textId != 31)
                {
                    if (textId != 118 && textId != 119)
                    {
                        if (textId == -43)
                        {
                            textId = 0;
                        }
                    }
                    else if (!GameLevel.paused)
                    {
                        textId = 119;
                    }
                    else
                    {
                        textId = 118;
                    }
                }
                else if (GameLevel.sfxOn)
                {
                    textId = 30;
                }
                else
                {
                    textId = 31;
                }

                if (textId == -31)
                {
                    addText(formatString(textId, new int[] { 35 }), textId, action, 0);
                }
                else
                {
                    addText(getText(textId), textId, action, 0);
                }
            }
        }
    }

    /**
     * Changes the soft-key hints only when one of them differs, and refreshes screenHeight from
     * GameLevel at that moment.
     */
    public static void setOverlay(int leftId, int rightId)
    {
        if (leftId != leftHintId || rightId != rightHintId)
        {
            screenHeight = GameLevel.screenHeight;
            leftHintId = leftId;
            rightHintId = rightId;
        }
    }

    /**
     * Left hint id 1 is drawn alone, centred at the bottom. Otherwise the left hint goes bottom
     * left and the right hint bottom right, and inverted is restored before the right hint because
     * drawing the left one clears it.
     */
    public static void paintOverlay(Graphics graphics)
    {
        if (!initialized)
        {
            return;
        }

        if (leftHintId == 1)
        {
            drawTextAt(graphics, leftHintId, screenWidth >> 1, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
            inverted = false;
        }
        else
        {
            boolean wasInverted = inverted;

            if (leftHintId != -1)
            {
                drawTextAt(graphics, leftHintId, 1, screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            if (wasInverted)
            {
                inverted = true;
            }

            if (rightHintId != -1)
            {
                drawTextAt(graphics, rightHintId, screenWidth - 1, screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }

            return;
        }
    }

    public static void setMode(int targetMode)
    {
        mode = targetMode;
    }

    public static void setInverted(boolean enabled)
    {
        inverted = enabled;
    }

    public static void setHighlightFocus(boolean enabled)
    {
        highlightFocus = enabled;
    }

    /**
     * Replaces the content with plain text in mode 0, wrapped in two passes: count, then fill the
     * arrays. With progress on, the range is twice the text length and is reported in tenths: 500
     * characters give maxProgress 1000 and a step of 100. A visibleLinesOverride of 0 or less
     * reruns layout. Returns the line count.
     */
    public static int setText(String text, int maxWidthOverride, int visibleLinesOverride)
    {
        if (trackProgress)
        {
            GameSettings.maxProgress = text.length() * 2;
            progressStep = GameSettings.maxProgress / 10;
        }

        lineTotal = countLines(text, maxWidthOverride);
        lines = new char[lineTotal][];
        lineWidths = new int[lineTotal];
        wrapText(lines, lineWidths, text.toCharArray(), text.length(), maxWidthOverride, false);

        mode = 0;
        topIndex = 0;

        if (visibleLinesOverride <= 0)
        {
            layout();
        }
        else
        {
            visibleLines = visibleLinesOverride;
        }

        lastVisibleIndex = computeLastVisible();
        return lineTotal;
    }

    /**
     * Wraps text and adds its lines after the existing ones, growing both arrays to the exact new
     * size. Leaves mode unchanged, returns the view to the top, and returns how many lines were
     * added, which addText stores as the item's height.
     */
    public static int appendText(String text, int maxWidthOverride, int visibleLinesOverride)
    {
        int newLineCount = countLines(text, maxWidthOverride);
        char[][] mergedLines = new char[lineTotal + newLineCount][];
        int[] mergedWidths = new int[lineTotal + newLineCount];

        if (lineTotal != 0)
        {
            System.arraycopy(lines, 0, mergedLines, 0, lineTotal);
            System.arraycopy(lineWidths, 0, mergedWidths, 0, lineTotal);
        }

        char[][] newLines = new char[newLineCount][];
        lines = mergedLines;
        lineWidths = mergedWidths;
        int[] newLineWidths = new int[newLineCount];
        wrapText(newLines, newLineWidths, text.toCharArray(), text.length(), maxWidthOverride, false);
        System.arraycopy(newLines, 0, lines, lineTotal, newLineCount);
        System.arraycopy(newLineWidths, 0, lineWidths, lineTotal, newLineCount);
        lineTotal += newLineCount;
        topIndex = 0;
        lastVisibleIndex = computeLastVisible();
        return newLineCount;
    }

    public static int addText(String text, int id, int value, int flags)
    {
        if ((flags & 64) == 0)
        {
            if (lineCounts.length <= count)
            {
                int[] newLineCounts = new int[count + 1];
                System.arraycopy(lineCounts, 0, newLineCounts, 0, count);
                lineCounts = newLineCounts;

                int[] newIds = new int[count + 1];
                System.arraycopy(ids, 0, newIds, 0, count);
                ids = newIds;

                int[] newLineStarts = new int[count + 1];
                System.arraycopy(lineStarts, 0, newLineStarts, 0, count);
                lineStarts = newLineStarts;

                int[] newValues = new int[count + 1];
                System.arraycopy(values, 0, newValues, 0, count);
                values = newValues;
            }

            lineStarts[count] = lineTotal;
            lineCounts[count] = appendText(text, maxWidth, visibleLines);
            ids[count] = id;
            values[count] = value;
            count++;
            lastVisibleIndex = computeLastVisible();
        }
        else
        {
            header = text;
            headerLines = countLines(header, 0);
            visibleLines -= headerLines - 1;
        }

        topIndex = 0;
        return count;
    }

    /**
     * Uses the same placeholder rules as drawFormatted but returns the string. Unlike
     * drawFormatted, empty args give an empty string, since nothing is copied then. Any exception,
     * such as a bad placeholder, prints a stack trace and gives "".
     */
    public static final String formatString(int textIndex, int[] args)
    {
        try
        {
            String template = getText(textIndex);
            StringBuffer output = new StringBuffer(0);
            int templateIndex = 0;
            int bufferStart = 0;

            if (args.length > 0)
            {
                while (true)
                {
                    int next = template.indexOf('$', templateIndex);
                    if (next == -1)
                    {
                        break;
                    }

                    if (next > 0)
                    {
                        output.append(template.substring(bufferStart, next));
                    }

                    String valueText;

                    if (template.charAt(next + 1) == 'S')
                    {
                        valueText = getText(args[Integer.parseInt(template.substring(next + 2, next + 3))]);
                        bufferStart = next + 3;
                    }
                    else
                    {
                        valueText = Integer.toString(args[Integer.parseInt(template.substring(next + 1, next + 2))]);
                        bufferStart = next + 2;
                    }

                    output.append(valueText);
                    templateIndex = bufferStart;
                }

                if (templateIndex < template.length())
                {
                    output.append(template.substring(templateIndex));
                }
            }

            return output.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    public static int charWidth(char character)
    {
        return font.charWidth(character);
    }

    public static int getTextWidth(int textIndex)
    {
        return textWidths[textIndex];
    }

    /**
     * Reads the language resource and keeps only the texts whose index falls in one of the
     * requested ranges. The resource holds a short range count, two ints per range (start
     * inclusive, end exclusive), a short text count, then for each text a short byte length and
     * its bytes. Texts outside the ranges are read past and stored empty. Example: ranges {1} with
     * range 1 set to 50 and 210 keeps texts 50 to 209.
     */
    public static final boolean loadText(int[] ranges)
    {
        DataInputStream dataStream = null;
        InputStream resource = null;

        String resourcePath = "/" + WSC20082D.languages[WSC20082D.langIndex] + ".utf8";

        char[][] tempTexts = new char[1][1];
        int[] tempTextWidths = new int[1];
        short[] entryLengths = new short[1];
        byte[] scratch = new byte[0];
        Class ownerClass = owner.getClass();

        try
        {
            resource = ownerClass.getResourceAsStream(resourcePath);
            dataStream = new DataInputStream(resource);
            rangeTable = new int[dataStream.readShort() * 2];

            for (int index = 0; index < rangeTable.length; index++)
            {
                rangeTable[index] = dataStream.readInt();
            }

            scratch = new byte[1024];
            textCount = dataStream.readShort();
            GameLevel.startProgress(textCount);
            entryLengths = new short[textCount];
            tempTextWidths = new int[textCount];
            tempTexts = new char[textCount][];

            for (int i = 0; i < textCount; i++)
            {
                if (progressCount > progressStep)
                {
                    GameLevel.addProgress(progressStep);
                    progressCount = 1;
                }
                else
                {
                    progressCount++;
                }

                short entryLength = dataStream.readShort();

                // scratch grows to fit a long entry and is reused for shorter ones.
                if (entryLength >= scratch.length)
                {
                    scratch = new byte[entryLength];
                }

                // Only texts inside one of the requested ranges are kept.
                boolean includeEntry = false;

                for (int rangeIndex = 0; rangeIndex < ranges.length; rangeIndex++)
                {
                    // Range numbers not present in the file match nothing.
                    if (ranges[rangeIndex] < rangeTable.length / 2
                        && i >= rangeTable[ranges[rangeIndex] * 2]
                        && i < rangeTable[ranges[rangeIndex] * 2 + 1])
                    {
                        includeEntry = true;
                        break;
                    }
                }

                entryLengths[i] = entryLength;

                // Every byte is read, even for skipped texts, so the stream stays aligned with the
                // next length field.
                for (int byteIndex = 0; byteIndex < entryLength; byteIndex++)
                {
                    int value = dataStream.readByte();
                    if (includeEntry)
                    {
                        scratch[byteIndex] = (byte) value;
                    }
                }

                if (!includeEntry)
                {
                    entryLength = 0;
                }

                byte[] entryBytes = new byte[entryLength];
                System.arraycopy(scratch, 0, entryBytes, 0, entryLength);

                try
                {
                    char[] decoded = new char[entryBytes.length];
                    int decodedLength = 0;

                    // UTF-8 decoding of one- to three-byte sequences.
                    for (int sourceIndex = 0; sourceIndex < entryBytes.length; decodedLength++)
                    {
                        int first = entryBytes[sourceIndex++] & 0xFF;

                        // Lead bytes from 224 take two continuation bytes and those from 128 take
                        // one; each continuation byte adds its low six bits. Example: 0xC3 0xA9
                        // gives 3 << 6 | 41 = 233.
                        if (first >= 128)
                        {
                            if (first >= 224)
                            {
                                first = (first & 15) << 12 | (entryBytes[sourceIndex] & 63) << 6;
                                sourceIndex++;
                                first |= entryBytes[sourceIndex] & 63;
                                sourceIndex++;
                            }
                            else
                            {
                                first = (first & 31) << 6 | entryBytes[sourceIndex] & 63;
                                sourceIndex++;
                            }
                        }

                        charWidth((char) first);
                        decoded[decodedLength] = (char) first;
                    }

                    char[] textChars = new char[decodedLength];
                    System.arraycopy(decoded, 0, textChars, 0, decodedLength);
                    tempTexts[i] = textChars;
                    tempTextWidths[i] = measureChars(tempTexts[i], tempTexts[i].length);
                }
                catch (Throwable decodeError)
                {
                }
            }
        }
        catch (Throwable error)
        {
            error.printStackTrace();
        }
        finally
        {
            try
            {
                resource.close();
            }
            catch (IOException closeError)
            {
            }
        }

        // The text table is replaced whole, so texts loaded by an earlier call but outside the new
        // ranges are dropped.
        texts = tempTexts;
        textWidths = tempTextWidths;
        System.gc();
        GameLevel.drawScreenFrame();
        return true;
    }

    public final void onIdle()
    {
    }

    /**
     * UP or '2' and DOWN or '8' cycle selectedItem with wrap-around; FIRE, '5' or -6 confirms.
     * Returns 27 when the left soft key is hidden, -1 when the chosen team is locked, and
     * otherwise the new selectedItem.
     */
    public final int handleKey(int key)
    {
        switch (key)
        {
            case 1:
            case 50:
                GameLevel.selectedItem++;
                if (GameLevel.selectedItem >= itemCount)
                {
                    GameLevel.selectedItem = 0;
                }
                refreshOverlay();
                break;
            case 6:
            case 56:
                GameLevel.selectedItem--;
                if (GameLevel.selectedItem < 0)
                {
                    GameLevel.selectedItem = itemCount - 1;
                }
                refreshOverlay();
                break;
            case 8:
            case 53:
            case -6:
                if (GameLevel.leftSoftKey == -1)
                {
                    return 27;
                }

                switch (GameLevel.currentScreen)
                {
                    case 2:
                    case 14:
                        break;
                    // Screen 3 starts a new tournament with the chosen team. Progress and stats
                    // are cleared first, and then a locked choice is refused.
                    case 3:
                    {
                        int[] globalIndices = new int[32];
                        int index;

                        SaveManager.progress.clear();
                        GameLevel.initStats();

                        if (!GameLevel.unlockedFlags[GameLevel.selectedItem])
                        {
                            return -1;
                        }

                        int target = GameLevel.selectedItem;
                        int[] swapped = new int[32];
                        Random random = new Random();
                        int[] indices = new int[32];

                        for (index = 0; index < 32; index++)
                        {
                            globalIndices[index] = index;
                        }

                        for (index = 0; index < 32; index++)
                        {
                            indices[index] = globalIndices[index];
                        }

                        int remaining = 32;

                        // Shuffles all 32 team numbers by moving a random one of the remaining
                        // slots to the end each time. random.nextInt() % remaining lies between
                        // -(remaining - 1) and remaining - 1, so abs gives a slot from 0 to
                        // remaining - 1; for example, -45 % 32 is -13, giving 13.
                        for (index = 0; index < 32; index++)
                        {
                            int pick = abs(random.nextInt() % remaining);
                            remaining--;
                            int tmp = indices[remaining];
                            indices[remaining] = indices[pick];
                            indices[pick] = tmp;
                        }

                        swapped[0] = target;

                        for (index = 1; index < 32; index++)
                        {
                            swapped[index] = indices[index] == target ? indices[31] : indices[index];
                        }

                        // The selected team goes first, followed by the shuffled others.
                        int writeIndex = 1;
                        int readIndex = 0;

                        // target occurs exactly once in indices, so it is skipped once and the 31
                        // other teams fill slots 1 to 31 in shuffled order.
                        while (writeIndex < 32)
                        {
                            if (indices[readIndex] == target)
                            {
                                readIndex++;
                            }

                            swapped[writeIndex++] = indices[readIndex++];
                        }

                        // Each first-group entry takes two consecutive teams from swapped, so
                        // counts[0] pairs use indices 0..2*counts[0]-1, which must stay
                        // within 32.
                        for (index = 0; index < Bracket.counts[0]; index++)
                        {
                            SaveManager.progress.setCell(0, index, new Bracket(SaveManager.progress, (byte) swapped[index * 2], (byte) swapped[index * 2 + 1], (byte) -1, (byte) -1));
                        }

                        // Groups 1 to 4 get matches with every field set to -1.
                        for (index = 1; index < 5; index++)
                        {
                            for (int slot = 0; slot < Bracket.counts[index]; slot++)
                            {
                                SaveManager.progress.setCell(index, slot, new Bracket(SaveManager.progress, (byte) -1, (byte) -1, (byte) -1, (byte) -1));
                            }
                        }

                        // The first match pairs the chosen team with the next shuffled team, so
                        // those two become the current players.
                        GameSettings.currentRound = 0;
                        GameSettings.framesInMatch = Bracket.framesPerRound[0];
                        GameSettings.playerIds[0] = swapped[0];
                        GameSettings.playerIds[1] = swapped[1];
                        break;
                    }
                    default:
                        if (!GameLevel.unlockedFlags[GameLevel.selectedItem])
                        {
                            return -1;
                        }
                        break;
                }

                // Confirming moves to the screen named by the action of the section's first child;
                // screen 7 also sets exitCode to 1. Selection restarts at 1.
                GameLevel.previousScreen = GameLevel.currentScreen;
                GameLevel.currentScreen = getAction(table[GameLevel.viewScreen][3]);

                if (GameLevel.currentScreen == 7)
                {
                    GameLevel.exitCode = 1;
                }

                GameLevel.selectedItem = 1;
                break;
            default:
                break;
        }

        return GameLevel.selectedItem;
    }

    /**
     * Hides the left soft key (-1) for a locked team; handleKey then answers confirm with 27.
     */
    private static final void refreshOverlay()
    {
        switch (GameLevel.currentScreen)
        {
            case 2:
            case 14:
                break;
            default:
                if (GameLevel.unlockedFlags[GameLevel.selectedItem])
                {
                    GameLevel.setSoftKeyLabels(23, 21);
                }
                else
                {
                    GameLevel.setSoftKeyLabels(-1, 21);
                }
                break;
        }
    }

    /**
     * Reads misc.bin: one int that is skipped, then four tables, each prefixed by a short count,
     * in the order spin, square root, sine and arctangent. An IOException stops reading silently
     * and leaves the later tables as they were.
     */
    public static final void loadMisc(Class owner)
    {
        DataInputStream stream = null;
        InputStream inputStream = null;

        try
        {
            inputStream = owner.getResourceAsStream("/misc.bin");
            stream = new DataInputStream(inputStream);
            stream.readInt();

            int count = stream.readShort();
            spinTable = new short[count];
            for (int i = 0; i < count; i++)
            {
                spinTable[i] = stream.readShort();
            }

            count = stream.readShort();
            sqrtTable = new short[count];
            for (int i = 0; i < count; i++)
            {
                sqrtTable[i] = stream.readShort();
            }

            count = stream.readShort();
            sinTable = new short[count];
            for (int i = 0; i < count; i++)
            {
                sinTable[i] = stream.readShort();
            }

            count = stream.readShort();
            atanTable = new short[count];
            for (int i = 0; i < count; i++)
            {
                atanTable[i] = stream.readShort();
            }
        }
        catch (IOException e)
        {
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }

        System.gc();
    }

    /**
     * Same sum as measureChars, taken over a String.
     */
    public static int measureString(String text)
    {
        int total = 0;
        for (int idx = 0; idx < text.length(); idx++)
        {
            total += font.charWidth(text.charAt(idx));
        }
        return total;
    }

    public static int setTextById(int textId, int maxWidthOverride, int visibleLinesOverride)
    {
        return setText(getText(textId), maxWidthOverride, visibleLinesOverride);
    }

    /**
     * Square root by table lookup. The input is shifted down by an even number of bits into table
     * range, and the result is multiplied by half that shift's power of two. Example: 5000 uses 8
     * * sqrtTable[78]. Negative input gives 0.
     */
    public static final int fixedSqrt(int value)
    {
        if (value >= 0)
        {
            // Every band but the first lands the table index between 64 and 255. Inputs from
            // 262144 to 1048575 fail the tests below and use the multiplier 64 with a shift of 12.
            if (value >= 256)
            {
                if (value >= 1024)
                {
                    if (value < 4096)
                    {
                        return 4 * sqrtTable[value >> 4];
                    }
                    if (value < 16384)
                    {
                        return 8 * sqrtTable[value >> 6];
                    }
                    if (value < 65536)
                    {
                        return 16 * sqrtTable[value >> 8];
                    }
                    if (value < 262144)
                    {
                        return 32 * sqrtTable[value >> 10];
                    }
                    if (value >= 1048576)
                    {
                        if (value >= 4194304)
                        {
                            if (value < 16777216)
                            {
                                return 256 * sqrtTable[value >> 16];
                            }
                            if (value < 67108864)
                            {
                                return 512 * sqrtTable[value >> 18];
                            }
                            if (value < 268435456)
                            {
                                return 1024 * sqrtTable[value >> 20];
                            }
                            if (value < 1073741824)
                            {
                                return 2048 * sqrtTable[value >> 22];
                            }
                            return 4096 * sqrtTable[value >> 24];
                        }
                        return 128 * sqrtTable[value >> 14];
                    }
                    return 64 * sqrtTable[value >> 12];
                }
                return 2 * sqrtTable[value >> 2];
            }
            return sqrtTable[value];
        }
        return 0;
    }

    /**
     * Takes angles at 4096 units per turn, shifts them down to sinLookup's 1024, and adds a
     * quarter turn to give the cosine; sinByAngle does the same without the quarter turn.
     */
    public static final int cosQuarter(int angle)
    {
        return sinLookup((angle >> 2) + 256);
    }

    public static final int sinByAngle(int angle)
    {
        return sinLookup(angle >> 2);
    }

    /**
     * Replaces x with the signed magnitude fixedSqrt((y*y + x*x) >> 8), keeping the sign of x for
     * the quadrant. y*y + x*x must fit in an int, so |x| and |y| must each stay below about 32768.
     */
    public static final int atan2Fixed(int y, int x)
    {
        if (x < 0)
        {
            return atanScaled(y, -fixedSqrt((y * y + x * x) >> 8));
        }
        return atanScaled(y, fixedSqrt((y * y + x * x) >> 8));
    }

    public static final int textLength(int textIndex)
    {
        return texts[textIndex].length;
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart in an int, so it comes back unchanged.
     */
    public static final int abs(int value)
    {
        return value >= 0 ? value : -value;
    }
}
