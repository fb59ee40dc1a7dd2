/*
 * Holds a composable lambda that fills its space with a map visibility icon, showing the visible
 * image when given true and the hidden image otherwise, for use as a toggle's content.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

val visibilityToggleContent: @Composable (Boolean) -> Unit = { visible ->
    val modifier = Modifier.fillMaxSize()
    Image(
        painter = if (visible) painterResource(SharedRes.images.ic_map_visible)
        else painterResource(SharedRes.images.ic_map_inVisible),
        contentDescription = "Toggle Visibility", modifier
    )
}
