package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * The item content of one expanded category's sub-category rows, for LazyListScope.items(count):
 * row i renders items[i] through [ExpandableListItemContent]. [categoryIndex] is the category's index.
 */
internal fun subCategoryContent(
    items: List<Any>,
    isExpanded: Boolean,
    isOpenInWebAppEnabled: Boolean,
    isHierarchyGisFeatureFlow: Boolean,
    category: ExpandableListCategoryItem,
    onUiEvent: (ExpandableListUIEvent) -> Unit,
    categoryIndex: Int,
    scope: CoroutineScope,
    localUriHandler: UriHandler,
): @Composable LazyItemScope.(Int) -> Unit {
    val content = ExpandableListItemContent(
        items, isExpanded, isOpenInWebAppEnabled, isHierarchyGisFeatureFlow, category, onUiEvent, categoryIndex, scope, localUriHandler
    )
    return { itemIndex -> content(this, itemIndex) }
}
