package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Content composable for rendering individual sub-category items in the expandable list.
 *
 * All lambda callbacks are wrapped in remember() so they are only recreated when their
 * dependencies change.
 *
 * @property items Full list of items (used to cast to ExpandableListSubCategoryItem)
 * @property isExpanded Whether the parent category is expanded
 * @property category The parent category containing this sub-category
 * @property onUiEvent Callback for UI events relative to actions
 * @property categoryIndex Category index for reference
 * @property scope Coroutine scope for suspending UI actions
 * @property localUriHandler Uri handler used for the web app navigation action
 */
internal class ExpandableListItemContent(
    private val items: List<Any>,
    private val isExpanded: Boolean,
    private val isOpenInWebAppEnabled: Boolean,
    private val isHierarchyGisFeatureFlow: Boolean,
    private val category: ExpandableListCategoryItem,
    private val onUiEvent: (ExpandableListUIEvent) -> Unit,
    private val categoryIndex: Int,
    private val scope: CoroutineScope,
    private val localUriHandler: UriHandler
) {

    /**
     * Renders a sub-category item in the expandable list.
     *
     * All action handlers are memoized via remember() to prevent
     * recreation on every recomposition.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Unchecked cast: the caller must pass only positions that hold an
        // ExpandableListSubCategoryItem, otherwise this throws ClassCastException.
        val subCategoryItem = items[index] as ExpandableListSubCategoryItem

        // Memoized action handlers - only recreate when their dependencies change
        // This prevents creating new lambda instances on every recomposition
        val onCheckedChange = remember(subCategoryItem, category, index, onUiEvent, categoryIndex) {
            // The index parameter is the item's position in items, while categoryIndex is the
            // category index. Both are keys, so the action is rebuilt when either shifts.
            ExpandableListSubCategoryCheckBoxLambda(subCategoryItem, category, index, onUiEvent, categoryIndex)
        }
        val onDetails = remember(onUiEvent, category, subCategoryItem) {
            ExpandableListSubCategoryDetailsLambda(onUiEvent, category, subCategoryItem)
        }
        val onLocate = remember(onUiEvent, category, subCategoryItem, scope) {
            // Scope is a key too, because this action keeps it for its suspending work.
            ExpandableListSubCategoryLocateLambda(onUiEvent, category, subCategoryItem, scope)
        }
        val onOpenInWebApp = remember(onUiEvent, category, subCategoryItem, localUriHandler) {
            ExpandableListSubCategoryOpenInWebAppLambda(onUiEvent, category, subCategoryItem, localUriHandler)
        }
        val onDrillDown = remember(onUiEvent, category, subCategoryItem) {
            ExpandableListSubCategoryDrillDownLambda(onUiEvent, category, subCategoryItem)
        }
        val onMoreActionHierarchy = remember(onUiEvent, isOpenInWebAppEnabled, category, subCategoryItem) {
            // isOpenInWebAppEnabled is a key, so toggling it replaces the handler rather than
            // keeping one built with the old value.
            ExpandableListMoreActionHierarchyLambda(onUiEvent, isOpenInWebAppEnabled, category, subCategoryItem)
        }

        // isChecked is read from the item, so a new checked state appears only once items supplies
        // an updated sub-category item.
        SubCategoryViewNew(
            subCategory = subCategoryItem,
            isExpanded = isExpanded,
            isOpenInWebAppEnabled = isOpenInWebAppEnabled,
            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
            isSubCategoryChecked = subCategoryItem.isChecked,
            onCheckedChange = onCheckedChange,
            onSubCategoryItemClicked = onDetails,
            onSubCategoryLocateClicked = onLocate,
            onSubCategoryOpenInWebAppClicked = onOpenInWebApp,
            onSubCategoryItemDrillDownClicked = onDrillDown,
            onHierarchyMoreActionClicked = onMoreActionHierarchy
        )
    }
}
