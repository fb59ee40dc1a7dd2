/*
 * Renders a collapsible list of categories, each with rows of sub-categories, and reports every
 * user action through ExpandableListUIEvent instead of changing any state itself. ExpandableList
 * reads the expanded category names and the category items from the UI state. It emits one
 * accordion item per category and, for an expanded category, one lazy item per sub-category, each
 * drawn by SubCategoryViewNew. A sub-category row holds a checkbox, up to three text lines, an
 * optional drill-down button and a more-actions button that opens a bottom sheet of quick actions.
 * Check and expand handlers build updated copies and pass them back through onUiEvent, so the list
 * changes only after the caller updates uiState.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.util.QuickActionConfigUtil
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ModusAccordionWithCheckBox
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.utils.ResponsiveBottomSheetDialog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch

/**
 * Lays out the optional progress bar above the scrollable list, then starts the related-feature
 * search once per change of search key or text.
 */
@Composable
fun ExpandableList(
    modifier: Modifier = Modifier,
    uiState: ExpandableListUIState,
    searchText: String? = "",
    relatedFeatureSearchCompleted: Boolean = true,
    onUiEvent: (ExpandableListUIEvent) -> Unit = {},
    isHierarchyGisFeatureFlow: Boolean = false,
    searchCompositeKey: String = ""
) {
    val expandedCategoryList = uiState.expandedCategoryList
    // The delegated State is refreshed on every recomposition, so the lazy content lambda reads
    // the latest category list rather than the one captured when it was first built.
    val expandableCategoryItems by rememberUpdatedState(newValue = uiState.expandableListData.categoryItems)
    val isOpenInWebAppEnabled = uiState.isOpenInWebAppEnabled
    val uriHandler = LocalUriHandler.current
    val newCoroutineScope = rememberCoroutineScope()
    Column {
        // The bar stays above the list for as long as the caller reports the related-feature
        // search as unfinished.
        if (!relatedFeatureSearchCompleted) {
            ProgressIndicator()
        }
        LazyListScrollable(
            modifier = modifier,
            rememberLazyListState(),
            contentPadding = PaddingValues(top = 4.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // index is the category's position in categoryItems and goes into the check events
            // with the updated copy. Expansion is tested by categoryName membership, so categories
            // that share a name expand and collapse together.
            expandableCategoryItems.forEachIndexed { index, category ->

                val isExpandedCategory = expandedCategoryList.contains(category.categoryName)
                item {
                    // Checking a category checks only those sub-categories that allow selection,
                    // and unchecking clears them all. For example, sub-categories with allowSelect
                    // [true, false] become checked [true, false] when the category is checked.
                    ModusAccordionWithCheckBox(
                        text = category.categoryName,
                        contentDescription = "${category.categoryName} Accordion",
                        expanded = isExpandedCategory,
                        isCheckEnabled = category.allowSelect,
                        isChecked = category.isChecked,
                        onSelectedChanged = { isChecked ->
                            val updatedSubCategoryItems = category.subCategoryItems.map { subCategory ->
                                subCategory.copy(isSubCategoryChecked = isChecked && subCategory.allowSelect)
                            }.toPersistentList()
                            onUiEvent(
                                ExpandableListUIEvent.CategoryCheckBoxClickEvent(
                                    index,
                                    category.copy(isChecked = isChecked, subCategoryItems = updatedSubCategoryItems)
                                )
                            )
                        },
                        onExpandedChanged = {
                            val expandedCategories = expandedCategoryList.toMutableList()
                            if (expandedCategories.contains(category.categoryName)) {
                                // Removing the name collapses the category. The new list goes out
                                // in CategoryClickEvent and shows only once the caller stores it
                                // in uiState.
                                expandedCategories.remove(category.categoryName)
                            } else {
                                // A category with a null name is never added, so the expand
                                // handler cannot expand it.
                                category.categoryName?.let {
                                    expandedCategories.add(it)
                                }
                            }
                            onUiEvent(
                                ExpandableListUIEvent.CategoryClickEvent(
                                    expandedCategoryList
                                        = expandedCategories
                                )
                            )
                        }
                    )
                    // The divider sits in the same lazy item as the header, so both scroll and
                    // recycle as one unit.
                    divider()
                }


                // Add subcategory items if category is expanded
                if (isExpandedCategory) {

                    val subodinatePanelItems = category.subCategoryItems.toPersistentList()
                    // Each sub-category becomes its own lazy item, so long categories compose only
                    // the rows on screen.
                    itemsIndexed(subodinatePanelItems) { _, subCategoryItem ->
                        SubCategoryViewNew(
                            subCategory = subCategoryItem,
                            isExpanded = isExpandedCategory, onSubCategoryItemClicked = {
                                onUiEvent(
                                    ExpandableListUIEvent.SubCategoryClickEvent(
                                        index,
                                        category,
                                        subCategoryItem
                                    )
                                )
                            },
                            onSubCategoryLocateClicked = {
                                onUiEvent(
                                    ExpandableListUIEvent.SubCategoryLocateClickEvent(
                                        subCategoryItem
                                    )
                                )
                            },
                            onSubCategoryOpenInWebAppClicked = {
                                subCategoryItem.subCategoryLine2?.let { uriHandler.openUri(it) }
                            },
                            onSubCategoryItemDrillDownClicked = {
                                onUiEvent(
                                    ExpandableListUIEvent.SubCategoryDrillDownClickEvent(
                                        subCategoryItem
                                    )
                                )
                            },
                            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                            onHierarchyMoreActionClicked = {
                                onUiEvent(
                                    ExpandableListUIEvent.SubCategoryLocateClickEvent(
                                        subCategoryItem
                                    )
                                )
                            },
                            onCheckedChange = { isChecked ->
                                val updatedSubCategoryItems = category.subCategoryItems.map { subCategory ->
                                    val isSubCategoryChecked = if (subCategory.subCategoryName == subCategoryItem.subCategoryName) isChecked else false
                                    // Sub-categories in one category act as a single choice: only
                                    // rows whose name matches the clicked row take the new value,
                                    // and all others are cleared. The category's isChecked follows
                                    // that value. For rows A, B and C checked [true, false,
                                    // false], checking C gives [false, false, true] with the
                                    // category checked. Unchecking C then gives all false with the
                                    // category unchecked.
                                    subCategory.copy(isSubCategoryChecked = isSubCategoryChecked)
                                }.toPersistentList()
                                onUiEvent(
                                    ExpandableListUIEvent.CategoryCheckBoxClickEvent(
                                        index,
                                        category.copy(isChecked = isChecked, subCategoryItems = updatedSubCategoryItems)
                                    )
                                )
                            },
                            isOpenInWebAppEnabled = isOpenInWebAppEnabled,
                            isSubCategoryChecked = subCategoryItem.isSubCategoryChecked
                        )
                    }
                }
            }
        }
    }
    // An empty composite key falls back to Unit, so the search restarts only on search text changes
    LaunchedEffect(searchCompositeKey.ifEmpty { Unit }, searchText) {
        // The effect's own CoroutineScope is handed over, so work launched in it is cancelled when
        // a key changes or the list leaves composition.
        onUiEvent(ExpandableListUIEvent.InitRelatedFeatureSearch(this))
    }
}

/**
 * Divider drawn on the theme background colour, used under category headers and sub-category rows.
 */
@Composable
private fun divider() {
    Divider(
        modifier = Modifier.background(ModusTheme.colors.background)
    )
}

/**
 * No progress value is passed, so the bar runs as an indeterminate animation in the theme's
 * primary colours.
 */
@Composable
fun ProgressIndicator() {
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth(),
        color = ModusTheme.colors.primary,
        trackColor = ModusTheme.colors.surfaceVariant
    )
}

