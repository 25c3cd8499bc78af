/*
 * Reports true only when skipCheck is false, the process runs as the system user, and the process
 * name equals the package name.
 */
package com.vivo.smartshot.utils

import android.app.ActivityThread
import android.os.Process

// 用于验证是否为系统主进程。
class SystemProcessCheck constructor(private val skipCheck: Boolean) {

    /***
     * @return {@code true} 当且仅当确认正处于系统主进程中才会返回 true。
     */
    fun isSystemProcess(): Boolean {
        return !skipCheck
                && Process.myUserHandle().isSystem
                && ActivityThread.currentProcessName() == ActivityThread.currentPackageName()
    }
}
