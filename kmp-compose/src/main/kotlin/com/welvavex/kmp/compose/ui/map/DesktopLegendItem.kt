/*
 * Provides a desktop map legend entry whose picture is drawn from an ArcGIS symbol. The symbol's
 * asynchronous swatch is awaited through sync as a JavaFX image. It is then encoded through AWT to
 * PNG bytes and turned into a Compose bitmap wrapped in a DataResult. A missing symbol, a null
 * await result or a null swatch gives an empty DataResult. A failed future is logged and gives a
 * result flagged with an error code.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.ui.graphics.ImageBitmap
import com.esri.arcgisruntime.symbology.Symbol
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.util.toImageBitmap
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import javafx.embed.swing.SwingFXUtils
import javafx.scene.image.Image
import javafx.scene.paint.Color
import javax.imageio.ImageIO

class DesktopLegendItem(
    name: String,
    sortOrder: Int,
    val symbol: Symbol?
) : LegendItem(name, sortOrder) {

    /**
     * Joins sort order and name, so order 3 and name Roads give "3_Roads"; items with the same
     * order and name share an id.
     */
    override val id: String
        get() = "$sortOrder" + "_" + name

    override suspend fun getImageBitmap(density: Float, width: Float, height: Float): DataResult<ImageBitmap?> {
        return symbol?.let {
            // Width and height are truncated to whole pixels, so 24.9 becomes 24, and the swatch
            // is drawn on a transparent background.
            val imageFuture = it.createSwatchAsync(width.toInt(), height.toInt(), density, Color.TRANSPARENT)
            val swatchesImageFuture = imageFuture.sync()
            if (swatchesImageFuture!= null) {
                // Success means the future finished without an error.
                if (swatchesImageFuture.isSuccess) {
                    val symbolSwatch = swatchesImageFuture.result as Image?
                    if (symbolSwatch != null) {
                        val symbolImage = toByteArray(symbolSwatch, "png").toImageBitmap()
                        DataResult(symbolImage)
                    } else {
                        DataResult()
                    }
                } else {
                    errorLog("Failed to create image for legend $name.", swatchesImageFuture.error)
                    DataResult<ImageBitmap?>().also { result -> result.error("MAP_LEGEND_TO_CREATE_IMAGE") }
                }
            } else {
                DataResult()
            }
        } ?: DataResult()
    }

    @Throws(IOException::class)
    private fun toByteArray(fxImage: Image, format: String): ByteArray {
        // ImageIO writes AWT images, so the JavaFX image is converted first; passing null makes a
        // new buffer.
        val bufferedImage: BufferedImage = SwingFXUtils.fromFXImage(fxImage, null)
        val outputStream = ByteArrayOutputStream()
        // When ImageIO has no writer for the format, nothing is written and the returned array is
        // empty.
        ImageIO.write(bufferedImage, format, outputStream)
        return outputStream.toByteArray()
    }
}
