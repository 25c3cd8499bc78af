package com.vivo.smartshotsdk.rennebex.model;

import java.util.List;

import app.json.c_2;

/**
 * Versioned list of per-scene scroll-shot tuning entries. The getters return the stored references
 * themselves, so callers that change the list change this config.
 */
public final class RenneBexConfig {

    /**
     * May be null. No empty-list default is provided here.
     */
    @c_2("config")
    private List<ConfigScene> configScene;

    /**
     * Boxed, so it can be null. Unboxing without a check would throw NullPointerException.
     */
    @c_2("version")
    private Integer version;

    public List<ConfigScene> getConfig() {
        return configScene;
    }

    public Integer getVersion() {
        return version;
    }

    public void setConfig(List<ConfigScene> configScene) {
        this.configScene = configScene;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * One tuning entry, identified by packageName and activityName, with its delays, rates and
     * comparison flags. Primitive fields read 0 or false when unset. The Boolean fields stay null,
     * and callers must handle null separately from false.
     */
    public static class ConfigScene {
        @c_2("coincidenceHeight")
        private float coincidenceHeight;

        // Delay time before getting scroll info
        @c_2("delayBeforeCalculate")
        private int delayBeforeCalculate;

        // Delay time before capture a screen shot
        @c_2("delayBeforeCapture")
        private int delayBeforeCapture;

        // Application's package name
        @c_2("packageName")
        private String packageName;

        // Current page's activity name
        @c_2("activityName")
        private String activityName;

        // Application's Scene type
        @c_2("scene")
        private String scene;

        @c_2("viewInfo")
        private String viewInfo;

        @c_2("xRate")
        private float xRate;

        @c_2("requiredRatio")
        private float requiredRatio;

        @c_2("topRate")
        private float topRate;

        @c_2("bottomRate")
        private float bottomRate;

        @c_2("leftRate")
        private float leftRate;

        @c_2("rightRate")
        private float rightRate;

        /**
         * Each edge rate has a Land counterpart (topRate with topLandRate, and so on), and
         * pairFirst and pairSecond follow the same pattern. Keep each pair together when adding or
         * renaming fields.
         */
        @c_2("topLandRate")
        private float topLandRate;

        @c_2("bottomLandRate")
        private float bottomLandRate;

        @c_2("leftLandRate")
        private float leftLandRate;

        @c_2("rightLandRate")
        private float rightLandRate;

        @c_2("pairFirst")
        private float pairFirst;

        @c_2("pairFirstLand")
        private float pairFirstLand;

        @c_2("pairSecond")
        private float pairSecond;

        @c_2("pairSecondLand")
        private float pairSecondLand;

        /**
         * Free-form string with no validation in this class. Whatever reads it must handle null
         * and unknown values.
         */
        @c_2("treatmentMethod")
        private String treatmentMethod;

        @c_2("paramTop")
        private float paramTop;

        @c_2("paramBottom")
        private float paramBottom;

        @c_2("paramLeft")
        private float paramLeft;

        @c_2("paramRight")
        private float paramRight;

        // 是否跳过比较头部、尾部
        @c_2("skip_comparison")
        private Boolean skipComparison;

        /**
         * Separate from skipComparison, so each of the two flags can be null, true or false
         * independently.
         */
        @c_2("skip_comparison_end")
        private Boolean skipComparisonEnd;

        // 是否使用老拼接的匹配策略
        @c_2("use_old_strategy")
        private Boolean useOldStrategy;

        /**
         * Plain accessors with no validation or copying. Setters accept any value, including null
         * strings and negative numbers.
         */
        public String getActivityName() {
            return activityName;
        }

        public float getBottomLandRate() {
            return bottomLandRate;
        }

        public float getBottomRate() {
            return bottomRate;
        }

        public float getCoincidenceHeight() {
            return coincidenceHeight;
        }

        public int getDelayBeforeCalculate() {
            return delayBeforeCalculate;
        }

        public int getDelayBeforeCapture() {
            return delayBeforeCapture;
        }

        public float getLeftLandRate() {
            return leftLandRate;
        }

        public float getLeftRate() {
            return leftRate;
        }

        public String getPackageName() {
            return packageName;
        }

        public float getPairFirst() {
            return pairFirst;
        }

        public float getPairFirstLand() {
            return pairFirstLand;
        }

        public float getPairSecond() {
            return pairSecond;
        }

        public float getPairSecondLand() {
            return pairSecondLand;
        }

        public float getParamBottom() {
            return paramBottom;
        }

        public float getParamLeft() {
            return paramLeft;
        }

        public float getParamRight() {
            return paramRight;
        }

        public float getParamTop() {
            return paramTop;
        }

        public float getRequiredRatio() {
            return requiredRatio;
        }

        public float getRightLandRate() {
            return rightLandRate;
        }

        public float getRightRate() {
            return rightRate;
        }

        public String getScene() {
            return scene;
        }

        public Boolean getSkipComparison() {
            return skipComparison;
        }

        public Boolean getSkipComparisonEnd() {
            return skipComparisonEnd;
        }

        public float getTopLandRate() {
            return topLandRate;
        }

        public float getTopRate() {
            return topRate;
        }

        public String getTreatmentMethod() {
            return treatmentMethod;
        }

        public Boolean getUseOldStrategy() {
            return useOldStrategy;
        }

        public String getViewInfo() {
            return viewInfo;
        }

        public float getxRate() {
            return xRate;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public void setBottomLandRate(float bottomLandRate) {
            this.bottomLandRate = bottomLandRate;
        }

        public void setBottomRate(float bottomRate) {
            this.bottomRate = bottomRate;
        }

        public void setCoincidenceHeight(float coincidenceHeight) {
            this.coincidenceHeight = coincidenceHeight;
        }

        public void setDelayBeforeCalculate(int delayBeforeCalculate) {
            this.delayBeforeCalculate = delayBeforeCalculate;
        }

        public void setDelayBeforeCapture(int delayBeforeCapture) {
            this.delayBeforeCapture = delayBeforeCapture;
        }

        public void setLeftLandRate(float leftLandRate) {
            this.leftLandRate = leftLandRate;
        }

        public void setLeftRate(float leftRate) {
            this.leftRate = leftRate;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPairFirst(float pairFirst) {
            this.pairFirst = pairFirst;
        }

        public void setPairFirstLand(float pairFirstLand) {
            this.pairFirstLand = pairFirstLand;
        }

        public void setPairSecond(float pairSecond) {
            this.pairSecond = pairSecond;
        }

        public void setPairSecondLand(float pairSecondLand) {
            this.pairSecondLand = pairSecondLand;
        }

        public void setParamBottom(float paramBottom) {
            this.paramBottom = paramBottom;
        }

        public void setParamLeft(float paramLeft) {
            this.paramLeft = paramLeft;
        }

        public void setParamRight(float paramRight) {
            this.paramRight = paramRight;
        }

        public void setParamTop(float paramTop) {
            this.paramTop = paramTop;
        }

        public void setRequiredRatio(float requiredRatio) {
            this.requiredRatio = requiredRatio;
        }

        public void setRightLandRate(float rightLandRate) {
            this.rightLandRate = rightLandRate;
        }

        public void setRightRate(float rightRate) {
            this.rightRate = rightRate;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        public void setSkipComparison(Boolean skipComparison) {
            this.skipComparison = skipComparison;
        }

        public void setSkipComparisonEnd(Boolean skipComparisonEnd) {
            this.skipComparisonEnd = skipComparisonEnd;
        }

        public void setTopLandRate(float topLandRate) {
            this.topLandRate = topLandRate;
        }

        public void setTopRate(float topRate) {
            this.topRate = topRate;
        }

        public void setTreatmentMethod(String treatmentMethod) {
            this.treatmentMethod = treatmentMethod;
        }

        public void setUseOldStrategy(Boolean useOldStrategy) {
            this.useOldStrategy = useOldStrategy;
        }

        public void setViewInfo(String viewInfo) {
            this.viewInfo = viewInfo;
        }

        public void setxRate(float xRate) {
            this.xRate = xRate;
        }
    }
}
