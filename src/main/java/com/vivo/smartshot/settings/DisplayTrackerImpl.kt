/*
 * Listens to DisplayManager events and, on flip devices, picks a display by height and state. The
 * displayListener callbacks pass added, changed and removed events to listeners, while
 * changeListener passes only changed events to changeListeners. Each list is read under its own
 * lock and copied before dispatch. getItemCount exposes the chosen display's id, which is 0 when
 * no display qualifies.
 */
package com.vivo.smartshot.settings

import android.hardware.display.DisplayManager
import android.hardware.display.DisplayManager.DisplayListener
import android.os.Handler
import android.view.Display
import com.vivo.smartshot.utils.FlipController
import com.vivo.smartshot.utils.FensaBexUtil
import log.FensaBexLog
import com.vivo.smartshot.utils.ThreadChecker

class DisplayTrackerImpl(
    private val displayManager: DisplayManager,
    private val handler: Handler,
) : ItemCounter {

  /**
   * Sorts displays by ascending height, so after sorting the last element is the tallest. Both
   * arguments must be non-null, or the !! throws a NullPointerException.
   */
  class DisplayHeightComparator : Comparator<Display?> {
    override fun compare(o1: Display?, o2: Display?): Int {
      return compareValues(o1!!.height, o2!!.height)
    }
  }

  companion object {}

  private val listeners: MutableList<Any> = ArrayList<Any>()

  private val changeListeners: MutableList<Any> = ArrayList<Any>()

  /**
   * Each callback copies the list while holding its lock and dispatches from the copy. This way
   * the lock is not held during dispatch, and a listener added or removed meanwhile cannot break
   * the iteration.
   */
  private val displayListener: DisplayListener =
      object : DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
          val arrayList = listeners
          dispatchAdded(displayId, synchronized(arrayList) { arrayList.toList() })
        }

        override fun onDisplayChanged(displayId: Int) {
          val arrayList = listeners
          dispatchChanged(displayId, synchronized(arrayList) { arrayList.toList() })
        }

        override fun onDisplayRemoved(displayId: Int) {
          val arrayList = listeners
          dispatchRemoved(displayId, synchronized(arrayList) { arrayList.toList() })
        }
      }

  private val changeListener: DisplayListener =
      object : DisplayListener {
        // Added and removed events are ignored here, and only changes reach changeListeners.
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayChanged(displayId: Int) {
          val arrayList = changeListeners
          dispatchChanged(displayId, synchronized(arrayList) { arrayList.toList() })
        }

        override fun onDisplayRemoved(displayId: Int) = Unit
      }

  /**
   * The result is 0 unless the device is a flip device and FlipController is active. For example,
   * with displays of heights 1080 and 2400, the sort puts the 2400 one last and only it is
   * checked.
   */
  private fun findActiveDisplayId(): Int {
    var display: Display? = null
    if (FensaBexUtil.isFlipDevice() && FlipController.isActive) {
      if (displayManager.displays == null || displayManager.displays.isEmpty()) {
        display = null
      } else {
        val displayArr = displayManager.displays
        if (displayArr.size > 1) {
          displayArr.sortWith(DisplayHeightComparator())
        }
        // The tallest display after sorting by height.
        display = displayArr.last()
      }
      FensaBexLog.log(
          "DisplayTrackerImpl",
          "display.displayId : ${display?.displayId} , display.state : ${display?.state}",
      )
      // A display missing, or a state other than 2, also falls back to 0.
      return if (display?.state == 2) {
        display.displayId
      } else 0
    }
    return 0
  }

  private fun dispatchAdded(
      displayId: Int,
      displayTrackerListeners: List<Any?>,
  ) {
    ThreadChecker.checkThread()
    for (displayTrackerListener in displayTrackerListeners) {
      throw null!!
    }
  }

  private fun dispatchChanged(
      displayId: Int,
      displayTrackerListeners: List<Any?>,
  ) {
    ThreadChecker.checkThread()
    for (displayTrackerListener in displayTrackerListeners) {
      throw null!!
    }
  }

  private fun dispatchRemoved(
      displayId: Int,
      displayTrackerListeners: List<Any?>,
  ) {
    ThreadChecker.checkThread()
    for (displayTrackerListener in displayTrackerListeners) {
      throw null!!
    }
  }

  /**
   * Returns the id picked by findActiveDisplayId, not the number of displays.
   */
  override fun getItemCount(): Int {
    return findActiveDisplayId()
  }
}
