/*
 * Renders an editor field for a coded value, meaning a value picked from a list of dropdown items.
 * The field takes one of four forms: read-only text, inline radio buttons or checkboxes, or a
 * trigger row that opens a modal bottom sheet with a searchable choice list.
 * TypeViewCodedValueComposable turns the attribute state into a display item, publishes it through
 * composition locals, and hands off to TypeViewCodedValueContent, which picks the form. Edits
 * reach the caller as ValueChangedEvents through onValueChanged, carrying a column name and either
 * a single value, a list for multi-select, or null to clear. The sheet and the inline checkbox
 * group keep working state by flipping isChecked on shared item objects and by remembering or
 * rebuilding lists so rows redraw, while whether the sheet is open lives in one saveable flag
 * owned by the top-level composable.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.toCodedValueDisplayItem
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.key
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.modus.ModusCheckbox
import androidx.compose.runtime.ProvidableCompositionLocal
import com.welvavex.kmp.compose.modus.ModusRadioButton
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListContentData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.toMutableStateList
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import androidx.compose.ui.state.ToggleableState
import com.welvavex.kmp.compose.modus.ModusMultiLineRadioButton
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.FieldWarningText
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.util.StringUtils
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose

// Scope and display item shared with the nested coded-value composables.
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> { error("CoroutineScope Not Found!") }
/**
 * Both locals come from compositionLocalOf, so readers recompose when a different instance is
 * provided, and a read outside the provider hits the default factory and throws.
 */
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> { error("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Entry point for one coded-value attribute. The display item is derived again from
 * attributeUiState on every recomposition, so it always reflects the latest value. The focus
 * requester, coroutine scope and sheet-open flag are remembered and survive recompositions.
 */
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val displayItem: TypeViewCodedValueDisplayItem = attributeUiState.toCodedValueDisplayItem()
    val focusRequester = remember { FocusRequester() }
    // Errors and warnings are never shown in a read-only view, even when the display item asks for
    // them; with showError true and isReadOnlyView true, errorState is false.
    val errorState = displayItem.showError && displayItem.isReadOnlyView.not()
    val warningState = displayItem.showWarning && displayItem.isReadOnlyView.not()
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the open-sheet flag through saved-state restoration, so an open sheet
    // reopens after, for example, a configuration change. It starts closed, and only the trigger
    // row click and the sheet close callback change it.
    val dropdownVisible = rememberSaveable { mutableStateOf(false) }

    // The nested choice composables read the display item from DisplayItemProvider instead of
    // taking it as a parameter, so they must stay inside this provider block.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides scope,
    ) {
        // The open-sheet flag is passed as the MutableState itself so the content can both read it
        // and set it from its click and close callbacks.
        TypeViewCodedValueContent(focusRequester, errorState, displayItem, warningState, onValueChanged, dropdownVisible, attributeUiState, onUiEvent)
    }
}

/**
 * Shows the resolved text of the current value when the field is read-only; an empty string still
 * draws an empty, padded text line.
 */
@Composable
private fun ReadOnlyText(displayText: String) {
    val modifier =
        Modifier
            .padding(vertical = 5.dp)
            .kmpTestTag(
                "typeViewCodedValueText",
            )
    Text(
        text = displayText,
        modifier = modifier,
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body2,
    )
}

/**
 * Turns the raw value into display text by matching it against dropdown item values through their
 * toString forms, so a stored 3 and a stored "3" match the same item. The result feeds both the
 * read-only text and the trigger row labels.
 */
private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String {
    val text =
        when {
            // Multi-select is tested first, so a read-only multi-select field also takes this
            // branch and does not filter out the placeholder. Example: value [1, 3] with items
            // 1→A, 2→B, 3→C gives "A, C". The order follows the dropdown items, not the value
            // list, and a duplicated value does not repeat a name.
            displayItem.dropdownItems.isNullOrEmpty().not() && displayItem.isMultiSelect -> {
                val selectedIds =
                    displayItem.value as? Collection<*> ?: return ""
                displayItem.dropdownItems
                    .filter { dropdownItem ->
                        selectedIds.firstOrNull { dropdownItem.value?.toString() == it?.toString() } != null
                    }.joinToString(", ") { multiSelectedItem ->
                        multiSelectedItem.displayValue ?: ""
                    }
            }

            // In read-only mode an item whose text equals the localized please-select string is
            // never matched, so a field still on that placeholder shows as empty rather than as
            // the prompt.
            displayItem.isReadOnlyView -> {
                displayItem.dropdownItems
                    ?.filter { it.displayValue != text(resource = SharedRes.strings.please_select) }
                    ?.firstOrNull { it.value?.toString() == displayItem.value?.toString() }
                    ?.displayValue ?: ""
            }

            else -> {
                // An item carrying the please-select text is not excluded here, so the editable
                // trigger row can show it. No match, or null items, gives an empty string. A null
                // field value matches an item whose value is also null, because both sides of the
                // comparison are then null.
                displayItem.dropdownItems
                    ?.firstOrNull { it.value?.toString() == displayItem.value?.toString() }
                    ?.displayValue ?: ""
            }
        }
    return text
}