/**
 * Draws one sub-category row and owns the local sheet state for its more-actions menu. All other
 * actions are forwarded to the callbacks supplied by the parent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubCategoryViewNew(
    subCategory: ExpandableListSubCategoryItem,
    isExpanded: Boolean,
    isOpenInWebAppEnabled: Boolean,
    isHierarchyGisFeatureFlow: Boolean,
    isSubCategoryChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onSubCategoryItemClicked: () -> Unit,
    onSubCategoryLocateClicked: () -> Unit,
    onSubCategoryOpenInWebAppClicked: () -> Unit,
    onSubCategoryItemDrillDownClicked: () -> Unit,
    onHierarchyMoreActionClicked: () -> Unit
) {


    val showUnsavedRecordsPopup = remember { mutableStateOf(false) }
    // Skipping the partially expanded state makes the sheet go straight from hidden to fully open.
    val bottomSheetState =  rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The flag is saveable, so an open more-actions sheet is shown again after the UI is
    // recreated.
    var showMoreActionDialog by rememberSaveable { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // GIS features and child domain items get the GIS asset quick actions, while every other
    // feature type gets the activities actions. Both lists depend on whether opening in the web
    // app is enabled.
    val moreActionItems =
            if (subCategory.featureType == FeatureType.GISFEATURE || subCategory.featureType == FeatureType.CHILDDOMAINITEM) {
                    QuickActionConfigUtil.getGisAssetQuickActionConfig(isOpenInWebAppEnabled).listActions
            } else QuickActionConfigUtil.getActivitiesQuickActionConfig(isOpenInWebAppEnabled).listActions

    // When isExpanded is false the row renders nothing at all.
    if (isExpanded) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, top = 5.dp, end = 12.dp, bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox, details, drill-down and more-actions controls are laid out left to
                // right. The details column takes the remaining width between them.
                SubCategoryCheckBox(
                        subCategory = subCategory,
                        subCategoryCheckedState = isSubCategoryChecked,
                        onCheckedChange = onCheckedChange
                )
                SubCategoryDetails(
                    subCategoryItem = subCategory,
                    onSubCategoryItemClicked = onSubCategoryItemClicked
                )
                // The drill-down button is shown only when the item allows drill-down, and
                // clicking it forwards straight to the parent.
                if (subCategory.showDrillDown) {
                    RoundedImageButton(
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .kmpTestTag("subCategoryDrillDownIcon"),
                        imageResource = painterResource(SharedRes.images.ic_map_hierarchy),
                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                        imageSize = 32.dp,
                        onItemClicked = { onSubCategoryItemDrillDownClicked() }
                    )
                }
                // The more-actions button appears only for items that can be viewed on the map. In
                // the hierarchy flow it skips the sheet and calls onHierarchyMoreActionClicked
                // instead.
                if (subCategory.canViewOnMap) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("subCategoryLocateIcon"),
                        imageResource = painterResource(SharedRes.images.ic_more_vertical),
                        contentDescription = stringResource(SharedRes.strings.more_actions),
                        imageSize = 32.dp,
                        onItemClicked = {
                            if (isHierarchyGisFeatureFlow) onHierarchyMoreActionClicked()
                            else coroutineScope.launch {
                                // Setting the flag brings MoreActionsSheet into composition, and
                                // show() then expands the sheet state.
                                showMoreActionDialog = true
                                bottomSheetState.show()
                            }
                        }
                    )
                    if (showMoreActionDialog) {
                        val onClose = {
                            coroutineScope.launch {
                                // hide() suspends until the sheet has animated out. Only then is
                                // the flag cleared, so the sheet is removed from composition after
                                // it closes.
                                bottomSheetState.hide()
                                showMoreActionDialog = false
                            }
                        }
                        // Known action names are routed to the matching callbacks, and unknown
                        // names are only logged. Whatever the action, the sheet is closed
                        // afterwards.
                        val onItemClick = { actionName: String ->
                            when (actionName) {
                                "OPEN_IN_WEB_APP" -> {
                                    onSubCategoryOpenInWebAppClicked.invoke()
                                }

                                "VIEW_ASSET_DETAILS",
                                "VIEW_ACTIVITIES_DETAILS" -> {
                                    onSubCategoryItemClicked.invoke()
                                }

                                "ZOOM_TO_LOCATION" -> {
                                    onSubCategoryLocateClicked.invoke()
                                }

                                else -> {
                                    info("Action not handled: $actionName")
                                }
                            }
                            onClose()
                        }
                        // The sheet is composed only while showMoreActionDialog is true and shares
                        // bottomSheetState with the show and hide calls above.
                        MoreActionsSheet(
                                bottomSheetState = bottomSheetState,
                                moreActionItems = moreActionItems,
                            onItemClick = { onItemClick(it) },
                            onDismissRequest = { onClose() }
                        )
                    }
                }
            }
            divider()
        }
    }
}

/**
 * Shows the quick actions as a list inside a responsive bottom sheet and reports the chosen
 * action's name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MoreActionsSheet(
    bottomSheetState: SheetState,
    moreActionItems: List<QuickActionItem>,
    onItemClick: (actionName: String) -> Unit,
    onDismissRequest: () -> Unit
) {
    // The dialog flag is always true here, because visibility is decided by whether the caller
    // composes this function at all.
    ResponsiveBottomSheetDialog(
        showBottomSheetDialog = true,
        bottomSheetState = bottomSheetState,
        title = text(SharedRes.strings.more_actions),
        onDismissRequest = { onDismissRequest() }
    ) {
        LazyColumn(
            modifier = Modifier.background(
                ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            moreActionItems.forEach { action ->
                item {
                    // The details are looked up by the action's label. A missing entry leaves no
                    // icon, and the click then sends the string "null", which the caller's else
                    // branch logs.
                    val actionDetails = actionButtonDetailsMap[action.action]
                    CommonListItemView(
                        text = action.action,
                        icon = actionDetails?.imageResource,
                        onItemClicked = {
                            onItemClick(actionDetails?.item?.name.toString())
                        }
                    )
                }
            }
        }
    }
}

/**
 * Text block of a sub-category row. Its full area is clickable and triggers the same item-click
 * callback as the "view details" actions in the sheet.
 */
