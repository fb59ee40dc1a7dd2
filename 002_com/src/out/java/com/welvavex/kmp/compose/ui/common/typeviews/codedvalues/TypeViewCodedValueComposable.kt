/*
 * Renders one coded-value attribute field, either editable or read-only, along with its choice
 * bottom sheet. TypeViewCodedValueComposable converts the attribute state to a display item and
 * publishes it, with a coroutine scope, through composition locals that the inline choice views
 * read. Depending on the item, it shows read-only text, inline radio buttons or checkboxes, or a
 * bordered label that opens a modal bottom sheet. Selections reach the caller as ValueChangedEvent
 * objects, either from the inline controls through onValueChanged or from the sheet through
 * onValueSelected. The views also write isChecked on the shared item objects, so those flags carry
 * selection state between the row, the sheet and later openings.
 */
package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.typeviews.FieldErrorText
import com.welvavex.kmp.compose.ui.common.typeviews.FieldLabel
import com.welvavex.kmp.compose.ui.common.typeviews.FieldTypeAttachmentIcons
import com.welvavex.kmp.compose.ui.common.typeviews.Instructions
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.getFieldSpecificAttachmentsCount
import com.welvavex.kmp.compose.ui.content.domainitem.toCodedValueDisplayItem
import com.welvavex.kmp.util.StringUtils
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextAlign
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import androidx.compose.foundation.focusable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.key
import com.welvavex.data.repository.attributedefinition.CustomFieldDropdownItem
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.modus.ModusRadioButton
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import kotlinx.coroutines.launch

// Local concurrency provider for Coroutine based work
private val LocalScopeProvider = compositionLocalOf<CoroutineScope> { throw IllegalStateException("CoroutineScope Not Found!") }

// Local state provider for the Display Item
private val DisplayItemProvider =
    compositionLocalOf<TypeViewCodedValueDisplayItem> { throw IllegalStateException("TypeViewCodedValueDisplayItem Not Found!") }

/**
 * Entry point for one coded-value attribute. dropdownVisible is kept with rememberSaveable, so an
 * open choice sheet stays open across state restoration. The list row sets it to true and the
 * sheet's close callbacks set it back to false.
 */
