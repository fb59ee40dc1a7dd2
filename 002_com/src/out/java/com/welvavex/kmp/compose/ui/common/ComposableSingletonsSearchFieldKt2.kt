/*
 * Supplies one composable lambda that draws a 24 dp search icon in the theme's unselected tint.
 * The lambda_2 field of ComposableSingletons$SearchFieldKt is set to it.
 */
package com.welvavex.kmp.compose.ui.common

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.kmp.compose.theme.ModusTheme

internal object ComposableSingletonsSearchFieldKt2 {
  /**
   * The tint is read from ModusTheme each time the lambda runs, not when this field is created.
   */
  val lambda2: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "",
        modifier = Modifier.size(24.dp),
        tint = ModusTheme.colors.modusUnselectedTint
    )
  }
}
