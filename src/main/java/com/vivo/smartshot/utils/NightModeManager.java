/*
 * Supplies the color matrix and per-color transform for night mode rendering, and sets a
 * setNightMode level on canvases and views through reflection. The constructor first probes
 * NightModeController for a level-duration method to decide whether variable-level dark mode is
 * supported, then loads the system dim matrix, falling back to local matrices. With that support,
 * getDarkModeMatrix builds a matrix whose offsets follow the user's night mode level setting;
 * without it the fixed dim matrix is used. An observer can be registered on the night-mode-used
 * setting.
 */
package com.vivo.smartshot.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import vivo.app.nightmode.NightModeController;

public class NightModeManager {
    private static final String TAG = "VivoNightModeMgr";
    /**
     * Looked up from the first canvas passed in and reused for every later canvas; if lookup fails
     * it stays null and is tried again on the next call.
     */
    private static Method nightModeMethod;
    private static NightModeManager instance;
    private ColorMatrix darkModeMatrix;
    private NightModeObserver observer;
    private boolean infiniteDarkMode = false;
    /**
     * Scales red, green and blue by 0.9 and leaves alpha unchanged; normalMatrix below is the
     * identity.
     */
    private static final ColorMatrix dimMatrix = new ColorMatrix(new float[]{0.9f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.9f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    private static final ColorMatrix normalMatrix = new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});

    /**
     * Sends level 0 to the canvas, the same value clearViewNightMode sends to views.
     */
    public static void resetNightMode(Canvas canvas) {
        if (canvas == null) {
            LogUtils2.debug(TAG, "canvas null!");
        } else {
            setNightMode(canvas, 0);
        }
    }

    private float computeDimValue(Context context) {
        int currentLevel = getNightModeLevel(context);
        LogUtils2.debug(TAG, "currentLevel: " + currentLevel);
        // Maps level 0 to 150 and level 99 to 127.5; level 44 gives 150 - 22.5 * 44 / 99 = 140.
        return 150.0f - (22.5f * ((float)currentLevel) / 99.0f);
    }

    private int getNightModeLevel(Context context) {
        int level;
        try {
            // This overload throws when the setting is absent, and the catch turns that into level
            // 0.
            level = Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_level");
        } catch (Exception e) {
            level = 0;
            LogUtils2.warn(TAG, "get vivo_nightmode_level:  " + e);
        }
        return level;
    }

    public static NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    private static void initSetNightModeMethod(Canvas canvas) {
        if (nightModeMethod == null) {
            try {
                // getMethod finds only public methods, inherited ones included, that take a single
                // int.
                nightModeMethod = canvas.getClass().getMethod("setNightMode", Integer.TYPE);
            } catch (Exception e) {
                LogUtils2.error(TAG, "initCanvasSetNightModeMethod e = " + e);
            }
        }
    }

    /**
     * Looks the method up on every call; lookup or invocation failures are logged and swallowed,
     * so callers get no signal.
     */
    private static void invokeReflect(Object obj, String methodName, Class[] parameterTypes, Object[] args) {
        if (obj == null) {
            LogUtils2.warn(TAG, "Unexpected error receiver is null!");
            return;
        }
        Method meth;
        try {
            meth = obj.getClass().getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            LogUtils2.warn(TAG, "Unexpected error while finding method " + e.toString());
            return;
        }
        try {
            meth.invoke(obj, args);
        } catch (Exception e) {
            LogUtils2.warn(TAG, "Unexpected error while invoking " + e.toString());
        }
    }

    private void loadDarkModeMatrix() {
        try {
            Class<?> clazz = Class.forName("vivo.app.nightmode.NightModeUtils");
            Field field = clazz.getField("DIM_MATRIX");
            // Reads the public static DIM_MATRIX; on any failure the fallback below depends on
            // infiniteDarkMode.
            darkModeMatrix = (ColorMatrix) field.get(clazz);
        } catch (Exception e) {
            LogUtils2.warn(TAG, "getDarkModeColorMatrix:" + e);
            // Identity when variable-level support exists, since getDarkModeMatrix then writes the
            // offsets itself; the fixed dim matrix otherwise.
            darkModeMatrix = this.infiniteDarkMode ? normalMatrix : dimMatrix;
        }
    }

