/*
 * Sends scroll-capture commands and settings to the system screenshot manager, entirely through
 * reflection. Each public method, directly or through a private variant, loads the manager
 * interface by name, looks up one method by name and parameter types, takes the target from
 * getManager and invokes it. getManager prefers the static manager field and otherwise asks
 * WindowManagerGlobal's window manager service for its foreground screenshot manager on every
 * call, so no lookup is cached. Failures inside the reflective block are logged and become false
 * or a silent no-op rather than being thrown.
 */
package com.vivo.smartshotsdk.rennebex.utils;

import android.view.IWindowManager;

import java.lang.reflect.Method;

import rennebex.RenneBexState;
import log.FensaBexLog;
import vivo.app.vivoscreenshot.IVivoScreenshotClient;

/**
 * 发送命令工具类
 */
public abstract class CommandUtil {

    /**
     * The vendor scroll-screenshot manager when one is set directly (a host without the vendor
     * window manager); otherwise it is looked up on each call.
     */
    public static Object manager;

    /**
     * The window manager service from WindowManagerGlobal, then its foreground screenshot manager.
     */
    private static Object getManager() throws Exception {
        // Because the field takes priority, setting it redirects every command. method1 is static,
        // so the class passed as the receiver is ignored, and method2 is then called on the
        // returned service.
        if (manager != null) {
            return manager;
        }
        Class cls2 = Class.forName("android.view.WindowManagerGlobal");
        Method method1 = cls2.getMethod("getWindowManagerService");
        Method method2 = IWindowManager.class.getMethod("getForegroundAppScreeshotManager");
        Object obj1 = method1.invoke(cls2);
        return method2.invoke(obj1);
    }

