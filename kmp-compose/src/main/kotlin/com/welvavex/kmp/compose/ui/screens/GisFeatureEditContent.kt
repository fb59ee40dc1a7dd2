/*
 * Connects the GIS feature edit view model to the shared feature edit screen. The selected display
 * group is read as Compose state, so a change recomposes the screen. Attribute edits go to the
 * edit view model, whose completion callback launches in the given scope. A failed save is only
 * reported. A successful save refreshes GIS data with the collected updated fields, closes the
 * edit screen, reports success and clears those fields. Other domain events pass unchanged to
 * raiseEvent.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.Dp
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.core.UnitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun GisFeatureEditContent(
    animatedVisibilityScope: AnimatedVisibilityScope,
    gisFeatureEditViewModel: GISFeatureEditViewModel,
    maxScreenHeight: Dp,
    gisAttributesUiState: AttributesUiState?,
    onNavigateForResult: suspend (String) -> Any,
    scope: CoroutineScope,
    viewModel: DomainItemViewModel
) {
    val displayGroup =
        gisFeatureEditViewModel.selectedDisplayGroupItem.collectAsState().value
    val onUiEvent: (AttributeEditorUiEvent) -> Unit = { uiEvent: AttributeEditorUiEvent ->
        gisFeatureEditViewModel.onUiEvent(
            uiEvent,
            onNavigateForResult
        ) { (domainItemAttributesState: AttributesUiState?, result: UnitResult) ->
            scope.launch {
                // A failed result skips the refresh and close, so the edit screen stays open.
                if (!result.ok) {
                    viewModel.handleSaveGisDataResult(result)
                    return@launch
                }
                viewModel.refreshGISData(
                    domainItemAttributesState?.domainItemAttributes,
                    FeatureEditScreen.updatedFields
                )
                viewModel.showOrHideEditScreen(false)
                viewModel.handleSaveGisDataResult(UnitResult())
                // Cleared only after refreshGISData has used the fields, so the next edit starts
                // empty.
                FeatureEditScreen.updatedFields.clear()
            }
        }
    }
    val onEvent: (DomainItemEvents) -> Unit = { event ->
        gisFeatureEditViewModel.raiseEvent(event)
    }
    FeatureEditScreen.FeatureEditScreenComposable(
        maxScreenHeight,
        gisAttributesUiState,
        displayGroup,
        onUiEvent = onUiEvent,
        onDomainItemEvent = onEvent
    )
}
