/*
 * Turns each incoming query map into the repository's domain item list stream, forwarding each
 * emitted list to the downstream collector.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.QueryMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.takeWhile

/**
 * A suspend function that performs a latest query transform operation to fetch the latest domain items.
 */
internal class LatestQueryTransform(
    private val model: ModuleViewModel,
    private val scope: CoroutineScope,
) : suspend FlowCollector<List<DomainItemListItem>>.(QueryMap) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<DomainItemListItem>>, queryMap: QueryMap) {
        // The stream ends at the first list rejected by a condition built from the held scope, and
        // distinctUntilChanged drops consecutive equal lists so downstream work is not repeated.
        val domainItemsFlow = model.domainItemRepository.getDomainItemsList()
            .takeWhile(DomainItemsTakeWhileCondition(scope))
            .distinctUntilChanged()
        collector.emitAll(domainItemsFlow)
    }
}