@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    // Chooses checkboxes or radio buttons from the provided display item's isMultiSelect flag.
    // Both groups get the same focus requester, so any tap moves focus to the field container.
    val displayItem =
        DisplayItemProvider.current
    if (displayItem.isMultiSelect) {
        CheckBoxGroup(
            focusRequester = focusRequester,
            onValueChanged = onValueChanged,
        )
    } else {
        RadioButtonsGroup(
            focusRequester = focusRequester,
            onValueChanged = onValueChanged,
        )
    }
}

// The selection is sent as the list of checked values, in the order they were checked.
private fun checkBoxGroupChecked(
    checkedItems: MutableState<Set<Any?>?>,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    item: CustomFieldDropdownItem,
) {
    // Adding to a Set ignores a value already present, so a repeated check leaves the selection
    // unchanged but still emits an event. A null current set counts as empty; for example, null
    // plus value 5 gives {5}, sent as [5].
    checkedItems.value = (checkedItems.value ?: emptySet()) + item.value
    // The event is built after the state update, so it carries the new selection. A missing column
    // name falls back to an empty string here, but CheckBoxGroup passes a callback that ignores
    // this event and builds its own with the attribute's column name.
    onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(item.columnName ?: "", checkedItems.value?.toList()))
}

private fun checkBoxGroupUnchecked(
    checkedItems: MutableState<Set<Any?>?>,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    item: CustomFieldDropdownItem,
) {
    // Removing an absent value changes nothing. Unchecking the last value leaves an empty set,
    // which is sent as an empty list rather than null.
    checkedItems.value = (checkedItems.value ?: emptySet()) - item.value
    onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(item.columnName ?: "", checkedItems.value?.toList()))
}

private fun checkBoxGroupItemToggled(
    focusRequester: FocusRequester,
    onChecked: (CustomFieldDropdownItem) -> Unit,
    item: CustomFieldDropdownItem,
    onUnchecked: (CustomFieldDropdownItem) -> Unit,
    isChecked: Boolean,
) {
    // Focus is requested before the change is dispatched, so the field container gains focus on
    // every toggle, whether it checks or unchecks.
    focusRequester.requestFocus()
    if (isChecked) onChecked(item) else onUnchecked(item)
}

@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // The drawn checks come from checkedItems, not from the items' isChecked flags; the flags only
    // seed the set.
    val displayOpts = DisplayItemProvider.current
    val dropdownItems = displayOpts.dropdownItems
    // remember has no keys, so the set is built once while this group stays in composition, and
    // later changes to the items' flags do not reset it. Example: items a, b and c with only b
    // flagged start as {b}.
    val checkedItems = remember {
        mutableStateOf(
            dropdownItems?.filter { item -> item.isChecked }
                ?.map { item -> item.value }?.toSet()
        )
    }
    val attributeColumnName = displayOpts.attributeColumnName
    // Keyed only on onValueChanged and the column name because checkedItems is the same remembered
    // state object on every recomposition.
    val onCheckboxChecked = remember(onValueChanged, attributeColumnName) {
        { item: CustomFieldDropdownItem ->
            checkBoxGroupChecked(
                checkedItems,
                { _ -> onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(item.columnName ?: attributeColumnName, checkedItems.value?.toList())) },
                item
            )
        }
    }
    // Mirrors onCheckboxChecked. Both wrappers read checkedItems after checkBoxGroupChecked or
    // checkBoxGroupUnchecked has updated it, and both fall back to the attribute's column name
    // when an item has none.
    val onCheckboxUnchecked = remember(onValueChanged, attributeColumnName) {
        { item: CustomFieldDropdownItem ->
            checkBoxGroupUnchecked(
                checkedItems,
                { _ -> onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(item.columnName ?: attributeColumnName, checkedItems.value?.toList())) },
                item
            )
        }
    }
    // weight(1f) gives the column the row width left over beside any sibling in the enclosing Row.
    // selectableGroup groups the checkboxes for accessibility services.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup().kmpTestTag("choiceViewMultiSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // key(item.value) ties each checkbox's remembered callback to its value rather than to its
        // position in the list.
        dropdownItems?.forEach { item ->
            key(item.value) {
                // Membership uses the raw value's equality, unlike getDisplayText, which compares
                // toString forms.
                val itemIsChecked: Boolean = checkedItems.value?.contains(item.value) ?: false
                // Remembered per item so the lambda handed to ModusCheckbox stays the same across
                // recompositions unless one of its inputs changes.
                val onValueChange: (Boolean) -> Unit = remember(
                    focusRequester,
                    onCheckboxChecked,
                    item,
                    onCheckboxUnchecked
                ) {
                    { isChecked: Boolean ->
                        checkBoxGroupItemToggled(
                            focusRequester,
                            onCheckboxChecked,
                            item,
                            onCheckboxUnchecked,
                            isChecked
                        )
                    }
                }
                // The test tag is built by string concatenation, so a null display value gives a
                // tag ending in "null".
                ModusCheckbox(
                    text = item.displayValue,
                    checked = itemIsChecked,
                    onCheckedChange = onValueChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("choiceViewMultiSelect_" + item.displayValue)
                )
            }
        }
    }
}

