/*
 * Defines reusable dialog slot contents: an empty composable and a close icon tinted with the
 * current theme's onSurface color.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme

private val genericDialogEmpty: @Composable () -> Unit = {}

/**
 * The tint is read during composition, so it follows whichever theme colors are provided at the
 * call site.
 */
private val genericDialogCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close, contentDescription = "Close dialog",
        tint = ModusTheme.colors.onSurface,
    )
}
