/*
 * Draws the shared info-outline image as a Material 3 icon, with a fixed content description for
 * screen readers.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.casetaskchecklist

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

@Composable
@Suppress("ModifierMissing")
internal fun InfoButtonIcon() {
    Icon(
        painterResource(SharedRes.images.info_outline),
        contentDescription = "Info Button",
    )
}
