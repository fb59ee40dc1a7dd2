/*
 * Holds a reusable overflow-menu icon composable: the Material vertical-dots icon, labelled with
 * the file options description and tinted with the theme's onSurface colour.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

/**
 * The tint is read from ModusTheme each time the icon is composed, so it follows whichever theme
 * is active.
 */
internal val folderMoreIcon: @Composable (() -> Unit) = {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = stringResource(resource = SharedRes.strings.file_options_menu_description),
        tint = ModusTheme.colors.onSurface
    )
}
