/*
 * Supplies the privacy, debug and region-limit states that VCodeHelper reads.
 */
package app.report.vcode;

public interface VCodeIdentifier {
    /**
     * 是否处于隐私模式
     */
    boolean isPrivacyMode();

    /**
     * 是否处于调试模式
     */
    boolean isDebugMode();

    /**
     * 是否处于地区限制
     */
    boolean isRegionLimited();
}
