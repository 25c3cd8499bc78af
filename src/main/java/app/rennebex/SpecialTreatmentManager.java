/*
 * Holds per-app and per-activity exceptions for the scrolling-capture logic and answers lookups
 * against them. initScenes sorts the config scenes on a worker thread. classifyScene puts each
 * scene into one list per treatment, storing its activity name, its package name or the whole
 * scene. The query methods then test a package or activity name against those lists and return a
 * flag, a delay, a ratio, a point or an adjusted rect. Every caller shares one instance from
 * getInstance. The static centerConfigUpdate flag decides whether a new config replaces the loaded
 * lists or is ignored once they hold data.
 */
package app.rennebex;

import log.ThreadPoolUtil;
import log.FensaBexLog;

import app.scroll.ScrollParam;
import rennebex.RenneBexState;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;

import com.vivo.smartshotsdk.rennebex.model.RenneBexConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The constructor is private, so getInstance is the only way in and every caller reads and fills
 * the same lists.
 */
public class SpecialTreatmentManager {

    /**
     * Created by the first initScenes call and reused afterwards, so later sorts run on the same
     * executor.
     */
    private ExecutorService executor = null;

    private ArrayList pendingScenes = new ArrayList();
    /**
     * Lists filled by classifyScene. Names ending in Activities hold activity names and names
     * ending in Packages hold package names. Names ending in Scenes hold the whole ConfigScene so
     * its numeric fields can be read at lookup time. A name added twice is stored twice, which
     * leaves contains checks unchanged.
     */
    private ArrayList foreScrollPackages = new ArrayList();
    private ArrayList unsupportedActivities = new ArrayList();
    private ArrayList unsupportedViewRectScenes = new ArrayList();
    private ArrayList gameSituationPackages = new ArrayList();
    private ArrayList delayBeforeCapturePackages = new ArrayList();
    private ArrayList delayBeforeCalculatePackages = new ArrayList();
    private ArrayList skipComparisonActivities = new ArrayList();
    /**
     * Read by isSkipComparison together with skipComparisonActivities; its entries are matched as
     * substrings of the activity name, not exactly.
     */
    private ArrayList sipComparisonPackages = new ArrayList();
    private ArrayList skipCompareEndActivities = new ArrayList();
    private ArrayList skipCompareEndPackages = new ArrayList();
    private ArrayList trustCompareEndActivities = new ArrayList();
    private ArrayList trustCompareEndPackages = new ArrayList();
    private ArrayList listViewEndActivities = new ArrayList();
    private ArrayList trustTouchIgnoreBottomActivities = new ArrayList();
    private ArrayList firstPageInaccurateActivities = new ArrayList();
    private ArrayList allowFlingActivities = new ArrayList();
    private ArrayList allowFlingPackages = new ArrayList();
    private ArrayList eliminateBackgroundActivities = new ArrayList();
    private ArrayList defaultNaviBarActivities = new ArrayList();
    private ArrayList delayBeforeRenneBexActivities = new ArrayList();
    private ArrayList oldStrategyScenes = new ArrayList();
    private ArrayList customizedScrollActivities = new ArrayList();
    private ArrayList plainTextActivities = new ArrayList();
    private ArrayList needKeepMoveActivities = new ArrayList();
    private ArrayList trustTouchActivities = new ArrayList();
    private ArrayList customDelayBeforeCaptureScenes = new ArrayList();
    private ArrayList customDelayBeforeCalculateScenes = new ArrayList();
    private ArrayList compareEndSkipHeightActivities = new ArrayList();
    private ArrayList playerAppActivities = new ArrayList();
    private ArrayList estimatedCoincidenceHeightScenes = new ArrayList();
    private ArrayList requiredScrollRatioScenes = new ArrayList();
    private ArrayList compareSkipRatioScenes = new ArrayList();
    private ArrayList compareSkipRatioPackageScenes = new ArrayList();
    private ArrayList modifyScrollableAreaScenes = new ArrayList();
    private ArrayList limitAreaScenes = new ArrayList();
    private final ArrayList limitAreaPackageScenes = new ArrayList();
    private ArrayList notSuitableScrollScenes = new ArrayList();
    private ArrayList scrollStartScenes = new ArrayList();
    private final ArrayList scrollStartPackageScenes = new ArrayList();
    private final ArrayList hasTopVideoScenes = new ArrayList();
    private final ArrayList slideValidScenes = new ArrayList();

