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
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonType
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.screens.parentAttributes
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch
import moe.tlaster.precompose.koin.koinViewModel

@Composable
fun TypeViewJsonComposable(attributeUiState: AttributeUiState, onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,) {
    val saveButtonState = remember { mutableStateOf(true) }
    // Any child validation failure disables Save, and only a page completing valid enables it
    // again. A valid child event alone never re-enables it. Every event is still forwarded to
    // onUiEvent first.
    val onAttributeEditorUiEvent: (event: AttributeEditorUiEvent) -> Unit = {
        // Propagate event to the top
        onUiEvent(it)
        when (it) {
            is AttributeEditorUiEvent.JsonNestedAttributeChildValidationEvent -> {
                if (!it.isValid) {
                    saveButtonState.value = false
                }
            }

            is AttributeEditorUiEvent.OnPageCompleteJsonNested -> {
                if (it.isPageValid) {
                    saveButtonState.value = true
                }
            }

            else -> {
                // No implementation
            }
        }
    }
    // Keyed by columnName so that each JSON attribute on the screen gets its own
    // ChildAttributesViewModel instead of sharing one.
    val viewModel: ChildAttributesViewModel = koinViewModel(key = attributeUiState.columnName)
    val displayItem = createJsonDisplayItem(attributeUiState)
    val editorAttributes = viewModel.editorAttributes.collectAsState()
    val addAttachmentIconState = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Remembered without keys, so this starts from the first composition's showError and
    // isReadOnlyView and does not follow later changes to them.
    val errorState = remember { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // Only a change to Hidden is confirmed; a requested change to Expanded or PartiallyExpanded is
    // refused. Partial expansion is also skipped.
    val bottomSheetState = rememberModalBottomSheetState(true) { sheetValue ->
        when(sheetValue) {
            SheetValue.PartiallyExpanded,SheetValue.Expanded -> {
                false
            }
            SheetValue.Hidden -> {
                true
            }
        }
    }
    val scope = rememberCoroutineScope()

    // These are saveable, so an open editor and its target row survive recreation. An edit index
    // of -1 means a new row is being added.
    val showEditorState = rememberSaveable { mutableStateOf<Boolean>(false) }
    val editIndexState = rememberSaveable { mutableStateOf<Int>(-1) }
    val isEditingEnabled = rememberSaveable { mutableStateOf<Boolean>(true) }
    val parentAttributes = parentAttributes.current
    Column(
        modifier = Modifier.background(
            if (errorState.value) ModusTheme.colors.errorContainer else ModusTheme.colors.background
        )
            .padding(start = 16.dp, end = 16.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // hasFocus also covers focus held by a descendant, so the state stays true while a
                // child field is focused.
                addAttachmentIconState.value = it.isFocused || it.hasFocus
            }.focusable()
            .kmpTestTag("typeViewJsonContainer")
    ) {
        val childAttributeList = displayItem.value
        Instructions(displayItem.instructions, "typeViewJsonInstructions")
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            FieldLabel(
                text = displayItem.label, testTag = "typeViewJsonLabel",
                mandatory = displayItem.mandatory, isTypeEditable = !displayItem.isReadOnlyView,
                focusRequester = { focusRequester.requestFocus() }
            )
            if (attributeUiState.editable) {
                Spacer(Modifier.weight(1f))
                // Handling for add template
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    val editAttributesLocal = editorAttributes.value
                    // This runs during composition and repeats on each recomposition while the
                    // view model has no editor attributes yet. Nothing happens when there is no
                    // newValueTemplate.
                    if (editAttributesLocal == null) {
                        attributeUiState.newValueTemplate?.let {
                            typeViewJsonComposableInitViewModel(
                                viewModel, parentAttributes, editIndexState, isEditingEnabled, it
                            )
                        }
                    }
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        icon = SharedRes.images.multi_attribute_list_add, size = ButtonSize.X_SMALL,
                        buttonType = ButtonType.PILL, onClick = {
                            attributeUiState.newValueTemplate?.let {
                                // The add flow drives the bottom sheet, whose calls suspend, so it
                                // runs in the composition's coroutine scope.
                                scope.launch {
                                    typeViewJsonComposableAddTemplate(
                                        template = it,
                                        onAttributeEditorUiEvent = onAttributeEditorUiEvent,
                                        bottomSheetState = bottomSheetState,
                                        editIndexState = editIndexState,
                                        isEditingEnabled = isEditingEnabled,
                                        showEditorState = showEditorState,
                                        viewModel = viewModel,
                                        parentAttributes = parentAttributes
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxSize().kmpTestTag("multiAttributeListContainer-${attributeUiState.columnName}"),
            verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start){
            childAttributeList.forEachIndexed { index, listItem ->
                val uiStateMap = listItem
                val key = uiStateMap.keys.firstNotNullOfOrNull { key ->
                    if (key == "_status") {
                        key
                    } else {
                        null
                    }
                }.orEmpty()
                val status = uiStateMap[key]?.value
                // Deleted rows stay in childAttributeList and are only skipped here. This keeps
                // index equal to the row's position in the full list, which markItemAsDeleted
                // relies on.
                val isDeleted = status == "DELETED"

                if (!isDeleted) {
                    val summaryDisplayFields = attributeUiState.config?.summaryDisplayFields
                    val deleteVisible = attributeUiState.config?.isDeleteButtonVisible ?: true
                    val onEdit = remember(
                        attributeUiState, scope, editIndexState, index, isEditingEnabled,
                        showEditorState, viewModel, parentAttributes, listItem, bottomSheetState){
                        {
                            // Detail viewing is allowed unless the config turns it off. Editing
                            // also needs the attribute to be editable. The row opens if either
                            // holds, and isEditAllowed tells the editor which case applies.
                            val detailedViewAccess = attributeUiState.config?.isCanViewDetailScreen != false

                            val canEdit = attributeUiState.editable && attributeUiState.config?.isEditButtonVisible != false

                            if (canEdit || detailedViewAccess) {
                                scope.launch {
                                    typeViewJsonComposableEditRow(index = index, isEditAllowed = canEdit,
                                        attributeUiStateMap = listItem, bottomSheetState = bottomSheetState,
                                        editIndexState = editIndexState, isEditingEnabled = isEditingEnabled,
                                        showEditorState = showEditorState, viewModel = viewModel,
                                        parentAttributes = parentAttributes)
                                }
                            }
                        }
                    }
                    // The whole list is sent with this row marked as deleted rather than removed,
                    // so the other indexes stay stable.
                    val onDelete = remember(onAttributeEditorUiEvent, displayItem, childAttributeList, index){
                        { onAttributeEditorUiEvent(AttributeEditorUiEvent.OnDeleteRowEvent(displayItem.attributeColumnName, markItemAsDeleted(childAttributeList, index))) }
                    }
                    JsonCard(
                        summaryDisplayFields = summaryDisplayFields, attributeUiState = listItem,
                        isDeleteVisible = deleteVisible, onEdit = onEdit,
                        onDelete = onDelete,
                        onValueChanged = { }
                    )
                }
            }
        }
        val editAttributesLocal = editorAttributes.value
        val showEditor = showEditorState.value
        // The editor needs both the open flag and loaded view model attributes. If either is
        // missing, nothing is shown.
        if (showEditor && editAttributesLocal != null) {
            val idx = editIndexState.value
            val pageEnabled = attributeUiState.config?.pagingSupported ?: false
            val dialogTitle =  attributeUiState.aliasName ?: ""
            // An index of -1 means a new row, so the "add" title is used instead of "edit".
            var pageTitle = if (idx == -1) {
                text(SharedRes.strings.multi_attribute_list_add, dialogTitle)
            } else {
                text(SharedRes.strings.multi_attribute_list_edit, dialogTitle)
            }
            if (pageEnabled) {
                // With paging, the configured title of page "1" replaces the default title
                pageTitle = attributeUiState.config?.pageTitle?.get("1") ?: pageTitle
            }

            // Inside this initializer, onValueChanged still refers to the composable's parameter,
            // because this local is not in scope yet. That is the callback handed to
            // handlePageIntent below.
            val onValueChanged: (Map<String, AttributeUiState>) -> Unit = remember(
                viewModel, editIndexState, parentAttributes, isEditingEnabled, onAttributeEditorUiEvent,
                childAttributeList, onValueChanged, displayItem, scope, bottomSheetState, showEditorState){
                { attributeUiStateMap ->
                    val localIsEditingEnabled = isEditingEnabled.value
                    val localEditIndex = editIndexState.value
                    val isInvalid = viewModel.isLastPageInvalid(attributeUiStateMap)
                    if (!localIsEditingEnabled) {
                        // The page intent is only handled after editing has been turned off. The
                        // current edit index and parent attributes are passed to the view model
                        // first.
                        viewModel.onIntent(localEditIndex, parentAttributes)
                        if (isInvalid) {
                            // Edit mode and this is last page. push edit attribute list
                            viewModel.handlePageIntent(
                                attributeList = childAttributeList, attributeColumnName = displayItem.attributeColumnName,
                                isPageValid = !isInvalid, onAttributeEditorUiEvent = { event ->
                                    // if OnPageCompleteJsonNested is emitted - bottomSheetState needs to be closed
                                    when(event) {
                                        is AttributeEditorUiEvent.OnPageCompleteJsonNested -> {
                                            scope.launch {
                                                // The sheet's hide animation finishes before the
                                                // editor flag is cleared, so the editor stays
                                                // composed until the sheet is gone. The event is
                                                // forwarded right away, without waiting for the
                                                // hide.
                                                bottomSheetState.hide()
                                                showEditorState.value = false
                                            }
                                            onAttributeEditorUiEvent(event)
                                        }
                                        else -> {
                                            onAttributeEditorUiEvent(event)
                                        }
                                    }

                                },
                                onValueChanged = onValueChanged, finishEdit = true
                            )
                        }
                    }
                }
            }

            val onSaveButtonClick =  remember(scope, bottomSheetState, showEditorState){
                {
                    // Sheet operations suspend, so the click launches them in the remembered
                    // scope.
                    scope.launch {
                        typeViewJsonComposableOpenSheet(bottomSheetState = bottomSheetState, showEditorState = showEditorState)
                    }
                }
            }
            ChildAttributesEditorContainer(viewModel, onApplyFilterBeforePageTransistion={
                typeViewJsonComposableApplyFilterBeforePageTransistion(viewModel, parentAttributes, editIndexState)
            }, attributeUiState, bottomSheetState, onAttributeEditorUiEvent, pageTitle,
                saveButtonState, onMapChanged = onValueChanged, onSaveButtonClick = onSaveButtonClick)

        }
    }
}