@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    val displayItem = DisplayItemProvider.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag("choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        dropdownItems?.forEach { item ->
            key(item.value) {
                // A button shows as selected when its value's string form equals the field value's
                // string form; with both null, "null" equals "null" and that item is selected.
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag("choiceViewSingleSelect_${item.displayValue}"),
                    text = item.displayValue,
                    selected = (item.value.toString() == displayItem.value.toString()),
                    onClick = remember(focusRequester, item, onValueChanged) {
                        {
                            focusRequester.requestFocus()
                            // Clicking an already checked item clears the value.
                            if (item.isChecked) {
                                // Whether to clear depends on the item's isChecked flag, not on
                                // the selected state drawn above. A cleared field sends null as
                                // its value.
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(item.columnName ?: displayItem.attributeColumnName, null)
                                )
                            } else {
                                // Otherwise the item's value is sent as the single new value,
                                // using the attribute's column name when the item has none.
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        item.columnName ?: displayItem.attributeColumnName,
                                        item.value
                                    )
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}

// Choice list field that shows the label, a dropdown arrow and an optional details row,
// and opens the bottom sheet when the dropdown is visible.
@Composable
private fun RowScope.ChoiceListViewWithDetails(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any) -> Unit,
) {
    // Takes its items from the display item passed in, not from the composition local.
    val dropdownItems = displayItem.dropdownItems
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The whole 48 dp row is the tap target. A tap always requests focus but opens the sheet
        // only when items exist, so an empty list never opens it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = 1.dp,
                    color = ModusTheme.colors.onSurfaceVariant,
                    shape = RoundedCornerShape(4.dp)
                )
                .background(ModusTheme.colors.surface)
                .weight(1f)
                .height(48.dp)
                .clickable(
                    onClick = {
                        focusRequester.requestFocus()
                        if (!dropdownItems.isNullOrEmpty()) {
                            onClick()
                        }
                    }
                )
                .focusable()
                .kmpTestTag(CHOICE_VIEW_BOTTOMSHEET_TRIGGER_BUTTON_TEST_TAG),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label.orEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 5.dp,
                        end = 16.dp
                    )
                    .kmpTestTag("choiceViewListText"),
                style = ModusTheme.typography.body2,
                color = ModusTheme.colors.onSurface,
                textAlign = TextAlign.Start
            )
            Icon(
                imageVector = Icons.Default.ArrowDropDown,
                contentDescription = "DropdownArrow",
                tint = ModusTheme.colors.onSurface
            )
        }
        // The details row appears as soon as the field holds any non-null value. Its text is
        // aligned to the end, and the row has no click handler of its own.
        if (displayItem.value != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = text(SharedRes.strings.details),
                    modifier = Modifier
                        .weight(1f)
                        .padding(
                            start = 5.dp,
                            end = 16.dp
                        )
                        .kmpTestTag("detailsText"),
                    style = ModusTheme.typography.body1,
                    color = ModusTheme.colors.onSurface,
                    textAlign = TextAlign.End
                )
            }
        }
    }
    // The sheet is composed only while the flag is set and items exist; if the flag is set and the
    // list is empty, nothing shows and the flag stays true.
    if (dropdownVisible && !dropdownItems.isNullOrEmpty()) {
        // When no item is checked, every item's flag is overwritten with its defaultValue, with a
        // null default counting as false. This writes into the dropdown item objects themselves.
        // Example: flags all false and defaults [null, true] become flags [false, true].
        val needsToSetDefaultValueAsSelected = dropdownItems.all { !it.isChecked }
        if (needsToSetDefaultValueAsSelected) {
            dropdownItems.forEach { item -> item.isChecked = item.defaultValue ?: false }
        }
        // Each dropdown item becomes a sheet row carrying its text, value, current checked flag
        // and additional display text.
        val displayItemList = arrayListOf<BottomSheetChoiceListItemData>().apply {
            dropdownItems.forEach { item ->
                add(
                    BottomSheetChoiceListItemData(
                        item.displayValue,
                        item.value,
                        item.isChecked,
                        item.additionalDisplayText
                    )
                )
            }
        }
        // Setting isStructuredData to true here is what separates this sheet's data from
        // ChoiceListView's.
        val listData = BottomSheetChoiceListContentData(
            columnName = displayItem.attributeColumnName,
            displayName = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            displayItem = displayItemList,
            isStructuredData = true
        )
        BottomSheet(
            listData,
            onCloseDropDown,
            onValueSelected
        )
    }
}