@Composable
fun TypeViewCodedValueComposable(
    attributeUiState: AttributeUiState,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    backgroundColor: Color = ModusTheme.colors.background
) {
    // Converts AttributeUiState of type CodedValue to TypeViewCodedValueDisplayItem
    val displayItem = attributeUiState.toCodedValueDisplayItem()

    // Remembered once, so the same requester is attached to the container and reused by the label
    // click and by every choice control that moves focus.
    val focusRequester = remember { FocusRequester() }
    // Errors are shown only on editable fields, so a read-only view never gets the error
    // background, the invalid icon or the error text, even when showError is set.
    val errorState = displayItem.showError && !displayItem.isReadOnlyView

    // A Coroutine Scope for performing asynchronous work, creating a scope that can only exist within the Composable's lifecycle
    val scope = rememberCoroutineScope()

    // indicates if dropdown view is open or not for showDropDownItemsInline = false
    var dropdownVisible by rememberSaveable { mutableStateOf(false) }

    // ChoiceView, CheckBoxGroup and RadioButtonsGroup read DisplayItemProvider.current. Composing
    // them outside this provider hits the IllegalStateException default declared above.
    CompositionLocalProvider(
        DisplayItemProvider provides displayItem,
        LocalScopeProvider provides scope
    ) {
        // The error container colour replaces the caller's background while errorState holds. The
        // focus requester on this column is the target of every requestFocus call in this file's
        // field views.
        Column(
            modifier = Modifier
                .background(if (errorState) ModusTheme.colors.errorContainer else backgroundColor)
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester)
                .kmpTestTag("typeViewCodedValueContainer"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Instructions(displayItem.instructions, "typeViewCodedValueInstructions")

            FieldLabel(
                labelText = displayItem.label,
                testTag = "typeViewCodedValueLabel",
                showMandatoryAsterisk = displayItem.mandatory,
                showInvalidIcon = errorState
            ) {
                focusRequester.requestFocus() // When the label is clicked we set focus on the container
            }

            // if description not empty and not equal to label
            if (StringUtils.getStringOrDefault(displayItem.description)
                    .isNotBlank() && StringUtils.compareIgnoreCase(displayItem.description, displayItem.label) != 0
            ) {
                // The elvis fallback only satisfies the nullable type; the condition above has
                // already required a non-blank description.
                ModusText(
                    text = displayItem.description ?: "",
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = ModusTheme.colors.onSurface
                )
            }

            // Holds the value control and, in editable mode, the attachment icons side by side,
            // vertically centred.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Read-only mode shows only the resolved text. The attachment icons below are
                // composed only in the editable branch.
                if (displayItem.isReadOnlyView) {
                    ReadOnlyText(getDisplayText(displayItem))
                } else {
                    // Inline mode lays out every option directly in the row, as checkboxes or
                    // radio buttons depending on multi-select. Otherwise a single bordered row
                    // shows the current text and opens a bottom sheet when clicked.
                    if (displayItem.showDropDownItemsInline) {
                        ChoiceView(focusRequester = focusRequester, onValueChanged = { onValueChanged(it) })
                    } else {
                        // Whatever value the sheet reports is wrapped in a ValueChangedEvent
                        // addressed by the display item's column name. For multi-select that value
                        // is the list of checked values sent by the add button.
                        ChoiceListView(
                            label = getDisplayText(displayItem),
                            focusRequester = focusRequester,
                            displayItem = displayItem,
                            dropdownVisible = dropdownVisible,
                            onClick = { dropdownVisible = true },
                            onCloseDropDown = { dropdownVisible = false },
                            onValueSelected = {
                                // Fire the onValueChanged to notify of the value changed event
                                onValueChanged(
                                    AttributeEditorUiEvent.ValueChangedEvent(
                                        displayItem.attributeColumnName,
                                        it
                                    )
                                )
                            }
                        )
                    }

                    // Render the Attachment Icon(s) if required
                    FieldTypeAttachmentIcons(
                        attachmentsCount = displayItem.fieldSpecificAttachments.getFieldSpecificAttachmentsCount(),
                        attributeColumnName = displayItem.attributeColumnName,
                        attributeDefinitionId = attributeUiState.attributeDefinitionId ?: "",
                        onUiEvent = onUiEvent
                    )

                }
            }

            // Render the error when there is one and if we are not in ReadOnly view
            FieldErrorText(
                errorText = displayItem.errorText,
                testTag = "codedValueFieldErrorText",
                showError = errorState
            )
        }
    }
}
/**
 * Plain body text for read-only mode, tagged so tests can read the resolved display text.
 */
@Composable
private fun ReadOnlyText(displayText: String) {
    Text(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 5.dp)
            .kmpTestTag("typeViewCodedValueText"),
        text = displayText,
        color = ModusTheme.colors.onSurface,
        textAlign = TextAlign.Start,
        style = ModusTheme.typography.body2
    )
}

