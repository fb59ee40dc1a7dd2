/*
 * Builds an identify-features bottom sheet. A scaffold holds an app bar and a nested navigation
 * host of expandable-list screens, and an optional action button below it is chosen by flow type.
 * Each list scene decodes its data model from the route's query string and gets a view model keyed
 * by that model and its drill-down level. It then publishes that view model into shared state,
 * which the app bar's close handler and the sheet-state sync both read. Routes containing the
 * expandable-list path stay in the sheet's own navigator and all others go to the caller. The app
 * bar shows a breadcrumb while the drill-down title flow is non-empty and a counted title
 * otherwise, and tapping a breadcrumb pops the navigator and trims the flow to match.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.screenWidthDp
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusText
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.expandablelist.DrillDownNavTitle
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListScreen
import com.welvavex.kmp.compose.ui.common.expandablelist.ExpandableListViewModel
import com.welvavex.kmp.compose.ui.common.expandablelist.FeatureTypeData
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeatureUIEvents
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.common.expandablelist.NavExpandableListDataModel
import com.welvavex.kmp.compose.ui.common.expandablelist.toTypeName
import com.welvavex.kmp.compose.ui.common.expandablelist.toTypeNameWithCount
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndBack
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.StringResource

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator

import org.koin.core.parameter.parametersOf

/**
 * Groups the sheet's composables with the flow type that picks its action button; the helpers
 * called here but not defined below must be members of the same object or package.
 */
object IdentifyFeaturesBottomSheet {
    /**
     * Chooses which action button Content draws under the sheet; NONE, and a null flowType, fall
     * into the when's else branch and draw no button.
     */
    enum class FlowType {
        NONE, CREATE, CREATE_RELATED_ACTIVITY, ADD
    }