/**
 * Both trigger rows use this tag, so tests find the sheet trigger under one name whichever form is
 * drawn; internal keeps it visible to tests in the same module.
 */
internal const val CHOICE_VIEW_BOTTOMSHEET_TRIGGER_BUTTON_TEST_TAG = "choiceViewBottomSheetTriggerButton"

// Draws the dropdown trigger row and, when open, shows the choices in a bottom sheet.
@Composable
private fun RowScope.ChoiceListView(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    val dropdownItems = displayItem.dropdownItems
    // Remembered on the focus requester, the items and the callback so the click lambda is not
    // rebuilt on every recomposition. It requests focus first and opens the sheet only when items
    // exist.
    val onRowClick = remember(focusRequester, dropdownItems, onClick) {
        {
            focusRequester.requestFocus()
            if (!dropdownItems.isNullOrEmpty()) {
                onClick()
            }
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .weight(1f)
            .height(48.dp)
            .clickable(onClick = onRowClick)
            .focusable()
            .kmpTestTag(CHOICE_VIEW_BOTTOMSHEET_TRIGGER_BUTTON_TEST_TAG),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label ?: "",
            modifier = Modifier
                .weight(1f)
                .padding(start = 5.dp, end = 16.dp)
                .kmpTestTag("choiceViewListText"),
            color = ModusTheme.colors.onSurface,
            textAlign = TextAlign.Start,
            style = ModusTheme.typography.body2
        )
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "DropdownArrow",
            tint = ModusTheme.colors.onSurface
        )
    }
    if (dropdownVisible) {
        // make sure we have dropdown items
        if (dropdownItems.isNullOrEmpty())
            return

        // apply the default selection when nothing is checked
        if (dropdownItems.all { !it.isChecked }) {
            // map is used only for its side effect, and its list of Unit results is discarded. The
            // default rule is the same as in the structured view.
            dropdownItems.map { it.isChecked = it.defaultValue ?: false }
        }

        // convert display items
        val displayItemList = ArrayList<BottomSheetChoiceListItemData>()
        dropdownItems.forEach {
            // These rows carry no additional display text, and isStructuredData is not passed to
            // the content data below.
            displayItemList.add(BottomSheetChoiceListItemData(it.displayValue, it.value, it.isChecked))
        }

        // construct bottom sheet data
        val bottomSheetContentData = BottomSheetChoiceListContentData(
            columnName = displayItem.attributeColumnName,
            displayName = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            displayItem = displayItemList
        )

        // show bottomsheet
        BottomSheet(bottomSheetContentData, onCloseDropDown, onValueSelected)
    }
}

