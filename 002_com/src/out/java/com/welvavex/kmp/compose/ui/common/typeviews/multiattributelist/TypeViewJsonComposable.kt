/*
 * Shows an attribute whose value is a list of child attribute maps as a column of cards, and edits
 * one entry at a time in a modal bottom sheet backed by a ChildAttributesViewModel. Cards are
 * built from the display item's value and skip entries whose "_status" is "DELETED". Tapping a
 * card or the Add button fills the view model and opens the sheet. The sheet holds either one
 * editor or paged editors reached through "/paging/N" routes. The composables share four
 * remembered states: saveButtonState, showEditorState, editIndexState (-1 while adding) and
 * isEditingEnabled. Pure helpers split a new entry into one entry per multi-select or stock-item
 * value, soft-delete rows, copy storeroom material selections into material fields and turn JSON
 * defaults into values.
 */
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
import com.welvavex.data.repository.attributedefinition.attributeType.StoreroomMaterials
import com.welvavex.data.repository.domainitem.FieldType
import com.welvavex.kmp.util.warn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import com.welvavex.kmp.compose.modus.ModusCard
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import com.welvavex.kmp.util.info
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.ui.isUseMetricValue
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.welvavex.data.repository.attributedefinition.AttributeDefinitionData
import com.welvavex.kmp.compose.ui.common.typeviews.BaseTypeDisplayItem
import com.welvavex.kmp.compose.ui.common.typeviews.TypeViewDisplayItemFactory
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.RouteBuilder
import moe.tlaster.precompose.navigation.rememberNavigator
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.LaunchedEffect
import com.welvavex.kmp.compose.ui.common.dialogs.DividerLine
import com.welvavex.kmp.compose.ui.screens.AttributesPage
import androidx.compose.runtime.State
import com.welvavex.kmp.compose.modus.ButtonStyle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.focus.FocusState
import com.welvavex.kmp.compose.ui.content.domainitem.ValidationResult
import com.welvavex.kmp.compose.ui.content.domainitem.isAttributeFieldValid
import kotlinx.coroutines.CoroutineScope

/**
 * Every editor event first goes up through onUiEvent unchanged. Only two event types also change
 * the local save-button state, so that state is driven by child validation and page completion.
 */
