/*
 * Wraps a no-argument callback that sends a SubCategoryLocateClickEvent to onUiEvent, passing
 * along the captured category, sub-category and CoroutineScope.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import kotlinx.coroutines.CoroutineScope

internal class ExpandableListSubCategoryLocateLambda(
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val category: ExpandableListCategoryItem,
    private val subCategory: ExpandableListSubCategoryItem,
    private val scope: CoroutineScope,
) : Function0<Unit> {
    override fun invoke() {
        onUiEvent.invoke(ExpandableListUIEvent.SubCategoryLocateClickEvent(category, subCategory, scope))
    }
}
