package unnamed;

import com.ixtatec.wsc20082d.WSC20082D;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel
{
  public static final int[] scoreLimits = { 2000, 2000, 10000 };

  // Six ints per line: type, order, from, to, group, index of the move that matched it (-1 = none)
  private static int[] lines;
  private static Vec4[] verts;
  private static int[] actorTypes;
  private static Particle[] actors;

  private static int saveBytes;
  private static int settingsBytes;
  private static int retryBudget;
  private static int retryCount;
  private static int lineCount;
  private static int screenType;
  private static int actorCount;
  private static int levelIndex;
  private static int moveCounter;
  private static int cnt;

  public static boolean soundOn;
  public static GameSettings engine;
  public static boolean[] unlockedFlags;
  public static int screenHeight;
  public static boolean hintsOn;
  public static boolean[] levelUnlocked;
  public static String[] highScoreNames;
  public static int screenWidth;
  public static int[] commandBuffer;
  public static boolean[] stageCleared;
  public static int[] highScores = new int[10];
  public static boolean tutorialDone;
  public static int cursorIndex;
  public static boolean pendingStart;
  public static boolean[] bonusFlags;
  public static String playerName;
  public static int selectedItem;
  public static boolean keysEnabled = true;
  public static String statusText;
  public static int centerY;
  public static int[] startTiles = new int[2];
  public static boolean[] unlockedItems = new boolean[10];
  public static int centerX;
  public static boolean gameOverShown;
  public static int[] endTiles = new int[2];
  public static int currentScreen;
  public static boolean sfxOn;
  public static boolean cheatLocked;
  public static int previousScreen;
  public static boolean tipsShown;
  public static int transitionTicks;
  public static int scrollX;
  public static boolean autoSave;
  public static int[] actorX = new int[17];
  public static int exitCode;
  public static int[] actorY = new int[17];
  public static int frameLimit = 45;
  public static boolean[] actorAlive = new boolean[17];
  public static int scrollY;
  public static int difficultyLevel;
  public static Image images[] = new Image[44];
  public static int coins;
  public static boolean inputEnabled = true;
  public static int currentPage;
  public static int enemyBonusTime;
  public static GameLevel currentView;
  public static int highScoreCount;
  public static int marginX;
  public static int marginY;
  public static int selectedActorIndex = -1;
  public static int candidateScore;
  public static int highScoreSlot;
  public static int saveSize = 11;
  public static int volume;
  public static int livesLeft = 2;
  public static int playTime;
  public static int extraTime;
  public static int hintCount;
  public static int stageTime;
  public static int seed = 310;
  public static int commandCount;
  public static int lastKey = -1;
  public static int reserved;
  public static boolean paused;

  public boolean imagesLoaded;

  public boolean loadLevel(Particle[] pucks, int level, int mode)
  {
    if (lines == null)
      allocateArrays();
    levelIndex = level;
    screenType = mode;

    retryCount = 0;
    actors = pucks;

    switch (screenType)
    {
      case 1:
      {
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
            setLine(0, 3, 0, 7, -1, -1);
            setLine(1, 3, 0, 8, -1, -1);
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
            actors[0].position = new Vec4(-5416, 22521, -HEIGHT_BALL);
            actors[16].position = new Vec4(-8124, 5822, -HEIGHT_BALL);
            GameSettings.scores[0] = 30;
            GameSettings.scores[1] = 30;
            GameSettings.ballOnMask = 0x10010000;

            GameSettings.playerIds[0] = 24;
            GameSettings.playerIds[1] = 7;
            for (int l = 1; l < 16; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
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
            for (int l = 1; l < 14; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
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
            for (int l = 1; l < 13; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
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
            for (int l = 1; l < 12; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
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
              actors[l].weight = 2;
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

            for (int l = 1; l < 10; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
            }
            break;

          case 6:
            actors[0].position = new Vec4(-5416, 11644, -HEIGHT_BALL);

            GameSettings.scores[0] = 44;
            GameSettings.scores[1] = 58;
            GameSettings.ballOnMask = 0x10008000;

            GameSettings.playerIds[0] = 10;
            GameSettings.playerIds[1] = 0;
            for (int l = 1; l < 15; l++)
            {
              actors[l].weight = 2;
              actors[l].position.z = 3840;
            }
            break;

          default:
            break;
        }
        actorCount = 0;
        lineCount = 0;
        break;

      default:
        return false;
    }
    actorTypes[0] = 0;

    for (int l = 0; l < actorCount; l++)
    {
      pucks[l].setPosition(verts[l].x, verts[l].y, -HEIGHT_BALL);
      pucks[l].setVelocity(0, 0, 0);
      pucks[l].setMotion(0, 0);
      pucks[l].radius = HEIGHT_BALL;
      pucks[l].weight = 0;

      if (l != 0)
      {
        pucks[l].setType(actorTypes[l]);
      }
    }

    return true;
  }

  public boolean isFinished()
  {
    return false;
  }

  public final int nextFreeSlot(int dep, int loc)
  {
    if (Util.getLevelSecond(dep) > 1)
    {
      int l = loc + 1;
      if (l == Util.getLevelSecond(dep))
      {
        l = Util.getLevelSecond(dep) - 1;
      }

      while ((l != loc) && (Util.isSlotTaken(1, dep, l) || Util.isSlotTaken(2, dep, l)))
      {
        l++;
        if (l >= Util.getLevelSecond(dep))
        {
          l = prevFreeSlot(dep, loc);
        }
      }

      return l;
    }
    else
    {
      return loc;
    }
  }

  public final int prevFreeSlot(int dep, int loc)
  {
    if (Util.getLevelSecond(dep) > 1)
    {
      int l = loc - 1;
      if (l < 0)
      {
        l = loc;
      }

      while ((l != loc) && (Util.isSlotTaken(1, dep, l) || Util.isSlotTaken(2, dep, l)))
      {
        l--;
        if (l < 0)
        {
          l = nextFreeSlot(dep, l);
        }
      }

      return l;
    }
    else
    {
      return loc;
    }
  }

  public static void readPersistentFlags()
  {
    for (int l = 0; l < 32; l++)
    {
      unlockedFlags[l] = SaveManager.readBoolean();
    }

    for (int l = 0; l < 8; l++)
    {
      levelUnlocked[l] = SaveManager.readBoolean();
    }

    for (int l = 0; l < 8; l++)
    {
      stageCleared[l] = SaveManager.readBoolean();
    }

    for (int l = 0; l < 14; l++)
    {
      bonusFlags[l] = SaveManager.readBoolean();
    }

    autoSave = SaveManager.readBoolean();
    tipsShown = SaveManager.readBoolean();
  }

  public static void resetFlags()
  {
    for (int l = 0; l < 32; l++)
    {
      unlockedFlags[l] = true;
    }

    for (int l = 0; l < 8; l++)
    {
      levelUnlocked[l] = true;
    }

    for (int l = 0; l < 8; l++)
    {
      stageCleared[l] = true;
    }

    tipsShown = true;

    for (int l = 0; l < 14; l++)
    {
      bonusFlags[l] = true;
    }
  }

  public static void writePersistentFlags()
  {
    for (int l = 0; l < 32; l++)
    {
      SaveManager.writeBoolean(unlockedFlags[l], false);
    }

    for (int l = 0; l < 8; l++)
    {
      SaveManager.writeBoolean(levelUnlocked[l], false);
    }

    for (int l = 0; l < 8; l++)
    {
      SaveManager.writeBoolean(stageCleared[l], false);
    }

    for (int l = 0; l < 14; l++)
    {
      SaveManager.writeBoolean(bonusFlags[l], false);
    }

    SaveManager.writeBoolean(autoSave, false);
    SaveManager.writeBoolean(tipsShown, false);
  }

  public static void writeSettingsFlags()
  {
    SaveManager.writeBoolean(sfxOn, false);
    SaveManager.writeBoolean(hintsOn, false);
    SaveManager.writeInt(seed, false);
    SaveManager.writeBoolean(tutorialDone, false);

    for (int l = 0; l < 10; l++)
    {
      SaveManager.writeBoolean(unlockedItems[l], false);
    }
  }

  public static void writeStats()
  {
    SaveManager.writeInt(playTime, false);
    SaveManager.writeByte((byte)stageTime, false);
    SaveManager.writeByte((byte)volume, false);
    SaveManager.writeInt(startTiles[0], false);
    SaveManager.writeInt(startTiles[1], false);
    SaveManager.writeInt(endTiles[0], false);
    SaveManager.writeInt(endTiles[1], false);
    SaveManager.writeBoolean(soundOn, false);
    SaveManager.writeInt(livesLeft, false);
    SaveManager.writeInt(enemyBonusTime, false);

    for (int l = 0; l < 17; l++)
    {
      SaveManager.writeInt(actorX[l], false);
      SaveManager.writeInt(actorY[l], false);
      SaveManager.writeBoolean(actorAlive[l], false);
    }
  }

  public static void writeHighScores()
  {
    SaveManager.writeByte((byte)highScoreCount, false);

    for (int l = 0; l < 10; l++)
    {
      SaveManager.writeString(highScoreNames[l]);
      SaveManager.writeInt(highScores[l], false);
    }

    SaveManager.writeBoolean(gameOverShown, false);
    SaveManager.writeString(statusText);
    SaveManager.writeString(playerName);
    SaveManager.writeBoolean(cheatLocked, false);
    SaveManager.writeInt(candidateScore, false);
    SaveManager.writeInt(hintCount, false);
    SaveManager.writeInt(coins, false);
    SaveManager.writeInt(highScoreSlot, false);
    SaveManager.writeInt(extraTime, false);
  }

  public static void readHighScores()
  {
    highScoreCount = SaveManager.readByte();

    for (int l = 0; l < 10; l++)
    {
      highScoreNames[l] = SaveManager.readString();
      highScores[l] = SaveManager.readInt();
    }

    gameOverShown = SaveManager.readBoolean();
    statusText = SaveManager.readString();
    playerName = SaveManager.readString();
    cheatLocked = SaveManager.readBoolean();
    candidateScore = SaveManager.readInt();
    hintCount = SaveManager.readInt();
    coins = SaveManager.readInt();
    highScoreSlot = SaveManager.readInt();
    extraTime = SaveManager.readInt();
  }

  public static int initHighScoreTable()
  {
    saveBytes = 0;
    highScoreCount = 10;
    saveBytes++;
    highScoreNames = new String[10];
    highScores = new int[10];
    saveBytes += 40;
    cheatLocked = false;
    saveBytes++;
    hintCount = 0;
    saveBytes += 4;
    coins = 0;
    saveBytes += 4;
    highScoreSlot = 0;
    saveBytes += 4;
    extraTime = 0;
    saveBytes += 4;
    gameOverShown = false;
    statusText = null;
    playerName = null;

    for (int l = 0; l < 10; l++)
    {
      highScoreNames[l] = new String("");
      highScores[l] = 1000 - l * 100;
    }

    return saveBytes;
  }

  public static int initFlags()
  {
    cnt = 0;
    unlockedFlags = new boolean[32];
    levelUnlocked = new boolean[8];
    stageCleared = new boolean[8];
    bonusFlags = new boolean[14];

    for (int l = 0; l < 32; l++)
    {
      if (l < 28)
      {
        unlockedFlags[l] = false;
      }
      else
      {
        unlockedFlags[l] = true;
      }

      cnt++;
    }

    for (int l = 0; l < 8; l++)
    {
      if (l < 1)
      {
        levelUnlocked[l] = true;
      }
      else
      {
        levelUnlocked[l] = false;
      }

      cnt++;
    }

    for (int l = 0; l < 8; l++)
    {
      if (l < 1)
      {
        stageCleared[l] = true;
      }
      else
      {
        stageCleared[l] = false;
      }

      cnt++;
    }

    autoSave = false;
    cnt++;
    tipsShown = true;
    cnt++;

    return cnt;
  }

  public static int insertHighScore()
  {
    int l = 0;

    while (l <= highScoreCount && l != 10)
    {
      if (candidateScore <= highScores[l])
      {
        l++;
      }
      else
      {
        for (int i1 = highScoreCount; i1 > l; i1--)
        {
          if (i1 != 10)
          {
            highScores[i1] = highScores[i1 - 1];
            highScoreNames[i1] = highScoreNames[i1 - 1].toString();
          }
        }

        highScores[l] = candidateScore;
        highScoreNames[l] = playerName.toString();
        cheatLocked = false;
        highScoreSlot = l + 1;

        break;
      }
    }

    return 1;
  }

  public static void setCandidateScore(int val)
  {
    candidateScore = val;
  }

  public static int initStats()
  {
    saveSize = 0;

    for (int l = 0; l < 17; l++)
    {
      actorX[l] = 0;
      saveSize += 4;
      actorY[l] = 0;
      saveSize += 4;
      actorAlive[l] = true;
      saveSize++;
    }

    playTime = 0;
    saveSize += 4;
    stageTime = 0;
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

  public static int initSettings()
  {
    settingsBytes = 0;
    sfxOn = false;
    settingsBytes++;
    hintsOn = false;
    settingsBytes++;
    tutorialDone = false;
    settingsBytes++;
    settingsBytes += 4;
    seed = 0;
    settingsBytes++;
    keysEnabled = true;

    for (int l = 0; l < 10; l++)
    {
      settingsBytes++;
      unlockedItems[l] = true;
    }

    return settingsBytes;
  }

  public static void readSettings()
  {
    sfxOn = SaveManager.readBoolean();
    hintsOn = SaveManager.readBoolean();
    seed = SaveManager.readInt();
    tutorialDone = SaveManager.readBoolean();

    for (int l = 0; l < 10; l++)
    {
      unlockedItems[l] = SaveManager.readBoolean();
    }

    if (WSC20082D.resetEnabled && WSC20082D.resetLevel == 0)
    {
      hintsOn = false;
    }
  }

  public static boolean beatsHighScore(int sc)
  {
    for (int l = 0; l < highScoreCount; l++)
    {
      if (sc > highScores[l])
      {
        return true;
      }
    }

    return false;
  }

  public void reloadLevel(Particle[] l)
  {
    moveCounter = 0;
    retryCount = 0;
    loadLevel(l, levelIndex, screenType);
    GameSettings.currentPlayer = 0;
  }

  public int drawOverlay(Graphics g, int w, int h)
  {
    return 0;
  }

  public int handleCommand(int val)
  {
    return 0;
  }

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

  public GameLevel(boolean mode2, boolean puzzle, boolean single, boolean c)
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

  public static void resetGame(int val)
  {
    candidateScore = val;
  }

  public static int getAnchorCount()
  {
    return actorCount;
  }

  public static int getCandidateScore()
  {
    return candidateScore;
  }

  public static void setHintCount()
  {
    hintCount = candidateScore;
  }

  public GameLevel(boolean mode, boolean mode2, boolean mode3)
  {
  }

  private static void allocateArrays()
  {
    actorTypes = new int[15];
    verts = new Vec4[15];
    lines = new int[96];
  }

  private static void setLine(int id, int mode, int prevId, int conn1, int conn2, int switchId)
  {
    if (id < 16)
    {
      lines[id * 6 + 0] = mode;
      lines[id * 6 + 1] = switchId;
      lines[id * 6 + 2] = conn1;
      lines[id * 6 + 3] = conn2;
      lines[id * 6 + 4] = prevId;
      lines[id * 6 + 5] = -1;
    }
  }

  public static void setScreenSize(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
    centerX = screenWidth / 2;
    centerY = screenHeight / 2;

    int min = Util.lineHeight > 0 ? Util.lineHeight : 13;

    if (h / min >= 10)
    {
      marginX = Util.lineHeight;
    }
    else
    {
      marginX = 0;
    }

    marginY = Util.lineHeight * 3;
  }

  public static void drawScreenFrame()
  {
    if (currentScreen != 16)
    {
      Util.openLevel(currentScreen, marginX, Util.lineHeight, Util.selectedRow);
    }
  }

  private static void growCommandBuffer()
  {
    int l = commandBuffer.length;
    int i1 = l + 3;

    if (l <= commandCount * 3)
    {
      int[] ai = new int[i1];
      System.arraycopy(commandBuffer, 0, ai, 0, commandBuffer.length);
      commandBuffer = null;

      commandBuffer = new int[i1];
      System.arraycopy(ai, 0, commandBuffer, 0, ai.length);
    }
  }

  public static void resetCommandBuffer()
  {
    commandBuffer = null;
    commandBuffer = new int[48];

    commandCount = 0;
  }

  public GameLevel(boolean mode, boolean tutorial, boolean introSkipped, boolean demo, boolean mobile,
      boolean controller)
  {
    commandCount = 0;
    commandBuffer = new int[48];
  }

  public static void startTimer(int denominator)
  {
    GameSettings.loadProgress = 0;
    GameSettings.maxProgress = denominator;
    Util.pageSize = denominator / 10;
    addTime(0);
  }

  public static void addTime(int loops)
  {
    GameSettings.loadProgress += loops;

    if (GameSettings.loadProgress > GameSettings.maxProgress)
    {
      GameSettings.loadProgress = GameSettings.maxProgress;
    }

    engine.refresh();
  }

  public static void setScroll(int x, int y)
  {
    scrollX = x;
    scrollY = y;
    Util.setSoftKeys(x, y);
  }

  public GameLevel(int w, int h, GameSettings board)
  {
    setScreenSize(w, h);
    currentScreen = 16;
    previousScreen = 0;
    engine = board;
  }

  public GameLevel()
  {
    cursorIndex = 0;
    selectedItem = 0;
  }

  public GameLevel(boolean mode, boolean mode2)
  {
    initHighScoreTable();
  }

  public GameLevel(boolean mode, boolean mode2, boolean mode3, boolean mode4, boolean mode5)
  {
    initFlags();
  }

  public GameLevel(boolean mode)
  {
    initStats();
  }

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

      addTime(2);
    }
    catch (Exception e)
    {
    }
  }

  public void loadImages()
  {
    if (!imagesLoaded)
    {
      addTime(2);

      try
      {
        if (images[39] == null)
        {
          images[39] = Image.createImage("/mnuback.png");
        }

        addTime(2);

        if (images[42] == null)
        {
          images[42] = Image.createImage("/locks.png");
          System.gc();
        }

        System.gc();
        addTime(2);
      }
      catch (IOException e)
      {
        return;
      }

      imagesLoaded = true;
    }
  }

  public void unloadImages()
  {
    if (imagesLoaded)
    {
      for (int l = 0; l < 44; l++)
      {
        images[l] = null;
      }

      System.gc();
      imagesLoaded = false;
    }
  }

  public void readState()
  {
    playTime = SaveManager.readInt();
    stageTime = SaveManager.readByte();
    volume = SaveManager.readByte();
    startTiles[0] = SaveManager.readInt();
    startTiles[1] = SaveManager.readInt();
    endTiles[0] = SaveManager.readInt();
    endTiles[1] = SaveManager.readInt();
    soundOn = SaveManager.readBoolean();
    livesLeft = SaveManager.readInt();
    enemyBonusTime = SaveManager.readInt();

    for (int l = 0; l < 17; l++)
    {
      actorX[l] = SaveManager.readInt();
      actorY[l] = SaveManager.readInt();
      actorAlive[l] = SaveManager.readBoolean();
    }

    if (WSC20082D.resetEnabled && WSC20082D.resetLevel == 0)
    {
      initStats();
    }
  }

  public static void saveLevelState(Particle[] actorCollection, int level, int[] startPosition, int[] endPosition,
      boolean sound, int lives, int time, int countDown)
  {
    if (GameSettings.gameMode != 0)
    {
      return;
    }

    for (int l = 0; l < 17; l++)
    {
      boolean alive = false;

      if (actorCollection[l].position.z > -HEIGHT_BALL)
      {
        alive = true;
      }

      actorX[l] = actorCollection[l].position.x;
      actorY[l] = actorCollection[l].position.y;
      actorAlive[l] = alive;
    }

    startTiles[0] = startPosition[0];
    startTiles[1] = startPosition[1];
    endTiles[0] = endPosition[0];
    endTiles[1] = endPosition[1];
    playTime = countDown;
    stageTime = level;
    soundOn = sound;
    livesLeft = lives;
    enemyBonusTime = time;
    SaveManager.save();
  }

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

    g.setClip(0, 0, screenWidth, screenHeight);
  }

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

  public boolean addCommand(int mode, int dep, int loc)
  {
    commandBuffer[commandCount * 3 + 0] = mode;
    commandBuffer[commandCount * 3 + 1] = dep;
    commandBuffer[commandCount * 3 + 2] = loc;
    commandCount++;

    growCommandBuffer();

    return true;
  }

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

  public int evaluateSolution(int count, int commands[])
  {
    int result = 2;

    for (int command = 0; command < count; command++)
    {
      int flags = commands[command * 3 + 0];
      int argument1 = commands[command * 3 + 1];
      int argument2 = commands[command * 3 + 2];

      for (int line = 0; line < lineCount; line++)
      {
        int moves = moveCounter;
        boolean pair = false;

        if (line < 16)
        {
          int k1 = lines[line * 6 + 0];
          int l1 = lines[line * 6 + 2];
          int i2 = lines[line * 6 + 3];

          if (lines[line * 6 + 5] == -1 && flags == k1)
          {
            if (l1 != -1)
            {
              if (i2 == -1 && l1 != argument1 && l1 != argument2)
              {
                continue;
              }
            }
            else if (i2 != argument1 && i2 != argument2)
            {
              continue;
            }

            if (argument1 != l1)
            {
              if (k1 != 1)
              {
                continue;
              }

              if (argument1 != i2 && i2 != -1)
              {
                continue;
              }
            }

            if (i2 != -1 && argument2 != i2)
            {
              if (flags != 1)
              {
                continue;
              }

              if (argument2 != l1)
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

        if (pair)
        {
          moveCounter++;
          break;
        }
      }
    }

    int previous = -2;

    for (int l2 = 0; l2 < lineCount; l2++)
    {
      if (lines[l2 * 6 + 4] != 0 || lines[l2 * 6 + 1] != 1)
      {
        continue;
      }

      int j2 = lines[l2 * 6 + 5];

      if (previous != -2)
      {
        if (previous == -1)
        {
          if (j2 <= previous)
          {
            continue;
          }

          return 0;
        }

        if (j2 < previous && j2 != -1)
        {
          return 0;
        }
      }

      previous = j2;
    }

    for (int l2 = 0; l2 < lineCount; l2++)
    {
      int k2 = lines[l2 * 6 + 4];
      int l3 = lines[l2 * 6 + 5];

      if (k2 != -1 && l3 == -1)
      {
        result = 1;
        break;
      }
    }

    for (int l2 = 0; l2 < lineCount; l2++)
    {
      int l3 = lines[l2 * 6 + 1];
      int i4 = lines[l2 * 6 + 4];
      int k4 = lines[l2 * 6 + 5];

      if (l3 != -1)
      {
        if (k4 >= lines[l2 * 6 + 11] && lines[l2 * 6 + 11] != -1 && l2 < lineCount - 1)
        {
          result = 0;
          continue;
        }

        if (i4 == -1 && k4 != -1)
        {
          int l5 = 0x7fffffff;
          int k3 = -1;

          for (int l4 = l2 - 1; l4 >= 0; l4--)
          {
            if (k3 != -1)
            {
              break;
            }

            if (lines[l4 * 6 + 1] == 1 && lines[l4 * 6 + 4] != -1)
            {
              k3 = lines[l4 * 6 + 5];
            }
          }

          for (int l4 = l2 + 1; l4 < lineCount; l4++)
          {
            if (l5 != 0x7fffffff)
            {
              break;
            }

            if (lines[l4 * 6 + 1] == 1 && lines[l4 * 6 + 4] != -1 && lines[l4 * 6 + 5] != -1)
            {
              l5 = lines[l4 * 6 + 5];
            }
          }

          if (k4 > k3 && k4 < l5)
          {
            result = 0;
          }
        }
      }
      else if (i4 == -1)
      {
        if (k4 != -1)
        {
          result = 0;
        }
      }
    }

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

  public int handleInput()
  {
    if (GameSettings.activeDialog.inputEnabled)
    {
      if (currentView != null)
      {
        int screen = Util.getLevelFirst(currentScreen);

        if (screen != 3 && screen != 10 && screen != 7)
        {
          if (cursorIndex == 15 && currentView.isFinished())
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

  public static void switchScreen(int screen, int width, int height)
  {
    screenWidth = width;
    screenHeight = height;
    previousScreen = currentScreen;
    currentScreen = screen;
    transitionTicks = 0;
    exitCode = 0;

    if (Util.getLevelFirst(currentScreen) != 10)
    {
      if (Util.getLevelFirst(currentScreen) != 12)
      {
        if (Util.getLevelFirst(currentScreen) != 4)
        {
          if (Util.getLevelFirst(currentScreen) != 9 && Util.getLevelFirst(currentScreen) != 2)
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
      currentView = new LoadingScreen(currentScreen, "/publishsplash.png", scoreLimits[difficultyLevel]);
    }
  }

  public static void processCommand(int val)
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

    if (val == -7)
    {
      if (scrollY == -1)
      {
        return;
      }
    }

    if (currentScreen == 18)
    {
      result = currentView.handleCommand(val);

      if (result == -1)
      {
        return;
      }

      if (result == 34)
      {
        exitCode = 34;
        return;
      }

      val = 8;
    }

    if (val == -7 && scrollY == 21)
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

      val = 53;
    }
    else if (result != -2)
    {
      result = currentView.handleCommand(val);
    }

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

    if (val != 53 && val != 8 && val != -6 && val != -7)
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

    switch (Util.getLevelFirst(currentScreen))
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
        currentView = new LoadingScreen(currentScreen, "/bladelogo.png", scoreLimits[difficultyLevel]);
        break;

      case 4:
        currentView = new PageFlipScreen(currentScreen, screenHeight);
        break;

      case 7:
        currentView = new LoadingScreen(currentScreen, "/splash.png", scoreLimits[difficultyLevel]);
        break;

      case 9:
        currentView = new Util(currentScreen, 7);
        break;

      case 10:
        currentView = new LoadingScreen(currentScreen, "/publishsplash.png", scoreLimits[difficultyLevel]);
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

  private final static int HEIGHT_BALL = 768;

}
