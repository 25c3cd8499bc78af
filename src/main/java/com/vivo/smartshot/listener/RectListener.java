/*
 * Callback receiving a changed rectangle as an android.graphics.Rect.
 */
package com.vivo.smartshot.listener;

import android.graphics.Rect;

public interface RectListener {
    void onRectChanged(Rect rect);
}
