/*
 * Receives pager page indices and reports the display group at that index, if one exists, by
 * reading the current group list at the moment each page arrives.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.util.debug
import kotlinx.coroutines.flow.FlowCollector

internal class PageChangeCollector(
    private val attributesUiState: AttributesUiState,
    private val onUpdateDisplayGroupEvent: (DisplayGroupsDisplayItem) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        debug("Page changed to $value")

        // A null list or an index at or past its end is ignored; with three groups, page 2 reports
        // the third group and page 3 reports nothing.
        attributesUiState.displayGroupList?.let { displayGroupList ->
            if (displayGroupList.size > value) {
                val selectedDisplayGroup = displayGroupList[value]
                onUpdateDisplayGroupEvent(selectedDisplayGroup)
            }
        }
    }
}
