/*
 * Keeps the game's shared static state and drives three jobs on Java ME: setting up puzzle levels
 * and checking answers, laying out save data, and switching screens. loadLevel fills the vertex,
 * actor-type and line tables for mode 1, or places balls directly for mode 3, and resets the balls
 * it covers. addCommand and addAnchorCommand record moves in commandBuffer; evaluateSolution later
 * scores them by stamping each matched line with a move index and checking the order of those
 * stamps. The init, read and write methods for flags, settings, stats and high scores walk the
 * same fields in the same order through SaveManager, so a change to one must be mirrored in the
 * others, while switchScreen and processCommand pick a new currentView from Util.getKind of the
 * screen number.
 */
package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel
{
  /**
   * Indexed by splashIndex whenever switchScreen or processCommand builds a LoadingScreen, so
   * splashIndex must stay within 0..2.
   */
  public static final int[] splashDurations = { 2000, 2000, 10000 };

  // Six ints per line: type, order, from, to, group, index of the move that matched it (-1 = none)
  private static int[] lines;
  /**
   * Start positions, one per actor index. loadLevel reads entries 0..actorCount-1 and every level
   * case fills exactly that many, so the 15 slots cap a level at 15 actors; the largest case uses
   * 11.
   */
  private static Vec4[] verts;
  /**
   * Types handed to setType for actors 1..actorCount-1. Each level case sets every entry it uses,
   * so values left from an earlier level are never read by loadLevel.
   */
  private static int[] actorTypes;
  /**
   * The ball array from the last loadLevel call. The mode 3 branch writes into it by index up to
   * 16, so it needs at least 17 entries.
   */
  private static Particle[] actors;

  /**
   * Running byte totals that initHighScoreTable, initSettings and initFlags build up and return to
   * their callers.
   */
  private static int highScoreBytes;
  private static int settingsBytes;
  /**
   * Each evaluateSolution call that reaches its end increments retryCount, and an incomplete
   * answer is reported as 1 only while retryBudget - retryCount is at least 1. With the budget of
   * 1 that every path sets, the first call already gives 1 - 1 = 0, so an incomplete answer comes
   * back as 0.
   */
  private static int retryBudget;
  private static int retryCount;
  /**
   * Number of six-int records in lines that evaluateSolution scans; mode 3 sets it to 0.
   */
  private static int lineCount;
  /**
   * The mode given to loadLevel: 1 builds the puzzle tables, 3 places balls, and any other value
   * makes loadLevel return false.
   */
  private static int screenType;
  private static int actorCount;
  private static int levelIndex;
  /**
   * Move index stamped on the next line that a command matches. It advances only on a match;
   * reloadLevel and the constructors reset it to 0, but loadLevel does not.
   */
  private static int moveCounter;
  private static int flagBytes;

  public static boolean soundOn;
  public static GameSettings engine;
  public static boolean[] unlockedFlags;
  public static int screenHeight;
  public static boolean tournamentInProgress;
  public static boolean[] levelUnlocked;
  public static String[] highScoreNames;
  public static int screenWidth;
  public static int[] commandBuffer;
  public static boolean[] stageCleared;
  public static int[] highScores = new int[10];
  public static boolean tutorialDone;
  public static int viewScreen;
  public static boolean pendingStart;
  public static boolean[] bonusFlags;
  public static String playerName;
  public static int selectedItem;
  public static boolean keysEnabled = true;
  public static String onlineName;
  public static int centerY;
  public static int[] startTiles = new int[2];
  public static boolean[] unlockedItems = new boolean[10];
  public static int centerX;
  public static boolean onlineNameSet;
  public static int[] endTiles = new int[2];
  public static int currentScreen;
  public static boolean sfxOn;
  public static boolean newScorePending;
  public static int previousScreen;
  public static boolean tipsShown;
  public static int transitionTicks;
  public static int leftSoftKey;
  public static boolean autoSave;
  /**
   * Saved x, y and alive state for each of the 17 balls that saveLevelState walks; writeStats and
   * readState stream all three values per ball.
   */
  public static int[] actorX = new int[17];
  public static int exitCode;
  public static int[] actorY = new int[17];
  public static int frameLimit = 45;
  public static boolean[] actorAlive = new boolean[17];
  public static int rightSoftKey;
  public static int splashIndex;
  /**
   * Shared image cache. Slot 39 holds the menu background and slot 42 the sheet that
   * drawArrowButton cuts into cells; unloadImages clears every slot.
   */
  public static Image images[] = new Image[44];
  public static int onlineRank;
  public static boolean inputEnabled = true;
  public static int currentPage;
  public static int enemyBonusTime;
  public static GameLevel currentView;
  public static int highScoreCount;
  public static int titleY;
  public static int contentTop;
  public static int selectedActorIndex = -1;
  public static int candidateScore;
  public static int highScoreSlot;
  /**
   * initStats overwrites this with the byte total of the stats block.
   */
  public static int saveSize = 11;
  public static int volume;
  public static int livesLeft = 2;
  public static int playTime;
  public static int rankedPlayers;
  public static int hintCount;
  public static int savedRound;
  public static int language = 310;
  public static int commandCount;
  public static int confirmTextId = -1;
  public static int pendingLanguage;
  public static boolean paused;

  /**
   * Per-instance guard, so loadImages does its work once and unloadImages clears only after a
   * successful load.
   */
  public boolean imagesLoaded;

  /**
   * Sets up level levelIndex for mode 1 or 3 and returns whether the mode was known. Mode 1 fills
   * verts, actorTypes and lines, then the closing loop puts balls 0..actorCount-1 at rest on their
   * vertices. Mode 3 writes positions and game values straight into balls and sets actorCount to
   * 0, so that loop does nothing. For level 0 in mode 1, three balls go to (-5416,-11644),
   * (9296,0) and (10064,22521) and four lines are defined. Even on a false return, levelIndex,
   * screenType, retryCount and actors are already updated.
   */
  public boolean loadLevel(Particle[] balls, int level, int mode)
  {
    // The static tables can still be null when the instance came from a constructor that does not
    // call allocateArrays.
    if (lines == null)
      allocateArrays();
    levelIndex = level;
    screenType = mode;

    // A fresh load restarts the retry count that evaluateSolution checks against retryBudget.
    retryCount = 0;
    actors = balls;

    switch (screenType)
    {
      case 1:
      {
        // Filled by whichever level case runs, then copied into actorCount and lineCount after the
        // switch.
        int actorTotal;
        int lineTotal;

        switch (levelIndex)
        {
          case 0:
            verts[0] = new Vec4(-5416, -11644, 0);
            verts[1] = new Vec4(9296, 0, 0);
            verts[2] = new Vec4(10064, 22521, 0);
            setLine(0, 1, 0, 0, 1, 1);
            setLine(1, 3, 0, 1, 4, 1);
            setLine(2, 1, 0, 0, 2, 1);
            setLine(3, 3, 0, 2, 5, 1);
            actorTypes[1] = 2;
            actorTypes[2] = 7;
            actorTotal = 3;
            lineTotal = 4;
            break;

          case 1:
            verts[0] = new Vec4(-9296, 11644, 0);
            verts[1] = new Vec4(-9296, 21753, 0);
            verts[2] = new Vec4(-7760, 20217, 0);
            verts[3] = new Vec4(-6224, 18681, 0);
            verts[4] = new Vec4(-4688, 17145, 0);
            verts[5] = new Vec4(-3152, 15609, 0);
            verts[6] = new Vec4(-1616, 14073, 0);
            verts[7] = new Vec4(-80, 12537, 0);
            setLine(0, 1, 0, 0, 7, 1);
            setLine(1, 3, 0, 1, 2, 1);
            // Group -1 with order -1 marks a move that must not be made: evaluateSolution sets the
            // result to 0 if such a line is matched.
            setLine(2, 1, -1, 0, 2, -1);
            setLine(3, 1, -1, 0, 3, -1);
            setLine(4, 1, -1, 0, 4, -1);
            setLine(5, 1, -1, 0, 5, -1);
            setLine(6, 1, -1, 0, 6, -1);
            setLine(7, 3, -1, 0, -1, -1);
            actorTypes[1] = 1;
            actorTypes[2] = 2;
            actorTypes[3] = 3;
            actorTypes[4] = 4;
            actorTypes[5] = 5;
            actorTypes[6] = 6;
            actorTypes[7] = 7;
            actorTotal = 8;
            lineTotal = 8;
            break;

          case 2:
            verts[0] = new Vec4(0, 17467, 0);
            verts[1] = new Vec4(1536, 17467, 0);
            verts[2] = new Vec4(10064, 17467, 0);
            verts[3] = new Vec4(10064, 15931, 0);
            // A group 0 line with order -1 must be matched for a complete result, but both order
            // checks skip it because its order is not 1.
            setLine(0, 3, 0, 2, 5, -1);
            actorTypes[1] = 7;
            actorTypes[2] = 5;
            actorTypes[3] = 1;
            actorTotal = 4;
            lineTotal = 1;
            break;

          case 3:
            verts[0] = new Vec4(-9296, -768, 0);
            verts[1] = new Vec4(0, 768, 0);
            verts[2] = new Vec4(-8124, 768, 0);
            verts[3] = new Vec4(-5416, 768, 0);
            verts[4] = new Vec4(-2708, 768, 0);
            verts[5] = new Vec4(-10064, 768, 0);
            verts[6] = new Vec4(0, 11644, 0);
            verts[7] = new Vec4(-8124, 11644, 0);
            verts[8] = new Vec4(-5416, 11644, 0);
            verts[9] = new Vec4(-2708, 11644, 0);
            verts[10] = new Vec4(-10064, 11644, 0);
            setLine(0, 1, -1, 0, -1, -1);
            // Type 4 lines are matched by addAnchorCommand records. This one needs actor index 0
            // and sector 4, that is a vector with x <= 0 and y between 0 and 12800.
            setLine(1, 4, 0, 0, 4, 1);
            setLine(2, 3, -1, 0, -1, -1);
            actorTypes[1] = 1;
            actorTypes[2] = 1;
            actorTypes[3] = 1;
            actorTypes[4] = 1;
            actorTypes[5] = 1;
            actorTypes[6] = 1;
            actorTypes[7] = 1;
            actorTypes[8] = 1;
            actorTypes[9] = 1;
            actorTypes[10] = 1;
            actorTotal = 11;
            lineTotal = 3;
            break;

          case 4:
            verts[0] = new Vec4(-10064, 22521, 0);
            verts[1] = new Vec4(-10064, -22521, 0);
            verts[2] = new Vec4(-6912, 0, 0);
            verts[3] = new Vec4(-8448, 0, 0);
            verts[4] = new Vec4(-9984, 0, 0);
            setLine(0, 1, 0, 0, 1, 1);
            setLine(1, 3, 0, 1, 0, 1);
            setLine(2, 1, -1, 0, 2, -1);
            setLine(3, 1, -1, 0, 3, -1);
            setLine(4, 1, -1, 0, 4, -1);
            // Type 2 and group -1 without an order: a type 2 command from actor 0 to actor 1 fails
            // the answer.
            setLine(5, 2, -1, 0, 1, -1);
            setLine(6, 2, -1, 0, 2, -1);
            actorTypes[1] = 1;
            actorTypes[2] = 7;
            actorTypes[3] = 7;
            actorTypes[4] = 7;
            actorTotal = 5;
            lineTotal = 7;
            break;

          case 5:
            verts[0] = new Vec4(10064, 0, 0);
            verts[1] = new Vec4(-9296, 0, 0);
            verts[2] = new Vec4(-7760, 0, 0);
            verts[3] = new Vec4(-6224, 0, 0);
            verts[4] = new Vec4(-4688, 0, 0);
            verts[5] = new Vec4(-3152, 0, 0);
            verts[6] = new Vec4(-1616, 0, 0);
            verts[7] = new Vec4(-10064, 22521, 0);
            verts[8] = new Vec4(-10064, -22521, 0);
            // With to set to -1, a type 3 command matches when its first argument is actor 7,
            // whatever its second argument is.
            setLine(0, 3, 0, 7, -1, -1);
            setLine(1, 3, 0, 8, -1, -1);
            // Group -1 lines without an order: a type 3 command starting at any of these actors
            // fails the answer.
            setLine(2, 3, -1, 1, -1, -1);
            setLine(3, 3, -1, 2, -1, -1);
            setLine(4, 3, -1, 3, -1, -1);
            setLine(5, 3, -1, 4, -1, -1);
            setLine(6, 3, -1, 5, -1, -1);
            setLine(7, 3, -1, 6, -1, -1);
            setLine(8, 3, -1, 0, -1, -1);
            actorTypes[1] = 7;
            actorTypes[2] = 7;
            actorTypes[3] = 7;
            actorTypes[4] = 7;
            actorTypes[5] = 7;
            actorTypes[6] = 7;
            actorTypes[7] = 1;
            actorTypes[8] = 1;
            actorTotal = 9;
            lineTotal = 9;
            break;

          case 6:
            verts[0] = new Vec4(0, 0, 0);
            verts[1] = new Vec4(9296, 0, 0);
            verts[2] = new Vec4(-9296, 1536, 0);
            setLine(0, 3, 0, 1, -1, -1);
            setLine(1, 3, 0, 2, -1, -1);
            setLine(2, 3, -1, 0, -1, -1);
            actorTypes[1] = 3;
            actorTypes[2] = 5;
            actorTotal = 3;
            lineTotal = 3;
            break;

          default:
            verts[0] = new Vec4(0, 0, 0);
            verts[1] = new Vec4(-10064, 0, 0);
            // to -1 here also leaves the second argument free; the line is ordered and in group 0,
            // so it takes part in the first order check.
            setLine(0, 2, 0, 0, -1, 1);
            setLine(1, 1, 0, 0, 1, 1);
            actorTotal = 2;
            lineTotal = 2;
            actorTypes[1] = 7;
            break;
        }
        actorCount = actorTotal;
        lineCount = lineTotal;
        retryBudget = 1;
        break;
      }

      case 3:
        switch (levelIndex)
        {
          case 0:
            // Mode 3 places balls directly at z = -HEIGHT_BALL. In every case, each ball placed
            // here has an index at or above the end of that case's flag loop, so no ball is both
            // placed and flagged.
            actors[0].position = new Vec4(-5416, 22521, -HEIGHT_BALL);
            actors[16].position = new Vec4(-8124, 5822, -HEIGHT_BALL);
            // Per-level player values and the ball mask go into GameSettings; loadLevel itself
            // never reads them back.
            GameSettings.scores[0] = 30;
            GameSettings.scores[1] = 30;
            GameSettings.ballOnMask = 0x10010000;

            GameSettings.playerIds[0] = 24;
            GameSettings.playerIds[1] = 7;
            // Balls 1..15 get flags 2 and z 3840, while ball 16 keeps the position set above.
            for (int i = 1; i < 16; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          case 1:
            actors[0].position = new Vec4(-10064, -21753, -HEIGHT_BALL);
            actors[14].position = new Vec4(-5416, -5822, -HEIGHT_BALL);
            actors[15].position = new Vec4(0, 11644, -HEIGHT_BALL);
            actors[16].position = new Vec4(-9296, 21753, -HEIGHT_BALL);
            GameSettings.scores[0] = 35;
            GameSettings.scores[1] = 35;
            GameSettings.ballOnMask = 0x10004000;

            GameSettings.playerIds[0] = 7;
            GameSettings.playerIds[1] = 24;
            for (int i = 1; i < 14; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          case 2:
            actors[0].position = new Vec4(-7760, -21753, -HEIGHT_BALL);
            actors[13].position = new Vec4(3072, -21753, -HEIGHT_BALL);
            actors[14].position = new Vec4(9296, -18681, -HEIGHT_BALL);
            actors[16].position = new Vec4(3072, 5822, -HEIGHT_BALL);

            GameSettings.scores[0] = 48;
            GameSettings.scores[1] = 31;
            GameSettings.ballOnMask = 0x10002000;

            GameSettings.playerIds[0] = 2;
            GameSettings.playerIds[1] = 9;
            for (int i = 1; i < 13; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          case 3:
            actors[0].position = new Vec4(1536, -768, -HEIGHT_BALL);
            actors[12].position = new Vec4(7760, 20217, -HEIGHT_BALL);
            actors[13].position = new Vec4(5416, -21753, -HEIGHT_BALL);
            actors[14].position = new Vec4(8124, -20217, -HEIGHT_BALL);
            actors[15].position = new Vec4(-5416, 11644, -HEIGHT_BALL);

            GameSettings.scores[0] = 16;
            GameSettings.scores[1] = 40;
            GameSettings.ballOnMask = 0x10001000;

            GameSettings.playerIds[0] = 4;
            GameSettings.playerIds[1] = 16;
            for (int i = 1; i < 12; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          case 4:
            actors[0].position = new Vec4(0, 21711, -HEIGHT_BALL);
            actors[13].position = new Vec4(9296, -21753, -HEIGHT_BALL);
            actors[14].position = new Vec4(5416, 11644, -HEIGHT_BALL);
            actors[15].position = new Vec4(5416, -11644, -HEIGHT_BALL);
            actors[16].position = new Vec4(0, 19407, -HEIGHT_BALL);

            GameSettings.scores[0] = 26;
            GameSettings.scores[1] = 35;
            GameSettings.ballOnMask = 0x10002000;

            GameSettings.playerIds[0] = 20;
            GameSettings.playerIds[1] = 8;
            for (int l = 1; l < 13; l++)
            {
              actors[l].flags = 2;
              actors[l].position.z = 3840;
            }
            break;

          case 5:
            actors[0].position = new Vec4(10064, 21753, -HEIGHT_BALL);
            actors[15].position = new Vec4(10064, 19449, -HEIGHT_BALL);
            actors[13].position = new Vec4(-9296, -17466, -HEIGHT_BALL);
            actors[10].position = new Vec4(10064, 17913, -HEIGHT_BALL);
            actors[16].position = new Vec4(0, 17145, -HEIGHT_BALL);
            GameSettings.scores[0] = 40;
            GameSettings.scores[1] = 35;
            GameSettings.ballOnMask = 0x200007FE;

            GameSettings.playerIds[0] = 4;
            GameSettings.playerIds[1] = 1;

            for (int i = 1; i < 10; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          case 6:
            actors[0].position = new Vec4(-5416, 11644, -HEIGHT_BALL);

            GameSettings.scores[0] = 44;
            GameSettings.scores[1] = 58;
            GameSettings.ballOnMask = 0x10008000;

            GameSettings.playerIds[0] = 10;
            GameSettings.playerIds[1] = 0;
            for (int i = 1; i < 15; i++)
            {
              actors[i].flags = 2;
              actors[i].position.z = 3840;
            }
            break;

          // An unknown level in mode 3 changes no balls, yet loadLevel still returns true.
          default:
            break;
        }
        // Zero counts stop the shared closing loop from moving the balls just placed, and leave
        // evaluateSolution no lines to scan.
        actorCount = 0;
        lineCount = 0;
        break;

      default:
        return false;
    }
    // Ball 0 never reaches setType in the loop below; its entry is only held at 0.
    actorTypes[0] = 0;

    // Each ball in range is put at rest on its vertex: z at -HEIGHT_BALL, zero velocity and spin,
    // radius HEIGHT_BALL and flags cleared.
    for (int i = 0; i < actorCount; i++)
    {
      balls[i].setPosition(verts[i].x, verts[i].y, -HEIGHT_BALL);
      balls[i].setVelocity(0, 0, 0);
      balls[i].setSpinVector(0, 0);
      balls[i].radius = HEIGHT_BALL;
      balls[i].flags = 0;

      if (i != 0)
      {
        balls[i].setType(actorTypes[i]);
      }
    }

    return true;
  }

  /**
   * The base view never reports itself finished, so the finishing commands in handleInput fire
   * only for views whose isFinished returns true.
   */
  public boolean isFinished()
  {
    return false;
  }

  /**
   * Walks forward from entry to the next slot in row that has neither Util flag 1 nor flag 2 set,
   * and hands off to prevFreeSlot when it runs past the end; rows of size 0 or 1 return entry
   * unchanged. Example: with size 4 and entry 1, slot 2 flagged and slot 3 clear, the result is 3.
   * When entry is the last slot, slot becomes size - 1, which equals entry, so the loop never runs
   * and entry comes back.
   */
  public final int nextFreeSlot(int row, int entry)
  {
    if (Util.getSize(row) > 1)
    {
      int slot = entry + 1;
      if (slot == Util.getSize(row))
      {
        slot = Util.getSize(row) - 1;
      }

      while ((slot != entry) && (Util.isFlagSet(1, row, slot) || Util.isFlagSet(2, row, slot)))
      {
        slot++;
        if (slot >= Util.getSize(row))
        {
          slot = prevFreeSlot(row, entry);
        }
      }

      return slot;
    }
    else
    {
      return entry;
    }
  }

  /**
   * Mirror of nextFreeSlot that walks backward. With entry 0, slot starts at 0, which equals
   * entry, so it returns 0 without scanning.
   */
  public final int prevFreeSlot(int row, int entry)
  {
    if (Util.getSize(row) > 1)
    {
      int slot = entry - 1;
      if (slot < 0)
      {
        slot = entry;
      }

      while ((slot != entry) && (Util.isFlagSet(1, row, slot) || Util.isFlagSet(2, row, slot)))
      {
        slot--;
        if (slot < 0)
        {
          slot = nextFreeSlot(row, slot);
        }
      }

      return slot;
    }
    else
    {
      return entry;
    }
  }

  /**
   * Reads 32 + 8 + 8 + 14 booleans and then autoSave and tipsShown: the same 64 values, in the
   * same order, that writePersistentFlags writes. The arrays must already exist, which initFlags
   * ensures.
   */
  public static void readPersistentFlags()
  {
    for (int i = 0; i < 32; i++)
    {
      unlockedFlags[i] = SaveManager.readBoolean();
    }

    for (int i = 0; i < 8; i++)
    {
      levelUnlocked[i] = SaveManager.readBoolean();
    }

    for (int i = 0; i < 8; i++)
    {
      stageCleared[i] = SaveManager.readBoolean();
    }

    for (int i = 0; i < 14; i++)
    {
      bonusFlags[i] = SaveManager.readBoolean();
    }

    autoSave = SaveManager.readBoolean();
    tipsShown = SaveManager.readBoolean();
  }

  /**
   * Sets every entry of the four flag arrays and tipsShown to true; autoSave is left as it is.
   */
  public static void resetFlags()
  {
    for (int i = 0; i < 32; i++)
    {
      unlockedFlags[i] = true;
    }

    for (int i = 0; i < 8; i++)
    {
      levelUnlocked[i] = true;
    }

    for (int i = 0; i < 8; i++)
    {
      stageCleared[i] = true;
    }

    tipsShown = true;

    for (int i = 0; i < 14; i++)
    {
      bonusFlags[i] = true;
    }
  }

  /**
   * The field order here defines the stream layout that readPersistentFlags expects.
   */
  public static void writePersistentFlags()
  {
    for (int i = 0; i < 32; i++)
    {
      SaveManager.writeBoolean(unlockedFlags[i], false);
    }

    for (int i = 0; i < 8; i++)
    {
      SaveManager.writeBoolean(levelUnlocked[i], false);
    }

    for (int i = 0; i < 8; i++)
    {
      SaveManager.writeBoolean(stageCleared[i], false);
    }

    for (int i = 0; i < 14; i++)
    {
      SaveManager.writeBoolean(bonusFlags[i], false);
    }

    SaveManager.writeBoolean(autoSave, false);
    SaveManager.writeBoolean(tipsShown, false);
  }

  /**
   * Writes sfxOn, tournamentInProgress, language as an int, tutorialDone and the 10 item flags, in
   * the order readSettings reads them; keysEnabled is not saved.
   */
  public static void writeSettingsFlags()
  {
    SaveManager.writeBoolean(sfxOn, false);
    SaveManager.writeBoolean(tournamentInProgress, false);
    SaveManager.writeInt(language, false);
    SaveManager.writeBoolean(tutorialDone, false);

    for (int i = 0; i < 10; i++)
    {
      SaveManager.writeBoolean(unlockedItems[i], false);
    }
  }

  /**
   * The layout matches readState: playTime, then savedRound and volume as bytes, the two tile
   * pairs, soundOn, livesLeft, enemyBonusTime, then x, y and alive for each of 17 balls. The byte
   * casts keep only the low 8 bits, so a round of 300 is written as 44.
   */
  public static void writeStats()
  {
    SaveManager.writeInt(playTime, false);
    SaveManager.writeByte((byte)savedRound, false);
    SaveManager.writeByte((byte)volume, false);
    SaveManager.writeInt(startTiles[0], false);
    SaveManager.writeInt(startTiles[1], false);
    SaveManager.writeInt(endTiles[0], false);
    SaveManager.writeInt(endTiles[1], false);
    SaveManager.writeBoolean(soundOn, false);
    SaveManager.writeInt(livesLeft, false);
    SaveManager.writeInt(enemyBonusTime, false);

    for (int i = 0; i < 17; i++)
    {
      SaveManager.writeInt(actorX[i], false);
      SaveManager.writeInt(actorY[i], false);
      SaveManager.writeBoolean(actorAlive[i], false);
    }
  }

  /**
   * Writes the count as a byte, then ten name and score pairs, then the online and candidate
   * fields; readHighScores reads the same sequence.
   */
  public static void writeHighScores()
  {
    SaveManager.writeByte((byte)highScoreCount, false);

    for (int i = 0; i < 10; i++)
    {
      SaveManager.writeString(highScoreNames[i]);
      SaveManager.writeInt(highScores[i], false);
    }

    SaveManager.writeBoolean(onlineNameSet, false);
    SaveManager.writeString(onlineName);
    SaveManager.writeString(playerName);
    SaveManager.writeBoolean(newScorePending, false);
    SaveManager.writeInt(candidateScore, false);
    SaveManager.writeInt(hintCount, false);
    SaveManager.writeInt(onlineRank, false);
    SaveManager.writeInt(highScoreSlot, false);
    SaveManager.writeInt(rankedPlayers, false);
  }

  public static void readHighScores()
  {
    highScoreCount = SaveManager.readByte();

    for (int i = 0; i < 10; i++)
    {
      highScoreNames[i] = SaveManager.readString();
      highScores[i] = SaveManager.readInt();
    }

    onlineNameSet = SaveManager.readBoolean();
    onlineName = SaveManager.readString();
    playerName = SaveManager.readString();
    newScorePending = SaveManager.readBoolean();
    candidateScore = SaveManager.readInt();
    hintCount = SaveManager.readInt();
    onlineRank = SaveManager.readInt();
    highScoreSlot = SaveManager.readInt();
    rankedPlayers = SaveManager.readInt();
  }

  /**
   * Resets the table to ten entries and returns a byte total of 1 + 40 + 1 + 4 + 4 + 4 + 4 = 58;
   * onlineName and playerName become null.
   */
  public static int initHighScoreTable()
  {
    highScoreBytes = 0;
    highScoreCount = 10;
    highScoreBytes++;
    highScoreNames = new String[10];
    highScores = new int[10];
    highScoreBytes += 40;
    newScorePending = false;
    highScoreBytes++;
    hintCount = 0;
    highScoreBytes += 4;
    onlineRank = 0;
    highScoreBytes += 4;
    highScoreSlot = 0;
    highScoreBytes += 4;
    rankedPlayers = 0;
    highScoreBytes += 4;
    onlineNameSet = false;
    onlineName = null;
    playerName = null;

    for (int i = 0; i < 10; i++)
    {
      highScoreNames[i] = new String("");
      // Default scores drop by 100 per slot, from 1000 in slot 0 to 100 in slot 9, so the table
      // starts sorted from highest to lowest.
      highScores[i] = 1000 - i * 100;
    }

    return highScoreBytes;
  }

  /**
   * Creates the four flag arrays. unlockedFlags 28..31 start true, only entry 0 of levelUnlocked
   * and of stageCleared starts true, and bonusFlags keep Java's default false. The returned count
   * is 32 + 8 + 8 + 1 + 1 = 50.
   */
  public static int initFlags()
  {
    flagBytes = 0;
    unlockedFlags = new boolean[32];
    levelUnlocked = new boolean[8];
    stageCleared = new boolean[8];
    bonusFlags = new boolean[14];

    for (int i = 0; i < 32; i++)
    {
      if (i < 28)
      {
        unlockedFlags[i] = false;
      }
      else
      {
        unlockedFlags[i] = true;
      }

      flagBytes++;
    }

    for (int i = 0; i < 8; i++)
    {
      if (i < 1)
      {
        levelUnlocked[i] = true;
      }
      else
      {
        levelUnlocked[i] = false;
      }

      flagBytes++;
    }

    for (int i = 0; i < 8; i++)
    {
      if (i < 1)
      {
        stageCleared[i] = true;
      }
      else
      {
        stageCleared[i] = false;
      }

      flagBytes++;
    }

    autoSave = false;
    flagBytes++;
    tipsShown = true;
    flagBytes++;

    return flagBytes;
  }

  /**
   * Puts candidateScore and playerName into the first slot whose score is lower, pushes the lower
   * entries down one place and drops the one that would land at index 10. Example with the default
   * table and 750: slots 0..2 hold 1000, 900 and 800 and slot 3 holds 700, so entries 3..8 move to
   * 4..9, 750 goes into slot 3, and highScoreSlot becomes the 1-based rank 4. A score equal to an
   * entry goes below it; with no lower entry, nothing changes. It returns 1 in every case.
   */
  public static int insertHighScore()
  {
    int slot = 0;

    while (slot <= highScoreCount && slot != 10)
    {
      if (candidateScore <= highScores[slot])
      {
        slot++;
      }
      else
      {
        for (int i = highScoreCount; i > slot; i--)
        {
          if (i != 10)
          {
            highScores[i] = highScores[i - 1];
            // toString is called on each shifted name, so those entries must be non-null.
            highScoreNames[i] = highScoreNames[i - 1].toString();
          }
        }

        highScores[slot] = candidateScore;
        // playerName must be non-null here, because toString is called on it.
        highScoreNames[slot] = playerName.toString();
        newScorePending = false;
        highScoreSlot = slot + 1;

        break;
      }
    }

    return 1;
  }

  public static void setCandidateScore(int score)
  {
    candidateScore = score;
  }

  /**
   * Zeroes the saved stats, marks all 17 balls alive, turns soundOn on and sets two lives. It
   * returns 17 × (4 + 4 + 1) = 153 bytes for the balls plus 31 for the other fields, 184 in total.
   */
  public static int initStats()
  {
    saveSize = 0;

    for (int i = 0; i < 17; i++)
    {
      actorX[i] = 0;
      saveSize += 4;
      actorY[i] = 0;
      saveSize += 4;
      actorAlive[i] = true;
      saveSize++;
    }

    playTime = 0;
    saveSize += 4;
    savedRound = 0;
    saveSize++;
    volume = 0;
    saveSize++;
    startTiles[0] = 0;
    saveSize += 4;
    startTiles[1] = 0;
    saveSize += 4;
    endTiles[0] = 0;
    saveSize += 4;
    endTiles[1] = 0;
    saveSize += 4;
    soundOn = true;
    saveSize++;
    livesLeft = 2;
    saveSize += 4;
    enemyBonusTime = 0;
    saveSize += 4;

    return saveSize;
  }

  /**
   * Restores default settings and returns 1 + 1 + 1 + 4 + 1 + 10 = 18 bytes; language ends at 0
   * here rather than its initial field value.
   */
  public static int initSettings()
  {
    settingsBytes = 0;
    sfxOn = false;
    settingsBytes++;
    tournamentInProgress = false;
    settingsBytes++;
    tutorialDone = false;
    settingsBytes++;
    settingsBytes += 4;
    language = 0;
    settingsBytes++;
    keysEnabled = true;

    for (int i = 0; i < 10; i++)
    {
      settingsBytes++;
      unlockedItems[i] = true;
    }

    return settingsBytes;
  }

  public static void readSettings()
  {
    sfxOn = SaveManager.readBoolean();
    tournamentInProgress = SaveManager.readBoolean();
    language = SaveManager.readInt();
    tutorialDone = SaveManager.readBoolean();

    for (int i = 0; i < 10; i++)
    {
      unlockedItems[i] = SaveManager.readBoolean();
    }

    // When the external reset flag is on at reset level 0, a loaded tournament-in-progress state
    // is discarded.
    if (WSC20082D.resetEnabled && WSC20082D.resetLevel == 0)
    {
      tournamentInProgress = false;
    }
  }

  /**
   * Returns true as soon as any of the first highScoreCount entries is strictly lower; a score
   * that only ties entries returns false.
   */
  public static boolean beatsHighScore(int score)
  {
    for (int i = 0; i < highScoreCount; i++)
    {
      if (score > highScores[i])
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Restarts the current level. moveCounter goes back to 0 so new matches are numbered from the
   * start, and the setLine calls in loadLevel clear every match slot.
   */
  public void reloadLevel(Particle[] balls)
  {
    moveCounter = 0;
    retryCount = 0;
    loadLevel(balls, levelIndex, screenType);
    GameSettings.currentPlayer = 0;
  }

  /**
   * The base view draws nothing and returns 0; drawMenu calls this after painting the background.
   */
  public int drawOverlay(Graphics g, int w, int h)
  {
    return 0;
  }

  /**
   * The base view returns 0 for every key, which processCommand treats as no stop, so its later
   * key and exitCode checks decide whether a new view is built.
   */
  public int handleCommand(int key)
  {
    return 0;
  }

  /**
   * Resets the level counters and replaces the shared tables, so any level loaded earlier must be
   * loaded again.
   */
  public GameLevel(int mode)
  {
    lineCount = 0;
    retryBudget = 1;
    actorCount = 0;
    retryCount = 0;
    levelIndex = 0;
    screenType = mode;
    moveCounter = 0;
    allocateArrays();
  }

  /**
   * Same reset as the int constructor with mode 1; the four flags only select this overload.
   */
  public GameLevel(boolean unused1, boolean unused2, boolean unused3, boolean unused4)
  {
    lineCount = 0;
    retryBudget = 1;
    actorCount = 0;
    retryCount = 0;
    levelIndex = 0;
    screenType = 1;
    moveCounter = 0;
    allocateArrays();
  }

  /**
   * Same effect as setCandidateScore.
   */
  public static void resetGame(int score)
  {
    candidateScore = score;
  }

  public static int getActorCount()
  {
    return actorCount;
  }

  public static int getCandidateScore()
  {
    return candidateScore;
  }

  /**
   * Copies candidateScore into hintCount.
   */
  public static void setHintCount()
  {
    hintCount = candidateScore;
  }

  /**
   * Leaves all static state untouched.
   */
  public GameLevel(boolean unused1, boolean unused2, boolean unused3)
  {
  }

  /**
   * 15 actor slots, and 96 ints for 16 six-int line records; setLine ignores ids of 16 and above.
   */
  private static void allocateArrays()
  {
    actorTypes = new int[15];
    verts = new Vec4[15];
    lines = new int[96];
  }

  /**
   * Packs one record as type, order, from, to, group, matched. The argument order differs from the
   * storage order, and matched always starts at -1.
   */
  private static void setLine(int id, int type, int group, int from, int to, int order)
  {
    if (id < 16)
    {
      lines[id * 6 + 0] = type;
      lines[id * 6 + 1] = order;
      lines[id * 6 + 2] = from;
      lines[id * 6 + 3] = to;
      lines[id * 6 + 4] = group;
      lines[id * 6 + 5] = -1;
    }
  }

  /**
   * titleY is one line height when at least 10 text lines fit, else 0; a lineHeight of 0 falls
   * back to 13 for that test. Example: height 208 with lineHeight 16 gives 13 lines, so titleY is
   * 16; height 120 gives 7 lines, so titleY is 0. contentTop sits three lines down.
   */
  public static void setScreenSize(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;

    int min = Util.lineHeight > 0 ? Util.lineHeight : 13;

    if (h / min >= 10)
    {
      titleY = Util.lineHeight;
    }
    else
    {
      titleY = 0;
    }

    contentTop = Util.lineHeight * 3;
  }

  /**
   * Screen 16, where the board constructor starts, gets no menu frame.
   */
  public static void drawScreenFrame()
  {
    if (currentScreen != 16)
    {
      Util.openMenu(currentScreen, titleY, Util.lineHeight, Util.selectedRow);
    }
  }

  /**
   * Runs after each append. Once the buffer has no room past the last record (length <=
   * commandCount × 3), it grows by one three-int record. Example: the first 48 ints hold 16
   * records; after the 16th append 48 <= 48, so it grows to 51 and the 17th append fits.
   */
  private static void growCommandBuffer()
  {
    int length = commandBuffer.length;
    int newLength = length + 3;

    if (length <= commandCount * 3)
    {
      int[] copy = new int[newLength];
      System.arraycopy(commandBuffer, 0, copy, 0, commandBuffer.length);
      commandBuffer = null;

      commandBuffer = new int[newLength];
      System.arraycopy(copy, 0, commandBuffer, 0, copy.length);
    }
  }

  /**
   * Discards recorded moves and starts again with room for 16 records.
   */
  public static void resetCommandBuffer()
  {
    commandBuffer = null;
    commandBuffer = new int[48];

    commandCount = 0;
  }

  /**
   * Only prepares an empty 48-int command buffer.
   */
  public GameLevel(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5,
      boolean unused6)
  {
    commandCount = 0;
    commandBuffer = new int[48];
  }

  /**
   * progressStep becomes a tenth of the total (25 gives 2), and addProgress(0) triggers the first
   * refresh.
   */
  public static void startProgress(int total)
  {
    GameSettings.loadProgress = 0;
    GameSettings.maxProgress = total;
    Util.progressStep = total / 10;
    addProgress(0);
  }

  /**
   * Clamps loadProgress to maxProgress, so steps beyond the end stop at the total. engine must
   * already be set, which the constructor taking a GameSettings does.
   */
  public static void addProgress(int steps)
  {
    GameSettings.loadProgress += steps;

    if (GameSettings.loadProgress > GameSettings.maxProgress)
    {
      GameSettings.loadProgress = GameSettings.maxProgress;
    }

    engine.refresh();
  }

  public static void setSoftKeyLabels(int left, int right)
  {
    leftSoftKey = left;
    rightSoftKey = right;
    Util.setSoftKeys(left, right);
  }

  /**
   * Sets the screen metrics, starts on screen 16 and keeps board as the engine that addProgress
   * refreshes.
   */
  public GameLevel(int w, int h, GameSettings board)
  {
    setScreenSize(w, h);
    currentScreen = 16;
    previousScreen = 0;
    engine = board;
  }

  public GameLevel()
  {
    viewScreen = 0;
    selectedItem = 0;
  }

  /**
   * Only fills the high-score table with its defaults.
   */
  public GameLevel(boolean unused1, boolean unused2)
  {
    initHighScoreTable();
  }

  /**
   * Only creates the flag arrays with their defaults.
   */
  public GameLevel(boolean unused1, boolean unused2, boolean unused3, boolean unused4, boolean unused5)
  {
    initFlags();
  }

  /**
   * Only resets the saved stats to their defaults.
   */
  public GameLevel(boolean unused)
  {
    initStats();
  }

  /**
   * Loads the menu background once. Exceptions are swallowed, and if createImage throws, the 2
   * progress steps are not added.
   */
  public static void loadMenuBackground()
  {
    try
    {
      if (images[39] == null)
      {
        System.gc();
        images[39] = Image.createImage("/mnuback.png");
        System.gc();
      }

      addProgress(2);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Adds 2 progress steps at the start and after each image, 6 in total on success. On an
   * IOException it returns with imagesLoaded still false, so a later call tries again; images
   * already loaded are kept, because each load checks its slot for null first.
   */
  public void loadImages()
  {
    if (!imagesLoaded)
    {
      addProgress(2);

      try
      {
        if (images[39] == null)
        {
          images[39] = Image.createImage("/mnuback.png");
        }

        addProgress(2);

        if (images[42] == null)
        {
          images[42] = Image.createImage("/locks.png");
          System.gc();
        }

        System.gc();
        addProgress(2);
      }
      catch (IOException e)
      {
        return;
      }

      imagesLoaded = true;
    }
  }

  /**
   * Clears all 44 shared slots, including images loaded by other views or by loadMenuBackground.
   */
  public void unloadImages()
  {
    if (imagesLoaded)
    {
      for (int i = 0; i < 44; i++)
      {
        images[i] = null;
      }

      System.gc();
      imagesLoaded = false;
    }
  }

  /**
   * Reads in writeStats order. When the external reset flag is on at level 0, initStats then
   * replaces the values just read with defaults.
   */
  public void readState()
  {
    playTime = SaveManager.readInt();
    savedRound = SaveManager.readByte();
    volume = SaveManager.readByte();
    startTiles[0] = SaveManager.readInt();
    startTiles[1] = SaveManager.readInt();
    endTiles[0] = SaveManager.readInt();
    endTiles[1] = SaveManager.readInt();
    soundOn = SaveManager.readBoolean();
    livesLeft = SaveManager.readInt();
    enemyBonusTime = SaveManager.readInt();

    for (int i = 0; i < 17; i++)
    {
      actorX[i] = SaveManager.readInt();
      actorY[i] = SaveManager.readInt();
      actorAlive[i] = SaveManager.readBoolean();
    }

    if (WSC20082D.resetEnabled && WSC20082D.resetLevel == 0)
    {
      initStats();
    }
  }

  /**
   * Runs only in gameMode 0. countDown is stored as playTime and time as enemyBonusTime, then
   * SaveManager.save writes the record. balls needs 17 entries, and each position array needs two.
   */
  public static void saveLevelState(Particle[] balls, int round, int[] startPosition, int[] endPosition,
      boolean sound, int lives, int time, int countDown)
  {
    if (GameSettings.gameMode != 0)
    {
      return;
    }

    for (int i = 0; i < 17; i++)
    {
      boolean alive = false;

      // A ball counts as alive only when its z is above -HEIGHT_BALL; a ball resting at exactly
      // -HEIGHT_BALL, where loadLevel puts balls, is stored as not alive.
      if (balls[i].position.z > -HEIGHT_BALL)
      {
        alive = true;
      }

      actorX[i] = balls[i].position.x;
      actorY[i] = balls[i].position.y;
      actorAlive[i] = alive;
    }

    startTiles[0] = startPosition[0];
    startTiles[1] = startPosition[1];
    endTiles[0] = endPosition[0];
    endTiles[1] = endPosition[1];
    playTime = countDown;
    savedRound = round;
    soundOn = sound;
    livesLeft = lives;
    enemyBonusTime = time;
    SaveManager.save();
  }

  /**
   * Cuts a square cell of width totalWidth / 3 out of images[42], which must already be loaded.
   * srcX points one cell past the cell shown: enabled shows cell 2, a highlighted disabled button
   * shows cell 1 when Util.firstHighlight is set, and every other disabled case shows cell 0.
   * Example: a 60-pixel sheet gives btnSize 20; enabled sets srcX to 60, so columns 40..59 show.
   * mirror draws the same cell to the left of x instead of the right; the image is not flipped.
   */
  public static void drawArrowButton(Graphics g, int x, int y, boolean highlighted, boolean enabled, boolean mirror)
  {
    Image imgArrows = images[42];
    int totalWidth = imgArrows.getWidth();
    int btnSize = totalWidth / 3;

    int srcX = 0;

    if (!enabled)
    {
      if (highlighted)
      {
        if (Util.firstHighlight)
        {
          srcX = btnSize * 2;
        }
        else
        {
          srcX = btnSize;
        }
      }
      else
      {
        srcX = btnSize;
      }
    }
    else
    {
      srcX = btnSize * 3;
    }

    if (mirror)
    {
      g.setClip(x - btnSize, y, btnSize, btnSize);
      g.drawImage(imgArrows, x - srcX, y, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.setClip(x, y, btnSize, btnSize);
      g.drawImage(imgArrows, x - (srcX - btnSize), y, Graphics.TOP | Graphics.LEFT);
    }

    // Restores the full-screen clip for later drawing.
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Draws back to front: a white fill, the centered background if loaded, the view's overlay, then
   * Util's menu on top.
   */
  public static void drawMenu(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, screenWidth, screenHeight);

    if (images[39] != null)
    {
      g.drawImage(images[39], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    if (currentView != null)
    {
      currentView.drawOverlay(g, screenWidth, screenHeight);
    }

    Util.drawMenu(g);
  }

  /**
   * Appends one (type, first, second) record, the triple evaluateSolution reads, and returns true
   * in every case.
   */
  public boolean addCommand(int mode, int dep, int loc)
  {
    commandBuffer[commandCount * 3 + 0] = mode;
    commandBuffer[commandCount * 3 + 1] = dep;
    commandBuffer[commandCount * 3 + 2] = loc;
    commandCount++;

    growCommandBuffer();

    return true;
  }

  /**
   * Records a type 4 move for actor index together with the direction sector of v. Example: (100,
   * 20000) has x > 0 and y > 12800, giving 7; (-5, -20000) gives 0. A y of exactly 12800 gives 5
   * for positive x and 4 otherwise.
   */
  public boolean addAnchorCommand(int index, Vec4 v)
  {
    commandBuffer[commandCount * 3 + 0] = 4;
    commandBuffer[commandCount * 3 + 1] = index;
    // Direction sector 0..7 from the sign of x and the range of y
    commandBuffer[commandCount * 3 + 2] = v.x > 0 ? (v.y >= 0 ? (v.y <= 12800 ? 5 : 7) : (v.y >= -12800 ? 3 : 1))
        : (v.y >= 0 ? (v.y > 12800 ? 6 : 4) : (v.y >= -12800 ? 2 : 0));
    commandCount++;

    growCommandBuffer();

    return true;
  }

  /**
   * Scores count recorded moves against the loaded lines: 2 when every grouped line is matched and
   * no check fails, 1 when incomplete within the retry budget, 0 otherwise. First each command
   * stamps at most one unmatched line with the current moveCounter. Three checks then follow:
   * ordered group-0 stamps must not go backwards, any grouped line still unmatched means
   * incomplete, and further order and forbidden-move tests can force 0. A 0 from any check
   * outranks 1.
   */
  public int evaluateSolution(int count, int commands[])
  {
    int result = 2;

    for (int command = 0; command < count; command++)
    {
      int commandType = commands[command * 3 + 0];
      int argument1 = commands[command * 3 + 1];
      int argument2 = commands[command * 3 + 2];

      for (int line = 0; line < lineCount; line++)
      {
        // Snapshot of the index this command stamps if it matches; moveCounter advances only after
        // a match.
        int moves = moveCounter;
        boolean pair = false;

        if (line < 16)
        {
          int lineType = lines[line * 6 + 0];
          int from = lines[line * 6 + 2];
          int to = lines[line * 6 + 3];

          // Lines already stamped, or of another type, are skipped, so each line is matched at
          // most once.
          if (lines[line * 6 + 5] == -1 && commandType == lineType)
          {
            // With a fixed from and an open to (-1), the command must name from in one of its
            // arguments; with no from, it must name to.
            if (from != -1)
            {
              if (to == -1 && from != argument1 && from != argument2)
              {
                continue;
              }
            }
            else if (to != argument1 && to != argument2)
            {
              continue;
            }

            // Only type 1 lines accept a reversed pair, where the first argument equals to instead
            // of from; other types need the first argument to be from.
            if (argument1 != from)
            {
              if (lineType != 1)
              {
                continue;
              }

              if (argument1 != to && to != -1)
              {
                continue;
              }
            }

            // A different second argument is allowed only for a type 1 command that names from,
            // which is the reversed pair; to = -1 accepts any second argument. Example: a type 1
            // line from 0 to 1 and the command (1, 1, 0) pass both tests and get stamped.
            if (to != -1 && argument2 != to)
            {
              if (commandType != 1)
              {
                continue;
              }

              if (argument2 != from)
              {
                continue;
              }

              lines[line * 6 + 5] = moves;
            }
            else
            {
              lines[line * 6 + 5] = moves;
            }

            pair = true;
          }
        }

        // At most one line per command; a command that matches nothing leaves moveCounter
        // unchanged.
        if (pair)
        {
          moveCounter++;
          break;
        }
      }
    }

    // First check, over group-0 lines with order 1 in table order. Once one is unmatched, any
    // later matched one fails, and a stamp lower than the previous matched stamp fails. Stamps 0
    // then 1 pass; 1 then 0, or -1 then 0, return 0 at once, before retryCount is incremented.
    int previous = -2;

    for (int line = 0; line < lineCount; line++)
    {
      if (lines[line * 6 + 4] != 0 || lines[line * 6 + 1] != 1)
      {
        continue;
      }

      int matched = lines[line * 6 + 5];

      if (previous != -2)
      {
        if (previous == -1)
        {
          if (matched <= previous)
          {
            continue;
          }

          return 0;
        }

        if (matched < previous && matched != -1)
        {
          return 0;
        }
      }

      previous = matched;
    }

    // Any line with a group that is still unmatched makes the answer incomplete.
    for (int line = 0; line < lineCount; line++)
    {
      int group = lines[line * 6 + 4];
      int matched = lines[line * 6 + 5];

      if (group != -1 && matched == -1)
      {
        result = 1;
        break;
      }
    }

    // Third check, over lines with an order. A line stamped at or after the next record's stamp
    // fails, and a matched group -1 line fails when its stamp falls strictly between the nearest
    // ordered grouped lines before and after it. Lines without an order fail only when they are
    // group -1 and matched.
    for (int line = 0; line < lineCount; line++)
    {
      int order = lines[line * 6 + 1];
      int group = lines[line * 6 + 4];
      int matched = lines[line * 6 + 5];

      if (order != -1)
      {
        // Offset 11 is the next record's matched slot; an unmatched next line (-1) is not
        // compared.
        if (matched >= lines[line * 6 + 11] && lines[line * 6 + 11] != -1 && line < lineCount - 1)
        {
          result = 0;
          continue;
        }

        if (group == -1 && matched != -1)
        {
          int nextMatched = 0x7fffffff;
          int previousMatched = -1;

          // Searches backward for an ordered grouped line. An unmatched one leaves previousMatched
          // at -1 and the search goes on, so the result is the nearest matched one, or -1 if there
          // is none.
          for (int other = line - 1; other >= 0; other--)
          {
            if (previousMatched != -1)
            {
              break;
            }

            if (lines[other * 6 + 1] == 1 && lines[other * 6 + 4] != -1)
            {
              previousMatched = lines[other * 6 + 5];
            }
          }

          // Searches forward for the nearest matched ordered grouped line; the value stays at the
          // int maximum when there is none.
          for (int other = line + 1; other < lineCount; other++)
          {
            if (nextMatched != 0x7fffffff)
            {
              break;
            }

            if (lines[other * 6 + 1] == 1 && lines[other * 6 + 4] != -1 && lines[other * 6 + 5] != -1)
            {
              nextMatched = lines[other * 6 + 5];
            }
          }

          // Example: neighbours stamped 0 and 3 with this line stamped 2 give 0; a stamp of 4
          // passes.
          if (matched > previousMatched && matched < nextMatched)
          {
            result = 0;
          }
        }
      }
      else if (group == -1)
      {
        // A group -1 line without an order is a forbidden move, so matching it fails the answer.
        if (matched != -1)
        {
          result = 0;
        }
      }
    }

    // Counts this scoring attempt; the budget check below turns 1 into 0 once no retries remain.
    retryCount++;

    if (result == 1)
    {
      if (retryBudget - retryCount >= 1)
      {
        return 1;
      }

      return 0;
    }
    else
    {
      return result;
    }
  }

  /**
   * Acts only while the active dialog takes input. For screen kinds other than 3, 7 and 10, a
   * finished view on viewScreen 15 sends -6 or -7, depending on sfxOn; for those three kinds, a
   * finished view sends 53. Returns exitCode in every case.
   */
  public int handleInput()
  {
    if (GameSettings.activeDialog.inputEnabled)
    {
      if (currentView != null)
      {
        int screen = Util.getKind(currentScreen);

        if (screen != 3 && screen != 10 && screen != 7)
        {
          if (viewScreen == 15 && currentView.isFinished())
          {
            if (sfxOn)
            {
              processCommand(-6);
            }
            else
            {
              processCommand(-7);
            }
          }
        }
        else if (currentView.isFinished())
        {
          processCommand(53);
        }

        // Runs on currentView after processCommand, which may already have replaced it with a new
        // view.
        currentView.unloadImages();
        return exitCode;
      }
      else
      {
        return exitCode;
      }
    }

    return exitCode;
  }

  /**
   * Saves the old screen as previousScreen, clears transitionTicks and exitCode, and builds the
   * view for the new screen's kind. Kinds 1, 3 and 7, which processCommand maps to their own
   * views, get a GameState here. centerX and centerY are not recomputed.
   */
  public static void switchScreen(int screen, int width, int height)
  {
    screenWidth = width;
    screenHeight = height;
    previousScreen = currentScreen;
    currentScreen = screen;
    transitionTicks = 0;
    exitCode = 0;

    if (Util.getKind(currentScreen) != 10)
    {
      if (Util.getKind(currentScreen) != 12)
      {
        if (Util.getKind(currentScreen) != 4)
        {
          if (Util.getKind(currentScreen) != 9 && Util.getKind(currentScreen) != 2)
          {
            currentView = new GameState(currentScreen);
          }
          else
          {
            currentView = new Util(currentScreen, 7);
          }
        }
        else
        {
          currentView = new PageFlipScreen(currentScreen, screenHeight);
        }
      }
      else
      {
        currentView = new ChatScreen(18);
      }
    }
    else
    {
      currentView = new LoadingScreen(currentScreen, "/publishsplash.png", splashDurations[splashIndex]);
    }
  }

  /**
   * Routes a key to currentView and may then rebuild the view for currentScreen. -7 is dropped
   * when rightSoftKey is -1. Only keys 53, 8, -6 and -7 can lead to a rebuild, and none happens
   * when the view returned 27 or -1 or when exitCode is 1, 7, 9, 12 or 18.
   */
  public static void processCommand(int key)
  {
    if (!inputEnabled)
    {
      return;
    }

    if (currentView == null)
    {
      return;
    }

    int result = 1;

    if (key == -7)
    {
      if (rightSoftKey == -1)
      {
        return;
      }
    }

    // Screen 18 sees the raw key first: -1 stops, and 34 sets exitCode to 34 and stops. Any other
    // result turns the key into 8, so the view is asked again with 8 below, unless it returned -2.
    if (currentScreen == 18)
    {
      result = currentView.handleCommand(key);

      if (result == -1)
      {
        return;
      }

      if (result == 34)
      {
        exitCode = 34;
        return;
      }

      key = 8;
    }

    // A back key while the right soft key is 21 maps the screen to its parent without asking the
    // view. For example, screen 3 goes to 1 and 23 goes to 5; unlisted screens go back to
    // previousScreen.
    if (key == -7 && rightSoftKey == 21)
    {
      // Back key: pick the parent screen
      switch (currentScreen)
      {
        case 1:
        case 5:
        case 6:
        case 19:
        case 26:
          currentScreen = 0;
          break;

        case 2:
        case 14:
          currentScreen = 19;
          break;

        case 3:
          currentScreen = 1;
          break;

        case 10:
        case 11:
        case 12:
        case 13:
        case 25:
          currentScreen = 6;
          break;

        case 18:
          break;

        case 22:
          currentScreen = 6;
          break;

        case 23:
          currentScreen = 5;
          break;

        default:
          currentScreen = previousScreen;
          break;
      }

      // Rewritten to 53 so the rebuild below goes ahead for the parent screen.
      key = 53;
    }
    else if (result != -2)
    {
      result = currentView.handleCommand(key);
    }

    // An external interruption overrides everything: screen 20 is shown, and result 0 lets the
    // rebuild go ahead.
    if (WSC20082D.interrupted)
    {
      previousScreen = currentScreen;
      currentScreen = 20;

      result = 0;
    }

    if (result == 27)
    {
      return;
    }

    if (result == -1)
    {
      return;
    }

    if (key != 53 && key != 8 && key != -6 && key != -7)
    {
      return;
    }

    if (exitCode == 1)
    {
      return;
    }

    if (exitCode == 7)
    {
      return;
    }

    if (exitCode == 12)
    {
      return;
    }

    if (exitCode == 9)
    {
      return;
    }

    if (exitCode == 18)
    {
      return;
    }

    // A new view is built even when the screen number has not changed; kinds 3, 7 and 10 all
    // become a LoadingScreen, each with a different image.
    switch (Util.getKind(currentScreen))
    {
      case 0:
        currentView = new GameState(currentScreen);
        break;

      case 1:
        currentView = new Util(currentScreen, 32);
        break;

      case 2:
        currentView = new Util(currentScreen, 7);
        break;

      case 3:
        currentView = new LoadingScreen(currentScreen, "/bladelogo.png", splashDurations[splashIndex]);
        break;

      case 4:
        currentView = new PageFlipScreen(currentScreen, screenHeight);
        break;

      case 7:
        currentView = new LoadingScreen(currentScreen, "/splash.png", splashDurations[splashIndex]);
        break;

      case 9:
        currentView = new Util(currentScreen, 7);
        break;

      case 10:
        currentView = new LoadingScreen(currentScreen, "/publishsplash.png", splashDurations[splashIndex]);
        break;

      case 12:
        currentView = new ChatScreen(18);
        break;

      default:
        currentView = new GameState(currentScreen);
        break;
    }

    System.gc();
  }

  /**
   * The ball radius, and the z at which loadLevel rests balls; saveLevelState compares against it
   * to decide which balls are alive.
   */
  private final static int HEIGHT_BALL = 768;

}
