/*
 * Runs the view model's external item load on the IO dispatcher in the receiver scope. The
 * returned Deferred completes when the load finishes or fails.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

fun CoroutineScope.loadExternalItemAsync(viewModel: DomainItemViewModel, externalId: String): Deferred<Unit> {
    return async(Dispatchers.IO) {
        viewModel.loadExternalItem(externalId)
    }
}
