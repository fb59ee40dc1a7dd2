/*
 * Flow predicate that is true while the receiver scope is active.
 */
package com.welvavex.kmp.compose.ui.content.module

import com.welvavex.data.repository.domainitem.DomainItemListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * The list is ignored; only isActive decides.
 */
internal suspend fun CoroutineScope.scopeIsActive(domainItems: List<DomainItemListItem>) =
    isActive
