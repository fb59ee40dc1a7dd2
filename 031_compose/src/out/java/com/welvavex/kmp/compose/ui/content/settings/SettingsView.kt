/*
 * Holds reusable composable lambdas for settings screens: a back-arrow icon, a list spacer and an
 * empty slot.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val arrowBackIcon = @Composable {
    Icon(Icons.Default.ArrowBack, "")
}
/**
 * The LazyItemScope receiver means it runs only inside a lazy list item, adding 16dp of vertical
 * gap.
 */
internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}
/**
 * Emits nothing, for slots needing some composable.
 */
internal val emptyContent = @Composable {}
