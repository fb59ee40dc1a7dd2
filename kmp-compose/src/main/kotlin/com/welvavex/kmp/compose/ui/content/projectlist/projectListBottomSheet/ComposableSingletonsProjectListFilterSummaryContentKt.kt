/*
 * Keeps a single reusable composable lambda that renders the close icon at 24 dp. It is labelled
 * with SharedRes.strings.close.text() for accessibility and tinted with
 * ModusTheme.colors.onSurface.
 */
package com.welvavex.kmp.compose.ui.content.projectlist.projectListBottomSheet

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Internal visibility keeps the lambda inside this module, and the object holds one instance of it
 * for every caller.
 */
public object ComposableSingletonsProjectListFilterSummaryContentKt {
  // Close icon; the Compose compiler supplies the group key, skipping and tracing
  internal val `lambda$-1045680810`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        SharedRes.strings.close.text(), modifier = Modifier.size(24.dp), tint
        = ModusTheme.colors.onSurface)
  }
}
