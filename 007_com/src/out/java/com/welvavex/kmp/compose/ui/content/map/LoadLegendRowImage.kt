package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Density

import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem

import kotlinx.coroutines.coroutineScope

/**
 * Loads a legend image within a coroutine scope.
 *
 * This function launches the image loading process and suspends until it completes.
 * It dispatches the work to [Dispatchers.IO] to avoid blocking the main thread.
 *
 * @param legend The [LegendItem] whose image should be loaded.
 * @param density The current UI [Density] used to convert sizes to pixels.
 * @param image A mutable [ImageBitmap] state holder to be updated with the loaded image.
 */
internal suspend fun loadLegendRowImage(legend: LegendItem, density: Density, image: MutableState<ImageBitmap?>) {
    // coroutineScope waits for its launched child, so this returns only after the load ends, and
    // rethrows if it failed.
    coroutineScope {
        launchLegendImage(legend, density, image)
    }
}
