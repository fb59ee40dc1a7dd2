/*
 * Holds the close icon for the queries list bottom sheet, created once with the object so the same
 * lambda instance is reused.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

// Shared composable content used by the queries list bottom sheet.
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object `ComposableSingletons$QueriesListBottomSheetContentKt` {
    /**
     * No size or tint is set, so Icon's defaults apply.
     */
    internal val `lambda$-1516240968`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Queries List Bottom Sheet Close Button",
        )
    }
}
