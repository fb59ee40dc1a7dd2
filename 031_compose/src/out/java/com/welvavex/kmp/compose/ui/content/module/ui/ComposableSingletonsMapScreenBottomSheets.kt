/*
 * Holds twelve composable lambdas that draw nothing, four taking no arguments and eight taking
 * PaddingValues; each is built once, on first access to the object, and every read returns that
 * same instance.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

// Shared empty composable lambdas used by the map screen bottom sheets.
internal object ComposableSingletonsMapScreenBottomSheets {
  val lambda951203440: @Composable () -> Unit = {}
  /**
   * Accepts the padding argument, ignores it and emits no UI.
   */
  val lambda1053433197: @Composable (PaddingValues) -> Unit = {}
  val lambda1473451000: @Composable (PaddingValues) -> Unit = {}
  val lambda1522385894: @Composable () -> Unit = {}
  val lambda8939069: @Composable (PaddingValues) -> Unit = {}
  val lambda1939195972: @Composable () -> Unit = {}
  val lambda647818265: @Composable (PaddingValues) -> Unit = {}
  val lambda1669253007: @Composable (PaddingValues) -> Unit = {}
  val lambda1383511986: @Composable (PaddingValues) -> Unit = {}
  val lambda191926230: @Composable (PaddingValues) -> Unit = {}
  val lambda1676651885: @Composable () -> Unit = {}
  /**
   * Behaves like every other PaddingValues field here; the fields differ only in identity.
   */
  val lambda686255658: @Composable (PaddingValues) -> Unit = {}
}
