package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import kotlinx.coroutines.flow.FlowCollector

/**
 * A custom FlowCollector for collecting items from a [BottomSheetContent] flow or Shows the
 * bottomsheet content.
 *
 * @param showBottomSheetContent A lambda to show the bottom sheet
 */
internal class BottomSheetCollector(
    private val showBottomSheetContent: (BottomSheetContent) -> Unit
) : FlowCollector<BottomSheetContent> {
    /**
     * Each emitted content is shown at once, in emission order; an exception from the lambda ends
     * the collection.
     */
    override suspend fun emit(value: BottomSheetContent) {
        showBottomSheetContent.invoke(value)
    }
}