// Resolves the text shown for the selected coded value(s) of the display item.
private fun getDisplayText(displayItem: TypeViewCodedValueDisplayItem): String =
    if (displayItem.dropdownItems != null && displayItem.dropdownItems.isNotEmpty() && displayItem.isMultiSelect) {
        (displayItem.value as? Collection<*> ?: return "")
            .let { ids ->
                displayItem.dropdownItems.filter { dropDownItem ->
                    ids.any { it?.toString() == dropDownItem.value?.toString() }
                }.map { it.displayValue }
            }
            .joinToString(separator = ", ")
    } else if (displayItem.isReadOnlyView) {
        // Reached for single-select fields or when a multi-select field has no items. Items whose
        // display text equals the localized please-select string are dropped before matching, so a
        // value that points at that entry renders as an empty string. The multi-select branch
        // above instead joins, in list order, every item whose value's string form appears in the
        // value collection. For example, items 1/One, 2/Two, 3/Three with value listOf("3", "2")
        // give "Two, Three", and a non-collection value gives "".
        displayItem.dropdownItems
            ?.filter { it.displayValue != text(SharedRes.strings.please_select) }
            ?.find { it.value?.toString() == displayItem.value?.toString() }
            ?.displayValue ?: ""
    } else {
        // Editable single-select: takes the first item whose value's string form equals the field
        // value's. No match or a null list yields "", so the list row appears blank.
        displayItem.dropdownItems
            ?.find { it.value?.toString() == displayItem.value?.toString() }
            ?.displayValue ?: ""
    }

/**
 * Picks the inline control set from the provided display item. Both groups take the row's
 * remaining width through RowScope.weight.
 */
@Composable
private fun RowScope.ChoiceView(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    val displayItem = DisplayItemProvider.current
    if (displayItem.isMultiSelect) {
        CheckBoxGroup(focusRequester, onValueChanged)
    } else {
        RadioButtonsGroup(focusRequester, onValueChanged)
    }
}
@Composable
private fun RowScope.CheckBoxGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit
) {
    // Use remember with onValueChanged as a key to keep the item callbacks
    // stable between recompositions.
    val displayItem = DisplayItemProvider.current
    val dropdownItems = displayItem.dropdownItems

    // Remembered without a key, so it is seeded once from the items' isChecked flags and is not
    // reseeded when a new display item arrives while this group stays composed. A null item list
    // gives a null set, and every box then renders unchecked.
    val checkedValues = remember {
        mutableStateOf(
            dropdownItems?.filter { it.isChecked }
                ?.map { it.value }
                ?.toSet()
        )
    }

    val onItemChecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkedValuesOnChecked(checkedValues, onValueChanged, item)
        }
    }

    val onItemUnchecked = remember(onValueChanged) {
        { item: CustomFieldDropdownItem ->
            checkedValuesOnUnchecked(checkedValues, onValueChanged, item)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag("choiceViewMultiSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each checkbox sits inside key(value), so its remembered callback follows the item by
        // value rather than by position if the list order changes.
        dropdownItems?.forEach { dropdownItem ->
            key(dropdownItem.value) {
                val modifier = Modifier
                    .fillMaxWidth()
                    .focusable()
                    .kmpTestTag("choiceViewMultiSelect_${dropdownItem.displayValue}")

                // Membership is tested with contains on the raw values, unlike the string
                // comparison in getDisplayText, so 1 and "1" count as different values here.
                val isChecked = checkedValues.value?.contains(dropdownItem.value) ?: false

                // The per-item lambda is rebuilt only when the focus requester, the item or either
                // shared handler changes.
                val onCheckedChange = remember(focusRequester, onItemChecked, dropdownItem, onItemUnchecked) {
                    { isChecked: Boolean ->
                        toggleCheckBoxItem(
                            focusRequester = focusRequester,
                            onItemChecked = onItemChecked,
                            dropdownItem = dropdownItem,
                            onItemUnchecked = onItemUnchecked,
                            isChecked = isChecked
                        )
                    }
                }

                ModusCheckbox(
                    modifier = modifier,
                    text = dropdownItem.displayValue,
                    checked = isChecked,
                    onCheckedChange = onCheckedChange,
                )
            }
        }
    }
}

/**
 * Inline single-select list. Unlike CheckBoxGroup, it keeps no local state and shows the display
 * item's current value directly.
 */
@Composable
private fun RowScope.RadioButtonsGroup(
    focusRequester: FocusRequester,
    onValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
) {
    val dropdownItems = DisplayItemProvider.current.dropdownItems
    val displayItem = DisplayItemProvider.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .selectableGroup()
            .kmpTestTag(tag = "choiceViewSingleSelectContainer"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        dropdownItems?.forEach { item ->
            key(item.value) {
                // Selection compares string templates of the item value and the field value, so
                // null matches null and 1 matches "1". On click, focus moves to the container, and
                // the sent value is the item's value unless the item's isChecked flag is set, in
                // which case null is sent. The event uses the item's own columnName.
                ModusRadioButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .kmpTestTag(tag = "choiceViewSingleSelect_${item.displayValue}"),
                    labelText = item.displayValue,
                    selected = "${item.value}" == "${displayItem.value}",
                    onClick = {
                        focusRequester.requestFocus()
                        // Clicking an already checked item clears the value.
                        val radioValue: Any? = item.value.takeIf { !item.isChecked }
                        onValueChanged(
                            AttributeEditorUiEvent.ValueChangedEvent(
                                attributeColumnName = item.columnName,
                                value = radioValue,
                            ),
                        )
                    },
                )
            }
        }
    }
}

