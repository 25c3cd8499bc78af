/*
 * Holds scroll-screenshot tuning that Gson reads from JSON using the SerializedName keys: a
 * version number plus a list of per-scene entries. Each entry names a package, an activity and a
 * scene, and carries delays, edge rates, pair values, param values and comparison flags. The
 * classes only store values, and the code that calls the getters decides what they mean. Primitive
 * fields stay 0 when their key is missing, while the String, Integer, List and Boolean fields stay
 * null, so readers must tell the two cases apart.
 */
package com.vivo.smartshotsdk.rennebex.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Root object of the JSON document. The list sits under the key config although the Java field is
 * named configScene, so the accessors follow the key name.
 */
public final class RenneBexConfig {

    /**
     * Null when the JSON has no config array, while an empty array gives an empty list, so code
     * that iterates it must handle both cases.
     */
    @SerializedName("config")
    private List<ConfigScene> configScene;

    /**
     * Boxed, so an absent version can be told apart from an explicit 0.
     */
    @SerializedName("version")
    private Integer version;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * config.
     */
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
     * One entry of the config array. It is declared static so Gson can build it without an
     * enclosing RenneBexConfig instance. Each field maps to the JSON key in its annotation, so
     * renaming a field is harmless but changing a key stops existing data from parsing into it.
     */
    public static class ConfigScene {
        /**
         * Float fields such as this one default to 0 when their key is absent, and readers cannot
         * tell that from a configured 0.
         */
        @SerializedName("coincidenceHeight")
        private float coincidenceHeight;

        // Delay time before getting scroll info
        @SerializedName("delayBeforeCalculate")
        private int delayBeforeCalculate;

        // Delay time before capture a screen shot
        @SerializedName("delayBeforeCapture")
        private int delayBeforeCapture;

        // Application's package name
        @SerializedName("packageName")
        private String packageName;

        // Current page's activity name
        @SerializedName("activityName")
        private String activityName;

        // Application's Scene type
        @SerializedName("scene")
        private String scene;

        /**
         * Stored as a plain String and null when the key is absent.
         */
        @SerializedName("viewInfo")
        private String viewInfo;

        /**
         * Its accessors are spelled getxRate and setxRate with a lowercase x, so anything that
         * looks them up by name must use that spelling.
         */
        @SerializedName("xRate")
        private float xRate;

        @SerializedName("requiredRatio")
        private float requiredRatio;

        /**
         * The four edge rates that follow each have a Land counterpart under a separate key, so
         * all eight values are configured independently.
         */
        @SerializedName("topRate")
        private float topRate;

        @SerializedName("bottomRate")
        private float bottomRate;

        @SerializedName("leftRate")
        private float leftRate;

        @SerializedName("rightRate")
        private float rightRate;

        @SerializedName("topLandRate")
        private float topLandRate;

        @SerializedName("bottomLandRate")
        private float bottomLandRate;

        @SerializedName("leftLandRate")
        private float leftLandRate;

        @SerializedName("rightLandRate")
        private float rightLandRate;

        /**
         * pairFirst and pairSecond also each have a Land counterpart that is read from its own
         * key.
         */
        @SerializedName("pairFirst")
        private float pairFirst;

        @SerializedName("pairFirstLand")
        private float pairFirstLand;

        @SerializedName("pairSecond")
        private float pairSecond;

        @SerializedName("pairSecondLand")
        private float pairSecondLand;

        /**
         * Free-form String that is null when the entry has no treatmentMethod key.
         */
        @SerializedName("treatmentMethod")
        private String treatmentMethod;

        /**
         * The four param values share the float default of 0 when their keys are absent.
         */
        @SerializedName("paramTop")
        private float paramTop;

        @SerializedName("paramBottom")
        private float paramBottom;

        @SerializedName("paramLeft")
        private float paramLeft;

        @SerializedName("paramRight")
        private float paramRight;

        // 是否跳过比较头部、尾部
        @SerializedName("skip_comparison")
        private Boolean skipComparison;

        /**
         * Boxed like skipComparison, so null means the key was absent rather than false. The
         * snake_case keys must stay exactly as written to match the JSON.
         */
        @SerializedName("skip_comparison_end")
        private Boolean skipComparisonEnd;

        // 是否使用老拼接的匹配策略
        @SerializedName("use_old_strategy")
        private Boolean useOldStrategy;

        /**
         * The accessors below return fields as stored, with no validation and no defaults applied.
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

        /**
         * May return null, and unboxing it straight into a boolean throws NullPointerException, so
         * compare against Boolean.TRUE or check for null first.
         */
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

        /**
         * Null when use_old_strategy is absent, like the other Boolean flags.
         */
        public Boolean getUseOldStrategy() {
            return useOldStrategy;
        }

        public String getViewInfo() {
            return viewInfo;
        }

        public float getxRate() {
            return xRate;
        }

        /**
         * Setters assign directly with no range or null checks, so values set here replace
         * whatever the JSON supplied.
         */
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
