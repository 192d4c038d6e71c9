package unnamed;

/**
 * The tournament bracket, record-store section 2: five rounds of 16, 8, 4, 2 and 1 matches. The
 * table and each match are both of this class; a match holds two player ids and two scores, a
 * negative score meaning not played.
 */
public final class Bracket {
   public static int[] counts = new int[]{16, 8, 4, 2, 1};
   // Frames to play per round: a placeholder of one frame per match (the README lists it).
   public static int[] framesPerRound = new int[]{1, 1, 1, 1, 1};
   private Bracket[][] cells;
   public byte[] ids;
   public byte[] scores;

   public Bracket() {
      cells = new Bracket[5][];

      for(int round = 0; round < 5; ++round) {
         cells[round] = new Bracket[counts[round]];
      }

   }

   public Bracket(Bracket owner, byte player0, byte player1, byte score0, byte score1) {
      ids = new byte[]{player0, player1};
      scores = new byte[]{score0, score1};
   }

   public Bracket getCell(int round, int index) {
      return cells[round][index];
   }

   public void setCell(int round, int index, Bracket cell) {
      cells[round][index] = cell;
   }

   public void clear() {
      for(int round = 0; round < 5; ++round) {
         for(int index = 0; index < counts[round]; ++index) {
            cells[round][index] = null;
         }
      }

   }

   public int sizeOf() {
      int size = 0;
      clear();

      for(int round = 0; round < 5; ++round) {
         size += counts[round] * 4;
      }

      return size;
   }

   // An empty match is written as -1s, so the writer never fails on one.
   public void save() {
      for(int round = 0; round < 5; ++round) {
         for(int index = 0; index < counts[round]; ++index) {
            Bracket cell = cells[round][index];
            if (cell == null) {
               cell = new Bracket(this, (byte)-1, (byte)-1, (byte)-1, (byte)-1);
            }

            SaveManager.writeByte(cell.ids[0], false);
            SaveManager.writeByte(cell.ids[1], false);
            SaveManager.writeByte(cell.scores[0], false);
            SaveManager.writeByte(cell.scores[1], false);
         }
      }

   }

   public void load() {
      for(int round = 0; round < 5; ++round) {
         for(int index = 0; index < counts[round]; ++index) {
            byte player0 = SaveManager.readByte();
            byte player1 = SaveManager.readByte();
            byte score0 = SaveManager.readByte();
            byte score1 = SaveManager.readByte();
            cells[round][index] = new Bracket(this, player0, player1, score0, score1);
         }
      }

   }
}