// The choice list row: a clickable label with a dropdown arrow that opens a bottom sheet.
@Composable
private fun RowScope.ChoiceListView(
    label: String?,
    focusRequester: FocusRequester,
    displayItem: TypeViewCodedValueDisplayItem,
    dropdownVisible: Boolean,
    onClick: () -> Unit,
    onCloseDropDown: () -> Unit,
    onValueSelected: (value: Any?) -> Unit
) {
    // The same item objects are read by the click guard and later mutated and mapped when the
    // sheet opens.
    val dropDownItems = displayItem.dropdownItems
    // The whole bordered row is the click target. Focus is requested on every click, but onClick
    // runs only when at least one item exists, so an empty or null list leaves dropdownVisible
    // false.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, ModusTheme.colors.onSurfaceVariant, RoundedCornerShape(4.dp))
            .background(ModusTheme.colors.surface)
            .weight(1f)
            .height(48.dp)
            .clickable(
                onClick = {
                    focusRequester.requestFocus()
                    if (!dropDownItems.isNullOrEmpty()) {
                        onClick.invoke()
                    }
                }
            )
            .focusable()
            .kmpTestTag(
                "choiceViewBottomSheetTriggerButton"
            )
    ) {
        // Takes the remaining width so the arrow icon stays at the right edge; a null label shows
        // as empty text.
        Text(
            text = label.orEmpty(),
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 5.dp,
                    end = 16.dp
                )
                .kmpTestTag(
                    "choiceViewListText"
                ),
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

    // With an empty list nothing more is composed. When no item is checked, each item's isChecked
    // is overwritten with its defaultValue (null becomes false), so a blank field opens with its
    // defaults preselected. These flags live on the shared items and remain set after the sheet
    // closes.
    if (dropdownVisible) {
        if (dropDownItems.isNullOrEmpty()) return
        if (dropDownItems.all { !it.isChecked }) {
            dropDownItems.forEach { item ->
                item.isChecked = item.defaultValue ?: false
            }
        }
        // Create an instance of BottomSheetChoiceListContentData
        val bottomSheetData = BottomSheetChoiceListContentData(
            screenName = displayItem.attributeColumnName,
            headerText = displayItem.label,
            isMultiSelect = displayItem.isMultiSelect,
            items = dropDownItems.map { dropdownItem ->
                BottomSheetChoiceListItemData(
                    dropdownItem.displayValue,
                    dropdownItem.value,
                    dropdownItem.isChecked
                )
            }
        )
        // The sheet data is rebuilt on each recomposition while visible, from each item's display
        // value, value and checked flag. The sheet's close callbacks all end in onCloseDropDown,
        // which clears dropdownVisible.
        BottomSheet(bottomSheetData, onCloseDropDown, onValueSelected)
    }
}

