/*
 * Decides whether list emissions should continue, judged only by whether the held coroutine scope
 * is still active.
 */
package com.welvavex.kmp.compose.ui.content.map

import com.welvavex.data.repository.domainitem.DomainItemListItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ActiveScopeFilter(
    private val scope: CoroutineScope,
) {
    suspend operator fun invoke(domainItems: List<DomainItemListItem>): Boolean = scope.isActive
}
