/*
 * Holds the markup list, an invalidation counter, the canvas size and the markup properties, and
 * renders them into a bitmap. clearCanvas empties the list and bumps the counter. generateImage
 * draws the source image or an optional white fill, then strokes every stored path on top.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.unit.IntSize
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.common.MarkupItem

/**
 * Jetpack Compose image markup state
 */
class ImageMarkupState {
    val invalidations = mutableStateOf(0)
    val markups = mutableStateOf<MutableList<MarkupItem>>(arrayListOf())
    var canvasSize by mutableStateOf(IntSize.Zero)
    var markupProperties = ImageMarkupProperties()

    fun isMarkupModified(): Boolean {
        return markups.value.isNotEmpty()
    }

    fun clearCanvas() {
        if (markups.value.isNotEmpty()) {
            markups.value.clear()
            // Clearing mutates the list in place without writing the markups state, so
            // incrementing this counter is the state write that signals the change.
            invalidations.value += 1
        }
    }

    fun generateImage(image: ImageBitmap?): ImageBitmap {
        // The size follows the image when one is given; with no image and a canvas of 800 by 600,
        // the result is 800 by 600.
        val width = image?.width ?: canvasSize.width
        val height = image?.height ?: canvasSize.height
        val result = ImageBitmap(width, height)
        val canvas = Canvas(result)
        if (image != null) {
            canvas.drawImage(image, Offset.Zero, Paint())
        }
        // The white fill applies only when there is no image, so a supplied image is never painted
        // over.
        if (markupProperties.addBackgroundColor && image == null) {
            val rect = Rect(Offset.Zero, Size(result.width.toFloat(), result.height.toFloat()))
            val paint = Paint()
            paint.color = Color.White

            canvas.drawRect(rect = rect, paint = paint)
        }
        // Paths are drawn in list order, so later markups cover earlier ones; each is outlined
        // with its own color and width.
        markups.value.forEach { value ->
            val paint2 = Paint()
            paint2.color = value.color
            paint2.strokeWidth = value.strokeWidth
            paint2.style = PaintingStyle.Stroke

            canvas.drawPath(value.path, paint2)
        }
        return result
    }
}
