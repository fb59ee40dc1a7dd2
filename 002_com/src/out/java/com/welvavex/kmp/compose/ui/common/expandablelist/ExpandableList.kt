/*
 * Renders a scrolling two-level list of categories and their sub-categories, with a checkbox, name
 * lines, an optional drill-down button and an optional more-actions bottom sheet on each
 * sub-category row. ExpandableList reads the categories and the names of expanded categories from
 * ExpandableListUIState. It emits one header item per category and, only for expanded categories,
 * one item per sub-category. User intents go back to the owner through onUiEvent, and the row
 * callbacks of SubCategoryViewNew are supplied by its caller. SubCategoryViewNew keeps its own
 * sheet visibility flag and sheet state.
 */
package com.welvavex.kmp.compose.ui.common.expandablelist

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ModalBottomSheet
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
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch

/**
 * Builds the lazy list from uiState and, whenever the search inputs change, asks the owner through
 * InitRelatedFeatureSearch to start the related-feature search. Expansion is keyed by
 * categoryName, so two categories with the same name expand and collapse together.
 */
@Composable
fun ExpandableList(
    modifier: Modifier = Modifier,
    uiState: ExpandableListUIState,
    searchText: String = "",
    relatedFeatureSearchCompleted: Boolean = true,
    onUiEvent: (ExpandableListUIEvent) -> Unit = {},
    isHierarchyGisFeatureFlow: Boolean = false,
    searchCompositeKey: String = "",
) {
    val expandedCategoryList = uiState.expandedCategoryList
    // The category list is read through a State that always holds the newest list passed in
    // uiState, while the expanded names are read straight from uiState on each recomposition.
    val categoryItems by rememberUpdatedState(newValue = uiState.expandableListData.categoryItems)
    val isOpenInWebAppEnabled = uiState.isOpenInWebAppEnabled
    val localUriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()

    Column {
        // relatedFeatureSearchCompleted defaults to true, so the progress bar only appears when
        // the caller reports a search still running.
        if (!relatedFeatureSearchCompleted) {
            ProgressIndicator()
        }
        val scrollState = rememberLazyListState()
        // The 88 dp bottom padding lets the last rows scroll above the bottom 88 dp of the
        // viewport, and rows are spaced 4 dp apart.
        LazyListScrollable(
            modifier = modifier,
            scrollState = scrollState,
            contentPadding = PaddingValues(top = 4.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Each category adds one header item plus, if expanded, one item per sub-category. For
            // example, A expanded with 3 sub-categories and B collapsed with 2 gives 1 + 3 + 1 = 5
            // lazy items.
            categoryItems.forEachIndexed { categoryIndex, categoryItem ->
                val isCategoryExpanded = expandedCategoryList.contains(categoryItem.categoryName)

                item {
                    expandableListCategoryItemContent(
                        categoryItem,
                        isCategoryExpanded,
                        onUiEvent,
                        categoryIndex,
                        expandedCategoryList
                    )
                }
                // Sub-category rows are only added for an expanded category.
                if (isCategoryExpanded) {
                    // subCategoryIndex restarts at 0 for each category, so a row is identified by
                    // the pair of categoryIndex and subCategoryIndex.
                    val subCategoryItems = categoryItem.subCategoryItems.toPersistentList()

                    itemsIndexed(subCategoryItems) { subCategoryIndex, subCategoryItem ->
                        subCategoryItemContent(
                            subCategoryIndex,
                            subCategoryItem,
                            isCategoryExpanded,
                            isOpenInWebAppEnabled,
                            isHierarchyGisFeatureFlow,
                            categoryItem,
                            onUiEvent,
                            categoryIndex,
                            scope,
                            localUriHandler
                        )
                    }
                }
            }

        }
    }

    // An empty searchCompositeKey is replaced by Unit, a constant key, so the effect then restarts
    // only when searchText changes. The effect's own CoroutineScope is passed in the event, and
    // work launched in it is cancelled when a key changes or the list leaves composition.
    LaunchedEffect(searchCompositeKey.ifEmpty { Unit }, searchText) {
        onUiEvent(ExpandableListUIEvent.InitRelatedFeatureSearch(this))
    }
}

/**
 * Without a progress value the bar is indeterminate and spans the full width above the list.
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
 * Draws one sub-category row followed by a divider, or nothing at all when isExpanded is false.
 * Checkbox, name and button clicks are forwarded to the callbacks, and the sheet options are
 * mapped to them by name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubCategoryViewNew(
    subCategory: ExpandableListSubCategoryItem,
    isExpanded: Boolean,
    isOpenInWebAppEnabled: Boolean,
    isHierarchyGisFeatureFlow: Boolean,
    isSubCategoryChecked: Boolean,
    onCheckedChange: (isChecked: Boolean) -> Unit,
    onSubCategoryItemClicked: () -> Unit,
    onSubCategoryLocateClicked: () -> Unit,
    onSubCategoryOpenInWebAppClicked: () -> Unit,
    onSubCategoryItemDrillDownClicked: () -> Unit,
    onHierarchyMoreActionClicked: () -> Unit,
) {
    val showActionPopup = remember {
        mutableStateOf(false)
    }
    // With partial expansion skipped, the sheet opens straight to its fully expanded height.
    val moreActionsSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The visibility flag is saveable, so an open sheet is composed again after the saved state is
    // restored.
    var showMoreActionsSheet by rememberSaveable {
        mutableStateOf(false)
    }
    val scope = rememberCoroutineScope()

    // GISFEATURE and CHILDDOMAINITEM rows get the GIS asset action list, and every other feature
    // type gets the activities list. Both lists depend on isOpenInWebAppEnabled and are looked up
    // again on each recomposition.
    val moreActions = if (subCategory.featureType == FeatureType.GISFEATURE
        || subCategory.featureType == FeatureType.CHILDDOMAINITEM){
        QuickActionConfigUtil.getGisAssetQuickActionConfig(isOpenInWebAppEnabled).listActions
    }else{
        QuickActionConfigUtil.getActivitiesQuickActionConfig(isOpenInWebAppEnabled).listActions
    }

    if (isExpanded) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, top = 5.dp, end = 12.dp, bottom = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                SubCategoryCheckBox(
                    subCategoryItem = subCategory,
                    subCategoryCheckedState = isSubCategoryChecked,
                    onSubCategoryCheckBoxClicked = onCheckedChange
                )
                SubCategoryDetails(subCategory, onSubCategoryItemClicked)
                if (subCategory.showDrillDown) {
                    RoundedImageButton(
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .kmpTestTag("subCategoryDrillDownIcon"),
                        image = painterResource(SharedRes.images.ic_map_hierarchy),
                        buttonSize = 32.dp,
                        imageRes = stringResource(SharedRes.strings.hierarchy),
                        onClick = { onSubCategoryItemDrillDownClicked() }
                    )
                }
                // The more-actions button is shown only when canViewOnMap is true. In the
                // hierarchy GIS flow the click goes to the caller and the local sheet is never
                // opened.
                if (subCategory.canViewOnMap) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("subCategoryLocateIcon"),
                        image = painterResource(SharedRes.images.ic_more_vertical),
                        buttonSize = 32.dp,
                        imageRes = stringResource(SharedRes.strings.more_actions),
                        onClick = {
                            if (isHierarchyGisFeatureFlow) {
                                onHierarchyMoreActionClicked()
                            } else {
                                // The flag is set first so the ModalBottomSheet is composed, and
                                // then show() animates it open.
                                scope.launch {
                                    showMoreActionsSheet = true
                                    moreActionsSheetState.show()
                                }
                            }
                        }
                    ) {}

                    // The sheet exists in composition only while the flag is true.
                    if (showMoreActionsSheet) {
                        // hide() suspends until the closing animation ends, and only then is the
                        // flag cleared. Clearing it first would remove the sheet from composition
                        // before it animates out.
                        val onClose = {
                            scope.launch {
                                moreActionsSheetState.hide()
                                showMoreActionsSheet = false
                            }
                        }

                        // Options are matched by their string name. Both detail options open the
                        // item, unknown names are only logged, and every selection, unknown ones
                        // included, closes the sheet afterwards.
                        val onOptionsSelected = { optionName: String ->
                            when (optionName) {
                                "VIEW_ASSET_DETAILS" -> {
                                    onSubCategoryItemClicked()
                                }

                                "VIEW_ACTIVITIES_DETAILS" -> {
                                    onSubCategoryItemClicked()
                                }

                                "OPEN_IN_WEB_APP" -> {
                                    onSubCategoryOpenInWebAppClicked()
                                }

                                "ZOOM_TO_LOCATION" -> {
                                    onSubCategoryLocateClicked()
                                }

                                else -> {
                                    info("Action not handled: $optionName")
                                }
                            }
                            onClose()
                        }

                        MoreActionsSheet(
                            sheetState = moreActionsSheetState,
                            moreActions = moreActions,
                            onOptionsSelected = { onOptionsSelected(it) },
                            onClose = { onClose() }
                        )
                    }
                }

            }
            divider()

        }
    }
}

/**
 * Shows the action list in a modal sheet whose drag handle carries a title and a close button.
 * Swipe or scrim dismissal and the close button all go through the same onClose. The zero window
 * insets stop the sheet from adding system-bar padding to its content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    moreActions: List<QuickActionItem>,
    onOptionsSelected: (String) -> Unit,
    onClose: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = { onClose() },
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = SharedRes.strings.more_actions.text(),
                showCloseButton = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) }
    ) {
        LazyColumn(
            modifier = Modifier.background(color = ModusTheme.colors.surface),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Each action becomes its own lazy item, which gets the action and the selection
            // callback.
            moreActions.forEach { action ->
                item {
                    moreActionItem(
                        action,
                        onOptionsSelected,
                    )
                }
            }
        }
    }
}

/**
 * Picks the checkbox opacity from two flags: selectable rows are fully opaque. Rows that are not
 * selectable but allow viewing details are dimmed to 0.36. Rows that allow neither get 0.0.
 */
@Composable
private fun SubCategoryCheckBox(
    subCategoryItem: ExpandableListSubCategoryItem,
    subCategoryCheckedState: Boolean,
    onSubCategoryCheckBoxClicked: (isChecked: Boolean) -> Unit
) {
    //set the alpha to the checkbox if the item is not enabled to select
    val alpha = if (!subCategoryItem.allowSelect && subCategoryItem.canViewDetails)
        0.36f
    else if (!subCategoryItem.allowSelect && !subCategoryItem.canViewDetails) {
        // At zero alpha the checkbox is invisible and disabled but still takes its layout width,
        // so the name column starts at the same position as on other rows.
        0.0f
    } else {
        1.0f
    }
    ModusCheckbox(
        modifier = Modifier
            .wrapContentSize()
            .alpha(alpha),
        enabled = subCategoryItem.allowSelect,
        text = null,
        checked = subCategoryCheckedState,
        onCheckedChange = { onSubCategoryCheckBoxClicked(it) },
        assignTestTag = "subCategoryCheckBox"
    )

}

/**
 * The details column takes all row width left after the checkbox and buttons, and the whole column
 * is clickable. Each line is limited to one line with an ellipsis, and a null name or second line
 * shows as empty text.
 */
@Composable
private fun RowScope.SubCategoryDetails(
    subCategoryItem: ExpandableListSubCategoryItem,
    onSubCategoryItemClicked: () -> Unit
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(start = 5.dp)
            .clickable {
                onSubCategoryItemClicked.invoke()
            }
    ) {
        Text(
            modifier = Modifier.padding(end = 5.dp),
            text = subCategoryItem.subCategoryName.orEmpty(),
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )

        Text(
            modifier = Modifier.padding(end = 5.dp),
            text = subCategoryItem.subCategoryLine2.orEmpty(),
            style = ModusTheme.typography.body1,
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Draws the thin separator under each expanded sub-category row over the theme background colour.
 */
@Composable
private fun divider() {
    Divider(
        modifier = Modifier.background(color = ModusTheme.colors.background)
    )
}
