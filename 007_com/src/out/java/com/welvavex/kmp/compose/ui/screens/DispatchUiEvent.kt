/*
 * Forwards an attribute editor UI event unchanged to the view model, passing it both the plain
 * navigation callback and the suspending one that returns a result.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel

internal suspend fun dispatchUiEvent(
    viewModel: DomainItemViewModel,
    event: AttributeEditorUiEvent,
    onNavigate: (route: String) -> Unit,
    onNavigateForResult: suspend (route: String) -> Any?,
) {
    viewModel.onUiEvent(event, onNavigate, onNavigateForResult)
}
