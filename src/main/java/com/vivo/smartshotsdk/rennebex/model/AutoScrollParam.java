/*
 * Holds the offset and duration of one automatic scroll step, which default to -40 and 180.
 * buildAutoScrollParam either returns a fixed fast preset or picks a duration tier and scales it
 * by a 480 baseline density over the device density.
 */
package com.vivo.smartshotsdk.rennebex.model;

public class AutoScrollParam {

    /**
     * 默认单次滚动 offset
     */
    private static final int DEFAULT_OFFSET = -40;

    /**
     * 默认单次滚动 duration
     */
    private static final int DEFAULT_DURATION = 180;

    /**
     * 基准密度
     */
    private static final double DEFAULT_DENSITY = 480;

    private int mScrollOffset = DEFAULT_OFFSET;
    private int mDuration = DEFAULT_DURATION;

    public AutoScrollParam() {}

    public AutoScrollParam(int scrollOffset, int duration) {
        mScrollOffset = scrollOffset;
        mDuration = duration;
    }

    /**
     * 生成自动滚动参数
     */
    public static AutoScrollParam buildAutoScrollParam(long interval, boolean isFastRenneBex, int systemDensity) {
        // Fast mode ignores both interval and density and returns offset -50 with duration 300.
        if (isFastRenneBex) {
            return new AutoScrollParam(-50, 300);
        } else {
            int interval_medium = DEFAULT_DURATION;
            // The caller's interval only picks a tier: 600 or more gives 220 and anything less
            // gives 180. The passed value is then overwritten.
            if (interval >= 600L) {
                interval = interval_medium + 40;
            } else {
                interval = interval_medium;
            }

            // The duration is tier × 480 / systemDensity, truncated. For example, interval 700 on
            // a 440 device gives 220×480/440 = 240, while a 480 device keeps 220. A systemDensity
            // of 0 yields Infinity, which the cast turns into Integer.MAX_VALUE.
            double density = DEFAULT_DENSITY;

            // 根据设备密度调整
            return new AutoScrollParam(DEFAULT_OFFSET, (int) (interval * density / systemDensity));
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public int getScrollOffset() {
        return mScrollOffset;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setScrollOffset(int scrollOffset) {
        mScrollOffset = scrollOffset;
    }

    @Override
    public String toString() {
        return "AutoScrollParam{" +
                "mScrollOffset=" + mScrollOffset +
                ", mDuration=" + mDuration +
                '}';
    }
}
