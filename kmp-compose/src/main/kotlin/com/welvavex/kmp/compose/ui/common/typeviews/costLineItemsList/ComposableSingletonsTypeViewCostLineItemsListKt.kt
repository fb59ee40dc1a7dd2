/*
 * Keeps two composable lambdas as single shared instances, each drawing a themed icon from the
 * shared image resources: an add icon and a close icon.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

internal object ComposableSingletonsTypeViewCostLineItemsListKt {
    /**
     * Held in a val, so the same lambda instance is reused on every recomposition instead of being
     * rebuilt.
     */
    val `lambda-1`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_add),
            contentDescription = "Add Line Item",
            tint = ModusTheme.colors.primary
        )
    }

    /**
     * Tinted with onSurface rather than primary, so the close icon takes the surface's content
     * color instead of the add icon's accent.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.close),
            contentDescription = "Close",
            tint = ModusTheme.colors.onSurface
        )
    }
}
