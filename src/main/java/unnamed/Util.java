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
   public static final int[][] levelData;

   public static final int[] textOffsetA;
   public static final int[] textOffsetB;

   public Util(int cursorIndex, int optionCount) {
      GameLevel.cursorIndex = cursorIndex;
      this.optionCount = optionCount;
      GameLevel.selectedItem = 0;

      rowHeight = GameLevel.centerX / 6;
      inset = 1 + rowHeight / 6;
      boxHeight = rowHeight * 5;

      barWidth = boxHeight - 2 * inset;
      segmentWidth = 1 + barWidth / 5;
      barWidth = segmentWidth * 5;
      boxHeight = barWidth + (2 * inset);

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
             panelWidth = h + 10 + boxHeight;
             GameLevel.selectedItem = 31;
             break;
     }
     System.gc();
     GameLevel.setScroll(23, 21);
   }

   public final int handleCommand(int key){
      switch(key){
          case -6:
          case Canvas.FIRE:
          case Canvas.KEY_NUM5:
              if(GameLevel.scrollX!=-1){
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
                     int[] dst = new int[32];
                     SaveManager.progress.clear();
                     GameLevel.initStats();
                     if(GameLevel.unlockedFlags[GameLevel.selectedItem]){
                        // The selected stage always comes first
                        int mode = GameLevel.selectedItem;
                        int[] src = new int[32];
                        Random r = new Random();
                        int[] shuffled = new int[32];

                        for (int i = 0; i < 32; i++) {
                            dst[i] = i;
                        }
                        for (int i = 0; i < 32; i++) {
                            shuffled[i] = dst[i];
                        }
                        int w = 32;

                        int n = 0;
                        while (n < 32) {
                            n++;
                            int j = absolute(r.nextInt() % w--);
                            int t = shuffled[w];
                            shuffled[w] = shuffled[j];
                            shuffled[j] = t;
                        }

                        src[0] = mode;
                        for (int pos = 1; pos < 32; pos++) {
                            int j;
                            if (shuffled[pos] == mode) {
                                j = shuffled[31];
                            } else {
                                j = shuffled[pos];
                            }
                            src[pos] = j;
                        }
                        int k = 0;
                        for (int pos = 1; pos < 32; pos++) {
                            if (shuffled[k] == mode) {
                                k++;
                            }
                            src[pos] = shuffled[k];
                            k++;
                        }

                        for (int col = 0; col < Bracket.counts[0]; col++) {
                           SaveManager.progress.setCell(0, col, new Bracket(SaveManager.progress, (byte) src[col * 2], (byte) src[col * 2 + 1], (byte) -1, (byte) -1));
                        }

                        for (int row = 1; row < 5; row++) {
                            for (int col = 0; col < Bracket.counts[row]; col++) {
                                SaveManager.progress.setCell(row, col, new Bracket(SaveManager.progress, (byte) -1, (byte) -1, (byte) -1, (byte) -1));
                            }
                        }
                        // Level Number
                        GameSettings.currentRound = 0;
                        GameSettings.framesInMatch = Bracket.lines[0];

                        GameSettings.playerIds[0] = src[0];
                        GameSettings.playerIds[1] = src[1];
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
                GameLevel.currentScreen = Util.unpackValue(levelData[GameLevel.cursorIndex][3]);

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
            miscTableA = new short[n];
            for (int i = 0; i < n; i++) {
                miscTableA[i] = dis.readShort();
            }

            n = dis.readShort();
            miscTableB = new short[n];
            for (int i = 0; i < n; i++) {
                miscTableB[i] = dis.readShort();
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

    public static final void initialize(GameSettings canvas, int screenWidth_p, int screenHeight_p) {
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
                            short cod = dis.readShort();

                            if (cod < 256) {
                                charIndex[cod] = (short) i;
                            } else {
                                switch (cod) {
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

        maxLineWidth = spaceWidth << 1;
        if (!initialized) {
            GameSettings.activeDialog.setLoadStage(6);
            screenWidth2 = screenWidth_p;
            defaultWrapWidth = (screenWidth2 * 80) / 100;
            screenHeight2 = screenHeight_p;
            updateLayout();
        }

        initialized = true;
        GameLevel.setScreenSize(screenWidth2, screenHeight2);
    }

    private static boolean loadText(String path, int[] useLanguageList) {
        InputStream in = null;

        int[] lb_arr = new int[1];

        boolean langLoaded = true;

        char[][] allByte = new char[1][1];

        Class cls = owner.getClass();
        try {
            in = cls.getResourceAsStream(path);
            DataInputStream dataInputStream = new DataInputStream(in);

            rangeTable = new int[dataInputStream.readShort() * 2];
            for (int i = 0; i < rangeTable.length; i++) {
                rangeTable[i] = dataInputStream.readInt();
            }
            byte b1[] = new byte[1024];

            textCount = dataInputStream.readShort();
            GameLevel.startTimer(textCount);

            short as[] = new short[textCount];

            lb_arr = new int[textCount];
            char[][] loaded = new char[textCount][];
            for (int i = 0; i < textCount; i++) {
                allByte = loaded;

                // Update progress ticker
                if (pageCounter > pageSize) {
                    GameLevel.addTime(pageSize);
                    pageCounter = 1;
                } else {
                    pageCounter++;
                }

                int j = dataInputStream.readShort();

                if (j >= b1.length) {
                    b1 = new byte[j];
                }
                // Only texts inside one of the requested ranges are kept
                boolean continueString = false;
                for (int i2 = 0; i2 < useLanguageList.length; i2++) {
                    int i3 = useLanguageList[i2];
                    if (i3 < rangeTable.length / 2) {
                        int start = rangeTable[i3 * 2];
                        int end = rangeTable[i3 * 2 + 1];
                        if (i >= start && i < end) {
                            continueString = true;
                            break;
                        }
                    }
                }

                as[i] = (short) j;

                for (int i2 = 0; i2 < j; i2++) {
                    byte b3 = dataInputStream.readByte();

                    if (continueString) {
                        b1[i2] = b3;
                    }
                }

                if (!continueString) {
                    j = 0;
                }

                byte byteArray[] = new byte[j];
                System.arraycopy(b1, 0, byteArray, 0, j);

                // Decode UTF-8; a text that fails to decode stays empty
                try {
                    int index = 0;
                    int p = 0;

                    char char_arr[] = new char[byteArray.length];
                    while (index < byteArray.length) {
                        int k = byteArray[index++] & 0xff;

                        if (k >= 128) {
                            if (k >= 224) {
                                k = ((k & 0xf) << 12 | (byteArray[index++] & 0x3f) << 6
                                        | (byteArray[index++] & 0x3f));
                            } else {
                                k = ((k & 0x1f) << 6 | (byteArray[index++] & 0x3f));
                            }
                        }
                        char_arr[p++] = (char) k;
                    }
                    char[] selectText = new char[p];
                    System.arraycopy(char_arr, 0, selectText, 0, p);
                    loaded[i] = selectText;
                    lb_arr[i] = textWidth(loaded[i], loaded[i].length);
                } catch (Throwable err) {
                }
            }
            allByte = loaded;

        } catch (Throwable err) {
            err.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }

        texts = allByte;
        lineWidths = lb_arr;

        System.gc();
        return langLoaded;
    }

    private static int drawWrapped(Graphics graphics, char[] text, int width, int x, int y, int maxWidth, int boxFlags) {
        if (maxWidth <= 0) {
            maxWidth = defaultWrapWidth;
        }

        if (width > maxWidth) {
            int preLineCount = measureChars(text, -1);

            wrappedLines = new char[preLineCount][];
            wrappedWidths = new int[preLineCount];

            int lineCount = wrapText(wrappedLines, wrappedWidths, text, text.length, -1, false);

            if ((boxFlags & 2) == 0) {
               if ((boxFlags & 32) != 0)
                  y -= ((lineCount - 1) * lineHeight);

            } else {
                // Centered vertically around y
                y -= lineCount * lineHeight >> 1;
            }

            for (int n = 0; n < lineCount; n++) {
                int p = textWidth(wrappedLines[n], wrappedLines[n].length);
                drawChars(graphics, wrappedLines[n], p, x, y + (n * lineHeight), boxFlags);
            }

            highlight = false;

            return lineCount;
        }

        drawChars(graphics, text, width, x, y, boxFlags);
        highlight = false;
        return 1;
    }

    public static void drawCentered(Graphics graphics, int y) {
        drawItems(graphics, screenWidth2 >> 1, y, 1);
    }

    public static void drawItems(Graphics graphics, int x, int y, int anchor) {

        int begin = insertHighScore();
        if (begin == 1 || begin == 2) {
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

        if (begin == 0 || begin == 1) {
            GameSettings.drawChevron(graphics, screenWidth2 >> 1, y + GameSettings.getRowTotal(), 4, GameSettings.arrowSize, 10168874);
        }

    }

    public final void unloadImages() {
    }

    public final int drawOverlay(Graphics graphics, int screenWidth, int visibleHeight){
      this.hasMore = false;
      this.canSelect = true;
      int panelHeight = GameLevel.images[PANEL_H_INDEX].getHeight();
      String menuGroup;
      int yOffset = GameLevel.marginY;
      int titleShown = 1;

      if (!Util.showTitle) {
          yOffset = lineHeight;
          titleShown = 0;
      }

      int panelX = screenWidth / 2;
      int arrowY = yOffset - GameSettings.getRowTotal();
      int showBars = 0;

      drawTextId(graphics, Util.extractAngle(Util.levelData[GameLevel.cursorIndex][2]), panelX,
              GameLevel.marginX, 1);

      menuGroup = new String();

      switch (GameLevel.currentScreen) {
          case 2:
              if (GameLevel.levelUnlocked[GameLevel.selectedItem + 1]) {
                  hasMore = true;
              } else if (GameLevel.levelUnlocked[GameLevel.selectedItem]) {
                   canSelect = false;
              }
             menuGroup = Util.getText(GameLevel.selectedItem + Util.textOffsetB[0]);
            break;

          case 14:
              if (GameLevel.stageCleared[GameLevel.selectedItem + 1]) {
                  hasMore = true;
              } else if (GameLevel.stageCleared[GameLevel.selectedItem]) {
                  canSelect = false;
              }
             menuGroup = Util.getText(GameLevel.selectedItem + Util.textOffsetA[0]);
            break;

          default:
              if (GameLevel.selectedItem <= 32 && GameLevel.selectedItem >= 0) {
                 if (!GameLevel.unlockedFlags[GameLevel.selectedItem])
                     canSelect = true;
                 else
                     canSelect = false;
                 showBars = 1;
                 menuGroup = new StringBuffer().append(getText(129 + (GameLevel.selectedItem * 2)).substring(0, 1))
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

      int textBottom = menuStartY + (drawTextWrapped(graphics, menuGroup, panelX, menuStartY, screenWidth, 17) * lineHeight);
      GameLevel.drawArrowButton(graphics, buttonX, yOffset, !canSelect, hasMore, true);

      int menuStart = textBottom + GameSettings.getRowTotal();
      int z = textBottom + lineHeight;
      if (showBars != 0) {
         int barY;
         if (titleShown != 0) {
            barY = z - (lineHeight >> 1);
         } else {
            barY = z - lineHeight;
         }

         for (int k = 0; k < 3; k++){
          int xStart = panelX + (panelWidth >> 1) - boxHeight;
          int n = GameSettings.playerRatings[GameLevel.selectedItem][k];

          graphics.setColor(0);
          graphics.fillRect(xStart, barY, boxHeight, lineHeight);

          xStart += inset;
          graphics.setColor(10168874);
          graphics.fillRect(xStart, barY + inset, barWidth, lineHeight - (inset * 2));
          graphics.setColor(811858);
          graphics.fillRect(xStart, barY + inset, segmentWidth * n, lineHeight - (inset * 2));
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

    public static int drawScoreBoard(Graphics graphics, int level, int x, int height, int drawClipX, int clipWidth, int panelHeight, int drawClipY) {

        // board info drawing
        if (showTitle) {
            graphics.setClip((screenWidth2 >> 1) - (clipWidth >> 1), drawClipX, clipWidth, drawClipY - drawClipX);
            drawTextId(graphics, 86 + level, x, drawClipX, 17);
            drawClipX += 2 * lineHeight;
        }
        graphics.setClip((screenWidth2 >> 1) - (clipWidth >> 1), drawClipX, clipWidth, drawClipY - drawClipX);
        for (int i = 0; i < Bracket.counts[level]; i++) {
            // if cell in clip region
            if (height + (lineHeight << 1) > drawClipX) {

                if (height >= drawClipY) {
                    break;
                }

                Bracket cell = SaveManager.progress.getCell(level, i);
                if (cell != null) {
                    if (i == 0) {
                        highlight = true;
                    }
                    int margin = panelHeight >> 1;
                    // Draws the cell name
                    drawTextId(graphics, cell.ids[0] * 2 + 1 + 129, x - margin, height, 20);
                    // Draws the cell score
                    if (cell.scores[0] >= 0) {
                        drawString(graphics, Integer.toString(cell.scores[0]), x + margin, height, 24);
                    } else {
                        drawString(graphics, Integer.toString(0), x + margin, height, 24);
                    }
                    highlight = false;

                    height += lineHeight;

                    drawTextId(graphics, cell.ids[1] * 2 + 1 + 129, x - margin, height, 20);
                    if (cell.scores[1] >= 0) {
                        drawString(graphics, Integer.toString(cell.scores[1]), x + margin, height, 24);
                    } else {
                        drawString(graphics, Integer.toString(0), x + margin, height, 24);
                    }
                    height += lineHeight * 2;
                }

            } else {
                height += lineHeight * 3;
            }
        }
        return height - lineHeight;
    }

    public static int drawPage(Graphics graphics, boolean paintBar) {
        int lineY = listTop;
        int rowsDrawn = 0;

        if (headerText != null && showTitle) {
            lineY = lineY + lineHeight * drawString(graphics, headerText, GameLevel.screenWidth >> 1, listTop, 1) + titleGap;
        }

        int arrows = insertHighScore();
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
                int p = textWidth(itemLines[j], itemLines[j].length);
                drawChars(graphics, itemLines[j], p, GameLevel.screenWidth >> 1, lineY, 1);

                if (paintBar && k == lineCounts[i] - 1) {
                    boolean flag;
                    if (GameLevel.bonusFlags[i]) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                    GameLevel.drawArrowButton(graphics, spaceWidth + (GameLevel.screenWidth + p >> 1), lineY, false, flag, false);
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

    public static int drawFormatted(Graphics graphics, int strId, int drawClippingVar, int linepos, int level, int[] cargs) {

       String str = getText(strId);
       int i = 0, t = 0;
       StringBuffer stringBuffer = new StringBuffer(i);
       if(cargs.length<=0){
          return drawText(graphics, strId, drawClippingVar, linepos, 0, level);
       }

       // "$n" inserts a number argument, "$Sn" the text with that argument's id
       while (true) {
           int found = str.indexOf('$', t);
           if(found == -1){
              break;
           }
           if(found>0)
              stringBuffer.append(str.substring(i, found));

           if(str.charAt(found+1) == 'S'){
              t = found + 3;
              i = t;
              stringBuffer.append(getText(cargs[Integer.parseInt(str.substring(found + 2, found + 3))]));
              continue;
           }
           t = found + 2;
           i = t;
           stringBuffer.append(Integer.toString(cargs[Integer.parseInt(str.substring(found + 1, found + 2))]));
       }
       if(t<str.length()){
         stringBuffer.append(str.substring(t));
      }
      return drawTextWrapped(graphics, stringBuffer.toString(), drawClippingVar, linepos, 0, level);
    }

    public static final void setDimensions(int width, int height) {
        screenWidth2 = width;
        screenHeight2 = height;
    }

    public static void setMidlet(MIDlet midlet_p, String userIDTag) {
      midlet = midlet_p;
      userTag = userIDTag;
    }

    public static int drawTextWrapped(Graphics g, String s, int x, int y, int maxWidth, int anchor) {

        char[] text = s.toCharArray();

        s.length();

        return drawWrapped(g, text, stringWidth(s), x, y, maxWidth, anchor);

    }

    public static int stringWidth(String s) {
        return s != null ? textWidth(s.toCharArray(), s.length()) : 0;
    }

    public static int drawTextId(Graphics g, int textIndex, int x, int yPosition, int flags) {
        return drawText(g, textIndex, x, yPosition, 0, flags);
    }

    public static int drawTextIdAt(Graphics g, int textIndex, int x, int y) {
        return drawText(g, textIndex, x, y, 0, 0);
    }

    public static int drawText(Graphics graphics, int textIndex, int x, int y, int maxWidth, int aligns) {
        if (textIndex <= textCount) {
            return drawWrapped(graphics, texts[textIndex], lineWidths[textIndex], x, y, maxWidth, aligns);
        }
        throw new ArrayIndexOutOfBoundsException(textIndex);
    }

    public static final int lineLength(int index) {
        return texts[index].length;
    }

    public static int lineWidth(int index) {
        return lineWidths[index];
    }

    public static int addItem(String text, int textId, int value, int settype) {

        if ((settype & 64) == 0) {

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
            cursor = computeLastVisible();

        } else {

            headerText = text;
            headerWidth = measureText(headerText, 0);
            visibleRows -= -1 + headerWidth;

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

    public static int appendText(String ss, int textBoxWidth, int s0) {
        int p = measureText(ss, textBoxWidth);
        char array[][] = new char[itemTotal + p][];
        int[] array2 = new int[itemTotal + p];
        if (itemTotal != 0) {
            System.arraycopy(itemLines, 0, array, 0, itemTotal);
            System.arraycopy(itemLineWidths, 0, array2, 0, itemTotal);
        }
        itemLines = array;
        itemLineWidths = array2;
        char z[][] = new char[p][];
        int[] array3 = new int[p];
        wrapText(z, array3, ss.toCharArray(), ss.length(), textBoxWidth, false);
        System.arraycopy(z, 0, itemLines, itemTotal, p);
        System.arraycopy(array3, 0, itemLineWidths, itemTotal, p);
        itemTotal += p;
        topIndex = 0;
        cursor = computeLastVisible();
        return p;
    }

    public static void reset(int top, int gap, int mode, int selected) {
        headerText = null;
        headerWidth = 0;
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

    public static void openLevel(int textId, int top, int gap, int selected) {
        reset(top, gap, 3, selected);
        insertedTextIndex = textId;
        firstHighlight = true;

        if (isSlotTaken(2, insertedTextIndex, 0)) {
           headerText = getText(Util.extractAngle(Util.levelData[textId][2]));
           headerWidth = Util.measureText(Util.headerText, 0);
           Util.visibleRows -= -1 + Util.headerWidth;
        } else{
           headerText = null;
           headerWidth = 0;
           visibleRows += 2;
           titleGap = 0;
        }
        for (int entry = 0; entry < getLevelSecond(textId) - 1; entry++) {
            int column = entry + 1;

            if (!isSlotTaken(1, insertedTextIndex, column)) {

                int value = unpackValue(Util.levelData[textId][column + 2]);
                int yPos = extractAngle(Util.levelData[textId][column + 2]);
                if (yPos != 30 && yPos != 31) {
                    if (yPos == 118 || yPos == 119) {
                        if (GameLevel.paused) {
                            yPos = 118;
                        } else {
                            yPos = 119;
                        }
                    } else if (yPos == 242) {
                        yPos = WSC20082D.platformId;
                    }
                } else if (GameLevel.sfxOn) {
                    yPos = 30;
                } else {
                    yPos = 31;
                }
                if (yPos == 216) {
                    addItem(formatIntArgs(yPos, new int[]{35}), yPos, value, 0);
                } else {
                    addItem(getText(yPos), yPos, value, 0);
                }
            }
        }

    }

    public static void processCommand(int key) {
        while (key > cursor) {
            topIndex++;
            cursor = computeLastVisible();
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

    public static void setSoftKeys(int l1, int e61) {
       if (l1 != primaryId || e61 != secondaryId) {
            screenHeight2 = GameLevel.screenHeight;
            primaryId = l1;
            secondaryId = e61;
        }
    }

    public static void loadMenuBackground() {
        switch (scrollMode) {
        case 0:
            if (cursor < itemTotal - 1) {
                topIndex += visibleRows;
            }
            break;

        case 1:
            if (cursor < itemCount - 1) {
                int previous = cursor;
                while (cursor <= previous && cursor < itemCount - 1) {
                    topIndex++;
                    cursor = computeLastVisible();
                }
            }
            break;

        case 3:
            if (selectedRow < itemCount - 1) {
                selectedRow++;
            }

            if (selectedRow > cursor) {
                while (cursor < selectedRow && cursor < itemCount - 1) {
                    topIndex++;
                    cursor = computeLastVisible();
                }
            }
            break;
        }
        cursor = computeLastVisible();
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
        cursor = computeLastVisible();
    }

    public static final void setFlag(int level, int column, boolean bool) {
        if (isSlotTaken(1, level, column + 1) != bool) {
            levelData[level][column + 3] ^= 0x40000;
        }

    }

    public static final boolean isSlotTaken(int mask, int level, int column) {
        return (levelData[level][column + 2] >> 18 & mask) != 0;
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

        listHeight = (screenHeight2 - GameLevel.marginY) - lineHeight;
        visibleRows = listHeight / lineHeight;
        if (visibleRows < 5) {

            listHeight = (screenHeight2 - GameLevel.marginX) - lineHeight;
            visibleRows = listHeight / lineHeight;
            showTitle = false;

        }

    }

    public static final boolean loadLanguage(int[] ranges) {

       boolean loaded;
       if (!WSC20082D.multiLang) {
         String pathLanguage;
         pathLanguage = new String();
         pathLanguage = "/" + WSC20082D.languages[WSC20082D.langIndex] + ".utf8";

         loaded = loadText(pathLanguage, ranges);

       } else if (GameLevel.seed == 310) {
         WSC20082D.langIndex = 0;
         languageId = 310;
         loaded = loadText("/EN.utf8", ranges);

       } else if (GameLevel.seed == 311) {
         WSC20082D.langIndex = 1;
         languageId = 311;
         loaded = loadText("/FR.utf8", ranges);
       } else if (GameLevel.seed == 312) {
         WSC20082D.langIndex = 2;
         languageId = 312;
         loaded = loadText("/IT.utf8", ranges);
       } else if (GameLevel.seed == 313) {
         WSC20082D.langIndex = 3;
         languageId = 313;
         loaded = loadText("/DE.utf8", ranges);
       } else if (GameLevel.seed == 314) {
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

    public static void setVisibleRows(int selectedLineCount) {
        listHeight = (screenHeight2 - GameLevel.marginY) - lineHeight;
        visibleRows = listHeight / lineHeight;
        visibleRows = selectedLineCount;
    }

    // 0: more below, 1: more above and below, 2: more above, -1: everything visible
    public static int insertHighScore() {
        int l = itemTotal;
        if (scrollMode == 1 || scrollMode == 3) {
            l = itemCount;
        }
        if (topIndex == 0 && cursor < l - 1) {
            return 0;
        }
        if (cursor >= l - 1) {
            if (topIndex > 0 && cursor >= l - 1) {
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

    public static int charWidth(char character_s) {
        if (glyphAdvance != null) {
            if (character_s == '\u0001' || character_s == ' ' || character_s == '\u00a0') {
                return spaceWidth;
            }
            if (character_s != '\u200b' && character_s != '\n' && character_s != '\u0082') {
                if (character_s == '\u201c') {
                    character_s = '\0';
                } else if (character_s == '\u201e') {
                    character_s = '\u0001';
                } else if (character_s == '\u20ac') {
                    character_s = '\u0002';
                } else if (character_s == '\u00ad') {
                    character_s = '-';
                }
                if (character_s < '\u00ff' && charIndex[character_s] != -1) {
                    return glyphAdvance[charIndex[character_s]];
                }
            }
        }
        return 0;
    }

    private static int textWidth(char[] s, int len) {
        int l = 0;
        for (int i = 0; i < len; i++) {
            l += charWidth(s[i]);
        }
        return l;
    }

    public static final String getText(int a) {

        try {
            return new String(texts[a], 0, texts[a].length);
        } catch (Exception e) {
            return "";
        }
    }

    public static int drawString(Graphics g, String s, int x, int y, int aligns) {
        return drawTextWrapped(g, s, x, y, -1, aligns);
    }

    public static int measureTextId(int textIndex, int width, int lineLength) {
        return setPageText(getText(textIndex), width, lineLength);
    }

    public static int setPageText(String s, int width, int rows) {
        if (wrapEnabled) {
            GameSettings.maxProgress = s.length() * 2;
            pageSize = GameSettings.maxProgress / 10;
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
        cursor = computeLastVisible();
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

    public static final int sine(int az) {
        int index = az & 0xff;
        short s;

        if ((az & 256) == 0) {
            s = sineTable[index];
        } else {
            s = sineTable[255 - index];
        }
        if ((az & 512) != 0) {
            return -s;
        }
        return s;
    }

    private static int wrapText(char[][] lines, int[] widths, char[] text, int length, int width, boolean flag) {

        if (width <= 0) {
            width = defaultWrapWidth;
        }

        int lineWidth = 0;
        StringBuffer theline = null;
        int lines_len = 0;
        StringBuffer theword = null;

        if (!flag) {
            theword = new StringBuffer(0);
            theline = new StringBuffer(0);
        }

        int wordLen;
        for (int i = 0; i < length; i += wordLen + 1) {
            char cur = text[i];
            int wordWidth = 0;
            int breakPos = 0;
            int hyphenPos = 0;
            // The word's buffer length and width at each break point (break points are not copied).
            int breakLen = 0, breakWidth = 0;
            int hyphenLen = 0, hyphenWidth = 0;
            wordLen = 0;
            if (!flag) {
                theword.setLength(0);
            }

            int k;
            while (true) {
                k = charKind(cur);
                if (k == 1 || k == 0) {
                    break;
                }
                if (wrapEnabled) {
                    // Update progress ticker
                    if (pageCounter > pageSize) {
                        GameLevel.addTime(pageSize);
                        pageCounter = 1;
                    } else {
                        pageCounter++;
                    }
                }
                int w = charWidth(cur);

                if ((wordWidth + w) > width) {
                    if (hyphenPos != 0) {
                        if (!flag) {
                            theword.setLength(hyphenLen);
                            theword.append('-');
                        }
                        wordLen = hyphenPos;
                        wordWidth = hyphenWidth + charWidth('-');
                        break;
                    }
                    if (breakPos != 0) {
                        if (!flag) {
                            theword.setLength(breakLen);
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
                if (k == 2) {
                    breakPos = wordLen;
                    breakLen = flag ? 0 : theword.length();
                    breakWidth = wordWidth;
                } else if (k == 3) {
                    hyphenPos = wordLen;
                    hyphenLen = flag ? 0 : theword.length();
                    hyphenWidth = wordWidth;
                } else {
                    if (!flag) {
                        theword.append(cur);
                    }
                    wordWidth += w;
                }
                wordLen++;
                if (i + wordLen >= length) {
                    k = 0;
                    break;
                }
                cur = text[i + wordLen];
            }
            int nextLine;
            if ((lineWidth + wordWidth) >= width) {
                if (lineWidth <= 0) {
                    lineWidth = flushWord(k, theline, theword, wordWidth, flag);
                    flushLine(lines_len, lineWidth, lines, widths, theline, flag);
                    nextLine = lines_len + 1;
                    lineWidth = 0;
                } else {
                    flushLine(lines_len, lineWidth, lines, widths, theline, flag);
                    nextLine = lines_len + 1;
                    lineWidth = flushWord(k, theline, theword, wordWidth, flag);
                }
            } else {
                nextLine = lines_len;
                lineWidth = flushWord(k, theline, theword, lineWidth + wordWidth, flag);
            }
            if (k == 0) {
                flushLine(nextLine, lineWidth, lines, widths, theline, flag);
                lines_len = nextLine + 1;
                lineWidth = 0;
            } else {
                lines_len = nextLine;
            }
        }
        return lines_len;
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

    private static int flushWord(int directive, StringBuffer stringbuffer, StringBuffer stringbuffer1, int word_wid, boolean flag) {
        if (!flag) {
            stringbuffer.append(stringbuffer1.toString());
            if (directive == 1) {
                stringbuffer.append(' ');
                word_wid += charWidth(' ');
            }
            stringbuffer1.setLength(0);
        } else if (directive == 1) {
            return word_wid + charWidth(' ');
        }
        return word_wid;
    }

    private static void flushLine(int linenum, int width, char[][] lines, int[] widths, StringBuffer linebuf, boolean count) {
        if (!count) {
            if (linenum >= lines.length) {
                char[][] aline = new char[linenum + 1][];
                int[] awidth = new int[linenum + 1];

                System.arraycopy(lines, 0, aline, 0, lines.length);
                System.arraycopy(widths, 0, awidth, 0, widths.length);
                widths = awidth;
                lines = aline;
            }
            // Drop a trailing space
            if (linebuf.length() > 0 && linebuf.charAt(linebuf.length() - 1) == ' ') {

                linebuf.setLength(linebuf.length() - 1);

                width -= spaceWidth;
            }

            lines[linenum] = new char[linebuf.length()];

            widths[linenum] = width;

            linebuf.getChars(0, linebuf.length(), lines[linenum], 0);
            linebuf.setLength(0);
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

            if (primaryId == 1) {
                drawTextId(g, primaryId, screenWidth2 >> 1, screenHeight2, 33);
                highlight = false;
            } else {
                boolean b = highlight;

                if (primaryId != -1) {
                   drawTextId(g, primaryId, 1, screenHeight2 - 1, 36);
                }

                if (b) {
                    highlight = true;
                }

                if (secondaryId != -1) {
                    if ((secondaryId != 21) && (secondaryId != 102) || GameSettings.appState != 1) {
                      drawTextId(g, secondaryId, screenWidth2 - 1, screenHeight2 - 1, 40);
                      return;
                    }
                    drawTextId(g, secondaryId, screenWidth2 - maxLineWidth, screenHeight2 - 1, 40);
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

        String userAppProperty = null;
        if ((userAppProperty = midlet.getAppProperty("UNITYUSERTAG")) != null) {
            userAppProperty = userAppProperty.trim();
        } else {
            userAppProperty = "UNITYUSERID";
        }

        int gameId = -1;
        // Request header
        dos.writeInt(90001);
        // User id
        dos.writeUTF(midlet.getAppProperty(userAppProperty).trim());
        // Device id
        dos.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));

        try {
            String s = midlet.getAppProperty("UNITYGAMEID");
            if (s != null) {
              gameId = Integer.parseInt(s.trim());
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

    private static int packValues(int u_8, int z, int t) {
        return (u_8 << 18) | (z < 0 ? 0 : z << 6) | (t << 0);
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
        }catch(Exception e_p){}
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

        }catch(Exception e_p){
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
        } catch (Exception e_p) {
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
       int i = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("LookupUserProp");
            requestStream.writeUTF(userName);
            responseStream = readResponse(connection);
            i = responseStream.readInt();
            totalText.append(responseStream.readUTF());
        } catch (Exception ex) {
        } finally {
            closeStreams(responseStream, requestStream, connection);
        }
        return i;
    }

    /**
     * Sets a user property on the server
     */
    public static int setUserProp(String name, String value) {
        HttpConnection connection = null;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       int i = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("SetUserProp");
            requestStream.writeUTF(name);
            requestStream.writeUTF(value);
            responseStream = readResponse(connection);
            i = responseStream.readInt();
        } catch (Exception e_p) {
        } finally {
         closeStreams(responseStream, requestStream, connection);
        }
        return i;
    }

    /**
     * Sends a game rating to the server
     */
    public static int rateGame(int index, String comments) {
        HttpConnection connection = null;
       DataInputStream responseStream = null;
       DataOutputStream requestStream = null;
       int i = 0;
        try {
            connection = openConnection();
            requestStream = openRequest(connection, 1);
            requestStream.writeUTF("RATEGAME");
            requestStream.writeInt(index);
            if (comments != null) {
                requestStream.writeUTF(comments);
            }
            responseStream = readResponse(connection);
            i = responseStream.readInt();

        } catch (Exception e_p) {
        } finally {
         closeStreams(responseStream, requestStream, connection);
        }

        return i;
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
        } catch (Exception e_p) {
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
        } catch (Exception e_p) {
            e_p.printStackTrace();
            return "";
        }
    }

    public static final int sineOfQuarter(int angle) {
        return sine(angle >> 2);
    }

    public static final int cosineOfQuarter(int angle) {
        return sine((angle >> 2) + 256);
    }

    public static final int sineOfOffset(int angle) {
        return sine(angle + 256);
    }

    public static final int extractAngle(int data) {
        return data >> 6 & 0xfff;
    }

    public static final int unpackValue(int data) {
        return data >> 0 & 0x3f;
    }

    public static final int getLevelFirst(int level) {
        return levelData[level][0];
    }

    public static final int getLevelSecond(int level) {
        return levelData[level][1];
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
            return miscTableB[i];
        } else if (i < 1024) {
            return miscTableB[i >> 2] << 1;
        } else if (i < 4096) {
            return miscTableB[i >> 4] << 2;
        } else if (i < 16384) {
            return miscTableB[i >> 6] << 3;
        } else if (i < 65536) {
            return miscTableB[i >> 8] << 4;
        } else if (i < 262144) {
            return miscTableB[i >> 10] << 5;
        } else if (i < 1048576) {
            return miscTableB[i >> 12] << 6;
        } else if (i < 4194304) {
            return miscTableB[i >> 14] << 7;
        } else if (i < 16777216) {
            return miscTableB[i >> 16] << 8;
        } else if (i < 67108864) {
            return miscTableB[i >> 18] << 9;
        } else if (i < 268435456) {
            return miscTableB[i >> 20] << 10;
        } else if (i < 1073741824) {
            return miscTableB[i >> 22] << 11;
        } else {
            return miscTableB[i >> 24] << 12;
        }
    }

    public static final int absolute(int n) {
        return (n < 0 ? -n : n);
    }

    private static final void updateSelection() {
        switch (GameLevel.currentScreen) {
            case 2:
                if (!GameLevel.levelUnlocked[GameLevel.selectedItem]) {
                    GameLevel.setScroll(-1, 21);
                    return;
                }
                GameLevel.setScroll(23, 21);
                return;
            case 14:
                if (GameLevel.stageCleared[GameLevel.selectedItem]) {
                    GameLevel.setScroll(23, 21);
                    return;
                }
                GameLevel.setScroll(-1, 21);
                return;
            default:
                if (!GameLevel.unlockedFlags[GameLevel.selectedItem]) {
                    GameLevel.setScroll(-1, 21);
                    return;
                }
                GameLevel.setScroll(23, 21);
                return;
        }
    }

    private static int listTop;
    private static int titleGap;
    private static int scrollMode;
    private static int itemCount;
    private static String headerText;
    private static int headerWidth;
    private static int[] lineCounts;
    private static int[] itemStarts;
    private static int[] itemIds;
    private static int[] itemValues;
    private static int insertedTextIndex;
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
    private static int boxHeight;
    private static int barWidth;
    private static int segmentWidth;
    private static int pageCounter;
    public static boolean wrapEnabled;
    public static int pageSize;
    public static int maxLineWidth;
    public static short[] miscTableA;
    public static MIDlet midlet;
    public static short[] miscTableB;
    public static String userTag = "";
    public static int screenWidth2;
    public static short[] sineTable;
    public static int topIndex;
    public static boolean showTitle;
    public static short[] arcTable;
    public static int cursor;
    public static int secondaryId;
    public static boolean firstHighlight;
    public static int primaryId;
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
        levelData = PocketTable.entries;
        secondaryId = -1;
        primaryId = -1;
        scrollMode = -1;
        selectedRow = 1;
        showTitle = true;
        headerWidth = -1;
        languageId = -1;
        // Challenge names of set B: the ids were lost, unused ids stand in for them
        textOffsetA = new int[]{272, 273, 274, 275, 276, 277, 278};
        textOffsetB = new int[]{265, 266, 267, 268, 269, 270, 271};
        pageCounter = 1;
    }
}
