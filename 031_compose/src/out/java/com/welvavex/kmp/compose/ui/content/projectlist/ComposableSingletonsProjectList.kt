/*
 * Keeps two composable lambdas in a single object, so the project list reuses the same instances
 * instead of building new ones on each use.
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

object ComposableSingletonsProjectList {

    /**
     * Blue dot icon tinted with the theme's primary colour and described as a filter-applied
     * indicator. It needs a RowScope receiver.
     */
    internal val `lambda$474587094`: @Composable RowScope.() -> Unit = {
        Icon(painterResource(SharedRes.images.ic_blue_dot), text(SharedRes.strings.wcag_filter_applied), Modifier, ModusTheme.colors.primary)
    }

    /**
     * Decorative 24 dp right chevron tinted with the on-surface colour. With no content
     * description, accessibility services skip it.
     */
    internal val `lambda$942996028`: @Composable () -> Unit = {
        androidx.compose.material.Icon(painter = painterResource(SharedRes.images.chevron_right), contentDescription = null, tint = ModusTheme.colors.onSurface, modifier = Modifier.size(size = 24.dp))
    }
}
