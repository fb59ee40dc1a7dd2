/*
 * Forwards the repository's domain item list stream into a given collector until the held scope is
 * cancelled, and drops consecutive duplicate lists.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.QueryMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.isActive

class DomainItemsLatestTransform(
    private val model: MapViewModel,
    private val scope: CoroutineScope,
) {
    /**
     * Suspends until the upstream completes or the scope turns inactive. takeWhile checks activity
     * on each emission, so forwarding ends at the next list after cancellation.
     */
    suspend operator fun invoke(collector: FlowCollector<List<DomainItemListItem>>, queryParameters: QueryMap) =
            collector.emitAll(
                model.domainItemRepository
                    .getDomainItemsList()
                    .takeWhile { scope.isActive }
                    .distinctUntilChanged(),
            )
}
