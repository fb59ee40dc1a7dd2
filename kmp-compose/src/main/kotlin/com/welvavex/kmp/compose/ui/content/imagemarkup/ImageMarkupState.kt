/*
 * Keeps the drawn markup strokes and an invalidation counter as Compose state, and renders them
 * into a bitmap. clearCanvas empties the strokes and bumps the counter. generateImage copies the
 * base image into a new bitmap, or uses a blank default-sized one, and then draws every stroke on
 * top.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import com.welvavex.kmp.compose.ui.common.ImageMarkupProperties
import com.welvavex.kmp.compose.ui.common.MarkupItem

/**
 * Used only when generateImage gets no base image, so a null image yields a 740 x 470 bitmap.
 */
private const val DEFAULT_IMAGE_WIDTH = 740
private const val DEFAULT_IMAGE_HEIGHT = 470

class ImageMarkupState {
    var markupProperties = ImageMarkupProperties()
    var markups: MutableState<MutableList<MarkupItem>> = mutableStateOf(arrayListOf())
        private set
    /**
     * The list is cleared in place, so the markups state keeps the same object; incrementing this
     * counter is what tells observers the canvas changed.
     */
    var invalidations: MutableState<Int> = mutableStateOf(0)
        private set

    /**
     * True as soon as any stroke exists, even if it was later hidden by the background.
     */
    val isMarkupModified: Boolean
        get() = this.markups.value.isNotEmpty()

    fun clearCanvas() {
        if (this.markups.value.isNotEmpty()) {
            this.markups.value.clear()
            /*
            clear the path and invalidate canvas
             */
            invalidations.value++
        }
    }

    fun generateImage(image: ImageBitmap?): ImageBitmap {
        val width = image?.width ?: DEFAULT_IMAGE_WIDTH
        val height = image?.height ?: DEFAULT_IMAGE_HEIGHT

        val finalImage = ImageBitmap(width = width, height = height)
        val canvas = Canvas(finalImage)
        image?.let {
            canvas.drawImage(it, Offset.Zero, Paint())
        }
        /*
        White background when there is no base image
         */
        if (markupProperties.addBackgroundColor && image == null) {
            // The fixed 2000 x 2000 rect is larger than the 740 x 470 default, so it fills the
            // whole bitmap.
            val rect = Rect(offset = Offset.Zero, size = Size(width = 2000.0f, height = 2000.0f))
            val properties = Paint()
            properties.color = Color.White
            canvas.drawRect(rect, properties)
        }
        // Strokes are drawn last, in list order, so each later stroke overlays earlier ones and
        // the image.
        markups.value.forEach { markup ->
            val properties = Paint()
            properties.color = markup.color
            properties.strokeWidth = markup.strokeWidth
            properties.style = PaintingStyle.Stroke
            canvas.drawPath(markup.path, properties)
        }
        return finalImage
    }
}
