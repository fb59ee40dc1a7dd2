package com.welvavex.kmp.compose.ui.common.typeviews.codedvalues

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusTriStateCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.LocalizedString
import com.welvavex.kmp.compose.ui.common.SearchField
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetChoiceListItemData
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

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
    val isMultiSelect = currentScreen.data.isMultiSelect
    val originalDisplayItems = currentScreen.data.displayItem
    // Search replaces the contents of this copy only; originalDisplayItems stays complete so
    // select-all and save still see every item. The copy holds the same item objects, so a check
    // made in the filtered view is visible in the original.
    val filteredDropdownItems = remember { originalDisplayItems.toMutableStateList() }
    // Computed once from the initial items; after that only the select-all and row callbacks that
    // receive triState change it.
    val triState = remember { mutableStateOf(updateTriState(filteredDropdownItems)) }
    val choiceListItemData = filteredDropdownItems.firstOrNull { it.isChecked }
    // Initialised only once, from the first checked item; stays null when nothing is checked.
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
      // Vertical padding is applied only in single-select mode.
      val padding = if (!isMultiSelect) 16.dp else 0.dp
      LazyListScrollable(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = padding),
        state = rememberLazyListState(),
        populateItems = remember(isMultiSelect, originalDisplayItems, selectedOption, onOptionSelected, onValueSelected, closeSheet) {
          {
            // triState is passed so toggling a single row can update the select-all checkbox.
            populateResultList(filteredDropdownItems, isMultiSelect, originalDisplayItems, selectedOption, onOptionSelected, onValueSelected, closeSheet, triState, this)
          } },
      )
    }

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
                // Reads the full original list, so checked items hidden by the current search are
                // still saved.
                val valueList = originalDisplayItems.filter { item -> item.isChecked }.map { item -> item.value }
                // In multi-select the value passed is a List of item values, not a single value.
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
