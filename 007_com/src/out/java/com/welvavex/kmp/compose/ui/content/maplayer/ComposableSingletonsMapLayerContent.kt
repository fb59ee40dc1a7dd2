/*
 * Provides a shared composable that fills its available space with a map visibility icon chosen by
 * a Boolean flag.
 */
package com.welvavex.kmp.compose.ui.content.maplayer

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

object ComposableSingletonsMapLayerContent {
    internal val lambda1608128716: @Composable (Boolean) -> Unit =
        { visibility ->
            Image(
                painter = if (visibility) {
                    // True selects the visible icon and false the hidden one, while the content
                    // description stays the same in both states.
                    painterResource(SharedRes.images.ic_map_visible)
                } else {
                    painterResource(SharedRes.images.ic_map_inVisible)
                },
                modifier = Modifier.fillMaxSize(),
                contentDescription = "Toggle Visibility"
            )
        }
}