    /**
     * 绑定客户端到系统截屏服务
     * @param iVivoScreenshotClient 客服端binder
     * @param pid 进程id
     */
    public static boolean bindConnection(IVivoScreenshotClient iVivoScreenshotClient, int pid) {
        // A null client returns false before any reflection is attempted.
        if (iVivoScreenshotClient == null) {
            return false;
        }
        //反射调用
        FensaBexLog.info("CommandUtil", "bindConnection2: Start sending client callback.");
        //通过反射获取到bindConnection方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");

            Method method3 = cls1.getMethod("bindConnection", IVivoScreenshotClient.class, int.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            // The manager's reply is returned. A null reply throws on unboxing inside the try, so
            // it also ends in false.
            Boolean supportAiLongshot = (Boolean) method3.invoke(obj2, iVivoScreenshotClient, pid);
            return supportAiLongshot;
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "bindConnection: Error occurred, e=" + e + ".");
            return false;
        }
    }

    public static boolean sendCommand(int command, boolean sync) {
        // Six specific command codes also log the current scroll purpose; every code, listed or
        // not, is then forwarded unchanged.
        if ((command == 2) || (command == 3) || (command == 10) || (command == 11) || (command == 18) || (command == 19)) {
            FensaBexLog.info("CommandUtil", "sendCommand: Scroll purpose is " + RenneBexState.scrollPurpose);
        }
        return sendCommandReflect(command, sync);
    }

    /**
     * 发送命令到后台截屏服务
     */
    private static boolean sendCommandReflect(int command, boolean sync) {
        FensaBexLog.info("CommandUtil", "sendCommand2: command=" + command + ".");
        //通过反射获取到longScreenShot方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("longScreenShot", int.class, boolean.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            // The manager's boolean is returned as is, while a failed lookup, call or unboxing
            // returns false.
            Boolean supportAiLongshot = (Boolean) method3.invoke(obj2, command, sync);
            return supportAiLongshot;
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "sendCommand2: Error occurred, e=" + e + ".");
        }
        return false;
    }

    /**
     * 设置驱动强制发送滑动距离;
     */
    public static void setForceMoveParam(int forceMoveDis, float duration) {
        setForceMoveParamReflect(forceMoveDis, duration);
    }

    /**
     * 设置驱动强制发送滑动距离反向调用
     */
    private static void setForceMoveParamReflect(int forceMoveDis, float duration) {
        // The method is void and errors are only logged, so callers cannot tell whether the
        // distance and duration reached the manager.
        FensaBexLog.info("CommandUtil", "setForceMoveParam2: moveDistance = " + forceMoveDis + ".");
        //通过反射获取到setForceMoveDis方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setForceMoveDis", int.class, float.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, forceMoveDis, duration);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setForceMoveParam2: Error occurred, e=" + e + ".");
        }
    }

    /**
     * 设置是否保持触摸起始位置Y
     */
    public static void setKeepTouchStartY(boolean enable) {
        setKeepTouchStartYReflect(enable);
    }

    /**
     * 设置是否保持触摸起始位置Y反向调用
     */
    private static void setKeepTouchStartYReflect(boolean enable) {
        FensaBexLog.info("CommandUtil", "setKeepTouchStartY2: enabled." + enable);
        //通过反射获取到setKeepTouchStartY方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setKeepTouchStartY", boolean.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, enable);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setKeepTouchStartY2: Error occurred, e=" + e + ".");
        }
    }

    /**
     * 设置滑动起始位置
     * @param startPosX X轴坐标
     * @param StartPosY Y轴坐标
     */
    public static void setScrollStartPosition(int startPosX, int StartPosY) {
        FensaBexLog.info("CommandUtil", "setScrollStartPosition: x=" + startPosX + ", y=" + StartPosY + ".");
        //X,Y坐标都为负时不调用API
        setScrollStartPositionReflect(startPosX, StartPosY);
    }

    /**
     * 设置滑动起始位置反向调用
     * @param startPosX X轴坐标
     * @param StartPosY Y轴坐标
     */
    private static void setScrollStartPositionReflect(int startPosX, int StartPosY) {
        // Only the case where both coordinates are negative is dropped; (-1, 500) still reaches
        // the manager with x = -1.
        if ((startPosX < 0) && (StartPosY < 0)) {
            return;
        }
        FensaBexLog.info("CommandUtil", "setScrollStartPosition2: x=" + startPosX + ", y=" + StartPosY + ".");
        //通过反射获取到setForceStartPos方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setForceStartPos", int.class, int.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, startPosX, StartPosY);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setScrollStartPosition2: Error occurred, e=" + e + ".");
        }
    }

    /**
     * 设置滑动时是否停止屏幕绘制
     */
    public static void setStopDrawEnabled(boolean enable) {
        setStopDrawEnabledReflect(enable);
    }

    /**
     * 滑动时屏幕绘制控制反向调用
     */
    private static void setStopDrawEnabledReflect(boolean enable) {
        FensaBexLog.info("CommandUtil", "setStopDrawEnabled2: enabled:" + enable);
        //通过反射获取到setStopDrawEnable方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setStopDrawEnable", boolean.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, enable);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setStopDrawEnabled2: Error occurred, e=" + e + ".");
        }
    }

    /**
     * 设置驱动本次回调等待时间
     */
    public static void setWaitTimeForCallBack(long time) {
        setWaitTimeForCallBackReflect(time);
    }

    /**
     * 设置驱动本次回调等待时间的反向调用
     */
    private static void setWaitTimeForCallBackReflect(long time) {
        // The delay value is passed through unchanged, with no range check, and failures are only
        // logged.
        FensaBexLog.info("CommandUtil", "setWaitTimeForCallBack2: delay = " + time);
        //通过反射获取到setWaitTimeForCallBack方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setWaitTimeForCallBack", long.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, time);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setWaitTimeForCallBack2: Error occurred, e=" + e + ".");
        }
    }

    /**
     * 设置是否支持左右滑动
     */
    public static void setXOffsetEnable(boolean enable) {
        FensaBexLog.info("CommandUtil", "setXOffsetEnable: enabled." + enable);
        setXOffsetEnableReflect(enable);
    }

    /**
     * 设置是否支持左右滑动反向调用
     */
    private static void setXOffsetEnableReflect(boolean enable) {
        // The value is logged once here and once by the public caller.
        FensaBexLog.info("CommandUtil", "setXOffsetEnable2: enabled." + enable);
        //通过反射获取到setXOffsetEnable方法
        try {
            Class cls1 = Class.forName("vivo.app.vivoscreenshot.IVivoScreenshotManager");
            Method method3 = cls1.getMethod("setXOffsetEnable", boolean.class);
            Object obj2 = getManager();
            method3.setAccessible(true);
            method3.invoke(obj2, enable);
        } catch (Exception e) {
            FensaBexLog.error("CommandUtil", "setXOffsetEnable: Error occurred, e=" + e + ".");
        }
    }
}
