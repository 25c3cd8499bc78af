/*
 * Shared width bounds, held in public static non-final fields that any code can reassign.
 */
package color;

public abstract class SizeLimits {
    public static int maxWidth = 800;
    public static int minWidth = 200;
}
