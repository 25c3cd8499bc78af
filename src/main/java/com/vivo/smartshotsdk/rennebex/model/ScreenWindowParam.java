/*
 * Describes the windows on screen for a long screenshot: whether split mode is on, whether the
 * left and right windows can scroll, the splitter x position, and each side's top package and
 * activity. The set overloads fill different combinations of flags and fields. setSceneInfo stores
 * two view-info strings and parses package and activity out of each. Because setSceneInfo reads
 * mSplittingMode to fill the right side, the split flag must be set before calling it, otherwise
 * the right side gets RenneBexState defaults.
 */
package com.vivo.smartshotsdk.rennebex.model;

import android.text.TextUtils;
import android.util.Pair;

import rennebex.RenneBexState;

public final class ScreenWindowParam {

    private boolean  mSplittingMode         = false;
    private boolean  mIsLeftCanScroll       = false;    // 左侧窗口是否可滚动
    private boolean  mIsRightCanScroll      = false;    // 右侧窗口是否可滚动
    /**
     * Stays 0 unless the four-argument set or setSplitterX assigns it.
     */
    private int      mSplitterX;
    /**
     * The four package and activity fields remain null until setSceneInfo runs, since no set
     * overload fills them.
     */
    private String   mLeftTopPackage;
    private String   mLeftTopActivity;
    private String   mRightTopPackage;
    private String   mRightTopActivity;
    private String   mRootViewInfo;
    private String   mNextViewInfo;

    /**
     * Changes only the three flags, leaving the splitter position and scene info as they were.
     */
    public void set(boolean isSplit, boolean rootCanScroll, boolean nextCanScroll){
        mSplittingMode = isSplit;
        mIsLeftCanScroll = rootCanScroll;
        mIsRightCanScroll = nextCanScroll;
    }

    public ScreenWindowParam(boolean isSplit, boolean rootCanScroll, boolean nextCanScroll) {
        mSplittingMode = isSplit;
        mIsLeftCanScroll = rootCanScroll;
        mIsRightCanScroll = nextCanScroll;
    }

    public void set(boolean isSplit, boolean rootCanScroll, boolean nextCanScroll, int splitX){
        mSplittingMode = isSplit;
        mIsLeftCanScroll = rootCanScroll;
        mIsRightCanScroll = nextCanScroll;
        mSplitterX = splitX;
    }

    /**
     * Stores the view-info strings but, unlike setSceneInfo, does not parse package and activity
     * from them, so those getters keep their earlier values.
     */
    public void set(boolean isSplit, boolean rootCanScroll, boolean nextCanScroll, String rootView, String nexView){
        mSplittingMode = isSplit;
        mIsLeftCanScroll = rootCanScroll;
        mIsRightCanScroll = nextCanScroll;
        mRootViewInfo = rootView;
        mNextViewInfo = nexView;
    }

    // view info has the form "package/activity/..."; anything else yields empty strings
    private Pair<String,String> dumpSceneByView(String viewInfo) {
        // Missing or malformed info yields empty strings rather than null, so callers can store
        // the pair fields without checks.
        Pair<String,String> result = new Pair<>("","");
        if (TextUtils.isEmpty(viewInfo)){
            return result;
        }

        // Exactly three parts are required: "a/b/c" gives (a, b), while "a/b" or "a/b/c/d" give
        // empty strings. Because split drops trailing empty parts, "a/b/" also gives empty
        // strings.
        String[] parts = viewInfo.split("/");
        if (parts.length!=3){
            return result;
        }
        return new Pair<>(parts[0], parts[1]);
    }

    public String getLeftTopActivity() {
        return mLeftTopActivity;
    }

    public String getLeftTopPackage() {
        return mLeftTopPackage;
    }

    public String getNextViewInfo() {
        return mNextViewInfo;
    }

    public String getRightTopActivity() {
        return mRightTopActivity;
    }

    public String getRightTopPackage() {
        return mRightTopPackage;
    }

    public String getRootViewInfo() {
        return mRootViewInfo;
    }

    public int getSplitterX() {
        return mSplitterX;
    }

    public boolean isLeftCanScroll() {
        return mIsLeftCanScroll;
    }

    public boolean isRightCanScroll() {
        return mIsRightCanScroll;
    }

    public boolean isSplittingMode() {
        return mSplittingMode;
    }

    public void setLeftCanScroll(boolean leftCanScroll) {
        mIsLeftCanScroll = leftCanScroll;
    }

    public void setRightCanScroll(boolean rightCanScroll) {
        mIsRightCanScroll = rightCanScroll;
    }

    public void setSceneInfo(String rootView, String nextView) {
        mRootViewInfo = rootView;
        mNextViewInfo = nextView;
        
        // get topPackage from root view
        Pair<String,String> sceneInfo = dumpSceneByView(rootView);
        mLeftTopPackage = sceneInfo.first;
        mLeftTopActivity = sceneInfo.second;

        // The right side is parsed even outside split mode, but the result is used only when
        // splitting.
        sceneInfo = dumpSceneByView(mNextViewInfo);
        mRightTopPackage = mSplittingMode ? sceneInfo.first : RenneBexState.DEFAULT_PACKAGE;
        mRightTopActivity = mSplittingMode ? sceneInfo.second : RenneBexState.DEFAULT_ACTIVITY;
    }

    public void setSplitterX(int splitterX) {
        mSplitterX = splitterX;
    }

    public void setSplittingMode(boolean splittingMode) {
        mSplittingMode = splittingMode;
    }

    public ScreenWindowParam(){}

    @Override
    public String toString() {
        return "ScreenWindowParam{" +
                "mSplittingMode=" + mSplittingMode +
                ", mIsLeftCanScroll=" + mIsLeftCanScroll +
                ", mIsRightCanScroll=" + mIsRightCanScroll +
                ", mSplitterX=" + mSplitterX +
                ", mLeftTopPackage='" + mLeftTopPackage + '\'' +
                ", mLeftTopActivity='" + mLeftTopActivity + '\'' +
                ", mRightTopPackage='" + mRightTopPackage + '\'' +
                ", mRightTopActivity='" + mRightTopActivity + '\'' +
                '}';
    }
}
