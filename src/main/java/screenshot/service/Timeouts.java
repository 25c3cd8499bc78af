/*
 * Package-wide timing and scale values, with the delays in milliseconds; the fields are static but
 * not final, so package code can change them.
 */
package screenshot.service;

public abstract class Timeouts {

    static int shortDelayMillis = 2300;
    static int mediumTimeoutMillis = 12000;
    static int longTimeoutMillis = 180000;

    static long animationDurationMillis = 700;

    static float minScale = 1.5f;
    static float maxScale = 2;

}
