package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.Density

import com.welvavex.kmp.compose.ui.content.map.legend.LegendItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Launches loading of a legend image on the specified coroutine scope.
 *
 * This is a convenience wrapper around [loadLegendImage] that launches the work
 * in the [Dispatchers.IO] context.
 *
 * @param legend The [LegendItem] whose image should be loaded.
 * @param density The current UI [Density] used to convert sizes to pixels.
 * @param image A mutable [ImageBitmap] state holder to be updated with the loaded image.
 */
internal fun CoroutineScope.launchLegendImage(legend: LegendItem, density: Density, image: MutableState<ImageBitmap?>) {
    // Returns at once without handing back the Job; the load runs on IO and is cancelled only with
    // the receiving scope.
    launch(Dispatchers.IO) { loadLegendImage(legend, density, image) }
}
