/*
 * Turns over-scroll on or off through ScrollCompat. When turning it on, it checks by reflection
 * whether a platform HorizontalScrollView or ScrollView still lacks its private edge-glow object.
 * If so, the view is reset by disabling over-scroll, forcing mode 0 and enabling again. The
 * looked-up fields and any lookup failure are cached in static fields shared by all calls.
 */
package scroll;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import d3.ScrollCompat;

import java.lang.reflect.Field;

public abstract class OverScrollHelper {
    private static Field leftEdgeGlowField;
    // Set once reflection on the private edge glow field has failed.
    private static Boolean leftGlowUnsupported;
    private static Field topEdgeGlowField;
    private static Boolean topGlowUnsupported;

    /**
     * Returns true only when the cached field reads null on this view. Once a lookup has failed,
     * it answers false without retrying.
     */
    private static boolean isLeftGlowMissing(HorizontalScrollView horizontalScrollView) {
        Boolean bool = leftGlowUnsupported;
        if (bool != null && bool.booleanValue()) {
            return false;
        }
        try {
            if (leftEdgeGlowField == null) {
                Field declaredField = HorizontalScrollView.class.getDeclaredField("mEdgeGlowLeft");
                leftEdgeGlowField = declaredField;
                declaredField.setAccessible(true);
            }
            return leftEdgeGlowField.get(horizontalScrollView) == null;
        } catch (Exception unused) {
            leftGlowUnsupported = Boolean.TRUE;
            return false;
        }
    }

    /**
     * View types other than these two are never treated as missing a glow.
     */
    private static boolean isGlowMissing(View view) {
        if (view instanceof HorizontalScrollView) {
            return isLeftGlowMissing((HorizontalScrollView) view);
        }
        if (view instanceof ScrollView) {
            return isTopGlowMissing((ScrollView) view);
        }
        return false;
    }

    private static boolean isTopGlowMissing(ScrollView scrollView) {
        Boolean bool = topGlowUnsupported;
        if (bool != null && bool.booleanValue()) {
            return false;
        }
        try {
            if (topEdgeGlowField == null) {
                Field declaredField = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                topEdgeGlowField = declaredField;
                declaredField.setAccessible(true);
            }
            return topEdgeGlowField.get(scrollView) == null;
        } catch (Exception unused) {
            topGlowUnsupported = Boolean.TRUE;
            return false;
        }
    }

    /**
     * Mode 0 is View.OVER_SCROLL_ALWAYS, and the method returns the result of the final enable
     * call.
     */
    private static boolean resetOverScroll(View view) {
        ScrollCompat.setOverScrollEnabled(view.getContext(), view, false);
        view.setOverScrollMode(0);
        return ScrollCompat.setOverScrollEnabled(view.getContext(), view, true);
    }

    /**
     * Disabling uses the view's own context, while enabling uses the passed context. The glow
     * check runs after enabling, so it sees the state ScrollCompat left.
     */
    public static boolean setOverScroll(Context context, View view, boolean enabled) {
        if (!enabled) {
            return ScrollCompat.setOverScrollEnabled(view.getContext(), view, false);
        }
        boolean result = ScrollCompat.setOverScrollEnabled(context, view, true);
        return isGlowMissing(view) ? resetOverScroll(view) : result;
    }
}
