/*
 * Accessibility service that finds the main scrollable area of the active window. Once connected
 * it publishes itself in the static instance. getScrollViewRect resets the search state and walks
 * the root node depth-first through traverseNodes. The walk enters only nodes that are on screen
 * and large enough, stops at the first scroll match on each branch, and gives up after 100 visits.
 * updateScrollRect keeps the candidate whose smaller height, of screen and parent bounds, is the
 * largest. Screen size is read from MultiWindowManager metrics in onCreate, and accessibility
 * events are ignored.
 */
package com.vivo.smartshot.ui.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.smartshot.utils.MultiWindowManager;
import com.vivo.smartshot.utils.LogUtils2;

public class RenneBexService extends AccessibilityService {
    /**
     * Set in onServiceConnected and cleared in onDestroy, so it is null while the service is not
     * connected.
     */
    public static RenneBexService instance;
    public static Object lock = new Object();
    /**
     * Read once in onCreate; every size and on-screen test is measured against these two values.
     */
    private int realScreenHeight;
    private int realScreenWidth;
    /**
     * Ranking key of the current best rect: the smaller of its screen and parent heights.
     */
    private int scrollViewMinHeight;
    /**
     * Counts the visits in one search, null children included; getScrollViewRect resets it to 0.
     */
    private int nodeCount;
    private Context appContext;
    private static SparseArray<Rect> screenBoundsCache;
    private static SparseArray<Rect> parentBoundsCache;
    private static Rect scrollViewRect;

    public RenneBexService() {
        screenBoundsCache = new SparseArray<Rect>();
        parentBoundsCache = new SparseArray<Rect>();
        scrollViewRect = new Rect();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nodeCount = 0;
        appContext = getApplicationContext();
        DisplayMetrics mDisplayMetrics = MultiWindowManager.getInstance(appContext).getMetrics2();
        realScreenHeight = mDisplayMetrics.heightPixels;
        realScreenWidth = mDisplayMetrics.widthPixels;
        LogUtils2.log("RenneBexService", "mRealScreenHeightPixels=" + realScreenHeight
                + "mRealScreenWidthPixels=" + realScreenWidth);
    }
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    public static RenneBexService getInstance() {
        if (instance == null) {
            LogUtils2.log("RenneBexService", " getInstance sInstance is null");
        }
        return instance;
    }

    /**
     * The count rises before the null check, so null children also use up the limit; the 101st
     * visit returns at once.
     */
    private void traverseNodes(AccessibilityNodeInfo nodeinfo) {
        nodeCount++;
        if (nodeinfo == null) {
            LogUtils2.log("RenneBexService", "nodeinfo is null");
            return;
        } else if (nodeCount > 100) {
            LogUtils2.log("RenneBexService", "too many nodes, just return!");
            return;
        }
        Rect rect = new Rect();
        // A match ends the descent on this branch, so scroll views nested inside it are never
        // examined.
        if (isScrollableNode(nodeinfo)) {
            updateScrollRect(nodeinfo);
            return;
        } else if (isOnScreen(nodeinfo) && isScrollViewSized(nodeinfo)) {
            int childCount = nodeinfo.getChildCount();
            for (int i = 0; i < childCount; i++) {
                traverseNodes(nodeinfo.getChild(i));
            }
        }
    }

    public Rect getScrollViewRect() {
        // May be null when there is no active window; traverseNodes then only logs, and the empty
        // rect is returned.
        AccessibilityNodeInfo node = getRootInActiveWindow();
        nodeCount = 0;
        // A fresh empty rect makes updateScrollRect accept the first match without comparing it.
        scrollViewRect = new Rect();
        scrollViewMinHeight = 0;
        traverseNodes(node);
        return scrollViewRect;
    }

    /**
     * A node matches in one of two ways: it is scrollable, passes both geometry tests and its
     * class name lacks ViewPager; or it passes the geometry tests and its class name contains
     * ListView, scrollable or not.
     */
    private boolean isScrollableNode(AccessibilityNodeInfo nodeinfo) {
        boolean result =  nodeinfo != null && nodeinfo.isScrollable() && isOnScreen(nodeinfo)
                && isScrollViewSized(nodeinfo) && (nodeinfo.getClassName() == null
                || !nodeinfo.getClassName().toString().contains("ViewPager"));

        return result || (isOnScreen(nodeinfo) && isScrollViewSized(nodeinfo) && nodeinfo.getClassName() != null
                && nodeinfo.getClassName().toString().contains("ListView"));
    }

