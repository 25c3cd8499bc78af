/*
 * Lists the drawable shapes with their selector icons, flags Line and Arrow as line shapes, and
 * resolves a stored constant name back to a shape.
 */
package com.vivo.smartshot.editor

import androidx.annotation.DrawableRes
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.view.BottomTabShapeView

/**
 * 形状类
 */
enum class Shape(@DrawableRes val resId: Int, val isLine: Boolean){
    Line(R.drawable.selector_svg_straight, true),
    Arrow(R.drawable.selector_svg_arrow, true),
    Rectangle(R.drawable.selector_svg_square, false),
    Round(R.drawable.selector_svg_rounded_corner_square, false),
    Circle(R.drawable.selector_svg_circle, false),
    Triangle(R.drawable.selector_svg_triangle, false),
    Star(R.drawable.selector_svg_pentagon, false);

    companion object {
        @JvmStatic
        fun getByShapeName(shapeName: String): Shape {
            for (item in BottomTabShapeView.shapes) {
                if (item.name == shapeName) {
                    return item
                }
            }
            return Rectangle
        }
    }
}
