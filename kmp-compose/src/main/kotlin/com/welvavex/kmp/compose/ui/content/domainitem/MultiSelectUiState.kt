/*
 * Immutable UI state for multi-select mode: whether it and select-all are on, plus the selected,
 * selectable and hidden item ids.
 */
package com.welvavex.kmp.compose.ui.content.domainitem

import androidx.compose.runtime.Immutable

@Immutable
internal data class MultiSelectUiState(
    val modeEnabled: Boolean = false,
    val selectAllEnabled: Boolean = false,
    val selectedDomainItemIds: Set<Long> = emptySet(),
    val selectableDomainItemIds: Set<Long> = emptySet(),
    val hiddenDomainItemIds: Set<Long> = emptySet()
)
