/*
 * Lists the mosaic styles the editor offers, each pairing a selector drawable for its tab icon
 * with an optional brush drawable, and turns a stored name back into a style.
 */
package com.vivo.smartshot.editor

import androidx.annotation.DrawableRes
import com.vivo.smartshot.R
import com.vivo.smartshot.edit.view.BottomTabMosaicView

/**
 * 马赛克类
 */
enum class Mosaic(mosaicName: String, @DrawableRes val resId: Int, @DrawableRes val brushResId: Int) {
    /**
     * Grey, Pixel, Starlight and Diamond pass -1 where the other entries give a brush drawable id.
     */
    Grey("grey", R.drawable.selector_mosaic_grey, -1),
    EraseColor("erase_color", R.drawable.selector_mosaic_color_eraser, R.drawable.drawable_brush_mosaic_erase_eraser),
    Pixel("pixel", R.drawable.selector_mosaic_pixel, -1),
    Starlight("starlight", R.drawable.selector_mosaic_starlight_mosaic, -1),
    Diamond("diamond", R.drawable.selector_mosaic_diamond, -1),
    WhiteHeart("white_heart", R.drawable.selector_mosaic_small_white_heart, R.drawable.drawable_brush_mosaic_white_heart),
    Fish("fish", R.drawable.selector_mosaic_fish, R.drawable.drawable_brush_mosaic_fish),
    Cat("cat", R.drawable.selector_mosaic_cat, R.drawable.drawable_brush_mosaic_cat),
    GreenWithFlowers("green_with_flowers", R.drawable.selector_mosaic_green_with_flowers, R.drawable.drawable_brush_mosaic_green_with_flowers),
    GreenLeaf("green_leaf", R.drawable.selector_mosaic_green_leaf, R.drawable.drawable_brush_mosaic_green_leaf);

    companion object {
        @JvmStatic
        fun getByMosaicName(mosaicName: String): Mosaic {
            for (item in BottomTabMosaicView.mosaics) {
                if (item.name == mosaicName) {
                    return item
                }
            }
            return Grey
        }
    }
}