/*
 * CodedValueChoiceListView builds the search field, the select-all checkbox,
 * the scrollable choice list and the save button of the coded value bottom sheet.
 *
 * Members used here and declared further down:
 * fun updateTriState(originalDisplayItems: List<BottomSheetChoiceListItemData>): ToggleableState
 * fun triStateValue(triState: MutableState<ToggleableState>): ToggleableState
 * fun searchTextValue(searchText: MutableState<String>): String
 * fun onSearchTextChanged(filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, originalDisplayItems: List<BottomSheetChoiceListItemData>, searchText: MutableState<String>, newTextFieldValue: String)
 * fun onSelectAllToggled(originalDisplayItems: List<BottomSheetChoiceListItemData>, filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, triState: MutableState<ToggleableState>)
 * fun buildItemList(filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>, isMultiSelect: Boolean, originalDisplayItems: List<BottomSheetChoiceListItemData>, isStructuredData: Boolean, selectedOption: BottomSheetChoiceListItemData?, onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit, onValueSelected: (Any) -> Unit, closeSheet: () -> Unit, triState: MutableState<ToggleableState>, scope: LazyListScope)
 */
@Composable
fun CodedValueChoiceListView(
    currentScreen: BottomSheetContent.CodedValueChoiceListContent,
    closeSheet: () -> Unit,
    onValueSelected: (Any) -> Unit
) {
    // Everything stacks in a full-height column. The list row takes weight(1f), so the search
    // field and select-all stay at the top and the Add button stays at the bottom.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(color = ModusTheme.colors.surface)
            .kmpTestTag("codedValueBottomSheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val isMultiSelect: Boolean = currentScreen.data.isMultiSelect
        val isStructuredData: Boolean = currentScreen.data.isStructuredData
        val originalDisplayItems: List<BottomSheetChoiceListItemData> =
            currentScreen.data.displayItem
        // The filtered list holds the same item objects as originalDisplayItems. A flag set
        // through a filtered row is therefore also seen when the Add button reads the original
        // list.
        val filteredDropdownItems =
            remember { originalDisplayItems.toMutableStateList() }
        // Computed once from the initial list, which then holds every item; onSelectAllToggled
        // recomputes it later. An empty item list starts as On, because all on an empty list is
        // true.
        val triState =
            remember { mutableStateOf(updateTriState(filteredDropdownItems)) }
        // The first checked item becomes the initial single-select choice, and with none checked
        // nothing is selected. Only the first composition's result is kept by the remember below.
        val choiceListItemData = filteredDropdownItems.firstOrNull {
            it.isChecked
        }
        // Destructured into the current selection and its setter. The setter is handed down so a
        // tapped row can mark itself as selected.
        val (selectedOption, onOptionSelected) = remember {
            mutableStateOf(choiceListItemData)
        }
        // Plain remember keeps the text only while the sheet stays in composition, so each new
        // opening of the sheet starts with an empty search.
        val searchText = remember { mutableStateOf("") }
        SearchField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .kmpTestTag("CodedValueSearchField"),
            searchHint = LocalizedString.search,
            onSearchTextChange = { newTextFieldValue: String ->
                onSearchTextChanged(
                    filteredDropdownItems = filteredDropdownItems,
                    originalDisplayItems = originalDisplayItems,
                    searchText = searchText,
                    newTextFieldValue = newTextFieldValue
                )
            },
            searchText = searchTextValue(searchText)
        )
        // Select-all exists only for multi-select, and its drawn state is the tri-state held
        // above.
        if (isMultiSelect) {
            ModusTriStateCheckbox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .background(color = ModusTheme.colors.background),
                text = text(SharedRes.strings.filter_option_status_select_all),
                state = triStateValue(triState),
                onClick = {
                    onSelectAllToggled(
                        originalDisplayItems = originalDisplayItems,
                        filteredDropdownItems = filteredDropdownItems,
                        triState = triState
                    )
                }
            )
        }
        Row(
            modifier = Modifier
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Single-select lists get 16 dp of vertical padding, and multi-select lists get none.
            val paddingValue = if (isMultiSelect) {
                0.dp
            } else {
                16.dp
            }
            // buildItemList reads filteredDropdownItems inside this content lambda, so a search or
            // select-all change that refills the list redraws the rows.
            LazyListScrollable(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = paddingValue),
                state = rememberLazyListState(),
                content = {
                    buildItemList(
                        filteredDropdownItems = filteredDropdownItems,
                        isMultiSelect = isMultiSelect,
                        originalDisplayItems = originalDisplayItems,
                        isStructuredData = isStructuredData,
                        selectedOption = selectedOption,
                        onOptionSelected = onOptionSelected,
                        onValueSelected = onValueSelected,
                        closeSheet = closeSheet,
                        triState = triState,
                        scope = this
                    )
                }
            )
        }
        // The Add button exists only for multi-select; single-select rows close the sheet
        // themselves when tapped.
        if (currentScreen.data.isMultiSelect) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                HorizontalDivider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = ModusTheme.colors.outline)
                )
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Bottom
                ) {
                    // Add reads the flags from originalDisplayItems, so items hidden by the
                    // current search still count. Example: items A, B and C with A and C checked
                    // send [valueA, valueC] as one list, then close the sheet.
                    ModusButton(
                        text(SharedRes.strings.add),
                        modifier = Modifier
                            .kmpTestTag(
                                "codedValueChoiceListSaveButton"
                            )
                            .fillMaxWidth(),
                        style = ButtonStyle.PRIMARY,
                        onClick = {
                            val selectedValues = originalDisplayItems.filter { it.isChecked }.map { it.value }
                            onValueSelected(selectedValues)
                            closeSheet()
                        }
                    )
                }
            }
        }
    }
}

