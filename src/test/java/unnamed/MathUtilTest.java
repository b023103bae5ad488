/*
 * Checks MathUtil's integer trigonometry, where 4096 stands for 1.0, plus circle points,
 * distances, eight-way direction indices, bounded random numbers and the screen-overlap test. Each
 * test calls static methods with hand-picked inputs and compares exact integers, so no state or
 * call order is shared.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** MathUtil: the fixed-point sine table, circles, distances, directions, random ranges, the screen test. */
public class MathUtilTest {

    @Test
    public void sineAndCosineInEveryQuadrant() {
        assertEquals(0, MathUtil.sin(0));
        assertEquals(4096, MathUtil.sin(90));
        // 2048 is half of 4096, the scaled sine of 30 degrees; 390 matching 30 and -90 giving
        // -4096 show angles wrap past 360 and below zero.
        assertEquals(2048, MathUtil.sin(150));
        assertEquals(-2048, MathUtil.sin(210));
        assertEquals(-4096, MathUtil.sin(-90));
        assertEquals(MathUtil.sin(30), MathUtil.sin(390));
        assertEquals(4096, MathUtil.cos(0));
        assertEquals(-2048, MathUtil.cos(120));
        assertEquals(-2048, MathUtil.cos(240));
        assertEquals(2048, MathUtil.cos(300));
        // Angle 90, radius 60: cosine 0 keeps x at 100, sine 4096 scales to 60, subtracted from
        // 100 gives 40.
        int[] p = MathUtil.pointOnCircle(100, 100, 90, 60);
        assertArrayEquals(new int[] {100, 40}, p); // y grows downwards
    }

    @Test
    public void distanceAndDirection() {
        assertEquals(5, MathUtil.distance(0, 0, 3, 4));
        // Indices step 45 degrees from +x toward +y, so (10,10) gives 1.
        assertEquals(0, MathUtil.directionIndex(0, 0, 10, 0));
        assertEquals(2, MathUtil.directionIndex(0, 0, 0, 10));
        assertEquals(4, MathUtil.directionIndex(0, 0, -10, 0));
        assertEquals(6, MathUtil.directionIndex(0, 0, 0, -10));
        assertEquals(1, MathUtil.directionIndex(0, 0, 10, 10));
        assertEquals(5, MathUtil.directionIndex(0, 0, -10, -10));
    }

    @Test
    public void randomRanges() {
        for (int i = 0; i < 200; i++) {
            int r = MathUtil.randomBetween(-5, 5);
            assertTrue(r >= -5 && r <= 5);
        }
        assertEquals(7, MathUtil.randomBetween(7, 7));
        try {
            MathUtil.randomBetween(2, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(MathUtil.chance(0, 100));
        assertTrue(MathUtil.chance(101, 100));
    }

    @Test
    public void onScreenWhenAnyPartIsInside() {
        // Touching edges count: -10 plus width 10 reaches 0, and x 176 is allowed, while -11 and
        // 177 leave a gap.
        assertTrue(MathUtil.isOnScreen(-10, -10, 10, 10, 0, 0, 176, 208));
        assertFalse(MathUtil.isOnScreen(-11, 0, 10, 10, 0, 0, 176, 208));
        assertTrue(MathUtil.isOnScreen(176, 208, 10, 10, 0, 0, 176, 208));
        assertFalse(MathUtil.isOnScreen(177, 0, 10, 10, 0, 0, 176, 208));
    }
}
