/*
 * Defines two shared icon composables for the cost line items list: an add icon tinted with the
 * theme's primary color and a close icon tinted with onSurface.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

internal object ComposableSingletonsTypeViewCostLineItemsListKt {
    /**
     * Each lambda is built once, so every caller reuses the same instance.
     */
    val addLineItemIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_add),
            contentDescription = "Add Line Item",
            tint = ModusTheme.colors.primary
        )
    }

    val closeIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Close",
            tint = ModusTheme.colors.onSurface
        )
    }
}
