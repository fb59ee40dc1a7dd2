package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Tells whether the given scope is still active when a domain item list arrives.
 */
class DomainItemListActiveCheck(private val scope: CoroutineScope) {
    suspend operator fun invoke(domainItemListItem: List<DomainItemListItem>): Boolean {
        // The list is ignored; the result depends only on whether the scope is still active.
        return scope.isActive
    }
}
