/*
 * Draws the placeholder shown for an empty list as content inside a lazy list item: an image, then
 * the placeHolder text centred in a 300 dp wide box with 8 dp of vertical padding, in body2 type
 * coloured onSurface. The drawing is wrapped in trace start and end calls that run only while
 * tracing is active, and the whole body is skipped when the composer allows it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import dev.icerock.moko.resources.compose.painterResource

internal class DomainItemListViewKtEmptyPlaceHolder111(
  private val placeHolder: String
) : Function3<LazyItemScope, Composer, Int, Unit> {
  @Composable
  override fun invoke(
    it: LazyItemScope,
    `$composer`: Composer,
    `$changed`: Int,
  ) {
    // The body runs unless the masked `$changed` bits equal 16 and the composer is skipping. For
    // example, 16 and 0x11 gives 16, so a skipping composer jumps to the group end, while 17 gives
    // 17 and forces a redraw.
    if ((`$changed` and 0x11) != 16 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-1989279363, `$changed`, -1,
            "com.welvavex.kmp.compose.ui.content.module.ui.EmptyPlaceHolder.<anonymous>.<anonymous>.<anonymous> (DomainItemListView.kt:544)")
      }

      Image(painter = painterResource(SharedRes.images.empty_placeholder), contentDescription =
          "Empty Placeholder Icon")
      Text(text = placeHolder,
          modifier = Modifier.width(300.dp).padding(vertical = 8.dp),
          style = ModusTheme.typography.body2.copy(color =
          ModusTheme.colors.onSurface),
          textAlign = TextAlign.Center)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else {
      // Jumping to the group end keeps the Image and Text that were emitted before.
      `$composer`.skipToGroupEnd()
    }

  }
}
