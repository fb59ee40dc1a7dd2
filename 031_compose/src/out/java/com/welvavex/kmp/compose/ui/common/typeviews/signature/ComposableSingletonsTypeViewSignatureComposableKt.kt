/*
 * Holds two shared composable lambdas for the signature view: an empty box body, and a close icon
 * labelled "Close" for screen readers.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.signature

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTypeViewSignatureComposableKt {
  // Empty content for the signature box
  internal val lambda992804854: @Composable (BoxScope.() -> Unit) = {}

  /**
   * Takes no parameters, so it fits any icon slot that expects a plain composable.
   */
  internal val lambda30234319: @Composable (() -> Unit) = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close")
  }
}
