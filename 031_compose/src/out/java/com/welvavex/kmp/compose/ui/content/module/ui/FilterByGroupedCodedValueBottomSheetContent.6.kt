/*
 * Holds the pieces of a bottom sheet for filtering by grouped coded values: a full-width secondary
 * "done" button, a thin divider, and plain functions that read or replace the editable list of
 * `FilterOption` kept in a `MutableState`. Options are matched by `groupKey` together with
 * `columnName`, and sub-items by `id`. Each change builds a new list with `copy` and assigns it,
 * rather than mutating items in place. `applyFilters` recomputes each option's description, hands
 * the list to the caller and then hides the sheet. Expanded classifications are tracked as a set
 * of ids.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

@Composable
private fun GroupedFilterDoneButton(onClick: () -> Unit) {
    // The test tag lets UI tests find this button.
    ModusButton(
        text = text(SharedRes.strings.done),
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 6.dp)
                .kmpTestTag("Grouped_Filter_Done_Button"),
        style = ButtonStyle.SECONDARY,
        onClick = onClick,
    )
}

@Composable
private fun Divider() {
    HorizontalDivider(
        modifier = Modifier.fillMaxWidth().height(1.dp),
        color = ModusTheme.colors.outlineVariant,
    )
}

private fun selectAllSubFilters(
    categoryGroup: FilterCategoryGroup,
    editableOptions: MutableState<List<FilterOption>>
) {
    // Only this group's options are updated; options of other groups are kept as they are.
    // Options with null sub-items stay null.
    val updated =
        editableOptions.value.map { opt ->
            if (categoryGroup.options.any { it.groupKey == opt.groupKey && it.columnName == opt.columnName }) {
                // Every sub-item of a matching option is checked. For example, a matching option
                // with sub-items [unchecked, checked, unchecked] ends up with all three checked.
                opt.copy(subFilterItems = opt.subFilterItems?.map { it.copy(isChecked = true) }?.toSet())
            } else {
                opt
            }
        }
    // The merged list replaces the editable list.
    editableOptions.value = updated
}

private fun applyFilters(
    onCodedValueFilterApplied: (List<FilterOption>) -> Unit,
    onHideBottomSheet: () -> Unit,
    editableOptions: MutableState<List<FilterOption>>,
) {
    // Update descriptions for all filter options before applying
    val optionsWithUpdatedDescriptions =
        editableOptions.value.map { filterOption ->
            val subFilterItems = filterOption.subFilterItems?.toList() ?: emptyList()
            // Null sub-items count as an empty list, so `totalItems` and `checkedItems` are both
            // 0.
            val totalItems = subFilterItems.size
            // For example, 5 sub-items with 2 checked gives the description "(2)" under multi
            // selection. With all 5 checked it gives "All".
            val checkedItems = subFilterItems.count { it.isChecked }

            val updatedDescription =
                if (filterOption.isFilterSingleSelection == true) {
                    // For single selection: show the checked item's text, or the count if none is checked
                    val checkedItem = subFilterItems.firstOrNull { it.isChecked }
                    checkedItem?.text ?: "($checkedItems)"
                } else {
                    // For multi selection: show count if not all selected, otherwise show "All"
                    if (totalItems > 0 && checkedItems != totalItems) {
                        "($checkedItems)"
                    } else {
                        // This branch also covers an option with no sub-items, because `totalItems
                        // > 0` fails, so such an option shows "All".
                        text(SharedRes.strings.all)
                    }
                }

            // Only the description changes; the checked states are passed on exactly as edited.
            filterOption.copy(description = updatedDescription)
        }

    // The caller receives the updated list before the sheet is hidden.
    onCodedValueFilterApplied(optionsWithUpdatedDescriptions)
    onHideBottomSheet()
}

private fun replaceEditableOptions(
    editableOptions: MutableState<List<FilterOption>>,
    it: List<FilterOption>
) {
    // The whole list is replaced in one assignment, so readers of the state see a single new
    // value.
    editableOptions.value = it
}

private fun replaceEditableOptionsFromSheet(
    editableOptions: MutableState<List<FilterOption>>,
    it: List<FilterOption>
) {
    editableOptions.value = it
}

private fun editableOptionsOf(editableOptions: MutableState<List<FilterOption>>): List<FilterOption> =
    editableOptions.value

private fun setEditableOptions(
    editableOptions: MutableState<List<FilterOption>>,
    list: List<FilterOption>
) {
    editableOptions.value = list
}

private fun toggleClassificationExpanded(
    isExpanded: Boolean,
    classificationId: String?,
    expandedClassifications: MutableState<Set<String>>
) {
    val safeId = classificationId ?: ""
    val next =
        if (isExpanded) {
            // An expanded id is removed and a collapsed one is added, so the set holds exactly the
            // classifications currently shown as expanded.
            expandedClassifications.value - safeId
        } else {
            expandedClassifications.value + safeId
        }

    expandedClassifications.value = next
}

private fun rotationOf(rotationState: State<Float>) = rotationState.value

private fun updateSubFilterChecked(
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    editableOptions: List<FilterOption>,
    opt: FilterOption,
    subItem: SubFilterItem,
    isChecked: Boolean
) {
    // Only the sub-item whose `id` matches in the matching option changes. For example, unchecking
    // id 7 leaves every other sub-item and every other option unchanged.
    val updated =
        editableOptions.map { o ->
            if (o.groupKey == opt.groupKey && o.columnName == opt.columnName) {
                o.copy(
                    subFilterItems =
                        o.subFilterItems?.map {
                            if (it.id == subItem.id) it.copy(isChecked = isChecked) else it
                        }?.toSet()
                )
            } else {
                o
            }
        }
    // This function does not write any state itself; it passes the new list to the callback, which
    // decides where to store it.
    onEditableOptionsChange(updated)
}
