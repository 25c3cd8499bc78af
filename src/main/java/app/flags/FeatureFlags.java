/*
 * One global switch shared by all callers, false until some code sets it.
 */
package app.flags;

public abstract class FeatureFlags {
    public static boolean enabled;
}
