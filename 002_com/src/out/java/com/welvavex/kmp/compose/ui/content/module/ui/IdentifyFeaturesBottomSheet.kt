/*
 * Shows a bottom sheet of identified features, with an optional confirm button pinned over its
 * bottom edge, and the title bars used above that sheet's lists. `Content` hosts a
 * `BottomSheetScaffold` whose sheet body is `BottomSheetContent`, and it reacts to `flowType` by
 * either opening a classification sheet or sending an event through `IdentifyFeaturesHelper`.
 * `IdentifyFeaturesAppBar` picks between a counted title bar and the `DrillDownAppBar` breadcrumb,
 * depending on whether `drillDownNavTitleListState` holds entries. The breadcrumb and
 * `bottomSheetNavigator` are kept in step by hand: tapping a crumb pops navigator entries and then
 * trims the shared list.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welvavex.data.FeatureItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.toTypeName
import com.welvavex.kmp.compose.ui.common.expandablelist.toTypeNameWithCount
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.StringResource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Groups the identify-features sheet composables under one name; it holds no state of its own, and
 * all state lives in the composition or in the passed-in flows.
 */
object IdentifyFeaturesBottomSheet {
    /**
     * Chooses which confirm button `Content` draws. `NONE` draws nothing, and so does
     * `showActionButtons` being false.
     */
    enum class FlowType {
        NONE, CREATE, CREATE_RELATED_ACTIVITY, ADD
    }

