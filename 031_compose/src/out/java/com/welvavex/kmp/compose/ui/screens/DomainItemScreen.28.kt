/*
 * Holds two Compose helpers for a domain item screen: a sheet body that lists display groups and
 * passes each selection on to its caller, and a lazy-list extension that fills the list with
 * placeholder rows while attributes load.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState

// Scrollable sheet body listing the display groups, with room kept free at the bottom.
@Composable
private fun displayGroupSheetContent(
    state: AttributesUiState,
    onDisplayGroupSelected: (DisplayGroupsDisplayItem) -> Unit
) {
    // The padding comes after verticalScroll, so the bottom space sits inside the scrolled content
    // and shows up after the last group.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(bottom = 70.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the display group list part of the state goes down, and the selection callback is
        // passed through unchanged.
        DisplayGroupList(
            state = state.displayGroupList,
            onDisplayGroupSelected = onDisplayGroupSelected
        )
    }
}

// Placeholder rows shown while the attributes are loading.
private fun LazyListScope.attributesLoadingItems() {
    // This always adds exactly 20 rows; the values 1 to 20 are ignored, and each row gets only its
    // zero-based index, 0 to 19.
    itemsIndexed(
        (1..20).toList()
    ) { index, _ ->
        AttributesLoadingRow(
            index = index
        )
    }
}
