/*
 * Supplies the WindowInsets for the more-actions sheet by returning
 * modalBottomSheetWindowInsetsHack.current, read during composition between optional trace events.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack

/**
 * One stateless object serves every call. `$changed` only feeds the trace event and never causes a
 * skip, because a value must always be returned.
 */
internal object DomainItemListViewKtMoreActionsSheet3 : Function2<Composer, Int, WindowInsets> {
  @Composable
  override fun invoke(`$composer`: Composer, `$changed`: Int): WindowInsets {
    if (isTraceInProgress()) {
      traceEventStart(1954928424, `$changed`, -1,
          "com.welvavex.kmp.compose.ui.content.module.ui.MoreActionsSheet.<anonymous> (DomainItemListView.kt:468)")
    }

    val insets = modalBottomSheetWindowInsetsHack.current
    if (isTraceInProgress()) {
      traceEventEnd()
    }

    return insets
  }
}
