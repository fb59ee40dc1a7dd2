package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

/**
 * Stored composable lambdas, created once with the object; both draw the same shared close image
 * under the same content description, so screen readers announce them identically.
 */
internal object ActivityTypeBottomSheetContent {

    // Close button icon shown in the bottom sheet header.
    val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Option Menu Bottom Sheet Close Button"
        )
    }

    // Close button icon shown in the second bottom sheet layout.
    val secondaryCloseIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Option Menu Bottom Sheet Close Button"
        )
    }
}
