/*
 * Lists the brush colors, each tied to a radio button id and a color resource, and maps either a
 * resolved color int or a stored name back to an entry, falling back to Red.
 */
package com.vivo.smartshot.editor

import android.content.Context
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.view.BaseBottomTab

/**
 * @Desc: 画笔颜色
 */
enum class PaintColor(colorName: String, val viewId: Int, @ColorRes val resId: Int) {
    Black("black", R.id.rb_color_black, R.color.brush_color_black),
    White("white", R.id.rb_color_white, R.color.brush_color_white),
    Red("red", R.id.rb_color_red, R.color.brush_color_red),
    Orange("orange", R.id.rb_color_orange, R.color.brush_color_orange),
    Green("green", R.id.rb_color_green, R.color.brush_color_green),
    Blue("blue", R.id.rb_color_blue, R.color.brush_color_blue),
    Purple("purple", R.id.rb_color_purple, R.color.brush_color_purple);

    fun getColor(context: Context): Int {
        return ContextCompat.getColor(context, resId)
    }

    companion object {
        @JvmStatic
        fun getByColor(context: Context, color: Int): PaintColor {
            // Compares the resolved ints in declaration order, so the first entry whose color
            // matches wins; if nothing matches, the result is Red.
            for (item in values()) {
                if (item.getColor(context) == color)
                    return item
            }
            return Red
        }

        @JvmStatic
        fun getByColorName(colorName: String): PaintColor {
            // Looks only among BaseBottomTab.paintColors and matches the constant name, such as
            // "Blue"; any other name gives getDefault().
            for (item in BaseBottomTab.paintColors) {
                if (item.name == colorName)
                    return item
            }
            return getDefault()
        }

        @JvmStatic
        fun getDefault(): PaintColor {
            return Red
        }
    }
}
