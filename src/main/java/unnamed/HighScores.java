/*
 * Stores a ten-entry high-score table in static arrays, ordered from highest to lowest by
 * insertScore. reset allocates the arrays and fills in default scores of 1000 down to 100. load
 * and save move every field through SaveManager in one fixed order, so any change to one must be
 * matched in the other. names stays null until reset runs, so the constructor or reset must come
 * before load.
 */
package unnamed;

public final class HighScores
{

    public static int count = 0;

    private static int sizeCounter;

    public static String[] names;

    public static int[] scores = new int[10];

    public static String playerName = null;

    public static int currentScore = 0;

    public static boolean newEntry = false;

    public static int rank = 0;

    public static int lastRank = 0;

    public static int slot = 0;

    public static int best = 0;

    public HighScores()
    {
        reset();
    }

    /**
     * Reads the same order that save writes: count, ten name and score pairs, playerName,
     * newEntry, currentScore, rank, lastRank, slot, best.
     */
    public static void load()
    {
        int i;

        count = SaveManager.readByte();

        for (i = 0; i < 10; i++)
        {
            names[i] = SaveManager.readString();
            scores[i] = SaveManager.readInt();
        }

        playerName = SaveManager.readString();
        newEntry = SaveManager.readBoolean();
        currentScore = SaveManager.readInt();
        rank = SaveManager.readInt();
        lastRank = SaveManager.readInt();
        slot = SaveManager.readInt();
        best = SaveManager.readInt();
    }

    public static void save()
    {
        int i;

        SaveManager.writeByte((byte)count, false);

        for (i = 0; i < 10; i++)
        {
            SaveManager.writeString(names[i]);
            SaveManager.writeInt(scores[i], false);
        }

        SaveManager.writeString(playerName);
        SaveManager.writeBoolean(newEntry, false);
        SaveManager.writeInt(currentScore, false);
        SaveManager.writeInt(rank, false);
        SaveManager.writeInt(lastRank, false);
        SaveManager.writeInt(slot, false);
        SaveManager.writeInt(best, false);
    }

    /**
     * Only strictly higher scores qualify, so a tie does not; with the default table, 150 beats
     * 100 and returns true, and a count of 0 always returns false.
     */
    public static boolean qualifies(int score)
    {
        int i;

        for (i = 0; i < count; i++)
        {
            if (score > scores[i])
            {
                return true;
            }
        }

        return false;
    }

    public static void setCurrentScore(int score)
    {
        currentScore = score;
    }

    public static int getCurrentScore()
    {
        return currentScore;
    }

    /**
     * Puts currentScore at the first position whose score is lower. With the defaults and a score
     * of 450, i stops at 6 (400), entries 6..8 move down to 7..9, the old 100 drops out, and slot
     * becomes 7. playerName and the names being shifted must not be null. The method returns 1
     * whether or not the score was placed.
     */
    public static int insertScore()
    {
        int i;
        int j;

        i = 0;

        while (i <= count && i != 10)
        {
            if (currentScore > scores[i])
            {
                // Shift lower entries down one place to make room
                for (j = count; j > i; j--)
                {
                    // Index 10 is past the array, so when the table is full the last entry is
                    // overwritten rather than moved.
                    if (j != 10)
                    {
                        scores[j] = scores[j - 1];
                        names[j] = names[j - 1].toString();
                    }
                }

                scores[i] = currentScore;
                names[i] = playerName.toString();

                newEntry = false;
                slot = i + 1;

                break;
            }

            i++;
        }

        return 1;
    }

    /**
     * Adds 1, 40, 1 and four times 4 to sizeCounter, so it always returns 58.
     */
    public static int reset()
    {
        int i;

        sizeCounter = 0;

        count = 10;

        sizeCounter++;

        names = new String[10];
        scores = new int[10];

        sizeCounter += 40;

        newEntry = false;

        sizeCounter++;

        rank = 0;

        sizeCounter += 4;

        lastRank = 0;

        sizeCounter += 4;

        slot = 0;

        sizeCounter += 4;

        best = 0;

        sizeCounter += 4;

        playerName = null;

        for (i = 0; i < 10; i++)
        {
            names[i] = new String("");
            // Default scores run 1000, 900 and so on down to 100, already in the descending order
            // that insertScore expects.
            scores[i] = (10 - i) * 100;

        }

        return sizeCounter;
    }
}
