/*
 * Gives a view an Android system background blur: on attach it reaches hidden View and
 * ViewRootImpl methods through reflection to build a BackgroundBlurDrawable, styles it from the
 * stored color, alpha, radius and corners, and installs it as the background. Setters store their
 * value and push it to the current background, whether a BackgroundBlurDrawable or a
 * ShapeDrawable. A window-manager listener tracks whether cross-window blur is enabled until
 * detach removes it.
 */
package app.blur;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewRootImpl;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

import com.android.internal.graphics.drawable.BackgroundBlurDrawable;
import com.vivo.smartshot.utils.LogUtils2;

import graphics.insets.EdgeValues;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public class SystemBlurController implements View.OnAttachStateChangeListener {

    private int backgroundColor = 0;

    /**
     * Scales the alpha of backgroundColor for a blur background only; a ShapeDrawable gets the
     * color unscaled.
     */
    private float blurAlpha = 0.7f;

    private int blurRadius = 25;

    private EdgeValues cornerRadii = new EdgeValues(0.0f);

    private View view;

    private WindowManager windowManager = null;

    /**
     * Set both by setCrossWindowBlurEnabled, which refreshes the drawable only on a change, and by
     * the window-manager listener, which just stores the value.
     */
    private Boolean crossWindowBlurEnabled = false;

    /**
     * Reflected methods are looked up once and reused on later attaches.
     */
    private Method getViewRootImpl = null;
    private Method createBackgroundBlurDrawable = null;

    public SystemBlurController(View view) {
        this.view = view;
        registerAttachListener();
    }

    /**
     * Multiplies the color's own alpha by the factor and truncates: alpha 255 with 0.5 gives 127.
     */
    private int withAlpha(int color, float alpha) {
        int alpha1 = Color.alpha(color);
        return ColorUtils.setAlphaComponent(color, (int) (alpha1 * alpha));
    }

    /**
     * Android's rounded-rect APIs take eight values, an x/y pair per corner clockwise from
     * top-left, so here top-left uses left, top-right uses bottom, bottom-right uses right and
     * bottom-left uses top, each corner circular.
     */
    private float[] radiiToArray(EdgeValues edgeValues) {
        float[] radii = new float[8];
        radii[1] = radii[0] = edgeValues.left;
        radii[3] = radii[2] = edgeValues.bottom;
        radii[5] = radii[4] = edgeValues.right;
        radii[7] = radii[6] = edgeValues.top;
        return radii;
    }

    private RoundRectShape createRoundRectShape(EdgeValues edgeValues) {
        return new RoundRectShape(radiiToArray(edgeValues),null, null);
    }

    private ViewOutlineProvider createOutlineProvider(final EdgeValues edgeValues) {
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Recomputed each time an outline is requested, so the rounded path follows the
                // view's current size.
                float[] radii = radiiToArray(edgeValues);
                Path path = new Path();
                path.addRoundRect(0,0, view.getWidth(), view.getHeight(), radii, Path.Direction.CW);
                outline.setPath(path);
            }
        };
        return outlineProvider;
    }

    private WindowManager getWindowManager(Context context) {
        return  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void registerAttachListener() {
        view.addOnAttachStateChangeListener(this);
    }

    /**
     * Only the two known background types are recolored; invalidateSelf then asks for a redraw.
     */
    private void updateColor() {
        Drawable background = view.getBackground();
        if (background instanceof BackgroundBlurDrawable) {
            int color = withAlpha(this.backgroundColor, this.blurAlpha);
            ((BackgroundBlurDrawable)background).setColor(color);
        } else if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).getPaint().setColor(this.backgroundColor);
        }

        if (background != null) {
            background.invalidateSelf();
        }
    }

    private void updateBlurRadius() {
        Drawable background = view.getBackground();
        if (background instanceof BackgroundBlurDrawable) {
            ((BackgroundBlurDrawable)background).setBlurRadius(this.blurRadius);
        }
    }

    public void setAlpha2(float alpha) {
        Drawable background = view.getBackground();
        // Maps a 0 to 1 fraction to 0 to 255 by truncation, e.g. 0.5 gives 127; out-of-range input
        // is not clamped here.
        int realAlpha = (int) (255 * alpha);
        if (background instanceof BackgroundBlurDrawable) {
            ((BackgroundBlurDrawable)background).setAlpha(realAlpha);
        } else if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).getPaint().setAlpha(realAlpha);
        }

        if (background != null) {
            background.invalidateSelf();
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.updateColor();
    }

    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
        this.updateColor();
    }

    public void setCrossWindowBlurEnabled(Boolean enabled) {
        // enabled must not be null since equals is called on it; the refresh runs only when the
        // value changes.
        if (!enabled.equals(this.crossWindowBlurEnabled)) {
            this.crossWindowBlurEnabled = enabled;
            this.updateColor();
            this.updateBlurRadius();
        }
    }

    public void setBlurRadius2(int blurRadius) {
        this.blurRadius = blurRadius;
        this.updateBlurRadius();
    }

    public void applyCornerRadius(BackgroundBlurDrawable drawable, EdgeValues edgeValues) {
        // Besides the drawable's own corners, an outline provider and clipping make the view's
        // content follow the same rounded shape.
        drawable.setCornerRadius(edgeValues.left, edgeValues.bottom, edgeValues.top, edgeValues.right);
        ViewOutlineProvider outlineProvider = createOutlineProvider(edgeValues);
        view.setOutlineProvider(outlineProvider);
        view.setClipToOutline(true);
    }
    public void setCornerRadii(EdgeValues cornerRadii) {
        // Stored even without a matching background, so the next attach applies it; the
        // ShapeDrawable branch swaps the shape but sets no outline.
        this.cornerRadii = cornerRadii;
        Drawable background = view.getBackground();
        if (background instanceof BackgroundBlurDrawable) {
            BackgroundBlurDrawable drawable = (BackgroundBlurDrawable)background;
            applyCornerRadius(drawable, cornerRadii);
        } else if (background instanceof ShapeDrawable) {
            ((ShapeDrawable)background).setShape(createRoundRectShape(cornerRadii));
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The window manager is fetched anew on each attach and cleared on detach.
        windowManager = getWindowManager(v.getContext());
        this.setCrossWindowBlurEnabled(windowManager.isCrossWindowBlurEnabled());
        windowManager.addCrossWindowBlurEnabledListener(this.crossWindowBlurListener);
        // The blur drawable is only reachable through hidden ViewRootImpl APIs.
        try {
            // getMethod searches public methods, including inherited ones, while getDeclaredMethod
            // searches the class's own methods of any access; setAccessible then allows the call.
            Class<?> aClass = Class.forName("android.view.View");
            if (this.getViewRootImpl == null) {
                this.getViewRootImpl = aClass.getMethod("getViewRootImpl");
            }
            if (this.getViewRootImpl != null) {
                this.getViewRootImpl.setAccessible(true);
                ViewRootImpl viewRootImpl = (ViewRootImpl) this.getViewRootImpl.invoke(v);
                if (viewRootImpl != null) {
                    Class<?> viewRootImplClass = Class.forName("android.view.ViewRootImpl");
                    if (this.createBackgroundBlurDrawable == null) {
                        this.createBackgroundBlurDrawable = viewRootImplClass.getDeclaredMethod("createBackgroundBlurDrawable");
                    }

                    if (this.createBackgroundBlurDrawable != null) {
                        this.createBackgroundBlurDrawable.setAccessible(true);
                        BackgroundBlurDrawable blurDrawable = (BackgroundBlurDrawable)createBackgroundBlurDrawable.invoke(viewRootImpl);
                        if (blurDrawable != null) {
                            // Styled from the stored fields before being installed, so values set
                            // before attachment take effect.
                            blurDrawable.setColor(withAlpha(this.backgroundColor, this.blurAlpha));
                            blurDrawable.setBlurRadius(this.blurRadius);

                            applyCornerRadius(blurDrawable, this.cornerRadii);
                            v.setBackground(blurDrawable);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any reflection or cast failure is only logged; the view keeps its previous
            // background and the blur listener stays registered.
            LogUtils2.d("SystemBlurController", "onViewAttachedToWindow error : " + ex);
        }


    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Drawable background = v.getBackground();
        // Only a blur background is dropped; other backgrounds survive detachment.
        if (background instanceof BackgroundBlurDrawable) {
            v.setBackground(null);
        }
        // Needs an earlier attach to have set windowManager, which is null otherwise.
        windowManager.removeCrossWindowBlurEnabledListener(this.crossWindowBlurListener);
        windowManager = null;
    }

    /**
     * Just stores the new flag; unlike setCrossWindowBlurEnabled it refreshes neither color nor
     * radius.
     */
    private Consumer crossWindowBlurListener = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean enabled) {
            onBlurEnabledChanged(enabled);
        }
        public void onBlurEnabledChanged(Boolean enabled) {
            crossWindowBlurEnabled = enabled;
        }
    };
}