@Composable
fun TypeViewJsonComposable(attributeUiState: AttributeUiState, onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (valueChangedEvent: AttributeEditorUiEvent.ValueChangedEvent) -> Unit,) {
    // Starts enabled and is handed down to the sheet's save button. Only the wrapper below writes
    // it in this composable. A failed child validation turns it off, and a completed valid page
    // turns it back on.
    val saveButtonState = remember { mutableStateOf(true) }
    // Wraps onUiEvent for the editor. Forwarding happens before the state update, so the parent
    // sees every event even when it changes the button.
    val onAttributeEditorUiEvent: (event: AttributeEditorUiEvent) -> Unit = {
        // Propagate event to the top
        onUiEvent(it)
        when (it) {
            is AttributeEditorUiEvent.JsonNestedAttributeChildValidationEvent -> {
                // Only a failing result turns the button off. A passing child validation leaves it
                // as it was, so one invalid child keeps save disabled until a valid
                // OnPageCompleteJsonNested arrives.
                if (!it.isValid) {
                    saveButtonState.value = false
                }
            }

            is AttributeEditorUiEvent.OnPageCompleteJsonNested -> {
                // Only a valid page re-enables save. An invalid page leaves the current value
                // unchanged rather than forcing it off.
                if (it.isPageValid) {
                    saveButtonState.value = true
                }
            }

            else -> {
                // No implementation
            }
        }
    }
    // Keying the Koin view model by column name gives each JSON attribute on a screen its own
    // editor state.
    val viewModel: ChildAttributesViewModel = koinViewModel(key = attributeUiState.columnName)
    // This is not remembered, so the display item is rebuilt from attributeUiState on every
    // recomposition. showError, value and the other flags therefore always reflect the latest
    // state.
    val displayItem = createJsonDisplayItem(attributeUiState)
    // The editor map may be null. The Add branch below initialises the view model while it is
    // null, and the sheet is only composed once it is non-null.
    val editorAttributes = viewModel.editorAttributes.collectAsState()
    // Written by the focus listener on the container below. It holds true while the container or
    // anything inside it has focus.
    val addAttachmentIconState = remember { mutableStateOf(false) }
    // Shared between the container's focusRequester modifier and the label's tap handler, so
    // tapping the label moves focus to this container.
    val focusRequester = remember { FocusRequester() }
    // Keyed on showError and isReadOnlyView, so this follows later changes to them.
    val errorState = remember(displayItem.showError, displayItem.isReadOnlyView) { mutableStateOf(displayItem.showError && !displayItem.isReadOnlyView) }

    // skipPartiallyExpanded is true. The confirm callback accepts only a change to Hidden and
    // returns false for PartiallyExpanded and Expanded.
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
    // Sheet animations such as hide() suspend, so click handlers and save callbacks launch them in
    // this composition-bound scope.
    val scope = rememberCoroutineScope()

    // The three editor flags use rememberSaveable, so whether the sheet is open, which row it
    // edits and the editing flag survive recreation. editIndexState of -1 means a new entry; any
    // other value is a position in the list.
    val showEditorState = rememberSaveable { mutableStateOf<Boolean>(false) }
    val editIndexState = rememberSaveable { mutableStateOf<Int>(-1) }
    val isEditingEnabled = rememberSaveable { mutableStateOf<Boolean>(true) }
    // The parent's attributes come from a CompositionLocal and are passed to every view-model call
    // below.
    val parentAttributes = parentAttributes.current
    // focusRequester and onFocusChanged come before focusable so they attach to this container's
    // focus target. Without focusable after them, the label's focus request would have nothing to
    // land on.
    Column(
        modifier = Modifier.background(
            if (errorState.value) ModusTheme.colors.errorContainer else ModusTheme.colors.background
        )
            .padding(start = 16.dp, end = 16.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // hasFocus also covers focus held by child elements, so the flag stays true while
                // a nested field is focused.
                addAttachmentIconState.value = it.isFocused || it.hasFocus
            }.focusable()
            .kmpTestTag("typeViewJsonContainer")
    ) {
        // Each element maps child column names to their UI state. Positions in this list are what
        // edits and deletes refer to.
        val childAttributeList = displayItem.value
        // Instructions text for the attribute, drawn above the label row.
        Instructions(displayItem.instructions, "typeViewJsonInstructions")
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping the label calls requestFocus on the container, which then drives the focus
            // flag above.
            FieldLabel(
                text = displayItem.label, testTag = "typeViewJsonLabel",
                mandatory = displayItem.mandatory, isTypeEditable = !displayItem.isReadOnlyView,
                focusRequester = { focusRequester.requestFocus() }
            )
            // Read-only attributes get no Add button. The weighted Spacer pushes the button to the
            // end of the row.
            if (attributeUiState.editable) {
                Spacer(Modifier.weight(1f))
                // Handling for add template
                if (attributeUiState.config?.isAddButtonVisible != false) {
                    // This branch also runs when config or the flag is null, because only an
                    // explicit false hides the Add button.
                    val editAttributesLocal = editorAttributes.value
                    // This runs during composition. It repeats on every recomposition while the
                    // view model still has no editor attributes, and stops once initialisation
                    // fills them.
                    if (editAttributesLocal == null) {
                        // Without a new-value template the view model is not initialised here, and
                        // the Add click below does nothing.
                        attributeUiState.newValueTemplate?.let {
                            typeViewJsonComposableInitViewModel(
                                viewModel, parentAttributes, editIndexState, isEditingEnabled, it
                            )
                        }
                    }
                    // The click handler launches in scope because the add helper receives the
                    // sheet state and the editor flags and runs as a coroutine.
                    ModusButton(
                        text = text(SharedRes.strings.add),
                        icon = SharedRes.images.multi_attribute_list_add, size = ButtonSize.X_SMALL,
                        buttonType = ButtonType.PILL, onClick = {
                            attributeUiState.newValueTemplate?.let {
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
            // index counts every entry, including soft-deleted ones that are not drawn, so edit
            // and delete address the same position as childAttributeList.
            childAttributeList.forEachIndexed { index, listItem ->
                val uiStateMap = listItem
                // Picks the "_status" key when the entry has one, and the status read below then
                // carries that attribute's value.
                val key = uiStateMap.keys.firstNotNullOfOrNull { key ->
                    if (key == "_status") {
                        key
                    } else {
                        null
                    }
                }.orEmpty()
                // status is the raw value of the status attribute. It is null when the entry has
                // no status or its value is null.
                val status = uiStateMap[key]?.value
                // Only the exact value "DELETED" hides a row. For example, "ADDED", which
                // setDefaultValue gives new entries, is still shown.
                val isDeleted = status == "DELETED"

                if (!isDeleted) {
                    // These are the column names to summarise on the card. When null or empty, the
                    // card falls back to the first visible fields.
                    val summaryDisplayFields = attributeUiState.config?.summaryDisplayFields
                    // Without a config, or without the flag, the delete button is shown.
                    val deleteVisible = attributeUiState.config?.isDeleteButtonVisible ?: true
                    // The keys include index and listItem, so the handler is rebuilt whenever the
                    // row's position or content changes. A stale index would open the wrong entry.
                    val onEdit = remember(
                        attributeUiState, scope, editIndexState, index, isEditingEnabled,
                        showEditorState, viewModel, parentAttributes, listItem, bottomSheetState){
                        {
                            // Detail view is allowed unless the config explicitly sets it to
                            // false.
                            val detailedViewAccess = attributeUiState.config?.isCanViewDetailScreen != false

                            // Editing needs an editable attribute and an edit button that is not
                            // explicitly hidden.
                            val canEdit = attributeUiState.editable && attributeUiState.config?.isEditButtonVisible != false

                            // Example: editable is false and isCanViewDetailScreen is null, so
                            // canEdit is false and detail access is true, and the row opens with
                            // isEditAllowed false. When both are false, tapping the card does
                            // nothing.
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
                    // The list is not changed here. markItemAsDeleted returns a new list, and the
                    // parent receives it with the column name in an OnDeleteRowEvent.
                    val onDelete = remember(onAttributeEditorUiEvent, displayItem, childAttributeList, index){
                        { onAttributeEditorUiEvent(AttributeEditorUiEvent.OnDeleteRowEvent(displayItem.attributeColumnName, markItemAsDeleted(childAttributeList, index))) }
                    }
                    // The card gets a no-op performAction, so events raised from summary content
                    // are dropped.
                    JsonCard(
                        summaryDisplayFields = summaryDisplayFields, displayItem = listItem,
                        showDeleteButton = deleteVisible, onClick = onEdit,
                        onDelete = onDelete,
                        performAction = { }
                    )
                }
            }
        }
        // The sheet is composed only while showEditorState is true and the view model holds editor
        // attributes. Clearing either flag removes it.
        val editAttributesLocal = editorAttributes.value
        val showEditor = showEditorState.value
        if (showEditor && editAttributesLocal != null) {
            // An index of -1 picks the "add" title, and any other index picks the "edit" title.
            val idx = editIndexState.value
            // Paging stays off unless the config enables it.
            val pageEnabled = attributeUiState.config?.pagingSupported ?: false
            val dialogTitle =  attributeUiState.aliasName ?: ""
            // dialogTitle is filled into the string resource. Both variants use the same alias.
            var pageTitle = if (idx == -1) {
                text(SharedRes.strings.multi_attribute_list_add, dialogTitle)
            } else {
                text(SharedRes.strings.multi_attribute_list_edit, dialogTitle)
            }
            // With paging, the configured title for page "1" wins when present. Otherwise the add
            // or edit title is kept.
            if (pageEnabled) {
                // With paging, the configured title of page "1" replaces the default title
                pageTitle = attributeUiState.config?.pageTitle?.get("1") ?: pageTitle
            }

            // This is the save action handed to the sheet. It reads the current state values at
            // call time, and it does nothing while isEditingEnabled is true.
            val onValueChanged: (Map<String, AttributeUiState>) -> Unit = remember(
                viewModel, editIndexState, parentAttributes, isEditingEnabled, onAttributeEditorUiEvent,
                childAttributeList, onValueChanged, displayItem, scope, bottomSheetState, showEditorState){
                { attributeUiStateMap ->
                    val localIsEditingEnabled = isEditingEnabled.value
                    // The index is read now, not captured at remember time, so it matches the row
                    // the editor was opened for.
                    val localEditIndex = editIndexState.value
                    // Validity is checked before the branch, but it is used only when editing is
                    // disabled.
                    val isInvalid = viewModel.isLastPageInvalid(attributeUiStateMap)
                    if (!localIsEditingEnabled) {
                        // onIntent runs even when the last page is invalid, so the view model sees
                        // the save attempt either way.
                        viewModel.onIntent(localEditIndex, parentAttributes)
                        // Only a valid last page hands the list to handlePageIntent, with
                        // finishEdit set to true.
                        if (!isInvalid) {
                            // Edit mode and this is last page. push edit attribute list
                            viewModel.handlePageIntent(
                                attributeList = childAttributeList, attributeColumnName = displayItem.attributeColumnName,
                                isPageValid = !isInvalid, onAttributeEditorUiEvent = { event ->
                                    // if OnPageCompleteJsonNested is emitted - bottomSheetState needs to be closed
                                    when(event) {
                                        is AttributeEditorUiEvent.OnPageCompleteJsonNested -> {
                                            // hide() suspends until the animation ends. The sheet
                                            // is only removed from composition after that, so it
                                            // animates out instead of vanishing.
                                            scope.launch {
                                                bottomSheetState.hide()
                                                showEditorState.value = false
                                            }
                                            // The completion event still goes through the wrapper,
                                            // which also re-enables save when isPageValid is true.
                                            onAttributeEditorUiEvent(event)
                                        }
                                        else -> {
                                            // Every other event from the page handling is
                                            // forwarded unchanged.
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

            // Used as the container's close action. It runs the sheet helper in scope with the
            // sheet state and the editor-visible flag.
            val onSaveButtonClick =  remember(scope, bottomSheetState, showEditorState){
                {
                    scope.launch {
                        // The helper is a coroutine call, which is why it sits inside
                        // scope.launch.
                        typeViewJsonComposableOpenSheet(bottomSheetState = bottomSheetState, showEditorState = showEditorState)
                    }
                }
            }
            // applyFilter lets the view model filter attributes before a page change. The local
            // save action above is passed as onSave.
            ChildAttributesEditorContainer(viewModel, applyFilter = {
                typeViewJsonComposableApplyFilterBeforePageTransistion(viewModel, parentAttributes, editIndexState)
            }, attributeUiState, bottomSheetState, onAttributeEditorUiEvent, pageTitle,
                saveButtonState, onSave = onValueChanged, onClose = { onSaveButtonClick() })

        }
    }
}

/**
 * An index of -1 appends the new entry; any other index replaces that position in place. Example:
 * adding with explodeNewValue true and a multi-select holding 3 values appends 3 entries. An index
 * outside the list throws IndexOutOfBoundsException.
 */
private fun processForSave(
    childAttributeIndex: Int,
    explodeNewValue: Boolean,
    childItemAttributeValuesList: MutableList<Map<String, AttributeUiState>>,
    newValue: Map<String, AttributeUiState>,
) {
    if (childAttributeIndex == -1) {
        if (explodeNewValue) {
            // The entry is split first, and then storeroom material selections are copied into the
            // material fields of each resulting entry.
            val explodedAttributes =
                updateChildAttributesForStockItemList(explode(newValue))
            childItemAttributeValuesList.addAll(explodedAttributes)
        } else {
            // Without splitting, the map is appended as one entry.
            childItemAttributeValuesList.add(newValue)
        }
    } else {
        // Replacing keeps the list size and the positions of other rows.
        childItemAttributeValuesList[childAttributeIndex] = newValue
    }
}

/**
 * Works on a copy, so the caller's list is never modified. An entry with a "_status" attribute
 * goes back at the same position with status "DELETED". Any other entry is removed outright.
 * Example: [A, B, C] at index 1 gives [A, B', C] when B has a status, and [A, C] when it does not.
 */
private fun markItemAsDeleted(
    localAttributeValuesList: List<Map<String, AttributeUiState>>,
    childAttributeIndex: Int,
): List<Map<String, AttributeUiState>> {
    // This copy is why the caller's list stays untouched.
    val valuesList = localAttributeValuesList.toMutableList()
    val currentValue = valuesList[childAttributeIndex].toMutableMap()
    // The entry is removed first and re-inserted at the same index, so the order of the other rows
    // is kept.
    valuesList.removeAt(childAttributeIndex)
    // The item is put back, soft deleted, only when it has a status attribute
    currentValue.keys.find { it == "_status" }?.let { key ->
        currentValue[key]?.copy(
            value = "DELETED"
        )?.let {
            currentValue[key] = it
            // Re-insertion happens only after the status copy succeeds. If the status value cannot
            // be copied, the entry stays removed.
            valuesList.add(childAttributeIndex, currentValue)
        }
    }
    return valuesList
}

/**
 * Splits one entry into several: one per value of each multi-select coded attribute and each stock
 * item list. Example: color [red, blue] plus an integer qty of 10 split by color gives {red, 5}
 * and {blue, 5}. Two attributes with 2 and 3 values give 6 entries, one per combination.
 */
fun explode(newValue: Map<String, AttributeUiState>): List<Map<String, AttributeUiState>> {
    // Working list, replaced after each column is split. Each pass multiplies its size by that
    // column's value count.
    var tmpAttributeValuesListOfMap: MutableList<Map<String, AttributeUiState>> =
        mutableListOf()
    // The set lists each column to split once. mutableSetOf keeps insertion order, so columns are
    // split in map order.
    val attributesToExpand = mutableSetOf<String>()

    // Values with isValueExemptedFromPersisting set to true are dropped first. States without a
    // config are kept.
    val listWithoutCalculatedValues = newValue.filter { it.value.config?.isValueExemptedFromPersisting != true}
    // The map is used only for the key collected into the set. A column qualifies when it is a
    // multi-select coded value not marked as single child value, or when it is a stock item list.
    listWithoutCalculatedValues.map {
        with(it.value) {
            if ((fieldType == FieldType.CODED_VALUE && multiSelect && !(config?.isSingleChildAttributeValue
                    ?: false)) || fieldType == FieldType.FieldTypeStockItemList){
                it.key
            }
            else null

        }?.let {
            attributesToExpand.add(it)
        }
    }
    // Splitting starts from the single filtered entry.
    tmpAttributeValuesListOfMap.add(listWithoutCalculatedValues)
    // For each qualifying column, every entry built so far is replaced by its split copies.
    attributesToExpand.forEach { currentColumnNameToExpand ->
        val currentColumnNameToExpandTempList: MutableList<Map<String, AttributeUiState>> =
            mutableListOf()

        // Each existing entry contributes zero or more entries to the next list.
        tmpAttributeValuesListOfMap.forEach { currentAttributeValuesListOfMapMember ->
            currentColumnNameToExpandTempList.addAll(
                // if there are no values to expand the entry is kept once, with its value set to null;
                // otherwise it is replaced with one entry per value to expand
                currentAttributeValuesListOfMapMember[currentColumnNameToExpand]?.value.let { valuesToExpand ->
                    val currentAttributeToExpandList = mutableListOf<Map<String, AttributeUiState>>()


                    // if the values to expand are not a collection or are an empty one, force the value to null
                    if (((valuesToExpand as? Collection<*>)?.isEmpty() != false)) {
                        // A non-collection or empty value yields one copy with that column set to
                        // null. For example, a plain string value becomes null.
                        val updated = currentAttributeValuesListOfMapMember.map {
                            it.key to if (it.key == currentColumnNameToExpand) it.value.copy(value = null) else it.value
                        }
                            .toMap()

                        currentAttributeToExpandList.add(updated)

                    } else {
                        (valuesToExpand as? Collection<*>)?.forEach { currentAttributeValue ->
                            /** stock items may have null value on material not selected */
                            if ((currentAttributeValuesListOfMapMember[currentColumnNameToExpand]?.fieldType == FieldType.FieldTypeStockItemList && ((currentAttributeValue as? StoreroomMaterials)?.let { it.isError || it.value == null } != false))) return@forEach

                            // attributes split by the expanded attribute get an even share of their value
                            val updated = currentAttributeValuesListOfMapMember.entries.map {
                                // The split column holds just this one value, and its error flag
                                // is cleared.
                                val value = if (it.key == currentColumnNameToExpand)
                                    it.value.copy(
                                        value = currentAttributeValue,
                                        isError = false,
                                    )
                                else if (it.value.config?.splitChildAttributeValueByAttribute == currentColumnNameToExpand)
                                    // An attribute configured to split by this column shares its
                                    // number evenly. The divisor is the size of the whole
                                    // collection, including stock items skipped above.
                                    when (it.value.fieldType) {
                                        // Integer shares use Long division, which truncates. For
                                        // example, 7 over 2 values gives 3 each. A value that is
                                        // not a Number becomes null.
                                        FieldType.FieldTypeInteger -> it.value.copy(
                                            value = (it.value.value as? Number)?.let { number -> number.toLong() / (valuesToExpand as Collection<*>).size }
                                        )
                                        // Only Double values are divided. For example, 7.0 over 2
                                        // gives 3.5. Any other type, including Int or Float,
                                        // becomes null.
                                        FieldType.FieldTypeDouble -> it.value.copy(
                                            value = (it.value.value as? Double)?.let { number -> number / (valuesToExpand as Collection<*>).size }
                                        )
                                        else -> it.value.also { state -> warn("Attribute ${state.columnName} type ${state.fieldType} not expected for config splitChildAttributeValueByAttribute (should be a numeric type)") }
                                    }
                                else it.value
                                // Attributes unrelated to the split column are copied as they are.
                                it.key to value
                            }.toMap()

                            currentAttributeToExpandList.add(updated)
                        }
                    }
                    // If every stock value was skipped, this list is empty, and the source entry
                    // disappears from the result.
                    currentAttributeToExpandList
                }
            )
        }

        // The next column is split from this pass's output.
        tmpAttributeValuesListOfMap =
            currentColumnNameToExpandTempList
    }

    return tmpAttributeValuesListOfMap
}

/**
 * Copies the selected storeroom material of each entry into its material, storeroom and units attributes
 */
fun updateChildAttributesForStockItemList(mutableList: List<Map<String, AttributeUiState>>): List<Map<String, AttributeUiState>> =
    mutableListOf<Map<String, AttributeUiState>>().apply {
        // An entry whose "material_storeroom_stock" holds StoreroomMaterials gets materialSid, the
        // storeroom text before "-=-" and the units value copied into three fields. For example,
        // "A-=-B" becomes "A". Those three keys must exist, or !! throws.
        mutableList.forEach { mapOfAttributesModel ->
            mutableMapOf<String, AttributeUiState>().apply {
                /** some stock values may not get any material selected since it can be null value*/
                when (val item =
                    (mapOfAttributesModel["material_storeroom_stock"]?.value as? StoreroomMaterials)) {
                    // Entries without a selected material are copied unchanged.
                    null -> putAll(mapOfAttributesModel)
                    else -> {
                        // The material field takes the selection's id, and any error on it is
                        // cleared.
                        mapOfAttributesModel["material_material"]!!.copy(
                            value = item.materialSid,
                            isError = false,
                        ).let {
                            put("material_material", it)
                        }
                        mapOfAttributesModel["material_storeroom"]!!.copy(
                            value = item.storeRoom?.substringBefore(
                                "-=-"
                            )
                        ).let {
                            put("material_storeroom", it)
                        }
                        mapOfAttributesModel["material_units"]!!.copy(
                            value = item.value
                        ).let {
                            put("material_units", it)
                        }

                        // The three updated fields were put first, so this linked map iterates
                        // them before the rest. A card without summary fields therefore shows them
                        // first.
                        mapOfAttributesModel.forEach {
                            // Skipping the three material keys keeps the original entries from
                            // overwriting the updated copies.
                            if (it.key in arrayOf("material_material", "material_storeroom", "material_units")) return@forEach
                            put(it.key, it.value)
                        }
                    }
                }
            }.also(::add)
        }
    }

// Draws a card with either the summary fields or the first fields of an item,
// and an optional delete button.
@Composable
private fun JsonCard(
    summaryDisplayFields: List<String>?,
    displayItem: Map<String, AttributeUiState>,
    showDeleteButton: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    performAction: (AttributeEditorUiEvent) -> Unit,
) {
    // The delete icon sets this to true, and the icon content receives both it and onDelete.
    val popUpState = remember { mutableStateOf(false) }
    // Tapping anywhere on the card calls onClick, which is the row's edit or detail handler.
    ModusCard(
        onClick,
        "domainItemListItemContainerTag"
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A non-empty summary list picks those fields. A null or empty list falls back to
                // the first visible fields.
                if (summaryDisplayFields?.isNotEmpty() == true) {
                    CardContentSummaryDisplayFields(summaryDisplayFields, displayItem, performAction)
                } else {
                    CardContentFirstXFields(displayItem, performAction)
                }
            }
            // The delete icon is left out entirely when hidden, not just disabled.
            if (showDeleteButton) {
                IconButton(
                    modifier = Modifier
                        .size(56.dp)
                        .padding(0.dp),
                    onClick = { popUpState.value = true },
                ) { JsonCardDeleteIconContent(popUpState, onDelete) }
            }
        }
    }
}

// Dropdown menu with a single delete item; the item's click handler is remembered per onDelete.
@Composable
fun ShowMoreButtonComposable(
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
    expanded: Boolean,
) {
    DropdownMenu(
        modifier = Modifier
            .background(ModusTheme.colors.surface),
        expanded = expanded,
        onDismissRequest = onDismiss,
    ) {
        DropdownMenuItem(
            text = { Text("Delete") },
            modifier = Modifier.kmpTestTag("multiAttributeListDeleteButton"),
            onClick = remember(onDelete) {
                {
                    // Logs the action before calling onDelete.
                    info("Multi-attribute list Delete")
                    onDelete()
                }
            },
        )
    }
}

// Lays out the first visible attribute field as a heading, followed by up to three of the
// visible fields after it.
@Composable
private fun CardContentFirstXFields(displayItem: Map<String, AttributeUiState>, performAction: (AttributeEditorUiEvent) -> Unit) {
    // The metric setting comes from a CompositionLocal and goes to the display item factory for
    // each field.
    val isUseMetric = isUseMetricValue.current
    // Hidden fields never appear on the card, so the heading is the first visible field in map
    // order.
    val visibleDisplayItems = displayItem.filter { it.value.visible }
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp)) {
        Row {
            // first() throws NoSuchElementException when the entry has no visible fields.
            val firstAttributeColumnName = visibleDisplayItems.keys.first()
            // title true makes this use the value display text for the heading.
            val displayText = getSummaryTextForField(
                firstAttributeColumnName,
                visibleDisplayItems,
                true,
                isUseMetric = isUseMetric,
            )
            ModusText(
                text = displayText,
                style = ModusTheme.typography.h6,
                color = ModusTheme.colors.onSurface,
            )
        }
        // Up to three fields after the heading are shown. Example: 6 visible fields show fields 2
        // to 4, and 2 visible fields show only field 2.
        visibleDisplayItems.keys
            .drop(1)
            .take(3)
            .forEach { childAttributeColumnName ->
                Row(modifier = Modifier.padding(top = 4.dp)) {
                    // title false makes these lines use the card display text.
                    val displayText = getSummaryTextForField(
                        childAttributeColumnName,
                        visibleDisplayItems,
                        false,
                        isUseMetric = isUseMetric
                    )
                    ModusText(
                        text = displayText,
                        style = ModusTheme.typography.body,
                        modifier = Modifier.padding(top = 2.dp),
                        color = ModusTheme.colors.onSurface,
                    )
                }
            }
    }
}

/**
 * Returns text for one field. When blankIfNoValue is set and the value is blank, it returns "".
 * Otherwise a title gets the value text and a non-title gets the card text. A field the factory
 * cannot handle gives "Not supported …", and a missing column gives "Field missing …". Both cases
 * log a warning.
 */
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
                // The blank check comes first, so it overrides the title choice when
                // blankIfNoValue is set.
                blankIfNoValue && itItem.getValueDisplayText().isBlank() -> ""
                title -> itItem.getValueDisplayText()
                else -> itItem.getCardDisplayText()
            }
        } ?: run {
            warn("TypeViewJsonComposable failed to create summary text for attribute " +
                    "columnName: [${childAttribute.columnName}] " +
                    "attribute type: [${childAttribute.fieldType}] " +
                    "attribute id: [${childAttribute.attributeDefinitionId}]")
            "Not supported ${childAttribute.columnName} ${childAttribute.fieldType}"
        }
    } else {
        warn("TypeViewJsonComposable failed to find attribute to create summary text for " +
                "attribute columnName: [$columnName]")
        result = "Field missing $columnName"
    }
    return result
}

/**
 * Hosts the editor in the modal sheet. The non-paged editor gets a drag handle with a close
 * button. The paged editor gets no drag handle, and closing resets its navigation to page 1 before
 * onClose runs.
 */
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
    // This navigator is used only for resetting to "/paging/1" when the sheet is dismissed.
    val navigator = rememberNavigator(forPaging)
    val onCloseWithNav = remember(attributeUiState, navigator, onClose) {
        {
            // Dismissing a paged sheet pops back to page 1, so the next opening starts there.
            when (attributeUiState.config?.pagingSupported == true) {
                true -> {
                    navigator.navigate(
                        "/paging/1",
                        NavOptions(popUpTo = PopUpTo.First())
                    )
                }
                else -> { /* no op */}
            }
            // onClose runs after any reset, in both modes.
            onClose()
        }
    }
    ModalBottomSheet(
        onDismissRequest = onCloseWithNav,
        sheetState = bottomSheetState,
        dragHandle = {
            if (attributeUiState.config?.pagingSupported != true) {
                // Passed zIndexAndVisibilityFalse as true, with the close button wired straight to
                // onClose.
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
                    // The pages' close action resets to page 1 first, then closes.
                    val onCloseWithNavPages = remember(navigator, onClose) {
                        {
                            navigator.navigate(
                                "/paging/1",
                                NavOptions(popUpTo = PopUpTo.First())
                            )
                            onClose()
                        }
                    }
                    // Saving from the last page also resets to page 1 before handing the map to
                    // onSave.
                    val onSaveUiStatesWithNavPages = remember(navigator, onSave) {
                        { map: Map<String, AttributeUiState> ->
                            navigator.navigate(
                                "/paging/1",
                                NavOptions(popUpTo = PopUpTo.First())
                            )
                            onSave(map)
                        }
                    }
                    // config is non-null here, because pagingSupported == true can only be read
                    // from a non-null config.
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
                    // Without paging, one editor shows all attributes, with the given save and
                    // close actions.
                    ChildAttributesEditor(
                        attributeDefinitionId = attributeUiState.attributeDefinitionId,
                        viewModel = viewModel,
                        saveButtonState = saveButtonState,
                        onUiEvent = onUiEvent,
                        onSave = onSave,
                        onClose = onClose
                    )
                }
            }
        }
    )
}

/**
 * Draws nothing unless page fields, page titles and next-button titles are all present. Routes are
 * numbered by the position of each page key. Every page except the last moves to the next route on
 * save, and the last one calls onSave.
 */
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
    if (pageFields != null &&
        pageTitles != null &&
        pageButtonTitles != null) {
        val forPaging = "jsonPaging"
        // This local navigator, not the navigator parameter, is the one handed to NavHost and used
        // by the page scenes.
        val navigator = rememberNavigator(forPaging)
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
                // Routes follow key order, not key text. For example, keys "a", "b" and "c" become
                // /paging/1 to /paging/3, and titles and columns are still looked up by key.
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
                                        // With 3 pages, index 0 goes to /paging/2 and index 1 goes
                                        // to /paging/3. Index 2 takes the save branch.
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
        // The host always starts at the first page.
        NavHost(
            navigator = navigator,
            initialRoute = "/paging/1",
            builder = gotoPage
        )
    }
}

// One page of the attribute editor: the drag handle, then either the editor for the
// attributes listed in [fields] or a notice when none of them is visible.
@Composable
fun Page(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    totalPages: Int,
    pageIndex: Int,
    fields: List<String>,
    title: String,
    nextButtonTitle: String,
    onNext: () -> Unit,
    onBack: () -> Unit,
    onClose: () -> Unit,
    onSave: (newValues: MutableMap<String, AttributeUiState>) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Page 1 shows a close button only. Later pages add a back button.
        if (pageIndex > 1) {
            //Show the back button from the second page on; the first page only has the close button.
            DragHandleWithTitleAndBack(
                title,
                showDivider = true,
                backButtonVisibility = true,
                onBack = onBack,
                contentDescription = title,
                onClose = onClose,
            )
        } else {
            DragHandleWithTitleAndClose(
                title = title,
                showDivider = true,
                onClose = onClose,
                contentDescription = title,
            )
        }
        //Page content
        val editorAttributes =
            viewModel.editorAttributes.collectAsState().value ?: mapOf()
        // Only attributes listed for this page are passed to the editor. A null editor map is
        // treated as empty.
        val pageSpecificAttributes = editorAttributes.filterKeys {
            fields.contains(it)
        }.toMutableMap()

        // all() returns true on an empty collection, so a page with no matching attributes also
        // shows the empty notice.
        val isAllPageAttributesInvisible =
            pageSpecificAttributes.map { it.value.visible }.all { !it }

        if(isAllPageAttributesInvisible) {
            //If all attributes of the page are invisible, show that no items were found.
            NoItemsFound()
        } else {
            // Each value change is copied into a new ValueChangedEvent with the same key and value
            // and sent to the view model.
            val onValueChanged = remember(viewModel) {
                { it: AttributeEditorUiEvent.ValueChangedEvent ->
                    viewModel.onUiEvent(AttributeEditorUiEvent.ValueChangedEvent(it.key, it.value))
                }
            }
            //On the last page the next button saves, otherwise it moves to the next page
            val onNextClick = remember(viewModel, pageIndex, totalPages, onSave, onNext) {
                {
                    // Example: with totalPages 3, page 3 saves and pages 1 and 2 go next. The save
                    // hands over the whole editor map, not just this page's fields.
                    if (pageIndex == totalPages) {
                        onSave.invoke(viewModel.editorAttributesValue)
                    } else {
                        onNext.invoke()
                    }
                }
            }

            // The editor draws only this page's attributes, with the page's own button text.
            ChildAttributesEditorStateless(
                attributeDefinitionId,
                editorAttributes = pageSpecificAttributes,
                saveButtonState = saveButtonState,
                onUiEvent = onUiEvent,
                onValueChanged = onValueChanged,
                submitButtonText = nextButtonTitle,
                onSave = onNextClick,
                onClose = onClose,
            )
        }
    }
}

/**
 * Non-empty defaults are parsed as JSON and converted by the attribute's base type. A string
 * default without a leading quote, or a string array without a leading "[", is first encoded as a
 * JSON string; for example, abc becomes "abc". With no default, a "_status" column gets "ADDED".
 * Malformed JSON makes decoding throw.
 */
fun setDefaultValue(
    attributeUiState: AttributeUiState,
    attribute: AttributeDefinitionData?,
): AttributeUiState =
    attribute?.defaultValueFiltered?.takeIf { it.isNotEmpty() }?.let { defaultValue ->
        val jsonifiedValue = if ((attribute.originalType == "FieldTypeString"
                    && !defaultValue.startsWith("\"")) ||
            (attribute.originalType == "FieldTypeStringArray"
                    && !defaultValue.startsWith("["))
        ) {
            // Wrapping the plain text in quotes turns it into valid JSON so the decode below can
            // read it.
            json.encodeToString(String.serializer(), defaultValue)
        } else {
            defaultValue
        }

        attributeUiState.copy(
            value = json.decodeFromString<JsonElement>(jsonifiedValue)
                .let {
                    attribute.baseAbstractType.getValueWithNullCheck(
                        attribute,
                        it,
                        false,
                    )
                },
        )
    } ?: if (attribute?.columnName == "_status") {
        attributeUiState.copy(value = "ADDED")
    } else { attributeUiState }

// Wires the child attributes editor to its view model and hands the editor state, event handler,
// save action and close action on to the stateless editor.
@Composable
fun ChildAttributesEditor(
    attributeDefinitionId: String?,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit,
    onClose: () -> Unit
) {
    // Until the view model has attributes, the editor draws with an empty map.
    val editorAttributes = viewModel.editorAttributes.collectAsState().value ?: emptyMap()
    ChildAttributesEditorStateless(
        attributeDefinitionId = attributeDefinitionId,
        editorAttributes = editorAttributes,
        saveButtonState = saveButtonState,
        onUiEvent = onUiEvent,
        onValueChanged = { event: AttributeEditorUiEvent.ValueChangedEvent -> viewModel.onValueChanged(event) },
        onSave = { onSave(viewModel.editorAttributesValue) },
        onClose = onClose
    )
}

// Lays out the attribute editor with a divider and the save button below it.
@Composable
fun ChildAttributesEditorStateless(
    attributeDefinitionId: String?,
    editorAttributes: Map<String, AttributeUiState>,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    submitButtonText: String = text(SharedRes.strings.save),
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // The save button requests this focus on click, so focus moves to the button before onSave
    // runs.
    val focusRequester = remember { FocusRequester() }
    // To enable save button on first render
    LaunchedEffect(attributeDefinitionId) {
        // Runs again whenever attributeDefinitionId changes. The enable request goes through
        // onUiEvent, not straight to saveButtonState.
        onUiEvent(AttributeEditorUiEvent.EnableSaveButtonEvent(true))
    }
    Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
        // All editor attributes are shown in map order.
        var allEditorAttributeIds = editorAttributes.keys.toList()
        // A weight with fill set to false lets the page take only the height it needs, up to the
        // remaining space, so the footer below stays on screen.
        Row(modifier = Modifier.fillMaxWidth().weight(1f, false)) {
            AttributesPage(
                editorAttributes,
                allEditorAttributeIds,
                editable = true,
                pictureClicked = false,
                lastItemRemoved = false,
                onEvent = { event ->
                    when (event) {
                        is AttributeEditorUiEvent.ValueChangedEvent -> {
                            // Only value changes go to onValueChanged. Other events reach the
                            // caller through uiEvent.
                            onValueChanged(event)
                        }

                        else -> {}
                    }
                },
                uiEvent = onUiEvent,
                navigationColor = ModusTheme.colors.onPrimary,
                contentPadding = PaddingValues(bottom = 270.dp),
            )
        }
        // Footer with a divider and the save button.
        DividerLine()
        // The button's enabled state is read from saveButtonState on each recomposition.
        saveButtonComposable(saveButtonState.value, submitButtonText, focusRequester, onSave)
    }
}

// Save button and empty-list placeholder composables for the multi-attribute list type view,
// plus small helpers that read and write editor state.

@Composable
fun saveButtonComposable(
    enabled: Boolean,
    submitButtonText: String,
    focusRequester: FocusRequester,
    onSave: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(color = ModusTheme.colors.surface)
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Full-width primary button. On click it requests focus first and then calls onSave.
        ModusButton(
            text = submitButtonText,
            modifier = Modifier
                .kmpTestTag("multiAttributeListSaveButton")
                .fillMaxWidth()
                .focusRequester(focusRequester).focusable(),
            buttonStyle = ButtonStyle.PRIMARY,
            enabled = enabled,
            onClick = {
                focusRequester.requestFocus()
                onSave()
            }
        )
    }
}

