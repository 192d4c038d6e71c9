/*
 * Keeps a ten-row high-score table in static fields, along with the player's current and saved
 * scores, and stores it through BitStream. reset fills in default rows and is the only place that
 * allocates names, so it must run first; the constructor calls it. save and load handle the fields
 * in the same order, so load can read back what save wrote. qualifiesFor compares a score with the
 * table, and insertScore places currentScore under lastName.
 */
package unnamed;

public final class ScoreTable {

    public static int count = 0;
    public static String[] names;
    public static int[] scores = new int[10];
    public static String lastName = null;
    public static String playerName = null;
    public static boolean dirty = false;
    /**
     * Only reset sets this field, as the running total that it returns.
     */
    private static int size;
    public static int currentScore = 0;
    public static boolean newEntry = false;
    public static int savedScore = 0;
    public static int savedCount = 0;
    public static int highlightRow = 0;
    public static int stamp = 0;
    
    public ScoreTable() {
        reset();
    }
    
    public static void load() {
        // Fields are read in exactly the order save writes them, so changing one method without
        // the other shifts every later value. The names array must already exist.
        count = BitStream.readUnsignedByte();
        for (int i = 0; i < 10; i++) {
            names[i] = BitStream.readString();
            scores[i] = BitStream.readInt();
        }
        dirty = BitStream.readBoolean();
        playerName = BitStream.readString();
        lastName = BitStream.readString();
        newEntry = BitStream.readBoolean();
        currentScore = BitStream.readInt();
        savedScore = BitStream.readInt();
        savedCount = BitStream.readInt();
        highlightRow = BitStream.readInt();
        stamp = BitStream.readInt();
    }
    
    public static void save() {
        BitStream.write ((byte) count, false);
        for (int i = 0; i < 10; i++) {
            BitStream.write(names[i]);
            BitStream.write(scores[i], false);
        }
        BitStream.write(dirty, false);
        BitStream.write(playerName);
        BitStream.write(lastName);
        BitStream.write(newEntry, false);
        BitStream.write(currentScore, false);
        BitStream.write(savedScore, false);
        BitStream.write(savedCount, false);
        BitStream.write(highlightRow, false);
        BitStream.write(stamp, false);
    }

    /**
     * Ties do not qualify: with the default scores of 1000 down to 100, a score of 100 fails but
     * 101 beats the last row.
     */
    public static boolean qualifiesFor(int score) {
        for (int i = 0; i < count; i++) {
            if (score > scores[i])
                return true;
        }
        return false;
    }
    
    public static void setCurrentScore(int score) {
        ScoreTable.currentScore = score;
    }
    
    public static int getCurrentScore() {
        return ScoreTable.currentScore;
    }
    
    public static void saveCurrentScore() {
        ScoreTable.savedScore = ScoreTable.currentScore;
    }
    
    public static int insertScore() {

        // Put the current score in the highscore table    
        int i;
        // Example: on the default table, a currentScore of 550 stops at i=5 (500). Rows 5 to 8
        // move down to rows 6 to 9, the old tenth score is dropped because j==10 is skipped, and
        // highlightRow becomes 6.
        for (i = 0; i <= count; i++) {
            if (i == 10) {
                break;
            }
            if (currentScore > scores[i]) {
                // Shift down lower scores
                for (int j = count; j > i; j--) {
                    if (j == 10) {
                        continue;
                    }
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1].toString();
                }
                scores[i] = currentScore;
                // lastName must not be null here, or toString throws a NullPointerException.
                names[i] = lastName.toString();
                // Reset new entry status
                newEntry = false;
                // Store most recent highlight row
                ScoreTable.highlightRow = i + 1;
                break;
            }
        }
        // Returns 1 whether or not the score was placed in the table.
        return 1;
    }
        
    // Resets the table to default scores and returns the counted size
    public static int reset() {
        // size adds up to 1 + 40 + 1 + 4 + 4 + 4 + 4 = 58, and count is set to a full 10 rows.
        size = 0;
        count = 10;
        size ++;
        names = new String[10];
        scores = new int[10];
        size += (10 * 4);
        newEntry = false;
        size ++;
        savedScore = 0;
        size += 4;
        savedCount = 0;
        size += 4;
        highlightRow = 0;
        size += 4;
        stamp = 0;
        size += 4;
        dirty = false;
        playerName = null;
        lastName = null;

        for (int i = 0; i < 10; i++) {
          names[i] = new String("");
          // Default scores run from 1000 at row 0 down to 100 at row 9, each with an empty name.
          scores[i] = (10 - i) * 100;
        }
        
        return size;
    }

}
