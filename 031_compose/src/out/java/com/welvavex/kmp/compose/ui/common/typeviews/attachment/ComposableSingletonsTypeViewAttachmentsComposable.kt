/*
 * Keeps one composable lambda as a top-level value, so every use shares the same instance; it
 * draws an options-menu icon.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.attachment

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme

internal val lambda906857982: @Composable () -> Unit = @Composable { 
    // The content description gives screen readers a label for this otherwise text-free icon.
    Icon(
      imageVector = Icons.Filled.MoreVert,
      contentDescription = "Attachment Options Menu",
      tint = ModusTheme.colors.onSurface,
    )
  }
