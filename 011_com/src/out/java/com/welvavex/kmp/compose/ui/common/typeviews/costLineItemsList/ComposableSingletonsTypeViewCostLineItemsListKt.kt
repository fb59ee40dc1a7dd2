/*
 * Holds two icon composables as fields of a single object, so each lambda instance is created once
 * and shared by every caller.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes

import dev.icerock.moko.resources.compose.painterResource

public object ComposableSingletonsTypeViewCostLineItemsListKt {
  /**
   * Add icon, tinted with the theme's primary color.
   */
  internal val lambda_1476898009: @Composable () -> Unit = {
    Icon(painter = painterResource(SharedRes.images.ic_add), contentDescription = "Add Line Item",
        tint = ModusTheme.colors.primary)
  }

  /**
   * Close icon, tinted with onSurface.
   */
  internal val lambda_376789558: @Composable () -> Unit = {
    Icon(painter = painterResource(SharedRes.images.close), contentDescription = "Close",
        tint = ModusTheme.colors.onSurface)
  }
}
