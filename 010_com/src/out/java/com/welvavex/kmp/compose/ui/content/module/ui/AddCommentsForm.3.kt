package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

/**
 * The description and tint are read when the lambda composes, so they follow the locale and
 * ModusTheme colors active at that call site.
 */
internal object AddCommentsForm {

    // Delete icon for a comment entry.
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = stringResource(SharedRes.strings.delete),
            tint = ModusTheme.colors.onSurface
        )
    }
}