    /**
     * The caller owns the scaffold state, the peek height, the sheet navigator and the drill-down
     * title flow, so it can drive or inspect the sheet from outside; peekHeight is read on each
     * recomposition, so changing it resizes the collapsed sheet.
     */
    @Composable
    @Suppress("LongParameterList")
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
        flowType: FlowType? = FlowType.NONE,
        isHierarchyGisFeatureFlow: Boolean = false,
        featureType: FeatureTypeData? = null,
        resultListsTitleWithCount: StringResource? = null,
        showActionButtons: Boolean = true,
        onCreateActivityTrackAnalytics: (classificationDescription: String) -> Unit
    ) {
        info("IdentifyFeaturesBottomSheet called")
        // With skipPartiallyExpanded set, this sheet has only hidden and fully expanded states;
        // only the CREATE flow's classification sheet uses it.
        val creatableClassificationSheetState =
            rememberModalBottomSheetState(
                skipPartiallyExpanded = true
            )
        // Saveable so an open classification sheet is still open after the composition is
        // recreated; each flow has its own flag, so the CREATE and related-activity sheets never
        // share visibility.
        val showCreatableClassificationsSheet: MutableState<Boolean> =
            rememberSaveable {
                mutableStateOf(false)
            }
        val showCreateRelatedActivityClassificationsSheet: MutableState<Boolean> =
            rememberSaveable {
                mutableStateOf(false)
            }
        val scope = rememberCoroutineScope()

        // Holds the view model of the most recently composed list scene and is null until the
        // first scene composes; it is plain remember, not saveable, because each scene refills it.
        val expandableListViewModelState = remember { mutableStateOf<ExpandableListViewModel?>(null) }

        val bottomSheetState = scaffoldState.bottomSheetState
        // Keyed on the bottom sheet state object, so the effect restarts only if the scaffold
        // hands over a different state; it passes that state, the view-model holder and the
        // navigator to syncSheetState.
        LaunchedEffect(bottomSheetState) {
            syncSheetState(
                bottomSheetState,
                expandableListViewModelState,
                bottomSheetNavigator
            )
        }

        // A Box lets the action button be aligned to its bottom centre and drawn over the
        // scaffold, which fills the same space.
        Box(contentAlignment = Alignment.TopStart) {
            // The scaffold's body is empty and its container transparent, so only the sheet itself
            // is visible; the sheet is capped at the screen width.
            BottomSheetScaffold(
                sheetContent = {
                    // handle bottom sheet app bar
                    IdentifyFeaturesAppBar(
                        onClose = {
                            expandableListViewModelState.value?.resetFeaturesListUiState()
                            onClose()
                        },
                        onBack = onBack,
                        selectedCount = selectedFeatures.value.size,
                        bottomSheetNavigator = bottomSheetNavigator,
                        drillDownNavTitleListState = drillDownNavTitleListState,
                        identifyFeaturesHelper = identifyFeaturesHelper,
                        featureType = featureType,
                        resultListsTitleWithCount = resultListsTitleWithCount
                    )
                    val navHostController = bottomSheetNavigator
                    val startDestination = "/expandableList/{drillDownLevelId}"
                        .replace("{drillDownLevelId}", "0")
                    NavHost(
                        navigator = navHostController,
                        initialRoute = startDestination
                    ) {
                        // Every navigation to an expandable-list route creates a scene here; the
                        // start destination is level 0 with no query string, so it gets a default
                        // data model.
                        scene(
                            route = "/expandableList/{drillDownLevelId}"
                        ) { backStackEntry ->
                            val dataString = backStackEntry.queryString?.map?.get("navExpandableListDataModel")
                                ?.firstOrNull()
                            // Null when the path segment is missing or not an integer; the
                            // view-model parameters then fall back to 0, but the key keeps the
                            // null.
                            val drillDownLevel = backStackEntry.pathMap["drillDownLevelId"]?.toIntOrNull()
                            // Computed once per scene entry. A missing or empty query gives a
                            // default model, and a decode failure is logged and stored as null, so
                            // the view model receives a null model. For example,
                            // "/expandableList/2?navExpandableListDataModel=…" gives level 2 and a
                            // decoded model.
                            val dataModel = remember {
                                if (dataString.isNullOrEmpty()) {
                                    mutableStateOf<NavExpandableListDataModel?>(NavExpandableListDataModel())
                                } else {
                                    mutableStateOf(
                                        runCatching {
                                            json.decodeFromString(
                                                NavExpandableListDataModel.Companion.serializer(),
                                                dataString
                                            )
                                        }.onFailure {
                                            errorLog("Failed to decode the dataString $dataString", it)
                                        }.getOrNull()
                                    )
                                }
                            }
                            // The key joins the model's text form with the level, so scenes with
                            // different data or levels get separate view models, while recomposing
                            // the same scene finds the one it already made.
                            val expandableListViewModelKey = remember(dataModel.value, drillDownLevel) {
                                ExpandableViewModelKey(dataModel.value.toString(), drillDownLevel)
                            }.toString()
                            // The factory passes the decoded model (possibly null), the shared
                            // helper, and the level with 0 for null to the view model's
                            // definition.
                            val expandableListViewModel = koinViewModel<ExpandableListViewModel>(
                                key = expandableListViewModelKey
                            ) {
                                parametersOf(
                                    dataModel.value,
                                    identifyFeaturesHelper,
                                    drillDownLevel ?: 0
                                )
                            }

                            // Keyed on Unit, so observation starts once when the scene enters
                            // composition and is cancelled when the scene leaves it.
                            LaunchedEffect(Unit) {
                                observeExpandableListViewModel(
                                    expandableListViewModel,
                                    identifyFeaturesHelper
                                )
                            }
                            // Assigned during composition on every recomposition, so the shared
                            // holder always points at whichever scene composed last; the close
                            // handler and syncSheetState act on that one.
                            expandableListViewModelState.value = expandableListViewModel

                            // The literal reduces to "/expandableList", so a route such as
                            // "/expandableList/1?…" is pushed onto the sheet's navigator and the
                            // drill-down stays inside the sheet; any other route goes to
                            // onNavigate.
                            val onNavigateOverride: (route: String) -> Unit = { route ->
                                if (route.contains("/expandableList/{drillDownLevelId}".replace("/{drillDownLevelId}", ""))) {
                                    bottomSheetNavigator.navigate(route)
                                } else {
                                    onNavigate(route)
                                }
                            }

                            // Collected as Compose state so the list screen recomposes whenever
                            // the view model emits a new list UI state; UI events go back to the
                            // view model together with both navigation callbacks.
                            val listUiState = expandableListViewModel.listUiState.collectAsState()
                            ExpandableListScreen.Content(
                                isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                                expandableListUiState = listUiState.value,
                                relatedFeatureSearchComplete = expandableListViewModel.relatedFeatureSearchComplete
                                    .value,
                                onExpandableListUIEvent = { event ->
                                    expandableListViewModel.onExpandableListUIEvent(
                                        event,
                                        onNavigateOverride,
                                        onNavigateForResult
                                    )
                                })
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                scaffoldState = scaffoldState,
                sheetPeekHeight = peekHeight.value,
                sheetMaxWidth = screenWidthDp().dp,
                sheetDragHandle = sheetDragHandle,
                containerColor = Color.Transparent,
                content = {}
            )

            // With showActionButtons false, no button is drawn, so neither classification sheet
            // can be opened.
            if (showActionButtons) {
                // Shared by all three buttons: full width with a surface background and padding,
                // pinned to the bottom of the Box over the sheet, with the same test tag in every
                // flow.
                val buttonModifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface)
                    .padding(10.dp)
                    .align(Alignment.BottomCenter)
                    .kmpTestTag("confirmButton")
                when (flowType) {
                    // Enabled only while at least one feature is selected; clicking only raises
                    // the flag, and the classification sheet below appears on the next
                    // composition.
                    FlowType.CREATE -> {
                        ModusButton(
                            SharedRes.strings.create.text(),
                            modifier = buttonModifier,
                            trailingIcon = Icons.Default.KeyboardArrowRight,
                            buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                            isEnabled = selectedFeatures.value.isNotEmpty(),
                            onButtonClick = {
                                showCreatableClassificationsSheet.value = true
                            }
                        )
                        // The delegate's sheet exists only while the flag is true; clearing the
                        // flag removes it from composition.
                        if (showCreatableClassificationsSheet.value) {
                            val creatableClassificationSheetDelegate =
                                identifyFeaturesHelper.creatableClassificationSheetDelegate
                            val createDomainItemHelper = identifyFeaturesHelper.createDomainItemHelper

                            // A single close path shared by the item click and the sheet's own
                            // close callback; it runs in the composition's coroutine scope, with
                            // the sheet state and the visibility flag.
                            fun onCloseCreatableClassificationSheet() {
                                scope.launch {
                                    closeCreatableClassificationSheet(
                                        creatableClassificationSheetState,
                                        showCreatableClassificationsSheet
                                    )
                                }
                            }

                            // On an item pick, the sheet is closed, the analytics label is built
                            // as display code, " - " and label (code "A1" with label "Inspect"
                            // gives "A1 - Inspect"), and then a separate coroutine adds the
                            // activity type for the currently selected features.
                            creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                                domainItemHelper = createDomainItemHelper,
                                sheetState = creatableClassificationSheetState,
                                onItemClick = { item ->
                                    onCloseCreatableClassificationSheet()
                                    onCreateActivityTrackAnalytics(item.classificationDisplayCode + " - " + item.classificationLabel)
                                    scope.launch {
                                        addActivityType(
                                            identifyFeaturesHelper,
                                            item,
                                            selectedFeatures
                                        )
                                    }
                                },
                                onClose = ::onCloseCreatableClassificationSheet,
                                isFeatureCreateActivityFlow = true
                            )

                            // Runs once each time the sheet enters composition, which happens
                            // again after the flag goes false and then true, and passes the sheet
                            // state to syncCreatableClassificationSheet.
                            LaunchedEffect(Unit) {
                                syncCreatableClassificationSheet(
                                    creatableClassificationSheetState
                                )
                            }
                        }
                    }

                    // Enabled under the same rule as CREATE, but it opens the related-activity
                    // sheet, whose close callback clears its flag directly without going through
                    // the sheet state.
                    FlowType.CREATE_RELATED_ACTIVITY -> {
                        ModusButton(
                            SharedRes.strings.create_related_activity.text(),
                            modifier = buttonModifier,
                            trailingIcon = Icons.Default.KeyboardArrowRight,
                            buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                            isEnabled = selectedFeatures.value.isNotEmpty(),
                            onButtonClick = {
                                showCreateRelatedActivityClassificationsSheet.value = true
                            }
                        )
                        // Creatable Activity Classifications Sheet
                        if (showCreateRelatedActivityClassificationsSheet.value) {
                            // Both values come from the helper on each recomposition while the
                            // sheet is shown; the related-activity sheet also receives the
                            // composition scope.
                            val creatableClassificationSheetDelegate =
                                identifyFeaturesHelper.creatableClassificationSheetDelegate
                            val createDomainItemHelper = identifyFeaturesHelper.createDomainItemHelper

                            // Picking a classification sends a create-related-activity event that
                            // carries the classification id and the attribute column name the
                            // domain helper looks up for that id; the pick itself does not clear
                            // the visibility flag.
                            creatableClassificationSheetDelegate.CRAClassificationSheet(
                                domainItemHelper = createDomainItemHelper,
                                onClassificationItemSelected = { classificationId ->
                                    identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                            activityClassificationId = classificationId,
                                            gisLayerAttributeName =
                                            identifyFeaturesHelper.createDomainItemHelper
                                                .getRelatedActivityAttributeColumnName(classificationId)
                                        )
                                    )
                                },
                                onClose = {
                                    showCreateRelatedActivityClassificationsSheet.value = false
                                },
                                scope = scope
                            )
                        }
                    }

                    // No sheet is involved: the click sends the selected-feature list as it stands
                    // at click time in an add event, and the button has no trailing icon.
                    FlowType.ADD -> {
                        ModusButton(
                            SharedRes.strings.add.text(),
                            modifier = buttonModifier,
                            trailingIcon = null,
                            buttonStyle = ButtonStyle.OUTLINE_PRIMARY,
                            isEnabled = selectedFeatures.value.isNotEmpty(),
                            onButtonClick = {
                                identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                    IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent(
                                        selectedFeatures.value
                                    )
                                )
                            }
                        )
                    }

                    else -> {
                        // Do nothing.
                    }
                }
            }
        }
    }

    /**
     * Draws either the drill-down breadcrumb or a titled drag handle; in breadcrumb mode onBack,
     * selectedCount and the title inputs are not used.
     */
    @Composable
    @Suppress("LongParameterList")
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
        val drillDownNavTitleList = drillDownNavTitleListState.collectAsState()
        // A non-empty title flow means the user has drilled into the list, so the breadcrumb
        // replaces the counted title; a level-0 breadcrumb tap empties the flow and brings the
        // counted title back.
        if (drillDownNavTitleList.value.isNotEmpty()) {
            DrillDownAppBar(
                showClose,
                onClose,
                drillDownNavTitleListState,
                bottomSheetNavigator
            )
        } else {
            // Total is the sum of the group sizes, so groups of 3 and 2 give 5; it is null when
            // the results map is null, and 0 when the map is empty.
            val groups = identifyFeaturesHelper.identifyQueryResults

            // Count total number of assets
            val totalCount =
                groups?.values?.sumOf {
                    it.size
                }

            // Determine title and test tag based on result list title or feature type
            var testTag = ""
            // Priority for the title is the given result-list title, then the configured feature
            // type, then the default assets-with-count string; a null result from any branch falls
            // back to the plain assets title. The test tag is set only by the first two branches
            // and stays empty otherwise.
            val title =
                if (totalCount != null) {
                    val titleResource =
                        if (resultListsTitleWithCount != null) {
                            // The tag is the title without a count, so it stays the same whatever
                            // the count is, while the visible title uses the count, e.g. text(5).
                            testTag = resultListsTitleWithCount.text()
                            resultListsTitleWithCount.text(totalCount)
                        } else if (featureType != null) {
                            // use configured feature type data class
                            testTag = featureType.type.toTypeName()
                            featureType.type.toTypeNameWithCount(totalCount)
                        } else {
                            SharedRes.strings.assets_with_count_on_right
                                .text(totalCount)
                        }
                    titleResource ?: SharedRes.strings.assets.text()
                } else {
                    SharedRes.strings.assets
                        .text()
                }

            // With onBack given, the handle gets a scrollable title, a back action and a separate
            // close action; without it, the handle's own click closes the sheet.
            if (onBack != null) {
                DragHandleWithTitleAndBack(
                    title = title,
                    selectedCount = selectedCount,
                    showClose = showClose,
                    isScrollable = true,
                    onClick = onBack,
                    testTag = testTag,
                    onCloseClick = onClose
                )
            } else {
                DragHandleWithTitleAndClose(
                    title = title,
                    selectedCount = selectedCount,
                    showClose = showClose,
                    onClick = onClose,
                    testTag = testTag
                )
            }
        }
    }

    /**
     * Breadcrumb bar for the drill-down path: clickable entries are earlier levels that can be
     * jumped back to, and the last entry is the current level.
     */
    @Composable
    private fun DrillDownAppBar(
        showClose: Boolean = true,
        onClose: () -> Unit,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        bottomSheetNavigator: Navigator
    ) {
        // Lets a long breadcrumb scroll horizontally while the close button stays at the row's
        // end.
        val scrollState = rememberScrollState()
        val title = drillDownNavTitleListState.collectAsState().value
        Column(
            modifier = Modifier
                .background(
                    ModusTheme.colors.surface
                )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .padding(start = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Entries with a null or empty title are skipped along with their separator.
                    title.forEachIndexed { index, item ->
                        if (!item.title.isNullOrEmpty()) {
                            ModusText(
                                text = item.title,
                                style = ModusTheme.typography.body,
                                modifier =
                                    Modifier
                                        .widthIn(
                                            min = 60.dp
                                        ).clickable {
                                            // Acts only when the tapped entry itself is clickable.
                                            // From the last index down to that entry's
                                            // drillDownLevel, each clickable entry pops one
                                            // screen. For example, with four entries, a tap at
                                            // level 1, entries 1 and 2 clickable and entry 3 not,
                                            // there are two goBack calls and removeCount is 2.
                                            title.forEach {
                                                if (it.clickable && it.uniqueId == item.uniqueId) {
                                                    it.drillDownLevel?.let { drillDownLevel ->
                                                        var removeCount = 0
                                                        // drillDownLevel is used as an index into the list;
                                                        // if it exceeds the last index, the loop is empty
                                                        // and removeCount stays 0.
                                                        for (i in title.size - 1 downTo drillDownLevel) {
                                                            if (title[i].clickable) {
                                                                bottomSheetNavigator.goBack()
                                                                removeCount++
                                                            }
                                                        }
                                                        // Level 0 clears the flow, which switches the app
                                                        // bar back to the counted title. Otherwise
                                                        // removeCount entries are dropped from the end and
                                                        // the new last entry is made non-clickable, so in
                                                        // the example above four entries become two and
                                                        // entry 1 is no longer a link.
                                                        drillDownNavTitleListState.update {
                                                            if (drillDownLevel == 0) {
                                                                mutableListOf()
                                                            } else {
                                                                it.dropLast(removeCount).mapIndexed { index, title ->
                                                                    if (index == it.dropLast(removeCount).lastIndex) {
                                                                        title.copy(clickable = false)
                                                                    } else {
                                                                        title
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        },
                                color =
                                    if (item.clickable) {
                                        ModusTheme.colors.primary
                                    } else {
                                        ModusTheme.colors.onSurface
                                    },
                                textDecoration =
                                    if (item.clickable) {
                                        TextDecoration.Underline
                                    } else {
                                        null
                                    }
                            )
                            // A " > " separator follows every shown entry except the one at the
                            // list's last index.
                            if (title.size > 1) {
                                if (index < (title.size - 1)) {
                                    ModusText(
                                        text = " > ",
                                        style = ModusTheme.typography.body1,
                                        color = ModusTheme.colors.modusUnselectedTint
                                    )
                                }
                            }
                        }
                    }
                }
                // An icon-only button with an empty title that calls the same close handler the
                // sheet's drag handle uses.
                if (showClose) {
                    ModusButton(
                        title = "",
                        leadingIcon = Icons.Default.Clear,
                        buttonStyle = ButtonStyle.ICON_ONLY,
                        onButtonClick = onClose
                    )
                }
            }
            // Separates the breadcrumb bar from the list content below it.
            HorizontalDivider(
                modifier =
                    Modifier
                        .background(
                            ModusTheme.colors.outline
                        )
            )
        }
    }
}
