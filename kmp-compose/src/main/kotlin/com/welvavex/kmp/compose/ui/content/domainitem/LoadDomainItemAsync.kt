package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Helper extension function to load domain item asynchronously on IO thread.
 */
fun CoroutineScope.loadDomainItemAsync(
    viewModel: DomainItemViewModel,
    requestedDomainItemExternalId: String
): Deferred<Unit> = async(Dispatchers.IO) {
    // Runs on the IO dispatcher. The caller decides whether to await or cancel the returned
    // Deferred.
    loadDomainItemDetails(viewModel, requestedDomainItemExternalId)
}
