package util;

/**
 * Rounding of pixel values.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** Rounds to the nearest whole pixel, kept as a float. */
    public static float round(float value) {
        return Math.round(value);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
