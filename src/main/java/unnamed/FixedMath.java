package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Holds static utillity functions for fixed point mathematics */
public final class FixedMath {
    
    /** Cue-spin table, the first table read from /misc.bin */
    public static short[] spinTable;
    /** Square-root table used by sqrtFixed */
    public static short[] sqrtTable;
    /** Lookup table used by sinLookup */
    public static short[] sinLookupTable;
    /** Lookup table used by atanRatio */
    public static short[] atanTable;
    
    /**
     * The file starts with a skipped int, then four tables, each a short count followed by that
     * many shorts, in this order.
     */
    public static final void loadTables(Class app){
        // Load the lookup tables
        InputStream is = null;
        try {
            is = app.getResourceAsStream("/misc.bin");
            DataInputStream dis = new DataInputStream(is);
            dis.readInt();
            short i;
            short len = dis.readShort();           
            spinTable = new short[len];
            for (i = 0; i < len; ++i) {
               spinTable[i] = dis.readShort();
            }
            len = dis.readShort();
            sqrtTable = new short[len];
            for (i = 0; i < len; ++i) {
               sqrtTable[i] = dis.readShort();
            }
            len = dis.readShort();
            sinLookupTable = new short[len];
            for (i = 0; i < len; ++i) {
               sinLookupTable[i] = dis.readShort();
            }
            len = dis.readShort();
            atanTable = new short[len];
            for (i = 0; i < len; ++i) {
               atanTable[i] = dis.readShort();
            }
        } catch (IOException ioe) {
        } catch (NullPointerException err) {
            err.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException ioe2) {
            }
        }
        System.gc();
    }
    
    /**
     * Lookup a value from the sine lookup table
     * @param angle An angle where 1024 units make a full turn
     * @return The value from the lookup table, negated in the second half turn
     */
    public static final int sinLookup(int angle) {
        int s;
        // Bits 0 to 7 index a quarter turn; bit 8 reads the quarter backwards, and bit 9 negates
        // for the second half turn.
        int index = angle & 0xFF;
        if ((angle & 0x100) != 0){
            s = sinLookupTable[255 - index];
        }else{
            s = sinLookupTable[index];
        }
        if ((angle & 0x200) != 0) {
            return -s;
        }
        return s;
    }
    
    public static final int cosLookup (int a)
    {
      // Adding 256, a quarter of 1024, turns a sine into a cosine.
      return FixedMath.sinLookup(a + 256);
    }
    
     /**
     * Lookup a value from the sine lookup table
     * @param a An angle where 4096 units make a full turn
     * @return The appropriate fixed point value from the sine lookup table.
     */
    public static final int sinQuarter(int a) {
        // Shifting by 2 turns 4096 units per turn into the 1024 units sinLookup uses.
        return sinLookup(a >> 2);
    }

    /**
     * Lookup a value from the cosine lookup table
     * @param a An angle where 4096 units make a full turn
     * @return The appropriate fixed point value from the sine lookup table, shifted a quarter turn
     */
    public static final int cosQuarter(int a) {
        return sinLookup((a >> 2) + 256);
    }
    
    /**
     * Derive the angle of shifting y from x
     * @param dx The distance shifted in x direction
     * @param dy The distance shifted in y direction
     * @return The angle of the vector, 4096 units per full turn, from the atan lookup table
     */
    public static final int angleOf(int dx, int dy) {
      if (dy < 0) {
         // dy is replaced by a value from sqrtTable looked up from the squared length, keeping only
         // dy's sign.
         return atanRatio(dx, -sqrtFixed(dx * dx + dy * dy >> 8));
      } else {
         return atanRatio(dx, sqrtFixed(dx * dx + dy * dy >> 8));
      }
    }
    
    private static int atanRatio(int dx, int dy) {
      // A zero dy gives 1024 for positive dx and 3072 for zero or negative dx.
      if (dy == 0) {
         if (dx > 0) {
            return 1024;
         } else {
            return 3072;
         }
      }

      int a;

      // The ratio is capped at 256, so only the table range 0 to 256 is used; atanTable needs at
      // least 257 entries.
      a = dx * 256 / dy;

      if (a < 0) {
         a = -a;
      }

      if (a > 256) {
         a = 256;
      }

      a = FixedMath.atanTable[a];

      // The quadrant is rebuilt from the signs, with 2048 as a half turn.
      if (dx < 0) {
         if (dy < 0) {
            a -= 2048;
         } else {
            a = -a;
         }
      } else {

         if (dy < 0) {
            a = 2048 - a;
         }
      }

      return a;
    }
    
    public static final int sqrtFixed(int value)
    {
      // Every negative input gives 0.
      if (value < 0) {
         return 0;
      }

      if (value < 256) {
         return FixedMath.sqrtTable[value];
      }
      // Each range is four times the one before it: the input is shifted down 2 more bits and the
      // result doubled. Example: 1000 uses entry 250 times 2.
      if (value < 1024) {
         return 2 * FixedMath.sqrtTable[value >> 2];
      }
      if (value < 4096) {
         return 4 * FixedMath.sqrtTable[value >> 4];
      }
      if (value < 16384) {
         return 8 * FixedMath.sqrtTable[value >> 6];
      }
      if (value < 65536) {
         return 16 * FixedMath.sqrtTable[value >> 8];
      }
      if (value < 262144) {
         return 32 * FixedMath.sqrtTable[value >> 10];
      }
      if (value < 1048576) {
         return 64 * FixedMath.sqrtTable[value >> 12];
      }
      if (value < 4194304) {
         return 128 * FixedMath.sqrtTable[value >> 14];
      }
      if (value < 16777216) {
         return 256 * FixedMath.sqrtTable[value >> 16];
      }
      if (value < 67108864) {
         return 512 * FixedMath.sqrtTable[value >> 18];
      }
      if (value < 268435456) {
         return 1024 * FixedMath.sqrtTable[value >> 20];
      }
      if (value < 1073741824) {
         return 2048 * FixedMath.sqrtTable[value >> 22];
      }

      // The largest range only needs entries up to 127, since no int shifted right by 24 goes
      // higher.
      return 4096 * FixedMath.sqrtTable[value >> 24];
    }

    /**
    Converts a fixed point value to whole units
    @param v The value with 8 fraction bits
    @return The whole part
    */
    public static final int fromFixed(int v)
    {
      return v >> 8;
    }

    /**
    Returns the positive value of i
    @param i The value 
    @return The absolute value  
    */
    public static final int abs(int i)
    {
      // Integer.MIN_VALUE stays negative, since its negation overflows.
      if (i < 0) {
         return -i;
      }

      return i;
    }
}
