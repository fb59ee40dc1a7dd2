package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.UserPrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * Operation that observes user selected webmap preference for related feature search web maps.
 */
internal class WebMapPrefObserver(
    private val model: ModuleViewModel,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels an unfinished selection on each change; the empty default selects
        // the first web map.
        UserPrefUtils.getStringPrefFlow(
            "pk_selected_webmap",
            "",
        ).collectLatest(WebMapSelectionAction(model))
    }
}
