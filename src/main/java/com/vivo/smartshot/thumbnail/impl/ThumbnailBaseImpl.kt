/*
 * Shows a floating screenshot thumbnail in its own window and manages it from entry animation to
 * dismissal. reset() adds the root view to the WindowManager and picks an entry animator, and
 * startCapture() plays it. When that animator ends it calls the save listener and the end action a
 * subclass sets with setOnEndAction. After parkThumbnail(), a delayed MSG_REMOVE_IMMEDIATELY
 * message on the main-thread handler removes the thumbnail; touches, drags, dialogs and
 * accessibility focus cancel or reschedule it. Every exit path (slide or fade removal, drop,
 * editor transition, reject broadcast, orientation change) ends in clear(), which cancels
 * animators and pending runnables, removes the window and notifies the capture listener.
 */
package com.vivo.smartshot.thumbnail.impl

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import androidx.core.content.ContextCompat
import com.vivo.framework.themeicon.ThemeIconManager
import com.vivo.smartshot.listener.TalkBackListener
import com.vivo.smartshot.listener.XSpaceListener
import com.vivo.smartshot.manager.CustomToastManager
import com.vivo.smartshot.model.PreviewDragEventModel
import com.vivo.smartshot.screenshot.OnThumbnailCompute
import com.vivo.smartshot.screenshot.Interpolators as ScreenshotInterpolators
import com.vivo.smartshot.thumbnail.OnThumbnailTouchListener
import com.vivo.smartshot.thumbnail.ThumbnailUtil
import com.vivo.smartshot.thumbnail.ThumbnailView
import com.vivo.smartshot.thumbnail.TransitionModel
import com.vivo.smartshot.thumbnail.animator.SimpleDropAnimator
import com.vivo.smartshot.thumbnail.animator.ThumbnailBaseAnimator
import com.vivo.smartshot.ui.FensaBexApp
import com.vivo.smartshot.ui.dialog.PermissionStatementDialog
import com.vivo.smartshot.ui.layout.HoverFrameLayout
import com.vivo.smartshot.utils.AccessibilityUtils
import com.vivo.smartshot.utils.GalleryFileUtils
import com.vivo.smartshot.utils.GalleryInstallUtils
import com.vivo.smartshot.utils.Interpolators
import com.vivo.smartshot.utils.LogUtils2
import com.vivo.smartshot.utils.NightModeManager
import com.vivo.smartshot.utils.FensaBexUtil
import com.vivo.vdc.BaseParamValue.ThumbnailAction
import com.vivo.vdc.FensaBexEventParams
import app.config.DeviceConfig2
import drag.DragHelper
import drag.DragStateHelper
import app.capture.PreviewDragEventStore
import kotlin.jvm.internal.Ref
import app.analytics.EventReporter
import app.analytics.FensaBexEventReporter
import app.shot.info.SplitScreenTaskHelper
import screenshot.ui.EditorController
import screenshot.ui.ScreenshotViewHolder
import transition.AnimationCallback
import floatwindow.ViewTreeObserverWrapper
import vivo.app.themeicon.SystemFilletListener

/**
 * Subclasses supply the view holder, window layout params, type identifiers and the three entry
 * animators. init() must run once before reset() or clear(), because both use lateinit fields that
 * only init() assigns; reset() must then precede startCapture(), which otherwise finds no animator
 * and returns.
 */
