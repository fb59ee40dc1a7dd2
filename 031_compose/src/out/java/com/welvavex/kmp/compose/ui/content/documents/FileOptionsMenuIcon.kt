/*
 * Draws the Material MoreVert vertical-dots icon that marks a file's options menu, described for
 * screen readers by a shared resource string.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

@Composable
fun FileOptionsMenuIcon() {
    // The tint is fixed to the theme's onSurface color, so the icon keeps that color in any
    // container instead of taking the surrounding content color.
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = stringResource(SharedRes.strings.file_options_menu_description),
        tint = ModusTheme.colors.onSurface
    )
}
