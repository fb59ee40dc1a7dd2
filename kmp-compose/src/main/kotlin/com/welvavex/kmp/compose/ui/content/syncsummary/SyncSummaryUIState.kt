/*
 * Holds sync summary screen state: a read-only StateFlow of SyncSummaryData that
 * setSyncSummaryData fills, a shared flow for SyncSummaryEvents, and bottom-sheet state as Compose
 * MutableState plus a Boolean flow.
 */
package com.welvavex.kmp.compose.ui.content.syncsummary

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SyncSummaryUIState {

    /**
     * With no replay or buffer, emit suspends until current collectors take the event, and an
     * event sent with no collector is dropped.
     */
    val uiEventFlow = MutableSharedFlow<SyncSummaryEvents>()

    /**
     * Starts as count 0 and no items until setSyncSummaryData runs.
     */
    private val _uiState = MutableStateFlow(SyncSummaryData())
    val uiState = _uiState.asStateFlow()

    /**
     * Null means no sheet content.
     */
    var currentBottomSheet: MutableState<BottomSheetContent?> = mutableStateOf<BottomSheetContent?>(null)
    /**
     * No replay, so a collector sees only values emitted after it subscribes.
     */
    val showBottomSheet = MutableSharedFlow<Boolean>()

    // Fills the summary with a fixed set of sample items
    fun setSyncSummaryData() {
        // The new list replaces the old one, so two calls still leave five items, not ten.
        _uiState.update { currentState ->
            currentState.copy(
                newDomainItemsTotalCount = 5,
                syncSummaryDataItems = listOf(
                    SyncSummaryDataItem(domainItemTitle = "Hydrant Mapper", priority = "Emergency", priorityCount = 1, domainItemCount = 3),
                    SyncSummaryDataItem(domainItemTitle = "Valve Inspection", priorityCount = 0, domainItemCount = 2),
                    SyncSummaryDataItem(domainItemTitle = "Hydrant Inspection", priorityCount = 0, domainItemCount = 4),
                    SyncSummaryDataItem(domainItemTitle = "Gis Test", priorityCount = 0, domainItemCount = 2),
                    SyncSummaryDataItem(domainItemTitle = "Gis Mapper", priorityCount = 0, domainItemCount = 1)
                )
            )
        }
    }
}
