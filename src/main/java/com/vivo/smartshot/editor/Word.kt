/*
 * Lists the text-box styles with their selector icons and resolves a stored constant name back to
 * a style.
 */
package com.vivo.smartshot.editor

import androidx.annotation.DrawableRes
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.view.BottomTabWordView

/**
 * 文字类
 */
enum class Word(@DrawableRes val resId: Int) {
    Rectangle(R.drawable.selector_svg_square_text),
    Round(R.drawable.selector_svg_round_corner_square_text),
    Circle(R.drawable.selector_svg_circle_text),
    Cloud(R.drawable.selector_svg_cloud_text),
    Label(R.drawable.selector_svg_label),
    Annotation(R.drawable.selector_svg_annotation),
    Supplement(R.drawable.selector_svg_supplement);

    companion object {
        @JvmStatic
        fun getByWordName(wordName: String): Word {
            for (item in BottomTabWordView.wordTypes) {
                if (item.name == wordName) {
                    return item
                }
            }
            return Rectangle
        }
    }
}
