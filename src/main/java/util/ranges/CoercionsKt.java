/*
 * Clamps ints, longs and floats to lower bounds, upper bounds or both, and builds descending or
 * half-open int ranges.
 */
package util.ranges;

abstract class CoercionsKt extends RangesBase {

    /**
     * Returns the larger of the two, so coerceAtLeast(3f, 5f) is 5f; the coerceAtMost versions
     * return the smaller.
     */
    public static float coerceAtLeast(float a, float b) { return a < b ? b : a; }

    public static int coerceAtLeast(int a, int b) { return a < b ? b : a; }

    public static long coerceAtLeast(long a, long b) { return a < b ? b : a; }

    public static float coerceAtMost(float a, float b) { return a > b ? b : a; }

    public static int coerceAtMost(int a, int b) { return a > b ? b : a; }

    public static long coerceAtMost(long a, long b) { return a > b ? b : a; }

    public static int coerceIn(int a, int b, int c) {
        if (b > c) {
            // A minimum above the maximum has no answer, so this throws; otherwise coerceIn(12, 0,
            // 10) returns 10 and coerceIn(-1, 0, 10) returns 0.
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + c + " is less than minimum " + b + '.');
        } else {
            return a < b ? b : (a > c ? c : a);
        }
    }

    /**
     * Builds a progression from a down to b with step -1.
     */
    public static IntProgression downTo(int a, int b) { return IntProgression.Companion.fromClosedRange(a, b, -1); }

    public static IntRange until(int a, int b) {
        // b - 1 would overflow when b is Integer.MIN_VALUE, so that case gives the empty range;
        // until(2, 5) gives 2..4.
        return b <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(a, b - 1);
    }

}