/**
 * Preview of two collapsed choice rows. dropdownVisible is false, so no sheet is composed, and
 * each row's label is the item's value passed in directly rather than resolved through
 * getDisplayText.
 */
@Composable
fun ChoiceListPreview() {
    val checkedDropdownData = listOf(
        CustomFieldDropdownItem().apply {
            isChecked = true
            value = 1
            displayValue = "One"
        },
        CustomFieldDropdownItem().apply {
            isChecked = true
            value = 2
            displayValue = "Two"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 3
            displayValue = "Three"
        }
    )
    val unCheckedDropdownData = listOf(
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 1
            displayValue = "One"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 2
            displayValue = "Two"
        },
        CustomFieldDropdownItem().apply {
            isChecked = false
            value = 3
            displayValue = "Three"
        }
    )
    val checkedListItem = TypeViewCodedValueDisplayItem(
        "abc",
        "abc",
        "abc",
        "checked",
        "1",
        null,
        null,
        "1",
        unCheckedDropdownData,
        false

    )
    val unCheckedListItem = TypeViewCodedValueDisplayItem(
        "abc",
        "abc",
        "abc",
        "unchecked",
        "1",
        null,
        null,
        "1",
        checkedDropdownData,
        false

    )
    val focusRequester = remember { FocusRequester() }
    ModusTheme {
        Column(modifier = Modifier.padding(24.dp)) {
            Row {
                ChoiceListView(
                    checkedListItem.value,
                    focusRequester,
                    checkedListItem,
                    false,
                    {},
                    {},
                    {}
                )
            }
            SpacerH()
            Row {
                ChoiceListView(
                    unCheckedListItem.value,
                    focusRequester,
                    unCheckedListItem,
                    false,
                    {},
                    {},
                    {}
                )
            }
        }
    }
}

