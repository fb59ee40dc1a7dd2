/*
 * Holds the bottom sheet's close-button icon, drawn from a shared image resource with an
 * accessibility description and default tint.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

private val genericListBottomSheetClose: @Composable () -> Unit = {
    Icon(
        painter = painterResource(SharedRes.images.close),
        contentDescription = "List Bottom Sheet Close Button"
    )
}
