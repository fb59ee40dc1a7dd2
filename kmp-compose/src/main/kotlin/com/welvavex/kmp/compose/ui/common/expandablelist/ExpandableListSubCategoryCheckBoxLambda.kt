/*
 * Builds the result of toggling one sub-category checkbox. It copies the sub-category with the new
 * checked state and puts that copy into the category's list at subCategoryIndex. It then
 * recomputes the category's own checked state and reports the updated category and sub-category,
 * with categoryIndex, to onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.collections.immutable.toPersistentList

internal class ExpandableListSubCategoryCheckBoxLambda(
    private val subCategory: ExpandableListSubCategoryItem,
    private val category: ExpandableListCategoryItem,
    private val subCategoryIndex: Int,
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val categoryIndex: Int,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        val updatedSubCategory = subCategory.copy(isChecked = checked)

        val updatedSubCategoryList = category.subCategoryItems.toPersistentList()
            .set(index = subCategoryIndex, element = updatedSubCategory)

        // The category counts as checked only when every selectable sub-category is checked; if
        // none allow selection, all() on the empty list returns true.
        val isAllSubCategoriesChecked = updatedSubCategoryList.filter { it.allowSelect }.all { it.isChecked }

        val updatedCategory = category.copy(
            isChecked = isAllSubCategoriesChecked, subCategoryItems = updatedSubCategoryList
        )

        onUiEvent.invoke(
            ExpandableListUIEvent.SubCategoryCheckBoxClickEvent(
                categoryIndex = categoryIndex, category = updatedCategory, subCategory = updatedSubCategory
            )
        )
    }
}
