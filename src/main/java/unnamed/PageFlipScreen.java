package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PageFlipScreen extends GameState {

   private static int currentPage;
   private static int targetPage;
   private static int restOffset;
   private static int dragOffset;
   private static int viewHeight;
   private static int maxSteps;
   private static boolean turning;
   private static boolean dragging;
   public static int score;

   public final int handleCommand(int i) {
      switch(i) {
      case -6:
      case 8: // '\b'
      case 53: // '5'
         GameLevel.currentScreen = 7;
         GameLevel.exitCode = 1;
         break;

      case 56: // '8'
      case 6: // '\006'
         if(!turning && dragOffset > -(Bracket.counts[currentPage] - maxSteps) * 3 * Util.lineHeight) {
            dragOffset -= 3 * Util.lineHeight;
            if(dragOffset >= restOffset) {
               score -= 500;
            } else
            {
               score += 500;
            }
            dragging = true;
         }
         break;

      case 1: // '\001'
      case 50: // '2'
         if(!turning && dragOffset < 0) {
            dragOffset += 3 * Util.lineHeight;
            dragging = true;
            if(dragOffset <= restOffset) {
               score -= 500;
            } else
            {
               score += 500;
            }
         }
         break;

      case 2: // '\002'
      case 52: // '4'
         if(currentPage > 0 && !dragging && !turning) {
            targetPage = currentPage - 1;
            turning = true;
         }
         break;

      case 5: // '\005'
      case 54: // '6'
         if(currentPage < GameSettings.currentRound && !dragging && !turning) {
            targetPage = currentPage + 1;
            turning = true;
         }
         break;

      case 3: // '\003'
      case 4: // '\004'
      case 7: // '\007'
      case 9: // '\t'
      case 10: // '\n'
      case 11: // '\013'
      case 12: // '\f'
      case 13: // '\r'
      case 14: // '\016'
      case 15: // '\017'
      case 16: // '\020'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
      case 20: // '\024'
      case 21: // '\025'
      case 22: // '\026'
      case 23: // '\027'
      case 24: // '\030'
      case 25: // '\031'
      case 26: // '\032'
      case 27: // '\033'
      case 28: // '\034'
      case 29: // '\035'
      case 30: // '\036'
      case 31: // '\037'
      case 32: // ' '
      case 33: // '!'
      case 34: // '"'
      case 35: // '#'
      case 36: // '$'
      case 37: // '%'
      case 38: // '&'
      case 39: // '\''
      case 40: // '('
      case 41: // ')'
      case 42: // '*'
      case 43: // '+'
      case 44: // ','
      case 45: // '-'
      case 46: // '.'
      case 47: // '/'
      case 48: // '0'
      case 49: // '1'
      case 51: // '3'
      default:
         break;
      }
      return GameLevel.selectedItem;
   }

   public final void unloadImages() {
      if(dragging || turning) {
         GameSettings.timers[7] += GameSettings.frameTimeMs;
         if(dragging && GameSettings.timers[7] >= score) {
            GameSettings.resetTimer(7);
            restOffset = dragOffset;
            dragging = false;
            score = 0;
         }
         if(turning && GameSettings.timers[7] >= 750) {
            GameSettings.resetTimer(7);
            currentPage = targetPage;
            restOffset = dragOffset = 0;
            turning = false;
         }
      }
   }

   public final int drawOverlay(Graphics graphics, int i, int j) {
      int baseX = currentPage - targetPage;
      int baseY = GameLevel.marginX;
      int scrollY = Util.lineHeight;
      int pageX = i >> 1;
      if(turning) {
         pageX += baseX * i * GameSettings.timers[7] / 750;
      }
      if(Util.showTitle) {
         baseY += scrollY * 2;
      }
      int stackY = baseY + (Util.lineHeight >> 1);
      int drawY = stackY + maxSteps * 3 * Util.lineHeight;
      int pageY = stackY + restOffset;
      if(dragging && score != 0) {
         pageY += (dragOffset - restOffset) * GameSettings.timers[7] / score;
      }
      Util.drawScoreBoard(graphics, currentPage, pageX, pageY, GameLevel.marginX, i, viewHeight, drawY);
      if(turning) {
         int originX = pageX;
         int originY = GameLevel.marginX;
         if(baseX >= 0) {
            originX -= i;
         } else {
            originX += i;
         }
         originY += Util.lineHeight >> 1;
         if(Util.showTitle) {
            originY += scrollY * 2;
         }
         Util.drawScoreBoard(graphics, targetPage, originX, originY, GameLevel.marginX, i, viewHeight, drawY);
      }
      graphics.setClip(0, 0, i, j);
      Util.drawBoardArrows(graphics, baseY - GameSettings.getRowTotal(), drawY + GameSettings.getRowTotal(), restOffset, maxSteps, currentPage, GameSettings.currentRound, 3);
      return 6;
   }

   public PageFlipScreen(int i ,int j) {
      GameLevel.cursorIndex = i;
      currentPage = 0;
      restOffset = dragOffset = score = 0;
      turning = dragging = false;
      GameSettings.resetTimer(7);
      maxSteps = (j / Util.lineHeight - 3) / 3;
      if(maxSteps < 1) {
         maxSteps = 1;
      }
      viewHeight = GameLevel.screenWidth * 4 / 5;
      currentPage = GameSettings.currentRound;
      GameLevel.setScroll(34, 21);
   }
}