@Composable
private fun NoItemsFound() {
    // Centred notice that fills the page.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = SharedRes.strings.no_items_found.text(), color = ModusTheme.colors.onSurface, style = ModusTheme.typography.body2)
    }
}

/**
 * Consumes EnableSaveButtonEvent by writing its flag into saveButtonState. Every other event is
 * forwarded to onUiEvent, and the enable event is not forwarded.
 */
private fun handleEditorUiEvent(
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    event: AttributeEditorUiEvent
) {
    if (event is AttributeEditorUiEvent.EnableSaveButtonEvent) {
        saveButtonState.value = event.enable
    } else {
        onUiEvent.invoke(event)
    }
}

private fun readEditorAttributes(
    editorAttributes: State<Map<String, AttributeUiState>>,
): Map<String, AttributeUiState> = editorAttributes.value

private fun readAddAttachmentIcon(
    addAttachmentIconState: MutableState<Boolean>,
): Boolean = addAttachmentIconState.value

private fun writeAddAttachmentIcon(
    addAttachmentIconState: MutableState<Boolean>,
    value: Boolean,
) { addAttachmentIconState.value = value }

private fun readErrorState(
    errorState: MutableState<Boolean>,
): Boolean = errorState.value

/**
 * True for Expanded and PartiallyExpanded. This is the reverse of the confirm callback used for
 * the sheet state above.
 */
