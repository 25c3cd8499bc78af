// Stand-in for com.vivo.widget.hover.app.HoverFragmentActivity of the vendor pointer hover-effect library
// (absent here): a FragmentActivity whose window content carries a HoverEffect, fed with the pointer
// (mouse, stylus) hover and touch events of the window. Only the members the code calls are here.
package com.vivo.widget.hover.app;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.core.MultiShadowHelper;

public class HoverFragmentActivity extends FragmentActivity {
    private HoverEffect hoverEffect;

    public HoverEffect getHoverEffect() {
        if (hoverEffect == null) {
            ViewGroup content = findViewById(android.R.id.content);
            hoverEffect = new HoverEffect(content);
            hoverEffect.setHoverEventHelper(new MultiShadowHelper(this));
            hoverEffect.updateEffectState();
        }
        return hoverEffect;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (hoverEffect != null && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            MotionEvent local = toContent(event);
            hoverEffect.dispatchHoverEvent(local);
            local.recycle();
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (hoverEffect != null && event.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            MotionEvent local = toContent(event);
            hoverEffect.dispatchTouchEvent(local);
            local.recycle();
        }
        return super.dispatchTouchEvent(event);
    }

    /** A copy of a window event in the coordinates of the content view. */
    private MotionEvent toContent(MotionEvent event) {
        int[] location = new int[2];
        findViewById(android.R.id.content).getLocationInWindow(location);
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-location[0], -location[1]);
        return local;
    }

    @Override
    protected void onDestroy() {
        if (hoverEffect != null) {
            hoverEffect.destroyEffect();
        }
        super.onDestroy();
    }
}
