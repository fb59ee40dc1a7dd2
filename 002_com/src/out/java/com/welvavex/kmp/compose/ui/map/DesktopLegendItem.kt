/*
 * A desktop legend entry that draws an ArcGIS Symbol as a Compose ImageBitmap. getImageBitmap asks
 * the symbol for a swatch of the requested size on a transparent background and waits for it with
 * sync. It converts the JavaFX Image to PNG bytes through a Swing BufferedImage and ImageIO, then
 * to an ImageBitmap. A missing symbol or result gives an empty DataResult, and a failed swatch is
 * logged and flagged with an error code.
 */
package com.welvavex.kmp.compose.ui.map

import androidx.compose.ui.graphics.ImageBitmap
import com.esri.arcgisruntime.symbology.Symbol
import com.welvavex.data.repository.map.sync
import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem
import com.welvavex.kmp.core.DataResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.util.toImageBitmap
import java.io.ByteArrayOutputStream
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
     * Joins order and name, e.g. sortOrder 3 and name "Roads" give "3_Roads", so entries with
     * equal order and name share an id.
     */
    override val id: String
        get() = sortOrder.toString() + "_" + name

    override suspend fun getImageBitmap(
        density: Float,
        width: Float,
        height: Float
    ): DataResult<ImageBitmap> {
        symbol ?: return DataResult()
        // toInt truncates the sizes, e.g. a width of 24.9 becomes 24 pixels.
        val result = symbol.createSwatchAsync(
                width.toInt(),
                height.toInt(),
                density,
                Color.TRANSPARENT
            ).sync()
        result ?: return DataResult()
        // Success needs both the flag and no exception; anything else falls through to logging.
        if (result.success && result.exception == null) {
            // A null image returns an empty DataResult without logging or an error code.
            val image = result.result as Image? ?: return DataResult()
            return DataResult(image.toByteArray("png").toImageBitmap())
        }
        errorLog("Failed to create image for legend $name.", result.exception)
        return DataResult<ImageBitmap>().apply {
            error("MAP_LEGEND_TO_CREATE_IMAGE")
        }
    }

    private fun Image.toByteArray(format: String): ByteArray {
        val bufferedImage = SwingFXUtils.fromFXImage(this, null)
        val outputStream = ByteArrayOutputStream()
        // getImageBitmap passes "png" as the format.
        ImageIO.write(bufferedImage, format, outputStream)
        return outputStream.toByteArray()
    }
}
