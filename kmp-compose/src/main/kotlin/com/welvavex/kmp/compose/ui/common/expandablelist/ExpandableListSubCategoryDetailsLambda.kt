/*
 * Wraps a no-argument callback that sends a SubCategoryDetailsClickEvent for the captured category
 * and sub-category to onUiEvent.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

internal class ExpandableListSubCategoryDetailsLambda(
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val category: ExpandableListCategoryItem,
    private val subCategory: ExpandableListSubCategoryItem,
) : Function0<Unit> {
    override fun invoke() {
        onUiEvent.invoke(ExpandableListUIEvent.SubCategoryDetailsClickEvent(category, subCategory))
    }
}
