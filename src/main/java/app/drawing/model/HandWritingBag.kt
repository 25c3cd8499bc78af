package app.drawing.model

import android.graphics.Bitmap

/**
 * The bitmap can be reassigned; the list reference is fixed, but its contents can change.
 */
data class HandWritingBag(
    var handWritingFull: Bitmap,
    val handWritingList: ArrayList<Any>
){
}
