package com.welvavex.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.welvavex.kmp.util.errorLog
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import java.io.File
import kotlin.math.max
import kotlin.math.min

/** The image encoded in these bytes (PNG, JPEG, GIF, WebP, BMP); throws when they hold none. */
fun ByteArray.toImageBitmap(): ImageBitmap = Image.makeFromEncoded(this).toComposeImageBitmap()

/** The image in these bytes, or null when there are none or they hold no image. */
@JvmName("toImageBitmapOrNull")
fun ByteArray?.toImageBitmap(): ImageBitmap? =
    this?.takeIf { it.isNotEmpty() }?.let { bytes -> runCatching { bytes.toImageBitmap() }.getOrNull() }

/** The image file at [path] at full size; null when it is missing or no image. */
fun getFullResImageBitMap(path: String): ImageBitmap? = readImage(path)?.toComposeImageBitmap()

/**
 * The image file at [path] scaled down (never up, keeping its proportions) to fit [reqWidth] x [reqHeight];
 * null when it is missing or no image.
 */
fun getImageBitmap(path: String, reqWidth: Int = 0, reqHeight: Int = 0): ImageBitmap? {
    val image = readImage(path) ?: return null
    if (reqWidth <= 0 || reqHeight <= 0) return image.toComposeImageBitmap()
    val scale = min(1.0, min(reqWidth.toDouble() / image.width, reqHeight.toDouble() / image.height))
    if (scale >= 1.0) return image.toComposeImageBitmap()
    val width = max(1, (image.width * scale).toInt())
    val height = max(1, (image.height * scale).toInt())
    val surface = Surface.makeRasterN32Premul(width, height)
    surface.canvas.drawImageRect(image, Rect.makeWH(width.toFloat(), height.toFloat()))
    return surface.makeImageSnapshot().toComposeImageBitmap()
}

private fun readImage(path: String): Image? {
    val file = File(path)
    if (!file.isFile) return null
    return try {
        Image.makeFromEncoded(file.readBytes())
    } catch (e: Exception) {
        errorLog("Not an image: $path (${e.message})")
        null
    }
}
