/*
 * Holds a single composable lambda, created once on first access to the object, that receives
 * PaddingValues and draws nothing.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsCreatableClassificationForAssetsBottomSheet {
    /**
     * The padding argument is ignored.
     */
    val `lambda$-7311179` = composableLambdaInstance(-7311179, false, @Composable { it: PaddingValues ->
    })
}
