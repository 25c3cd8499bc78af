package config;

/** Process-wide debug switch of the scroll-shot and log code; off unless a debug build turns it on. */
public class AppConfig {
    public static boolean debugEnabled = false;
}
