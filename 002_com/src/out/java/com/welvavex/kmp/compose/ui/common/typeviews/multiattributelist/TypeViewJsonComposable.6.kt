package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.warn
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator

private fun getSummaryTextForField(
    columnName: String,
    displayItem: Map<String, AttributeUiState>,
    title: Boolean,
    blankIfNoValue: Boolean = false,
    isUseMetric: Boolean = false
): String {
    var result = ""
    val childAttribute: AttributeUiState? = displayItem[columnName]
    if (childAttribute != null) {
        val childAttributeDisplayItem: BaseTypeDisplayItem? =
            TypeViewDisplayItemFactory.CreateDisplayItem(
                childAttribute,
                isUseMetric
            )
        result = childAttributeDisplayItem?.let { itItem ->
            when {
                // This check comes before the title check, so a blank value gives "" in both title
                // and card mode when `blankIfNoValue` is set.
                blankIfNoValue && itItem.getValueDisplayText().isBlank() -> ""
                title -> itItem.getValueDisplayText()
                else -> itItem.getCardDisplayText()
            }
        } ?: run {
            // A present attribute with no display item still returns visible placeholder text
            // naming the column and field type, instead of an empty string.
            warn("TypeViewJsonComposable failed to create summary text for attribute " +
                    "columnName: [${childAttribute.columnName}] " +
                    "attribute type: [${childAttribute.fieldType}] " +
                    "attribute id: [${childAttribute.attributeDefinitionId}]")
            "Not supported ${childAttribute.columnName} ${childAttribute.fieldType}"
        }
    } else {
        // A column absent from the map also produces visible placeholder text, so the gap shows up
        // in the summary rather than as blank space.
        warn("TypeViewJsonComposable failed to find attribute to create summary text for " +
                "attribute columnName: [$columnName]")
        result = "Field missing $columnName"
    }
    return result
}

@Composable
private fun ChildAttributesEditorContainer(
    viewModel: ChildAttributesViewModel,
    applyFilter: () -> Unit,
    attributeUiState: AttributeUiState,
    bottomSheetState: SheetState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    title: String,
    saveButtonState: MutableState<Boolean>,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    val forPaging = "jsonPaging"
    val navigator = rememberNavigator(forPaging)
    val onCloseWithNav = remember(attributeUiState, navigator, onClose) {
        {
            // On dismissal in paging mode, the "jsonPaging" navigator is sent to /paging/1 with
            // entries above the first popped, and only then is `onClose` called.
            when (attributeUiState.config?.pagingSupported == true) {
                true -> {
                    navigator.navigate(
                        "/paging/1",
                        NavOptions(popUpTo = PopUpTo.First())
                    )
                }
                else -> { /* no op */}
            }
            onClose()
        }
    }
    ModalBottomSheet(
        onDismissRequest = onCloseWithNav,
        sheetState = bottomSheetState,
        dragHandle = {
            if (attributeUiState.config?.pagingSupported != true) {
                DragHandleWithTitleAndClose(
                    title = title,
                    zIndexAndVisibilityFalse = true,
                    onClickClose = onClose
                )
            }
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        content = {
            when (attributeUiState.config?.pagingSupported == true) {
                true -> {
                    val onCloseWithNavPages = remember(navigator, onClose) {
                        {
                            navigator.navigate(
                                "/paging/1",
                                NavOptions(popUpTo = PopUpTo.First())
                            )
                            onClose()
                        }
                    }
                    // Navigation is reset to /paging/1 before the collected attribute map is
                    // handed to `onSave`.
                    val onSaveUiStatesWithNavPages = remember(navigator, onSave) {
                        { map: Map<String, AttributeUiState> ->
                            navigator.navigate(
                                "/paging/1",
                                NavOptions(popUpTo = PopUpTo.First())
                            )
                            onSave(map)
                        }
                    }
                    ChildAttributesEditorPages(
                        attributeDefinitionId = attributeUiState.attributeDefinitionId,
                        config = attributeUiState.config!!,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        applyFilter = applyFilter,
                        viewModel = viewModel,
                        onClose = onCloseWithNavPages,
                        navigator = navigator,
                        onSave = onSaveUiStatesWithNavPages
                    )
                }
                false -> {
                    ChildAttributesEditor(
                        attributeDefinitionId = attributeUiState.attributeDefinitionId,
                        viewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onSave = onSave,
                        onCancel = onClose
                    )
                }
            }
        }
    )
}

@Composable
private fun ChildAttributesEditorPages(
    attributeDefinitionId: String,
    config: AttributeDefinitionData.Config,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    applyFilter: () -> Unit,
    viewModel: ChildAttributesViewModel,
    onClose: () -> Unit,
    navigator: Navigator,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    val pageFields = config.pageFields
    val pageTitles = config.pageTitle
    val pageButtonTitles = config.pageNextButtonTitle
    // If any of the three page maps is null, nothing is rendered inside the sheet.
    if (pageFields != null &&
        pageTitles != null &&
        pageButtonTitles != null) {
        val forPaging = "jsonPaging"
        val navigator = rememberNavigator(forPaging)
        // The route builder is keyed on every value the scenes capture, so it is rebuilt when any
        // of them changes.
        val gotoPage = remember(
            pageFields,
            attributeDefinitionId,
            viewModel,
            saveButtonState,
            onUiEvent,
            pageTitles,
            pageButtonTitles,
            applyFilter,
            navigator,
            onClose,
            onSave
        ) {
            {
                // Registers one scene per key of `pageFields`, numbered from 1 in key iteration
                // order. For example, three keys give /paging/1, /paging/2 and /paging/3. Titles
                // and button texts are looked up by the same key, so a key missing from either map
                // passes null.
                routeBuilder: RouteBuilder ->
                pageFields.keys.forEachIndexed { index, key ->
                    routeBuilder.scene("/paging/${index + 1}") {
                        Column {
                            ChildAttributesEditor(
                                attributeDefinitionId = attributeDefinitionId,
                                columnNames = pageFields[key],
                                viewModel = viewModel,
                                saveButtonState = saveButtonState,
                                onUiEvent = onUiEvent,
                                customTitle = pageTitles[key],
                                customSaveButtonText = pageButtonTitles[key],
                                applyFilter = applyFilter,
                                onCancel = onClose,
                                onSave = {
                                    when(index < pageFields.keys.size-1) {
                                        true -> {
                                            navigator.navigate("/paging/${index + 2}")
                                        }
                                        false -> {
                                            // last page, save and finish
                                            onSave(it)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
        NavHost(
            navigator = navigator,
            initialRoute = "/paging/1",
            builder = gotoPage
        )
    }
}
