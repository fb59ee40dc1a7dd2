package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.util.warn
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator


@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun ChildAttributesEditorContainer(
    viewModel: ChildAttributesViewModel,
    applyFilter: () -> Unit,
    attributeUiState: AttributeUiState,
    bottomSheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    title: String,
    saveButtonState: MutableState<Boolean>,
    isCreate: Boolean,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit

) {

    val navigator: Navigator = rememberNavigator("jsonPaging")

    // Remembered so the dismiss callback keeps one identity while its inputs stay the same.
    val closeSheet = remember(attributeUiState, navigator, onClose) {
        {

            val config = attributeUiState.config
            // Navigate to first page
            if (config?.pagingSupported==true) {
                // PopUpTo.First clears the back stack down to its first entry, so a reopened sheet
                // starts on page 1 with no earlier pages to go back to.
                navigator.navigate("/paging/1", NavOptions(popUpTo = PopUpTo.First()))
            }
            onClose()
        }
    }
    ModalBottomSheet(
        onDismissRequest = closeSheet,
        sheetState = bottomSheetState,
        dragHandle = {
            childAttributesEditorContainerSheetContent(attributeUiState, title, onClose)
        },
        contentWindowInsets = { childAttributesEditorContainerWindowInsets() }
    ) {
        childAttributesEditorContainerColumn(attributeUiState, saveButtonState, onUiEvent, applyFilter, viewModel, isCreate, navigator, onClose, onSave, this)
    }
}

@Composable
private fun ChildAttributesEditorPages(
    attributeDefinitionId: String,
    config: AttributeDefinitionData.Config,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    isCreate: Boolean,
    onClose: () -> Unit,
    navigator: Navigator,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {


    val pageFields = config.pageFields
    val pageTitles = config.pageTitle
    val pageNextButtonTitles = config.pageNextButtonTitle

    // All three page lists must be present; if any is null, nothing is drawn.
    if (pageFields != null && pageTitles != null && pageNextButtonTitles != null) {


        // This local navigator shadows the parameter, so the NavHost and every page route use this
        // instance rather than the one passed in.
        val navigator = rememberNavigator("jsonPaging")

        // Keyed on every captured value so the route graph is rebuilt only when one of them
        // changes, not on each recomposition.
        NavHost(navigator = navigator, initialRoute = "/paging/1", builder = remember<RouteBuilder.() -> Unit>(
            pageFields, pageNextButtonTitles, isCreate, attributeDefinitionId, viewModel, saveButtonState, onUiEvent,
            pageTitles, applyFilter, navigator, onClose, onSave
        ) {
            {
                childAttributesEditorPagesScope(
                    pageFields,
                    pageNextButtonTitles,
                    isCreate,
                    attributeDefinitionId,
                    viewModel,
                    saveButtonState,
                    onUiEvent,
                    pageTitles,
                    applyFilter,
                    navigator,
                    onClose,
                    onSave,
                    this
                )
            }
        })
    }

}

/**
 * Returns the value text when title is true, otherwise the card text.
 */
private fun getSummaryTextForField(
    columnName: String, displayItem: Map<String, AttributeUiState>, title: Boolean, blankIfNoValue: Boolean = false, isUseMetric: Boolean = false
): String {

    val attrUiState = displayItem.get(columnName);

    if (attrUiState != null) {

        val attributeEditor =
            TypeViewDisplayItemFactory.CreateDisplayItem(attrUiState, isUseMetric)
        if (attributeEditor != null) {
            // The blank check always reads valueDisplayText, even when the card text would be
            // returned.
            return if(blankIfNoValue && attributeEditor.valueDisplayText.isBlank())
            {
                ""
            }else  if (title) attributeEditor.valueDisplayText else attributeEditor.cardDisplayText

        } else {
            warn(
                "TypeViewJsonComposable failed to create summary text for attribute columnName: [${attrUiState.columnName}] attribute type: [${attrUiState.fieldType}] attribute id: [${attrUiState.attributeDefinitionId}]"
            )
            // An unsupported type yields visible placeholder text instead of failing.
            return "Not supported " + attrUiState.columnName + " " + attrUiState.fieldType
        }

    } else {
        warn("TypeViewJsonComposable failed to find attribute to create summary text for attribute columnName: [$columnName]")
        // A missing column also yields placeholder text; a missing "depth" column gives "Field
        // missing depth".
        return "Field missing " + columnName
    }
}
