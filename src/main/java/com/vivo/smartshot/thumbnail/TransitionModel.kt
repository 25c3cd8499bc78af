/*
 * Receives the target rectangle for the thumbnail transition. It either hands the rectangle and
 * callback to EditorController.startAnimation or, when the thumbnail has already left or timed
 * out, completes the callback at once. setThumbnailLeft and setTimedOut must be called before
 * setTarget for the skip to apply.
 */
package com.vivo.smartshot.thumbnail

import android.graphics.RectF
import com.vivo.smartshot.utils.LogUtils2
import transition.AnimationCallback
import transition.ITransition
import screenshot.ui.EditorController

class TransitionModel(
    private val transitionController: EditorController
) : ITransition.TransitionStub() {

    companion object {
        private const val TAG = "TransitionModel"
    }

    private var isThumbnailLeft: Boolean = false

    private var timedOut: Boolean = false

    /**
     * Set when the thumbnail gave up waiting and slid away; a target arriving later finds no
     * thumbnail to animate.
     */
    fun setTimedOut(timedOut: Boolean) {
        this.timedOut = timedOut
    }

    fun setThumbnailLeft(isThumbnailLeft: Boolean) {
        this.isThumbnailLeft = isThumbnailLeft
    }

    override fun setTarget(target: RectF?, callback: AnimationCallback?) {
        if (target == null || callback == null) {
            LogUtils2.debug(TAG, "setTarget: null argument ${target == null} ${callback == null}")
            return
        }
        LogUtils2.debug(TAG, "setTarget: $target isThumbnailLeft $isThumbnailLeft")
        // Calling onStart and then onStop back to back lets the caller finish its transition with
        // no animation.
        if (isThumbnailLeft || timedOut) {
            callback.onStart()
            callback.onStop()
        } else {
            transitionController.startAnimation(target, callback)
        }
    }
}
