package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Starts loading the domain item UI state for [externalId] on [Dispatchers.IO].
 */
internal class DomainItemUiStateAsync(
    private val viewModel: DomainItemViewModel,
    private val externalId: String,
) {
    /**
     * Runs the load off the caller's thread and returns at once; awaiting the result rethrows any
     * failure from the load.
     */
    operator fun invoke(scope: CoroutineScope): Deferred<Unit> = scope.async(Dispatchers.IO) {
        loadDomainItemUiState(viewModel, externalId)
    }
}
