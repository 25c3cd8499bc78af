/*
 * Pairs a full handwriting bitmap with its list of HandWritingStorage entries.
 */
package app.drawing.model

import android.graphics.Bitmap
import com.vivo.smartshot.edit.word.handwriting.HandWritingStorage

data class HandWritingBag(
    var handWritingFull: Bitmap,
    val handWritingList: ArrayList<HandWritingStorage>
){
}
