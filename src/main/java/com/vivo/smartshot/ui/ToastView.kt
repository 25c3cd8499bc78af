/*
 * Builds a toast-style view by inflating the system UI package's own toast layout into this
 * RelativeLayout and then restyling it. Both constructors run initViews, which resolves layout,
 * id, dimen and color names against a com.android.systemui package context, hides the icon,
 * centers the inflated root and passes it to applyBlurBackground. Any setup failure is logged and
 * can leave toastText null, in which case setToastText does nothing. When blur is used, an attach
 * listener turns on the optimized blur on the view root.
 */
package com.vivo.smartshot.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.blur.SystemBlurController
import app.config.DeviceConfig2
import com.vivo.framework.themeicon.ThemeIconManager
import com.vivo.smartshot.R
import com.vivo.smartshot.utils.LogUtils2
import graphics.insets.EdgeValues
import log.ReflectUtils

class ToastView : RelativeLayout {
    private var toastText: TextView? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    /**
     * Receives the system UI package context, so the getIdentifier lookups here resolve against
     * that package's resources, not this app's. On blur-capable devices the layout background is
     * cleared and a SystemBlurController draws instead. Otherwise only night mode changes
     * anything, by refilling a GradientDrawable background, and day mode keeps the inflated
     * background as it is.
     */
    private fun applyBlurBackground(context: Context, view: View) {
        if (DeviceConfig2.pdBlurSupported) {
            view.background = null
            val systemBlurController = SystemBlurController(view)
            systemBlurController.setCornerRadii(EdgeValues(
                context.resources.getDimension(
                    context.resources.getIdentifier(
                        "vivo_toast_radius",
                        "dimen",
                        "com.android.systemui"
                    )
                )
            ))

            systemBlurController.setBlurRadius2(BLUR_RADIUS)
            // In night mode the color comes from the theme color wheel; if that array is missing
            // or too short, no background color is set on the blur controller.
            if (context.resources.configuration.isNightModeActive) {
                val wheelIntArray = ThemeIconManager.getInstance().systemColorWheelIntArray
                if (wheelIntArray != null && wheelIntArray.size > 7) {
                    systemBlurController.setBackgroundColor(wheelIntArray.get(6))
                }
            } else {
                systemBlurController.setBackgroundColor(
                    context.resources.getColor(
                        context.resources.getIdentifier(
                            "toast_blur_bg_color",
                            "color",
                            "com.android.systemui"
                        )
                    ))
            }
            systemBlurController.setBlurAlpha(BLUR_ALPHA)
            // The listener fires on every attach, so re-adding the view to a window requests the
            // blur mode again.
            view.addOnAttachStateChangeListener(BlurAttachListener())
        } else if (context.resources.configuration.isNightModeActive) {
            val background = view.background
            if (background is GradientDrawable) {
                background.setColor(Color.parseColor("#282828"));
                background.invalidateSelf()
            }
        }
    }

    private fun initViews(context: Context) {
        try {
            // A context for the system UI package is needed so that its LayoutInflater and every
            // getIdentifier call below use that package's resource table.
            val createPackageContext = context.createPackageContext(
                "com.android.systemui",
                Context.CONTEXT_IGNORE_SECURITY
            )
            val inflater = createPackageContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            inflater.inflate(
                createPackageContext.resources.getIdentifier(
                    "text_toast",
                    "layout",
                    "com.android.systemui"
                ),
                this,
                true
            )
            // The id is looked up in the same resource table the layout came from, while the text
            // color below comes from this app's own resources.
            toastText = findViewById(
                (createPackageContext.resources.getIdentifier(
                    "text",
                    "id",
                    "com.android.systemui"
                ))
            )
            toastText?.setTextColor(
                resources.getColor(R.color.white_text_selector)
            )
            val imageView = findViewById<View>(
                createPackageContext.resources.getIdentifier(
                    "icon",
                    "id",
                    "com.android.systemui"
                )
            )
            imageView?.visibility = View.GONE
            // With attachToRoot true, the inflated layout's root becomes child 0 and gets
            // RelativeLayout params, which is what lets the centering rule and top margin apply.
            val findViewById = getChildAt(0)
            val layoutParams = findViewById.layoutParams as LayoutParams
            layoutParams.addRule(CENTER_HORIZONTAL)
            layoutParams.topMargin =
                resources.getDimensionPixelSize(R.dimen.toast_margin_top)
            applyBlurBackground(createPackageContext, findViewById)
        } catch (e: Exception) {
            LogUtils2.error(TAG, "initViewError: $e")
        }
    }

    fun setToastText(text: String?) {
        toastText?.text = text
    }

    private class BlurAttachListener : OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(view: View) {
            try {
                ReflectUtils.invokeMethod(view.getViewRootImpl(), "enableOptimizedKawaseBlur", null)
            } catch (e: Exception) {
                LogUtils2.error(TAG, "ViewRootImpl enableOptimizedKawaseBlur() failed")
            }
        }

        override fun onViewDetachedFromWindow(view: View) {
        }
    }

    companion object {
        private const val TAG = "ToastView"
        private const val BLUR_ALPHA = 0.65f
        private const val BLUR_RADIUS = 120
    }
}
