/*
 * Forwards the repository's domain item lists into a collector while the given scope stays active,
 * dropping any list equal to the one before it.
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
 * Suspends until the upstream flow ends; takeWhile checks each list as it arrives, so the first
 * list seen after the scope is cancelled ends the stream without reaching the collector.
 */
internal suspend fun ModuleViewModel.collectLatestDomainItems(
    collector: FlowCollector<List<DomainItemListItem>>,
    queryMap: QueryMap,
    scope: CoroutineScope,
) = collector.emitAll(
    domainItemRepository
        .getDomainItemsList()
        .takeWhile { scope.scopeIsActive(it) }
        .distinctUntilChanged(),
)
