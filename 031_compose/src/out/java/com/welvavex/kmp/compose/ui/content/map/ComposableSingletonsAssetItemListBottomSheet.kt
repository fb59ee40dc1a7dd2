/*
 * Holds one reusable composable lambda, created once on first access to the object, that takes
 * PaddingValues and emits no UI.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsAssetItemListBottomSheet {
    val `lambda$-928906609` = composableLambdaInstance(-928906609, false, @Composable { it: PaddingValues ->
    })
}
