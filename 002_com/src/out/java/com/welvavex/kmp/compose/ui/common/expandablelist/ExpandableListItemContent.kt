package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.modus.ModusAccordionWithCheckBox
import kotlinx.collections.immutable.toPersistentList

/**
 * Renders a single **category** row (accordion header) inside [ExpandableList]'s [androidx.compose.foundation.lazy.LazyColumn].
 *
 * Contains:
 * 1. The accordion header (checkbox + category name + expand icon) via [ModusAccordionWithCheckBox].
 * 2. A [divider] beneath the header.
 *
 * Interaction mapping:
 * - `onCheckChanged` → fires [ExpandableListUIEvent.CategoryCheckBoxClickEvent] with a
 *   [category] whose sub-items have been cascaded to match the new checked state.
 * - `onClick` (header tap) → fires [ExpandableListUIEvent.CategoryClickEvent] with an
 *   updated [expandedCategoryList] that toggles only this category's name.
 *
 * @param category               The [ExpandableListCategoryItem] this row represents.
 * @param isExpanded             Whether the accordion for this category is expanded.
 * @param onUiEvent              Receives the UI events of this row.
 * @param categoryIndex          Zero-based position of this category (used as the checkbox event index).
 * @param expandedCategoryList   The current list of expanded category names; [ExpandableListCategoryItem.categoryName]
 *                               is added or removed when the header is tapped.
 */
class ExpandableListItemContent(
    private val category: ExpandableListCategoryItem,
    private val isExpanded: Boolean,
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val categoryIndex: Int,
    private val expandedCategoryList: List<String>,
) {
    /**
     * The callbacks capture the constructor values, so each event is built from the state this
     * instance was created with. A newer category or expanded list needs a new instance.
     */
    @Composable
    fun invoke(itemScope: LazyItemScope) = with(itemScope) {
        // The checkbox is shown only when the category allows selection, so onCheckedChange cannot
        // fire for a category with allowSelect false.
        ModusAccordionWithCheckBox(
            title = category.categoryName,
            iconContentDescription = "${category.categoryName} Accordion",
            isExpanded = isExpanded,
            isCheckboxRequired = category.allowSelect,
            isChecked = category.isChecked,
            onCheckedChange = { checked ->
                // Build a new subCategoryItems list where each item's allowSelect is
                // unchanged but isChecked mirrors the parent's new checked state when
                // editing is enabled.
                val updatedSubCategories = category.subCategoryItems.map {
                    // A sub-item with allowSelect false always ends up unchecked, even if it was
                    // checked before. For example, checking a parent whose items have allowSelect
                    // [true, false] gives isChecked [true, false].
                    it.copy(isChecked = checked && it.allowSelect)
                }.toPersistentList()

                val updatedCategoryItem =
                    category.copy(isChecked = checked, subCategoryItems = updatedSubCategories)

                // Fire CategoryCheckBoxClickEvent with the category's index and the updated category.
                onUiEvent(
                    ExpandableListUIEvent.CategoryCheckBoxClickEvent(
                        categoryIndex = categoryIndex, category = updatedCategoryItem
                    )
                )
            },
            modifier = null,
            onClick = {
                // Build an updated expandedCategoryList that either adds or removes this
                // category's name, leaving all other names untouched.
                onUiEvent(
                    ExpandableListUIEvent.CategoryClickEvent(
                        expandedCategoryList = expandedCategoryList.toMutableList()
                            .also { list ->
                                val category = category.categoryName
                                // The list is edited on a copy, so the caller's
                                // expandedCategoryList is never mutated. The event always carries
                                // a fresh list.
                                if (category in list) {
                                    // This removes only the first matching name; any duplicates
                                    // stay in the list.
                                    list.remove(category)
                                } else {
                                    // A null name is never added, so tapping such a header sends
                                    // the list unchanged.
                                    category?.let { list.add(category) }
                                }
                            })
                )
            })

        // Visual separator rendered beneath the accordion header.
        divider()
    }
}
