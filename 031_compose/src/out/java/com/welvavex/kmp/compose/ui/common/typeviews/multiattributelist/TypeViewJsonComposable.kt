package com.welvavex.kmp.compose.ui.common.typeviews.multiattributelist

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.attributedefinition.AddEditLabels
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.DomainItemTypeId
import com.welvavex.kmp.compose.ui.screens.ParentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun TypeViewJsonComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val domainItemTypeId = DomainItemTypeId.current
    val saveButtonState = remember { mutableStateOf(true) }
    // Keyed on onUiEvent so the wrapper is rebuilt when the callback changes. Every event passes
    // through handleAttributeEditorEvent along with saveButtonState.
    val onAttributeEditorUiEvent = remember(onUiEvent) {
        { uiEvent: AttributeEditorUiEvent ->
            handleAttributeEditorEvent(saveButtonState, onUiEvent, uiEvent)
        }
    }
    // Keyed by columnName, so each JSON attribute on the screen gets its own view model and editor
    // state.
    val typeViewJsonViewModel: ChildAttributesViewModel =
        koinViewModel(key = attributeUiState.columnName)
    val attributeJsonDisplay = createJsonDisplayItem(attributeUiState)
    val editorAttributes by typeViewJsonViewModel.editorAttributes.collectAsState()
    val showAddAttachmentIcon = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val isError = remember {
        mutableStateOf(
            attributeJsonDisplay.showError && !attributeJsonDisplay.isReadOnlyView
        )
    }
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val parentAttributes = ParentAttributes.current
    val coroutineScope = rememberCoroutineScope()
    // Saveable so an open editor and the current page survive configuration changes.
    val isEditorVisible = rememberSaveable { mutableStateOf(false) }
    // Holds -1 while adding, or else the index in childAttributeList of the entry open in the
    // editor. Saved so the open editor keeps its target across recreation.
    val editorIndex = rememberSaveable { mutableStateOf(-1) }
    val startPage = rememberSaveable { mutableStateOf(true) }

    Column(
        modifier = Modifier.background(color = if (isError.value) ModusTheme.colors.errorContainer else Color.Unspecified)
            .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 0.dp)
            .focusRequester(focusRequester = focusRequester)
            .onFocusChanged {
                showAddAttachmentIcon.value = it.isFocused
            }
            .focusable()
            .kmpTestTag("typeViewJsonContainer")
    ) {
        Instructions(
            attributeJsonDisplay.instructions,
            "typeViewJsonInstructions"
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FieldLabel(
                attributeJsonDisplay.label,
                "typeViewJsonLabel",
                attributeJsonDisplay.mandatory,
                attributeJsonDisplay.isReadOnlyView.not()
            ) {
                // Clicking the label moves focus to the container, which also turns on
                // showAddAttachmentIcon.
                focusRequester.requestFocus()
            }
            if (attributeUiState.editable) {
                Spacer(modifier = Modifier.weight(1f))
                // Only an explicit false hides the button. A missing config or flag keeps it
                // visible.
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // Runs during composition on every pass while editorAttributes is null. It
                    // fills the view model from the template so the editor has data before Add is
                    // pressed.
                    if (editorAttributes == null) {
                        attributeUiState.newValueTemplate?.let { newValueTemplate ->
                            initViewModel(
                                typeViewJsonViewModel,
                                domainItemTypeId,
                                attributeUiState,
                                parentAttributes,
                                startPage,
                                editorIndex,
                                true,
                                newValueTemplate
                            )
                        }
                    }
                    ModusButton(
                        text = SharedRes.strings.add.text(),
                        icon = SharedRes.images.multi_attribute_list_add,
                        onClick = {
                            attributeUiState.newValueTemplate?.let { newValueTemplate ->
                                coroutineScope.launch {
                                    // Reset to -1 before initViewModel runs, so the view model is
                                    // set up for a new entry and not for the last card opened.
                                    editorIndex.value = -1
                                    initViewModel(
                                        typeViewJsonViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        parentAttributes,
                                        startPage,
                                        editorIndex,
                                        true,
                                        newValueTemplate
                                    )
                                    // The flag must be true before show(), because the sheet is
                                    // only composed while isEditorVisible is true.
                                    isEditorVisible.value = true
                                    modalSheetState.show()
                                }
                            }
                        },
                        size = ButtonSize.X_SMALL,
                        type = ButtonType.PILL
                    )
                }
            }
        }
        val childAttributeList = attributeJsonDisplay.value
        Column(
            modifier = Modifier.fillMaxSize()
                .kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // Iterates the full list, DELETED entries included, so index always matches the
            // entry's position in childAttributeList for edit and delete.
            childAttributeList.forEachIndexed { index, mapObject ->
                val statusKey = mapObject.keys.find { it == "_status" } ?: ""
                val status = mapObject[statusKey] as AttributeUiState?
                // Entries marked as deleted stay in the list but are not shown
                if (status?.value != "DELETED") {
                    JsonCard(
                        displayFields = attributeUiState.config?.summaryDisplayFields,
                        value = mapObject,
                        deleteVisible = attributeUiState.config?.isDeleteButtonVisible ?: true,
                        onCardClick = {
                            val canShowDetails = attributeUiState.config?.isCanViewDetailScreen != false
                            val canEdit = attributeUiState.editable &&
                                attributeUiState.config?.isEditButtonVisible != false
                            if (canEdit || canShowDetails) {
                                coroutineScope.launch {
                                    // Set before initViewModel so the view model is built for this
                                    // entry's position.
                                    editorIndex.value = index
                                    initViewModel(
                                        typeViewJsonViewModel,
                                        domainItemTypeId,
                                        attributeUiState,
                                        parentAttributes,
                                        startPage,
                                        editorIndex,
                                        canEdit,
                                        mapObject
                                    )
                                    isEditorVisible.value = true
                                    modalSheetState.show()
                                }
                            }
                        },
                        onDelete = { updatedValue ->
                            updateChildAttribute(
                                onAttributeEditorUiEvent,
                                attributeJsonDisplay,
                                childAttributeList,
                                index,
                                updatedValue
                            )
                        },
                        onUiEvent = {}
                    )
                }
            }
        }

        // Both checks are needed: the flag alone could show an editor whose view model has no
        // attributes yet.
        if (isEditorVisible.value && editorAttributes != null) {
            // An editorIndex of -1 means a new entry is being added; any other value is the
            // position of the entry being edited, and it picks the add or edit title.
            val isAdd: Boolean = (editorIndex.value.let { editorIndex.value }
                ?: (editorIndex.value ?: -1)) == -1
            var title: String = if (isAdd) {
                SharedRes.strings.multi_attribute_list_add.text(attributeUiState.aliasName ?: "")
            } else {
                SharedRes.strings.multi_attribute_list_edit.text(attributeUiState.aliasName ?: "")
            }
            // With paging, the label for page "1" replaces the default title, and the default
            // stays when no label is configured.
            if (attributeUiState.config?.pagingSupported == true) {
                title = (attributeUiState.config?.pageTitle?.get("1") as AddEditLabels?)?.getLabel(isAdd) ?: title
            }
            ChildAttributesEditorContainer(
                typeViewJsonViewModel = typeViewJsonViewModel,
                onSave = {
                    applyFilterBeforePageTransistion(
                        typeViewJsonViewModel,
                        parentAttributes,
                        editorIndex
                    )
                },
                attributeUiState = attributeUiState,
                modalSheetState = modalSheetState,
                onUiEvent = onAttributeEditorUiEvent,
                title = title,
                saveButtonState = saveButtonState,
                isAdd = (editorIndex.value.let { editorIndex.value }
                    ?: (editorIndex.value ?: -1)) == -1,
                onValueChanged = { updatedValue ->
                    saveChildAttributes(
                        typeViewJsonViewModel,
                        onAttributeEditorUiEvent,
                        childAttributeList,
                        onValueChanged,
                        attributeJsonDisplay,
                        coroutineScope,
                        editorIndex,
                        modalSheetState,
                        isEditorVisible,
                        updatedValue
                    )
                },
                {
                    coroutineScope.launch {
                        // invokeOnCompletion also runs if hide() is cancelled. The sheet is only
                        // removed when it really ended up hidden, so an interrupted hide leaves it
                        // in place.
                        modalSheetState.hide()
                    }.invokeOnCompletion {
                        if (!modalSheetState.isVisible) {
                            isEditorVisible.value = false
                        }
                    }
                },
                null
            )
        }
    }
}
