/*
 * Adapts a plain callback into a flow collector, so each emitted bottom sheet content value is
 * handed straight to that callback.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent

import kotlinx.coroutines.flow.FlowCollector

internal class BottomSheetContentCollector(
    private val showBottomSheetContent: (BottomSheetContent) -> Unit,
) :
    FlowCollector<BottomSheetContent> {
    override suspend fun emit(value: BottomSheetContent) {
        showBottomSheetContent(value)
    }
}
