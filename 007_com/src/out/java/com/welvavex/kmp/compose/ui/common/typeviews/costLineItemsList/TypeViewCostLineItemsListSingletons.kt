/*
 * Holds two reusable composable icon lambdas drawn from shared image resources: an add-line-item
 * icon tinted with the theme's primary colour and a close icon tinted with onSurface.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.costLineItemsList

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

/**
 * Because these are vals, callers passing them as icon slots get the same lambda instances each
 * time.
 */
object TypeViewCostLineItemsListSingletons {
  val addLineItemIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(SharedRes.images.ic_add),
      contentDescription = "Add Line Item",
      tint = ModusTheme.colors.primary
    )
  }

  val closeIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(SharedRes.images.close),
      contentDescription = "Close",
      tint = ModusTheme.colors.onSurface
    )
  }
}
