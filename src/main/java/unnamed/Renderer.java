package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Renderer {

    public static int hintRight = -1;
    public static int hintLeft = -1;

    /**
     * Number of glyph entries in the fonts.fif table.
     */
    private static final int FIF_CHAR_INDEX_SIZE = 137;

    private static int startY = 0;
    private static int spacing = 0;
    private static int navMode = -1;
    public static int selectedIndex = 1;
    private static int entryCount = 0;
    private static String headerText = null;
    public static boolean showHeader = true;
    private static int headerLines = -1;
    private static int[] entryLines;
    private static int[] entryStart;
    private static int[] entryIds;
    private static int[] entryValues;
    private static int currentTable;

    public static int languageId = -1;
    public static boolean highlightSelection = false;
    public static int scrollOffset = 0;
    public static int visibleEnd = 0;
    public static int viewWidth;
    public static int viewHeight;
    public static int maxWidth;
    public static int availableHeight;
    public static int maxLines;
    public static int lineHeight;
    public static int spaceWidth;

    public static final int[] stageNameIds = {265, 266, 267, 268, 269, 270, 271};
    public static boolean loaded = false;

    private static int[] entryWidths;
    public static short textCount;
    private static int[] tableOffsets;
    private static short[] textLengths;

    private static char[][] entryChars;
    public static char[][] wrapLines;
    public static char[][] lines;
    public static int[] lineWidths;
    public static int lineCount;
    public static int[] wrapWidths;

    // ---- Sprite rendering state & caches ----
    private static Image fontImage = null;
    private static Image selectedFontImage = null;
    private static boolean selected = false;
    public static boolean tickEnabled = false;
    private static short[] charIndex;
    private static int[] glyphX;
    private static int[] glyphY;
    private static short[] glyphAdvance;
    private static GameSettings game;
    public static int ticksPerSlice = 0;
    private static int tickCounter = 1;

    /**
     * Initializes renderer state and loads the font assets used by the game.
     *
     * @param g       the game instance
     * @param width   the view width in pixels
     * @param height  the view height in pixels
     */
    public static final void init(GameSettings g, int width, int height) {
        game = g;

        try {
            if (!loaded) {
                System.gc();
                fontImage = Image.createImage("/fonts.png");
                System.gc();
                selectedFontImage = Image.createImage("/selectedfont.png");
                System.gc();
                lineHeight = fontImage.getHeight() / 7;
                loadFont();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!loaded) {
            GameSettings.activeDialog.setLoadStage(6);
            viewWidth = width;
            maxWidth = viewWidth * 80 / 100;
            viewHeight = height;
            computeLayout();
        }

        loaded = true;
        GameScreens.setScreenSize(viewWidth, viewHeight);
    }

    /**
     * Sets the current renderer view size.
     */
    public static final void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Loads the language text file that matches the current locale settings.
     *
     * @return the result of loading the text file
     */
    public static final boolean loadLanguage(int[] tableIds) {
        boolean ok;
        if (WSC20082D.multiLang) {
            if (Settings.language == 310) {
                languageId = 310;
                ok = loadText("/EN.utf8", tableIds);
            } else if (Settings.language == 311) {
                languageId = 311;
                ok = loadText("/FR.utf8", tableIds);
            } else if (Settings.language == 312) {
                languageId = 312;
                ok = loadText("/IT.utf8", tableIds);
            } else if (Settings.language == 313) {
                languageId = 313;
                ok = loadText("/DE.utf8", tableIds);
            } else if (Settings.language == 314) {
                languageId = 314;
                ok = loadText("/ES.utf8", tableIds);
            } else {
                languageId = 310;
                ok = loadText("/EN.utf8", tableIds);
            }
        } else {
            ok = loadText("/" + WSC20082D.languages[WSC20082D.langIndex] + ".utf8", tableIds);
        }
        GameScreens.paintHud();
        return ok;
    }

    /**
     * Loads the UTF-8 encoded string table; only entries inside the selected tables are decoded.
     *
     * @param pathname the resource path to the language file
     * @param tableIds the tables whose entries are decoded
     * @return always true
     */
    private static boolean loadText(String pathname, int[] tableIds) {
        InputStream in = null;
        DataInputStream tableStream = null;
        int entryLength = 0;
        int idIndex = 0;
        boolean inTable = false;
        short[] lengths = new short[1];
        int[] entryWidthsCache = new int[1];
        char[][] charsCache = new char[1][1];

        try {
            in = game.getClass().getResourceAsStream(pathname);
            tableStream = new DataInputStream(in);
            short rangeCount = tableStream.readShort();
            tableOffsets = new int[rangeCount * 2];
            for (int i = 0; i < tableOffsets.length; i++) {
                tableOffsets[i] = tableStream.readInt();
            }

            byte[] entryBytes = new byte[1024];
            textCount = tableStream.readShort();
            GameScreens.resetTimer(textCount);
            lengths = new short[textCount];
            entryWidthsCache = new int[textCount];
            charsCache = new char[textCount][];

            for (int i = 0; i < textCount; i++) {
                if (tickCounter > ticksPerSlice) {
                    GameScreens.addTime(ticksPerSlice);
                    tickCounter = 1;
                } else {
                    tickCounter++;
                }

                entryLength = tableStream.readShort();
                if (entryLength >= entryBytes.length) {
                    entryBytes = new byte[entryLength];
                }

                for (idIndex = 0; idIndex < tableIds.length; idIndex++) {
                    int tableIndex = tableIds[idIndex];
                    if (tableIndex >= tableOffsets.length / 2) {
                        continue;
                    }

                    int start = tableOffsets[tableIndex * 2];
                    int end = tableOffsets[tableIndex * 2 + 1];
                    if (i >= start && i < end) {
                        inTable = true;
                        break;
                    }
                }

                lengths[i] = (short) entryLength;
                for (int j = 0; j < entryLength; j++) {
                    byte value = tableStream.readByte();
                    if (inTable) {
                        entryBytes[j] = value;
                    }
                }

                if (!inTable) {
                    entryLength = 0;
                }

                byte[] perEntry = new byte[entryLength];
                System.arraycopy(entryBytes, 0, perEntry, 0, entryLength);

                try {
                    charsCache[i] = decodeUtf8(perEntry);
                    entryWidthsCache[i] = measureChars(charsCache[i], charsCache[i].length);
                } catch (Throwable ignored) {
                }
                inTable = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }

        entryChars = charsCache;
        entryWidths = entryWidthsCache;
        textLengths = lengths;
        System.gc();
        return true;
    }

    /**
     * Flushes a word into a line or tracks its width if not rendering.
     *
     * @param delim the terminating delimiter
     * @param line  target line buffer
     * @param word  word buffer to emit
     * @param x     current x position
     * @param measureOnly whether to only measure width
     * @return updated x position
     */
    private static int flushWord(int delim, StringBuffer line, StringBuffer word, int x, boolean measureOnly) {
        if (measureOnly) {
            if (delim == 1) {
                x += charWidth(' ');
            }
            return x;
        }

        line.append(word.toString());
        if (delim == 1) {
            line.append(' ');
            x += charWidth(' ');
        }
        word.setLength(0);
        return x;
    }

    /**
     * Emits a wrapped line into an output buffer (or measures it only).
     *
     * @param lineIndex current line index
     * @param lineWidth current line width
     * @param out       output line array
     * @param widths    output widths array
     * @param line      line buffer to emit
     * @param measureOnly whether to only measure width
     */
    private static void emitLine(int lineIndex, int lineWidth, char[][] out, int[] widths, StringBuffer line, boolean measureOnly) {
        if (measureOnly) {
            return;
        }
        if (lineIndex >= out.length) {
            char[][] nextOut = new char[lineIndex + 1][];
            int[] nextWidths = new int[lineIndex + 1];
            System.arraycopy(out, 0, nextOut, 0, out.length);
            System.arraycopy(widths, 0, nextWidths, 0, widths.length);
            out = nextOut;
            widths = nextWidths;
        }
        if (line.length() > 0 && line.charAt(line.length() - 1) == ' ') {
            line.setLength(line.length() - 1);
            lineWidth -= spaceWidth;
        }
        out[lineIndex] = new char[line.length()];
        widths[lineIndex] = lineWidth;
        line.getChars(0, line.length(), out[lineIndex], 0);
        line.setLength(0);
    }

    /**
     * Wraps text into lines, optionally only counting how many lines are required.
     *
     * @param out         line output array (or null when measuring)
     * @param widths      line width output array (or null when measuring)
     * @param text        characters to wrap
     * @param length      number of characters in text
     * @param maxW        max width used for wrapping
     * @param measureOnly whether to only count lines
     * @return number of lines produced
     */
    private static int wrapText(char[][] out, int[] widths, char[] text, int length, int maxW, boolean measureOnly) {
        if (maxW <= 0) {
            maxW = maxWidth;
        }

        int wordWidth = 0;
        StringBuffer word = null;
        StringBuffer line = null;
        int delim = 0;
        int glyphWidth = 0;
        int wordLength = 0;
        int pos = 0;
        int x = 0;
        if (!measureOnly) {
            word = new StringBuffer(0);
            line = new StringBuffer(0);
        }

        int lineIndex = 0;
        while (pos < length) {
            char ch = text[pos];
            int wordStart = pos;
            wordLength = 0;
            wordWidth = 0;
            int lastBreakPos = 0;
            int lastHyphenPos = 0;
            // The word's buffer length and width at each break point (break points are not copied).
            int breakLength = 0, breakWidth = 0;
            int hyphenLength = 0, hyphenWidth = 0;
            if (!measureOnly) {
                word.setLength(0);
            }

            while ((delim = charClass(ch)) != 1 && (delim = charClass(ch)) != 0) {
                if (tickEnabled) {
                    if (tickCounter > ticksPerSlice) {
                        GameScreens.addTime(ticksPerSlice);
                        tickCounter = 1;
                    } else {
                        tickCounter++;
                    }
                }

                glyphWidth = charWidth(ch);
                if (wordWidth + glyphWidth > maxW) {
                    if (lastHyphenPos != 0) {
                        if (!measureOnly) {
                            word.setLength(hyphenLength);
                            word.append('-');
                        }
                        wordLength = lastHyphenPos;
                        wordWidth = hyphenWidth + charWidth('-');
                        break;
                    }
                    if (lastBreakPos != 0) {
                        if (!measureOnly) {
                            word.setLength(breakLength);
                        }
                        wordLength = lastBreakPos;
                        wordWidth = breakWidth;
                        break;
                    }
                    if (wordWidth + glyphWidth > viewWidth) {
                        wordLength--;
                        break;
                    }
                }

                if (delim == 2) {
                    lastBreakPos = wordLength;
                    breakLength = measureOnly ? 0 : word.length();
                    breakWidth = wordWidth;
                } else if (delim == 3) {
                    lastHyphenPos = wordLength;
                    hyphenLength = measureOnly ? 0 : word.length();
                    hyphenWidth = wordWidth;
                } else {
                    if (!measureOnly) {
                        word.append(ch);
                    }
                    wordWidth += glyphWidth;
                }

                wordLength++;
                if (wordStart + wordLength >= length) {
                    delim = 0;
                    break;
                }
                ch = text[wordStart + wordLength];
            }

            if (x + wordWidth < maxW) {
                x = flushWord(delim, line, word, x + wordWidth, measureOnly);
            } else if (x > 0) {
                emitLine(lineIndex++, x, out, widths, line, measureOnly);
                x = flushWord(delim, line, word, wordWidth, measureOnly);
            } else {
                x = flushWord(delim, line, word, wordWidth, measureOnly);
                emitLine(lineIndex++, x, out, widths, line, measureOnly);
                x = 0;
            }

            if (delim == 0) {
                emitLine(lineIndex++, x, out, widths, line, measureOnly);
                x = 0;
            }

            pos = wordStart + wordLength + 1;
        }

        return lineIndex;
    }

    /**
     * Loads the font atlas and character metadata.
     */
    private static final void loadFont() {
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(game.getClass().getResourceAsStream("/fonts.fif"));
            dis.readInt();
            dis.readInt();
            charIndex = new short[256];
            glyphX = new int[FIF_CHAR_INDEX_SIZE];
            glyphY = new int[FIF_CHAR_INDEX_SIZE];
            glyphAdvance = new short[FIF_CHAR_INDEX_SIZE];

            try {
                int index = 0;
                while (index < 256) {
                    charIndex[index] = -1;
                    ++index;
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }

            try {
                int i = 0;
                while (i < FIF_CHAR_INDEX_SIZE) {
                    int code = dis.readShort();
                    if (code < 256) {
                        charIndex[code] = (short) i;
                    } else if (code == 8220) {
                        charIndex[0] = (short) i;
                    } else if (code == 8222) {
                        charIndex[1] = (short) i;
                    } else if (code == 8364) {
                        charIndex[2] = (short) i;
                    }

                    glyphX[i] = dis.readInt();
                    glyphY[i] = dis.readInt();
                    glyphAdvance[i] = (short) dis.readInt();
                    ++i;
                }
            } catch (NullPointerException ignored) {
            }
        } catch (IOException ignored) {
        } finally {
            try {
                dis.close();
            } catch (Exception ignored) {
            }
        }
        // a space is half as wide as 'A'
        spaceWidth = glyphAdvance[charIndex[65]] >> 1;
        System.gc();
    }

    /**
     * Recomputes layout values based on the current view size.
     */
    private static void computeLayout() {
        availableHeight = viewHeight - GameScreens.lineSpacing - lineHeight;
        maxLines = availableHeight / lineHeight;
        if (maxLines < 5) {
            availableHeight = viewHeight - GameScreens.fontOffset - lineHeight;
            maxLines = availableHeight / lineHeight;
            showHeader = false;
        }
    }

    /**
     * Wraps text by resource id and returns the line count.
     */
    public static int wrapById(int textId, int maxW, int minLines) {
        return setText(textOf(textId), maxW, minLines);
    }

    /**
     * Sets the current text and computes wrapped lines.
     *
     * @param text      the text to wrap
     * @param maxWidth  maximum line width
     * @param maxLines  maximum number of lines to display
     * @return the total number of wrapped lines
     */
    public static int setText(String text, int maxWidth, int maxLines) {
        if (tickEnabled) {
            GameSettings.maxProgress = (text.length() * 2);
            ticksPerSlice = GameSettings.maxProgress / 10;
        }

        lineCount = countLines(text, maxWidth);
        lines = new char[lineCount][];
        lineWidths = new int[lineCount];
        wrapText(lines, lineWidths, text.toCharArray(), text.length(), maxWidth, false);
        navMode = 0;
        scrollOffset = 0;
        if (maxLines <= 0) {
            computeLayout();
        } else {
            Renderer.maxLines = maxLines;
        }
        visibleEnd = computeVisible();
        return lineCount;
    }

    /**
     * Appends additional text to the current list of lines.
     *
     * @param text      the text to append
     * @param maxWidth  maximum line width
     * @param maxLines  unused when appending
     * @return the number of lines added
     */
    public static int appendText(String text, int maxWidth, int maxLines) {
        int newLineCount = countLines(text, maxWidth);
        char[][] tempLines = new char[lineCount + newLineCount][];
        int[] tempLineWidths = new int[lineCount + newLineCount];
        if (lineCount != 0) {
            System.arraycopy(lines, 0, tempLines, 0, lineCount);
            System.arraycopy(lineWidths, 0, tempLineWidths, 0, lineCount);
        }
        lines = tempLines;
        lineWidths = tempLineWidths;
        char[][] newLines = new char[newLineCount][];
        int[] newLineWidths = new int[newLineCount];
        wrapText(newLines, newLineWidths, text.toCharArray(), text.length(), maxWidth, false);
        System.arraycopy(newLines, 0, lines, lineCount, newLineCount);
        System.arraycopy(newLineWidths, 0, lineWidths, lineCount, newLineCount);
        lineCount += newLineCount;
        scrollOffset = 0;
        visibleEnd = computeVisible();
        return newLineCount;
    }

    /**
     * Initializes a scrollable list mode.
     *
     * @param startY     start y position
     * @param spacing    spacing between entries
     * @param navMode    navigation mode
     * @param selectedEntry initially selected entry index
     */
    public static void setList(int startY, int spacing, int navMode, int selectedEntry) {
        headerText = null;
        headerLines = 0;
        Renderer.startY = startY;
        Renderer.spacing = spacing;
        lineCount = 0;
        entryCount = 0;
        entryLines = new int[1];
        entryIds = new int[1];
        entryStart = new int[1];
        entryValues = new int[1];
        highlightSelection = true;
        computeLayout();
        Renderer.navMode = navMode;
        selectedIndex = selectedEntry;
        scrollOffset = 0;
    }

    /**
     * Adds an option entry to the currently active list.
     *
     * @param text  entry text
     * @param id    entry id
     * @param value entry value
     * @param flags flags for the entry
     * @return the new total entry count
     */
    public static int addOption(String text, int id, int value, int flags) {
        if ((flags & 0x40) != 0) {
            headerText = text;
            headerLines = countLines(headerText, 0);
            maxLines -= (headerLines - 1);
        } else {
            if (entryLines.length <= entryCount) {
                int[] temp = new int[entryCount + 1];
                System.arraycopy(entryLines, 0, temp, 0, entryCount);
                entryLines = temp;
                int[] tempIds = new int[entryCount + 1];
                System.arraycopy(entryIds, 0, tempIds, 0, entryCount);
                entryIds = tempIds;
                int[] tempStart = new int[entryCount + 1];
                System.arraycopy(entryStart, 0, tempStart, 0, entryCount);
                entryStart = tempStart;
                int[] tempValues = new int[entryCount + 1];
                System.arraycopy(entryValues, 0, tempValues, 0, entryCount);
                entryValues = tempValues;
            }

            entryStart[entryCount] = lineCount;
            entryLines[entryCount] = appendText(text, maxWidth, maxLines);
            entryIds[entryCount] = id;
            entryValues[entryCount] = value;
            entryCount++;
            visibleEnd = computeVisible();
        }
        scrollOffset = 0;
        return entryCount;
    }

    /**
     * Initializes table-mode navigation from a table id.
     *
     * @param tableId      table id from PocketTable
     * @param startY       start y position
     * @param spacing      spacing between entries
     * @param selectedEntry   initially selected entry index
     */
    public static void setTable(int tableId, int startY, int spacing, int selectedEntry) {
        setList(startY, spacing, 3, selectedEntry);
        currentTable = tableId;
        highlightSelection = true;
        if (PocketTable.isFlagSet(2, currentTable, 0)) {
            headerText = (textOf(PocketTable.getPayload(PocketTable.entries[tableId][2])));
            headerLines = countLines(headerText, 0);
            maxLines -= (headerLines - 1);
        } else {
            headerText = null;
            headerLines = 0;
            maxLines += 2;
            Renderer.spacing = 0;
        }
        for (int i = 0; i < PocketTable.getSize(tableId) - 1; i++) {
            if (!PocketTable.isFlagSet(1, currentTable, i + 1)) {
                int id = PocketTable.getIndex(PocketTable.entries[tableId][i + 1 + 2]);
                int textId = PocketTable.getPayload(PocketTable.entries[tableId][i + 1 + 2]);
                if (textId == 30 || textId == 31) {
                    if (Settings.musicOn) {
                        textId = 30;
                    } else {
                        textId = 31;
                    }
                } else if (textId == 118 || textId == 119) {
                    if (Settings.soundOn) {
                        textId = 118;
                    } else {
                        textId = 119;
                    }
                } else if (textId == 242) {
                    textId = WSC20082D.platformId;
                }
                if (textId == 216) {
                    addOption(textFromIds(textId, new int[]{35}), textId, id, 0);
                } else {
                    addOption(textOf(textId), textId, id, 0);
                }
            }
        }
    }

    /**
     * Returns the id of the currently selected entry.
     */
    public static int selectedId() {
        return entryIds[selectedIndex];
    }

    /**
     * Returns the value of the currently selected entry.
     */
    public static int selectedValue() {
        return entryValues[selectedIndex];
    }

    /**
     * Draws the current list text block to the provided graphics.
     */
    public static int drawText(Graphics g, boolean selector) {
        int width = 0;
        int yPosition = startY;
        int linesDrawn = 0;
        int markerColor = 16777215;
        if (headerText != null && showHeader) {
            yPosition += (lineHeight * drawString(g, headerText, GameScreens.screenWidth >> 1, startY, 1));
            yPosition += spacing;
        }

        int state = scrollState();
        if (state == 1 || state == 2) {
            GameSettings.drawChevron(g, viewWidth >> 1, (yPosition - GameSettings.getRowTotal()), 2, GameSettings.arrowSize, markerColor);
        }

        int i = scrollOffset;
        while (i < entryCount) {
            if (i >= entryLines.length) {
                return yPosition;
            }
            if (linesDrawn + entryLines[i] > maxLines) {
                break;
            }

            if (i == selectedIndex && highlightSelection) {
                setSelected(true);
            }
            int start = entryStart[i];

            int lineIndex = 0;
            while (lineIndex < entryLines[i]) {
                width = measureChars(lines[start], lines[start].length);
                drawChars(g, lines[start], width, GameScreens.screenWidth >> 1, yPosition, 1);
                if (selector && lineIndex == entryLines[i] - 1) {
                    boolean alternate = false;
                    if (GameLevel.bonusFlags[i]) {
                        alternate = true;
                    }
                    BaseScreen.drawSelector(g, spaceWidth + (GameScreens.screenWidth + width >> 1), yPosition, false, alternate, false);
                }

                yPosition += lineHeight;
                linesDrawn++;
                ++lineIndex;
                ++start;
            }
            setSelected(false);
            ++i;
        }
        if (state == 0 || state == 1) {
            GameSettings.drawChevron(g, viewWidth >> 1, (yPosition + GameSettings.getRowTotal()) + 1, 4, GameSettings.arrowSize, markerColor);
        }
        return yPosition;
    }

    /**
     * Sets the active navigation mode.
     */
    public static void setMode(int mode) {
        navMode = mode;
    }

    public static void setHighlightSelection(boolean value) {
        highlightSelection = value;
    }

    /**
     * Moves the current selection backward in the active list.
     */
    public static void scrollBack() {
        if (navMode == 0 && scrollOffset > 0) {
            scrollOffset -= maxLines;
        }
        if (navMode == 1) {
            if (scrollOffset > 0) {
                --scrollOffset;
            }
        } else if (navMode == 3) {
            if (selectedIndex > 0) {
                --selectedIndex;
            }
            if (selectedIndex < scrollOffset) {
                scrollOffset = selectedIndex;
            }
        }

        visibleEnd = computeVisible();
    }

    /**
     * Moves the current selection forward in the active list.
     */
    public static void scrollForward() {
        if (navMode == 0) {
            if (visibleEnd < lineCount - 1) {
                scrollOffset += maxLines;
            }
        } else if (navMode == 1) {
            if (visibleEnd < entryCount - 1) {
                int last = visibleEnd;
                while (visibleEnd <= last && visibleEnd < entryCount - 1) {
                    ++scrollOffset;
                    visibleEnd = computeVisible();
                }
            }
        } else if (navMode == 3) {
            if (selectedIndex < entryCount - 1) {
                ++selectedIndex;
            }
            if (selectedIndex > visibleEnd) {
                while (visibleEnd < selectedIndex && visibleEnd < entryCount - 1) {
                    ++scrollOffset;
                    visibleEnd = computeVisible();
                }
            }
        }
        visibleEnd = computeVisible();
    }

    /**
     * Computes the last visible entry index given the current scroll and line limit.
     */
    private static int computeVisible() {
        int result = 0;
        int lineTotal = 0;
        int total = entryCount;
        if (navMode == 0) {
            total = lineCount;
        }
        int i = scrollOffset;
        while (i < total) {
            if (navMode == 0) {
                ++lineTotal;
            } else {
                lineTotal += entryLines[i];
            }

            if (lineTotal > maxLines) {
                return result;
            }
            result = i;
            ++i;
        }
        return result;
    }

    /**
     * Determines which scroll markers should be drawn based on visible range.
     */
    public static int scrollState() {
        int total = lineCount;
        if (navMode == 1 || navMode == 3) {
            total = entryCount;
        }

        if (scrollOffset == 0 && visibleEnd < total - 1) {
            return 0;
        } else if (visibleEnd < total - 1) {
            return 1;
        } else if (scrollOffset > 0 && visibleEnd >= total - 1) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Draws the visible lines centered horizontally, with scroll markers.
     */
    public static void drawCentered(Graphics g, int y) {
        drawList(g, viewWidth >> 1, y, 1);
    }

    /**
     * Draws visible list lines with scroll markers.
     */
    public static void drawList(Graphics g, int x, int y, int anchor) {
        int state = scrollState();
        int markerColor = 16777215;
        if (state == 1 || state == 2) {
            GameSettings.drawChevron(g, viewWidth >> 1, (y - GameSettings.getRowTotal()), 2, GameSettings.arrowSize, markerColor);
        }

        int i = scrollOffset;
        int lineIndex = 0;
        while (lineIndex < maxLines && i < lineCount) {
            drawChars(g, lines[i], lineWidths[i], x, y, anchor);
            y += lineHeight;
            ++lineIndex;
            ++i;
        }

        if (state == 0 || state == 1) {
            GameSettings.drawChevron(g, viewWidth >> 1, (y + GameSettings.getRowTotal()), 4, GameSettings.arrowSize, markerColor);
        }
    }

    /**
     * Draws the entry pairs of a level with their counts and returns the last drawn y position.
     */
    public static int drawGrid(Graphics g, int level, int centerX, int y, int top, int width, int columnOffset, int bottom) {
        int viewTop = top;
        if (showHeader) {
            g.setClip((viewWidth >> 1) - (width >> 1), top, width, bottom - top);
            drawString(g, level + 86, centerX, top, 17);
            viewTop = top + lineHeight * 2;
        }
        g.setClip((viewWidth >> 1) - (width >> 1), viewTop, width, bottom - viewTop);
        for (int i = 0; i < Bracket.counts[level]; i++) {
            if (y + (lineHeight << 1) <= viewTop) {
                y += lineHeight * 3;
            } else if (y >= bottom) {
                break;
            } else {
                Bracket progressEntry = SaveManager.progress.getCell(level, i);
                if (progressEntry == null) {
                    continue;
                }
                if (i == 0) {
                    setSelected(true);
                }
                drawString(g, progressEntry.ids[0] * 2 + 1 + 129, centerX - (columnOffset >> 1), y, 20);
                if (progressEntry.scores[0] >= 0) {
                    drawString(g, Integer.toString(progressEntry.scores[0]), centerX + (columnOffset >> 1), y, 24);
                } else {
                    drawString(g, Integer.toString(0), centerX + (columnOffset >> 1), y, 24);
                }
                setSelected(false);
                y += lineHeight;
                drawString(g, progressEntry.ids[1] * 2 + 1 + 129, centerX - (columnOffset >> 1), y, 20);
                if (progressEntry.scores[1] >= 0) {
                    drawString(g, Integer.toString(progressEntry.scores[1]), centerX + (columnOffset >> 1), y, 24);
                } else {
                    drawString(g, Integer.toString(0), centerX + (columnOffset >> 1), y, 24);
                }
                y += lineHeight * 2;
            }
        }
        return y - lineHeight;
    }

    /**
     * Draws the up/down/left/right scroll markers around a paged grid.
     */
    public static void drawPageArrows(Graphics g, int top, int bottom, int scrollY, int shownCount, int level, int lastLevel, int linesPerEntry) {
        int markerColor = 16777215;
        if (scrollY > -(Bracket.counts[level] - shownCount) * linesPerEntry * lineHeight) {
            if (bottom > viewHeight - GameSettings.arrowSize) {
                bottom = viewHeight - GameSettings.arrowSize;
            }
            GameSettings.drawChevron(g, viewWidth >> 1, bottom, 4, GameSettings.arrowSize, markerColor);
        }
        if (scrollY < 0) {
            GameSettings.drawChevron(g, viewWidth >> 1, top - GameSettings.arrowSize, 2, GameSettings.arrowSize, markerColor);
        }
        if (level > 0) {
            GameSettings.drawChevron(g, 0, top + (bottom - top >> 1), 1, GameSettings.arrowSize, markerColor);
        }
        if (level < lastLevel) {
            GameSettings.drawChevron(g, viewWidth, top + (bottom - top >> 1), 3, GameSettings.arrowSize, markerColor);
        }
    }

    /**
     * Updates the hint text ids used by drawHints.
     */
    public static void setHintIds(int left, int right) {
        if (left == hintLeft && right == hintRight) {
            return;
        }
        viewHeight = GameScreens.screenHeight;
        hintLeft = left;
        hintRight = right;
    }

    /**
     * Decodes UTF-8 bytes into a condensed character array.
     *
     * @param utf8Bytes the UTF-8 bytes to decode
     * @return the decoded UTF-16 characters
     */
    private static char[] decodeUtf8(byte[] utf8Bytes) {
        int i = 0;
        int length = utf8Bytes.length;
        char[] temp = new char[length];

        int index = 0;
        while (index < length) {
            int value = utf8Bytes[index++] & 255;
            if (value >= 128) {
                if (value < 224) {
                    value = (value & 31) << 6 | utf8Bytes[index++] & 63;
                } else {
                    value = (value & 15) << 12 | (utf8Bytes[index++] & 63) << 6 | utf8Bytes[index++] & 63;
                }
            }

            temp[i++] = (char) value;
        }

        char[] result = new char[i];
        System.arraycopy(temp, 0, result, 0, i);
        return result;
    }

    /**
     * Returns the cached string length for a given string id.
     */
    public static final int entryLength(int index) {
        return entryChars[index].length;
    }

    /**
     * Returns raw character data for a given string id.
     */
    private static char[] textChars(int index) {
        return entryChars[index];
    }

    /**
     * Returns a string for a given string id.
     */
    public static final String textOf(int index) {
        try {
            return new String(entryChars[index], 0, entryChars[index].length);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Formats a string entry using embedded tokens and integer/string ids.
     */
    public static final String textFromIds(int index, int[] textIds) {
        try {
            String format = textOf(index);
            StringBuffer output = new StringBuffer(0);
            int position = 0;
            int found = 0;
            int start = 0;
            if (textIds.length > 0) {
                while ((found = format.indexOf(36, start)) != -1) {
                    if (found > 0) {
                        output.append(format.substring(position, found));
                    }

                    if (format.charAt(found + 1) == 'S') {
                        output.append(textOf(textIds[Integer.parseInt(format.substring(found + 2, found + 3))]));
                        start = found + 3;
                        position = start;
                        continue;
                    }
                    output.append(Integer.toString(textIds[Integer.parseInt(format.substring(found + 1, found + 2))]));
                    start = found + 2;
                    position = start;
                }
                if (start < format.length()) {
                    output.append(format.substring(start));
                }
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Classifies characters for wrapping and rendering decisions.
     */
    private static int charClass(int ch) {
        if (ch == 32) {
            return 1;
        } else if (ch == 10) {
            return 0;
        } else if (ch == 130 || ch == 8203) {
            return 2;
        } else if (ch == 173) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Returns the rendered width of a character.
     */
    public static int charWidth(char ch) {
        if (glyphAdvance == null) {
            return 0;
        }
        char key = ch;
        if (ch == '\u0001' || key == 32 || key == 160) {
            return spaceWidth;
        }
        if (key == '\u200b' || key == '\n' || key == '\u0082') {
            return 0;
        }
        if (key == '\u201c') {
            key = 0;
        } else if (key == '\u201e') {
            key = 1;
        } else if (key == '\u20ac') {
            key = 2;
        } else if (key == '\u00ad') {
            key = '-';
        }

        if (key < 255 && charIndex[key] != -1) {
            return glyphAdvance[charIndex[key]];
        }
        return 0;
    }

    /**
     * Measures the width of a character array.
     */
    private static int measureChars(char[] chars, int length) {
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += charWidth(chars[i]);
        }

        return width;
    }

    /**
     * Measures the width of a string.
     */
    public static int measure(String text) {
        return text == null ? 0 : measureChars(text.toCharArray(), text.length());
    }

    /**
     * Returns the cached width of a string entry.
     */
    public static int entryWidth(int index) {
        return entryWidths[index];
    }

    /**
     * Builds a wrapped cache for text at a given max width and returns line count.
     */
    private static int buildWrap(char[] text, int maxW) {
        int lines = countWrap(text, maxW);
        wrapLines = new char[lines][];
        wrapWidths = new int[lines];
        return wrapText(wrapLines, wrapWidths, text, text.length, maxW, false);
    }

    /**
     * Returns the wrapped line count for a cached string id at a max width.
     */
    public static int wrapLen(int index, int maxW) {
        return countWrap(textChars(index), maxW);
    }

    /**
     * Counts the wrapped line count for text at a max width.
     */
    private static int countWrap(char[] text, int maxW) {
        return wrapText(null, null, text, text.length, maxW, true);
    }

    /**
     * Counts wrapped lines for a string at a max width.
     */
    private static int countLines(String text, int maxW) {
        return wrapText(null, null, text.toCharArray(), text.length(), maxW, true);
    }

    /**
     * Sets the selected state used by draw routines.
     */
    public static void setSelected(boolean value) {
        selected = value;
    }

    /**
     * Draws the left/right hint strings above the soft-keys.
     */
    public static void drawHints(Graphics g) {
        if (!loaded) {
            return;
        }
        if (hintLeft == 1) {
            drawString(g, hintLeft, viewWidth >> 1, viewHeight, 33);
            setSelected(false);
            return;
        }
        boolean wasSelected = selected;
        if (hintLeft != -1) {
            drawString(g, hintLeft, 1, viewHeight - 1, 36);
        }
        if (wasSelected) {
            selected = true;
        }
        if (hintRight != -1) {
            drawString(g, hintRight, viewWidth - 1, viewHeight - 1, 40);
        }
    }

    /**
     * Draws characters from a raw array using sprite glyphs.
     */
    public static int drawChars(Graphics g, char[] chars, int width, int x, int y, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        if ((anchor & 1) != 0) {
            x -= width / 2;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        if ((anchor & 2) != 0) {
            y -= Renderer.lineHeight / 2;
        } else if ((anchor & 32) != 0) {
            y -= Renderer.lineHeight;
        }
        if (chars.length == 1 && (chars[0] == '\r' || chars[0] == '\n')) {
            g.translate(spaceWidth, 0);
            return 1;
        }

        int clipTop = Renderer.lineHeight;
        int yClip = y;
        if (y + clipTop > clipY + clipH) {
            clipTop = clipY + clipH - y;
        } else if (y < clipY) {
            yClip = clipY;
            clipTop = y + clipTop - clipY;
        }
        if (clipTop < 0) {
            clipTop = 0;
        }

        for (int i = 0; i < chars.length; ++i) {
            char ch;
            if ((ch = chars[i]) != 1 && ch != 32 && ch != 160) {
                if (ch != '\u200b' && ch != '\n') {
                    if (ch == '\u201c') {
                        ch = 0;
                    } else if (ch == '\u201e') {
                        ch = 1;
                    } else if (ch == '\u20ac') {
                        ch = 2;
                    } else if (ch == '\u00ad') {
                        ch = '-';
                    }

                    if (ch < 255 && charIndex[ch] != -1) {
                        int gx = glyphX[charIndex[ch]];
                        int gy = glyphY[charIndex[ch]];
                        int glyphW = glyphAdvance[charIndex[ch]];
                        int xClip = x;
                        int glyphClipW = glyphW;
                        if (x + glyphW > clipX + clipW) {
                            glyphClipW = clipX + clipW - x;
                        } else if (x < clipX) {
                            xClip = clipX;
                            glyphClipW = x + glyphW - clipX;
                        }
                        if (glyphClipW < 0) {
                            glyphClipW = 0;
                        }
                        g.setClip(xClip, yClip, glyphClipW, clipTop);
                        if (selected) {
                            g.drawImage(selectedFontImage, x - gx, y - gy, 20);
                        } else {
                            g.drawImage(fontImage, x - gx, y - gy, 20);
                        }
                        x += glyphW;
                    }
                    continue;
                }
            } else {
                x += spaceWidth;
                continue;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        return 1;
    }

    /**
     * Draws a cached string by id with the given anchor.
     */
    public static int drawString(Graphics g, int index, int x, int y, int anchor) {
        return drawString(g, index, x, y, 0, anchor);
    }

    public static int drawStringAt(Graphics g, int index, int x, int y) {
        return drawString(g, index, x, y, 0, 0);
    }

    /**
     * Draws a cached string with its $ tokens replaced by the given ids or numbers.
     */
    private static int drawFormatted(Graphics g, int index, int x, int y, int maxW, int anchor, int[] textIds) {
        String format = textOf(index);
        StringBuffer output = new StringBuffer(0);
        int position = 0;
        int found = 0;
        int start = 0;
        if (textIds.length > 0) {
            while ((found = format.indexOf(36, start)) != -1) {
                if (found > 0) {
                    output.append(format.substring(position, found));
                }
                if (format.charAt(found + 1) == 'S') {
                    output.append(textOf(textIds[Integer.parseInt(format.substring(found + 2, found + 3))]));
                    start = found + 3;
                    position = start;
                    continue;
                }
                output.append(Integer.toString(textIds[Integer.parseInt(format.substring(found + 1, found + 2))]));
                start = found + 2;
                position = start;
            }
            if (start < format.length()) {
                output.append(format.substring(start));
            }
            return drawString(g, output.toString(), x, y, maxW, anchor);
        }
        return drawString(g, index, x, y, maxW, anchor);
    }

    /**
     * Draws a cached string (with token substitution) at the given anchor.
     */
    public static int drawString(Graphics g, int index, int x, int y, int anchor,
                                    int[] textIds) {
        return drawFormatted(g, index, x, y, 0, anchor, textIds);
    }

    /**
     * Draws a cached string by id.
     */
    public static int drawString(Graphics g, int index, int x, int y, int maxW,
                                    int anchor) {
        if (index > textCount) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            return drawChars(g, textChars(index), entryWidths[index], x, y, maxW, anchor);
        }
    }

    /**
     * Draws a string by value.
     */
    public static int drawString(Graphics g, String text, int x, int y, int anchor) {
        return drawString(g, text, x, y, -1, anchor);
    }

    /**
     * Draws a string by value (optionally wrapping).
     */
    public static int drawString(Graphics g, String text, int x, int y, int maxW, int anchor) {
        char[] chars = text.toCharArray();
        return drawChars(g, chars, measure(text), x, y, maxW, anchor);
    }

    /**
     * Draws characters with optional wrapping at a given width.
     */
    private static int drawChars(Graphics g, char[] chars, int width, int x, int y,
                                    int maxW, int anchor) {
        if (maxW <= 0) {
            maxW = maxWidth;
        }
        if (width > maxW) {
            int lines = buildWrap(chars, -1);
            if ((anchor & 2) != 0) {
                y -= lines * lineHeight >> 1;
            } else if ((anchor & 32) != 0) {
                y -= (lines - 1) * lineHeight;
            }
            int i = 0;
            while (i < lines) {
                int lineWidth = measureChars(wrapLines[i], wrapLines[i].length);
                drawChars(g, wrapLines[i], lineWidth, x, y + i * lineHeight, anchor);
                ++i;
            }
            selected = false;
            return lines;
        } else {
            drawChars(g, chars, width, x, y, anchor);
            selected = false;
            return 1;
        }
    }
}
