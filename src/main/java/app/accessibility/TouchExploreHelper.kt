/*
 * Exposes rectangular regions of a custom view to accessibility services as virtual children of an
 * ExploreByTouchHelper. Callers register, move or remove each region under the id of a
 * VirtualEnum, and the helper stores it as a VirtualViewInfo in a map. The framework then asks for
 * hit tests, visible ids and node and event contents, and each answer is read from that map.
 * Nothing is recomputed here, so callers must keep the bounds current, and an id with no entry
 * gets empty descriptions.
 */
package app.accessibility

import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import com.vivo.smartshot.talkback.VirtualEnum
import com.vivo.smartshot.utils.LogUtils2

/**
 * 为自定义 View 提供虚拟子视图的无障碍支持；
 * multiMatch 为 true 时若多个区域命中，取最后一个匹配的节点。
 * **/
class TouchExploreHelper(view: View, private var multiMatch: Boolean) : ExploreByTouchHelper(view) {
    /**
     * Scratch rect shared by every onPopulateNodeForVirtualView call; it is not cleared between
     * calls.
     */
    private val boundsRect = Rect()
    /**
     * Keyed by VirtualEnum.id; HashMap iteration order is unspecified, and that order decides
     * which overlapping region findNodeAt returns.
     */
    private val nodes = HashMap<Int, VirtualViewInfo>()

    /**
     * Half-open test where the left and top edges count and the right and bottom do not, and an
     * empty or inverted rect never matches; for (0,0,10,10), x=0 hits and x=10 misses.
     */
    private fun isPointInBounds(x: Float, y: Float, l: Int, t: Int, r: Int, b: Int): Boolean {
        return l < r && t < b && x >= l && x < r && y >= t && y < b
    }

    private fun getNodeById(virtualViewId: Int): VirtualViewInfo? {
        return nodes[virtualViewId]
    }

    /**
     * Returns -1 when no region contains the point; with multiMatch the last match in map
     * iteration order wins, otherwise the first match returns at once.
     */
    private fun findNodeAt(x: Float, y: Float): Int {
        var id = -1
        for ((key, value) in nodes) {
            if (isPointInBounds(x, y, value.left, value.top, value.right, value.bottom)) {
                if (multiMatch) {
                    id = key
                } else {
                    return key
                }
            }
        }
        return id
    }

    private fun setRect(left: Int, top: Int, right: Int, bottom: Int, out: Rect) {
        out.top = top
        out.bottom = bottom
        out.left = left
        out.right = right
    }

    /**
     * toInt truncates toward zero, so a right edge of 10.9 becomes 10.
     */
    fun setNodeBounds(l: Float, t: Float, r: Float, b: Float, virtualViewId: VirtualEnum) {
        updateNode(l.toInt(), t.toInt(), r.toInt(), b.toInt(), virtualViewId)
    }

    /**
     * An existing entry is updated in place rather than replaced; a new id gets a fresh
     * VirtualViewInfo.
     */
    fun updateNode(l: Int, t: Int, r: Int, b: Int, virtualViewId: VirtualEnum) {
        if (nodes.containsKey(virtualViewId.id)) {
            val virtualViewInfo = nodes[virtualViewId.id]
            virtualViewInfo?.update(l, t, r, b, virtualViewId)
        } else {
            val node = VirtualViewInfo()
            node.update(l, t, r, b, virtualViewId)
            nodes[virtualViewId.id] = node
        }
    }

    fun setNodeRect(rect: Rect, virtualViewId: VirtualEnum) {
        updateNode(rect.left, rect.top, rect.right, rect.bottom, virtualViewId)
    }

    fun setNodeRectF(rectF: RectF, virtualViewId: VirtualEnum) {
        updateNode(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt(), virtualViewId)
    }

    /**
     * Int.MIN_VALUE is the value of ExploreByTouchHelper.INVALID_ID, telling the framework no
     * virtual view is under the point.
     */
    override fun getVirtualViewAt(x: Float, y: Float): Int {
        val id = findNodeAt(x, y)
        return if (id == -1) {
            Int.MIN_VALUE
        } else {
            id
        }
    }

    /**
     * Every registered id is reported, whatever its bounds.
     */
    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        for (key in nodes.keys) {
            virtualViewIds.add(key)
        }
    }

    fun removeNodeById(virtualViewId: Int) {
        nodes.remove(virtualViewId)
    }

    fun removeNode(virtualViewId: VirtualEnum) {
        removeNodeById(virtualViewId.id)
    }

    /**
     * No action is handled, so actions on virtual views report false.
     */
    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    override fun onPopulateEventForVirtualView(virtualViewId: Int, event: AccessibilityEvent) {
        val virtualViewInfo = getNodeById(virtualViewId)
        if (virtualViewInfo != null) {
            // 设置事件内容，即启用辅助功能的手机“说什么、振动什么”
            event.contentDescription = virtualViewInfo.description
        }else{
            // An unregistered id gets an empty description.
            event.contentDescription = ""
        }
    }

    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
        val virtualViewInfo = getNodeById(virtualViewId)
        LogUtils2.log("onPopulateNodeForVirtualView  description = ${virtualViewInfo?.description} , virtualViewId = $virtualViewId")
        node.contentDescription = virtualViewInfo?.description ?: ""
        if (virtualViewInfo != null) setRect(virtualViewInfo.left, virtualViewInfo.top, virtualViewInfo.right, virtualViewInfo.bottom, boundsRect)
        // Bounds are set even when the id is unknown, using whatever boundsRect already holds.
        node.setBoundsInParent(boundsRect)
        // The long-click action is added with its label only for non-empty text; otherwise it is
        // removed.
        if (!TextUtils.isEmpty(virtualViewInfo?.longClickDesc)) {
            node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, virtualViewInfo?.longClickDesc))
        } else {
            node.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK)
        }
        if (virtualViewInfo != null) {
            // clickDesc has three cases: null removes click, the empty string adds a plain click,
            // and other text adds a click labelled with it.
            if (virtualViewInfo.clickDesc == null) {
                node.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
            } else {
                if (virtualViewInfo.clickDesc == "") {
                    node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK)
                } else {
                    node.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, virtualViewInfo.clickDesc))
                }
            }
            // className is only overridden when non-empty; otherwise the node keeps the helper's
            // default.
            if (!TextUtils.isEmpty(virtualViewInfo.className)) {
                node.className = virtualViewInfo.className
            }
        }
    }
}
