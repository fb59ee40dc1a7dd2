/*
 * Holds two composable lambdas in one object so each is created once and shared: an empty content
 * block for a box, and a close icon whose content description is "Close".
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object `ComposableSingletons$TypeViewSignatureComposableKt` {
    // Empty content for the signature box.
    internal val `lambda$-992804854`: @Composable BoxScope.() -> Unit = {  }

    internal val `lambda$774180946`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close")
    }

}
