/*
 * Keeps the settings view's fixed composable lambdas as static fields on a single object, so each
 * lambda instance is created once and shared.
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

internal object ComposableSingletonsSettingsView {
  @JvmField
  val `lambda-1`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = ""
    )
  }

  /**
   * Close icon tinted with the theme's onSurface colour; the null description leaves it
   * unannounced to accessibility services.
   */
  @JvmField
  val `lambda-2`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Close,
      contentDescription = null,
      tint = ModusTheme.colors.onSurface
    )
  }

  @JvmField
  val `lambda-3`: @Composable () -> Unit = {
  }

  /**
   * Runs in a lazy list item scope and adds 16dp of vertical space.
   */
  @JvmField
  val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
  }
}
