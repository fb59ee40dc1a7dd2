package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

suspend fun <T> FlowCollector<DomainItemUiState>.transformDomainItemUiState(
    flow: Flow<T>,
    viewModel: DomainItemViewModel
) {
    // Suspends until flow completes, passing each value to a DomainItemStateCollector.
    flow.collect(DomainItemStateCollector(this, viewModel))
}
