/*
 * Hands an attribute editor event to the view model, along with both navigation callbacks.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel

private suspend fun sendUiEvent(
    viewModel: GISFeatureItemViewModel,
    e: AttributeEditorUiEvent,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?
) {
    // updatedFields is read from FeatureEditScreen on each call, so the view model gets the fields
    // recorded there when the event is sent.
    viewModel.onUiEvent(
        e = e,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult,
        updatedFields = FeatureEditScreen.updatedFields
    )
}