/**
 * Reading triState.value here, during composition, subscribes CodedValueChoiceListView to it, so a
 * new tri-state redraws the select-all box.
 */
private fun triStateValue(triState: MutableState<ToggleableState>): ToggleableState = triState.value

/**
 * Read during composition in the same way, so each stored keystroke redraws the search field with
 * the new text.
 */
private fun searchTextValue(searchText: MutableState<String>): String = searchText.value

// Keeps the items whose display name contains the search text, ignoring case; a blank search
// shows every item again.
private fun onSearchTextChanged(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    searchText: MutableState<String>,
    newTextFieldValue: String,
) {
    // The text is stored before the list is refilled so the field shows what was typed. Example:
    // items Red, Green and Blue with search "RE" leave Red and Green. An item with a null display
    // name never matches a non-blank search, and a search of only spaces counts as blank.
    searchText.value = newTextFieldValue
    // The list is cleared and refilled in place rather than replaced, because the lazy list and
    // the select-all handler hold this same SnapshotStateList instance.
    filteredDropdownItems.clear()
    filteredDropdownItems.addAll(
        if (newTextFieldValue.isBlank()) originalDisplayItems
        else originalDisplayItems.filter { it.displayName?.contains(newTextFieldValue, ignoreCase = true) == true }
    )
}

// Checks every item unless all are checked already, in which case every item is unchecked.
private fun onSelectAllToggled(
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    triState: MutableState<ToggleableState>,
) {
    // Off and Indeterminate both lead to checking all items, and only On leads to unchecking.
    // Example: three items with one checked are Indeterminate, so a tap checks all three and gives
    // On; a second tap unchecks all three and gives Off.
    val checkAll = triState.value != ToggleableState.On
    // Flags change on every original item, including those the search currently hides.
    originalDisplayItems.forEach { it.isChecked = checkAll }
    // The list is rebuilt so that the rows read the new flags.
    val shown = filteredDropdownItems.toList()
    filteredDropdownItems.clear()
    filteredDropdownItems.addAll(shown)
    // The tri-state is computed from the original items, not the filtered ones, so it reflects the
    // whole selection.
    triState.value = updateTriState(originalDisplayItems.toMutableList())
}

// One row per shown item, drawn by CodedValueChoiceListItem.
private fun buildItemList(
    filteredDropdownItems: SnapshotStateList<BottomSheetChoiceListItemData>,
    isMultiSelect: Boolean,
    originalDisplayItems: List<BottomSheetChoiceListItemData>,
    isStructuredData: Boolean,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit,
    onValueSelected: (Any) -> Unit,
    closeSheet: () -> Unit,
    triState: MutableState<ToggleableState>,
    scope: LazyListScope,
) {
    // A plain copy is taken so the row count and the list each row indexes into stay consistent
    // while this content is composed.
    val items = filteredDropdownItems.toList()
    // Rows are addressed by index into that copy. Null values coming back from a row are dropped
    // before they reach onValueSelected.
    scope.items(
        count = items.size,
        contentType = ItemContentTypeByIndex(NullItemKey, items),
    ) { index ->
        CodedValueChoiceListItem(
            items, index, isMultiSelect, originalDisplayItems, isStructuredData, selectedOption,
            onOptionSelected, { value -> value?.let(onValueSelected) }, closeSheet, triState,
        )
    }
}

