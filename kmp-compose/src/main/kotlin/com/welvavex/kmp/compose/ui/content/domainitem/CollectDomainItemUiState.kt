/*
 * Collects any source flow through a DomainItemUiStateCollector, which emits rebuilt UI state into
 * this collector.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> FlowCollector<DomainItemUiState>.collectDomainItemUiState(
    source: Flow<T>,
    model: DomainItemViewModel
) = source.collect(DomainItemUiStateCollector(this, model))
