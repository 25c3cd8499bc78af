/*
 * Holds the shot window size and the full window size in one shared instance, so one caller can
 * set them and others can read them later. The fields are plain ints with no synchronization or
 * volatile, so a write on one thread is not guaranteed to be visible on another.
 */
package com.vivo.smartshot.utils;

/**
 * Singleton holding shot and full window sizes. All values are 0 until set and are stored
 * unchecked. toString lists height before width.
 */
public class GlobalShotWindowManager {

    private int shotWindowWidth;
    private int shotWindowHeight;

    /**
     * No relation between the full and shot sizes is enforced, so a shot size larger than the full
     * size is stored as given.
     */
    private int fullWindowHeight, fullWindowWidth;

    private GlobalShotWindowManager() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes only that creation thread-safe.
     */
    private static abstract class SingletonHolder {
        private static final GlobalShotWindowManager instance = new GlobalShotWindowManager();
    }

    public static GlobalShotWindowManager getInstance() {
        return SingletonHolder.instance;
    }

    public int getFullWindowHeight() {
        return fullWindowHeight;
    }

    public int getFullWindowWidth() {
        return fullWindowWidth;
    }

    public int getShotWindowHeight() {
        return shotWindowHeight;
    }

    public int getShotWindowWidth() {
        return shotWindowWidth;
    }

    public void setFullWindowHeight(int fullWindowHeight) {
        this.fullWindowHeight = fullWindowHeight;
    }

    public void setFullWindowWidth(int fullWindowWidth) {
        this.fullWindowWidth = fullWindowWidth;
    }

    public void setShotWindowHeight(int shotWindowHeight) {
        this.shotWindowHeight = shotWindowHeight;
    }

    public void setShotWindowWidth(int shotWindowWidth) {
        this.shotWindowWidth = shotWindowWidth;
    }

    @Override
    public String toString() {
        return "GlobalShotWindowManager{" +
                "shotWindowHeight=" + shotWindowHeight +
                ", shotWindowWidth=" + shotWindowWidth +
                ", fullWindowHeight=" + fullWindowHeight +
                ", fullWindowWidth=" + fullWindowWidth +
                '}';
    }
}
