package common;

/**
 * Fixed values that fault reports carry.
 */
public final class AppConstants {

    /**
     * The app version that fault reports carry (the build is version 1.0).
     */
    public static final String APP_VERSION = "1.0";

    private AppConstants() {
    }
}