// Coded-value choice list bottom sheet: a search field, a select-all
// checkbox for multi-select, the scrollable option list and the save button.
@Composable
fun CodedValueChoiceListView(
  currentScreen: BottomSheetContent.CodedValueChoiceListContent,
  closeSheet: () -> Unit,
  onValueSelected: (Any) -> Unit,
) {
  Column(
    modifier = Modifier
      .fillMaxHeight()
      .background(ModusTheme.colors.surface)
      .kmpTestTag("codedValueBottomSheet"),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // Read once per composition; this flag decides whether the select-all checkbox and the add
    // button exist.
    val isMultiSelect = currentScreen.data.isMultiSelect
    val originalDisplayItems = currentScreen.data.displayItem
    // A snapshot-state list holding the same item objects as originalDisplayItems, so setting
    // isChecked through either list affects both. It is seeded once by remember, while
    // originalDisplayItems keeps the full option list for select-all and the add button.
    val filteredDropdownItems = remember { originalDisplayItems.toMutableStateList() }
    // Starts from the flags at first composition: all checked gives On, none gives Off, and a mix
    // gives Indeterminate.
    val triState = remember { mutableStateOf(updateTriState(filteredDropdownItems)) }
    val choiceListItemData = filteredDropdownItems.firstOrNull { it.isChecked }
    // Destructuring the MutableState yields its value and its setter. The initial selection is the
    // first checked item, or null when none is checked, and it is seeded only once.
    val (selectedOption: BottomSheetChoiceListItemData?, onOptionSelected: (BottomSheetChoiceListItemData?) -> Unit) = remember {
      mutableStateOf(
        choiceListItemData
      )
    }
    val searchText = remember { mutableStateOf("") }

    SearchField(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp)
        .kmpTestTag("CodedValueSearchField"),
      trailingHasBackground = true,
      placeHolder = LocalizedString.search,
      onTextChanged = remember(originalDisplayItems) { { newTextFieldValue ->
          onSearchTextChanged(filteredDropdownItems, originalDisplayItems, searchText, newTextFieldValue)
        } },
      searchText = searchTextValue(searchText),
    )

    // The select-all checkbox exists only for multi-select and works on both lists plus the
    // tri-state holder.
    if (isMultiSelect) {
      // "SELECT ALL" OPTION
      val selectAllString = text(SharedRes.strings.filter_option_status_select_all)

      ModusTriStateCheckbox(
        modifier = Modifier
          .fillMaxWidth()
          .height(56.dp)
          .background(ModusTheme.colors.background),
        text = selectAllString,
        state = triStateValue(triState),
        onClick = remember(originalDisplayItems) { { onSelectAllClicked(originalDisplayItems, filteredDropdownItems, triState) } }
      )
    }

    // "List of available selections"
    Row(
      modifier = Modifier.weight(1f),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // Only single-select lists get vertical padding, because multi-select already has the
      // select-all row above and the button bar below.
      val padding = if (!isMultiSelect) 16.dp else 0.dp
      // The content lambda is remembered on the selection and the callbacks, so choosing another
      // option rebuilds it. The filtered list and the tri-state holder are passed as holders and
      // are not part of the keys.
      LazyListScrollable(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = padding),
        state = rememberLazyListState(),
        populateItems = remember(isMultiSelect, originalDisplayItems, selectedOption, onOptionSelected, onValueSelected, closeSheet) {
          {
            populateResultList(filteredDropdownItems, isMultiSelect, originalDisplayItems, selectedOption, onOptionSelected, onValueSelected, closeSheet, triState, this)
          } },
      )
    }

    // Multi-select confirms through an explicit add button; single-select shows no button here.
    if (currentScreen.data.isMultiSelect) {
      // "Add button" - passes the values of all checked items
      Column(
        verticalArrangement = Arrangement.Bottom) {
        HorizontalDivider(
          modifier = Modifier
            .fillMaxWidth()
            .background(ModusTheme.colors.outline)
        )

        Row(
          modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
          horizontalArrangement = Arrangement.End,
          verticalAlignment = Alignment.Bottom
        ) {
          val menuText = text(SharedRes.strings.add)
          ModusButton(
            menuText,
            Modifier
              .kmpTestTag("codedValueChoiceListSaveButton")
              .fillMaxWidth(),
            style = ButtonStyle.PRIMARY,
            onClick = remember(originalDisplayItems, onValueSelected, closeSheet) {
              {
                // Values come from the full original list, not the filtered one, so items checked
                // and then hidden by a search are still sent. For example, with values 1, 2, 3 and
                // items 1 and 3 checked, listOf(1, 3) is sent before the sheet closes; if nothing
                // is checked, an empty list is sent.
                val valueList = originalDisplayItems.filter { item -> item.isChecked }.map { item -> item.value }
                onValueSelected(valueList)
                closeSheet()
              }
            }
          )
        }
      }
    }
  }
}

/**
 * Determine the tri-state (on, off,
 * indeterminate) states for the multi-select checkboxes
 *
 * @param originalDisplayItems the list of items to display
 *
 * @return a value for the checkbox tri-state
 */
internal fun updateTriState(originalDisplayItems: List<BottomSheetChoiceListItemData>): ToggleableState {
    // An empty list satisfies all, so it reports On. For example, flags [true, false] give
    // Indeterminate and [false, false] give Off.
    return when {
        originalDisplayItems.all { it.isChecked } -> ToggleableState.On
        originalDisplayItems.none { it.isChecked } -> ToggleableState.Off
        else -> ToggleableState.Indeterminate
    }
}

/**
 * Display a single item in the choice list
 * as a radio button
 *
 * @param item the item to display
 * @param selectedOption the option from the list that was selected by the user
 * @param onOptionSelected the handler for when the user selects an option
 * @param originalDisplayItems the list of items to display
 * @param closeSheet the handler to close the bottom sheet
 */