// On when every item is checked, Off when none is, Indeterminate otherwise.
fun updateTriState(originalDisplayItems: MutableList<BottomSheetChoiceListItemData>): ToggleableState {
    // all is tested first, so an empty list counts as On rather than Off. Example: flags [true,
    // false] give Indeterminate, and [false, false] give Off.
    return when {
        originalDisplayItems.all { it.isChecked } -> ToggleableState.On
        originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
}

/**
 * A plain radio row for the sheet. A tap records the row as the selection, settles the checked
 * flags so that only items equal to the tapped row can stay checked, then closes the sheet. It
 * does not send a value itself.
 */
@Composable
fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    val onCheckedChange = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
        {
            onOptionSelected(item)
            // When the row already is the selected option, its flag is forced to true; otherwise
            // the flag is flipped. Example: tapping an unselected, unchecked row checks it, while
            // tapping an unselected row whose flag was already true, such as from a default,
            // unchecks it.
            item.isChecked = if (item == selectedOption) true else !item.isChecked
            // Items are compared with ==, so the tapped row's flag goes to every original equal to
            // it, and all other originals are cleared.
            originalDisplayItems.forEach {
                if (it == item) {
                    it.isChecked = item.isChecked
                } else {
                    it.isChecked = false
                }
            }
            closeSheet()
        }
    }

    // The selected state comes from the selection passed in, not from the item's flag.
    ModusRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListRadioButton_${item.displayName}"),
        text = item.displayName,
        selected = (item == selectedOption),
        onClick = onCheckedChange
    )
}

/**
 * Checkbox row for multi-select sheets. It keeps a local checked state so a tap redraws at once,
 * while the item's own flag carries the choice to the Add button.
 */
@Composable
fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // Keyed on item.isChecked: when the flag read during a recomposition differs, for example
    // after select-all refills the list, a fresh state is seeded from it; otherwise the local
    // state keeps the last tap.
    val checkedState = remember(item.isChecked) { mutableStateOf(item.isChecked) }

    // Sets the local state first for an immediate redraw, then writes the shared flag that the Add
    // button reads, then informs the caller.
    val onCheckedChangeCallback = remember(checkedState, item, onCheckedChange) {
        { checked: Boolean ->
            checkedState.value = checked
            item.isChecked = checked
            onCheckedChange(checked)
        }
    }

    ModusCheckbox(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListCheckBox_${item.displayName}"),
        text = item.displayName,
        checked = checkedState.value,
        onCheckedChange = onCheckedChangeCallback
    )
}

/**
 * Follows the same selection and flag rules as SingleSelectChoiceListItem, but draws a two-line
 * radio button from the item's structured display data.
 */
@Composable
fun SingleSelectStructuredDataChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData?,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit,
) {
    val onCheckedChange = remember(item, selectedOption, onOptionSelected, originalDisplayItems, closeSheet) {
        {
            onOptionSelected(item)
            item.isChecked = if (item == selectedOption) true else !item.isChecked
            originalDisplayItems.forEach {
                if (it == item) {
                    it.isChecked = item.isChecked
                } else {
                    it.isChecked = false
                }
            }
            closeSheet()
        }
    }

    // line1 and line2 come from the matching entries of additionalDisplayName.valuesMap. A missing
    // entry or a JSON null makes line1 fall back to the display name, then to an empty string, and
    // makes line2 fall back to an empty string. jsonPrimitive throws if an entry is a JSON object
    // or array.
    ModusMultiLineRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListStructuredRadioButton_${item.displayName}"),
        selected = item == selectedOption,
        line1 = item.additionalDisplayName?.valuesMap?.get("line1")?.jsonPrimitive?.contentOrNull ?: (item.displayName
            ?: ""),
        line2 = item.additionalDisplayName?.valuesMap?.get("line2")?.jsonPrimitive?.contentOrNull ?: "",
        onClick = onCheckedChange
    )
}

