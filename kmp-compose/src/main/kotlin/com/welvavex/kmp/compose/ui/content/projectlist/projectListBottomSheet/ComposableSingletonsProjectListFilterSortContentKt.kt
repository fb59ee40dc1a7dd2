/*
 * Holds one shared composable lambda that draws a 24 dp close icon. Its accessibility text comes
 * from SharedRes.strings.close.text() and its tint from ModusTheme.colors.onSurface. The lambda
 * takes no arguments and captures nothing, so a single stored instance can be reused.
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
 * Because this is an object, its lambda field is created once, when the object is first accessed,
 * and is then shared.
 */
public object ComposableSingletonsProjectListFilterSortContentKt {
  // Close icon; the Compose compiler supplies the group key, skipping and tracing
  internal val `lambda$-557170953`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Close, contentDescription =
        SharedRes.strings.close.text(), modifier = Modifier.size(24.dp), tint
        = ModusTheme.colors.onSurface)
  }
}
