/*
 * A suspend predicate over item count lists that ignores its argument and returns only whether the
 * given coroutine scope is still active.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemCount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class ActiveScopeCheck(private val scope: CoroutineScope) :
  suspend (List<DomainItemCount>) -> Boolean {
  override suspend operator fun invoke(domainItemCountByClassification: List<DomainItemCount>) =
    scope.isActive
}
