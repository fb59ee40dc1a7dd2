/*
 * Keeps three composable lambdas as fields of one object, so each instance is created once and
 * reused wherever it is passed as content. One shows a linear progress bar with the
 * documents-loading message. The other two are lazy-list item bodies that draw a horizontal
 * divider in the theme's outline colour and differ only in an added shadow.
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
import com.welvavex.kmp.compose.ui.common.CustomLinearProgressBar
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$ProjectDetailsViewKt` {
    // Progress bar shown while the project documents are loading
    internal val `lambda$-697335510`: @Composable (() -> Unit) =
        {
            CustomLinearProgressBar(
                text(SharedRes.strings.fetching_project_documents),
                "",
                null,
                false,
            )
        }

    /**
     * Divider with an 8 dp shadow applied before the outline-coloured background.
     */
    internal val `lambda$-371666399`: @Composable (LazyItemScope.() -> Unit) =
        {
            HorizontalDivider(
                modifier =
                    Modifier
                        .shadow(elevation = 8.dp)
                        .background(color = ModusTheme.colors.outline),
            )
        }

    /**
     * Same divider without the shadow.
     */
    internal val `lambda$1184676698`: @Composable (LazyItemScope.() -> Unit) =
        {
            HorizontalDivider(
                modifier =
                    Modifier
                        .background(color = ModusTheme.colors.outline),
            )
        }
}
