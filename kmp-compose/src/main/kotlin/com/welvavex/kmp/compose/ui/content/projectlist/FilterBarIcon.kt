/*
 * Draws a 28 dp filter icon inside a box scope, at full opacity when enabled and faded when not,
 * with an accessibility description taken from the shared strings.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource

/**
 * Filter icon shown in the filter bar.
 */
class FilterBarIcon(
    private val isEnabled: Boolean,
) : @Composable (BoxScope) -> Unit {

    @Composable
    override fun invoke(thisBadgedBox: BoxScope) {
        val icon: Painter = painterResource(SharedRes.images.ic_filter)
        val iconSize = 28.dp
        // Dimmed while disabled
        val tint = ModusTheme.colors.onTertiary.copy(alpha = if (isEnabled) 1f else 0.4f)
        // The tint is the onTertiary color at alpha 1 when enabled or 0.4 when not.
        // contentDescription gives screen readers the filter label.
        Icon(
            painter = icon,
            contentDescription = SharedRes.strings.wcag_filter_icon.text(),
            modifier = Modifier.size(iconSize),
            tint = tint
        )
    }
}
