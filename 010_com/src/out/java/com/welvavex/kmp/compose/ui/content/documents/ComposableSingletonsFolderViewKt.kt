/*
 * Keeps one prebuilt composable lambda for the vertical three-dot options icon, described by the
 * file options menu string and tinted with the theme's onSurface color.
 */
package com.welvavex.kmp.compose.ui.content.documents

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.stringResource

internal object `ComposableSingletons$FolderViewKt` {
    val `lambda$1899761572`: @Composable () -> Unit = {
        Icon(
            Icons.Default.MoreVert,
            stringResource(SharedRes.strings.file_options_menu_description),
            tint = ModusTheme.colors.onSurface
        )
    }
}
