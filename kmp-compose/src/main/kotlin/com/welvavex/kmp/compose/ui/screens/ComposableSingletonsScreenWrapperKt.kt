package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable lambda singletons for ScreenWrapper.kt.
 */
internal object ComposableSingletonsScreenWrapperKt {

  // Empty row content
  @JvmField
  internal val lambda1550372181: @Composable RowScope.() -> Unit = {}

  // Empty content
  @JvmField
  internal val lambda2032592004: @Composable () -> Unit = {}

  // Back-arrow icon
  @JvmField
  internal val lambda922779678: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = "Back",
    )
  }

  // Close icon
  @JvmField
  internal val lambda558803399: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Clear,
      contentDescription = "Close",
    )
  }
}
