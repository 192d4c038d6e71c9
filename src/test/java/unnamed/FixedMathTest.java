/*
 * The lookup tables are loaded once through loadTables, then square root, sine, cosine and angleOf
 * are checked at known points and round trips.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FixedMathTest {

    @BeforeClass
    public static void load() {
        FixedMath.loadTables(FixedMathTest.class);
    }

    @Test
    public void miscTablesReadBack() {
        assertTrue(FixedMath.atanTable.length >= 257);
        // Square root with 8 fraction bits, across the table's ranges.
        assertEquals(256, FixedMath.sqrtFixed(256));
        assertEquals(4096, FixedMath.sqrtFixed(65536));
        assertEquals(0, FixedMath.sqrtFixed(-5));
        // Sine and cosine: 4096 units a turn, 256 = 1.0.
        assertEquals(0, FixedMath.sinQuarter(0));
        assertEquals(256, FixedMath.sinQuarter(1024));
        assertEquals(-256, FixedMath.sinQuarter(3072));
        assertEquals(256, FixedMath.cosQuarter(0));
        assertEquals(181, FixedMath.sinQuarter(512), 1);
    }

    @Test
    public void angleRoundTripInEveryQuadrant() {
        // a takes 256, 768 and on up to 3840: eight angles, each in the middle of an eighth of the
        // turn, two per quadrant.
        for (int a = 256; a < 4096; a += 512) {
            // The mask wraps a negative angle into 0 to 4095 before comparing.
            int back = FixedMath.angleOf(FixedMath.sinQuarter(a), FixedMath.cosQuarter(a)) & 4095;
            assertEquals("angle " + a, a, back, 16);
        }
        Vec4 v = new Vec4(3000, -4000, 0);
        v.normalize();
        // (3000, -4000) normalizes to about (154, -205); the squared length shifted right by 8
        // keeps 8 fraction bits, so its root should be near 256.
        assertEquals(256, FixedMath.sqrtFixed(v.x * v.x + v.y * v.y >> 8), 4);
    }
}
