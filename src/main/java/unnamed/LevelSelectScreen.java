/*
 * Shows a scoreboard one page per round: left and right change the page, and up and down scroll it
 * in steps of three text lines. The state is static. The constructor sets it, paint reads it and
 * handleKey changes it. The fire keys pass control to screen 7.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen extends GameScreen {
   private static int page;
   private static int scrollOffset;
   private static int textWidth;
   private static int visibleRows;

   public LevelSelectScreen(int mode, int height) {
      GameLevel.viewScreen = mode;
      page = 0;
      scrollOffset = 0;
      GameSettings.resetTimer(7);
      // Each row takes three text lines, after three lines are held back. With height 160 and
      // lineHeight 16, this gives (10-3)/3 = 2 rows. The result is clamped to at least 1.
      visibleRows = (height / Util.lineHeight - 3) / 3;
      if(visibleRows < 1) {
         visibleRows = 1;
      }

      textWidth = GameLevel.screenWidth * 4 / 5;
      // Opening on the current round replaces the zero set above.
      page = GameSettings.currentRound;
      GameLevel.setSoftKeyLabels(34, 21);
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
      int top = GameLevel.titleY;
      int lineHeight = Util.lineHeight;
      int centerX = width >> 1;
      if(Util.showTitle) {
         top += lineHeight * 2;
      }

      int textTop = top + (Util.lineHeight >> 1);
      // The text area spans visibleRows times three lines. With 2 rows of 16 pixels, it ends 96
      // pixels below textTop.
      int textBottom = textTop + visibleRows * 3 * Util.lineHeight;
      int scrolledTop = textTop + scrollOffset;
      Util.drawScoreBoard(graphics, page, centerX, scrolledTop, GameLevel.titleY, width, textWidth, textBottom);
      // Resets the clip to the whole screen before the arrows are drawn above and below the text
      // area.
      graphics.setClip(0, 0, width, height);
      Util.drawBoardArrows(graphics, top - GameSettings.getRowTotal(), textBottom + GameSettings.getRowTotal(), scrollOffset, visibleRows, page, GameSettings.currentRound, 3);
      return 6;
   }

   public final int handleKey(int key) {
      switch(key) {
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
         GameLevel.currentScreen = 7;
         GameLevel.exitCode = 1;
         break;
      case Canvas.UP:
      case Canvas.KEY_NUM2:
         // scrollOffset stays zero or negative and moves in whole steps, so scrolling up stops
         // exactly at 0.
         if(scrollOffset < 0) {
            scrollOffset += 3 * Util.lineHeight;
         }
         break;
      case Canvas.LEFT:
      case Canvas.KEY_NUM4:
         if(page > 0) {
            --page;
         }
         break;
      case Canvas.RIGHT:
      case Canvas.KEY_NUM6:
         if(page < GameSettings.currentRound) {
            ++page;
         }
         break;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
         // Stops at the last full screen of the page. With 5 entries, 2 rows and lineHeight 16,
         // the lowest offset is -(5-2)*48 = -144.
         if(scrollOffset > -(Bracket.counts[page] - visibleRows) * 3 * Util.lineHeight) {
            scrollOffset -= 3 * Util.lineHeight;
         }
         break;
      default:
         break;
      }

      // Returns the current selection unchanged for every key.
      return GameLevel.selectedItem;
   }
}
