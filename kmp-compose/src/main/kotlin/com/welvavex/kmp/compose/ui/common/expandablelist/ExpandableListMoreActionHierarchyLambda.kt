/*
 * Wraps a no-argument callback that sends a MoreActionHierarchyClickEvent to onUiEvent, carrying
 * the web-app flag, category and sub-category captured at construction.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

internal class ExpandableListMoreActionHierarchyLambda(
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val isOpenInWebAppEnabled: Boolean,
    private val category: ExpandableListCategoryItem,
    private val subCategory: ExpandableListSubCategoryItem,
) : Function0<Unit> {
    override fun invoke() {
        onUiEvent.invoke(
            ExpandableListUIEvent.MoreActionHierarchyClickEvent(isOpenInWebAppEnabled, category, subCategory)
        )
    }
}