@Composable
internal fun SingleSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    selectedOption: BottomSheetChoiceListItemData,
    onOptionSelected: (BottomSheetChoiceListItemData) -> Unit,
    originalDisplayItems: Collection<BottomSheetChoiceListItemData>,
    closeSheet: () -> Unit
) {
    // On selection, selectedOption still holds the option captured at composition. Re-picking it
    // keeps it checked, while picking another item flips that item's flag and then clears all
    // others. For example, with A selected and B unchecked, tapping B leaves B checked and A
    // cleared. The sheet then closes.
    ModusRadioButton(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListRadioButton_" + item.displayName),
        title = item.displayName,
        isSelected = item == selectedOption,
        onSelectedChange = {
            onOptionSelected(item)
            item.isChecked = if (item == selectedOption) true else !item.isChecked
            // Only the chosen item keeps its checked state; all others are cleared
            originalDisplayItems.forEach {
                it.isChecked = if (it == item) item.isChecked else false
            }
            closeSheet()
        }
    )
}

/**
 * Display a single item in the choice list
 * as a check box
 *
 * @param item the item to display
 * @param onCheckedChange the handler for when the user checks or unchecks a value
 */
@Composable
internal fun MultiSelectChoiceListItem(
    item: BottomSheetChoiceListItemData,
    onCheckedChange: (Boolean) -> Unit
) {
    // Keyed on item.isChecked, so whenever this composes with a different flag (for example after
    // select-all writes the items), the checkbox is reseeded from the item. The change handler
    // writes both the local state and the item's flag before forwarding.
    var checkedState by remember(item.isChecked) { mutableStateOf(item.isChecked) }
    ModusCheckbox(
        modifier = Modifier
            .fillMaxWidth()
            .kmpTestTag("codedValueChoiceListCheckBox_" + item.displayName),
        title = item.displayName,
        value = checkedState,
        onCheckedChange = { newValue ->
            checkedState = newValue
            item.isChecked = newValue
            onCheckedChange(newValue)
        }
    )
}

/** Modal bottom sheet hosting the coded value choice list; it is shown fully expanded on first composition. */
@Composable
private fun BottomSheet(
    listData: BottomSheetChoiceListContentData,
    onClose: () -> Unit,
    onValueSelected: (Any) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val content = BottomSheetContent.CodedValueChoiceListContent(listData)
    // Skipping the partially expanded state makes the sheet move only between hidden and fully
    // expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // hide suspends, so it runs in this composable's scope, and onClose is called only after the
    // hide has finished. Dismissal by the sheet itself and the header close button call onClose
    // directly.
    val closeSheet: () -> Unit = remember(scope, sheetState, onClose) {
        {
            scope.launch {
                sheetState.hide()
                onClose()
            }
        }
    }
    // Keyed on the remembered sheet state, so show runs once when the sheet enters composition.
    LaunchedEffect(sheetState) { sheetState.show() }
    info("Inside TypeViewCodedValueScreen")
    // Window insets are zeroed, and the content box below fills 95% of the available height.
    ModalBottomSheet(
        onDismissRequest = onClose,
        modifier = Modifier.kmpTestTag("codedValueBottomSheetContainer"),
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = listData.displayName ?: "",
                showCloseButton = true,
                onClose = onClose,
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.95f),
        ) {
            // Receives closeSheet rather than onClose, so the add button and single-select choices
            // close the sheet with its hide animation.
            CodedValueChoiceListView(
                currentScreen = content,
                closeSheet = closeSheet,
                onValueSelected = onValueSelected,
            )
        }
    }
}

/** Reads the delegated dropdown-visibility state for [dropdownVisibleDelegate]. */
private fun readDropdownVisible(dropdownVisibleDelegate: MutableState<Boolean>): Boolean = dropdownVisibleDelegate.value

/** Writes the delegated dropdown-visibility state for [dropdownVisibleDelegate]. */
private fun writeDropdownVisible(dropdownVisibleDelegate: MutableState<Boolean>, value: Boolean) {
    dropdownVisibleDelegate.value = value
}
