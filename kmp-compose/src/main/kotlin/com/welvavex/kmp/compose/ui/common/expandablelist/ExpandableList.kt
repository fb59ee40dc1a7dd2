/*
 * Renders a scrollable list of categories, each an accordion header with an optional checkbox,
 * whose sub-item rows appear only while the category name is in the expanded list. The composable
 * keeps no list state of its own. Checking, expanding and starting a related-feature search are
 * all reported through onUiEvent, and the caller passes a new uiState back in. Each sub-item row
 * shows a checkbox, two text lines and optional drill-down and more-actions buttons. The
 * more-actions button either calls back for hierarchy flows or opens a modal bottom sheet, driven
 * by a local flag plus a sheet state that must change in a set order.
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
import com.welvavex.kmp.compose.modus.ModusAccordionWithCheckBox
import com.welvavex.kmp.compose.modus.ModusCheckbox
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.CommonListItemView
import com.welvavex.kmp.compose.ui.common.RoundedImageButton
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.compose.ui.content.module.ui.actionButtonDetailsMap
import com.welvavex.kmp.compose.ui.modalBottomSheetWindowInsetsHack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.launch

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
    // Extract stable values once at the top
    val expandedCategoryList = uiState.expandedCategoryList
    // rememberUpdatedState lets the lazy list builder read the newest categories from uiState on
    // each recomposition, while the other values are plain snapshots of this recomposition.
    val categoryItems by rememberUpdatedState(uiState.expandableListData.categoryItems)
    val isOpenInWebAppEnabled = uiState.isOpenInWebAppEnabled
    // LocalUriHandler can only be read during composition, so it is captured here and handed to
    // the sub-item content builder together with the coroutine scope.
    val localUriHandler = LocalUriHandler.current
    val coroutineScope = rememberCoroutineScope()

    Column {
        // While the related-feature search has not completed, an indeterminate bar sits above the
        // list and the list itself stays visible.
        if (!relatedFeatureSearchCompleted) {
            ProgressIndicator()
        }
        LazyListScrollable(
            modifier = modifier,
            state = rememberLazyListState(),
            contentPadding = PaddingValues(top = 4.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The category index travels with the check event so the caller can replace the
            // category at that position.
            categoryItems.forEachIndexed { index, category ->
                val isCategoryExpanded = expandedCategoryList.contains(category.categoryName)
                // The header and its divider form one lazy item, so they always scroll together.
                item {
                    ModusAccordionWithCheckBox(
                        mainTitle = category.categoryName,
                        testTagKey = category.categoryName + " Accordion",
                        logo = null,
                        isExpanded = isCategoryExpanded,
                        showSelectableIcon = category.allowSelect,
                        isCategoryChecked = category.isChecked,
                        updateCheckedChange = { isChecked ->
                            val updated = category.copy(
                                isChecked = isChecked,
                                subCategoryItems = category.subCategoryItems.map {
                                    // A sub-item is checked only when the parent is checked and
                                    // the sub-item allows selection. For example, checking a
                                    // parent whose sub-items have allowSelect true and false gives
                                    // true and false. Unchecking the parent clears them all.
                                    it.copy(isChecked = isChecked && it.allowSelect)
                                }.toPersistentList()
                            )
                            onUiEvent(
                                ExpandableListUIEvent.CategoryCheckBoxClickEvent(
                                    index,
                                    updated
                                )
                            )
                        },
                        updateExpandedEvent = {
                            val current = category.categoryName
                            val expanded = expandedCategoryList.toMutableList()
                            if (current in expanded) {
                                // Toggling rebuilds the list from a copy and never edits the shown
                                // state directly. For example, ["A","B"] with "A" tapped becomes
                                // ["B"], and tapping "C" gives ["A","B","C"].
                                expanded.remove(current)
                            } else {
                                // A null category name is never added, so such a category cannot
                                // be expanded this way.
                                current?.let { expanded.add(it) }
                            }
                            onUiEvent(ExpandableListUIEvent.CategoryClickEvent(expanded))
                        }
                    )
                    divider()
                }

                // A collapsed category contributes only its header item, so no sub-item content is
                // composed for it.
                if (isCategoryExpanded) {
                    val subCategoryList = category.subCategoryItems.toPersistentList()
                    // The item count and the list given to the content builder come from the same
                    // persistent copy, so they describe the same snapshot.
                    items(
                        count = subCategoryList.size,
                        itemContent = subCategoryContent(
                            subCategoryList,
                            isCategoryExpanded,
                            isOpenInWebAppEnabled,
                            isHierarchyGisFeatureFlow,
                            category,
                            onUiEvent,
                            index,
                            coroutineScope,
                            localUriHandler
                        )
                    )
                }
            }
        }
    }

    // An empty composite key falls back to Unit, so only the search text restarts the effect
    LaunchedEffect(key1 = searchCompositeKey.ifEmpty { Unit }, key2 = searchText) {
        // The effect's own coroutine scope is handed over, and Compose cancels it when either key
        // changes or the list leaves composition. Any work launched in it therefore stops with a
        // new search.
        onUiEvent(ExpandableListUIEvent.InitRelatedFeatureSearch(this))
    }
}

@Composable
fun ProgressIndicator() {
    // Leaving out a progress value makes the bar indeterminate, and it spans the full width.
    LinearProgressIndicator(
        modifier = Modifier.fillMaxWidth(),
        color = ModusTheme.colors.primary,
        trackColor = ModusTheme.colors.surfaceVariant
    )
}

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
    val isVisible = remember { mutableStateOf(false) }
    // Skipping the partially expanded state makes show() open the sheet fully in one step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // rememberSaveable keeps the open sheet across configuration changes, unlike the sheet state
    // itself.
    var showMoreActionsSheet by rememberSaveable { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // GIS features and child domain items get the GIS asset action set, and every other feature
    // type gets the activities set. Both sets depend on whether opening in the web app is enabled.
    val moreActions =
        if (subCategory.featureType == FeatureType.GISFEATURE ||
            subCategory.featureType == FeatureType.CHILDDOMAINITEM) {
            QuickActionConfigUtil.getGisAssetQuickActionConfig(
                isOpenInWebAppEnabled
            ).listActions
        } else {
            QuickActionConfigUtil.getActivitiesQuickActionConfig(
                isOpenInWebAppEnabled
            ).listActions
        }

    // A collapsed row emits nothing, not even its divider.
    if (isExpanded) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 32.dp, end = 12.dp, top = 5.dp, bottom = 5.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                SubCategoryCheckBox(subCategory, isSubCategoryChecked, onCheckedChange)
                SubCategoryDetails(subCategory, onSubCategoryItemClicked)
                // The drill-down button appears only when the sub-item allows drill-down and is
                // independent of the map flag.
                if (subCategory.showDrillDown) {
                    RoundedImageButton(
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .kmpTestTag("subCategoryDrillDownIcon"),
                        buttonImage = painterResource(SharedRes.images.ic_map_hierarchy),
                        buttonSize = 32.dp,
                        contentDescription = stringResource(SharedRes.strings.hierarchy),
                        onClick = onSubCategoryItemDrillDownClicked
                    )
                }
                // The more-actions button and its sheet exist only for items that can be viewed on
                // the map.
                if (subCategory.canViewOnMap) {
                    RoundedImageButton(
                        modifier = Modifier.kmpTestTag("subCategoryLocateIcon"),
                        buttonImage = painterResource(SharedRes.images.ic_more_vertical),
                        buttonSize = 32.dp,
                        contentDescription = stringResource(SharedRes.strings.more_actions),
                        onClick = {
                            if (isHierarchyGisFeatureFlow) {
                                // In hierarchy flows, the caller handles more actions and no sheet
                                // is opened here.
                                onHierarchyMoreActionClicked()
                            } else {
                                // The flag is set before show() so that the sheet is in
                                // composition when its open animation runs.
                                coroutineScope.launch {
                                    showMoreActionsSheet = true
                                    sheetState.show()
                                }
                            }
                        }
                    )

                    // The sheet is composed only while the flag is true, and the flag is cleared
                    // only after hiding finishes.
                    if (showMoreActionsSheet) {
                        val onClose: () -> Unit = {
                            coroutineScope.launch {
                                // Hiding first lets the close animation finish before the flag
                                // removes the sheet from composition.
                                sheetState.hide()
                                showMoreActionsSheet = false
                            }
                        }

                        // Both detail actions go to the item-click callback. Whatever is chosen,
                        // including an unknown action that is only logged, the sheet is then
                        // closed.
                        val onOptionsSelected: (String) -> Unit = { eventAction ->
                            when (eventAction) {
                                "VIEW_ASSET_DETAILS" -> onSubCategoryItemClicked.invoke()
                                "ZOOM_TO_LOCATION" -> onSubCategoryLocateClicked.invoke()
                                "OPEN_IN_WEB_APP" -> onSubCategoryOpenInWebAppClicked.invoke()
                                "VIEW_ACTIVITIES_DETAILS" -> onSubCategoryItemClicked.invoke()
                                else -> info("Action not handled: $eventAction")
                            }
                            onClose()
                        }

                        // The sheet shares sheetState with the button, so show() and hide() above
                        // drive this sheet.
                        MoreActionsSheet(
                            sheetState = sheetState,
                            moreActions = moreActions,
                            onOptionsSelected = onOptionsSelected,
                            onClose = onClose
                        )
                    }
                }
            }
            divider()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MoreActionsSheet(
    sheetState: SheetState,
    moreActions: List<QuickActionItem>,
    onOptionsSelected: (String) -> Unit,
    onClose: () -> Unit
) {
    // Dismissing by swipe or scrim goes through the same onClose as the close button, so the flag
    // is reset in every case.
    ModalBottomSheet(
        content = {
            LazyColumn(
                contentPadding = PaddingValues(bottom = 20.dp),
                modifier = Modifier.background(color = ModusTheme.colors.surface)
            ) {
                moreActions.forEach { quickAction ->
                    item {
                        // The lookup result supplies the icon and the name sent on click. When the
                        // action has no entry, the icon is null and toString() sends the string
                        // "null", which takes the logged else branch.
                        val actionItem = actionButtonDetailsMap[quickAction.action]
                        CommonListItemView(
                            text = quickAction.action,
                            leftImageResource = actionItem?.imageResource,
                            onClick = {
                                onOptionsSelected(
                                    actionItem?.item?.name.toString()
                                )
                            }
                        )
                    }
                }
            }
        },
        onDismissRequest = onClose,
        sheetState = sheetState,
        dragHandle = {
            DragHandleWithTitleAndClose(
                title = text(SharedRes.strings.more_actions),
                showClose = true,
                onClose = onClose
            )
        },
        contentWindowInsets = { modalBottomSheetWindowInsetsHack.current }
    )
}

/**
 * Draws the row's leading checkbox. It is enabled only for selectable items, and its transparency
 * depends on what the item allows.
 */
