package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import com.welvavex.data.repository.domainitem.QueryMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.isActive

// Suspend flow transformer that maps a QueryMap to the repository's getDomainItemsList() flow,
// via takeWhile { scope.isActive }.distinctUntilChanged(), emitting items
// only while the launching scope is still active.
internal class DomainItemsTransformer(
    private val viewModel: MapViewModel,
    private val scope: CoroutineScope
) {
    /**
     * Suspends until the repository flow completes or takeWhile ends it.
     */
    suspend operator fun invoke(
        collector: FlowCollector<List<DomainItemListItem>>,
        map: QueryMap
    ) =
        collector.emitAll(
            viewModel
                .domainItemRepository
                .getDomainItemsList()
                .takeWhile {
                    // Checked per item: the first list arriving after cancellation ends the flow
                    // instead of being emitted. distinctUntilChanged skips consecutive equal
                    // lists, so the map is not rebuilt for unchanged data.
                    scope.isActive
                }.distinctUntilChanged()
        )
}