    private boolean retrieveSupportInfiniteDarkMode() {
        boolean ret = false;
        try {
            Method[] methods = NightModeController.class.getDeclaredMethods();
            int length = methods.length;
            for (int i = 0; i < length; i += 1) {
                Method method = methods[i];
                // Matches any declared method whose name is contained in the string
                // getNightModeLevelDuration and that returns int or Integer; a match marks
                // variable-level dark mode as supported.
                if ("getNightModeLevelDuration".contains(method.getName()) && (method.getReturnType() == Integer.TYPE || method.getReturnType() == Integer.class)) {
                    ret = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils2.warn(TAG, "retrieveSupportInfiniteDarkMode:" + e);
        }
        return ret;
    }

    public static void setNightMode(Canvas canvas, int value) {
        if (canvas == null) {
            LogUtils2.debug(TAG, "canvas null!");
        } else {
            try {
                initSetNightModeMethod(canvas);
                if (nightModeMethod != null) {
                    nightModeMethod.invoke(canvas, value);
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "setNightMode e = " + e);
            }
        }
    }

    private void setViewNightMode(View view, int value) {
        if (view == null) {
            LogUtils2.warn(TAG, "view is null");
        } else {
            invokeReflect(view, "setNightMode", new Class[]{Integer.TYPE}, new Object[]{value});
        }
    }

    private NightModeManager() {
        // Must run before loadDarkModeMatrix, whose fallback reads this flag.
        this.infiniteDarkMode = retrieveSupportInfiniteDarkMode();
        LogUtils2.debug(TAG, "mInfiniteDarkMode: " + this.infiniteDarkMode);
        loadDarkModeMatrix();
    }

    public void clearViewNightMode(View view) {
        setViewNightMode(view, 0);
    }

    /**
     * Without variable-level support the fixed dim matrix is returned; otherwise entries 4, 9 and
     * 14, the red, green and blue offsets, are overwritten with the level-derived value and set
     * into a new matrix.
     */
    public ColorMatrix getDarkModeMatrix(Context context) {
        if (!this.infiniteDarkMode) {
            return dimMatrix;
        }
        ColorMatrix matrix = new ColorMatrix();
        float[] colorMatrix = this.darkModeMatrix.getArray();
        float dimValue = computeDimValue(context);
        colorMatrix[14] = dimValue;
        colorMatrix[9] = dimValue;
        colorMatrix[4] = dimValue;
        matrix.set(colorMatrix);
        return matrix;
    }

    /**
     * Applies the 4 by 5 matrix by hand: each output channel is its row's dot product with r, g,
     * b, a plus the row's fifth entry. With dimMatrix a red of 200 becomes 180 and alpha is kept.
     * The color comes back unchanged when no matrix was loaded or the array is not 20 long.
     */
    public int applyDarkMode(Context context, int color) {
        if (this.darkModeMatrix == null) {
            return color;
        }
        float r = (float) Color.red(color);
        float g = (float) Color.green(color);
        float b = (float) Color.blue(color);
        float a = (float) Color.alpha(color);
        float[] m = this.darkModeMatrix.getArray();
        if (m.length != 20) {
            return color;
        }
        float abr = ((m[15] * r) + (m[16] * g)) + (m[17] * b);
        return Color.argb((int) (((m[18] * a) + abr) + m[19]), (int) (((((m[0] * r) + (m[1] * g)) + (m[2] * b)) + (m[3] * a)) + m[4]), (int) (((((m[5] * r) + (m[6] * g)) + (m[7] * b)) + (m[8] * a)) + m[9]), (int) (((((m[10] * r) + (m[11] * g)) + (m[12] * b)) + (m[13] * a)) + m[14]));
    }

    public int getNightModeUsed(Context context) {
        // Returns -2 when the setting is missing; only the value 1 counts as night mode in use.
        return Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", -2);
    }

    public boolean isSystemNightModeOnly(Context context) {
        // True only when night mode is on and variable-level support is absent.
        return !this.infiniteDarkMode && isNightModeUsed(context);
    }

    public boolean isNightModeUsed(Context context) {
        return 1 == getNightModeUsed(context);
    }

    public boolean isNightMode(Context context) {
        return isNightModeUsed(context);
    }

    public void registerNightModeObserver(Context context, Looper looper, String type) {
        // One observer is shared across registrations; each call updates its type and registers it
        // again on the night-mode-used setting, descendant URIs included.
        if (this.observer == null) {
            this.observer = new NightModeObserver(new Handler(looper));
        }
        this.observer.setType(type);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), true, this.observer);
    }

    public void unregisterNightModeObserver(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Skipped when no observer was ever created or the resolver is null.
        if (!(this.observer == null || contentResolver == null)) {
            contentResolver.unregisterContentObserver(this.observer);
        }
    }
}