private fun isSheetNotHidden(newState: SheetValue): Boolean =
    newState != SheetValue.Hidden

private fun readEditorVisible(
    editorVisible: MutableState<Boolean>,
): Boolean = editorVisible.value

/**
 * The first argument is true when adding, meaning the index is -1. When editing is disabled, the
 * view model receives copies with editingEnabled set to false.
 */
private fun initViewModel(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    attributes: Map<String, AttributeUiState>
) {
    viewModel.init(
        getEditorIndex(editorIndex) == -1,
        parentAttributes,
        if (isEditorEditingEnabled(editorEditingEnabled)) {
            // With editing enabled, the attributes are passed on as they are.
            attributes
        } else {
            // Read-only editor: hand over copies with editing switched off
            attributes.mapValues { (_, attr) ->
                attr.copy(
                    editingEnabled = false
                )
            }
        }
    )
}

/**
 * The filter runs against the parent attributes, and it is told whether this is a new entry (index
 * -1).
 */
private fun applyFilterBeforePageTransistion(
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>
) {
    viewModel.applyFilterBeforePageTransistion(
        parentAttributes,
        getEditorIndex(editorIndex) == -1
    )
}

private fun setEditorVisible(
    editorVisible: MutableState<Boolean>,
    isVisible: Boolean
) {
    editorVisible.value = isVisible
}

