/*
 * Provides a suspending check over item counts whose answer comes only from the scope it was built
 * with.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Returns whether the launching scope is still active. */
class ActiveScopeCheck(private val scope: CoroutineScope) : suspend (List<DomainItemCount>) -> Boolean {
    /**
     * The counts are ignored; the result becomes false once the scope's job is cancelled or
     * completed.
     */
    override suspend operator fun invoke(counts: List<DomainItemCount>): Boolean = scope.isActive
}
