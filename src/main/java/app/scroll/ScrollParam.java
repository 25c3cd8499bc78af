/*
 * Turns a Bundle of scroll measurements into a typed object, built through fromBundle, which
 * returns null for a null Bundle. The constructor reads each value under a fixed key, so an absent
 * key yields the Bundle getter default of 0, false or null. The top package and activity come from
 * the root view string in split mode, and otherwise from RenneBexState as it stands at
 * construction time. Only atBottom, scrollCount and supportScroll change after construction;
 * originAtBottom keeps the bottom flag as first received.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import rennebex.RenneBexState;

public final class ScrollParam {
    private int distance;
    private final boolean findNewScrollView;
    private final boolean isLoadTime;
    private final boolean newWindowAdded;
    private int scrollCount;
    private Rect scrollableViewRect;
    private final String scrollView;
    private final String rootViewInfo;
    private final int scrollingSide;
    private final String topPackage;
    private final String topActivity;
    private final boolean splittingMode;
    /**
     * Starts true and is not read from the Bundle; only setSupportScroll changes it.
     */
    private boolean supportScroll = true;
    private final boolean originAtBottom;
    private boolean atBottom;
    private int touchMoveDistance;
    private final Rect scrollableWindowRect;

    private ScrollParam(Bundle bundle) {
        this.distance = bundle.getInt("deltaDis");
        this.scrollableViewRect = new Rect(bundle.getInt("ViewLeft"), bundle.getInt("ViewTop"), bundle.getInt("ViewRight"), bundle.getInt("ViewBottom"));
        this.atBottom = bundle.getBoolean("isEnd");
        // Copied before any setAtBottom call, so it keeps the value the Bundle carried.
        this.originAtBottom = this.atBottom;
        // Sent as an int; only 1 counts as true, so 0, 2 or an absent key all give false.
        this.isLoadTime = bundle.getInt("isLoadTime") == 1;
        this.touchMoveDistance = bundle.getInt("moveDis");
        this.findNewScrollView = bundle.getBoolean("findNewScrollView");
        this.newWindowAdded = bundle.getBoolean("mNewWindowAdded");
        this.scrollView = bundle.getString("curScrollView");
        this.scrollCount = bundle.getInt("scrollCount");
        boolean modeFlag = bundle.getBoolean("isSplitMode");
        this.splittingMode = modeFlag;
        this.scrollingSide = bundle.getInt("scrollDirect");
        this.scrollableWindowRect = new Rect(bundle.getInt("windowLeft"), bundle.getInt("windowTop"), bundle.getInt("windowRight"), bundle.getInt("windowBottom"));
        this.rootViewInfo = bundle.getString("curView");
        // Parsed in both modes, but the result is only used when split mode is set.
        Pair component = splitComponent(this.rootViewInfo);
        // In split mode the top component comes from the root view info, otherwise from the shared state
        this.topPackage = modeFlag ? (String) component.first : RenneBexState.topPackage;
        this.topActivity = modeFlag ? (String) component.second : RenneBexState.topActivity;
    }

    // Expects exactly three "/"-separated parts and returns the first two
    private Pair splitComponent(String name) {
        Pair<String, String> defaultResult = new Pair<>("", "");
        if (TextUtils.isEmpty(name)) {
            return defaultResult;
        }
        // For example, "a/b/c" gives ("a", "b"). "a/b" gives ("", "") because it has two parts.
        // "a/b/" also gives ("", "") because String.split drops the trailing empty part.
        String[] parts = name.split("/");
        if (parts.length != 3) {
            return defaultResult;
        }
        return new Pair<>(parts[0], parts[1]);
    }

    public static ScrollParam fromBundle(Bundle extras) {
        if (extras == null) {
            return null;
        }
        return new ScrollParam(extras);
    }

    public boolean isAtBottom() {
        return this.atBottom;
    }

    public int getDistance() {
        return this.distance;
    }

    public boolean isLoadTime() {
        return this.isLoadTime;
    }

    public boolean isNewWindowAdded() {
        return this.newWindowAdded;
    }

    public boolean isOriginAtBottom() {
        return this.originAtBottom;
    }

    public int getScrollCount() {
        return this.scrollCount;
    }

    /**
     * With distance 300 and touchMoveDistance 120, a slow swipe returns 120 and any other swipe
     * returns 300.
     */
    public int pickDistance(boolean isSlowSwipe) {
        return isSlowSwipe ? this.touchMoveDistance : this.distance;
    }

    public String getScrollView() {
        return this.scrollView;
    }

    /**
     * Computed as bottom minus top, so top 200 and bottom 1800 give 1600.
     */
    public int getViewHeight() {
        return this.scrollableViewRect.height();
    }

    /**
     * Returns the object's own mutable Rect, so a caller that changes it also changes this
     * object's view bounds.
     */
    public Rect getViewRect() {
        return this.scrollableViewRect;
    }

    public int getScrollingSide() {
        return this.scrollingSide;
    }

    public String getTopActivity() {
        return this.topActivity;
    }

    public String getTopPackage() {
        return this.topPackage;
    }

    public int getTouchMoveDistance() {
        return this.touchMoveDistance;
    }

    public int getViewBottom() {
        return this.scrollableViewRect.bottom;
    }

    /**
     * Only a scrollDirect value of 1 gives true; every other value, including an absent key read
     * as 0, gives false.
     */
    public boolean isSideScrolling() {
        return this.scrollingSide == 1;
    }

    public boolean isSupportScroll() {
        return this.supportScroll;
    }

    /**
     * Changes only the current flag; isOriginAtBottom keeps reporting the value received from the
     * Bundle.
     */
    public void setAtBottom(boolean atBottom) {
        this.atBottom = atBottom;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names rather than the field names, so log searches must use
        // these labels.
        return "ScrollParam{mDistance=" + this.distance + ", mTouchMoveDistance=" + this.touchMoveDistance + ", mScrollableViewRect=" + this.scrollableViewRect + ", mAtBottom=" + this.atBottom + ", mIsLoadTime=" + this.isLoadTime + ", mFindNewScrollView=" + this.findNewScrollView + ", mNewWindowAdded=" + this.newWindowAdded + ", mOriginAtBottom=" + this.originAtBottom + ", mScrollView='" + this.scrollView + "', mSupportScroll=" + this.supportScroll + ", mScrollCount=" + this.scrollCount + ", mIsSplittingMode=" + this.splittingMode + ", mScrollingSide=" + this.scrollingSide + ", mScrollableWindowRect=" + this.scrollableWindowRect + ", mRootViewInfo='" + this.rootViewInfo + "', mTopPackage='" + this.topPackage + "', mTopActivity='" + this.topActivity + "'}";
    }

    public void setScrollCount(int count) {
        this.scrollCount = count;
    }

    public void setSupportScroll(boolean supported) {
        this.supportScroll = supported;
    }
}
