/*
 * Holds two fixed composable icon lambdas as object fields, so each is created once and reused
 * wherever it is referenced. One is a filter-applied badge drawn inside a RowScope; the other is a
 * plain trailing chevron.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource

object `ComposableSingletons$ProjectListKt` {
    // Badge content marking that a filter is applied
    internal val `lambda$-743692523`: @Composable (RowScope.() -> Unit) =
        {
            Icon(
                painter = painterResource(SharedRes.images.ic_blue_dot),
                contentDescription = text(SharedRes.strings.wcag_filter_applied),
                modifier = Modifier,
                tint = ModusTheme.colors.primary,
            )
        }

    /**
     * Trailing chevron, fixed at 24 dp and tinted with the theme's onSurface colour. Its null
     * contentDescription marks it as decorative, so screen readers skip it. It uses the Material
     * Icon rather than the Material3 one used for the badge.
     */
    internal val `lambda$942996028`: @Composable () -> Unit =
        {
            androidx.compose.material.Icon(
                painter = painterResource(SharedRes.images.chevron_right),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ModusTheme.colors.onSurface,
            )
        }
}
