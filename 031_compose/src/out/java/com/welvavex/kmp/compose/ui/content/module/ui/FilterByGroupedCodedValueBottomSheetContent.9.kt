/*
 * Builds the lazy-list rows of a grouped filter sheet in two styles. The expandable style emits a
 * header per classification and, while that classification is in the shared expanded set, one row
 * per sub-item. The navigation style emits one summary row per classification that opens it.
 * Checked state lives only in the FilterOption list, which updateSubItemChecked rebuilds and
 * passes to the change callback instead of mutating it.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.state.ToggleableState
import com.welvavex.data.repository.domainitem.FilterOption
import com.welvavex.data.repository.domainitem.SubFilterItem

// ---- Expandable style helpers ----

// Options without a classification are grouped under a null key and still get a header.
private fun LazyListScope.expandableClassificationItems(
    editableOptions: List<FilterOption>,
    classificationNameIdMap: Map<String, String>,
    expandedClassifications: MutableState<Set<String>>,
    isSingleSelection: Boolean,
    onEditableOptionsChange: (List<FilterOption>) -> Unit
) {
    // groupBy keeps the order in which classifications first appear, so headers follow the input
    // order. A null classification id gives the header key "header_null".
    editableOptions.groupBy { it.groupKey?.classificationId }.forEach { (classificationId, optionsInClass) ->
        val headerTitle = classificationNameIdMap[classificationId].orEmpty()
        // Reading the state's value here ties these rows to recomposition whenever the expanded
        // set changes.
        val isExpanded = classificationId in expandedClassifications.value

        val classItems = optionsInClass.flatMap { it.subFilterItems.orEmpty() }
        // Without the isNotEmpty guard, a classification with no sub-items would count as all
        // checked. With the guard it falls through to Off, since all on an empty list is true.
        val classAllChecked = classItems.isNotEmpty() && classItems.all { it.isChecked }
        val classNoneChecked = classItems.all { !it.isChecked }
        // For example, three sub-items with one checked are neither all nor none checked, so the
        // header shows Indeterminate.
        val classTriState = when {
            classAllChecked -> ToggleableState.On
            classNoneChecked -> ToggleableState.Off
            else -> ToggleableState.Indeterminate
        }

        item(key = "header_$classificationId") {
            expandableClassificationHeader(
                isExpanded = isExpanded,
                classificationId = classificationId,
                headerTitle = headerTitle,
                expandedClassifications = expandedClassifications,
                isSingleSelection = isSingleSelection,
                classTriState = classTriState,
                onEditableOptionsChange = onEditableOptionsChange,
                editableOptions = editableOptions
            )
        }

        if (isExpanded) {
            // The option index in the key keeps row keys distinct when two options in one
            // classification hold sub-items with the same id.
            optionsInClass.forEachIndexed { optIndex, opt ->
                opt.subFilterItems.orEmpty().forEach { subItem ->
                    item(key = "${classificationId}_${optIndex}_${subItem.id}") {
                        expandableSubItem(
                            isSingleSelection = isSingleSelection,
                            subItem = subItem,
                            onEditableOptionsChange = onEditableOptionsChange,
                            editableOptions = editableOptions,
                            opt = opt
                        )
                    }
                }
            }
        }
    }
}

// ---- Navigation style helpers ----

private fun LazyListScope.navigableClassificationItems(
    grouped: Map<String, List<FilterOption>>,
    classificationNameIdMap: Map<String, String>,
    setSelectedClassificationId: (String?) -> Unit,
    setSearchText: (String) -> Unit
) {
    grouped.forEach { (classificationId, options) ->
        item(key = "class_$classificationId") {
            val headerTitle = classificationNameIdMap[classificationId].orEmpty()
            val allItems = options.flatMap { it.subFilterItems.orEmpty() }
            // For example, five sub-items with two checked give checkedCount 2 and totalCount 5
            // for the row.
            val checkedCount = allItems.count { it.isChecked }
            val totalCount = allItems.size

            // The click lambda is remembered per classificationId, so the same instance is reused
            // across recompositions until the id changes.
            ClassificationNavigationRow(
                title = headerTitle,
                checkedCount = checkedCount,
                totalCount = totalCount,
                onClick = remember(classificationId) {
                    {
                        // Opening a classification always resets the search text to empty.
                        setSelectedClassificationId(classificationId)
                        setSearchText("")
                    }
                }
            )
        }
    }
}

// ---- Shared helpers ----

// Sets the checked state of one sub-item within the option matching opt's group key and column.
private fun updateSubItemChecked(
    editableOptions: List<FilterOption>,
    onEditableOptionsChange: (List<FilterOption>) -> Unit,
    opt: FilterOption,
    subItem: SubFilterItem,
    isChecked: Boolean
) {
    // Every option whose groupKey and columnName both equal opt's is rebuilt, and only the
    // sub-item with a matching id changes.
    onEditableOptionsChange(
        editableOptions.map { option ->
            if (option.groupKey == opt.groupKey && option.columnName == opt.columnName) {
                // An option whose subFilterItems is null stays null, and the mapped sub-items are
                // collected back into a Set.
                option.copy(
                    subFilterItems = option.subFilterItems?.map { si ->
                        if (si.id == subItem.id) si.copy(isChecked = isChecked) else si
                    }?.toSet()
                )
            } else {
                // Options that do not match are passed through as the same instances.
                option
            }
        }
    )
}
