/*
 * Holds an image's translation along x and y and its scale.
 */
package app.drawing.model

data class ImagePerf(
    val translateX:Float,
    val translateY:Float,
    val scale:Float
)
