/*
 * Holds four composable lambdas for the settings screen as fields of one object, so each is built
 * once and the same instance is shared wherever it is passed.
 */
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

object `ComposableSingletons$SettingsViewKt` {
    internal val `lambda$1023858252`: @Composable (() -> Unit) = {
        Icon(Icons.Default.ArrowBack, contentDescription = "")
    }
    /**
     * Needs a LazyItemScope receiver, so it fits only a lazy list item slot.
     */
    internal val `lambda$1284725753`: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(16.dp))
    }
    internal val `lambda$-431021395`: @Composable (() -> Unit) = {
        Icon(Icons.Default.Close, contentDescription = null, tint = ModusTheme.colors.onSurface)
    }
    /**
     * Emits nothing; it fills a slot that must stay empty.
     */
    internal val `lambda$912292311`: @Composable (() -> Unit) = {
    }
}
