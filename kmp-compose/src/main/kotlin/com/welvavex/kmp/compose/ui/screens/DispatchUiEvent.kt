/*
 * Forwards an attribute editor event, with both the plain and the result-awaiting navigation
 * callbacks, unchanged to the view model's onUiEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal fun dispatchUiEvent(
    viewModel: DomainItemViewModel,
    e: AttributeEditorUiEvent,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?,
) {
    viewModel.onUiEvent(
        e,
        onNavigate,
        onNavigateForResult
    )
}
