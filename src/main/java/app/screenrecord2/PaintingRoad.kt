package app.screenrecord2

import android.graphics.Path

/**
 *
 *  * 绘制对象，用以保存一条路径的基本信息
 *
 */
data class PaintingRoad(val width: Float, val color: Int, private val path: Path) {

    //绘制路径
    val drawPath = Path(path)

    //保存原始的path
    private val paths: MutableList<Path> = mutableListOf()

    /**
     * drawPath starts as a copy of path, while paths keeps the given reference itself; undo
     * (collapseToLast) removes entries from the end.
     */
    init {
        paths.add(path)
    }

    /**
     * 路径数量
     */
    fun getSegmentCount(): Int = paths.size

    /**
     * 判断paths是否为空
     */
    fun isEmpty(): Boolean = paths.isEmpty()

    /**
     * 增加新的path实例
     */
    fun addSegment(path: Path) {
        paths.add(path)
        drawPath.addPath(path)
    }

    /**
     * 判断宽度和颜色相同
     */
    fun hasSameStyle(that: PaintingRoad): Boolean = width == that.width && color == that.color

    /**
     * 将所有路径重新合并到绘制路径中，并用最后一个路径生成新的[PaintingRoad]
     * @return 生成的路径对象。没有路径时返回null
     */
    fun collapseToLast(): PaintingRoad? {
        val last = paths.removeLastOrNull()

        drawPath.reset()
        if (last == null) {
            return null
        }

        for (path in paths) {
            drawPath.addPath(path)
        }
        // The returned road holds only the removed last segment; this road keeps the others in a
        // rebuilt drawPath.
        return PaintingRoad(width, color, last)
    }
}