abstract class ThumbnailBaseImpl(
    private val context: Context,
    private val rootView: HoverFrameLayout,
) : EditorController, XSpaceListener.StatusListener {

    /**
     * Set at drag start and cleared by reset() and clear(); clear() reports the collected drag
     * events only while this is true.
     */
    private var dragging = false

    /**
     * Both are assigned in init(); touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dragStateHelper: DragStateHelper
    private lateinit var computeHelper: OnThumbnailCompute

    /**
     * Collects one PreviewDragEventModel per finished drag: "1" from the drag-ended callback, "2"
     * from the successful-drop callback. clear() empties it after reporting.
     */
    private lateinit var dragCallback: PreviewDragEventStore
    /**
     * Incremented at each drag start and reset to 0 in clear(), so it counts drags within one
     * thumbnail's life.
     */
    private var dragCount = 0
    /**
     * elapsedRealtime at drag start; each drag event records now minus this as its duration.
     */
    private var dragStartTime = 0L
    /**
     * True from reset() until clear().
     */
    private var activated = false
    /**
     * Holds one of the STATE_* constants; starts at 0, which matches none of them, so
     * onStatusChanged ignores it until reset().
     */
    private var removeState = 0
    /**
     * onStatusChanged and parkThumbnail compare this with "gifrecord", "arearecord" and
     * "screenrecord" to pick which string to show or announce.
     */
    protected var screenshotType = String()

    /**
     * Mutated in place with set(); touchListener.touchPoint holds this same Point object, so
     * updates reach it too.
     */
    private val screenSize = Point()
    /**
     * Main-looper handler that runs the auto-removal message and every posted runnable, so all of
     * them run on the UI thread.
     */
    private val handler: Handler

    /**
     * Each callback slot holds one listener; registering again replaces the previous one. All
     * default to no-ops so invoking them before registration does nothing.
     */
    private var onFinishAnimation: () -> Unit = {}
    private var onClearAnimation: () -> Unit = {}
    private var onParkThumbnail: () -> Unit = {}
    private var onRemoveScreenshotNature: () -> Unit = {}

    private var isSaveInXSpace = false

    private val touchListener = OnThumbnailTouchListener(context)
    private var onAnimationEndCallback: () -> Unit = {}

    /**
     * Attached to the entry animator so the save listener fires when it ends. It has no cancel
     * guard: clear() removes all listeners before canceling, while reset() removes only
     * parkAnimationListener and leaves this one attached.
     */
    private val animationEndListener: AnimatorListenerAdapter =
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onFinishAnimation.invoke()
            }
        }

    /**
     * Set by reset(): true when the fade animator was chosen. startCapture() uses it to decide
     * between the no-animation shortcut and registering the status listener.
     */
    private var isSimpleAnimation = false

    /**
     * Set by parkThumbnail() and cleared by resetParkedState(), reset() and clear().
     */
    private var parked = false
    /**
     * The animator factory reset() picked; startCapture() builds the real Animator from it.
     */
    private var animatorCreator: ThumbnailBaseAnimator? = null
    /**
     * The entry animator built by startCapture(); isAnimating() reads it, and reset()/clear()
     * cancel it and set it back to null.
     */
    private var animatorRunning: Animator? = null

    /**
     * A cancel makes Animator call onAnimationCancel and then onAnimationEnd, so the flag keeps a
     * canceled entry animation from running the subclass end action.
     */
    private val parkAnimationListener: AnimatorListenerAdapter =
        object : AnimatorListenerAdapter() {
            private var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
                LogUtils2.info(TAG, "animation canceled")
            }

            override fun onAnimationEnd(animation: Animator) {
                if (canceled) {
                    return
                }
                getOnEndAction().invoke()
            }
        }

    /**
     * Each thumbnail broadcasts REJECT_THUMBNAIL with its type when attached; any other attached
     * thumbnail of a different type clears itself. A missing extra reads as 0. The type check
     * makes a thumbnail ignore broadcasts carrying its own type.
     */
    private val rejectReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (context != null && intent != null) {
                    val thumbnailType = intent.getIntExtra("extra_thumbnail_type", 0)
                    LogUtils2.info(TAG, "onReceive: thumbnail_type $thumbnailType next clear")
                    if (thumbnailType != getThumbnailType()) {
                        clear()
                    }
                }
            }
        }

    /**
     * The removal or editor-transition animator in flight, kept so reset() and clear() can cancel
     * it.
     */
    private var animatorCurrent: Animator? = null
    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Registered in init() and unregistered in reset().
     */
    private lateinit var systemFilletListener: SystemFilletListener
    /**
     * Set true on each park and false after the first accessibility-focus extension, so only the
     * first extension gets the longer 9000 ms TalkBack bonus.
     */
    private var firstShow = true
    private var keyguardManager: KeyguardManager? = null
    private var keyguardLocked = false
    /**
     * Chooses the slide direction in removeWithAnimation: right when true, left when false.
     */
    private var leftAligned = false
    private var cameraStartFlag = false
    /**
     * isSmallMode is set by setFullscreen and isRemoveAnimated by setSelectable; together they
     * choose the entry animator in reset() and fade-versus-slide removal.
     */
    private var isSmallMode = false
    private var isRemoveAnimated = false
    /**
     * Each pending runnable is kept so reset() and clear() can drop it from the handler before it
     * fires.
     */
    private var pendingTransitionStart: Runnable? = null
    private var pendingTimeout: Runnable? = null
    private var pendingFinish: Runnable? = null

    /**
     * Evaluated once at construction; when true, init() registers the label as a hover target.
     */
    private val overviewMode = FensaBexUtil.isTablet()

    abstract val viewHolder: ScreenshotViewHolder

    /**
     * Sent in the reject broadcast and compared against the type of incoming broadcasts.
     */
    abstract fun getThumbnailType(): Int

    /**
     * Passed to DragHelper.setupDrag as the drag type for the footer.
     */
    abstract fun getDragType(): String

    /**
     * reset() picks one of these three; a null result leaves animatorCreator null and makes
     * startCapture() log a warning and return.
     */
    abstract fun getLabelAnimator(): ThumbnailBaseAnimator?

    abstract fun getFadeAnimator(): ThumbnailBaseAnimator?

    abstract fun getEditAnimator(): ThumbnailBaseAnimator?

    open fun onBeforePark() {}

    /**
     * onBeforePark runs before the parked state is set and onAfterPark after the touch listener is
     * installed.
     */
    open fun onAfterPark() {}

    /**
     * Base delay plus a TalkBack bonus. With REMOVE_DELAY_MILLIS at 3000 and TalkBack on, the
     * default gives 3000 + 4000 = 7000 ms and parkThumbnail's 9000 gives 12000 ms; with TalkBack
     * off both return 3000.
     */
    private fun getRemoveDelay(talkbackExtraDelayMillis: Int = 4000): Long {
        return if (TalkBackListener.isTalkBackEnabled()) {
            REMOVE_DELAY_MILLIS + talkbackExtraDelayMillis
        } else {
            REMOVE_DELAY_MILLIS
        }
    }

    /**
     * handler is a val without an initializer, so it must be assigned here. Its only message
     * slides the thumbnail out (type 0) and then notifies the remove listener.
     */
    init {
        val mainLooper = Looper.getMainLooper()
        handler = object : Handler(mainLooper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_REMOVE_IMMEDIATELY) {
                    removeWithAnimation(0)
                    onRemoveScreenshotNature.invoke()
                }
            }
        }
    }

    /**
     * Called from the drag-ended callback in init(), so these animators play when a drag returns
     * without a drop; the default fades the label back in.
     */
    open fun addDragStartAnimators(list: MutableList<Animator>) {
        list.add(DragHelper.createShowAnimator(viewHolder.label))
    }

    /**
     * Called from the drag-started callback in init(); the default hides the label while dragging.
     */
    open fun addDragEndAnimators(list: MutableList<Animator>) {
        list.add(DragHelper.createHideAnimator(viewHolder.label))
    }

    /**
     * Stored here for isLocked() and also handed to the touch listener.
     */
    override fun setKeyguardManager(keyguardManager: KeyguardManager) {
        this.keyguardManager = keyguardManager
        touchListener.keyguardManager = keyguardManager
    }

    protected open fun resetParkedState() {
        parked = false
    }

    /**
     * The action runs at the end of every clear().
     */
    override fun addOnCaptureListener(action: () -> Unit) {
        this.onClearAnimation = action
    }

    /**
     * While locked, the touch listener is disabled.
     */
    override fun setKeyguardLocked(locked: Boolean) {
        this.keyguardLocked = locked
        touchListener.disabled = locked
    }

    override fun addOnRemoveListener(action: () -> Unit) {
        this.onRemoveScreenshotNature = action
    }

    /**
     * Pauses auto-removal while the dialog is up. Agreeing records that the privacy dialog was
     * shown and runs onConfirm. Disagreeing, or a dismissal reporting button 0, reschedules
     * removal (only if parked) and runs onCancel.
     */
    protected fun showConfirmDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
        cancelTimeout()
        val permissionStatementDialog = PermissionStatementDialog(context)
        permissionStatementDialog.setListener(object :
                                                  PermissionStatementDialog.PermissionStatementListener {
                                                  override fun onDisagree() {
                                                      cancelAndRestore()
                                                  }

                                                  override fun onAgree() {
                                                      FensaBexUtil.setPrivacyDialogShown(context, 1)
                                                      onConfirm.invoke()
                                                  }

                                                  private fun cancelAndRestore() {
                                                      resetRemoveDelay()
                                                      onCancel.invoke()
                                                  }

                                                  override fun onDismissed(buttonClicked: Int) {
                                                      LogUtils2.info(TAG, "dialogDismissed: buttonClicked $buttonClicked")
                                                      if (buttonClicked == 0) {
                                                          cancelAndRestore()
                                                      }
                                                  }
                                              })
        permissionStatementDialog.createDialog()
    }

    /**
     * Returns true when the gallery was not installed and an install was started, and false when
     * it is already installed.
     */
    protected fun checkPermission(): Boolean {
        if (!GalleryInstallUtils.isInstalled(context)) {
            GalleryInstallUtils.install(context)
            return true
        }
        return false
    }

    /**
     * One-time wiring of window flags, receivers, touch, fillet, hover and drag handling; it also
     * creates computeHelper, dragCallback and dragStateHelper, which later methods rely on.
     */
    override fun init() {
        LogUtils2.info(TAG, "init")
        NightModeManager.getInstance().clearViewNightMode(rootView)
        rootView.setClipChildren(false)

        // Lays the content out as if the system bars were hidden, so the thumbnail's coordinates
        // are full-screen coordinates.
        rootView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE,
        )
        // Attach happens on reset()'s addView and detach on clear()'s removeViewImmediate, so the
        // receiver and insets listener are registered only while the window exists. The lambda
        // reads computeHelper at attach time, which is why assigning it later in init() still
        // works.
        rootView.addOnAttachStateChangeListener(object :
                                                    View.OnAttachStateChangeListener {
                                                    override fun onViewAttachedToWindow(v: View) {
                                                        val rejectIntent = Intent("com.vivo.smartshot.action.REJECT_THUMBNAIL")
                                                        rejectIntent.putExtra("extra_thumbnail_type", getThumbnailType())
                                                        rejectIntent.setPackage(context.packageName)
                                                        // The broadcast goes out before this instance
                                                        // registers, and the type check in rejectReceiver
                                                        // ignores a same-type broadcast anyway.
                                                        context.sendBroadcast(rejectIntent)
                                                        context.registerReceiver(rejectReceiver, IntentFilter("com.vivo.smartshot.action.REJECT_THUMBNAIL"))
                                                        val observer = ViewTreeObserverWrapper(getRootView().getViewTreeObserver())
                                                        observer.addInternalInsetsListener(computeHelper.createInsetsListener())
                                                    }

                                                    override fun onViewDetachedFromWindow(v: View) {
                                                        context.unregisterReceiver(rejectReceiver)
                                                        val observer = ViewTreeObserverWrapper(getRootView().getViewTreeObserver())
                                                        observer.removeInternalInsetsListener(computeHelper.createInsetsListener())
                                                    }
                                                })
        // Real screen size including system bars; removal slides by these full dimensions.
        val screenSizeVal = FensaBexUtil.getRealScreenSize(context)
        screenSize.set(screenSizeVal.x, screenSizeVal.y)
        // A rotation fades the thumbnail out and clears it; the pending auto-removal is canceled
        // so it cannot start a second removal during the fade.
        viewHolder.thumbnail.setOnOrientationChangeListener(object :
                                                                ThumbnailView.OrientationListener {
                                                                override fun onOrientationChanged(orientation: Int) {
                                                                    LogUtils2.info(TAG, "onOrientationChanged: $orientation")
                                                                    fadeOutAndClear()
                                                                    cancelRemoveMessage()
                                                                }
                                                            })
        touchListener.touchPoint = screenSize
        touchListener.thumbView = rootView
        // Touch down pauses auto-removal and touch up restarts it with the default delay, so a
        // held finger keeps the thumbnail alive.
        touchListener.onTouchDown = {
                                         if (handler.hasMessages(MSG_REMOVE_IMMEDIATELY)) {
                                             handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
                                         }
                                     }
        touchListener.onTouchUp = { handler.sendEmptyMessageDelayed(MSG_REMOVE_IMMEDIATELY, getRemoveDelay()) }
        // The subclass hook runs first, then the removal animation with the type the touch
        // listener passes.
        touchListener.onTouchRemove = {
                                           onRemoveByTouch()
                                           this@ThumbnailBaseImpl.removeWithAnimation(it)
                                       }
        systemFilletListener = object : SystemFilletListener() {
            override fun onSystemFilletChanged(level: Int, extra: Int) {
                // A level of -1 is ignored; any other level updates the label background.
                if (level == -1) {
                    return
                }
                updateFillet(level)
            }
        }
        // Applies the current level immediately, because the listener reports only later changes.
        updateFillet(ThemeIconManager.getInstance().getSystemFilletLevel())
        ThemeIconManager.getInstance()
            .registerSystemFilletChangeListener(systemFilletListener)
        if (overviewMode) {
            FensaBexUtil.addHoverTarget(rootView.hoverEffect,
                                         viewHolder.label,
                                         1,
                                         1, 8)
        }
        computeHelper = OnThumbnailCompute(viewHolder)
        dragCallback = PreviewDragEventStore()
        dragStateHelper = DragStateHelper()
        // Takes three callbacks in order: drag started, drag ended without a drop, and drop
        // consumed.
        DragHelper.setupDrag(viewHolder.footer,
                     { view: View ->
                         LogUtils2.info(TAG, "onDrag: ACTION_DRAG_STARTED")
                         computeHelper.isDragging = true
                         val list = ArrayList<Animator>()
                         this.addDragEndAnimators(list)
                         val set = AnimatorSet()
                         set.playTogether(list)
                         set.start()
                         // The thumbnail and overlay stay invisible for the whole drag and
                         // auto-removal is stopped so the window is not removed mid-drag.
                         viewHolder.thumbnail.visibility = View.INVISIBLE
                         viewHolder.overlay.visibility = View.INVISIBLE
                         dragCount++
                         dragStartTime = SystemClock.elapsedRealtime()
                         dragging = true
                         handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
                     },
                     { view: View ->
                         LogUtils2.info(TAG, "onDrag: ACTION_DRAG_ENDED")
                         computeHelper.isDragging = false
                         // Alpha is zeroed before the views become visible again so they reappear
                         // through the 250 ms fade instead of popping in.
                         viewHolder.thumbnail.setAllAlpha(0f)
                         viewHolder.overlay.alpha = 0f
                         viewHolder.thumbnail.visibility = View.VISIBLE
                         viewHolder.overlay.visibility = View.VISIBLE
                         LogUtils2.info(TAG, "rootView.x = " + rootView.x + " rootView.y = " + rootView.y)
                         // The root view is put back at its origin before the fade-in.
                         rootView.x = 0.0F
                         rootView.y = 0.0F
                         val set = AnimatorSet()
                         val list = ArrayList<Animator>()
                         val alphaAnimator = ValueAnimator.ofFloat(0f, 1f)
                         alphaAnimator.duration = 250
                         alphaAnimator.interpolator = Interpolators.getEaseInOutInterpolator()
                         alphaAnimator.addUpdateListener { animation ->
                             val progress = animation.animatedValue as Float
                             viewHolder.overlay.alpha = progress
                             viewHolder.thumbnail.setAllAlpha(progress)
                             viewHolder.thumbnail.invalidate()
                         }
                         list.add(alphaAnimator)
                         this.addDragStartAnimators(list)
                         set.playTogether(list)
                         set.start()
                         // Auto-removal restarts with the default delay once the thumbnail is
                         // back.
                         handler.sendEmptyMessageDelayed(MSG_REMOVE_IMMEDIATELY, getRemoveDelay())
                         dragCallback.addEvent(PreviewDragEventModel(dragCount,
                                                              SystemClock.elapsedRealtime() - dragStartTime,
                                                              "1"))
                     },
                     { view: View ->
                         LogUtils2.info(TAG, "dragEndedSuccessConsumer next clear")
                         computeHelper.isDragging = false
                         dragCallback.addEvent(
                             PreviewDragEventModel(dragCount,
                                                   SystemClock.elapsedRealtime() - dragStartTime,
                                                   "2"))
                         this@ThumbnailBaseImpl.clear()
                     },
                     getDragType())
        // Gives the shared GalleryFileUtils instance this context.
        context.let { GalleryFileUtils.getInstance().setContext(it) }
    }

    /**
     * Hook run before a touch-triggered removal animation starts.
     */
    open fun onRemoveByTouch() {}

    /**
     * setSelectable stores into isRemoveAnimated, which makes removal fade out and lets small mode
     * choose the edit animator.
     */
    override fun setSelectable(selectable: Boolean) {
        isRemoveAnimated = selectable
    }

    /**
     * setFullscreen stores into isSmallMode, which reset() uses to choose the label or edit
     * animator.
     */
    override fun setFullscreen(fullScreen: Boolean) {
        isSmallMode = fullScreen
    }

    override fun setCameraStart(flag: Boolean) {
        cameraStartFlag = flag
    }

    override fun isCameraStart(): Boolean {
        return cameraStartFlag
    }

    override fun setLeftAligned(leftAligned: Boolean) {
        this.leftAligned = leftAligned
    }

    /**
     * Removal from the WindowManager leaves the root view without a parent, so a null parent means
     * the thumbnail is gone.
     */
    override fun isRemoved(): Boolean {
        return rootView.parent == null
    }

    /**
     * Fades the whole window out in 150 ms, then hides it and calls clear(). Auto-removal is
     * canceled first so it cannot start a competing slide. A canceled fade skips the clear.
     */
    override fun finishAnimation() {
        resetParkedState()
        cancelRemoveMessage()
        val removeAnimator = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f)
        removeAnimator.duration = 150
        removeAnimator.interpolator = ScreenshotInterpolators.quickInterpolator
        removeAnimator.addListener(object :
                                       AnimatorListenerAdapter() {
                                       private var isCanceled = false

                                       override fun onAnimationCancel(animation: Animator) {
                                           isCanceled = true
                                       }

                                       override fun onAnimationEnd(animation: Animator) {
                                           if (isCanceled) {
                                               return
                                           }
                                           LogUtils2.info(
                                               TAG,
                                               "onAnimationEnd next clear"
                                                         )
                                           rootView.visibility = View.GONE
                                           clear()
                                       }

                                       override fun onAnimationStart(animation: Animator) {
                                           animatorCurrent = animation
                                           animatorCurrent = null
                                       }
                                   })
        removeAnimator.start()
    }

    /**
     * A transition arriving means the editor responded, so the 800 ms timeout set by
     * waitForTransition is dropped. The start is posted to the handler and kept in
     * pendingTransitionStart so reset() or clear() can drop it before it runs.
     */
    override fun startAnimation(targetRect: RectF, callback: AnimationCallback) {
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout!!)
            pendingTimeout = null
        }
        val runnable = Runnable {
            pendingTransitionStart = null
            transitionAnimationStart(targetRect, callback)
        }
        handler.post(runnable)
        pendingTransitionStart = runnable
    }

    /**
     * Needs reset() to have chosen animatorCreator. When animations are off system-wide and the
     * fade path was chosen, the thumbnail is frozen in its drop position and the save listener and
     * end action run after 400 ms, with no animator.
     */
    override fun startCapture() {
        val animator = animatorCreator
        if (animator == null) {
            LogUtils2.warn(TAG, "startAnimation: animatorCreator is null!")
            return
        }
        val animatorScaleZero = FensaBexUtil.isAnimatorScaleZero()
        LogUtils2.info(
            TAG,
            "startAnimation: isAnimatorOff $animatorScaleZero" + " isSimple " + isSimpleAnimation
                      )
        if (animatorScaleZero && isSimpleAnimation) {
            val dropAnimator = SimpleDropAnimator(context, viewHolder.createHolder())
            dropAnimator.setScreenSize(screenSize)
            dropAnimator.freeze()
            val r = Runnable {
                onFinishAnimation.invoke()
                onAnimationEndCallback.invoke()
            }
            handler.postDelayed(r, 400)
            pendingFinish = r
            return
        }
        // Only the label and edit paths subscribe to status changes; clear() unsubscribes.
        if (!isSimpleAnimation) {
            XSpaceListener.setListener(this)
        }
        // Both listeners are added to every built animator: one for the save listener, one for the
        // subclass end action.
        val createAnimator = animator.createAnimator()
        animatorRunning = createAnimator
        createAnimator.addListener(animationEndListener)
        createAnimator.addListener(parkAnimationListener)
        createAnimator.start()
    }

    override fun addListener(listener: () -> Unit) {
        this.onParkThumbnail = listener
    }

    /**
     * Clears the slot only when the same lambda instance is passed (reference equality); any other
     * instance leaves the current listener in place.
     */
    override fun removeListener(listener: () -> Unit) {
        if (onParkThumbnail === listener) onParkThumbnail = {}
    }

    override fun isAnimating(): Boolean = animatorRunning?.isRunning == true

    /**
     * The flag is also stored as the footer's tag, for code that only has the footer view.
     */
    override fun setVisibleState(save: Boolean) {
        LogUtils2.info(TAG, "isSaveInXSpace : $save")
        isSaveInXSpace = save
        viewHolder.footer.tag = save
    }

    fun isSavedInXSpace(): Boolean {
        return isSaveInXSpace
    }

    /**
     * parkAnimationListener invokes this action when the entry animator ends without being
     * canceled.
     */
    protected fun setOnEndAction(callback: () -> Unit) {
        this.onAnimationEndCallback = callback
    }

    protected fun getOnEndAction(): () -> Unit {
        return onAnimationEndCallback
    }

    /**
     * Hook given the editor's target rectangle before the transition animators are built.
     */
    open fun updateTargetRect(targetRect: RectF) {}

    /**
     * The listener runs at entry-animation end, or after 400 ms on the no-animation path in
     * startCapture().
     */
    override fun addOnSaveListener(listener: () -> Unit) {
        this.onFinishAnimation = listener
    }

    /**
     * Morphs the thumbnail into the target rectangle over 300 ms while the overlay, label and
     * border fade out, and tells the transition callback when it starts and stops.
     */
    private fun transitionAnimationStart(
        startRect: RectF,
        callback: AnimationCallback,
    ) {
        // Auto-removal must not run during the transition.
        handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
        // If the root view is detached, only imitate the callbacks
        if (!rootView.isAttachedToWindow) {
            LogUtils2.info(
                TAG,
                "transitionAnimationStart: rootViewIsNotAttached"
                          )
            // Each callback has its own try so a failure in onStart cannot stop onStop. The 300 ms
            // delay matches the real scale animation.
            try {
                callback.onStart()
            } catch (e: Exception) {
                LogUtils2.error(TAG, "imitate start error: $e")
            }
            handler.postDelayed(Runnable {
                try {
                    callback.onStop()
                } catch (e: Exception) {
                    LogUtils2.error(TAG, "imitate stop error: $e")
                }
            }, 300)
            return
        }
        LogUtils2.info(TAG, "transitionAnimationStart: rootViewIsAttached")
        updateTargetRect(startRect)
        val h = viewHolder
        // Ref holders keep the overlay's starting position in one shared object that the frame
        // lambda reads.
        val overlayStartX = Ref.FloatRef()
        val overlayStartY = Ref.FloatRef()
        val overlay = h.overlay
        // The overlay scales about its centre, starting from its unscaled size.
        overlay.pivotX = overlay.width / 2f
        overlay.pivotY = overlay.height / 2f
        overlay.scaleX = 1f
        overlay.scaleY = 1f
        overlayStartX.element = overlay.x
        overlayStartY.element = overlay.y

        val thumbnail = h.thumbnail
        val thumbnailPos = IntArray(2)
        thumbnail.getLocationOnScreen(thumbnailPos)
        // The thumbnail scales from its top-left corner, so a translation equal to the screen
        // offset lines its corner up with the rectangle.
        thumbnail.pivotX = 0f
        thumbnail.pivotY = 0f

        // Current on-screen size. For example, width 300 at scaleX 0.5 gives startW 150; a
        // 600-wide target gives endScaleX 2 and scaleInX 4.
        val startW = thumbnail.width * thumbnail.scaleX
        val startH = thumbnail.height * thumbnail.scaleY

        val endScaleX = startRect.width() / h.thumbnail.width
        val endScaleY = startRect.height() / h.thumbnail.height

        val startScaleX = h.thumbnail.scaleX
        val startScaleY = h.thumbnail.scaleY
        val startTx = h.thumbnail.translationX
        // Offset from the thumbnail's current screen position to the target's top-left; for
        // example, left 100 minus screen x 40 gives 60, which is added to the existing
        // translation.
        val deltaTx = startRect.left - thumbnailPos[0]
        val startTy = h.thumbnail.translationY
        val deltaTy = startRect.top - thumbnailPos[1]

        val scaleInX = startRect.width() / startW
        val scaleInY = startRect.height() / startH
        // At progress 1 the overlay's x equals the target centre minus half the thumbnail's
        // unscaled width.
        val translateOverlayX = startRect.centerX() - h.thumbnail.width / 2f - overlayStartX.element
        val translateOverlayY = startRect.centerY() - h.thumbnail.height / 2f - overlayStartY.element

        // Drives every geometric property with progress 0 to 1 over 300 ms.
        val scaleAnim = ValueAnimator.ofFloat(0f, 1f)
        scaleAnim.duration = 300
        scaleAnim.interpolator = PathInterpolator(0.25f, 0.1f, 0.25f, 1f)
        scaleAnim.addUpdateListener {
            applyScaleFrame(
                h, scaleInX - 1f, scaleInY - 1f, startScaleX, endScaleX, startScaleY, endScaleY,
                startTx, deltaTx, startTy, deltaTy, overlayStartX, translateOverlayX, overlayStartY,
                translateOverlayY, it
                                 )
        }

        // Fades border, cover, background and inner content from full to none in 167 ms.
        val maskAnimator = ValueAnimator.ofFloat(1f, 0f)
        maskAnimator.duration = 167
        maskAnimator.addUpdateListener { applyBorderAlpha(h, it) }

        // Fades the overlay and label from 1 to 0 in 150 ms.
        val thumbnailAlphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        thumbnailAlphaAnimator.duration = 150
        thumbnailAlphaAnimator.interpolator = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        thumbnailAlphaAnimator.addUpdateListener {
            applyAlphaFrame(h, this, it)
        }

        val animatorSet = AnimatorSet()

        // onStop runs even on cancel, before the cancel check, so the callback always gets a stop.
        // Only a normal end schedules completeEditAnimation 60 ms later.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            private var isCanceled = false

            override fun onAnimationCancel(animation: Animator) {
                isCanceled = true
                LogUtils2.info(TAG, "onAnimationCancel: ScreenshotEditAnimation")
            }

            override fun onAnimationEnd(animation: Animator) {
                try {
                    callback.onStop()
                } catch (e: Exception) {
                    LogUtils2.error(
                        TAG,
                        "translation start error: $e"
                                   )
                }

                if (isCanceled) {
                    return
                }

                animatorCurrent = null
                LogUtils2.info(TAG, "onAnimationEnd: ScreenshotEditAnimation")
                h.root.postDelayed({ completeEditAnimation(h, this@ThumbnailBaseImpl) }, 60)
            }

            override fun onAnimationStart(animation: Animator) {
                animatorCurrent = animation
                try {
                    callback.onStart()
                } catch (e: Exception) {
                    LogUtils2.error(
                        TAG,
                        "translation start error: $e"
                                   )
                }
                LogUtils2.info(
                    TAG,
                    "onAnimationStart: ScreenshotEditAnimation"
                              )
            }
        })

        // The three animators run together; the set ends when the longest, the 300 ms scale, ends.
        animatorSet.playTogether(scaleAnim, thumbnailAlphaAnimator, maskAnimator)
        animatorSet.start()
    }

    /**
     * Hides the root view, restores the overlay's scale, then clears the thumbnail.
     */
    private fun completeEditAnimation(h: ScreenshotViewHolder, thumbnailBaseImpl: ThumbnailBaseImpl) {
        LogUtils2.info(TAG, "go screenshot edit completed next clear")
        h.root.alpha = 0f
        h.overlay.scaleX = 1f
        h.overlay.scaleY = 1f
        thumbnailBaseImpl.clear()
    }

    /**
     * Interpolates linearly by progress p. The caller passes scaleInX already minus 1, so the
     * overlay scale goes from 1 at p 0 to scaleInX at p 1.
     */
    private fun applyScaleFrame(
        h: ScreenshotViewHolder,
        scaleInX: Float,
        scaleInY: Float,
        startScaleX: Float,
        endScaleX: Float,
        startScaleY: Float,
        endScaleY: Float,
        startTx: Float,
        deltaTx: Float,
        startTy: Float,
        deltaTy: Float,
        overlayStartX: Ref.FloatRef,
        translateOverlayX: Float,
        overlayStartY: Ref.FloatRef,
        translateOverlayY: Float,
        animation: ValueAnimator,
    ) {
        val p = animation.animatedValue as Float
        h.overlay.scaleX = 1f + scaleInX * p
        h.overlay.scaleY = 1f + scaleInY * p
        h.thumbnail.scaleX = startScaleX + (endScaleX - startScaleX) * p
        h.thumbnail.scaleY = startScaleY + (endScaleY - startScaleY) * p
        h.thumbnail.translationX = startTx + deltaTx * p
        h.thumbnail.translationY = startTy + deltaTy * p
        h.overlay.x = overlayStartX.element + translateOverlayX * p
        h.overlay.y = overlayStartY.element + translateOverlayY * p
    }

    /**
     * Progress maps to 0..255 for integer alphas; p 0.5 gives 127.
     */
    private fun applyBorderAlpha(h: ScreenshotViewHolder, animation: ValueAnimator) {
        val p = animation.animatedValue as Float
        h.thumbnail.setBorderAlpha((255 * p).toInt())
        h.thumbnail.setCoverAlpha(p)
        // The safe call skips views without a background.
        h.thumbnail.background?.alpha = (255 * p).toInt()
        h.thumbnail.setStuffAlpha(p)
    }

    /**
     * Overlay alpha is set directly; label alpha goes through the overridable setThumbnailAlpha.
     */
    private fun applyAlphaFrame(
        h: ScreenshotViewHolder,
        thumbnailBaseImpl: ThumbnailBaseImpl,
        animation: ValueAnimator,
    ) {
        h.overlay.alpha = animation.animatedValue as Float
        thumbnailBaseImpl.setThumbnailAlpha(animation.animatedValue as Float)
    }

    /**
     * Default fades only the label; subclasses can fade more views.
     */
    open fun setThumbnailAlpha(alpha: Float) {
        viewHolder.label.alpha = alpha
    }

    /**
     * Prepares for a new capture: marks RESETING, stops timers, animators and pending runnables,
     * blocks touches, re-reads screen size, adds the window if needed and picks the entry
     * animator.
     */
    override fun reset() {
        LogUtils2.info(TAG, "reset")
        removeState = STATE_RESETING
        // The split-screen mode is logged and stored with the drag events.
        val sm = SplitScreenTaskHelper.getSplitMode(context)
        LogUtils2.info(TAG, "screenStatus: $sm")
        cancelRemoveMessage()
        ThemeIconManager.getInstance()
            .unregisterSystemFilletChangeListener(systemFilletListener)
        if (animatorCurrent != null && animatorCurrent!!.isStarted) {
            animatorCurrent!!.cancel()
        }
        if (animatorRunning != null) {
            // Removing the park listener first stops a canceled entry animation from running the
            // end action; animationEndListener stays attached.
            animatorRunning!!.removeListener(parkAnimationListener)
            if (animatorRunning!!.isStarted) {
                animatorRunning!!.cancel()
            }
            animatorRunning = null
        }
        if (pendingTransitionStart != null) {
            handler.removeCallbacks(pendingTransitionStart!!)
            pendingTransitionStart = null
        }
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout!!)
            pendingTimeout = null
        }
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish!!)
            pendingFinish = null
        }
        // Swallows all touches until parkThumbnail installs the real touch listener.
        viewHolder.thumbnail.setOnTouchListener { _, _ -> true }
        viewHolder.thumbnail.setCoverAlpha(0f)
        viewHolder.thumbnail.setOnLongClickListener(null)
        viewHolder.thumbnail.setOnClickListener(null)
        viewHolder.thumbnail.setBgColor(0)
        viewHolder.thumbnail.setOrientation(context.resources.configuration.orientation)
        val point = FensaBexUtil.getRealScreenSize(context)
        screenSize.set(point.x, point.y)
        dragCallback.setScreenStatus(sm)
        // Adds the view only when it is neither attached nor parented, since WindowManager rejects
        // a view that is already added.
        if (!rootView.isAttachedToWindow && rootView.parent == null) {
            val lp: WindowManager.LayoutParams = createLayoutParams()
            windowManager.addView(rootView, lp)
        }
        touchListener.touchPoint = screenSize
        // cameraStart picks the fade animator (simple). Otherwise small mode picks the edit
        // animator when isRemoveAnimated is set, else the label animator (not simple); anything
        // else picks the fade animator (simple).
        val animator: ThumbnailBaseAnimator?
        if (cameraStartFlag) {
            isSimpleAnimation = true
            animator = getFadeAnimator()
        } else if (isSmallMode) {
            isSimpleAnimation = false
            animator = if (isRemoveAnimated) getEditAnimator() else getLabelAnimator()
        } else {
            isSimpleAnimation = true
            animator = getFadeAnimator()
        }
        animatorCreator = animator
        animator?.reset()
        parked = false
        activated = true
        dragging = false
    }

    abstract fun createLayoutParams(): WindowManager.LayoutParams

    override fun restart() {}

    override fun getDisplay(): Display? {
        return windowManager.getDefaultDisplay()
    }

    /**
     * Removes only the auto-removal message; pending runnables are untouched.
     */
    protected fun cancelRemoveMessage() {
        handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
    }

    /**
     * Same as cancelRemoveMessage by default; showConfirmDialog calls this overridable version.
     */
    open fun cancelTimeout() {
        handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
    }

    /**
     * Linear 150 ms fade. onAnimationEnd also fires after a cancel, so clear() runs in either
     * case.
     */
    open fun fadeOutAndClear() {
        resetParkedState()

        val remove = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f)
        remove.duration = 150
        remove.interpolator = LinearInterpolator()
        remove.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.info(TAG, "remove animation end next clear")
                rootView.alpha = 0f
                clear()
            }
        })

        remove.start()
    }

    private fun clearTouchListeners() {
        viewHolder.thumbnail.setOnTouchListener(null)
        viewHolder.thumbnail.setOnLongClickListener(null)
        viewHolder.thumbnail.setOnClickListener(null)
    }

    private fun setThumbnailTouchListener() {
        viewHolder.thumbnail.setOnTouchListener(touchListener)
    }

    /**
     * Final teardown, run from every exit path. It can run more than once: window removal is
     * guarded by the parent check, but the capture listener is invoked each time.
     */
    override fun clear() {
        LogUtils2.info(TAG, "clear")
        removeState = STATE_REMOVED
        if (animatorCurrent?.isStarted == true) {
            animatorCurrent?.cancel()
        }
        if (animatorRunning != null) {
            // All listeners come off before cancel, so neither the save listener nor the end
            // action fires.
            animatorRunning!!.removeAllListeners()
            if (animatorRunning!!.isStarted) {
                animatorRunning!!.cancel()
            }
            animatorRunning = null
        }
        if (pendingTransitionStart != null) {
            handler.removeCallbacks(pendingTransitionStart!!)
            pendingTransitionStart = null
        }
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout!!)
            pendingTimeout = null
        }
        if (pendingFinish != null) {
            handler.removeCallbacks(pendingFinish!!)
            pendingFinish = null
        }
        cancelRemoveMessage()

        clearTouchListeners()
        viewHolder.thumbnail.setImageBitmap(null)
        // Drag events are reported only when a drag happened since the last reset.
        if (dragging) {
            dragStateHelper.reportDragEvents(dragCallback)
        }
        dragging = false
        dragCallback.clearEvents()
        dragCount = 0
        parked = false
        activated = false

        if (rootView.parent != null) {
            LogUtils2.info(TAG, "removeViewImmediate")
            // Detaches synchronously, which fires onViewDetachedFromWindow and unregisters the
            // reject receiver.
            windowManager.removeViewImmediate(rootView)
        }
        onClearAnimation.invoke()

        XSpaceListener.clearListener()
    }

    /**
     * A parked thumbnail slides away. A thumbnail still entering (RESETING) is cleared at once,
     * with a toast when saved via setVisibleState. Removing or removed states are ignored.
     */
    override fun onStatusChanged() {
        LogUtils2.info(
            TAG,
            "system change， removeWithAnimation state = $removeState" + " , mSaveInXSpace = $isSaveInXSpace"
                      )
        if (removeState == STATE_PARKED) {
            removeWithAnimation(0)
            return
        }
        if (removeState == STATE_RESETING) {
            clear()
            if (isSaveInXSpace) {
                // "gifrecord" picks one string; "arearecord" or "screenrecord" picks another; any
                // other type picks a third.
                val toast: String =
                    if ("gifrecord" == screenshotType) {
                        FensaBexUtil.getFormattedString(context, 2131689573)
                    } else if ("arearecord" != screenshotType && "screenrecord" != screenshotType) {
                        FensaBexUtil.getFormattedString(context, 2131689575)
                    } else {
                        FensaBexUtil.getFormattedString(context, 2131689574)
                    }
                CustomToastManager.getInstance(context).makeText(toast)
            }
        }
    }

    /**
     * Only a parked thumbnail gets a new timer, with the default delay; in other states the call
     * does nothing.
     */
    open fun resetRemoveDelay() {
        LogUtils2.info(TAG, "resetRemoveDelay: state $removeState")
        if (removeState != STATE_PARKED) {
            return
        }
        if (handler.hasMessages(MSG_REMOVE_IMMEDIATELY)) {
            handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
        }
        handler.sendEmptyMessageDelayed(MSG_REMOVE_IMMEDIATELY, getRemoveDelay())
    }

    /**
     * Notifies the remove listener before clearing.
     */
    open fun onSimpleAnimationEnd() {
        LogUtils2.info(TAG, "onSimpleAnimationEnd next clear")
        onRemoveScreenshotNature.invoke()
        clear()
    }

    /**
     * Exit animation, 250 ms. isRemoveAnimated gives a fade; otherwise type 3 slides down by the
     * screen height and any other type slides sideways by the full screen width, right when
     * leftAligned and left otherwise. Touch listeners are cleared first so the user cannot act on
     * a leaving thumbnail.
     */
    fun removeWithAnimation(removeType: Int) {
        LogUtils2.info(TAG, "removeWithAnimation: $removeType")
        removeState = STATE_REMOVING

        clearTouchListeners()
        resetParkedState()
        val remove: ObjectAnimator = if (isRemoveAnimated) {
            val animator = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 0f)
            animator.interpolator = ScreenshotInterpolators.standardInterpolator
            animator
        } else {
            val animator = if (removeType == 3) {
                // A single value animates from the current translation, so a partly dragged view
                // continues from where it is.
                ObjectAnimator.ofFloat(rootView, "translationY", screenSize.y.toFloat())
            } else {
                ObjectAnimator.ofFloat(
                    rootView, "translationX",
                    if (leftAligned) screenSize.x.toFloat() else (-screenSize.x).toFloat(),
                                      )
            }
            animator.interpolator = ScreenshotInterpolators.emphasizedInterpolator
            animator
        }

        remove.addListener(object : AnimatorListenerAdapter() {
            private var isCanceled = false
            override fun onAnimationCancel(animation: Animator) {
                isCanceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.info(
                    TAG,
                    "removeAnim: onAnimationEnd" + " isCanceled " + isCanceled + " next clear"
                              )
                if (isCanceled) {
                    return
                }
                // A canceled removal skips the teardown and leaves the view in place.
                animatorCurrent = null
                rootView.visibility = View.GONE
                clear()
            }

            override fun onAnimationStart(animation: Animator) {
                animatorCurrent = animation
            }
        })
        remove.duration = 250
        remove.start()
    }

    fun getRootView(): HoverFrameLayout {
        return rootView
    }

    protected fun getScreenSize(): Point {
        return screenSize
    }

    protected fun getContext(): Context {
        return context
    }

    protected fun getHandler(): Handler {
        return handler
    }

    protected fun isParked(): Boolean {
        return parked
    }

    protected fun isActivated(): Boolean {
        return activated
    }

    protected fun isLeftAligned(): Boolean {
        return leftAligned
    }

    protected fun isKeyguardLocked(): Boolean {
        return keyguardLocked
    }

    /**
     * Always returns true.
     */
    protected fun isSupported(): Boolean {
        return true
    }

    protected fun isOverviewMode(): Boolean {
        return overviewMode
    }

    /**
     * True when the caller flagged the lock or the keyguard currently reports locked.
     */
    protected fun isLocked(): Boolean {
        return keyguardLocked || keyguardManager?.isKeyguardLocked == true
    }

    open fun isPortrait(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * These views get the accessibility focus listener in parkThumbnail.
     */
    open fun getSnapshotViews(): Array<View> {
        return arrayOf(viewHolder.thumbnail, viewHolder.label)
    }

    /**
     * The movement value goes into the shared THUMBNAIL_MOVEMENT param before the thumbnail
     * report, then the named param is reported with the value.
     */
    protected fun reportThumbnailEvent(
        context: Context,
        action: ThumbnailAction,
        eventName: String,
        params: FensaBexEventParams,
        value: String,
    ) {
        FensaBexEventParams.THUMBNAIL_MOVEMENT.setValue(action.value)

        FensaBexEventReporter.getInstance(context).reportThumbnail()

        EventReporter.reportParam(params.getName(), value, eventName)
    }

    /**
     * Level 0 picks one label background and any other level picks the other.
     */
    open fun updateFillet(fullFillet: Int) {
        if (fullFillet == 0) {
            viewHolder.label.background =
                ContextCompat.getDrawable(context, 2131231728)
        } else {
            viewHolder.label.background =
                ContextCompat.getDrawable(context, 2131231727)
        }
    }

    /**
     * Gated on the privacy dialog. beforeJump runs just before opening on both paths, and onCancel
     * runs only when the dialog is declined.
     */
    protected fun openImage(
        beforeJump: () -> Unit,
        onCancel: () -> Unit,
        screenShotUri: Uri,
        imageType: String,
        extendInfo: Map<String, Any>,
        picWidth: Int,
        picHeight: Int,
        screenShotInXSpace: Boolean,
    ) {
        if (FensaBexUtil.shouldShowPrivacyDialog(context)) {
            showConfirmDialog({
                                  beforeJump.invoke()
                                  openImageInternal(screenShotUri, imageType, extendInfo, picWidth, picHeight, screenShotInXSpace)
                              }, onCancel)
        } else {
            beforeJump.invoke()
            openImageInternal(screenShotUri, imageType, extendInfo, picWidth, picHeight, screenShotInXSpace)
        }
    }

    /**
     * Landscape on a device that is neither a tablet nor a foldable's inner screen fades out and
     * opens the editor directly. Otherwise the editor opens with a transition and the thumbnail
     * waits for startAnimation.
     */
    private fun openImageInternal(
        screenShotUri: Uri,
        imageType: String,
        extendInfo: Map<String, Any>,
        picWidth: Int,
        picHeight: Int,
        screenShotInXSpace: Boolean,
    ) {
        resetParkedState()
        val portrait = isPortrait()
        LogUtils2.info(TAG, "openImage: uri = $screenShotUri size = $picWidth|$picHeight isPortrait = $portrait")
        if (!portrait && !FensaBexUtil.isFoldableInnerScreen(context) && !FensaBexUtil.isTablet()) {
            finishAnimation()
            ThumbnailUtil.startEditActivity(context, screenShotUri, imageType, extendInfo, screenShotInXSpace)
        } else {
            val finalTransitionStub = TransitionModel(this)
            ThumbnailUtil.startEditActivityWithTransition(
                context, screenShotUri, imageType, picWidth, picHeight,
                finalTransitionStub, extendInfo, screenShotInXSpace,
            )
            // If no transition arrives in time, the stub is marked timed out and the thumbnail
            // leaves.
            waitForTransition { finalTransitionStub.setTimedOut(true) }
        }
    }

    /**
     * Runs the timeout after 800 ms unless startAnimation removes it first.
     */
    open fun waitForTransition(onTimeout: () -> Unit) {
        val runnable = Runnable {
            LogUtils2.info(TAG, "waitForTransition timeout")
            onTimeout.invoke()
            removeWithAnimation(0)
        }
        handler.postDelayed(runnable, 800)
        pendingTimeout = runnable
    }

    /**
     * An id of 0 falls back to the class name, as do ids the resources can't name, where
     * getResourceEntryName throws.
     */
    private fun getViewName(view: View): String? {
        if (view.id == 0) {
            return view::class.simpleName
        }
        return try {
            context.resources.getResourceEntryName(view.id)
        } catch (e: Exception) {
            view::class.simpleName
        }
    }

    /**
     * Builds a log string such as "{label-1.0-200-80, }": name-alpha-width-height for each visible
     * child. Visible groups nest their own braces; hidden groups are skipped with their subtree.
     */
    private fun dumpViewTree(group: ViewGroup): String {
        val builder = StringBuilder()
        builder.append("{")
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            val description = getViewName(child) + "-" + child.alpha + "-" + child.width + "-" + child.height
            if (child is ViewGroup) {
                if (child.visibility == View.VISIBLE) {
                    builder.append(description + ": " + dumpViewTree(child) + " ")
                }
            } else if (child.visibility == View.VISIBLE) {
                builder.append("$description, ")
            }
        }
        return builder.append("}").toString()
    }

    /**
     * Enters the parked state: arms auto-removal with the 9000 ms TalkBack bonus, installs the
     * touch listener, runs the hooks and park listener, and under TalkBack announces the thumbnail
     * and moves focus to it.
     */
    open fun parkThumbnail() {
        LogUtils2.info(TAG, "parkThumbnail: " + dumpViewTree(rootView))
        onBeforePark()
        parked = true
        removeState = STATE_PARKED
        handler.sendEmptyMessageDelayed(
            MSG_REMOVE_IMMEDIATELY,
            getRemoveDelay(9000),
                                       )
        setThumbnailTouchListener()
        computeHelper.isDragging = false
        onAfterPark()

        // firstShow is set back to true so the first focus gain of this park gets the longer
        // extension.
        onParkThumbnail.invoke()
        firstShow = true

        if (FensaBexUtil.isTalkBackEnabled(context)) {
            val strRes: Int = if ("screenrecord" != screenshotType && "arearecord" != screenshotType && "gifrecord" != screenshotType) {
                2131689817
            } else {
                2131689816
            }

            val announcement = FensaBexApp.getInstance().getString(strRes)
            viewHolder.thumbnail.announceForAccessibility(announcement)

            // The root is hidden from accessibility so focus lands on the thumbnail rather than
            // its container.
            rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)

            val thumbnailView = viewHolder.thumbnail
            thumbnailView.contentDescription = thumbnailView.getContext()
                .getResources()
                .getString(2131689791)
            // After 1 s a hover-enter event is sent to the thumbnail; once the focus listener
            // reports success, the timer is extended.
            thumbnailView.postDelayed({
                thumbnailView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER)
                AccessibilityUtils.setFocusChangeListener(
                    AccessibilityUtils.AccessibilityFocusListener { isSuccess: Boolean ->
                        if (isSuccess) {
                            extendRemoveDelay()
                        }
                    },
                    *getSnapshotViews(),
                                             )
            }, 1000)
        }
    }

    // Gives the user more time once accessibility focus reaches the thumbnail
    private fun extendRemoveDelay() {
        // Extends only if the timer is still pending. The first extension uses the 9000 ms bonus
        // (12000 ms with a 3000 base), later ones the default 4000 (7000 ms).
        if (handler.hasMessages(MSG_REMOVE_IMMEDIATELY)) {
            handler.removeMessages(MSG_REMOVE_IMMEDIATELY)
            handler.sendEmptyMessageDelayed(
                MSG_REMOVE_IMMEDIATELY,
                if (firstShow) getRemoveDelay(9000) else getRemoveDelay(),
            )
        }
        firstShow = false
    }

    /**
     * Removal states are distinct integers, kept apart from the 0 that removeState starts with.
     */
    companion object {
        private const val TAG = "ThumbnailBaseImpl"
        private const val MSG_REMOVE_IMMEDIATELY = 4
        private const val STATE_RESETING = 99
        private const val STATE_PARKED = 100
        private const val STATE_REMOVING = 101
        private const val STATE_REMOVED = 102

        /**
         * Chosen once when the class loads: 1500 ms if the config flag is on, 3000 ms otherwise.
         */
        private val REMOVE_DELAY_MILLIS: Long = if (DeviceConfig2.isEnabled) 1500L else 3000L

        /**
         * Exposes the base delay without the TalkBack bonus.
         */
        fun getRemoveDelayFromCompanion(): Long = REMOVE_DELAY_MILLIS
    }
}
