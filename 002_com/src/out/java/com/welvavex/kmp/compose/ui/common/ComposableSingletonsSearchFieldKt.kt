/*
 * Holds four composable lambdas, and each draws a 24 dp search icon tinted with the theme's
 * unselected color. The first is built here; the other three are read from the objects in the
 * ...Kt2, ...Kt3 and ...Kt4 files. Those objects are set up when this one is.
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

object `ComposableSingletons$SearchFieldKt` {
  /**
   * This is the only lambda defined in place, yet its icon, size and tint match the other three.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "",
        modifier = Modifier.size(24.dp),
        tint = ModusTheme.colors.modusUnselectedTint
    )
  }

  /**
   * Reading this value while this object is being created also creates
   * ComposableSingletonsSearchFieldKt2. lambda_3 and lambda_4 follow the same pattern with their
   * own objects.
   */
  internal val lambda_2: @Composable () -> Unit = ComposableSingletonsSearchFieldKt2.lambda2

  internal val lambda_3: @Composable () -> Unit = ComposableSingletonsSearchFieldKt3.lambda3

  internal val lambda_4: @Composable () -> Unit = ComposableSingletonsSearchFieldKt4.lambda4
}
