/*
 * Holds two composable lambdas, each built once on first access and then reused: one ignores its
 * PaddingValues and draws nothing, the other takes no argument.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsDomainItemsListBottomSheet {
    val `lambda$-1886369383` = composableLambdaInstance(-1886369383, false, @Composable { it: PaddingValues ->
    })
    val `lambda$-569726107` = composableLambdaInstance(-569726107, false, @Composable {
        // An empty 64 by 4 dp box; the modifier sets only its size, with no color.
        Box(modifier = Modifier.size(width = 64.dp, height = 4.dp))
    })
}
