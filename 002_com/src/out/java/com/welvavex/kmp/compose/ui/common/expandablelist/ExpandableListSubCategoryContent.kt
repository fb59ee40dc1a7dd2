package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Delegates to [SubCategoryViewNew] and wires every lambda to its corresponding concern:
 *
 * | Lambda | Concern |
 * |--------|---------|
 * | `SubCategoryCheckChanged`  | Toggle individual item checked state |
 * | `SubCategoryClick`         | Tap on the row |
 * | `SubCategoryScopedAction`  | Scoped action run in [coroutineScope] |
 * | `SubCategoryOpenUri`       | Opening a URI through [localUriHandler] |
 * | `SubCategoryDetails`       | Details tap |
 * | `SubCategoryOpenWebApp`    | "Open in Web App" tap |
 *
 * Each lambda is remembered and only recreated when its inputs change.
 *
 * @param items                   Flat list of [ExpandableListSubCategoryItem] to render.
 * @param isExpanded              Whether the parent accordion is expanded; forwarded to the row.
 * @param isOpenInWebAppEnabled   Whether "Open in Web App" is enabled; forwarded to the row.
 * @param isHierarchyGisFeatureFlow  Forwarded to the row.
 * @param category                The parent [ExpandableListCategoryItem], forwarded to every event as context.
 * @param onUiEvent               Receives the UI events of the row.
 * @param categoryIndex           Index of the parent category; forwarded to [SubCategoryCheckChanged].
 * @param coroutineScope          Forwarded to [SubCategoryScopedAction].
 * @param localUriHandler         Forwarded to [SubCategoryOpenUri].
 */
class ExpandableListSubCategoryContent(
    private val items: List<ExpandableListSubCategoryItem>,
    private val isExpanded: Boolean,
    private val isOpenInWebAppEnabled: Boolean,
    private val isHierarchyGisFeatureFlow: Boolean,
    private val category: ExpandableListCategoryItem,
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val categoryIndex: Int,
    private val coroutineScope: CoroutineScope,
    private val localUriHandler: UriHandler,
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, subCategoryIndex: Int) = with(lazyItemScope) {
        // subCategoryIndex must be a valid position in items; otherwise this throws before
        // anything is drawn.
        val subcategoryItem=items[subCategoryIndex]
        // Each handler is remembered with its own keys, so it is rebuilt whenever the item or
        // category it captured changes. If onUiEvent is a new lambda on every recomposition, all
        // six are rebuilt each time.
        SubCategoryViewNew(
            subcategoryItem,
            isExpanded = isExpanded,
            isOpenInWebAppEnabled = isOpenInWebAppEnabled,
            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
            isChecked = subcategoryItem.isChecked,
            remember(subcategoryItem, category, subCategoryIndex, onUiEvent, categoryIndex) {
                // Both indices are keys because this handler reports positions. A row that moves
                // gets a handler with its new indices.
                SubCategoryCheckChanged(subcategoryItem,category,subCategoryIndex,onUiEvent,categoryIndex)
            },
            remember(onUiEvent, category, subcategoryItem) {
                SubCategoryClick(onUiEvent,category,subcategoryItem)
            },
            remember(onUiEvent, category, subcategoryItem, coroutineScope) {
                // coroutineScope is a key so the action never launches into a scope that has been
                // replaced.
                SubCategoryScopedAction(onUiEvent,category,subcategoryItem,coroutineScope)
            },
            remember(onUiEvent, category, subcategoryItem, localUriHandler) {
                // Keyed on localUriHandler so URIs are always opened through the current handler.
                SubCategoryOpenUri(onUiEvent,category,subcategoryItem,localUriHandler)
            },
            remember(onUiEvent, category, subcategoryItem) {
                SubCategoryDetails(onUiEvent,category,subcategoryItem)
            },
            remember(onUiEvent, isOpenInWebAppEnabled, category, subcategoryItem) {
                // The flag is a key, so toggling Open in Web App rebuilds this handler with the
                // new value.
                SubCategoryOpenWebApp(onUiEvent,isOpenInWebAppEnabled,category,subcategoryItem)
            },
        )
    }
}
