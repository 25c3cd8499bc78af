/*
 * Shows short text toasts through one static Toast, reused with new text and duration once
 * created.
 */
package com.vivo.smartshot.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastUtils {
    private static Toast sToast;

    public static void show(Context context, String text) {
        if (Looper.myLooper() == null) {
            // Gives a thread without a Looper one, so making the Toast does not fail there.
            Looper.prepare();
        }
        try {
            if (sToast != null) {
                sToast.setText(text);
                sToast.setDuration(Toast.LENGTH_SHORT);
            } else {
                sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }
            sToast.show();
        } catch (IllegalStateException e) {
            LogUtils2.errorTag("ToastUtils", "toast error :" + e);
        }
    }
}
