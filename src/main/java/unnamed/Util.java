package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Util extends GameLevel{

   // Image whose height is used as the panel header height
   static final int PANEL_H_INDEX = 42;
   public static final int[][] screenTable;

   public static final int[] textOffsetA;
   public static final int[] textOffsetB;

   public Util(int cursorIndex, int optionCount) {
      GameLevel.viewScreen = cursorIndex;
      this.optionCount = optionCount;
      GameLevel.selectedItem = 0;

      rowHeight = GameLevel.centerX / 6;
      inset = 1 + rowHeight / 6;
      boxWidth = rowHeight * 5;

      barWidth = boxWidth - 2 * inset;
      segmentWidth = 1 + barWidth / 5;
      barWidth = segmentWidth * 5;
      boxWidth = barWidth + (2 * inset);

      System.gc();

      switch (GameLevel.currentScreen) {
         case 2:
         case 14:
             break;
         default:
             int h = lineWidths[201];
             int next = lineWidths[202];
             if (next > h) {
                 h = next;
             }

             next = lineWidths[203];
             if (next > h) {
                 h = next;
             }
             panelWidth = h + 10 + boxWidth;
             GameLevel.selectedItem = 31;
             break;
     }
     System.gc();
     GameLevel.setSoftKeyLabels(23, 21);
   }

   public final int handleCommand(int key){
      switch(key){
          case -6:
          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
              if(GameLevel.leftSoftKey!=-1){
                 switch (GameLevel.currentScreen) {
                  case 2:
                      GameSettings.gameMode = 3;
                      GameSettings.playerIds[0] = 1;
                      if (GameLevel.levelUnlocked[GameLevel.selectedItem]) {
                          GameSettings.challengeIndex = GameLevel.selectedItem;
                          GameSettings.gameMode = 3;
                      }else{
                        return -1;
                      }
                     break;
                  case 3: {
                     int[] players = new int[32];
                     SaveManager.progress.clear();
                     GameLevel.initStats();
                     if(GameLevel.unlockedFlags[GameLevel.selectedItem]){
                        // The selected player always comes first
                        int chosen = GameLevel.selectedItem;
                        int[] draw = new int[32];
                        Random r = new Random();
                        int[] shuffled = new int[32];

                        for (int i = 0; i < 32; i++) {
                            players[i] = i;
                        }
                        for (int i = 0; i < 32; i++) {
                            shuffled[i] = players[i];
                        }
                        int remaining = 32;

                        int n = 0;
                        while (n < 32) {
                            n++;
                            int j = absolute(r.nextInt() % remaining--);
                            int t = shuffled[remaining];
                            shuffled[remaining] = shuffled[j];
                            shuffled[j] = t;
                        }

                        draw[0] = chosen;
                        for (int pos = 1; pos < 32; pos++) {
                            int j;
                            if (shuffled[pos] == chosen) {
                                j = shuffled[31];
                            } else {
                                j = shuffled[pos];
                            }
                            draw[pos] = j;
                        }
                        int k = 0;
                        for (int pos = 1; pos < 32; pos++) {
                            if (shuffled[k] == chosen) {
                                k++;
                            }
                            draw[pos] = shuffled[k];
                            k++;
                        }

                        for (int col = 0; col < Bracket.counts[0]; col++) {
                           SaveManager.progress.setCell(0, col, new Bracket(SaveManager.progress, (byte) draw[col * 2], (byte) draw[col * 2 + 1], (byte) -1, (byte) -1));
                        }

                        for (int row = 1; row < 5; row++) {
                            for (int col = 0; col < Bracket.counts[row]; col++) {
                                SaveManager.progress.setCell(row, col, new Bracket(SaveManager.progress, (byte) -1, (byte) -1, (byte) -1, (byte) -1));
                            }
                        }
                        // First round
                        GameSettings.currentRound = 0;
                        GameSettings.framesInMatch = Bracket.framesPerRound[0];

                        GameSettings.playerIds[0] = draw[0];
                        GameSettings.playerIds[1] = draw[1];
                        break;
                     }
                     return -1;
                  }
                  case 14:
                      GameSettings.gameMode = 4;
                      if (GameLevel.stageCleared[GameLevel.selectedItem]){
                          GameSettings.challengeIndex = GameLevel.selectedItem;
                          GameSettings.gameMode = 4;
                      }else{
                        return -1;
                      }
                     break;
                  default:
                      if (!GameLevel.unlockedFlags[GameLevel.selectedItem]) {
                        return -1;
                      }
                      break;
                }
                GameLevel.previousScreen = GameLevel.currentScreen;
                GameLevel.currentScreen = Util.unpackValue(screenTable[GameLevel.viewScreen][3]);

                if (GameLevel.currentScreen == 7) {
                    GameLevel.exitCode = 1;
                }
                GameLevel.selectedItem = 1;
                break;
              }
              return 27;
          case Canvas.UP:
          case Canvas.KEY_NUM2:
              GameLevel.selectedItem++;
              if (GameLevel.selectedItem >= optionCount) {
                 GameLevel.selectedItem = 0;
              }
              updateSelection();
              break;
          case Canvas.DOWN:
          case Canvas.KEY_NUM8:
              GameLevel.selectedItem--;
              if (GameLevel.selectedItem < 0) {
                 GameLevel.selectedItem = optionCount - 1;
              }
              updateSelection();
              break;
          default:
              break;
      }
      return GameLevel.selectedItem;
   }

   public static final void loadMiscTables(Class cls) {
        InputStream is = null;

        try {
            is = cls.getResourceAsStream("/misc.bin");
            DataInputStream dis = new DataInputStream(is);

            int n;
            dis.readInt();

            n = dis.readShort();
            spinTable = new short[n];
            for (int i = 0; i < n; i++) {
                spinTable[i] = dis.readShort();
            }

            n = dis.readShort();
            sqrtTable = new short[n];
            for (int i = 0; i < n; i++) {
                sqrtTable[i] = dis.readShort();
            }
            n = dis.readShort();
            sineTable = new short[n];
            for (int i = 0; i < n; i++) {
                sineTable[i] = dis.readShort();
            }
            n = dis.readShort();
            arcTable = new short[n];
            for (int i = 0; i < n; i++) {
                arcTable[i] = dis.readShort();
            }

        } catch (IOException ioe) {
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
            }
        }
        System.gc();
    }

    public static final void initialize(GameSettings canvas, int width, int height) {
        owner = canvas;

        try {
            if (!initialized) {
                System.gc();
                fontImage = Image.createImage("/fonts.png");

                // Image of Selected Font
                System.gc();
                selectedFontImage = Image.createImage("/selectedfont.png");
                System.gc();

                lineHeight = fontImage.getHeight() / 7;

                DataInputStream dis = null;
                try {
                    InputStream is = owner.getClass().getResourceAsStream("/fonts.fif");
                    dis = new DataInputStream(is);

                    dis.readInt();

                    dis.readInt();

                    charIndex = new short[256];
                    glyphX = new int[137];
                    glyphY = new int[137];
                    glyphAdvance = new short[137];

                    try {
                        for (int i = 0; i < 256; i++) {
                            charIndex[i] = -1;
                        }
                    } catch (ArrayIndexOutOfBoundsException oobEx) {
                    }

                    try {
                        for (int i = 0; i < 137; i++) {
                            short code = dis.readShort();

                            if (code < 256) {
                                charIndex[code] = (short) i;
                            } else {
                                switch (code) {
                                    case 8364:
                                        charIndex[2] = (short) i;
                                        break;
                                    case 8220:
                                        charIndex[0] = (short) i;
                                        break;
                                    case 8222:
                                        charIndex[1] = (short) i;
                                        break;
                                }
                            }
                            glyphX[i] = dis.readInt();
                            glyphY[i] = dis.readInt();
                            glyphAdvance[i] = (short) dis.readInt();
                        }
                    } catch (NullPointerException nex) {
                    }

                } catch (IOException ioe) {
                } finally {
                    try {
                        dis.close();
                    } catch (Exception ioe) {
                    }
                }

                spaceWidth = glyphAdvance[charIndex[65]] >> 1;
                System.gc();
            }
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } catch (NullPointerException nex) {
            nex.printStackTrace();
        }

        softKeyMargin = spaceWidth << 1;
        if (!initialized) {
            GameSettings.activeDialog.setLoadStage(6);
            screenWidth2 = width;
            defaultWrapWidth = (screenWidth2 * 80) / 100;
            screenHeight2 = height;
            updateLayout();
        }

        initialized = true;
        GameLevel.setScreenSize(screenWidth2, screenHeight2);
    }

    private static boolean loadText(String path, int[] ranges) {
        InputStream in = null;

        int[] widths = new int[1];

        boolean langLoaded = true;

        char[][] result = new char[1][1];

        Class cls = owner.getClass();
        try {
            in = cls.getResourceAsStream(path);
            DataInputStream dataInputStream = new DataInputStream(in);

            rangeTable = new int[dataInputStream.readShort() * 2];
            for (int i = 0; i < rangeTable.length; i++) {
                rangeTable[i] = dataInputStream.readInt();
            }
            byte buffer[] = new byte[1024];

            textCount = dataInputStream.readShort();
            GameLevel.startProgress(textCount);

            short lengths[] = new short[textCount];

            widths = new int[textCount];
            char[][] loaded = new char[textCount][];
            for (int i = 0; i < textCount; i++) {
                result = loaded;

                // Update progress ticker
                if (progressTicks > progressStep) {
                    GameLevel.addProgress(progressStep);
                    progressTicks = 1;
                } else {
                    progressTicks++;
                }

                int byteCount = dataInputStream.readShort();

                if (byteCount >= buffer.length) {
                    buffer = new byte[byteCount];
                }
                // Only texts inside one of the requested ranges are kept
                boolean keep = false;
                for (int n = 0; n < ranges.length; n++) {
                    int range = ranges[n];
                    if (range < rangeTable.length / 2) {
                        int start = rangeTable[range * 2];
                        int end = rangeTable[range * 2 + 1];
                        if (i >= start && i < end) {
                            keep = true;
                            break;
                        }
                    }
                }

                lengths[i] = (short) byteCount;

                for (int n = 0; n < byteCount; n++) {
                    byte b = dataInputStream.readByte();

                    if (keep) {
                        buffer[n] = b;
                    }
                }

                if (!keep) {
                    byteCount = 0;
                }

                byte bytes[] = new byte[byteCount];
                System.arraycopy(buffer, 0, bytes, 0, byteCount);

                // Decode UTF-8; a text that fails to decode stays empty
                try {
                    int index = 0;
                    int charCount = 0;

                    char chars[] = new char[bytes.length];
                    while (index < bytes.length) {
                        int code = bytes[index++] & 0xff;

                        if (code >= 128) {
                            if (code >= 224) {
                                code = ((code & 0xf) << 12 | (bytes[index++] & 0x3f) << 6
                                        | (bytes[index++] & 0x3f));
                            } else {
                                code = ((code & 0x1f) << 6 | (bytes[index++] & 0x3f));
                            }
                        }
                        chars[charCount++] = (char) code;
                    }
                    char[] text = new char[charCount];
                    System.arraycopy(chars, 0, text, 0, charCount);
                    loaded[i] = text;
                    widths[i] = textWidth(loaded[i], loaded[i].length);
                } catch (Throwable err) {
                }
            }
            result = loaded;

        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }

        texts = result;
        lineWidths = widths;

        System.gc();
        return langLoaded;
    }

    private static int drawWrapped(Graphics graphics, char[] text, int width, int x, int y, int maxWidth, int anchor) {
        if (maxWidth <= 0) {
            maxWidth = defaultWrapWidth;
        }

        if (width > maxWidth) {
            int preLineCount = measureChars(text, -1);

            wrappedLines = new char[preLineCount][];
            wrappedWidths = new int[preLineCount];

            int lineCount = wrapText(wrappedLines, wrappedWidths, text, text.length, -1, false);

            if ((anchor & 2) == 0) {
               if ((anchor & 32) != 0)
                  y -= ((lineCount - 1) * lineHeight);

            } else {
                // Centered vertically around y
                y -= lineCount * lineHeight >> 1;
            }

            for (int n = 0; n < lineCount; n++) {
                int lineWidth = textWidth(wrappedLines[n], wrappedLines[n].length);
                drawChars(graphics, wrappedLines[n], lineWidth, x, y + (n * lineHeight), anchor);
            }

            highlight = false;

            return lineCount;
        }

        drawChars(graphics, text, width, x, y, anchor);
        highlight = false;
        return 1;
    }

    public static void drawCentered(Graphics graphics, int y) {
        drawItems(graphics, screenWidth2 >> 1, y, 1);
    }

    public static void drawItems(Graphics graphics, int x, int y, int anchor) {

        int arrows = scrollArrows();
        if (arrows == 1 || arrows == 2) {
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, y - GameSettings.getRowTotal(), 2, GameSettings.arrowSize, 10168874);
        }

        int n = 0;
        int k = topIndex;

        while (n < visibleRows && k < itemTotal) {
            drawChars(graphics, itemLines[k], itemLineWidths[k], x, y, anchor);
            n++;
            k++;
            y += lineHeight;
        }

        if (arrows == 0 || arrows == 1) {
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, y + GameSettings.getRowTotal(), 4, GameSettings.arrowSize, 10168874);
        }

    }

    public final void unloadImages() {
    }

    public final int drawOverlay(Graphics graphics, int screenWidth, int visibleHeight){
      this.hasMore = false;
      this.canSelect = true;
      int panelHeight = GameLevel.images[PANEL_H_INDEX].getHeight();
      String itemText;
      int yOffset = GameLevel.contentTop;
      int titleShown = 1;

      if (!Util.showTitle) {
          yOffset = lineHeight;
          titleShown = 0;
      }

      int panelX = screenWidth / 2;
      int arrowY = yOffset - GameSettings.getRowTotal();
      int showBars = 0;

      drawTextId(graphics, Util.getTextId(Util.screenTable[GameLevel.viewScreen][2]), panelX,
              GameLevel.titleY, 1);

      switch (GameLevel.currentScreen) {
          case 2:
              if (GameLevel.levelUnlocked[GameLevel.selectedItem + 1]) {
                  hasMore = true;
              } else if (GameLevel.levelUnlocked[GameLevel.selectedItem]) {
                   canSelect = false;
              }
             itemText = Util.getText(GameLevel.selectedItem + Util.textOffsetB[0]);
            break;

          case 14:
              if (GameLevel.stageCleared[GameLevel.selectedItem + 1]) {
                  hasMore = true;
              } else if (GameLevel.stageCleared[GameLevel.selectedItem]) {
                  canSelect = false;
              }
             itemText = Util.getText(GameLevel.selectedItem + Util.textOffsetA[0]);
            break;

          default:
              if (GameLevel.selectedItem <= 32 && GameLevel.selectedItem >= 0) {
                 if (!GameLevel.unlockedFlags[GameLevel.selectedItem])
                     canSelect = true;
                 else
                     canSelect = false;
                 showBars = 1;
                 itemText = new StringBuffer().append(getText(129 + (GameLevel.selectedItem * 2)).substring(0, 1))
                    .append(". ").append(getText(129 + (GameLevel.selectedItem * 2) + 1)).toString();
                 break;
              }
              return 1;
      }

      int menuStartY = yOffset + panelHeight;
      int buttonX = panelX + (GameLevel.images[PANEL_H_INDEX].getHeight() >> 1);
      if (titleShown != 0) {
          menuStartY += lineHeight >> 1;
      }

      int textBottom = menuStartY + (drawTextWrapped(graphics, itemText, panelX, menuStartY, screenWidth, 17) * lineHeight);
      GameLevel.drawArrowButton(graphics, buttonX, yOffset, !canSelect, hasMore, true);

      int menuStart = textBottom + GameSettings.getRowTotal();
      int nextLineY = textBottom + lineHeight;
      if (showBars != 0) {
         int barY;
         if (titleShown != 0) {
            barY = nextLineY - (lineHeight >> 1);
         } else {
            barY = nextLineY - lineHeight;
         }

         for (int k = 0; k < 3; k++){
          int xStart = panelX + (panelWidth >> 1) - boxWidth;
          int rating = GameSettings.playerRatings[GameLevel.selectedItem][k];

          graphics.setColor(0);
          graphics.fillRect(xStart, barY, boxWidth, lineHeight);

          xStart += inset;
          graphics.setColor(10168874);
          graphics.fillRect(xStart, barY + inset, barWidth, lineHeight - (inset * 2));
          graphics.setColor(811858);
          graphics.fillRect(xStart, barY + inset, segmentWidth * rating, lineHeight - (inset * 2));
          barY += lineHeight;
         }

         int labelY = barY - lineHeight;
         menuStart = labelY + lineHeight + GameSettings.getRowTotal();
         drawTextId(graphics, 201, panelX - (panelWidth >> 1), labelY, 4);
         labelY -= lineHeight;
         drawTextId(graphics, 203, panelX - (panelWidth >> 1), labelY, 4);
         labelY -= lineHeight;
         drawTextId(graphics, 202, panelX - (panelWidth >> 1), labelY, 4);
      }
      GameSettings.drawChevron(graphics, panelX, arrowY, 2, GameSettings.arrowSize, 0);
      GameSettings.drawChevron(graphics, panelX, menuStart, 4, GameSettings.arrowSize, 0);

      return 1;
    }

    public static int drawScoreBoard(Graphics graphics, int round, int x, int y, int clipTop, int clipWidth, int columnGap, int clipBottom) {

        // board info drawing
        if (showTitle) {
            graphics.setClip((screenWidth2 >> 1) - (clipWidth >> 1), clipTop, clipWidth, clipBottom - clipTop);
            drawTextId(graphics, 86 + round, x, clipTop, 17);
            clipTop += 2 * lineHeight;
        }
        graphics.setClip((screenWidth2 >> 1) - (clipWidth >> 1), clipTop, clipWidth, clipBottom - clipTop);
        for (int i = 0; i < Bracket.counts[round]; i++) {
            // if cell in clip region
            if (y + (lineHeight << 1) > clipTop) {

                if (y >= clipBottom) {
                    break;
                }

                Bracket cell = SaveManager.progress.getCell(round, i);
                if (cell != null) {
                    if (i == 0) {
                        highlight = true;
                    }
                    int margin = columnGap >> 1;
                    // Draws the cell name
                    drawTextId(graphics, cell.ids[0] * 2 + 1 + 129, x - margin, y, 20);
                    // Draws the cell score
                    if (cell.scores[0] >= 0) {
                        drawString(graphics, Integer.toString(cell.scores[0]), x + margin, y, 24);
                    } else {
                        drawString(graphics, Integer.toString(0), x + margin, y, 24);
                    }
                    highlight = false;

                    y += lineHeight;

                    drawTextId(graphics, cell.ids[1] * 2 + 1 + 129, x - margin, y, 20);
                    if (cell.scores[1] >= 0) {
                        drawString(graphics, Integer.toString(cell.scores[1]), x + margin, y, 24);
                    } else {
                        drawString(graphics, Integer.toString(0), x + margin, y, 24);
                    }
                    y += lineHeight * 2;
                }

            } else {
                y += lineHeight * 3;
            }
        }
        return y - lineHeight;
    }

    public static int drawPage(Graphics graphics, boolean paintBar) {
        int lineY = listTop;
        int rowsDrawn = 0;

        if (headerText != null && showTitle) {
            lineY = lineY + lineHeight * drawString(graphics, headerText, GameLevel.screenWidth >> 1, listTop, 1) + titleGap;
        }

        int arrows = scrollArrows();
        if (arrows == 1 || arrows == 2) {
           GameSettings.drawChevron(graphics, screenWidth2 >> 1, lineY - GameSettings.getRowTotal(), 2, GameSettings.arrowSize, 10168874);
        }
        for (int i = topIndex; i < itemCount; i++) {
            if (i >= lineCounts.length) {
                return lineY;
            }
            if (rowsDrawn + lineCounts[i] > visibleRows) {
                break;
            }

            if (i == selectedRow && firstHighlight) {
                highlight = true;
            }

            for (int k = 0, j = itemStarts[i]; k < lineCounts[i]; k++, j++) {
                int lineWidth = textWidth(itemLines[j], itemLines[j].length);
                drawChars(graphics, itemLines[j], lineWidth, GameLevel.screenWidth >> 1, lineY, 1);

                if (paintBar && k == lineCounts[i] - 1) {
                    GameLevel.drawArrowButton(graphics, spaceWidth + (GameLevel.screenWidth + lineWidth >> 1), lineY, false, GameLevel.bonusFlags[i], false);
                }

                lineY += lineHeight;
                rowsDrawn++;
            }

            highlight = false;
        }
        if (arrows == 0 || arrows == 1) {
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, lineY + GameSettings.getRowTotal() + 1, 4, GameSettings.arrowSize, 10168874);
        }
        return lineY;
    }

    public static int drawFormatted(Graphics graphics, int textId, int x, int y, int anchor, int[] args) {

       String text = getText(textId);
       int i = 0, t = 0;
       StringBuffer stringBuffer = new StringBuffer(i);
       if(args.length<=0){
          return drawText(graphics, textId, x, y, 0, anchor);
       }

       // "$n" inserts a number argument, "$Sn" the text with that argument's id
       while (true) {
           int found = text.indexOf('$', t);
           if(found == -1){
              break;
           }
           if(found>0)
              stringBuffer.append(text.substring(i, found));

           if(text.charAt(found+1) == 'S'){
              t = found + 3;
              i = t;
              stringBuffer.append(getText(args[Integer.parseInt(text.substring(found + 2, found + 3))]));
              continue;
           }
           t = found + 2;
           i = t;
           stringBuffer.append(Integer.toString(args[Integer.parseInt(text.substring(found + 1, found + 2))]));
       }
       if(t<text.length()){
         stringBuffer.append(text.substring(t));
      }
      return drawTextWrapped(graphics, stringBuffer.toString(), x, y, 0, anchor);
    }

    public static final void setDimensions(int width, int height) {
        screenWidth2 = width;
        screenHeight2 = height;
    }

    public static void setMidlet(MIDlet app, String userIDTag) {
      midlet = app;
      userTag = userIDTag;
    }

    public static int drawTextWrapped(Graphics g, String s, int x, int y, int maxWidth, int anchor) {

        char[] text = s.toCharArray();

        return drawWrapped(g, text, stringWidth(s), x, y, maxWidth, anchor);

    }

    public static int stringWidth(String s) {
        return s != null ? textWidth(s.toCharArray(), s.length()) : 0;
    }

    public static int drawTextId(Graphics g, int textIndex, int x, int y, int anchor) {
        return drawText(g, textIndex, x, y, 0, anchor);
    }

    public static int drawTextIdAt(Graphics g, int textIndex, int x, int y) {
        return drawText(g, textIndex, x, y, 0, 0);
    }

    public static int drawText(Graphics graphics, int textIndex, int x, int y, int maxWidth, int anchor) {
        if (textIndex <= textCount) {
            return drawWrapped(graphics, texts[textIndex], lineWidths[textIndex], x, y, maxWidth, anchor);
        }
        throw new ArrayIndexOutOfBoundsException(textIndex);
    }

    public static final int lineLength(int index) {
        return texts[index].length;
    }

    public static int lineWidth(int index) {
        return lineWidths[index];
    }

    public static int addItem(String text, int textId, int value, int flags) {

        if ((flags & 64) == 0) {

            if (lineCounts.length <= itemCount) {
                int[] grown = new int[itemCount + 1];
                System.arraycopy(lineCounts, 0, grown, 0, itemCount);
                lineCounts = grown;

                int[] ids = new int[itemCount + 1];
                System.arraycopy(itemIds, 0, ids, 0, itemCount);
                itemIds = ids;

                grown = new int[itemCount + 1];
                System.arraycopy(itemStarts, 0, grown, 0, itemCount);
                itemStarts = grown;

                int[] values = new int[itemCount + 1];
                System.arraycopy(itemValues, 0, values, 0, itemCount);
                itemValues = values;
            }

            itemStarts[itemCount] = itemTotal;
            lineCounts[itemCount] = appendText(text, defaultWrapWidth, visibleRows);
            itemIds[itemCount] = textId;
            itemValues[itemCount] = value;
            itemCount++;
            lastVisible = computeLastVisible();

        } else {

            headerText = text;
            headerLines = measureText(headerText, 0);
            visibleRows -= -1 + headerLines;

        }
        topIndex = 0;
        return itemCount;
    }

    public static int selectedValue() {
        return itemValues[selectedRow];
    }

    public static int selectedId() {
        return itemIds[selectedRow];
    }

    public static int appendText(String text, int maxWidth, int maxLines) {
        int count = measureText(text, maxWidth);
        char lines[][] = new char[itemTotal + count][];
        int[] widths = new int[itemTotal + count];
        if (itemTotal != 0) {
            System.arraycopy(itemLines, 0, lines, 0, itemTotal);
            System.arraycopy(itemLineWidths, 0, widths, 0, itemTotal);
        }
        itemLines = lines;
        itemLineWidths = widths;
        char newLines[][] = new char[count][];
        int[] newWidths = new int[count];
        wrapText(newLines, newWidths, text.toCharArray(), text.length(), maxWidth, false);
        System.arraycopy(newLines, 0, itemLines, itemTotal, count);
        System.arraycopy(newWidths, 0, itemLineWidths, itemTotal, count);
        itemTotal += count;
        topIndex = 0;
        lastVisible = computeLastVisible();
        return count;
    }

    public static void reset(int top, int gap, int mode, int selected) {
        headerText = null;
        headerLines = 0;
        listTop = top;
        titleGap = gap;

        itemTotal = 0;
        itemCount = 0;
        lineCounts = new int[1];
        itemIds = new int[1];
        itemStarts = new int[1];
        itemValues = new int[1];
        firstHighlight = true;

        updateLayout();

        scrollMode = mode;
        selectedRow = selected;
        topIndex = 0;
    }

    public static void openMenu(int screen, int top, int gap, int selected) {
        reset(top, gap, 3, selected);
        openedScreen = screen;
        firstHighlight = true;

        if (isFlagSet(2, openedScreen, 0)) {
           headerText = getText(Util.getTextId(Util.screenTable[screen][2]));
           headerLines = Util.measureText(Util.headerText, 0);
           Util.visibleRows -= -1 + Util.headerLines;
        } else{
           headerText = null;
           headerLines = 0;
           visibleRows += 2;
           titleGap = 0;
        }
        for (int entry = 0; entry < getSize(screen) - 1; entry++) {
            int column = entry + 1;

            if (!isFlagSet(1, openedScreen, column)) {

                int value = unpackValue(Util.screenTable[screen][column + 2]);
                int textId = getTextId(Util.screenTable[screen][column + 2]);
                if (textId != 30 && textId != 31) {
                    if (textId == 118 || textId == 119) {
                        if (GameLevel.paused) {
                            textId = 118;
                        } else {
                            textId = 119;
                        }
                    } else if (textId == 242) {
                        textId = WSC20082D.platformId;
                    }
                } else if (GameLevel.sfxOn) {
                    textId = 30;
                } else {
                    textId = 31;
                }
                if (textId == 216) {
                    addItem(formatIntArgs(textId, new int[]{35}), textId, value, 0);
                } else {
                    addItem(getText(textId), textId, value, 0);
                }
            }
        }

    }

    public static void scrollToRow(int row) {
        while (row > lastVisible) {
            topIndex++;
            lastVisible = computeLastVisible();
        }

    }

    // Reads a count and that many values, one per character, from the string
    public static int[] decodeInts(int offset, String s) {

        char count = s.charAt(offset);
        int[] values = new int[count];

        offset++;
        for (int i = 0; i < count; i++) {
            values[i] = s.charAt(offset++);
        }

        return values;
    }

    public static void setSoftKeys(int left, int right) {
       if (left != leftSoftKey || right != rightSoftKey) {
            screenHeight2 = GameLevel.screenHeight;
            leftSoftKey = left;
            rightSoftKey = right;
        }
    }

    public static void scrollDown() {
        switch (scrollMode) {
        case 0:
            if (lastVisible < itemTotal - 1) {
                topIndex += visibleRows;
            }
            break;

        case 1:
            if (lastVisible < itemCount - 1) {
                int previous = lastVisible;
                while (lastVisible <= previous && lastVisible < itemCount - 1) {
                    topIndex++;
                    lastVisible = computeLastVisible();
                }
            }
            break;

        case 3:
            if (selectedRow < itemCount - 1) {
                selectedRow++;
            }

            if (selectedRow > lastVisible) {
                while (lastVisible < selectedRow && lastVisible < itemCount - 1) {
                    topIndex++;
                    lastVisible = computeLastVisible();
                }
            }
            break;
        }
        lastVisible = computeLastVisible();
    }

    public static void scrollUp() {
        if (scrollMode == 0 && topIndex > 0) {
            topIndex -= visibleRows;
        }
        switch (scrollMode) {
        case 1:
            if (topIndex > 0) {
                topIndex--;
            }
            break;

        case 3:
            if (selectedRow > 0) {
                selectedRow--;
            }

            if (selectedRow < topIndex) {
                topIndex = selectedRow;
            }
            break;
        }
        lastVisible = computeLastVisible();
    }

    public static final void setFlag(int row, int column, boolean value) {
        if (isFlagSet(1, row, column + 1) != value) {
            screenTable[row][column + 3] ^= 0x40000;
        }

    }

    public static final boolean isFlagSet(int mask, int row, int column) {
        return (screenTable[row][column + 2] >> 18 & mask) != 0;
    }

    private static int computeLastVisible() {

        int n = 0;
        int k = 0;
        int linesLen = itemCount;

        if (scrollMode == 0) {
            linesLen = itemTotal;
        }
        for (int m = topIndex; m < linesLen; m++) {
            if (scrollMode != 0) {
                n += lineCounts[m];
            } else {
                n++;
            }

            if (n > visibleRows) {
                break;
            }
            k = m;
        }
        return k;
    }

    private static void updateLayout() {

        listHeight = (screenHeight2 - GameLevel.contentTop) - lineHeight;
        visibleRows = listHeight / lineHeight;
        if (visibleRows < 5) {

            listHeight = (screenHeight2 - GameLevel.titleY) - lineHeight;
            visibleRows = listHeight / lineHeight;
            showTitle = false;

        }

    }

    public static final boolean loadLanguage(int[] ranges) {

       boolean loaded;
       if (!WSC20082D.multiLang) {
         String pathLanguage = "/" + WSC20082D.languages[WSC20082D.langIndex] + ".utf8";

         loaded = loadText(pathLanguage, ranges);

       } else if (GameLevel.language == 310) {
         WSC20082D.langIndex = 0;
         languageId = 310;
         loaded = loadText("/EN.utf8", ranges);

       } else if (GameLevel.language == 311) {
         WSC20082D.langIndex = 1;
         languageId = 311;
         loaded = loadText("/FR.utf8", ranges);
       } else if (GameLevel.language == 312) {
         WSC20082D.langIndex = 2;
         languageId = 312;
         loaded = loadText("/IT.utf8", ranges);
       } else if (GameLevel.language == 313) {
         WSC20082D.langIndex = 3;
         languageId = 313;
         loaded = loadText("/DE.utf8", ranges);
       } else if (GameLevel.language == 314) {
         WSC20082D.langIndex = 4;
         languageId = 314;
         loaded = loadText("/ES.utf8", ranges);
       } else {
         WSC20082D.langIndex = 0;
         languageId = 310;
         loaded = loadText("/EN.utf8", ranges);
       }
       GameLevel.drawScreenFrame();
       WSC20082D.reloadTexts();
       return loaded;
     }

    public static void setVisibleRows(int rows) {
        listHeight = (screenHeight2 - GameLevel.contentTop) - lineHeight;
        visibleRows = listHeight / lineHeight;
        visibleRows = rows;
    }

    // 0: more below, 1: more above and below, 2: more above, -1: everything visible
    public static int scrollArrows() {
        int total = itemTotal;
        if (scrollMode == 1 || scrollMode == 3) {
            total = itemCount;
        }
        if (topIndex == 0 && lastVisible < total - 1) {
            return 0;
        }
        if (lastVisible >= total - 1) {
            if (topIndex > 0 && lastVisible >= total - 1) {
                return 2;
            }
            return -1;
        }
        return 1;
    }

   public static void setFirstHighlight(boolean value) {
      firstHighlight = value;
   }

   public static void setHighlight(boolean value) {
      highlight = value;
   }

   public static void setScrollMode(int mode) {
      scrollMode = mode;
   }

    public static int charWidth(char c) {
        if (glyphAdvance != null) {
            if (c == '\u0001' || c == ' ' || c == '\u00a0') {
                return spaceWidth;
            }
            if (c != '\u200b' && c != '\n' && c != '\u0082') {
                if (c == '\u201c') {
                    c = '\0';
                } else if (c == '\u201e') {
                    c = '\u0001';
                } else if (c == '\u20ac') {
                    c = '\u0002';
                } else if (c == '\u00ad') {
                    c = '-';
                }
                if (c < '\u00ff' && charIndex[c] != -1) {
                    return glyphAdvance[charIndex[c]];
                }
            }
        }
        return 0;
    }

    private static int textWidth(char[] chars, int len) {
        int width = 0;
        for (int i = 0; i < len; i++) {
            width += charWidth(chars[i]);
        }
        return width;
    }

    public static final String getText(int index) {

        try {
            return new String(texts[index], 0, texts[index].length);
        } catch (Exception e) {
            return "";
        }
    }

    public static int drawString(Graphics g, String s, int x, int y, int aligns) {
        return drawTextWrapped(g, s, x, y, -1, aligns);
    }

    public static int setPageTextId(int textIndex, int width, int rows) {
        return setPageText(getText(textIndex), width, rows);
    }

    public static int setPageText(String s, int width, int rows) {
        if (trackProgress) {
            GameSettings.maxProgress = s.length() * 2;
            progressStep = GameSettings.maxProgress / 10;
        }
        itemTotal = measureText(s, width);
        itemLines = new char[itemTotal][];
        itemLineWidths = new int[itemTotal];
        wrapText(itemLines, itemLineWidths, s.toCharArray(), s.length(), width, false);
        scrollMode = 0;
        topIndex = 0;
        if (rows <= 0) {
            updateLayout();
        } else {
            visibleRows = rows;
        }
        lastVisible = computeLastVisible();
        return itemTotal;
    }

    public static int measureText(String s, int width) {
        return wrapText(null, null, s.toCharArray(), s.length(), width, true);
    }

    public static int measureLine(int index, int width) {
        return measureChars(texts[index], width);
    }

    private static int measureChars(char[] text, int width) {
        return wrapText(null, null, text, text.length, width, true);
    }

    public static final int sine(int angle) {
        int index = angle & 0xff;
        short value;

        if ((angle & 256) == 0) {
            value = sineTable[index];
        } else {
            value = sineTable[255 - index];
        }
        if ((angle & 512) != 0) {
            return -value;
        }
        return value;
    }

    private static int wrapText(char[][] lines, int[] widths, char[] text, int length, int width, boolean measureOnly) {

        if (width <= 0) {
            width = defaultWrapWidth;
        }

        int lineWidth = 0;
        StringBuffer line = null;
        int lineCount = 0;
        StringBuffer word = null;

        if (!measureOnly) {
            word = new StringBuffer(0);
            line = new StringBuffer(0);
        }

        int wordLen;
        for (int i = 0; i < length; i += wordLen + 1) {
            char c = text[i];
            int wordWidth = 0;
            int breakPos = 0;
            int hyphenPos = 0;
            // The word's buffer length and width at each break point (break points are not copied).
            int breakLen = 0, breakWidth = 0;
            int hyphenLen = 0, hyphenWidth = 0;
            wordLen = 0;
            if (!measureOnly) {
                word.setLength(0);
            }

            int kind;
            while (true) {
                kind = charKind(c);
                if (kind == 1 || kind == 0) {
                    break;
                }
                if (trackProgress) {
                    // Update progress ticker
                    if (progressTicks > progressStep) {
                        GameLevel.addProgress(progressStep);
                        progressTicks = 1;
                    } else {
                        progressTicks++;
                    }
                }
                int w = charWidth(c);

                if ((wordWidth + w) > width) {
                    if (hyphenPos != 0) {
                        if (!measureOnly) {
                            word.setLength(hyphenLen);
                            word.append('-');
                        }
                        wordLen = hyphenPos;
                        wordWidth = hyphenWidth + charWidth('-');
                        break;
                    }
                    if (breakPos != 0) {
                        if (!measureOnly) {
                            word.setLength(breakLen);
                        }
                        wordLen = breakPos;
                        wordWidth = breakWidth;
                        break;
                    }
                    if ((wordWidth + w) > screenWidth2) {
                        wordLen--;
                        break;
                    }
                }
                if (kind == 2) {
                    breakPos = wordLen;
                    breakLen = measureOnly ? 0 : word.length();
                    breakWidth = wordWidth;
                } else if (kind == 3) {
                    hyphenPos = wordLen;
                    hyphenLen = measureOnly ? 0 : word.length();
                    hyphenWidth = wordWidth;
                } else {
                    if (!measureOnly) {
                        word.append(c);
                    }
                    wordWidth += w;
                }
                wordLen++;
                if (i + wordLen >= length) {
                    kind = 0;
                    break;
                }
                c = text[i + wordLen];
            }
            int nextLine;
            if ((lineWidth + wordWidth) >= width) {
                if (lineWidth <= 0) {
                    lineWidth = flushWord(kind, line, word, wordWidth, measureOnly);
                    flushLine(lineCount, lineWidth, lines, widths, line, measureOnly);
                    nextLine = lineCount + 1;
                    lineWidth = 0;
                } else {
                    flushLine(lineCount, lineWidth, lines, widths, line, measureOnly);
                    nextLine = lineCount + 1;
                    lineWidth = flushWord(kind, line, word, wordWidth, measureOnly);
                }
            } else {
                nextLine = lineCount;
                lineWidth = flushWord(kind, line, word, lineWidth + wordWidth, measureOnly);
            }
            if (kind == 0) {
                flushLine(nextLine, lineWidth, lines, widths, line, measureOnly);
                lineCount = nextLine + 1;
                lineWidth = 0;
            } else {
                lineCount = nextLine;
            }
        }
        return lineCount;
    }

    // 1: space, 0: line break, 2: break opportunity, 3: soft hyphen
    private static int charKind(int ch) {
        switch (ch) {
            case 32:
                return 1;
            case 10:
                return 0;
            case 130:
            case 8203:
                return 2;
            case 173:
                return 3;
            default:
                return -1;
        }
    }

    private static int flushWord(int wordType, StringBuffer line, StringBuffer word, int width, boolean measureOnly) {
        if (!measureOnly) {
            line.append(word.toString());
            if (wordType == 1) {
                line.append(' ');
                width += charWidth(' ');
            }
            word.setLength(0);
        } else if (wordType == 1) {
            return width + charWidth(' ');
        }
        return width;
    }

    private static void flushLine(int index, int width, char[][] lines, int[] widths, StringBuffer line, boolean measureOnly) {
        if (!measureOnly) {
            if (index >= lines.length) {
                char[][] grownLines = new char[index + 1][];
                int[] grownWidths = new int[index + 1];

                System.arraycopy(lines, 0, grownLines, 0, lines.length);
                System.arraycopy(widths, 0, grownWidths, 0, widths.length);
                widths = grownWidths;
                lines = grownLines;
            }
            // Drop a trailing space
            if (line.length() > 0 && line.charAt(line.length() - 1) == ' ') {

                line.setLength(line.length() - 1);

                width -= spaceWidth;
            }

            lines[index] = new char[line.length()];

            widths[index] = width;

            line.getChars(0, line.length(), lines[index], 0);
            line.setLength(0);
        }
    }

    public static int drawChars(Graphics graphics, char[] text, int width, int x, int y, int anchor) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        if ((anchor & 1) == 0) {
            if ((anchor & 8) != 0) {
                x -= width;
            }
        } else {
            x -= width / 2;
        }
        if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & 32) != 0) {
            y -= lineHeight;
        }
        if (text.length == 1 && (text[0] == '\r' || text[0] == '\n')) {
            graphics.translate(spaceWidth, 0);
            return 1;
        }
        // Vertical part of the glyph row that lies inside the clip
        int rowHeight = lineHeight;
        int rowY;
        if (y + rowHeight <= clipY + clipHeight) {
            if (y >= clipY) {
                rowY = y;
            } else {
                rowY = clipY;
                rowHeight = y + rowHeight - clipY;
            }
        } else {
            rowY = y;
            rowHeight = clipY + clipHeight - y;
        }
        if (rowHeight < 0) {
            rowHeight = 0;
        }
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c == '\u0001' || c == ' ' || c == '\u00a0') {
                x += spaceWidth;
            } else if (c != '\u200b' && c != '\n') {
                if (c == '\u201c') {
                    c = '\0';
                } else if (c == '\u201e') {
                    c = '\u0001';
                } else if (c == '\u20ac') {
                    c = '\u0002';
                } else if (c == '\u00ad') {
                    c = '-';
                }
                if (c < '\u00ff' && charIndex[c] != -1) {
                    int gx = glyphX[charIndex[c]];
                    int gy = glyphY[charIndex[c]];
                    short advance = glyphAdvance[charIndex[c]];
                    int cx;
                    int cw;
                    if (x + advance <= clipX + clipWidth) {
                        if (x < clipX) {
                            cx = clipX;
                            cw = x + advance - clipX;
                        } else {
                            cx = x;
                            cw = advance;
                        }
                    } else {
                        cw = clipX + clipWidth - x;
                        cx = x;
                    }
                    if (cw < 0) {
                        cw = 0;
                    }
                    graphics.setClip(cx, rowY, cw, rowHeight);
                    if (highlight) {
                        graphics.drawImage(selectedFontImage, x - gx, y - gy, 20);
                    } else {
                        graphics.drawImage(fontImage, x - gx, y - gy, 20);
                    }
                    x += advance;
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        return 1;
    }

    public static void drawBoardArrows(Graphics graphics, int top, int bottom, int offset, int shown, int row, int lastRow, int rowLines) {
        if (offset > -(Bracket.counts[row] - shown) * rowLines * lineHeight) {
            if (bottom > screenHeight2 - GameSettings.arrowSize) {
                bottom = screenHeight2 - GameSettings.arrowSize;
            }
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, bottom, 4, GameSettings.arrowSize, 10168874);
        }
        if (offset < 0) {
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, top - GameSettings.arrowSize, 2, GameSettings.arrowSize, 10168874);
        }
        if (row > 0) {
            GameSettings.drawChevron(graphics, 0, top + (bottom - top >> 1), 1, GameSettings.arrowSize, 10168874);
        }
        if (row < lastRow) {
            GameSettings.drawChevron(graphics, screenWidth2, top + (bottom - top >> 1), 3, GameSettings.arrowSize, 10168874);
        }
    }

    public static void drawMenu(Graphics g) {

        if (initialized) {

            if (leftSoftKey == 1) {
                drawTextId(g, leftSoftKey, screenWidth2 >> 1, screenHeight2, 33);
                highlight = false;
            } else {
                boolean wasHighlighted = highlight;

                if (leftSoftKey != -1) {
                   drawTextId(g, leftSoftKey, 1, screenHeight2 - 1, 36);
                }

                if (wasHighlighted) {
                    highlight = true;
                }

                if (rightSoftKey != -1) {
                    if ((rightSoftKey != 21) && (rightSoftKey != 102) || GameSettings.appState != 1) {
                      drawTextId(g, rightSoftKey, screenWidth2 - 1, screenHeight2 - 1, 40);
                      return;
                    }
                    drawTextId(g, rightSoftKey, screenWidth2 - softKeyMargin, screenHeight2 - 1, 40);
                }
            }
        }
    }

    public static DataInputStream readResponse(HttpConnection connection) throws IOException {
        int code;
        try {
            code = connection.getResponseCode();
        } catch (IOException ioe) {
            code = 0;
        }

        if (code == HttpConnection.HTTP_OK) {
            DataInputStream dis = connection.openDataInputStream();
            // Response header
            dis.readLong();
            dis.readInt();
            dis.readUTF();
            dis.readInt();
            return dis;
        }
        return null;
    }

    public static DataOutputStream openRequest(HttpConnection connection, int value) throws IOException {
        connection.setRequestMethod(HttpConnection.POST);

        String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
        if (contentType != null) {
           contentType.trim();
            if ("NONE".equals(contentType)) {
                contentType = null;
            }
        } else {
            contentType = "*/*";
        }
        if (contentType != null) {
            connection.setRequestProperty("content-type", contentType);
        }
        connection.setRequestProperty("accept", "*/*");

        DataOutputStream dos = new DataOutputStream(connection.openOutputStream());

        String userIdProperty = null;
        if ((userIdProperty = midlet.getAppProperty("UNITYUSERTAG")) != null) {
            userIdProperty = userIdProperty.trim();
        } else {
            userIdProperty = "UNITYUSERID";
        }

        int gameId = -1;
        // Request header
        dos.writeInt(90001);
        // User id
        dos.writeUTF(midlet.getAppProperty(userIdProperty).trim());
        // Device id
        dos.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));

        try {
            String gameIdText = midlet.getAppProperty("UNITYGAMEID");
            if (gameIdText != null) {
              gameId = Integer.parseInt(gameIdText.trim());
            }
        } catch (Exception ex) {
            gameId = -1;
        }
        dos.writeInt(gameId);
        dos.writeUTF(userTag);

        dos.writeInt(0);
        dos.writeInt(value);

        return dos;
    }

    public static HttpConnection openConnection() throws IOException {
        return (HttpConnection) Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
    }

    /**
     * Closes all streams and connection
     */
    public static void closeStreams(DataInputStream dis, DataOutputStream dos, HttpConnection connection) {
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException ioe) {
            }
        }
        if (dis != null) {
            try {
                dis.close();
            } catch (IOException ioe) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException ioe) {
            }
        }
    }

    private static int packValues(int flags, int textId, int target) {
        return (flags << 18) | (textId < 0 ? 0 : textId << 6) | target;
    }

    /**
     * Adds a highscore on the server
     */
    public static int addHighScore(int gameMode, String gameLevelNumber, String gameStats, StringBuffer text){
       int returnValue = -1;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       HttpConnection connection = null;

       try{
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("addHighScore");
            requestStream.writeInt(gameMode);
            if(gameLevelNumber == null){
                gameLevelNumber = "";
            }
            requestStream.writeUTF(gameLevelNumber);
            if(gameStats == null){
                gameStats = "";
            }
            requestStream.writeUTF(gameStats);

            responseStream = Util.readResponse(connection);
            returnValue = responseStream.readInt();
            text.append(responseStream.readUTF());
        }catch(Exception e){}
        finally{
            Util.closeStreams(responseStream, requestStream, connection);
        }
        return returnValue;
    }

    /**
     * Requests highscores; the returned stream is left open for the caller
     */
    public static DataInputStream getHighScore(int gameMode, int entryId, String communicationMethod){
        DataInputStream responseStream = null;
        DataOutputStream requestStream = null;
        HttpConnection connection = null;

        try{
            connection = openConnection();
            requestStream = Util.openRequest(connection, 1);
            requestStream.writeUTF("getHighScore");
            requestStream.writeInt(gameMode);
            requestStream.writeInt(entryId);
            if(communicationMethod == null){
                communicationMethod = "";
            }
            requestStream.writeUTF(communicationMethod);
            responseStream = readResponse(connection);

            int status = responseStream.readInt();
            if(status < 0){
                responseStream.close();
                responseStream = null;
            }

        }catch(Exception e){
            closeStreams(responseStream, requestStream, connection);
            return null;
        }catch(Error err){
            closeStreams(null, requestStream, connection);
            throw err;
        }
        // The connection is left open with the stream: MicroEmulator's close() also closes the
        // stream, and closing the stream (ResultList.readFrom) ends the connection.
        closeStreams(null, requestStream, null);

        return responseStream;
    }

    /**
     * Registers a user on the game server
     */
    public static int registerUser(String userID, String userName, StringBuffer totalText)
    {
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       HttpConnection connection = null;
       int returnValue = 0;
       try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("REGISTERUSER");
            requestStream.writeUTF(userID);
            if (userName != null) {
                requestStream.writeUTF(userName);
            }
            responseStream = readResponse(connection);
            returnValue = responseStream.readInt();
            totalText.append(responseStream.readUTF());
        } catch (Exception e) {
        } finally {
            closeStreams(responseStream, requestStream, connection);
        }
       return returnValue;
    }

    /**
     * Looks up a user property on the server
     */
    public static int lookupUserProp(String userName, StringBuffer totalText) {
       HttpConnection connection = null;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       int result = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("LookupUserProp");
            requestStream.writeUTF(userName);
            responseStream = readResponse(connection);
            result = responseStream.readInt();
            totalText.append(responseStream.readUTF());
        } catch (Exception ex) {
        } finally {
            closeStreams(responseStream, requestStream, connection);
        }
        return result;
    }

    /**
     * Sets a user property on the server
     */
    public static int setUserProp(String name, String value) {
        HttpConnection connection = null;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       int result = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("SetUserProp");
            requestStream.writeUTF(name);
            requestStream.writeUTF(value);
            responseStream = readResponse(connection);
            result = responseStream.readInt();
        } catch (Exception e) {
        } finally {
         closeStreams(responseStream, requestStream, connection);
        }
        return result;
    }

    /**
     * Sends a game rating to the server
     */
    public static int rateGame(int index, String comments) {
        HttpConnection connection = null;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       int result = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("RATEGAME");
            requestStream.writeInt(index);
            if (comments != null) {
                requestStream.writeUTF(comments);
            }
            responseStream = readResponse(connection);
            result = responseStream.readInt();

        } catch (Exception e) {
        } finally {
         closeStreams(responseStream, requestStream, connection);
        }

        return result;
    }

    public static final String formatTextArgs(int textId, String[] arguments) {
        try {
            String text = getText(textId);
            int startIndex = 0;
            int index = 0;
            StringBuffer buffer = new StringBuffer(0);

            if (arguments.length > 0) {
                while (true) {
                    int found = text.indexOf('$', startIndex);
                    if (found == -1) {
                        break;
                    }
                    if (found > 0) {
                        buffer.append(text.substring(index, found));
                    }
                    if (text.charAt(found + 1) == 'S') {
                        index = found + 3;
                        buffer.append(arguments[Integer.parseInt(text.substring(found + 2, found + 3))]);
                        startIndex = index;
                    } else {
                        index = found + 2;
                        buffer.append(arguments[Integer.parseInt(text.substring(found + 1, found + 2))]);
                        startIndex = index;
                    }
                }
                if (startIndex < text.length()) {
                    buffer.append(text.substring(startIndex));
                }
            }
            return buffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static final String formatIntArgs(int textId, int[] arguments) {
        try {
            int index = 0;
            int startIndex = 0;
            String text = getText(textId);
            StringBuffer buffer = new StringBuffer(0);

            if (arguments.length > 0) {
                while (true) {
                    int found = text.indexOf('$', startIndex);
                    if (found == -1) {
                        break;
                    }
                    if (found > 0) {
                        buffer.append(text.substring(index, found));
                    }
                    if (text.charAt(found + 1) != 'S') {
                        buffer.append(Integer.toString(arguments[Integer.parseInt(text.substring(found + 1, found + 2))]));
                        startIndex = found + 2;
                        index = startIndex;
                        continue;
                    }
                    buffer.append(getText(arguments[Integer.parseInt(text.substring(found + 2, found + 3))]));
                    startIndex = found + 3;
                    index = startIndex;
                }
                if (startIndex < text.length()) {
                    buffer.append(text.substring(startIndex));
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final int sineOfQuarter(int angle) {
        return sine(angle >> 2);
    }

    public static final int cosineOfQuarter(int angle) {
        return sine((angle >> 2) + 256);
    }

    public static final int cosine(int angle) {
        return sine(angle + 256);
    }

    public static final int getTextId(int data) {
        return data >> 6 & 0xfff;
    }

    public static final int unpackValue(int data) {
        return data & 0x3f;
    }

    public static final int getKind(int row) {
        return screenTable[row][0];
    }

    public static final int getSize(int row) {
        return screenTable[row][1];
    }

    private static int computeAngle(int x, int y) {
        if (y == 0) {
            if (x > 0) {
                return 1024;
            }
            return 3072;
        }
        int g = x * 256 / y;
        if (g < 0) {
            g = -g;
        }
        if (g > 256) {
            g = 256;
        }
        g = arcTable[g];
        if (x >= 0) {
            if (y < 0) {
                return 2048 - g;
            }
            return g;
        }
        if (y >= 0) {
            return -g;
        }
        return g - 2048;
    }

    public static final int angleOf(int x, int y) {
        if (y >= 0) {
            return computeAngle(x, fastSqrt(x * x + y * y >> 8));
        }
        return computeAngle(x, -fastSqrt(x * x + y * y >> 8));
    }

    /**
     * Approximate square root from a lookup table; negative input yields 0
     */
    public static final int fastSqrt(int i) {
        if (i < 0) {
            return 0;
        } else if (i < 256) {
            return sqrtTable[i];
        } else if (i < 1024) {
            return sqrtTable[i >> 2] << 1;
        } else if (i < 4096) {
            return sqrtTable[i >> 4] << 2;
        } else if (i < 16384) {
            return sqrtTable[i >> 6] << 3;
        } else if (i < 65536) {
            return sqrtTable[i >> 8] << 4;
        } else if (i < 262144) {
            return sqrtTable[i >> 10] << 5;
        } else if (i < 1048576) {
            return sqrtTable[i >> 12] << 6;
        } else if (i < 4194304) {
            return sqrtTable[i >> 14] << 7;
        } else if (i < 16777216) {
            return sqrtTable[i >> 16] << 8;
        } else if (i < 67108864) {
            return sqrtTable[i >> 18] << 9;
        } else if (i < 268435456) {
            return sqrtTable[i >> 20] << 10;
        } else if (i < 1073741824) {
            return sqrtTable[i >> 22] << 11;
        } else {
            return sqrtTable[i >> 24] << 12;
        }
    }

    public static final int absolute(int n) {
        return (n < 0 ? -n : n);
    }

    private static final void updateSelection() {
        switch (GameLevel.currentScreen) {
            case 2:
                if (!GameLevel.levelUnlocked[GameLevel.selectedItem]) {
                    GameLevel.setSoftKeyLabels(-1, 21);
                    return;
                }
                GameLevel.setSoftKeyLabels(23, 21);
                return;
            case 14:
                if (GameLevel.stageCleared[GameLevel.selectedItem]) {
                    GameLevel.setSoftKeyLabels(23, 21);
                    return;
                }
                GameLevel.setSoftKeyLabels(-1, 21);
                return;
            default:
                if (!GameLevel.unlockedFlags[GameLevel.selectedItem]) {
                    GameLevel.setSoftKeyLabels(-1, 21);
                    return;
                }
                GameLevel.setSoftKeyLabels(23, 21);
                return;
        }
    }

    private static int listTop;
    private static int titleGap;
    private static int scrollMode;
    private static int itemCount;
    private static String headerText;
    private static int headerLines;
    private static int[] lineCounts;
    private static int[] itemStarts;
    private static int[] itemIds;
    private static int[] itemValues;
    private static int openedScreen;
    private static int[] lineWidths;
    private static int[] rangeTable;
    private static char[][] texts;
    private static Image fontImage;
    private static Image selectedFontImage;
    private static boolean highlight;
    private static short[] charIndex;
    private static int[] glyphX;
    private static int[] glyphY;
    private static short[] glyphAdvance;
    private static GameSettings owner;
    private static int rowHeight;
    private static int panelWidth;
    private static int inset;
    private static int boxWidth;
    private static int barWidth;
    private static int segmentWidth;
    private static int progressTicks;
    public static boolean trackProgress;
    public static int progressStep;
    public static int softKeyMargin;
    public static short[] spinTable;
    public static MIDlet midlet;
    public static short[] sqrtTable;
    public static String userTag = "";
    public static int screenWidth2;
    public static short[] sineTable;
    public static int topIndex;
    public static boolean showTitle;
    public static short[] arcTable;
    public static int lastVisible;
    public static int rightSoftKey;
    public static boolean firstHighlight;
    public static int leftSoftKey;
    public static int visibleRows;
    public static int lineHeight;
    public static int languageId;
    public static int screenHeight2;
    public static int selectedRow;
    public static int spaceWidth;
    public static int defaultWrapWidth;
    public static int listHeight;
    public static boolean initialized;
    public static short textCount;
    public static char[][] wrappedLines;
    public static char[][] itemLines;
    public static int[] itemLineWidths;
    public static int itemTotal;
    public static int[] wrappedWidths;
    private int optionCount;
    private boolean canSelect;
    private boolean hasMore;

    static {
        screenTable = PocketTable.entries;
        rightSoftKey = -1;
        leftSoftKey = -1;
        scrollMode = -1;
        selectedRow = 1;
        showTitle = true;
        headerLines = -1;
        languageId = -1;
        // Challenge names of set B: the ids were lost, unused ids stand in for them
        textOffsetA = new int[]{272, 273, 274, 275, 276, 277, 278};
        textOffsetB = new int[]{265, 266, 267, 268, 269, 270, 271};
        progressTicks = 1;
    }
}
