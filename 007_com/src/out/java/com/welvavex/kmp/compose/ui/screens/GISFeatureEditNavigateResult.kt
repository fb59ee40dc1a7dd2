/*
 * Forwards an attribute editor event to the view model and, on its result, goes back with a
 * FeatureEditResult.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent

import moe.tlaster.precompose.navigation.Navigator

private suspend fun handleFeatureEditUiEvent(
    viewModel: GISFeatureEditViewModel,
    event: AttributeEditorUiEvent,
    onNavigateForResult: suspend (route: String) -> Any?,
    navigator: Navigator,
) {
    viewModel.onUiEvent(
        event,
        onNavigateForResult,
    ) { result ->
        val editResult = FeatureEditResult(
            result.first,
            FeatureEditScreen.updatedFields.toList(),
            result.second,
        )
        // toList already copied the shared fields, so clearing them empties the list for the next
        // edit.
        FeatureEditScreen.updatedFields.clear()
        navigator.goBackWith(editResult)
    }
}
