/*
 * Builds the composable for the map visibility icon once and keeps it in an object, so every
 * caller gets the same lambda instance. visibilityIconContent shares it within the module.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * The lambda is stored in a property, so it is built only once, when this object is first used.
 */
object ComposableSingletonsMapLayerContent {
    // Shows the visible or hidden map icon, filling the available space.
    private val visibilityIcon: @Composable (visible: Boolean) -> Unit =
        { visible ->
            val imageVector =
                if (visible) painterResource(SharedRes.images.ic_map_visible)
                else painterResource(SharedRes.images.ic_map_inVisible)
            Image(
                painter = imageVector, contentDescription = "", modifier = Modifier.fillMaxSize()
            )
        }

    /**
     * Each read returns the same stored lambda rather than building a new one.
     */
    internal val visibilityIconContent: @Composable (visible: Boolean) -> Unit
        get() =
            visibilityIcon
}