    /**
     * Static and set from outside through setCenterConfigUpdate. While it is true, the next
     * initScenes task clears every list and reloads it instead of ignoring the new config.
     */
    private static boolean centerConfigUpdate = false;

    /**
     * Holder idiom: instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private abstract static class SingletonHolder {
        private static final SpecialTreatmentManager instance = new SpecialTreatmentManager();
    }

    private SpecialTreatmentManager() {
    }

    public static SpecialTreatmentManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Exact match on the package name; null or empty gives false without reading the list.
     */
    private boolean isDelayBeforeCapturePackage(String str) {
        return !TextUtils.isEmpty(str) && delayBeforeCapturePackages.contains(str);
    }

    /**
     * Has no effect on lists already loaded; it only changes what the next initScenes task does.
     */
    public static void setCenterConfigUpdate(boolean update) {
        centerConfigUpdate = update;
    }

    /**
     * Applies only the first of left, right, top, bottom whose parameter is not -1. Left and right
     * scale the screen width, top and bottom scale the height, and the other three edges keep
     * their current values. Example: screen 1080x2400, paramLeft -1, paramRight 0.8 gives
     * rect.right = 864, and top and bottom stay as they were even if set.
     */
    private void applyScaleToRect(RenneBexConfig.ConfigScene configScene, Rect rect, Point point) {
        float paramLeft = configScene.getParamLeft();
        float paramRight = configScene.getParamRight();
        float paramTop = configScene.getParamTop();
        float paramBottom = configScene.getParamBottom();
        if (paramLeft != -1.0f) {
            rect.left = (int) (point.x * configScene.getParamLeft());
            return;
        }
        if (paramRight != -1.0f) {
            rect.right = (int) (point.x * configScene.getParamRight());
            return;
        }
        if (paramTop != -1.0f) {
            rect.top = (int) (point.y * configScene.getParamTop());
        } else if (paramBottom != -1.0f) {
            rect.bottom = (int) (point.y * configScene.getParamBottom());
        }
    }

