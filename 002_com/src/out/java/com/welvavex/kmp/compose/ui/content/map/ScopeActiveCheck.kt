package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Filter predicate that is true while the coroutine scope is still active.
internal class ScopeActiveCheck(private val scope: CoroutineScope) {
    /**
     * Depends only on the scope, never on the items, so takeWhile stops at cancellation.
     */
    suspend fun invoke(it: List<DomainItemListItem>) = scope.isActive
}
