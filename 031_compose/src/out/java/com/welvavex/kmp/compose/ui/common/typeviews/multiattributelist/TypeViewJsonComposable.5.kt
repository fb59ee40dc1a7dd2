package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.warn
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.rememberNavigator

/**
 * Blank is returned only when blankIfNoValue is set and the value text is blank. Otherwise title
 * selects valueDisplayText and non-title selects cardDisplayText.
 */
fun getSummaryTextForField(columnName: String, displayItem: Map<String, AttributeUiState>, title: Boolean, blankIfNoValue: Boolean = false, isUseMetric: Boolean = false): String {
    val attributeUiState = displayItem.get(columnName)
    val displayText = if (attributeUiState != null) {
        val displayItem = TypeViewDisplayItemFactory.CreateDisplayItem(attributeUiState, isUseMetric)
        if (displayItem != null) {
            val displayText = displayItem.valueDisplayText
            if (blankIfNoValue && displayText.isBlank()) {
                ""
            } else {
                if (title) {
                    displayText
                } else {
                    displayItem.cardDisplayText
                }
            }
        } else {
            // This logs the failure and returns visible placeholder text instead of throwing.
            warn("TypeViewJsonComposable failed to create summary text for attribute columnName: [${attributeUiState.columnName}] " +
                    "attribute type: [${attributeUiState.fieldType}] attribute id: [${attributeUiState.attributeDefinitionId}]"
            )
            "Not supported ${attributeUiState.columnName} ${attributeUiState.fieldType}"
        }
    } else {
        warn("TypeViewJsonComposable failed to find attribute to create summary text for attribute columnName: [$columnName]")
        "Field missing $columnName"
    }
    return displayText
}

@Composable
fun ChildAttributesEditorContainer(viewModel: ChildAttributesViewModel,
                                   applyFilter: () -> Unit, attributeUiState: AttributeUiState,
                                   bottomSheetState: SheetState,
                                   onUiEvent: (AttributeEditorUiEvent) -> Unit,
                                   title: String,
                                   saveButtonState: MutableState<Boolean>,
                                   isCreate: Boolean,
                                   onSave: (record: Map<String, AttributeUiState>) -> Unit,
                                   onClose: () -> Unit,
                                   customPageContent: ((Int) -> (@Composable (PageContentParams) -> Unit))? = null) {
    val config = attributeUiState.config
    // A null config or a non-true pagingSupported turns paging off, and storeroom-material fields
    // never page even when their config allows it.
    val usePagedEditor = config?.pagingSupported == true && attributeUiState.fieldType != FieldType.FieldTypeStoreroomMaterials
    val navigator = rememberNavigator("jsonPaging")
    ResponsiveBottomSheetDialog(
        visible = true,
        sheetState = bottomSheetState,

        title = title,
        subTitle = title,
        onCancel = {
            // Reset the paged editor to its first page before closing
            if (usePagedEditor) {
                // PopUpTo.First() clears the back stack above the first entry, so reopening the
                // sheet starts at "/paging/1" with no stale pages to go back to.
                navigator.navigate( "/paging/1", options = NavOptions(popUpTo = PopUpTo.First()))
            }
            onClose()
        }
    ) {
        if (usePagedEditor) {
            // This repeats the null check because the usePagedEditor flag does not smart-cast
            // config to non-null.
            if (config != null) {
                ChildAttributesEditorPages(
                    attributeDefinitionId = attributeUiState.attributeDefinitionId,
                    config = config,
                    saveButtonState = saveButtonState,
                    onUiEvent = onUiEvent,
                    applyFilter = applyFilter,
                    viewModel = viewModel,
                    isCreate = isCreate,
                    navigator = navigator,
                    onClose = onClose,
                    onSave = onSave,
                    customPageContent = customPageContent,
                )
            }
        } else {
            ChildAttributesEditor( isCreate= isCreate,
                attributeDefinitionId= attributeUiState.attributeDefinitionId,
                onCloseEditor= onClose,
                onSave= onSave
            )
        }
    }
}

@Composable
fun ChildAttributesEditorPages(attributeDefinitionId: String?,
                               config: AttributeDefinitionData.Config,
                               saveButtonState: MutableState<Boolean>,
                               onUiEvent: (AttributeEditorUiEvent) -> Unit,
                               applyFilter: () -> Unit,
                               viewModel: ChildAttributesViewModel,
                               isCreate: Boolean,
                               onClose: () -> Unit, navigator: Navigator,
                               onSave: (record: Map<String, AttributeUiState>) -> Unit,
                               customPageContent: ((Int) -> (@Composable (PageContentParams) -> Unit))? = null) {
    val pageFields = config.pageFields
    val pageTitles = config.pageTitle
    val pageNextButtonTitles = config.pageNextButtonTitle
    // If any of the three page maps is null, the sheet body renders nothing.
    if (pageFields != null && pageTitles != null && pageNextButtonTitles != null) {
        // Only numeric page keys are pages; they are shown in numeric order
        val orderedKeys = pageFields.keys.filter { it.toIntOrNull() != null }
            .sortedBy { it.toInt() }
        // With no numeric keys the fallback route "/paging/1" is used, but the loop below
        // registers no scenes.
        val initialPage = orderedKeys.firstOrNull() ?: "1"
        return NavHost(
            navigator = navigator,
            initialRoute = "/paging/$initialPage",
        ) {
            for (page in orderedKeys) {
                scene(route = "/paging/$page") {
                    ChildAttributesEditorPage( title= pageTitles[page],
                        nextButtonName= pageNextButtonTitles[page],
                        previousPage= if (page.toInt() <= initialPage.toInt()) {
                            null
                        } else {
                            orderedKeys.elementAtOrNull(orderedKeys.indexOf(page) - 1)
                        },
                        nextPage= if (page.toInt() == orderedKeys.last()
                                .toInt()
                        ) {
                            // On the last page, create mode passes "0" as the next page, while
                            // edit mode passes null.
                            if (isCreate) "0" else null
                        } else {
                            // indexOf finds a single position because map keys are unique. For
                            // example, keys 1, 2, 3 give page 2 a next page of 3.
                            orderedKeys.elementAtOrNull(orderedKeys.indexOf(page) + 1)
                        },
                        modifier= it.backStackModifier(), viewModel= viewModel,
                        saveButtonState= saveButtonState,
                        onUiEvent= onUiEvent,
                        navigator= navigator,
                        applyFilter= applyFilter,
                        onSave= onSave,
                        onClose= onClose
                    ) {
                        // The !! cannot fail because every page comes from pageFields.keys.
                        // Compose requires lazy item keys to be unique, so a page must not list
                        // the same attributeDefinitionId twice.
                        items(pageFields[page]!!, key = {obj: AttributeUiState -> obj.attributeDefinitionId }) { attributeItem: AttributeUiState ->
                            if (attributeDefinitionId == null ||
                                attributeItem.attributeDefinitionId != attributeDefinitionId
                            ) {
                                ChildAttributeEditorItem( viewModel= viewModel,
                                    onUiEvent= onUiEvent,
                                    applyFilter= applyFilter,
                                    attributeUiState= attributeItem,
                                    customPageContent= customPageContent
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
