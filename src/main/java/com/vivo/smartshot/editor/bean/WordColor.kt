/*
 * Holds a text color, either a single color or a two-stop gradient, and passes it through a Parcel
 * one field at a time.
 */
package com.vivo.smartshot.editor.bean

import android.os.Parcel
import android.os.Parcelable
import color.ColorItem

data class WordColor(
    val colorId: Int,
    val primaryColor: Int,
    val secondaryColor: Int,
    val isGradient: Boolean
) : Parcelable {
    /**
     * This is not a constructor property, so it is not parcelled and is left out of equals and
     * hashCode.
     */
    val gradientOffsets: FloatArray = floatArrayOf(0.2F, 0.9F)

    companion object CREATOR : Parcelable.Creator<WordColor> {
        override fun createFromParcel(parcel: Parcel): WordColor {
            return WordColor(parcel)
        }

        override fun newArray(size: Int): Array<WordColor?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the same order that writeToParcel writes, so changing one side alone shifts every
     * field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte()
    )

    /**
     * A gradient item takes colors[0] and colors[1]; a plain item takes color, and secondaryColor
     * is set to 0.
     */
    constructor(colorItem: ColorItem) : this(
        colorItem.id,
        if (colorItem.isGradient()) colorItem.colors[0] else colorItem.color,
        if (colorItem.isGradient()) colorItem.colors[1] else 0,
        colorItem.isGradient()
    )

    constructor() : this(0, 0, 0, false)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(colorId)
        parcel.writeInt(primaryColor)
        parcel.writeInt(secondaryColor)
        parcel.writeByte(if (isGradient) 1 else 0)
    }
}
