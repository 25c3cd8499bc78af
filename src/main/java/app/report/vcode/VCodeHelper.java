/*
 * Turns the privacy, debug and region states of a lazily built config into bits cleared from a
 * flag byte. Region limit clears 0x01, privacy clears 0x80 and debug clears 0x04. Because
 * identifierFlags is static and never set back, bits cleared by one call stay cleared for every
 * later call.
 */
package app.report.vcode;

import com.vivo.tipshelper.statistics.VCodeConfig;

public abstract class VCodeHelper {

    private static VCodeConfig config;

    /**
     * Starts with all eight low bits set; for example, clearing only the debug bit gives 0xff &
     * ~0x04 = 0xfb.
     */
    private static int identifierFlags = 0xff;

    /**
     * 获取对应的参数
     */
    public static int getIdentifierFlags() {
        VCodeIdentifier identifier = getConfig().getVCodeIdentifier();
        if (identifier != null) {
            //是否受地区限制
            if (identifier.isRegionLimited()) {
                identifierFlags &= ~(0x01);
            }
            //是否处于隐私模式
            if (identifier.isPrivacyMode()) {
                identifierFlags &= ~(0x80);
            }
            //是否处于调试模式
            if (identifier.isDebugMode()) {
                identifierFlags &= ~(0x04);
            }
        }
        return identifierFlags;
    }

    /**
     * 获取VCode收集参数配置
     */
    private static VCodeConfig getConfig() {
        if (config == null) {
            config = new VCodeConfig(new VCodeIdentifier() {
                @Override
                public boolean isPrivacyMode() {
                    return false;
                }

                @Override
                public boolean isDebugMode() {
                    return true;
                }

                @Override
                public boolean isRegionLimited() {
                    return false;
                }
            });
        }
        return config;
    }
}
