/*
 * Starts page-change collection in a new coroutine so that the caller is not suspended, and the
 * collection stays active until the given scope is cancelled.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun launchPageChanges(
    scope: CoroutineScope,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    onUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
) {
    // launch returns at once, and each call starts another collector, so calling this twice sends
    // every page change to the callback twice.
    scope.launch {
        collectPageChanges(
            pagerState = pagerState,
            attributesUiState = attributesUiState,
            onUpdateDisplayGroupEvent = onUpdateDisplayGroupEvent,
        )
    }
}
