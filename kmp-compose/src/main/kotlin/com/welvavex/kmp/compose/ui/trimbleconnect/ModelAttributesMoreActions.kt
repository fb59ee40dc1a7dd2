/*
 * Opens the more-actions bottom sheet only when the current UI event is MoreActionHierarchy.
 */
package com.welvavex.kmp.compose.ui.trimbleconnect

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun showMoreActionsIfRequested(
    scope: CoroutineScope,
    uiEvents: State<IdentifyFeatureUIEvents>,
    moreActionsSheetState: SheetState
) {
    // If user click on more actions hierarchy, will show hierarchy details
    if (uiEvents.value is IdentifyFeatureUIEvents.MoreActionHierarchy) {
        // show() is a suspending animation, so it needs a coroutine from the given scope.
        scope.launch { moreActionsSheetState.show() }
    }
}
