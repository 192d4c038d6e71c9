/*
 * Runs a paged grid screen with animated scrolling. Pages 0 to GameSettings.currentRound are drawn
 * by Renderer.drawGrid. handleKey starts a vertical scroll or a page switch, update advances timer
 * 7 until that animation ends, and paint works out the draw offsets from the same timer. All state
 * is static, so it outlives instances and each constructor call resets it. A scroll and a page
 * switch never run together: scroll keys are ignored while switching, and page keys while
 * scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ReelMenu extends GameScreen {
   private static int currentPage;
   private static int targetPage;
   private static int scrollTarget;
   private static int scrollPos;
   private static int pageWidth;
   private static int visibleRows;
   public static int scrollTime;
   private static boolean scrolling;
   private static boolean switching;

   public ReelMenu() {
      BaseScreen.state = 0;
   }
   
   public ReelMenu(int startState, int height) {
      BaseScreen.state = startState;
      currentPage = 0;
      scrollTarget = 0;
      scrollPos = 0;
      GameSettings.resetTimer(7);
      // Each grid row takes three text lines; for example, height 320 with lineHeight 16 gives (20
      // - 3) / 3 - 1 = 4 rows, and the result is clamped to at least one.
      visibleRows = (height / Renderer.lineHeight - 3) / 3 - 1;
      if (visibleRows < 1) {
         visibleRows = 1;
      }

      pageWidth = GameScreens.screenWidth * 4 / 5;
      // This replaces the zero set above, so the menu opens on the current round's page, which is
      // also the last page the right key can reach.
      currentPage = GameSettings.currentRound;
      GameScreens.setPointer(34, 21);
   }

   public final int handleKey(int key) {
      switch(key) {
      case -6:
      case Canvas.FIRE:
      case Canvas.KEY_NUM5:
         GameScreens.screenId = 7;
         GameScreens.result = 1;
         break;
      case Canvas.UP:
      case Canvas.KEY_NUM2:
         // Scrolling up works only while the target is below the top (offset 0). Each step moves
         // one row of three lines and adds 500 ms to the slide, or takes 500 ms off when the step
         // cancels a pending step in the other direction.
         if (!switching && scrollTarget < 0) {
            scrollTarget += 3 * Renderer.lineHeight;
            scrolling = true;
            if (scrollTarget > scrollPos) {
               scrollTime += 500;
            } else {
               scrollTime -= 500;
            }
         }
         break;
      case Canvas.LEFT:
      case Canvas.KEY_NUM4:
         if (currentPage > 0 && !scrolling && !switching) {
            targetPage = currentPage - 1;
            switching = true;
         }
         break;
      case Canvas.RIGHT:
      case Canvas.KEY_NUM6:
         if (currentPage < GameSettings.currentRound && !scrolling && !switching) {
            targetPage = currentPage + 1;
            switching = true;
         }
         break;
      case Canvas.DOWN:
      case Canvas.KEY_NUM8:
         // Stops once the last row is visible: with Bracket.counts of 6 and 4 visible rows the
         // limit is -2 rows, so two presses from the top.
         if (!switching && scrollTarget > -(Bracket.counts[currentPage] - visibleRows) * 3 * Renderer.lineHeight) {
            scrollTarget -= 3 * Renderer.lineHeight;
            if (scrollTarget < scrollPos) {
               scrollTime += 500;
            } else {
               scrollTime -= 500;
            }

            scrolling = true;
         }
      }

      return BaseScreen.nextState;
   }

   public final void update() {
      if (scrolling || switching) {
         GameSettings.timers[7] += GameSettings.frameTimeMs;
         if (scrolling && GameSettings.timers[7] >= scrollTime) {
            GameSettings.resetTimer(7);
            scrollPos = scrollTarget;
            scrolling = false;
            scrollTime = 0;
         }

         // Finishing a switch shows the new page from its top.
         if (switching && GameSettings.timers[7] >= 750) {
            GameSettings.resetTimer(7);
            currentPage = targetPage;
            scrollTarget = 0;
            scrollPos = 0;
            switching = false;
         }
      }

   }

   public final int paint(Graphics g, int width, int height) {
      int direction = currentPage - targetPage;
      int x = width >> 1;
      int top = GameScreens.fontOffset;
      int lineHeight = Renderer.lineHeight;
      if (switching) {
         // direction is -1 when moving right, so the current page slides left by up to one full
         // width over the 750 ms.
         x += direction * width * GameSettings.timers[7] / 750;
      }

      if (Renderer.showHeader) {
         top += lineHeight * 2;
      }

      int barTop = top;
      int y = top + (lineHeight >> 1);
      int bottom = y + visibleRows * 3 * lineHeight;
      y += scrollPos;
      if (scrolling && scrollTime != 0) {
         // scrollTime is zero when a second press has taken the target back to scrollPos, which
         // leaves nothing to slide.
         y += (scrollTarget - scrollPos) * GameSettings.timers[7] / scrollTime;
      }

      Renderer.drawGrid(g, currentPage, x, y, GameScreens.fontOffset, width, pageWidth, bottom);
      if (switching) {
         int nextY = GameScreens.fontOffset;
         // The incoming page sits one full width beyond the current one, on the side it enters
         // from, and is drawn without any scroll offset.
         if (direction < 0) {
            x += width;
         } else {
            x -= width;
         }

         nextY += lineHeight >> 1;
         if (Renderer.showHeader) {
            nextY += 2 * lineHeight;
         }

         Renderer.drawGrid(g, targetPage, x, nextY, GameScreens.fontOffset, width, pageWidth, bottom);
      }

      g.setClip(0, 0, width, height);
      Renderer.drawPageArrows(g, barTop - GameSettings.getRowTotal(), bottom + GameSettings.getRowTotal(), scrollPos, visibleRows, currentPage, GameSettings.currentRound, 3);
      return 6;
   }

   static {
      pageWidth = 0;
      visibleRows = 0;
      scrollTime = 0;
      scrolling = false;
      switching = false;
   }
}
