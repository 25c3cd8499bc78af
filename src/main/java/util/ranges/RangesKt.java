/*
 * Public entry point that forwards each clamp and range helper to CoercionsKt with identical
 * arguments and results.
 */
package util.ranges;

public abstract class RangesKt extends CoercionsKt {

    /**
     * Static methods are hidden, not overridden, so each forward names CoercionsKt explicitly to
     * reach the parent version.
     */
    public static float coerceAtLeast(float a, float b) { return CoercionsKt.coerceAtLeast(a, b); }

    public static int coerceAtLeast(int a, int b) { return CoercionsKt.coerceAtLeast(a, b); }

    public static long coerceAtLeast(long a, long b) { return CoercionsKt.coerceAtLeast(a, b); }

    public static float coerceAtMost(float a, float b) { return CoercionsKt.coerceAtMost(a, b); }

    public static int coerceAtMost(int a, int b) { return CoercionsKt.coerceAtMost(a, b); }

    public static long coerceAtMost(long a, long b) { return CoercionsKt.coerceAtMost(a, b); }

    public static int coerceIn(int a, int b, int c) { return CoercionsKt.coerceIn(a, b, c); }

    public static IntProgression downTo(int a, int b) { return CoercionsKt.downTo(a, b); }

    public static IntRange until(int a, int b) { return CoercionsKt.until(a, b); }

}