@Composable
private fun SubCategoryCheckBox(
    subCategory: ExpandableListSubCategoryItem,
    subCategoryCheckedState: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Alpha does not change layout. A checkbox with alpha 0 still takes its space, so the text
    // column starts at the same place in every row.
    val modifier = Modifier
        .wrapContentSize()
        .alpha(if (subCategory.allowSelect) 1f else if (subCategory.canViewDetails) 0.36f else 0f)

    // Disabling by allowSelect means taps on dimmed or invisible checkboxes never reach
    // onCheckedChange.
    ModusCheckbox(
        modifier = modifier,
        text = null,
        enabled = subCategory.allowSelect,
        checked = subCategoryCheckedState,
        onCheckedChange = onCheckedChange,
        testTag = "subCategoryCheckBox"
    )
}

/**
 * Shows the sub-item's name and second line as a clickable column inside the row.
 */
@Composable
private fun RowScope.SubCategoryDetails(
    subCategoryItem: ExpandableListSubCategoryItem,
    onSubCategoryItemClicked: () -> Unit
) {
    // weight(1f) gives the text column all width left over, which pushes the optional buttons to
    // the row's end.
    Column(
        modifier = Modifier
            .weight(1f)
            .padding(start = 5.dp)
            .clickable { onSubCategoryItemClicked.invoke() }
    ) {
        // A null name or second line shows as empty text, and each line is cut to one line with an
        // ellipsis.
        Text(
            modifier = Modifier.padding(end = 5.dp),
            text = subCategoryItem.subCategoryName ?: "",
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ModusTheme.typography.body1
        )
        Text(
            modifier = Modifier.padding(end = 5.dp),
            text = subCategoryItem.subCategoryLine2 ?: "",
            color = ModusTheme.colors.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ModusTheme.typography.body1
        )
    }
}

/**
 * Draws a thin divider line on the theme background, used under headers and sub-item rows.
 */
@Composable
private fun divider() {
    Divider(
        modifier = Modifier.background(color = ModusTheme.colors.background)
    )
}
