package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends GameScreen {
   private static int page;
   private static int scrollOffset;
   private static int textWidth;
   private static int visibleRows;

   public LevelSelectScreen(int mode, int height) {
      GameData.screenMode = mode;
      page = 0;
      scrollOffset = 0;
      GameSettings.resetTimer(7);
      visibleRows = (height / NumberConverter.lineHeight - 3) / 3;
      if(visibleRows < 1) {
         visibleRows = 1;
      }

      textWidth = GameData.displayWidth * 4 / 5;
      page = GameSettings.lastPage;
      GameData.setSoftKeys(34, 21);
   }

   public final void update() {
      if(0 == 0) {
         if(0 != 0) {
            return;
         }
      } else {
         GameSettings.timers[7] += GameSettings.frameTime;
         if(0 != 0 && GameSettings.timers[7] >= 0) {
            GameSettings.resetTimer(7);
            scrollOffset = 0;
         }

         if(0 != 0 && GameSettings.timers[7] >= 750) {
            GameSettings.resetTimer(7);
            page = 0;
            scrollOffset = 0;
            return;
         }
      }
   }

   public final int paint(Graphics graphics, int width, int height) {
      int top = GameData.contentTop;
      int lineHeight = NumberConverter.lineHeight;
      int centerX = width >> 1;
      if(NumberConverter.hasHeader) {
         top += lineHeight * 2;
      }

      int textTop = top + (NumberConverter.lineHeight >> 1);
      int textBottom = textTop + visibleRows * 3 * NumberConverter.lineHeight;
      int scrolledTop = textTop + scrollOffset;
      NumberConverter.drawText(graphics, page, centerX, scrolledTop, GameData.contentTop, width, textWidth, textBottom);
      graphics.setClip(0, 0, width, height);
      NumberConverter.drawScrollIndicators(graphics, top - GameSettings.margin(), textBottom + GameSettings.margin(), scrollOffset, visibleRows, page, GameSettings.lastPage, 3);
      return 6;
   }

   public final int handleKey(int key) {
      switch(key) {
      case -6:
      case 8:
      case 53:
         GameData.nextScreen = 7;
         GameData.screenAction = 1;
         break;
      case 1:
      case 50:
         if(scrollOffset < 0) {
            scrollOffset += 3 * NumberConverter.lineHeight;
         }
         break;
      case 2:
      case 52:
         if(page > 0) {
            --page;
         }
         break;
      case 5:
      case 54:
         if(page < GameSettings.lastPage) {
            ++page;
         }
         break;
      case 6:
      case 56:
         if(scrollOffset > -(GameData.lineCounts[page] - visibleRows) * 3 * NumberConverter.lineHeight) {
            scrollOffset -= 3 * NumberConverter.lineHeight;
         }
         break;
      default:
         break;
      }

      return GameData.keyResult;
   }
}
