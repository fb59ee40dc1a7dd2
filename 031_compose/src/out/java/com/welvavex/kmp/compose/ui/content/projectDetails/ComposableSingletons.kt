/*
 * Holds two composable lambdas for lazy list items, each drawing a horizontal divider filled with
 * the theme's outline colour.
 */
package com.welvavex.kmp.compose.ui.content.projectDetails

import androidx.compose.foundation.background
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

object `ComposableSingletons$ProjectDetailsViewKt` {
    /**
     * The 8 dp shadow is applied before the outline background, so this divider appears raised.
     */
    internal val lambda_371666399: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(
            modifier = Modifier.shadow(8.dp).background(ModusTheme.colors.outline))
    }
    /**
     * The same divider without the shadow.
     */
    internal val lambda_1184676698: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(modifier = Modifier.background(ModusTheme.colors.outline))
    }
}
