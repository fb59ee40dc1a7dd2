/*
 * Forwards an attribute-editor UI event to the edit view model. When the view model returns its
 * updated state and result, this builds a FeatureEditResult and navigates back with it. The result
 * also carries a copy of the fields recorded as changed in the shared
 * FeatureEditScreen.updatedFields.
 */
package com.welvavex.kmp.compose.ui.screens

import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.core.UnitResult

import moe.tlaster.precompose.navigation.Navigator

private class GISFeatureEditScreenOnUiEvent(
    val gisFeatureEditViewModel: GISFeatureEditViewModel,
    val event: AttributeEditorUiEvent,
    val onNavigateForResult: suspend (route: String) -> Any,
    val navigator: Navigator
) {
    operator fun invoke() {
        gisFeatureEditViewModel.onUiEvent(event, onNavigateForResult) { pair ->
            handleUiEventResult(navigator, pair)
        }
    }

    private fun handleUiEventResult(navigator: Navigator, pair: Pair<AttributesUiState, UnitResult>) {
        val updatedState = pair.first
        val result = pair.second
        val featureEditResult = FeatureEditResult(
            attributesUiState = updatedState,
            modifiedAttributes = FeatureEditScreen.updatedFields.toList(),
            unitResult = result
        )
        // The fields are copied with toList before the clear. That way the result keeps them, and
        // the next result starts from an empty set.
        FeatureEditScreen.updatedFields.clear()
        navigator.goBackWith(featureEditResult)
    }

}
