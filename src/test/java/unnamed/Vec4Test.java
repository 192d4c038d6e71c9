/*
 * Checks Vec4's fixed-point arithmetic, where 256 stands for 1.0. dot gives (131072 + 131072 -
 * 65536) >> 8 = 768, scaleTo(128) halves each component, and scale(512) doubles a once addInPlace
 * and subtractInPlace have cancelled out.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class Vec4Test {

    @Test
    public void fixedPointArithmetic() {
        Vec4 a = new Vec4(256, 512, -256);
        Vec4 b = new Vec4(512, 256, 256);
        assertEquals((256 * 512 + 512 * 256 - 256 * 256) >> 8, a.dot(b));
        Vec4 r = new Vec4();
        a.add(b, r);
        assertArrayEquals(new int[] {768, 768, 0}, new int[] {r.x, r.y, r.z});
        a.subtract(b, r);
        assertArrayEquals(new int[] {-256, 256, -512}, new int[] {r.x, r.y, r.z});
        a.scaleTo(128, r);
        assertArrayEquals(new int[] {128, 256, -128}, new int[] {r.x, r.y, r.z});
        a.addInPlace(b);
        a.subtractInPlace(b);
        a.scale(512);
        assertArrayEquals(new int[] {512, 1024, -512}, new int[] {a.x, a.y, a.z});
    }
}
