/*
 * Reads the current identify-feature UI event each time it is invoked and, only when that event is
 * the more-actions hierarchy event, opens the more-actions bottom sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Opens the more-actions bottom sheet when [uiEvents] holds
 * [IdentifyFeatureUIEvents.MoreActionHierarchy].
 */
private class MoreActionsSheetEffect(
  private val scope: CoroutineScope,
  private val uiEvents: State<IdentifyFeatureUIEvents>,
  private val moreActionsSheetState: SheetState,
) {
  operator fun invoke() {
    val uiEventsVal = uiEvents.value
    if (uiEventsVal is IdentifyFeatureUIEvents.MoreActionHierarchy) {
      // SheetState.show suspends while the sheet animates, so it is launched in scope and invoke
      // returns before the sheet is fully shown.
      scope.launch { moreActionsSheetState.show() }
    }
  }
}
