/*
 * Holds composable lambdas for the note detail screen: a dimmed "Close" label and two trash icons
 * tinted with the theme's error color. As top-level vals, each lambda is created once and shared
 * by every caller.
 */
package com.almefen.flow.ui.features.notes.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.trash
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * The RowScope receiver limits this label to row-scoped content slots. Alpha 0.6 dims the
 * onSurface color.
 */
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Close",
        color = AppTheme.colorScheme.onSurface
            .copy(alpha = 0.6f)
    )
}

internal val deleteIconSecondary: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.trash),
        contentDescription = "Delete",
        modifier = Modifier.size(18.dp),
        tint = AppTheme.colorScheme.error
    )
}

/**
 * This draws exactly what deleteIconSecondary draws, but the two are separate values, so editing
 * one leaves the other unchanged.
 */
internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(Res.drawable.trash),
        contentDescription = "Delete",
        modifier = Modifier.size(18.dp),
        tint = AppTheme.colorScheme.error
    )
}
