/*
 * Shows one page of board rows per round and lets the player scroll within a page and slide
 * between pages using keys. handleCommand only records requests in the static offsets and flags.
 * unloadImages advances the shared timer 7 each frame and commits a finished scroll or turn.
 * drawOverlay reads the same state to place the pages while a motion runs. Scrolling and turning
 * exclude each other, because each key check refuses to start one while the other's flag is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PageFlipScreen extends GameState {

   /**
    * Page index being shown, kept between 0 and GameSettings.currentRound by the turn key checks.
    */
   private static int currentPage;
   private static int targetPage;
   /**
    * Settled vertical scroll in pixels; 0 is the top, and scrolling down makes it negative.
    */
   private static int restOffset;
   /**
    * Scroll position the current slide heads for, moved in steps of three lines.
    */
   private static int dragOffset;
   private static int viewHeight;
   /**
    * Number of three-line rows that fit in the view, never less than 1.
    */
   private static int maxSteps;
   private static boolean turning;
   private static boolean dragging;
   /**
    * Milliseconds the current scroll slide lasts; each step away from restOffset adds 500 and each
    * step back toward it removes 500.
    */
   public static int slideDuration;

   public final int handleCommand(int key) {
      switch(key) {
      case -6:
      case 8:
      case 53:
         GameLevel.currentScreen = 7;
         GameLevel.exitCode = 1;
         break;

      case 56:
      case 6:
         // With 10 rows, maxSteps 4 and lineHeight 12, the bound is -(10 - 4) * 36 = -216, reached
         // in six presses; a page with no more rows than maxSteps never scrolls down.
         if(!turning && dragOffset > -(Bracket.counts[currentPage] - maxSteps) * 3 * Util.lineHeight) {
            dragOffset -= 3 * Util.lineHeight;
            // With restOffset 0 and lineHeight 12, a first press gives -36, below rest, so
            // slideDuration becomes 500; a second press before the slide ends gives -72 and 1000.
            if(dragOffset >= restOffset) {
               slideDuration -= 500;
            } else
            {
               slideDuration += 500;
            }
            dragging = true;
         }
         break;

      case 1:
      case 50:
         // The top limit is 0. Returning exactly to restOffset brings slideDuration back to 0, so
         // the slide ends on the next update.
         if(!turning && dragOffset < 0) {
            dragOffset += 3 * Util.lineHeight;
            dragging = true;
            if(dragOffset <= restOffset) {
               slideDuration -= 500;
            } else
            {
               slideDuration += 500;
            }
         }
         break;

      case 2:
      case 52:
         // A turn cannot start during a scroll, since both animations run on timer 7.
         if(currentPage > 0 && !dragging && !turning) {
            targetPage = currentPage - 1;
            turning = true;
         }
         break;

      case 5:
      case 54:
         if(currentPage < GameSettings.currentRound && !dragging && !turning) {
            targetPage = currentPage + 1;
            turning = true;
         }
         break;

      case 3:
      case 4:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 51:
      default:
         break;
      }
      // Every key returns the current selection unchanged; only the exit keys change other
      // GameLevel fields.
      return GameLevel.selectedItem;
   }

   /**
    * Per-frame update: adds the frame time to timer 7 and completes whichever animation is
    * running. A finished scroll makes dragOffset the new rest position, and a turn lasts a fixed
    * 750 ms, then shows targetPage scrolled to the top.
    */
   public final void unloadImages() {
      if(dragging || turning) {
         GameSettings.timers[7] += GameSettings.frameTimeMs;
         if(dragging && GameSettings.timers[7] >= slideDuration) {
            GameSettings.resetTimer(7);
            restOffset = dragOffset;
            dragging = false;
            slideDuration = 0;
         }
         if(turning && GameSettings.timers[7] >= 750) {
            GameSettings.resetTimer(7);
            currentPage = targetPage;
            restOffset = dragOffset = 0;
            turning = false;
         }
      }
   }

   public final int drawOverlay(Graphics graphics, int width, int height) {
      // The direction is +1 when turning back a page and -1 when turning forward; it is only used
      // while turning.
      int direction = currentPage - targetPage;
      int baseY = GameLevel.titleY;
      int pageX = width >> 1;
      if(turning) {
         // The current page slides sideways in proportion to elapsed time: with width 240, turning
         // back and timer 375, pageX is 120 + 120 = 240.
         pageX += direction * width * GameSettings.timers[7] / 750;
      }
      if(Util.showTitle) {
         baseY += Util.lineHeight * 2;
      }
      int stackY = baseY + (Util.lineHeight >> 1);
      int bottomY = stackY + maxSteps * 3 * Util.lineHeight;
      int pageY = stackY + restOffset;
      // The page position moves linearly from restOffset toward dragOffset; the zero check avoids
      // dividing by zero once slideDuration has cancelled out.
      if(dragging && slideDuration != 0) {
         pageY += (dragOffset - restOffset) * GameSettings.timers[7] / slideDuration;
      }
      Util.drawScoreBoard(graphics, currentPage, pageX, pageY, GameLevel.titleY, width, viewHeight, bottomY);
      if(turning) {
         // The incoming page starts one width off the opposite side, so in the example above it
         // sits at 0 and reaches 120 at 750 ms. It is drawn unscrolled because a turn resets both
         // offsets to 0.
         int originX = pageX;
         int originY = GameLevel.titleY;
         if(direction >= 0) {
            originX -= width;
         } else {
            originX += width;
         }
         originY += Util.lineHeight >> 1;
         if(Util.showTitle) {
            originY += Util.lineHeight * 2;
         }
         Util.drawScoreBoard(graphics, targetPage, originX, originY, GameLevel.titleY, width, viewHeight, bottomY);
      }
      // The clip is widened to the whole area because the arrows lie outside the rows, one row
      // total above baseY and below bottomY.
      graphics.setClip(0, 0, width, height);
      Util.drawBoardArrows(graphics, baseY - GameSettings.getRowTotal(), bottomY + GameSettings.getRowTotal(), restOffset, maxSteps, currentPage, GameSettings.currentRound, 3);
      return 6;
   }

   public PageFlipScreen(int screen ,int height) {
      GameLevel.viewScreen = screen;
      currentPage = 0;
      restOffset = dragOffset = slideDuration = 0;
      turning = dragging = false;
      GameSettings.resetTimer(7);
      // Each row takes three lines and three lines are kept free: height 320 with lineHeight 16
      // gives (20 - 3) / 3 = 5 rows.
      maxSteps = (height / Util.lineHeight - 3) / 3;
      if(maxSteps < 1) {
         maxSteps = 1;
      }
      viewHeight = GameLevel.screenWidth * 4 / 5;
      // Opens on the newest round's page, overriding the 0 set above.
      currentPage = GameSettings.currentRound;
      GameLevel.setSoftKeyLabels(34, 21);
   }
}
