/*
 * On each call, sends a SubCategoryDrillDownClickEvent built from the captured category and
 * sub-category to onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

internal class ExpandableListSubCategoryDrillDownLambda(
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val category: ExpandableListCategoryItem,
    private val subCategory: ExpandableListSubCategoryItem,
) : Function0<Unit> {
    override fun invoke() {
        onUiEvent.invoke(ExpandableListUIEvent.SubCategoryDrillDownClickEvent(category, subCategory))
    }
}
