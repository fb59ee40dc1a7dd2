/*
 * Opens the more actions sheet only when the current UI event is a MoreActionHierarchy request;
 * any other event leaves the sheet as it is.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun openMoreActionsSheet(
    scope: CoroutineScope,
    uiEventsState: State<IdentifyFeatureUIEvents>,
    moreActionsSheetState: SheetState
) {
    if (uiEventsState.value is IdentifyFeatureUIEvents.MoreActionHierarchy) {
        // Launched in the given scope so this function returns without waiting for the sheet's
        // show animation to finish.
        scope.launch {
            showMoreActionsSheet(moreActionsSheetState)
        }
    }
}
