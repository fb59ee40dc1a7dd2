/*
 * Puts an asynchronous jump to the selected group page behind a flag, launching
 * scrollToSelectedPage in the supplied scope only when the flag is set.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.pager.PagerState
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Scrolls the pager to the selected group page
 */
internal fun scrollToSelectedPageIfEnabled(
    autoScrollToPageWithValidationError: Boolean,
    scope: CoroutineScope,
    pagerState: PagerState,
    attributesUiState: AttributesUiState,
    selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
) {
    // When the flag is false the call has no effect and no coroutine is started.
    if (autoScrollToPageWithValidationError) {
        // The function returns before the scroll happens, and if the scope is cancelled first the
        // scroll does not run or is cut short.
        scope.launch {
            scrollToSelectedPage(
                pagerState = pagerState,
                attributesUiState = attributesUiState,
                selectedDisplayGroupItem = selectedDisplayGroupItem,
            )
        }
    }
}
