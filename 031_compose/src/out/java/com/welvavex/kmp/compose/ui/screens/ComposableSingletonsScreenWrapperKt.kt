/*
 * Keeps fixed composable lambdas as single shared instances: two empty content blocks and two
 * icons, a back arrow and a clear mark, each labelled by its content description.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$ScreenWrapperKt` {
  // Empty row content
  internal val `lambda$1550372181`: @Composable RowScope.() -> Unit = {}

  // Empty content
  internal val `lambda$2032592004`: @Composable () -> Unit = {}

  /**
   * AutoMirrored flips the arrow in right-to-left layouts, and "Back" is the description read out
   * by screen readers.
   */
  internal val `lambda$_1270359073`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
  }

  internal val `lambda$1781406024`: @Composable () -> Unit = {
    Icon(Icons.Default.Clear, "Close")
  }
}
