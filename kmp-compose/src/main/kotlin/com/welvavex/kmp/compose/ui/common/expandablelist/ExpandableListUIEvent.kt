package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.ui.platform.UriHandler
import kotlinx.coroutines.CoroutineScope

/**
 * **ExpandableListUIEvent** holds the different events that an [com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListView]
 * will emit to it's viewmodel
 */
sealed class ExpandableListUIEvent {

    /**
     * CategoryClickEvent state is used to expand and collapse category
     *
     * @property [newCategoryListState] New Categories List state to be updated.
     */
    class CategoryClickEvent(val newCategoryListState: List<String>) : ExpandableListUIEvent()

    /**
     * CategoryCheckBoxClickEvent state is used when category checkbox is interacted, and this state is updated based
     * on the interacted category check box
     *
     * @property [categoryIndex] Category index that holds the positions.
     * @property [category] New Expandable list category item
     */
    class CategoryCheckBoxClickEvent(
        val categoryIndex: Int,
        val category: ExpandableListCategoryItem) : ExpandableListUIEvent()

    /**
     * SubCategoryCheckBoxClickEvent state is used when subcategory checkbox is interacted, and this state is updated based
     * on the interacted subcategory check box
     *
     * @property [categoryIndex] Category index that holds the positions.
     * @property [category] New Expandable list category item
     * @property [subCategory] Selected Subcategory item.
     */
    class SubCategoryCheckBoxClickEvent(
        val categoryIndex: Int,
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem) : ExpandableListUIEvent()

    /**
     * SubCategoryDetailsClickEvent state is used to return selected subcategory item back to the app.
     *
     * @property [category] New selected Expandable list category item
     * @property [subCategory] New selected Subcategory item.
     */
    class SubCategoryDetailsClickEvent(
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem) : ExpandableListUIEvent()

    /**
     * SubCategoryOpenInWebAppClickEvent state is used to hyperlink the subcategory feature in WebApp
     *
     * @property [category] New selected Expandable list category item
     * @property [subCategory] New selected Subcategory item.
     * @property [localUriHandler] LocalUriHandler.current object to hyper link url.
     */
    class SubCategoryOpenInWebAppClickEvent(
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem,
        val localUriHandler: UriHandler): ExpandableListUIEvent()

    /**
     * SubCategoryLocateClickEvent state is used to return the subcategory features to be located in the map.
     *
     * @property [category] New selected Expandable list category item
     * @property [subCategory] New selected Subcategory item.
     * @property [scope] Coroutine scope.
     */
    class SubCategoryLocateClickEvent(
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem,
        val scope: CoroutineScope) : ExpandableListUIEvent()

    /**
     * SubCategoryDrillDownClickEvent state is used to show the subcategory list that has sub items.
     *
     * @property [category] New selected Expandable list category item
     * @property [subCategory] New selected Subcategory item.
     */
    class SubCategoryDrillDownClickEvent(
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem) : ExpandableListUIEvent()

    /**
     * MoreActionHierarchyClickEvent state is used to return more action items when more menu dropdown in a subcategory is clicked
     *
     * @property [isOpenInWebAppEnabled] set true for open in WebApp menu item to be visible.
     * @property [category] New selected Expandable list category item
     * @property [subCategory] New selected Subcategory item.
     */
    class MoreActionHierarchyClickEvent(
        val isOpenInWebAppEnabled: Boolean,
        val category: ExpandableListCategoryItem,
        val subCategory: ExpandableListSubCategoryItem) : ExpandableListUIEvent()

    /**
     * Will be fired when the ExpandableListView is first composed
     *
     * @property [scope] Coroutine scope.
     */
    class InitRelatedFeatureSearch(val scope: CoroutineScope) : ExpandableListUIEvent()
}