private fun getEditorIndex(
    editorIndex: MutableState<Int>
) = editorIndex.value

private fun setEditorIndex(
    editorIndex: MutableState<Int>,
    index: Int
) {
    editorIndex.value = index
}

private fun isEditorEditingEnabled(
    editorEditingEnabled: MutableState<Boolean>
) = editorEditingEnabled.value

private fun setEditorEditingEnabled(
    editorEditingEnabled: MutableState<Boolean>,
    enabled: Boolean
) {
    editorEditingEnabled.value = enabled
}

private fun onAddAttachmentFocusChanged(
    addAttachmentIconState: MutableState<Boolean>,
    focusState: FocusState
) {
    // Only hasFocus is used here, which also covers focus held by child elements.
    addAttachmentIconState.value = focusState.hasFocus
}

/**
 * A handler that drops every event.
 */
private val ignoreUiEvent: (AttributeEditorUiEvent) -> Unit = {}

/**
 * Validates each field against the whole entry. If any field fails, the editor is filled again
 * with the error messages and stays open. Otherwise save is disabled, the entry is split and
 * merged into a copy of the list, the new list is sent as a ValueChangedEvent, and the sheet is
 * hidden.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun validateAndSave(
    onAttributeEditorUiEvent: (AttributeEditorUiEvent) -> Unit,
    childAttributeList: List<Map<String, AttributeUiState>>,
    onValueChanged: (AttributeEditorUiEvent) -> Unit,
    displayItem: TypeViewJsonDisplayItem,
    scope: CoroutineScope,
    viewModel: ChildAttributesViewModel,
    parentAttributes: Map<String, AttributeUiState>,
    editorIndex: MutableState<Int>,
    editorEditingEnabled: MutableState<Boolean>,
    bottomSheetState: SheetState,
    editorVisible: MutableState<Boolean>,
    newValue: Map<String, AttributeUiState>
) {
    // Set from inside mapValues when any field fails, so one failure is enough to block the save.
    var invalidFieldExists = false
    val validatedValues = newValue.mapValues { entry ->
        val newChildAttributeUiState = entry.value
        // The check runs on the whole map, so a field's validity can depend on other fields in the
        // same entry.
        val validationResult = newValue.isAttributeFieldValid(newChildAttributeUiState)

        val isFieldNotValid = validationResult is ValidationResult.Invalid
        if (isFieldNotValid) {
            // The field keeps its value but carries the error message, which the view model shows
            // after it is filled again.
            invalidFieldExists = true
            newChildAttributeUiState.copy(
                errorMessage = (validationResult as ValidationResult.Invalid).errorMessage
            )
        } else {
            // Valid fields have old error messages cleared.
            newChildAttributeUiState.copy(
                errorMessage = null
            )
        }
    }
    if (invalidFieldExists) {
        // Re-initialise the editor so the error messages are shown
        initViewModel(
            viewModel, parentAttributes, editorIndex, editorEditingEnabled, validatedValues
        )
    } else {
        // Save is switched off before the new list is sent up.
        onAttributeEditorUiEvent.invoke(AttributeEditorUiEvent.EnableSaveButtonEvent(false))
        // The caller's list is copied, so processForSave changes only this copy.
        val newValues = childAttributeList.toMutableList()
        processForSave(
            getEditorIndex(editorIndex),
            true,
            newValues,
            newValue
        )
        onValueChanged.invoke(
            AttributeEditorUiEvent.ValueChangedEvent(
                columnName = displayItem.attributeColumnName,
                value = newValues
            )
        )
        // The flags are reset after hide() finishes. With the index back at -1, the next opening
        // is treated as an add.
        scope.launch {
            bottomSheetState.hide()
            setEditorVisible(editorVisible, false)
            setEditorIndex(editorIndex, -1)
        }
    }
}

private fun updateViewModelField(
    viewModel: ChildAttributesViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent
) {
    viewModel.updateField(event.columnName, event.value)
}

private fun forwardValueChanged(
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    vce: AttributeEditorUiEvent.ValueChangedEvent
) {
    onValueChanged.invoke(vce)
}

// Registers one navigation scene per page of the child attribute editor
private fun RouteBuilder.pagingScenes(
    pageFields: Map<String, List<AttributeUiState>>,
    attributeDefinitionId: String,
    viewModel: ChildAttributesViewModel,
    saveButtonState: MutableState<Boolean>,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    pageTitles: Map<String, String>,
    pageNextButtonTitles: Map<String, String>,
    applyFilter: () -> Unit,
    navigator: Navigator,
    onClose: () -> Unit,
    onSave: (Map<String, AttributeUiState>) -> Unit
) {
    // Page keys are parsed as numbers, so a non-numeric key throws NumberFormatException. The last
    // page is found by comparing the number with the page count, which matches when keys run from
    // "1" to the count. Next runs applyFilter and then navigates to the following number.
    pageFields.keys.forEach { pageIndex ->
        scene("/paging/$pageIndex") {
            val index = pageIndex.toInt()
            Page(
                attributeDefinitionId = attributeDefinitionId,
                viewModel = viewModel,
                saveButtonState = saveButtonState,
                onUiEvent = onUiEvent,
                totalPages = pageFields.size,
                pageIndex = index,
                fields = pageFields[pageIndex].orEmpty().mapNotNull { it.columnName },
                title = pageTitles[pageIndex].orEmpty(),
                nextButtonTitle = pageNextButtonTitles[pageIndex].orEmpty(),
                onNext = {
                    applyFilter.invoke()
                    navigator.navigate("/paging/${index + 1}")
                },
                onBack = {
                    navigator.goBack()
                },
                onClose = onClose,
                onSave = onSave
            )
        }
    }
}
