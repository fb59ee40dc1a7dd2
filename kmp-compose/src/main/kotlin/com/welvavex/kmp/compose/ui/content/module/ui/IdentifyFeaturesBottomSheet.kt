/*
 * Draws a bottom sheet for identifying features, with a header, a list the user can drill down
 * through, and an optional action button at the bottom chosen by the flow type. Content builds a
 * BottomSheetScaffold whose sheet puts IdentifyFeaturesAppBar above a NavHost. The NavHost has a
 * single expandable-list scene. Each entry of that scene decodes its data model from the route
 * query, gets a keyed view model and forwards list events to it. The header shows a breadcrumb bar
 * while the shared drill-down title flow is non-empty and a plain title bar otherwise. Breadcrumb
 * taps rewrite that flow and call bottomSheetNavigator.goBack together, so the title list and the
 * back stack must move in step.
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
import com.welvavex.data.repository.util.json
import com.welvavex.kmp.compose.kmpTestTag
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

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.Navigator

import org.koin.core.parameter.parametersOf

/**
 * Groups the sheet's composables and the FlowType enum that picks which action button, if any,
 * Content shows.
 */
object IdentifyFeaturesBottomSheet {

    /**
     * Callers own the scaffold state, peek height, selection, drill-down titles and navigator;
     * Content only reads or forwards them. The only exceptions are the title flow, which
     * breadcrumb taps rewrite, and the navigator, which list events and breadcrumbs move.
     */
    @Composable
    fun Content(
        scaffoldState: BottomSheetScaffoldState,
        peekHeight: MutableState<Dp>,
        sheetDragHandle: (@Composable () -> Unit)? = null,
        onNavigate: (String) -> Unit,
        onNavigateForResult: suspend (screen: String) -> Any?,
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
        onCreateActivityTrackAnalytics: (String) -> Unit
    ) {
        // This runs on every recomposition of Content, not only the first.
        info("IdentifyFeaturesBottomSheet called")
        // Skipping the partially expanded state means the classification sheet moves only between
        // hidden and fully expanded.
        val creatableClassificationSheetState =
            rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Saveable, so the flag survives state restoration. A restored true composes the sheet
        // again and its show effect runs again.
        val showCreatableClassificationsSheet = rememberSaveable {
            mutableStateOf(
                false
            )
        }
        val showCreateRelatedActivityClassificationsSheet = rememberSaveable {
            mutableStateOf(
                false
            )
        }
        val scope = rememberCoroutineScope()
        // Plain remember, because a view model cannot be saved. It holds the view model of the
        // scene entry composed most recently and stays null until the first entry composes, hence
        // the safe call in the close handler.
        val expandableListViewModelState = remember {
            mutableStateOf<ExpandableListViewModel?>(null)
        }

        // Keyed on the sheet state object, so the observer restarts only if the scaffold hands
        // over a new state. It is cancelled when Content leaves composition. It receives the
        // holder rather than a view model, so later assignments stay visible to it.
        LaunchedEffect(scaffoldState.bottomSheetState) {
            SheetStateObserver(
                scaffoldState.bottomSheetState,
                expandableListViewModelState,
                bottomSheetNavigator
            ).observe()
        }
        /**
         * The content is placed in a Box composable so that the action buttons can overlay the
         * BottomSheetScaffold and stay aligned to the bottom of it.
         */
        Box {
            // The scaffold body is empty; everything shown lives in the sheet. The peek height is
            // read from the MutableState here, so changing it recomposes the scaffold.
            BottomSheetScaffold(sheetContent = {
                IdentifyFeaturesAppBar(
                    onClose = {
                        expandableListViewModelState.value?.resetFeaturesListUiState()
                        onClose()
                    }, onBack, selectedFeatures.value.size, bottomSheetNavigator,
                    drillDownNavTitleListState,
                    identifyFeaturesHelper,
                    featureType,
                    resultListsTitleWithCount = resultListsTitleWithCount,
                )
                NavHost(
                    bottomSheetNavigator,
                    initialRoute = "/expandableList/{drillDownLevelId}"
                        .replace(
                            "{drillDownLevelId}",
                            "0"
                        )
                ) {

                    // The initial route resolves to "/expandableList/0" with no query, so the
                    // first entry decodes nothing and starts from a default
                    // NavExpandableListDataModel.
                    scene(route = "/expandableList/{drillDownLevelId}") { backStackEntry ->
                        val dataString =
                            backStackEntry.queryString?.map?.get("navExpandableListDataModel")
                                ?.firstOrNull()
                        // This is null when the path segment is missing or not a number. The view
                        // model parameters then fall back to level 0, but the key keeps the null.
                        val drillDownLevel =
                            backStackEntry.pathMap["drillDownLevelId"]?.toIntOrNull()
                        // Remembered per back-stack entry, so the JSON is decoded once, not on
                        // every recomposition. A decode failure is logged and leaves null in the
                        // state.
                        val dataModelState = remember {
                            mutableStateOf(
                                if (dataString.isNullOrEmpty().not()) {
                                    runCatching {
                                        json.decodeFromString<NavExpandableListDataModel>(dataString!!)
                                    }.onFailure {
                                        errorLog("Failed to decode the dataString $dataString", it)
                                    }.getOrNull()
                                } else NavExpandableListDataModel()
                            )
                        }
                        val dataModel = dataModelState.value
                        // The key joins the data model's string form with the level. Entries that
                        // differ in either are resolved under different keys instead of sharing
                        // one view model instance.
                        val viewModelKey = remember(dataModel, drillDownLevel) {
                            ExpandableViewModelKey(dataModel.toString(), drillDownLevel)
                        }
                        // The parameters lambda is only used when a view model is created for this
                        // key. Later changes to the state do not reach an existing instance.
                        val expandableListViewModel: ExpandableListViewModel = koinViewModel(
                            parameters = { parametersOf(dataModelState.value, identifyFeaturesHelper, drillDownLevel ?: 0) },
                            key = viewModelKey.toString()
                        )
                        // With a Unit key, the observer starts once when this entry enters
                        // composition and runs until the entry leaves.
                        LaunchedEffect(Unit) {
                            LocateOnMapObserver(expandableListViewModel, identifyFeaturesHelper).observe()
                        }
                        // This is assigned during composition, on every recomposition of the
                        // entry. As a result the holder follows whichever entry recomposed last.
                        expandableListViewModelState.value = expandableListViewModel
                        // The template with "/{drillDownLevelId}" removed is "/expandableList".
                        // For example, "/expandableList/2?navExpandableListDataModel=…" stays
                        // inside the sheet's NavHost, while any route without that text goes to
                        // the caller's onNavigate.
                        val onNavigateOverride: (String) -> Unit = { it: String ->
                            if (it.contains(
                                    "/expandableList/{drillDownLevelId}".replace(
                                        "/{drillDownLevelId}",
                                        ""
                                    )
                                )
                            ) {
                                bottomSheetNavigator.navigate(it)
                            } else {
                                onNavigate(it)
                            }
                        }
                        // The UI state is collected from the view model's flow and the search flag
                        // is read per recomposition. Every list event goes back to the view model
                        // together with the routing override and the caller's navigate-for-result
                        // function.
                        ExpandableListScreen.Content(
                            isHierarchyGisFeatureFlow = isHierarchyGisFeatureFlow,
                            uiState = expandableListViewModel.listUiState.collectAsState().value,
                            relatedFeatureSearchCompleted = expandableListViewModel.relatedFeatureSearchComplete.value,
                            onExpandableListUIEvent = { event ->
                                expandableListViewModel.onExpandableListUIEvent(
                                    event,
                                    onNavigateOverride,
                                    onNavigateForResult
                                )
                            }
                        )
                    }
                }
            }, modifier = Modifier.fillMaxWidth(), scaffoldState = scaffoldState,
                sheetPeekHeight = peekHeight.value,
                sheetDragHandle = sheetDragHandle,
                content = {}
            )
            // The button sits in the Box after the scaffold, so it is drawn on top of the sheet
            // and aligned to its bottom.
            if (showActionButtons) {
                // flowType is nullable; null takes the else branch, like NONE.
                when (flowType) {
                    FlowType.CREATE -> {
                        // align comes from the enclosing BoxScope. The surface background keeps
                        // sheet content from showing through behind the padded button.
                        val confirmButtonModifier = Modifier
                            .fillMaxWidth()
                            .background(ModusTheme.colors.surface)
                            .padding(10.dp)
                            .align(Alignment.BottomCenter)
                            .kmpTestTag("confirmButton")
                        // The button is enabled only while at least one feature is selected.
                        // Pressing it only raises the flag; the sheet is composed in the block
                        // below.
                        ModusButton(
                            text(SharedRes.strings.create),
                            modifier = confirmButtonModifier,
                            enabled = selectedFeatures.value.isNotEmpty(),
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            trailingIcon = SharedRes.images.chevron_right,
                            onClick = {
                                showCreatableClassificationsSheet.value = true
                            }
                        )
                        // The classification sheet exists in composition only while the flag is
                        // true. Hiding it therefore goes through
                        // hideCreatableClassificationsSheet, which receives both the sheet state
                        // and the flag.
                        if (showCreatableClassificationsSheet.value) {
                            // Hiding is launched in the remembered scope because animating a sheet
                            // state is a suspend operation that the click callback cannot await.
                            val onCloseCreatableClassificationSheet: () -> Unit = {
                                scope.launch {
                                    hideCreatableClassificationsSheet(
                                        creatableClassificationSheetState,
                                        showCreatableClassificationsSheet
                                    )
                                }
                            }
                            // The same close lambda serves both the explicit close and the path
                            // after a classification is picked.
                            identifyFeaturesHelper.creatableClassificationSheetDelegate.CreatableClassificationsSheet(
                                identifyFeaturesHelper.createDomainItemHelper,
                                creatableClassificationSheetState, {
                                    onCloseCreatableClassificationSheet()
                                    // The analytics label is "code - label"; for example, display
                                    // code "A1" with label "Pole" gives "A1 - Pole".
                                    onCreateActivityTrackAnalytics("${it.classificationDisplayCode} - ${it.classificationLabel}")
                                    scope.launch {
                                        // This runs in its own coroutine after the close was
                                        // started. It reads the selection State when it runs, not
                                        // when the click happened.
                                        performActionOnSelectedFeatures(
                                            identifyFeaturesHelper,
                                            it,
                                            selectedFeatures
                                        )
                                    }
                                },
                                onClose = onCloseCreatableClassificationSheet,
                                filterClassificationsForGISAsset = true
                            )
                            // Inside the flag check, so the sheet is shown each time the flag turns
                            // true.
                            LaunchedEffect(Unit) {
                                showCreatableClassificationSheet(
                                    creatableClassificationSheetState
                                )
                            }
                        }
                    }

                    // This mirrors CREATE but hands the sheet the coroutine scope instead of
                    // managing a sheet state here.
                    FlowType.CREATE_RELATED_ACTIVITY -> {
                        val confirmButtonModifier = Modifier
                            .fillMaxWidth()
                            .background(ModusTheme.colors.surface)
                            .padding(10.dp)
                            .align(Alignment.BottomCenter)
                            .kmpTestTag("confirmButton")
                        ModusButton(
                            text(SharedRes.strings.create_related_activity),
                            modifier = confirmButtonModifier,
                            enabled = selectedFeatures.value.isNotEmpty(),
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            trailingIcon = SharedRes.images.chevron_right,
                            onClick = {
                                showCreateRelatedActivityClassificationsSheet.value = true
                            }
                        )
                        if (showCreateRelatedActivityClassificationsSheet.value) {
                            // The first callback receives the chosen classification and the second
                            // is the dismissal. The flag is cleared only through the second
                            // callback.
                            identifyFeaturesHelper.creatableClassificationSheetDelegate.CRAClassificationSheet(
                                identifyFeaturesHelper.createDomainItemHelper,
                                scope,
                                {
                                    // The helper supplies the related-activity attribute column
                                    // name for the chosen item, and it is sent alongside it.
                                    identifyFeaturesHelper.onIdentifyFeaturesEvent(
                                        IdentifyFeatureUIEvents.OnCreateRelatedActivityEvent(
                                            it,
                                            identifyFeaturesHelper.createDomainItemHelper
                                                .getRelatedActivityAttributeColumnName(it)
                                        )
                                    )
                                },
                                {
                                    showCreateRelatedActivityClassificationsSheet.value = false
                                }
                            )
                        }
                    }

                    // ADD has no follow-up sheet; pressing the button sends the event directly.
                    FlowType.ADD -> {
                        val confirmButtonModifier = Modifier
                            .fillMaxWidth()
                            .background(ModusTheme.colors.surface)
                            .padding(10.dp)
                            .align(Alignment.BottomCenter)
                            .kmpTestTag("confirmButton")
                        // There is no trailing chevron, unlike the two create buttons.
                        ModusButton(
                            text(SharedRes.strings.add),
                            modifier = confirmButtonModifier,
                            enabled = selectedFeatures.value.isNotEmpty(),
                            style = ButtonStyle.OUTLINE_PRIMARY,
                            trailingIcon = null,
                            onClick = {
                                val event = IdentifyFeatureUIEvents.OnAddSelectedFeaturesEvent(selectedFeatures.value)
                                identifyFeaturesHelper.onIdentifyFeaturesEvent(event)
                            }
                        )
                    }

                    else -> {/* No button to show */}
                }
            }
        }
    }

