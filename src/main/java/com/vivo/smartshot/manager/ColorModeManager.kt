/*
 * Caches the display colour mode and whether P3 enhancement should apply, both as companion state.
 * initColorMode is synchronized. It reads the device's P3 capability and, only on capable devices,
 * the system colour mode setting, then stores whether enhancement is needed. The is-methods report
 * those cached values without reading settings again, so they only reflect the device after
 * initColorMode has run.
 */
package com.vivo.smartshot.manager

import android.content.Context
import android.provider.Settings
import com.vivo.smartshot.utils.LogUtils2
import app.config.DeviceConfig2

/**
 * 屏幕色彩模式管理类
 * 提供获取颜色模式和P3色域支持状态的接口
 */
abstract class ColorModeManager {
    companion object {
        private const val TAG = "ColorModeManager"

        // 色彩模式常量
        private val MODE_VIVID: Int = 1      // 鲜艳
        private val MODE_NATURAL: Int = 0    // 自然
        private val MODE_SOFT: Int = 2       // 柔和
        private val MODE_CUSTOM: Int = 3     // 自定义

        /**
         * On devices without P3 this stays at the natural default or its last read value, because
         * initColorMode reads it only on capable devices.
         */
        private var sCurrentMode: Int = MODE_NATURAL  // 默认为自然模式
        private var sSupportP3: Boolean = false             // 默认不支持P3色域

        /**
         * 是否处于鲜艳模式
         * @return true表示鲜艳模式，false表示其他模式
         */
        fun isVividMode(): Boolean {
            return sCurrentMode == MODE_VIVID
        }

        /**
         * 是否处于自然模式
         * @return true表示自然模式，false表示其他模式
         */
        fun isNaturalMode(): Boolean {
            return sCurrentMode == MODE_NATURAL
        }

        /**
         * 当前是否支持P3色域
         * @return true表示支持P3色域，false表示不支持
         */
        fun isSupportP3(): Boolean {
            return sSupportP3
        }

        /**
         * Public, so a caller can overwrite the value that initColorMode derived.
         */
        fun setSupportP3(support: Boolean) {
            sSupportP3 = support
        }

        /**
         * 读取当前色彩模式
         * @param context 上下文
         * @return 颜色模式值
         */
        fun readColorMode(context: Context): Int {
            // Falls back to natural mode when the setting has no value.
            return Settings.System.getInt(
                context.contentResolver,
                "vivo_display_color_mode_setting",
                MODE_NATURAL
            )
        }

        /**
         * 初始化颜色模式信息
         * @param context 应用上下文
         */
        @JvmStatic
        @Synchronized
        fun initColorMode(context: Context) {
            // 首先判断设备是否支持P3色域
            val deviceSupportP3 = DeviceConfig2.isDisplayP3Supported
            // Stays false on devices without P3, which forces sSupportP3 to false below. On a P3
            // device, custom mode (3) gives true and vivid mode (1) gives false.
            var needEnhance = false

            // 只有设备支持P3色域时才需要关注色彩模式
            if (deviceSupportP3) {
                // 获取当前色彩模式
                sCurrentMode = readColorMode(context)

                // 判断是否需要增强色域效果
                // 只有自然模式或自定义模式需要特殊增强
                needEnhance = sCurrentMode == MODE_NATURAL || sCurrentMode == MODE_CUSTOM
            }

            // 设置最终是否需要增强P3色域
            setSupportP3(DeviceConfig2.isDisplayP3Supported && needEnhance)

            LogUtils2.info(
                TAG,
                "initColorMode: sCurrentMode=$sCurrentMode, needP3=$needEnhance, sSupportP3=$sSupportP3"
            )
        }
    }
}
