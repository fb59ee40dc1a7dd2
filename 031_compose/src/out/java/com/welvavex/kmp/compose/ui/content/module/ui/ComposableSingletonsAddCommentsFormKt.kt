/*
 * Keeps one stored composable lambda that draws a clear icon with a localized description and
 * theme tint, for reuse wherever that icon is needed.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.stringResource

/**
 * As an object, its lambda is built once and shared by all callers, while the string and colour
 * are looked up anew at each composition.
 */
object ComposableSingletonsAddCommentsFormKt {

    // Clear icon described as "delete", tinted with the theme's on-surface colour
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = stringResource(SharedRes.strings.delete),
            tint = ModusTheme.colors.onSurface
        )
    }
}