    private boolean isScrollViewSized(AccessibilityNodeInfo nodeinfo) {
        boolean result = false;
        if (nodeinfo == null) {
            return result;
        }
        Rect boundsInScreen = new Rect();
        nodeinfo.getBoundsInScreen(boundsInScreen);
        // For a 1080x2340 screen, a node needs height of at least 585 and width of at least 270,
        // must cross x = 540 (left at most 540, right at least 540), and must be taller than 100.
        result = (boundsInScreen.height() >= realScreenHeight/4) && (boundsInScreen.width() >= realScreenWidth/4)
                && (boundsInScreen.left <= realScreenWidth/2) && (boundsInScreen.right >= realScreenWidth/2)
                && (boundsInScreen.height() > 100);
        return result;
    }

    private boolean isOnScreen(AccessibilityNodeInfo nodeinfo) {
        boolean result = false;
        if (nodeinfo == null) {
            return result;
        }
        Rect boundsInScreen = new Rect();
        nodeinfo.getBoundsInScreen(boundsInScreen);
        // The bounds must be non-empty and lie wholly inside the screen; a node partly pushed
        // above the top (top < 0) fails.
        if ((boundsInScreen.top >= 0) && (boundsInScreen.top < realScreenHeight) && (boundsInScreen.bottom > boundsInScreen.top)
                && (boundsInScreen.bottom <= realScreenHeight) &&
                (boundsInScreen.left >= 0) && (boundsInScreen.left < realScreenWidth)
                && (boundsInScreen.right > boundsInScreen.left) && (boundsInScreen.right <= realScreenWidth)) {
            result = true;
        }
        return result;
    }

    private void updateScrollRect(AccessibilityNodeInfo nodeinfo) {
        if (nodeinfo == null) {
            return;
        }

        Rect newScrollViewRectInScreen = new Rect();
        Rect newScrollViewRectInParent = new Rect();

        nodeinfo.getBoundsInScreen(newScrollViewRectInScreen);
        int newScrollViewHeightInScreen = newScrollViewRectInScreen.height();
        nodeinfo.getBoundsInParent(newScrollViewRectInParent);
        int newScrollViewHeightInParent = newScrollViewRectInParent.height();
        // Candidates are ranked by the smaller of the two heights.
        int miniHeight = newScrollViewHeightInScreen <= newScrollViewHeightInParent ?
                newScrollViewHeightInScreen : newScrollViewHeightInParent;
        // Geometry tests demand height over 100, so an empty stored rect can only mean that no
        // candidate has been found yet.
        if (scrollViewRect.isEmpty()) {
            scrollViewRect = newScrollViewRectInScreen;
            scrollViewMinHeight = miniHeight;
            return;
        } else {
            LogUtils2.log("RenneBexService", "new scroll rect boundsInScreen height=" + newScrollViewHeightInScreen
                    + ", new scroll rect boundsInScreen width = " + newScrollViewRectInScreen.width()
                    + " new scroll rect boundsInParent height=" + newScrollViewHeightInParent
                    + ", new scroll rect boundsInParent width = " + newScrollViewRectInParent.width()
                    + ", miniHeight = " + miniHeight + ", mScrollViewRect height = " + scrollViewRect.height()
                    + ", mScrollViewMinHeight = " + scrollViewMinHeight
                    + ",  mScrollViewRect width = " + scrollViewRect.width());
        }
        // Only a strictly larger height wins, so on a tie the first node found depth-first stays;
        // a stored 800 gives way to 1200, but a later 1200 does not replace it.
        if (scrollViewMinHeight < miniHeight) {
            scrollViewRect = newScrollViewRectInScreen;
            scrollViewMinHeight = miniHeight;
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static reference, so getInstance returns null afterwards.
        instance = null;
    }

    @Override
    protected void onServiceConnected() {
        LogUtils2.log("RenneBexService", "onServiceConnected");
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.log("RenneBexService", "onUnbind");
        return super.onUnbind(intent);
    }
}
