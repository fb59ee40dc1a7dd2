/*
 * Keeps one composable lambda in an object field, so a single instance draws the shared close
 * image as an icon.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * No tint is passed here, so the icon takes Icon's default tint.
 */
internal object ComposableSingletonsGenericListBottomSheet {
    //-483836602
    internal val lambda1: @Composable (() -> Unit) = {
        val res = painterResource(SharedRes.images.close)
        Icon(
            painter = res,
            contentDescription = "List Bottom Sheet Close Button",
        )
    }
}
