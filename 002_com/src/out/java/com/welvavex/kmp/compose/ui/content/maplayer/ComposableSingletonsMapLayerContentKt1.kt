/*
 * Draws a single map-visibility icon that fills its parent, picking the visible or invisible image
 * from the shared resources by the Boolean it is given.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

internal class ComposableSingletonsMapLayerContentKt1 {
    @Composable
    fun invoke(visible: Boolean){
        val modifier = Modifier.fillMaxSize()
        // True selects the visible image and false selects the invisible one, so the icon mirrors
        // one on/off state.
        val painter = when (visible) {
            true -> {
                painterResource(SharedRes.images.ic_map_visible)
            }

            else -> {
                painterResource(SharedRes.images.ic_map_inVisible)
            }
        }
        Image(painter = painter, modifier = modifier, contentDescription = "")
    }
}
