/*
 * Draws a small dot badge in the primary theme color inside a box scope, but only while enabled;
 * otherwise nothing is composed.
 */
package com.welvavex.kmp.compose.ui.content.projectlist

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

/**
 * Small badge shown on the filter icon while [isEnabled] is true.
 */
class FilterBarBadge(
    private val isEnabled: Boolean,
) : @Composable BoxScope.() -> Unit {

    @Composable
    override fun invoke(thisBadgedBox: BoxScope) {
        if (isEnabled) {
            // Empty content leaves a plain dot with no label, and the offset moves it 4 dp left
            // and 6 dp down from where it would otherwise sit.
            Badge(
                modifier = Modifier
                    .size(9.dp)
                    .offset((-4).dp, 6.dp),
                backgroundColor = ModusTheme.colors.primary,
                content = { }
            )
        }
    }
}