    /**
     * Selection state (`selectedFeatures`) and the breadcrumb flow are owned by the caller and
     * only read or updated here. The confirm button for every flow stays disabled while
     * `selectedFeatures` is empty.
     */
    @Composable
    fun Content(
        scaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        sheetDragHandle: (@Composable () -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (String) -> Any?,
        onClose: () -> Unit,
        onBack: (() -> Unit)? = null,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        selectedFeatures: State<List<FeatureItem>>,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        bottomSheetNavigator: Navigator,
        flowType: FlowType = FlowType.NONE,
        isHierarchyGisFeatureFlow: Boolean = false,
        featureType: FeatureTypeData? = null,
        resultListsTitleWithCount: StringResource? = null,
        showActionButtons: Boolean = true
    ) {
        info("IdentifyFeaturesBottomSheet called")
        // Skipping the partially expanded state means the creatable classifications sheet is
        // either hidden or fully expanded.
        val creatableClassificationSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // `rememberSaveable` keeps each "sheet open" flag across configuration changes, so an open
        // classification sheet is shown again after recreation.
        val showCreatableClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val showCreateRelatedActivityClassificationsSheet = rememberSaveable { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        // Starts as null and is handed to `BottomSheetContent` and to `sheetStateEffect`, so both
        // work on the same holder.
        val expandableListViewModelState: MutableState<ExpandableListViewModel?> = remember { mutableStateOf(null) }
        val sheetState = scaffoldState.bottomSheetState
        // Keyed on `sheetState`, so the effect restarts only if the scaffold supplies a different
        // sheet state instance.
        LaunchedEffect(sheetState) {
            sheetStateEffect(sheetState, expandableListViewModelState, bottomSheetNavigator)
        }
        Box {
            // The scaffold's main `content` is empty, so only the sheet itself and the buttons
            // drawn after it in the `Box` are visible. The peek height is read on each
            // recomposition from the `MutableState`.
            BottomSheetScaffold(
                sheetContent = {
                    BottomSheetContent(
                        onClose = onClose,
                        onBack = onBack,
                        selectedFeatures = selectedFeatures,
                        bottomSheetNavigator = bottomSheetNavigator,
                        drillDownNavTitleListState = drillDownNavTitleListState,
                        identifyFeaturesHelper = identifyFeaturesHelper,
                        featureType = featureType,
                        resultListsTitleWithCount = resultListsTitleWithCount,
                        onNavigate = onNavigate,
                        isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                        onNavigateForResult = onNavigateForResult,
                        expandableListViewModelState = expandableListViewModelState
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                scaffoldState = scaffoldState,
                sheetPeekHeight = peekHeight.value,
                sheetDragHandle = sheetDragHandle,
                content = {}
            )

            // The buttons are drawn after the scaffold in the same `Box`, so they sit above the
            // sheet, aligned to the bottom centre.
            if (showActionButtons) {
                when (flowType) {
                    FlowType.CREATE -> {
                        // Clicking only raises the flag; the classification sheet below is
                        // composed on the next recomposition.
                        ModusButton(
                            text = text(SharedRes.strings.create),
                            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface).padding(10.dp)
                                .align(Alignment.BottomCenter).kmpTestTag("confirmButton"),
                            trailingIcon = Icons.Default.KeyboardArrowRight,
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            enable = selectedFeatures.value.isNotEmpty(),
                            onClick = { showCreatableClassificationsSheet.value = true }
                        )

                        if (showCreatableClassificationsSheet.value) {
                            // Remembered without keys, so the same lambda instance is reused for
                            // as long as this branch stays in composition. It closes the sheet in
                            // a coroutine because `closeCreatableSheet` is called from a
                            // `scope.launch`.
                            val onCloseCreatableClassificationSheet: () -> Unit = remember {
                                {
                                    scope.launch { closeCreatableSheet(creatableClassificationSheetState, showCreatableClassificationsSheet) }
                                }
                            }
                            identifyFeaturesHelper.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                                identifyFeaturesHelper.createDomainItemHelper,
                                creatableClassificationSheetState,
                                { item ->
                                    onCloseCreatableClassificationSheet()
                                    // The sheet is asked to close first, then
                                    // `activityTypeSelected` runs in its own coroutine, so closing
                                    // and handling the chosen item are not ordered against each
                                    // other.
                                    scope.launch { activityTypeSelected(identifyFeaturesHelper, item, selectedFeatures) }
                                },
                                onCloseCreatableClassificationSheet
                            )
                            // Runs once each time the flag turns true and this branch enters
                            // composition, and it is cancelled when the branch leaves.
                            LaunchedEffect(Unit) {
                                creatableSheetEffect(creatableClassificationSheetState)
                            }
                        }
                    }
                    // Same pattern as `CREATE`, but the sheet gets the coroutine scope itself and
                    // reports a selected id instead of an item.
                    FlowType.CREATE_RELATED_ACTIVITY -> {
                        ModusButton(
                            text = text(SharedRes.strings.create_related_activity),
                            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface).padding(10.dp)
                                .align(Alignment.BottomCenter).kmpTestTag("confirmButton"),
                            trailingIcon = Icons.Default.KeyboardArrowRight,
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            enable = selectedFeatures.value.isNotEmpty(),
                            onClick = { showCreateRelatedActivityClassificationsSheet.value = true }
                        )

                        if (showCreateRelatedActivityClassificationsSheet.value) {
                            // A picked id is forwarded together with the attribute column name
                            // looked up for that same id. The last lambda clears the flag, which
                            // removes the sheet from composition.
                            identifyFeaturesHelper.creatableClassificationSheetDelegate.CRAClassificationSheet(
                                identifyFeaturesHelper.createDomainItemHelper,
                                scope,
                                { id ->
                                    identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                            id,
                                            identifyFeaturesHelper.createDomainItemHelper.getRelatedActivityAttributeColumnName(id)
                                        )
                                    )
                                },
                                { showCreateRelatedActivityClassificationsSheet.value = false }
                            )
                        }
                    }
                    // No sheet is involved: the click sends the current selection list straight to
                    // the helper.
                    FlowType.ADD -> {
                        ModusButton(
                            text = text(SharedRes.strings.add),
                            modifier = Modifier.fillMaxWidth().background(ModusTheme.colors.surface).padding(10.dp)
                                .align(Alignment.BottomCenter).kmpTestTag("confirmButton"),
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            enable = selectedFeatures.value.isNotEmpty(),
                            onClick = {
                                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                    IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent(selectedFeatures.value)
                                )
                            }
                        )
                    }
                    else -> {}
                }

            }
        }
    }

    /**
     * When the breadcrumb list is empty, the title shows the total result count. For example,
     * query results of {"A": 3 items, "B": 2 items} give a count of 5. If `identifyQueryResults`
     * is null, the count is null and the plain "assets" string is used.
     */
    @Composable
    internal fun IdentifyFeaturesAppBar(
        onClose: () -> Unit,
        onBack: (() -> Unit)? = null,
        selectedCount: Int? = null,
        bottomSheetNavigator: Navigator,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        identifyFeaturesHelper: IdentifyFeaturesHelper,
        featureType: FeatureTypeData?,
        showClose: Boolean = true,
        resultListsTitleWithCount: StringResource?
    ) {
        // Collecting the flow here makes the bar switch between breadcrumb and title as soon as
        // the list becomes empty or non-empty.
        val drillDownNavTitleList = drillDownNavTitleListState.collectAsState().value
        if (drillDownNavTitleList.isNotEmpty()) {
            DrillDownAppBar(showClose, onClose, drillDownNavTitleListState, bottomSheetNavigator)
        } else {
            // Sums the sizes of every result list; an empty map gives 0, not null.
            val assetsCount = identifyFeaturesHelper.identifyQueryResults?.values?.sumOf { it.size }
            // Prefers the caller's title resource, then the feature type's name, then an empty
            // string. It is also empty whenever there are no results at all.
            val assetCategoryType: String = if (assetsCount != null) {
                resultListsTitleWithCount?.let { text(it) }
                    ?: featureType?.type?.toTypeName()
                            ?: ""
            } else ""
            // Uses the same order of preference as `assetCategoryType`, but in formatted forms
            // that include `assetsCount`.
            val resTitle = assetsCount?.let {
                if (resultListsTitleWithCount != null) text(resultListsTitleWithCount, assetsCount)
                else if (featureType != null) featureType.type.toTypeNameWithCount(assetsCount)
                else text(SharedRes.strings.assets_with_count_on_right, assetsCount)
            } ?: text(SharedRes.strings.assets)
            // Passing `onBack` switches to the variant with a back control; otherwise only the
            // close control is offered.
            if (onBack != null) {
                DragHandleWithTitleAndBack(
                    title = resTitle,
                    selectedCount = selectedCount,
                    showClose = showClose,
                    showBack = true,
                    onBackPressClick = onBack,
                    onCloseClick = onClose,
                    assetCategoryType = assetCategoryType
                )
            } else {
                DragHandleWithTitleAndClose(
                    title = resTitle,
                    selectedCount = selectedCount,
                    showClose = showClose,
                    onCloseClick = onClose,
                    assetCategoryType = assetCategoryType
                )
            }

        }
    }

    /**
     * Draws the breadcrumb trail in a horizontally scrolling row, with an optional close button at
     * the end of the bar.
     */
    @Composable
    private fun DrillDownAppBar(
        showClose: Boolean = true,
        onClose: () -> Unit,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        bottomSheetNavigator: Navigator
    ) {
        val scrollState = rememberScrollState()
        // Holds the list as of this composition; the click handler below works on this snapshot,
        // not on the flow's later values.
        val title = drillDownNavTitleListState.collectAsState().value
        Column(
            modifier = Modifier.background(ModusTheme.colors.surface),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(
                    modifier = Modifier.horizontalScroll(scrollState).padding(start = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Entries with a null or empty title are skipped entirely, along with their
                    // separator.
                    title.forEachIndexed { index, navTitle ->
                        if (navTitle.title?.isNotEmpty() == true) {
                            // Clickable entries are drawn in the primary colour and underlined.
                            // Entries that aren't clickable still get the click modifier, but the
                            // handler ignores them.
                            ModusText(text = navTitle.title, modifier = Modifier.widthIn(min = 60.dp)
                                .clickable {
                                    // Go back to the clicked level and trim the breadcrumb trail accordingly
                                    title.forEach {
                                        // Only the tapped entry itself triggers a trim, and only
                                        // when that entry is clickable.
                                        if (it.clickable && it === navTitle) {
                                            // Entries without a `drillDownLevel` do nothing when
                                            // tapped. If the level is above the last index, the
                                            // loop range is empty and nothing is popped.
                                            it.drillDownLevel?.let { level ->
                                                var count = 0
                                                (title.size - 1 downTo level).forEach { i ->
                                                    if (title[i].clickable) {
                                                        // Pops one navigator entry for each clickable crumb
                                                        // from the end back to the tapped level, both ends
                                                        // included. For example, [L0 clickable, L1
                                                        // clickable, L2 not] with L1 tapped at level 1
                                                        // checks index 2 (skipped) and index 1 (popped),
                                                        // which gives a count of 1.
                                                        bottomSheetNavigator.goBack()
                                                        count++
                                                    }
                                                }
                                                // Level 0 clears the whole trail. Otherwise the last
                                                // `count` entries are dropped and the new last one
                                                // is marked non-clickable. In the example above,
                                                // [L0, L1, L2] becomes [L0, L1] with L1 no longer
                                                // clickable.
                                                drillDownNavTitleListState.update { list ->
                                                    if (level == 0) listOf() else list.dropLast(count)
                                                        .mapIndexed { i, listItem ->
                                                            if (i == list.dropLast(count).lastIndex) listItem.copy(
                                                                clickable = false
                                                            ) else listItem
                                                        }
                                                }
                                            }
                                        }
                                    }
                                },
                                textStyle = ModusTheme.typography.body,
                                color = if (navTitle.clickable) ModusTheme.colors.primary else ModusTheme.colors.onSurface,
                                textDecoration = if (navTitle.clickable) TextDecoration.Underline else null,
                            )
                            // A separator follows every shown entry except the one at the last
                            // index, so a single-entry trail has none.
                            if (title.size > 1 && index < title.size - 1) {
                                ModusText(text = " > ",
                                    textStyle = ModusTheme.typography.body1,
                                    color = ModusTheme.colors.modusUnselectedTint)
                            }
                        }
                    }
                }
                // Icon-only button, hence the empty text; it calls the same `onClose` as the
                // counted title bar does.
                if (showClose) {
                    ModusButton(
                        style = ButtonStyle.ICON_ONLY,
                        text = "",
                        leadingIcon = Icons.Default.Clear,
                        onClick = onClose
                    )
                }
            }
            // Separates the breadcrumb bar from the sheet content below it.
            HorizontalDivider(
                modifier = Modifier.background(ModusTheme.colors.outline)
            )
        }
    }
}
