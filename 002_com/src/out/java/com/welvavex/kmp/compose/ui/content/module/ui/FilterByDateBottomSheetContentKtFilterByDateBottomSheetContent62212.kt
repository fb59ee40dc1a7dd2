/*
 * Draws the title of one date quick filter in button2 type coloured onSurface, and skips redrawing
 * when its inputs are unchanged and the composer allows skipping.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme

internal class FilterByDateBottomSheetContentKtFilterByDateBottomSheetContent62212(
  private val quickFilter: DateQuickFilters
) : Function2<Composer, Int, Unit> {
  @Composable
  override fun invoke(`$composer`: Composer, `$changed`: Int) {
    // Here the mask is 3 and the skip value is 2. A `$changed` of 2 lets a skipping composer jump
    // ahead, while 0 or 3 forces the text to be drawn again.
    if ((`$changed` and 3) != 2 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(1106450983, `$changed`, -1,
            "com.welvavex.kmp.compose.ui.content.module.ui.FilterByDateBottomSheetContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FilterByDateBottomSheetContent.kt:282)")
      }

      // If title is null, orEmpty() draws an empty string in its place.
      ModusText(text = quickFilter.title.orEmpty(), style = ModusTheme.typography.button2,
          color = ModusTheme.colors.onSurface)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    } else {
      `$composer`.skipToGroupEnd()
    }

  }
}
