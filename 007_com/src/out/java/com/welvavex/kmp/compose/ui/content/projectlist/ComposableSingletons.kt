/*
 * Keeps two composable lambdas as fields of one object, so the project list reuses the same
 * instances: a primary-tinted dot shown inside a row, and a 24 dp chevron. Images, strings and
 * theme colors are read when they compose.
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

internal object ComposableSingletons {

    /**
     * The dot gets a spoken description from a shared string, and its RowScope receiver means it
     * can only be called inside a row.
     */
    val badgeLambda: @Composable RowScope.() -> Unit = {
        Icon(
            painter = painterResource(SharedRes.images.ic_blue_dot),
            contentDescription = text(SharedRes.strings.wcag_filter_applied),
            tint = ModusTheme.colors.primary
        )
    }

    /**
     * Uses the Material rather than Material3 Icon, and a null description marks the chevron as
     * decorative.
     */
    val chevronLambda: @Composable () -> Unit = {
        androidx.compose.material.Icon(
            painter = painterResource(SharedRes.images.chevron_right),
            contentDescription = null,
            tint = ModusTheme.colors.onSurface,
            modifier = Modifier.size(24.dp)
        )
    }
}
