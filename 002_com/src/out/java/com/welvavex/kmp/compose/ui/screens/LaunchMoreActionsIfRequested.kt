package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Opens the more-actions sheet when the current UI event asks for the action hierarchy.
private fun launchMoreActionsIfRequested(
    scope: CoroutineScope,
    uiEvents: State<IdentifyFeatureUIEvents?>,
    moreActionsSheetState: SheetState,
) {
    // A null or any other event leaves the sheet as it is.
    if (uiEvents.value is IdentifyFeatureUIEvents.MoreActionHierarchy) {
        // show() is a suspend function, so it runs in a coroutine from the given scope.
        scope.launch {
            moreActionsSheetState.show()
        }
    }
}