// Content block of the coded-value field: the container with its instructions, label, description,
// the choice row and the error and warning texts.
@Composable
private fun TypeViewCodedValueContent(
    focusRequester: FocusRequester,
    errorState: Boolean,
    displayItem: TypeViewCodedValueDisplayItem,
    warningState: Boolean,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    dropdownVisible: MutableState<Boolean>,
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit
) {
    // The focus requester is attached to this column, so every requestFocus in the nested rows
    // moves focus to the field container. The error background appears only when errorState is
    // true, which never happens in read-only mode.
    Column(
        modifier = Modifier
            .background(if (errorState) ModusTheme.colors.errorContainer else Color.Unspecified)
            .padding(horizontal = 16.dp)
            .focusRequester(focusRequester)
            .kmpTestTag("typeViewCodedValueContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Instructions(
            displayItem.instructions,
            testTag = "typeViewCodedValueInstructions"
        )

        // A blank label hides the label row. The label is marked editable only outside read-only
        // mode, and tapping it focuses the field.
        if (!displayItem.label.isBlank()) {
            FieldLabel(
                displayItem.label,
                "typeViewCodedValueLabel",
                displayItem.mandatory,
                !displayItem.isReadOnlyView,
                onClick = {
                    focusRequester.requestFocus()
                })
        }
        // The description appears only when it is non-blank and StringUtils.compareIgnoreCase does
        // not report it equal to the label, so a description that repeats the label is not shown
        // twice.
        if(StringUtils.getStringOrDefault(displayItem.description).isNotBlank() &&
            StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
        ) {
            ModusText(
                text = displayItem.description ?: "",
                modifier = Modifier.padding(vertical = 4.dp),
                color = ModusTheme.colors.onSurface
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Four forms are checked in order: read-only text, inline buttons when
            // showDropDownItemsInline is set, the structured sheet view, and the plain sheet view.
            // Inline wins when both the inline and structured flags are set.
            if (displayItem.isReadOnlyView) {
                ReadOnlyText(getDisplayText(displayItem))
            }
            else {
                if (displayItem.showDropDownItemsInline) {
                    ChoiceView(onValueChanged = { onValueChanged(it) }, focusRequester = focusRequester)
                }
                else if (displayItem.isStructuredData) {
                    // Both sheet views report the picked value under the attribute's column name;
                    // for multi-select that value is the list sent by the Add button.
                    ChoiceListViewWithDetails(
                        label = getDisplayText(displayItem),
                        focusRequester = focusRequester,
                        displayItem = displayItem,
                        dropdownVisible = dropdownVisible.value,
                        onClick = { dropdownVisible.value = true },
                        onCloseDropDown = { dropdownVisible.value = false },
                        onValueSelected = {
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it))
                        }
                    )
                } else {
                    val displayText = getDisplayText(displayItem)
                    ChoiceListView(
                        label = displayText,
                        focusRequester = focusRequester,
                        displayItem = displayItem,
                        dropdownVisible = dropdownVisible.value,
                        onClick = { dropdownVisible.value = true },
                        onCloseDropDown = { dropdownVisible.value = false },
                        onValueSelected = {
                            onValueChanged(AttributeEditorUiEvent.ValueChangedEvent(displayItem.attributeColumnName, it))
                        }
                    )
                }
                // Attachment icons appear only in editable mode, next to whichever choice form was
                // drawn.
                val fieldSpecificAttachmentsCount =
                    getFieldSpecificAttachmentsCount(displayItem.fieldSpecificAttachments)
                FieldTypeAttachmentIcons(
                    fieldSpecificAttachmentsCount,
                    displayItem.attributeColumnName,
                    attributeUiState.attributeDefinitionId ?: "",
                    onUiEvent
                )
            }
        }
        // errorState decides whether the error text shows. The warning is composed only when there
        // is no error, so an error always takes the place of a warning.
        FieldErrorText(
            displayItem.errorText,
            "codedValueFieldErrorText",
            errorState
        )
        if (!errorState) {
            FieldWarningText(
                displayItem.warningText,
                "typeViewStringWarningText",
                warningState,
            )
        }
    }
}

/**
 * Wraps the choice list in a modal sheet, with skipPartiallyExpanded opening it straight to full
 * height. Dismissing by an outside tap or swipe, or by the close button, calls onClose, which in
 * TypeViewCodedValueContent clears the open flag and removes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
  listData: BottomSheetChoiceListContentData,
  onClose: () -> Unit,
  onValueSelected: (Any) -> Unit
) {
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
  // The list data is wrapped in a content object because CodedValueChoiceListView takes its data
  // from that type.
  val content = BottomSheetContent.CodedValueChoiceListContent(listData)
  val closeSheet = {onClose()}

  ModalBottomSheet(
    onDismissRequest = {onClose()},
    sheetState = sheetState,
    dragHandle = {
      val sheetCloseTitle = listData.displayName ?: ""
      DragHandleWithTitleAndClose(
        title = sheetCloseTitle,
        showClose = true,
        onClose = onClose
      )
    },
    contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
  ) {
    // sheet height is set using closest parent's max height
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .fillMaxHeight(0.95f),
      contentAlignment = Alignment.TopStart
    ) {
      // The same closeSheet goes to the list, so rows and the Add button close the sheet after a
      // choice.
      CodedValueChoiceListView(content, closeSheet, onValueSelected)
    }
  }
}