    /**
     * Routes one treatment token to its list. The token must match a case exactly, including the
     * spelling isSlideVaild; anything else only writes a debug log. A scene whose treatment string
     * carries several tokens ends up in several lists.
     */
    private void classifyScene(RenneBexConfig.ConfigScene configScene, String str) {
        switch (str) {
            case "firstPageInaccurate":
                firstPageInaccurateActivities.add(configScene.getActivityName());
                return;
            case "modifyScrollableArea":
                modifyScrollableAreaScenes.add(configScene);
                return;
            case "needKeepMove":
                needKeepMoveActivities.add(configScene.getActivityName());
                return;
            case "useOldStrategy":
                oldStrategyScenes.add(configScene);
                return;
            case "requiredScrollRatio":
                requiredScrollRatioScenes.add(configScene);
                return;
            case "isSlideVaild":
                slideValidScenes.add(configScene);
                return;
            case "foreScrollPackage":
                foreScrollPackages.add(configScene.getPackageName());
                return;
            case "hasTopVideo":
                hasTopVideoScenes.add(configScene);
                return;
            case "unsupported":
                unsupportedActivities.add(configScene.getActivityName());
                return;
            case "trustTouchIgnoreAtBottom":
                trustTouchIgnoreBottomActivities.add(configScene.getActivityName());
                return;
            case "skipCompareEnd":
                skipCompareEndActivities.add(configScene.getActivityName());
                return;
            case "limitAreaPackage":
                limitAreaPackageScenes.add(configScene);
                return;
            case "unSupportScrollableViewRect":
                unsupportedViewRectScenes.add(configScene);
                return;
            case "trustTouch":
                trustTouchActivities.add(configScene.getActivityName());
                return;
            case "delayBeforeRenneBex":
                delayBeforeRenneBexActivities.add(configScene.getActivityName());
                return;
            case "estimatedCoincidenceHeight":
                estimatedCoincidenceHeightScenes.add(configScene);
                return;
            case "customizeDelayBeforeCapture":
                customDelayBeforeCaptureScenes.add(configScene);
                return;
            case "skipComparison":
                skipComparisonActivities.add(configScene.getActivityName());
                return;
            case "notSuitableForScroll":
                notSuitableScrollScenes.add(configScene);
                return;
            case "compareSkipRatioPackage":
                compareSkipRatioPackageScenes.add(configScene);
                return;
            case "delayBeforeCalculate":
                delayBeforeCalculatePackages.add(configScene.getPackageName());
                return;
            case "limitArea":
                limitAreaScenes.add(configScene);
                return;
            case "skipCompareEndPackage":
                skipCompareEndPackages.add(configScene.getPackageName());
                return;
            // So getDelayBeforeCapture returns 300 for such a package unless a custom per-activity
            // capture delay matches first.
            case "isGameSituation":
                gameSituationPackages.add(configScene.getPackageName());
                // falls through: game packages also get the capture delay
            case "delayBeforeCapture":
                delayBeforeCapturePackages.add(configScene.getPackageName());
                return;
            case "trustCompareEndWhenTruePackage":
                trustCompareEndPackages.add(configScene.getPackageName());
                return;
            case "plainTextScene":
                plainTextActivities.add(configScene.getActivityName());
                return;
            case "useListviewFlagToJudgeEnd":
                listViewEndActivities.add(configScene.getActivityName());
                return;
            case "trustCompareEndWhenTrue":
                trustCompareEndActivities.add(configScene.getActivityName());
                return;
            case "playerApp":
                playerAppActivities.add(configScene.getActivityName());
                return;
            case "scrollStart":
                scrollStartScenes.add(configScene);
                return;
            case "scrollStartPackage":
                scrollStartPackageScenes.add(configScene);
                return;
            case "customizeDelayBeforeCalculate":
                customDelayBeforeCalculateScenes.add(configScene);
                return;
            case "sipComparisonPackage":
                sipComparisonPackages.add(configScene.getPackageName());
                return;
            case "eliminateBackground":
                eliminateBackgroundActivities.add(configScene.getActivityName());
                return;
            case "compareSkipRatio":
                compareSkipRatioScenes.add(configScene);
                return;
            case "compareEndSkipHeight":
                compareEndSkipHeightActivities.add(configScene.getActivityName());
                return;
            case "customizedScroll":
                customizedScrollActivities.add(configScene.getActivityName());
                return;
            case "useDefaultNaviBar":
                defaultNaviBarActivities.add(configScene.getActivityName());
                return;
            case "allowFlingPackage":
                allowFlingPackages.add(configScene.getPackageName());
                return;
            case "allowFling":
                allowFlingActivities.add(configScene.getActivityName());
                return;
            default:
                FensaBexLog.debug("SpecialTreatmentManager", "Data sort error");
        }
    }

