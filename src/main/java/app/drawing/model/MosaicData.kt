package app.drawing.model

import android.graphics.Path
import android.graphics.PointF

/**
 * 马赛克的数据实体类
 * @property path 绘制的路径
 * @property pointList 绘制路径的点集合
 * @property scaleX 缩放比例
 * @property curBrushWidth 当前笔刷宽度
 * @property mosaicName 马赛克名称
 * @property isSmartMosaic 是否是智能马赛克
 */
data class MosaicData constructor(
    var scaleX: Float,
    var curBrushWidth: Float,
    var mosaicName:String,
    var path:Path? = null,
    var pointList: List<PointF>?=null,
    var colorList: List<Int>?=null,
    var isSmartMosaic:Boolean = false,
    var smartBrushSize:Float = 0f,
    var isSmartMosaicClear:Boolean = false
)
