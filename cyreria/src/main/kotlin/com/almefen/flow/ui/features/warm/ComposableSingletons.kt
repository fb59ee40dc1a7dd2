/*
 * Holds two fixed composable text pieces. One is a dimmed close glyph that screen readers skip.
 * The other is a centered hint telling the user to swipe right on the bottom bar to return to
 * their previous app. Both take their color from AppTheme's onSurface at reduced alpha.
 */
package com.almefen.flow.ui.features.warm

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.almefen.flow.ui.foundation.theme.AppTheme

internal object `ComposableSingletons$WarmSessionScreenKt` {
    /**
     * Alpha 0.7 makes this glyph slightly stronger than the hint text below, which uses 0.65.
     */
    val `lambda$-1820819024`: @Composable () -> Unit = @Composable {
        Text(
            text = "✕",
            // Decorative glyph: hidden from accessibility services
            modifier = Modifier.clearAndSetSemantics {},
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            fontSize = 16.sp
        )
    }
    
    /**
     * The hint keeps its semantics, unlike the glyph, so screen readers still announce it. It uses
     * 14dp side and 12dp vertical padding.
     */
    val `lambda$-1923297986`: @Composable () -> Unit = @Composable {
        Text(
            textAlign = TextAlign.Center,
            text = "Return to your previous app to start dictating — swipe right on the bottom bar.",
            modifier = Modifier.padding(
                horizontal = 14.dp,
                vertical = 12.dp
            ),
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            style = AppTheme.typography.bodySmall
        )
    }
}
