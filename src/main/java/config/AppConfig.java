package config;

/** Process-wide debug switch of the scroll-shot and log code; off unless a debug build turns it on. */
public class AppConfig {
    public static boolean debugEnabled = false;
    /** Which app this build is; drag and drop of a preview is offered only in "fensabex". */
    public static final String APP_TYPE = "fensabex";
}
