package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme

// Shared composable lambdas used by the settings screen.
object `ComposableSingletons$SettingsViewKt` {
    // Back navigation icon.
    internal val `lambda$-1465605749`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "")
    }

    // Vertical spacing item for lazy lists.
    internal val `lambda$1284725753`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    // Close icon tinted with the theme's surface content color.
    internal val `lambda$-1926849715`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, null, tint = ModusTheme.colors.onSurface)
    }

    // Empty content.
    internal val `lambda$912292311`: @Composable () -> Unit = {}
}
