/*
 * Holds shared composable lambdas: one draws a close icon labelled "Back" for accessibility, and
 * two draw nothing.
 */
package com.welvavex.kmp.compose.ui.content.imagemarkup

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object `ComposableSingletons$ImageMarkupViewKt` {
  /**
   * Kept in a property, so all callers share one lambda instance rather than each creating its
   * own.
   */
  internal val `lambda$-729054540`: @Composable() () -> Unit =
      @Composable { Icon(Icons.Default.Close, "Back") }
  internal val `lambda$-1197812850`: @Composable() () -> Unit = @Composable {
  }
  internal val `lambda$-1111661645`: @Composable() () -> Unit = @Composable {
  }
}
