package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Reports whether the launching scope is still active. */
internal class ModuleViewModelActiveCheckSecond(
    private val scope: CoroutineScope,
) {
    /**
     * The items are ignored; the result depends only on the scope.
     */
    suspend operator fun invoke(items: List<DomainItemListItem>) =
        scope.isActive
}
