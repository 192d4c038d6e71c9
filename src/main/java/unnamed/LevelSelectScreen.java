package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends GameScreen {
   private static int page;
   private static int scrollOffset;
   private static int textWidth;
   private static int visibleRows;

   public LevelSelectScreen(int mode, int height) {
      GameLevel.cursorIndex = mode;
      page = 0;
      scrollOffset = 0;
      GameSettings.resetTimer(7);
      visibleRows = (height / Util.lineHeight - 3) / 3;
      if(visibleRows < 1) {
         visibleRows = 1;
      }

      textWidth = GameLevel.screenWidth * 4 / 5;
      page = GameSettings.currentRound;
      GameLevel.setScroll(34, 21);
   }

   public final void update() {
      if(0 == 0) {
         if(0 != 0) {
            return;
         }
      } else {
         GameSettings.timers[7] += GameSettings.frameTimeMs;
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
      int top = GameLevel.marginX;
      int lineHeight = Util.lineHeight;
      int centerX = width >> 1;
      if(Util.showTitle) {
         top += lineHeight * 2;
      }

      int textTop = top + (Util.lineHeight >> 1);
      int textBottom = textTop + visibleRows * 3 * Util.lineHeight;
      int scrolledTop = textTop + scrollOffset;
      Util.drawScoreBoard(graphics, page, centerX, scrolledTop, GameLevel.marginX, width, textWidth, textBottom);
      graphics.setClip(0, 0, width, height);
      Util.drawBoardArrows(graphics, top - GameSettings.getRowTotal(), textBottom + GameSettings.getRowTotal(), scrollOffset, visibleRows, page, GameSettings.currentRound, 3);
      return 6;
   }

   public final int handleKey(int key) {
      switch(key) {
      case -6:
      case 8:
      case 53:
         GameLevel.currentScreen = 7;
         GameLevel.exitCode = 1;
         break;
      case 1:
      case 50:
         if(scrollOffset < 0) {
            scrollOffset += 3 * Util.lineHeight;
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
         if(page < GameSettings.currentRound) {
            ++page;
         }
         break;
      case 6:
      case 56:
         if(scrollOffset > -(Bracket.counts[page] - visibleRows) * 3 * Util.lineHeight) {
            scrollOffset -= 3 * Util.lineHeight;
         }
         break;
      default:
         break;
      }

      return GameLevel.selectedItem;
   }
}
