/*
 * Defines small composable lambdas for meeting-note detail UI: two muted trash icons that differ
 * only in size and opacity, and a row that shows work in progress inside a lazy list item. Each
 * one reads its colors and text style from AppTheme when it runs, so it follows the current theme.
 */
package com.almefen.flow.ui.features.notes.meeting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.trash
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.painterResource

/**
 * copy sets onSurfaceVariant's alpha to exactly 0.6 rather than scaling its existing alpha, so the
 * faintness does not depend on the base color.
 */
internal val trashIconFaint: @Composable () -> Unit = {
  Icon(
    painter = painterResource(Res.drawable.trash),
    contentDescription = "Delete",
    modifier = Modifier.size(16.dp),
    tint = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
  )
}

/**
 * This is one dp smaller than trashIconFaint (15 vs 16) and drawn at alpha 0.5 instead of 0.6.
 */
internal val trashIconFainter: @Composable () -> Unit = {
  Icon(
    painter = painterResource(Res.drawable.trash),
    contentDescription = "Delete",
    modifier = Modifier.size(15.dp),
    tint = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
  )
}

/**
 * Because the receiver is LazyItemScope, this lambda can only be invoked inside lazy list item
 * content.
 */
internal val thinkingRow: @Composable LazyItemScope.() -> Unit = {
  Row(modifier = Modifier.padding(vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
    // No progress value is given, so the indicator is indeterminate and keeps spinning while the
    // row is composed.
    CircularProgressIndicator(modifier = Modifier.size(12.dp), color = AppTheme.colorScheme.primary, strokeWidth = 1.5.dp)
    Text(text = "Thinking...", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
  }
}
