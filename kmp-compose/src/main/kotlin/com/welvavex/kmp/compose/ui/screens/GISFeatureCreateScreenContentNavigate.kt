/*
 * Passes an attribute editor event and both navigation callbacks to the view model's onUiEvent,
 * leaving all handling of the event to the view model.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureCreateViewModel

suspend fun dispatchMapUiEvent(
    viewModel: GISFeatureCreateViewModel,
    e: AttributeEditorUiEvent,
    onNavigate: (String) -> Unit,
    onNavigateForResult: suspend (String) -> Any?
){
    viewModel.onUiEvent(
        e = e,
        onNavigate = onNavigate,
        onNavigateForResult = onNavigateForResult
    )
}
