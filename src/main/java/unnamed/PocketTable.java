/*
 * Stores screen rows as int arrays whose first two slots are a kind and an entry count, with each
 * later slot packing a type, a 12-bit value and a 6-bit index into one int. Rows are built at
 * class load through pack, read back with getKind, getSize, getPayload and getIndex, and changed
 * in place only by setFlag, which flips the lowest type bit of one entry. isFlagSet and setFlag
 * index a row directly, so callers must pass row and entry numbers that fall inside that row.
 */
package unnamed;

/**
 * The screen table: one row per menu or text screen, with fields packed into single ints.
 */
public final class PocketTable {
   /**
    * Each row holds a kind, the number of packed entries, then the packed entries.
    * A packed entry is type << 18 | value << 6 | index.
    */
   public static final int[][] entries = new int[][] {
            { 0, 9, PocketTable.pack(2,8, 0), PocketTable.pack(0,39, 1), PocketTable.pack(1,113, 19), PocketTable.pack(1,206, 26), PocketTable.pack(1,242, 18), PocketTable.pack(1,36, 18), PocketTable.pack(0,33, 5), PocketTable.pack(1,35, 17), PocketTable.pack(0,28, 6) }, // 0
            { 0, 3, PocketTable.pack(2,39, 0), PocketTable.pack(1,78, 4), PocketTable.pack(0,79, 17) }, // 1
            { 2, 2, PocketTable.pack(2,264, 0), PocketTable.pack(0,264, 7) }, // 2
            { 1, 2, PocketTable.pack(2,84, 0), PocketTable.pack(0,0, 4) }, // 3
            { 4, 2, PocketTable.pack(2,85, 0), PocketTable.pack(0,85, 7) }, // 4
            { 0, 5, PocketTable.pack(2,33, 0), PocketTable.pack(0,30, 27), PocketTable.pack(1,118, 27), PocketTable.pack(1,309, 23), PocketTable.pack(0,114, 17) }, // 5
            { 0, 7, PocketTable.pack(2,28, 0), PocketTable.pack(0,128, 24), PocketTable.pack(0,91, 22), PocketTable.pack(1,-1, 10), PocketTable.pack(0,40, 11), PocketTable.pack(0,200, 25), PocketTable.pack(0,32, 13) }, // 6
            { 0, 0 }, // 7
            { 3, 1, PocketTable.pack(0,0, 9) }, // 8
            { 7, 1, PocketTable.pack(0,0, 0) }, // 9
            { 0, 2, PocketTable.pack(2,-1, 0), PocketTable.pack(0,-3, 27) }, // 10
            { 0, 2, PocketTable.pack(2,40, 0), PocketTable.pack(0,198, 27) }, // 11
            { 0, 1, PocketTable.pack(2,91, 0) }, // 12
            { 0, 2, PocketTable.pack(2,32, 0), PocketTable.pack(0,32, 27) }, // 13
            { 9, 2, PocketTable.pack(2,104, 0), PocketTable.pack(0,104, 7) }, // 14
            { 0, 1, PocketTable.pack(2,2, 0) }, // 15
            { 10, 1, PocketTable.pack(0,0, 23) }, // 16
            { 0, 1, PocketTable.pack(2,115, 0) }, // 17
            { 12, 1, PocketTable.pack(2,36, 18) }, // 18
            { 0, 3, PocketTable.pack(2,113, 0), PocketTable.pack(0,264, 2), PocketTable.pack(1,104, 14) }, // 19
            { 0, 1, PocketTable.pack(2,32, 0), PocketTable.pack(0,9, 0) }, // 20
            { 0, 2, PocketTable.pack(2,35, 0), PocketTable.pack(0,216, 0) }, // 21
            { 0, 2, PocketTable.pack(2,91, 0), PocketTable.pack(0,197, 27) }, // 22
            { 0, 6, PocketTable.pack(2,309, 0), PocketTable.pack(0,310, 17), PocketTable.pack(0,311, 17), PocketTable.pack(0,312, 17), PocketTable.pack(0,313, 17), PocketTable.pack(0,314, 17) }, // 23
            { 0, 2, PocketTable.pack(2,128, 0), PocketTable.pack(0,300, 27) }, // 24
            { 0, 2, PocketTable.pack(2,200, 0), PocketTable.pack(0,214, 27) }, // 25
            { 0, 15, PocketTable.pack(2,206, 0), PocketTable.pack(0,284, 27), PocketTable.pack(0,285, 27), PocketTable.pack(0,286, 27), PocketTable.pack(0,287, 27), PocketTable.pack(0,288, 27), PocketTable.pack(0,289, 27), PocketTable.pack(0,290, 27), PocketTable.pack(0,291, 27), PocketTable.pack(0,292, 27), PocketTable.pack(0,293, 27), PocketTable.pack(0,294, 27), PocketTable.pack(0,296, 27), PocketTable.pack(0,295, 27), PocketTable.pack(0,297, 27) }, // 26
    };
    
    /**
     * Fields are not masked, so an index above 63 or a value above 4095 spills into the next field
     * up. Example: pack(2, 8, 0) is 524288 + 512 + 0 = 524800.
     */
    private static int pack(int type, int value, int index)
    {
      // Negative values, such as the -1 and -3 used in rows 6 and 10, are stored as 0.
      if (value < 0) {
         value = 0;
      }

      return type << 18 | value << 6 | index << 0;
    }
    
    public static final int getKind(int index)
    {
      return PocketTable.entries[index][0];
    }
    
    public static final int getSize(int index)
    {
      return PocketTable.entries[index][1];
    }
    
    /**
     * flag is a mask over the type bits, so flag 1 tests the lowest type bit: for pack(1, 113, 19)
     * the shift gives 1 and the result is true, for pack(2, 8, 0) it gives 2 and the result is
     * false.
     */
    public static final boolean isFlagSet(int flag, int row, int entry)
    {
      // Reads the type bits of a packed entry; the first two slots of a row are the kind and the
      // count, so an entry is at slot entry + 2.
      if ((PocketTable.entries[row][entry + 2] >> 18 & flag) != 0) {
         return true;
      }
      return false;
    }
    
    public static final void setFlag(int row, int entry, boolean flag)
    {
      // Checks entry + 1, which is slot entry + 3, the same slot toggled below; nothing changes
      // if it already matches.
      if (PocketTable.isFlagSet(1, row, entry + 1) == flag) {
         return;
      }

      // XOR with bit 18 flips the type between 0 and 1, or 2 and 3, and leaves the value and index
      // fields untouched.
      PocketTable.entries[row][entry + 3] ^= 1 << 18;
    }
    
    /**
     * Example: getIndex(pack(1, 206, 26)) keeps only the low six bits and gives 26.
     */
    public static final int getIndex(int compoundValue)
    {
      return compoundValue >> 0 & 63;
    }
    
    /**
     * Example: for 524800, the shift gives 8200 and masking with 4095 leaves the value 8.
     */
    public static final int getPayload(int compoundValue)
    {
      return compoundValue >> 6 & 4095;
    }
}