    /**
     * Returns 50 for a null name. Otherwise it returns the delay of the last matching scene,
     * because the loop does not stop at a match, or -1 when none matches. -1 tells
     * getDelayBeforeCalculate to fall back to the package rule.
     */
    private long getCustomDelayBeforeCalculate(String str) {
        if (str == null) {
            return 50L;
        }
        long delayBeforeCalculate = -1;
        Iterator it = customDelayBeforeCalculateScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(str, configScene.getActivityName())) {
                delayBeforeCalculate = configScene.getDelayBeforeCalculate();
            }
        }
        return delayBeforeCalculate;
    }

    /**
     * Unlike the calculate variant, null and empty both give 50, and the first matching scene
     * wins.
     */
    private long getCustomDelayBeforeCapture(String str) {
        if (TextUtils.isEmpty(str)) {
            return 50L;
        }
        Iterator it = customDelayBeforeCaptureScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(str, configScene.getActivityName())) {
                return configScene.getDelayBeforeCapture();
            }
        }
        return -1L;
    }

    /**
     * True only when every treatment list is empty; pendingScenes is not part of the check. The
     * initScenes task uses this so a config is loaded on first use without needing
     * centerConfigUpdate.
     */
    private boolean isAllEmpty() {
        return foreScrollPackages.isEmpty() && unsupportedActivities.isEmpty() && unsupportedViewRectScenes.isEmpty()
                && gameSituationPackages.isEmpty() && delayBeforeCapturePackages.isEmpty() && delayBeforeCalculatePackages.isEmpty()
                && skipComparisonActivities.isEmpty() && sipComparisonPackages.isEmpty() && skipCompareEndActivities.isEmpty()
                && skipCompareEndPackages.isEmpty() && trustCompareEndActivities.isEmpty() && trustCompareEndPackages.isEmpty()
                && listViewEndActivities.isEmpty() && trustTouchIgnoreBottomActivities.isEmpty() && firstPageInaccurateActivities.isEmpty()
                && allowFlingActivities.isEmpty() && allowFlingPackages.isEmpty() && eliminateBackgroundActivities.isEmpty()
                && defaultNaviBarActivities.isEmpty() && delayBeforeRenneBexActivities.isEmpty() && oldStrategyScenes.isEmpty()
                && customizedScrollActivities.isEmpty() && plainTextActivities.isEmpty() && needKeepMoveActivities.isEmpty()
                && trustTouchActivities.isEmpty() && customDelayBeforeCaptureScenes.isEmpty() && customDelayBeforeCalculateScenes.isEmpty()
                && compareEndSkipHeightActivities.isEmpty() && playerAppActivities.isEmpty() && estimatedCoincidenceHeightScenes.isEmpty()
                && requiredScrollRatioScenes.isEmpty() && compareSkipRatioScenes.isEmpty() && compareSkipRatioPackageScenes.isEmpty()
                && modifyScrollableAreaScenes.isEmpty() && limitAreaScenes.isEmpty() && notSuitableScrollScenes.isEmpty()
                && scrollStartScenes.isEmpty() && hasTopVideoScenes.isEmpty() && slideValidScenes.isEmpty()
                && limitAreaPackageScenes.isEmpty() && scrollStartPackageScenes.isEmpty();
    }

    /**
     * Reverse of contains: true when any stored entry is a substring of str, so a stored package
     * name matches every activity name that includes it. Example: a stored "a.b" matches
     * "a.b.Main". str must be non-null; the callers here check it with isEmpty first.
     */
    private boolean matchesAnySubstring(String str, ArrayList arrayList) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            if (str.contains((String) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Player-app activities count only while RenneBexState.filterPlayerApp is set.
     */
    private boolean isPlayerAppActivity(String str) {
        return RenneBexState.filterPlayerApp && playerAppActivities.contains(str);
    }

    /**
     * Both must hold: a scene names the top activity, and the scroll view value contains that
     * scene's viewInfo.
     */
    boolean isUnsupportedView(ScrollParam scrollParam) {
        Iterator it = unsupportedViewRectScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(scrollParam.getTopActivity(), configScene.getActivityName())
                    && scrollParam.getScrollView().contains(configScene.getViewInfo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also rejects player-app activities, but only while RenneBexState.filterPlayerApp is set.
     */
    boolean isUnsupportedActivity(String str) {
        return !TextUtils.isEmpty(str) && (unsupportedActivities.contains(str) || isPlayerAppActivity(str));
    }

    /**
     * Edits the Rect from getViewRect in three passes. First, each matching modifyScrollableArea
     * scene replaces it with rates times screen size, and later matches overwrite earlier ones.
     * Then each matching limitArea scene moves one edge through applyScaleToRect. Last, each
     * limitAreaPackage scene whose package name occurs in activityName does the same. activityName
     * must be non-null for the last pass.
     */
    void applyCustomRects(ScrollParam param, Point screenPt, String activityName, boolean isPort) {
        Rect viewRect = param.getViewRect();
        Rect rect2 = new Rect(0, 0, screenPt.x, screenPt.y);
        Iterator it = modifyScrollableAreaScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(activityName, configScene.getActivityName())) {
                // The Land rates are read when isPort is true and the plain rates otherwise.
                // Example: screen 1080x2400 with a top rate of 0.1 and a bottom rate of 0.9 gives
                // top 240 and bottom 2160.
                if (isPort) {
                    rect2.top = (int) (screenPt.y * configScene.getTopLandRate());
                    rect2.bottom = (int) (screenPt.y * configScene.getBottomLandRate());
                    rect2.left = (int) (screenPt.x * configScene.getLeftLandRate());
                    rect2.right = (int) (screenPt.x * configScene.getRightLandRate());
                } else {
                    rect2.top = (int) (screenPt.y * configScene.getTopRate());
                    rect2.bottom = (int) (screenPt.y * configScene.getBottomRate());
                    rect2.left = (int) (screenPt.x * configScene.getLeftRate());
                    rect2.right = (int) (screenPt.x * configScene.getRightRate());
                }
                // All four edges are written before this, so the screen-sized start values in
                // rect2 never survive.
                viewRect.set(rect2);
            }
        }
        Iterator it2 = limitAreaScenes.iterator();
        while (it2.hasNext()) {
            RenneBexConfig.ConfigScene configScene2 = (RenneBexConfig.ConfigScene) it2.next();
            if (TextUtils.equals(activityName, configScene2.getActivityName())) {
                applyScaleToRect(configScene2, viewRect, screenPt);
            }
        }
        Iterator it3 = limitAreaPackageScenes.iterator();
        while (it3.hasNext()) {
            RenneBexConfig.ConfigScene configScene3 = (RenneBexConfig.ConfigScene) it3.next();
            if (activityName.contains(configScene3.getPackageName())) {
                applyScaleToRect(configScene3, viewRect, screenPt);
            }
        }
    }

    /**
     * Exact package match; null or empty gives false.
     */
    public boolean isForeScrollPackage(String str) {
        return !TextUtils.isEmpty(str) && foreScrollPackages.contains(str);
    }

    /**
     * Skip-comparison wins: an activity listed for both treatments is not eliminated.
     */
    boolean isEliminateBackground(String str) {
        return !TextUtils.isEmpty(str) && !isSkipComparison(str) && eliminateBackgroundActivities.contains(str);
    }

    /**
     * Returns false for every input; the argument is not read.
     */
    public boolean isSkipFlagEnabled(String str) {
        return false;
    }

    /**
     * Empties every list, including pendingScenes, but leaves centerConfigUpdate and the executor
     * unchanged.
     */
    public void clearAll() {
        pendingScenes.clear();
        foreScrollPackages.clear();
        unsupportedActivities.clear();
        unsupportedViewRectScenes.clear();
        gameSituationPackages.clear();
        delayBeforeCapturePackages.clear();
        delayBeforeCalculatePackages.clear();
        skipComparisonActivities.clear();
        sipComparisonPackages.clear();
        skipCompareEndActivities.clear();
        skipCompareEndPackages.clear();
        trustCompareEndActivities.clear();
        trustCompareEndPackages.clear();
        listViewEndActivities.clear();
        trustTouchIgnoreBottomActivities.clear();
        firstPageInaccurateActivities.clear();
        allowFlingActivities.clear();
        allowFlingPackages.clear();
        eliminateBackgroundActivities.clear();
        defaultNaviBarActivities.clear();
        delayBeforeRenneBexActivities.clear();
        oldStrategyScenes.clear();
        customizedScrollActivities.clear();
        plainTextActivities.clear();
        needKeepMoveActivities.clear();
        trustTouchActivities.clear();
        customDelayBeforeCaptureScenes.clear();
        customDelayBeforeCalculateScenes.clear();
        compareEndSkipHeightActivities.clear();
        playerAppActivities.clear();
        estimatedCoincidenceHeightScenes.clear();
        requiredScrollRatioScenes.clear();
        compareSkipRatioScenes.clear();
        compareSkipRatioPackageScenes.clear();
        modifyScrollableAreaScenes.clear();
        limitAreaScenes.clear();
        notSuitableScrollScenes.clear();
        scrollStartScenes.clear();
        hasTopVideoScenes.clear();
        slideValidScenes.clear();
        limitAreaPackageScenes.clear();
        scrollStartPackageScenes.clear();
    }

    /**
     * Only activityName is checked; packageName is not read.
     */
    public boolean isCustomizedScroll(String packageName, String activityName) {
        return !TextUtils.isEmpty(activityName) && customizedScrollActivities.contains(activityName);
    }

    /**
     * Both package and activity must match exactly, and only the first matching scene decides. If
     * that scene's label equals the literal checked here, viewInfo must also be non-empty and
     * contain the scene's viewInfo. Any other label returns true at once.
     */
    public boolean isUseOldStrategy(String packageName, String activityName, String viewInfo) {
        Iterator it = oldStrategyScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(packageName, configScene.getPackageName()) && TextUtils.equals(activityName, configScene.getActivityName())) {
                if ("QQ".equals(configScene.getScene())) {
                    return !TextUtils.isEmpty(viewInfo) && viewInfo.contains(configScene.getViewInfo());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Exact activity match, or any stored package name occurring inside the activity string.
     */
    boolean isSkipCompareEnd(String str) {
        return !TextUtils.isEmpty(str) && (skipCompareEndActivities.contains(str) || matchesAnySubstring(str, skipCompareEndPackages));
    }

    boolean isSkipComparison(String str) {
        return !TextUtils.isEmpty(str) && (skipComparisonActivities.contains(str) || matchesAnySubstring(str, sipComparisonPackages));
    }

    boolean isTrustCompareEnd(String str) {
        return !TextUtils.isEmpty(str) && (trustCompareEndActivities.contains(str) || matchesAnySubstring(str, trustCompareEndPackages));
    }

    boolean isTrustTouchIgnoreAtBottom(String str) {
        return !TextUtils.isEmpty(str) && trustTouchIgnoreBottomActivities.contains(str);
    }

    boolean isTrustTouch(String str) {
        return !TextUtils.isEmpty(str) && trustTouchActivities.contains(str);
    }

    public boolean isDefaultNaviBar(String str) {
        return !TextUtils.isEmpty(str) && defaultNaviBarActivities.contains(str);
    }

    boolean isAllowFling(String str) {
        return !TextUtils.isEmpty(str) && (allowFlingActivities.contains(str) || matchesAnySubstring(str, allowFlingPackages));
    }

    /**
     * Fixed 23% of screen height for listed activities. Example: 2400 px tall gives (int)(2400 *
     * 0.23) = 552; an unlisted activity gives 0.
     */
    int getCompareEndSkipHeight(String str, Point screenPt) {
        return compareEndSkipHeightActivities.contains(str) ? (int) (screenPt.y * 0.23d) : 0;
    }

    /**
     * A pair of (-1, -1) means no override. An activity match wins over any package match.
     * Activity scenes give the Land pair when isPort is true, while package scenes always give the
     * plain pair.
     */
    Pair getCompareSkipRatio(String str, boolean isPort) {
        Pair pair = new Pair(Float.valueOf(-1.0f), Float.valueOf(-1.0f));
        if (TextUtils.isEmpty(str)) {
            return pair;
        }
        Iterator it = compareSkipRatioScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(str, configScene.getActivityName())) {
                return isPort ? new Pair(Float.valueOf(configScene.getPairFirstLand()), Float.valueOf(configScene.getPairSecondLand())) : new Pair(Float.valueOf(configScene.getPairFirst()), Float.valueOf(configScene.getPairSecond()));
            }
        }
        Iterator it2 = compareSkipRatioPackageScenes.iterator();
        while (it2.hasNext()) {
            RenneBexConfig.ConfigScene configScene2 = (RenneBexConfig.ConfigScene) it2.next();
            if (str.contains(configScene2.getPackageName())) {
                return new Pair(Float.valueOf(configScene2.getPairFirst()), Float.valueOf(configScene2.getPairSecond()));
            }
        }
        return pair;
    }

    /**
     * A custom per-activity delay comes first; otherwise a listed package gives 600 and anything
     * else 50. A null activity already yields 50 from the custom lookup, so the package list is
     * not consulted then.
     */
    public long getDelayBeforeCalculate(String packageName, String activityName) {
        long customDelayBeforeCalculate = getCustomDelayBeforeCalculate(activityName);
        if (customDelayBeforeCalculate != -1) {
            return customDelayBeforeCalculate;
        }
        return !TextUtils.isEmpty(packageName) && delayBeforeCalculatePackages.contains(packageName) ? 600L : 50L;
    }

    /**
     * Same order as the calculate delay: custom activity value, else 300 for a capture-delay
     * package (game packages included), else 50. A null or empty activity returns 50 directly and
     * skips the package check.
     */
    public long getDelayBeforeCapture(String packageName, String activityName) {
        long customDelayBeforeCapture = getCustomDelayBeforeCapture(activityName);
        if (customDelayBeforeCapture != -1) {
            return customDelayBeforeCapture;
        }
        return isDelayBeforeCapturePackage(packageName) ? 300L : 50L;
    }

    /**
     * Screen height times the last matching scene's coincidence height, or -1 when nothing
     * matches. Example: a ratio of 0.1 on a 2400 px screen gives 240.
     */
    int getEstimatedCoincidenceHeight(String str, Point screenPt) {
        if (estimatedCoincidenceHeightScenes.isEmpty()) {
            return -1;
        }
        int estimatedCoincidenceHeight = -1;
        for (RenneBexConfig.ConfigScene configScene : (ArrayList<RenneBexConfig.ConfigScene>) estimatedCoincidenceHeightScenes) {
            if (TextUtils.equals(str, configScene.getActivityName())) {
                estimatedCoincidenceHeight = (int) (screenPt.y * configScene.getCoincidenceHeight());
            }
        }
        return estimatedCoincidenceHeight;
    }

    /**
     * Always logs and returns 0; neither argument is read.
     */
    int getRequiredScrollDistance(String str, boolean isPort) {
        FensaBexLog.debug("SpecialTreatmentManager", "getRequiredScrollDistance: " + 0);
        return 0;
    }

    /**
     * Default is 0.3 when isPort is true and 0.5 otherwise. The last matching scene whose ratio is
     * not -1 overrides it.
     */
    float getRequiredScrollRatio(String str, boolean isPort) {
        float requiredRatio = isPort ? 0.3f : 0.5f;
        Iterator it = requiredScrollRatioScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(str, configScene.getActivityName())) {
                float requiredRatio2 = configScene.getRequiredRatio();
                if (requiredRatio2 != -1.0f) {
                    requiredRatio = requiredRatio2;
                }
            }
        }
        FensaBexLog.debug("SpecialTreatmentManager", "requiredRatio: " + requiredRatio);
        return requiredRatio;
    }

    /**
     * Only x is configured: screen width times xRate, with y always -1. Activity scenes are
     * checked before package-substring scenes, and (-1, -1) means no start point. Example: xRate
     * 0.5 on a 1080 px wide screen gives (540, -1).
     */
    public Point getScrollStartPoint(String str, Point screenPt) {
        if (str == null) {
            return new Point(-1, -1);
        }
        for (RenneBexConfig.ConfigScene configScene : (ArrayList<RenneBexConfig.ConfigScene>) scrollStartScenes) {
            if (TextUtils.equals(str, configScene.getActivityName())) {
                return new Point((int) (screenPt.x * configScene.getxRate()), -1);
            }
        }
        for (RenneBexConfig.ConfigScene configScene2 : (ArrayList<RenneBexConfig.ConfigScene>) scrollStartPackageScenes) {
            if (str.contains(configScene2.getPackageName())) {
                return new Point((int) (screenPt.x * configScene2.getxRate()), -1);
            }
        }
        return new Point(-1, -1);
    }

    /**
     * Only activityName is checked; packageName is not read.
     */
    public boolean isPlainTextScene(String packageName, String activityName) {
        return !TextUtils.isEmpty(activityName) && plainTextActivities.contains(activityName);
    }

    /**
     * Matches on the top activity alone; the scene's viewInfo is not read.
     */
    public boolean hasTopVideo(ScrollParam scrollParam) {
        Iterator it = hasTopVideoScenes.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(scrollParam.getTopActivity(), ((RenneBexConfig.ConfigScene) it.next()).getActivityName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as initScenes, so a new config is still dropped unless the lists are empty or
     * centerConfigUpdate is set.
     */
    public void updateConfig(List scenes) { initScenes(scenes); }

    /**
     * Returns at once and sorts later on the executor, so lookups made right after the call may
     * still see the old lists. Null input is ignored. When the lists already hold data and
     * centerConfigUpdate is false, the new scenes are dropped.
     */
    public void initScenes(final List scenes) {
        if (scenes == null) {
            return;
        }
        if (executor == null) {
            executor = ThreadPoolUtil.getFixedThreadPool(executor);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read once at the start of the task, before any list is cleared or filled.
                boolean isAllEmptyValue = isAllEmpty();
                if (isAllEmptyValue || centerConfigUpdate) {
                    FensaBexLog.debug("SpecialTreatmentManager", "initSpecialSceneData : isAllEmpty:" + isAllEmptyValue + "   isCenterConfigUpdate:" + centerConfigUpdate);
                    if (centerConfigUpdate) {
                        // Clearing first makes the new config replace the old one instead of
                        // appending to it.
                        clearAll();
                    }
                    for (RenneBexConfig.ConfigScene configScene : (List<RenneBexConfig.ConfigScene>) scenes) {
                        String treatmentMethod = configScene.getTreatmentMethod();
                        if (!TextUtils.isEmpty(treatmentMethod)) {
                            String trimmed = treatmentMethod.trim();
                            if (!TextUtils.isEmpty(trimmed)) {
                                try {
                                    // A treatment string may carry several tokens joined by '-'.
                                    // Example: "unsupported-trustTouch" puts the activity into
                                    // both unsupportedActivities and trustTouchActivities.
                                    for (String str : trimmed.split("-")) {
                                        try {
                                            classifyScene(configScene, str);
                                        } catch (NumberFormatException e) {
                                            FensaBexLog.error("SpecialTreatmentManager", "data error" + e);
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    FensaBexLog.error("SpecialTreatmentManager", "data error" + e);
                                } finally {
                                    // Runs after each scene whose treatment string is not blank,
                                    // so the flag is false from the first such scene on. It stays
                                    // true if no scene carries a treatment.
                                    centerConfigUpdate = false;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Exact activity match; null or empty gives false.
     */
    boolean isFirstPageInaccurate(String str) {
        return !TextUtils.isEmpty(str) && firstPageInaccurateActivities.contains(str);
    }

    /**
     * Exact package match. Packages here were also added to delayBeforeCapturePackages by
     * classifyScene.
     */
    boolean isGameSituation(String str) {
        return !TextUtils.isEmpty(str) && gameSituationPackages.contains(str);
    }

    /**
     * Same test as isUnsupportedView, run against the not-suitable list: the top activity and the
     * view info must both match.
     */
    public boolean isNotSuitableForScroll(ScrollParam scrollParam) {
        Iterator it = notSuitableScrollScenes.iterator();
        while (it.hasNext()) {
            RenneBexConfig.ConfigScene configScene = (RenneBexConfig.ConfigScene) it.next();
            if (TextUtils.equals(scrollParam.getTopActivity(), configScene.getActivityName())
                    && scrollParam.getScrollView().contains(configScene.getViewInfo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inverted result: true unless the top package appears in the slide list, so listing a package
     * makes sliding invalid for it.
     */
    public boolean isSlideValid(ScrollParam scrollParam) {
        Iterator it = slideValidScenes.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(scrollParam.getTopPackage(), ((RenneBexConfig.ConfigScene) it.next()).getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
