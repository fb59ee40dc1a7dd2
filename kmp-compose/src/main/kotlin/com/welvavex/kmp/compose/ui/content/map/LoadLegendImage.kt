package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem

/**
 * Loads a legend image from a legend item into an [ImageBitmap] holder using the current [Density].
 *
 * This function delegates to [LegendItem.getImageBitmap] with the density-scaled width and height,
 * and updates [image] only if a bitmap is successfully retrieved. The caller is responsible for
 * running this function in an appropriate coroutine scope and thread.
 *
 * @param legend The [LegendItem] whose image should be loaded.
 * @param density The current UI [Density] used to convert sizes to pixels.
 * @param image A mutable [ImageBitmap] state holder to be updated with the loaded image.
 */
internal suspend fun loadLegendImage(legend: LegendItem, density: Density, image: MutableState<ImageBitmap?>) {
    // Width and height are both 24.dp in pixels; at density 2.0 that is 48 px each, and the raw
    // density is passed too.
    val imageResult = legend.getImageBitmap(
        density.density,
        with(density) { 24.dp.toPx() },
        with(density) { 24.dp.toPx() },
    )
    // On failure the holder keeps whatever bitmap it had before.
    if (imageResult.ok) {
        image.value = imageResult.data
    }
}