    /**
     * Chooses between the breadcrumb bar and a counted title bar. The drill-down title flow
     * decides: any entry in it switches to breadcrumbs, so emptying it returns to the title bar.
     * Content passes the size of the current selection as selectedCount.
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
        // Collected here and in DrillDownAppBar, so both recompose on every update to the flow.
        val drillDownNavTitleList = drillDownNavTitleListState.collectAsState().value
        if (drillDownNavTitleList.isNotEmpty()) {
            DrillDownAppBar(
                showClose, onClose, drillDownNavTitleListState,
                bottomSheetNavigator
            )
        } else {
            // Only read in the title-bar branch; the breadcrumb bar ignores the query results.
            val identifyQueryResults = identifyFeaturesHelper.identifyQueryResults
            // Sums the list sizes across all result groups. Groups of 3 and 2 give 5, and it is
            // null when there are no results at all.
            val assetsCount = identifyQueryResults?.values?.sumOf { value -> value.size }
            var testTag = ""
            // The first matching branch wins. A null count always shows the plain assets title
            // with an empty test tag, even when a title resource or feature type is given.
            val title = when {
                assetsCount == null -> text(SharedRes.strings.assets)
                // The test tag is the resource text without arguments, while the title is
                // formatted with the count.
                resultListsTitleWithCount != null -> {
                    testTag = text(resultListsTitleWithCount)
                    text(resultListsTitleWithCount, assetsCount)
                }

                // The title names the feature type with its count, and the test tag the bare type
                // name.
                featureType != null -> {
                    testTag = featureType.type.toTypeName()
                    featureType.type.toTypeNameWithCount(
                        assetsCount
                    )
                }

                else -> text(SharedRes.strings.assets_with_count_on_right, assetsCount)
            }
            // A non-null onBack picks the handle with a back arrow; both handles get the same
            // title, count, tag and close handler.
            if (onBack != null) {
                DragHandleWithTitleAndBack(
                    title, selectedCount, showClose = showClose,
                    isBackEnabled = true, onBack = onBack,
                    testTag = testTag, onClose = onClose
                )
            } else DragHandleWithTitleAndClose(
                title = title, selectedCount = selectedCount, showClose = showClose,
                onClose = onClose, testTag = testTag
            )
        }
    }

    /**
     * Renders the drill-down titles as a horizontally scrolling breadcrumb trail with an optional
     * close button and a divider underneath.
     */
    @Composable
    private fun DrillDownAppBar(
        showClose: Boolean = true,
        onClose: () -> Unit,
        drillDownNavTitleListState: MutableStateFlow<List<DrillDownNavTitle>>,
        bottomSheetNavigator: Navigator,
    ) {
        val scrollState = rememberScrollState()
        val title = drillDownNavTitleListState.collectAsState().value
        Column(
            modifier = Modifier
                .background(ModusTheme.colors.surface)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The trail scrolls horizontally, so long paths do not push the close button off
                // the row.
                Row(
                    modifier = Modifier.horizontalScroll(scrollState).padding(start = 16.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Entries whose title is null or empty are skipped along with their separator.
                    title.forEachIndexed { index, navTitle ->
                        if (!navTitle.title.isNullOrEmpty()) {
                            ModusText(
                                text = navTitle.title,
                                style = ModusTheme.typography.body,
                                modifier = Modifier.widthIn(min = 60.dp)
                                    .clickable {
                                        // The tapped entry acts only when its matching item, found
                                        // by uniqueId, is clickable and has a non-null
                                        // drillDownLevel. Tapping the non-clickable current entry
                                        // does nothing.
                                        title.forEach { item: DrillDownNavTitle ->
                                            if (item.clickable) {
                                                if (item.uniqueId == navTitle.uniqueId) {
                                                    item.drillDownLevel?.let { drillDownLevel ->
                                                        var removableTitleCount = 0
                                                        // drillDownLevel is used as an index into the list.
                                                        // A level beyond the last index pops nothing and
                                                        // leaves the count at zero.
                                                        if (drillDownLevel <= title.size - 1) {
                                                            // Walks from the end down to the tapped level and
                                                            // pops one navigator entry for each clickable title.
                                                            // With [L0, L1, L2 clickable, L3 not] and a tap on
                                                            // level 1: i=3 is skipped, and i=2 and i=1 each call
                                                            // goBack, so the count is 2.
                                                            for (i in title.size - 1 downTo drillDownLevel) {
                                                                if (title[i].clickable) {
                                                                    bottomSheetNavigator.goBack()
                                                                    removableTitleCount++
                                                                }
                                                            }
                                                        }
                                                        // The list is rewritten after the pops so that the
                                                        // header matches the back stack.
                                                        drillDownNavTitleListState.update { current ->
                                                            if (drillDownLevel == 0) mutableListOf<DrillDownNavTitle>()
                                                            else {
                                                                // Drops the counted titles and makes the new last
                                                                // one non-clickable. Continuing the example gives
                                                                // [L0 clickable, L1 not clickable].
                                                                current.dropLast(removableTitleCount)
                                                                    .mapIndexed { index, item ->
                                                                        if (index == current.dropLast(
                                                                                removableTitleCount
                                                                            ).lastIndex
                                                                        ) {
                                                                            return@mapIndexed item.copy(
                                                                                clickable = false
                                                                            )
                                                                        } else {
                                                                            return@mapIndexed item
                                                                        }
                                                                    }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    },
                                color = if (navTitle.clickable)
                                    ModusTheme.colors.primary
                                else ModusTheme.colors.onSurface,
                                textDecoration = if (navTitle.clickable)
                                    TextDecoration.Underline
                                else null
                            )
                            // A separator follows every entry except the last.
                            if (title.size > 1 && index < title.size - 1) {
                                ModusText(
                                    text = " > ",
                                    style = ModusTheme.typography.body1,
                                    color = ModusTheme.colors.modusUnselectedTint
                                )
                            }
                        }
                    }
                }
                // This is an icon-only button, so its text is left empty.
                if (showClose) {
                    ModusButton(
                        "",
                        leadingIcon = SharedRes.images.close,
                        style = ButtonStyle.ICON_ONLY,
                        onClick = onClose
                    )
                }
            }
            // The divider separates the breadcrumb header from the list below it.
            HorizontalDivider(
                modifier = Modifier.background(ModusTheme.colors.outline)
            )
        }
    }

    /**
     * Selects the bottom action button in Content: CREATE and CREATE_RELATED_ACTIVITY open a
     * classification sheet, ADD sends the selection at once, and NONE shows no button.
     */
    enum class FlowType {
        NONE,
        CREATE,
        CREATE_RELATED_ACTIVITY,
        ADD
    }
}
