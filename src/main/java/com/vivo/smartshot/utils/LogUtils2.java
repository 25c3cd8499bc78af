/*
 * Level-named static helpers over VLog. Every public method either checks its message with
 * StringUtils.isNullOrBlank and then calls VLog at one fixed level, or forwards to such a method.
 * The many short aliases add no behaviour of their own.
 */
package com.vivo.smartshot.utils;

import android.text.TextUtils;

import app.config.DeviceConfig2;
import vivo.util.VLog;

/**
 * Static logging helpers that drop null or blank messages before they reach VLog, so callers need
 * not check. The *Tag variants log under "TAG/type", for example "FensaBex/PkgUtils".
 */
public abstract class LogUtils2 {
    /**
     * Chosen once, at class load. TextUtils.equals also accepts a null appName without throwing,
     * which gives "ScreenShot".
     */
    private static final String  TAG = TextUtils.equals("fensabex", DeviceConfig2.appName)? "FensaBex": "ScreenShot";

    public static void debug(String debug){
        if (StringUtils.isNullOrBlank(debug)) {
            return;
        }
        VLog.d(TAG,debug);
    }

    public static void debugTag(String type, String debug){
        if (StringUtils.isNullOrBlank(debug)) {
            return;
        }
        // A null type is not rejected: string concatenation puts the text null after the slash.
        VLog.d(TAG + "/" + type,debug);
    }

    public static void error(String error){
        if (StringUtils.isNullOrBlank(error)) {
            return;
        }
        VLog.e(TAG,error);
    }

    public static void errorTag(String type, String error){
        if (StringUtils.isNullOrBlank(error)) {
            return;
        }
        VLog.e(TAG + "/" + type,error);
    }

    /**
     * The tag here is the plain TAG and the type argument is not read. The throwable goes to VLog
     * with the message, so its stack trace is logged at error level.
     */
    public static void errorWithThrowable(String type, String error, Throwable throwable){
        if (StringUtils.isNullOrBlank(error)) {
            return;
        }
        VLog.e(TAG,error, throwable);
    }

    public static void info(String info){
        if (StringUtils.isNullOrBlank(info)) {
            return;
        }
        VLog.i(TAG,info);
    }

    public static void infoTag(String type, String info){
        if (StringUtils.isNullOrBlank(info)) {
            return;
        }
        VLog.i(TAG + "/" + type,info);
    }

    /**
     * Despite its name, this takes a type and logs under "TAG/type" at verbose level. The untagged
     * verbose form is trace, further down.
     */
    public static void verbose(String type, String verbose){
        if (StringUtils.isNullOrBlank(verbose)) {
            return;
        }
        VLog.v(TAG + "/" + type,verbose);
    }

    public static void warn(String warn) {
        if (StringUtils.isNullOrBlank(warn)) {
            return;
        }
        VLog.w(TAG, warn);
    }

    public static void warnTag(String type , String warn) {
        if (StringUtils.isNullOrBlank(warn)) {
            return;
        }
        VLog.w(TAG + "/" + type, warn);
    }

    /**
     * Like errorWithThrowable, this logs under the plain TAG and ignores type, passing the
     * throwable to VLog at warn level.
     */
    public static void warnWithThrowable(String type , String warn, Throwable throwable) {
        if (StringUtils.isNullOrBlank(warn)) {
            return;
        }
        VLog.w(TAG , warn, throwable);
    }

    /*
     * The forms below are the ones callers use. Each (tag, msg) form logs under "TAG/tag" like the
     * *Tag variants; each (msg) form logs under TAG. b, g and log are debug; j is error.
     */
    public static void debug(String tag, String msg) {
        debugTag(tag, msg);
    }

    public static void info(String tag, String msg) {
        infoTag(tag, msg);
    }

    public static void error(String tag, String msg) {
        errorTag(tag, msg);
    }

    public static void warn(String tag, String msg) {
        warnTag(tag, msg);
    }

    public static void d(String tag, String msg) {
        debugTag(tag, msg);
    }

    public static void i(String tag, String msg) {
        infoTag(tag, msg);
    }

    public static void e(String tag, String msg) {
        errorTag(tag, msg);
    }

    public static void w(String tag, String msg) {
        warnTag(tag, msg);
    }

    public static void log(String tag, String msg) {
        debugTag(tag, msg);
    }

    public static void b(String tag, String msg) {
        debugTag(tag, msg);
    }

    public static void g(String tag, String msg) {
        debugTag(tag, msg);
    }

    public static void j(String tag, String msg) {
        errorTag(tag, msg);
    }

    public static void logError(String tag, String msg) {
        errorTag(tag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        errorTag(tag, msg);
    }

    /**
     * Java picks between these one-argument aliases and the two-argument forms above purely by
     * argument count.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void w(String msg) {
        warn(msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    /**
     * Does its own blank check instead of forwarding, and logs at verbose level under the plain
     * TAG.
     */
    public static void trace(String msg) {
        if (StringUtils.isNullOrBlank(msg)) {
            return;
        }
        VLog.v(TAG, msg);
    }
}