@Composable
private fun RowScope.SubCategoryDetails(
    subCategoryItem: ExpandableListSubCategoryItem,
    onSubCategoryItemClicked: () -> Unit,
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(start = 5.dp)
            .clickable(
                onClick = { onSubCategoryItemClicked() }
            )
    ) {
        // Each of the three lines is drawn only when it is non-null and non-empty, and is cut to
        // one ellipsized line.
        subCategoryItem.subCategoryName.takeUnless { it.isNullOrEmpty() }?.run {
            Text(
                modifier = Modifier.padding(end = 5.dp),
                text = this,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // This second line is also the value the parent passes to openUri for the open-in-web-app
        // action.
        subCategoryItem.subCategoryLine2.takeUnless { it.isNullOrEmpty() }?.run {
            Text(
                modifier = Modifier.padding(end = 5.dp),
                text = this,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        subCategoryItem.subCategoryLine3.takeUnless { it.isNullOrEmpty() }?.run {
            Text(
                modifier = Modifier.padding(end = 5.dp),
                text = this,
                style = ModusTheme.typography.body1,
                color = ModusTheme.colors.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Checkbox whose visibility shows selectability. Clicks are reported through
 * onCheckedChangeClicked rather than through onCheckedChange.
 */
@Composable
private fun SubCategoryCheckBox(
    subCategory: ExpandableListSubCategoryItem,
    subCategoryCheckedState: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    ModusCheckbox(
        modifier = Modifier.wrapContentSize().alpha(
            when {
                subCategory.allowSelect -> 1f
                else -> {
                    when {
                        subCategory.canViewDetails -> 0.36f
                        else -> 0f
                    }
                }
            }
        ),
        enabled = subCategory.allowSelect,
        onCheckedChange = null,
        contentDescription = "subCategoryCheckBox",
        isCheckBoxChecked = subCategoryCheckedState,
        onCheckedChangeClicked = { isChecked ->
            onCheckedChange(isChecked)
        }
    )
}
