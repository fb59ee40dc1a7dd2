/*
 * Renders the body of the domain item screen as one composable, chosen by loading state and by how
 * many display groups the attributes have. While attributes load, only a progress indicator is
 * shown. Otherwise a Box stacks the content column, the hierarchy button and sheet, the hierarchy
 * more-options sheet, a busy spinner and a multi-select action bar; later children draw over
 * earlier ones. User input goes back out through raiseEvent or attributeValueChangedEvent, or
 * through caller-owned MutableState flags that open sheets. Visibility is read from view model
 * flows, the bottom sheet state and the passed-in State values, so any change to them recomposes
 * this page.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.sync.cityworkssync.FORMS_RELATED_ITEM_TYPE
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.compose.ui.utils.MoreActionItem
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.ImageResource
import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Namespace object for the screen's composables; ContentPage is private, so only code inside this
 * object can call it.
 */
object DomainItemScreen {
    /**
     * The opt-in covers the Material 3 sheet state types in the parameter list. All state arrives
     * from the caller, including pager, sheet and focus objects, so ContentPage holds no
     * remembered state of its own.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ContentPage(
        attributesUiState: AttributesUiState,
        viewModel: DomainItemViewModel,
        showAttributesEditorView: Boolean,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        showBottomSheetActionButtons: Boolean,
        peekHeight: MutableState<Dp>,
        onNavigate: (String) -> Unit,
        onNavigateForResult: (String, (Any?) -> Unit) -> Unit,
        bottomSheetNavigator: Navigator,
        scope: CoroutineScope,
        moreActionsSheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
        localUriHandler: UriHandler,
        selectedAttributeUiState: AttributeUiState?,
        isZoomOnMapEnabled: Boolean,
        attributeValueChangedEvent: (DomainItemEvents) -> Unit,
        headerState: DetailsHeader?,
        updateAttributeValueFromHeader: (AttributeUiState) -> Unit,
        quickActionItemsClicked: MutableState<(String) -> Unit>,
        domainItemUiState: DomainItemUiState?,
        autoScrollToPageWithError: Boolean,
        pagerState: PagerState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem,
        isOpenInWebEnabled: MutableState<Boolean>,
        focusRequester: FocusRequester,
        showWeatherSheet: MutableState<Boolean>,
        weatherSheetState: SheetState,
        showDisplayGroupSheet: MutableState<Boolean>,
        displayGroupSheetState: SheetState,
        showWeatherWidget: MutableState<Boolean>,
        weatherUiState: State<WeatherUiState?>,
        actionsList: List<ActionDisplayItem>?,
        onActionClicked: (String) -> Unit,
        showActionsSheet: MutableState<Boolean>,
        actionsSheetState: SheetState,
        isSaveEnabled: Boolean,
        isCreateOrCopyMode: Boolean,
        showCircularProgressBar: State<Boolean>,
        paddingValues: PaddingValues,
    ) {
        // A loading attributes state wins over everything else, so no sheet, button or
        // multi-select bar is composed until loading finishes.
        when {
            attributesUiState.isLoading -> {
                AttributesLoading()
            }

            else -> {
                // The Box lets the floating button, spinner and multi-select bar align to its
                // corners and edges on top of the content column.
                Box(
                    modifier = Modifier,
                ) {
                    // Holds the attribute area and, below it, the optional action bar, stacked
                    // from top to bottom on the surface colour.
                    Column(
                        modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The divider carries an 8 dp shadow to set the content apart from
                        // whatever sits above this page.
                        HorizontalDivider(
                            modifier =
                                Modifier
                                    .shadow(8.dp)
                                    .background(ModusTheme.colors.outline),
                        )
                        // True only when there is exactly one display group and no header to show.
                        val showSinglePageAttributesInline =
                            (attributesUiState.displayGroupList?.size == 1) && headerState == null
                        // Picks the single page layout when the group list is null or empty, or
                        // when it has one group and no header. Examples: null or 0 groups gives a
                        // single page; 1 group with a null header gives a single page; 1 group
                        // with a header, or 2 or more groups, goes to the paged content.
                        if (attributesUiState.displayGroupList.isNullOrEmpty() ||
                            (attributesUiState.displayGroupList.size <= 1 && showSinglePageAttributesInline)
                        ) {
                            // Positional arguments here must match SinglePageComposable's
                            // parameter order. The excluded actions are worked out only when
                            // domainItemData is not null; otherwise null is passed.
                            SinglePageComposable(
                                headerState = headerState,
                                attributesUiState = attributesUiState,
                                viewModel.domainItemData?.let { getExcludedActions(it) },
                                isOpenInWebEnabled.value,
                                updateAttributeValueFromHeader,
                                attributeValueChangedEvent,
                                quickActionItemsClicked.value,
                            )
                        } else {
                            // weight(1f) gives the paged content the height left in the column, so
                            // the action bar below it stays visible. BoxWithConstraints exposes
                            // that size.
                            BoxWithConstraints(Modifier.weight(1f)) {
                                // The BoxWithConstraints scope is passed through as this so
                                // attributesContent can read the measured constraints.
                                attributesContent(
                                    showAttributesEditorView = showAttributesEditorView,
                                    autoScrollToPageWithError,
                                    pagerState = pagerState,
                                    attributesUiState = attributesUiState,
                                    raiseEvent = raiseEvent,
                                    selectedDisplayGroupItem = selectedDisplayGroupItem,
                                    updateAttributeValueFromHeader = updateAttributeValueFromHeader,
                                    attributeValueChangedEvent = attributeValueChangedEvent,
                                    scope = scope,
                                    headerState = headerState,
                                    viewModel = viewModel,
                                    quickActionItemsClicked = quickActionItemsClicked,
                                    isOpenInWebEnabled = isOpenInWebEnabled,
                                    focusRequester = focusRequester,
                                    showWeatherSheet = showWeatherSheet,
                                    weatherSheetState = weatherSheetState,
                                    showDisplayGroupSheet = showDisplayGroupSheet,
                                    displayGroupSheetState = displayGroupSheetState,
                                    showWeatherWidget = showWeatherWidget,
                                    weatherUiState = weatherUiState,
                                    BoxWithConstraintsScope = this,
                                )
                            }
                        }
                        // Read here because the Save button further down is shown only for one
                        // feature type.
                        val item = viewModel.featureType
                        // The action bar shows only outside the attribute editor and only when the
                        // UI state asks for actions; a null domainItemUiState hides it.
                        if (!showAttributesEditorView &&
                            domainItemUiState?.shouldShowActions == true
                        ) {
                            // Sits below the attribute area in the outer column, not over it, so
                            // it takes up its own height.
                            Column(
                                modifier =
                                    Modifier
                                        .background(ModusTheme.colors.surface),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                HorizontalDivider(
                                    modifier =
                                        Modifier
                                            .background(ModusTheme.colors.outline),
                                )
                                // Centres the action buttons horizontally with 16 dp of vertical
                                // padding around the group.
                                Column(
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = 16.dp)
                                            .background(ModusTheme.colors.surface),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // Any width class wider than Compact counts as a tablet here.
                                    val isTablet =
                                        calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                                    // Side padding for the action buttons: 16 dp on compact
                                    // widths, 24 dp on wider ones.
                                    val hideActionBarPadding = if (!isTablet) 16.dp else 24.dp

                                    // A null or empty actions list draws no action button, though
                                    // Save may still appear.
                                    if (!actionsList.isNullOrEmpty()) {
                                        // With exactly one action, the button shows that action's
                                        // description and its click passes that action's id
                                        // straight to onActionClicked.
                                        if (actionsList.size == 1) {
                                            SingleAction(
                                                title = actionsList[0].description,
                                                modifier =
                                                    Modifier
                                                        .fillMaxWidth()
                                                        .padding(start = hideActionBarPadding, end = hideActionBarPadding),
                                            ) { onActionClicked(actionsList[0].id) }
                                        } else {
                                            // With two or more actions, a secondary-styled "take
                                            // action" button opens the actions sheet so the user
                                            // can choose one.
                                            SingleAction(
                                                title = text(SharedRes.strings.take_action),
                                                modifier =
                                                    Modifier
                                                        .fillMaxWidth()
                                                        .padding(start = hideActionBarPadding, end = hideActionBarPadding),
                                                isSecondaryAction = true,
                                            ) {
                                                // The log line names the first action in the list,
                                                // whichever one the user goes on to pick.
                                                info("Take Action clicked ${actionsList[0].description}")
                                                // The toggle runs in the passed scope because the
                                                // click callback runs outside composition.
                                                scope.launch {
                                                    toggleActionsSheet(actionsSheetState, showActionsSheet)
                                                }
                                            }
                                        }
                                    }
                                    // Save appears only for FeatureType.DOMAINITEM. The button
                                    // takes focus through focusRequester before raising the save
                                    // event, which pulls focus off whatever field held it. The two
                                    // null icons go in as positional arguments before style.
                                    if (item == FeatureType.DOMAINITEM) {
                                        ModusButton(
                                            title = text(SharedRes.strings.save),
                                            modifier =
                                                Modifier
                                                    .fillMaxWidth()
                                                    .padding(
                                                        start = hideActionBarPadding,
                                                        top = 16.dp,
                                                        end = hideActionBarPadding,
                                                    )
                                                    .focusRequester(focusRequester)
                                                    .focusable(),
                                            null as ImageVector?,
                                            null as ImageVector?,
                                            style = ButtonStyle.OUTLINE_PRIMARY,
                                            enable = isSaveEnabled,
                                            onClick = {
                                                focusRequester.requestFocus()
                                                val isSaveForm =
                                                    if (isCreateOrCopyMode) {
                                                        // In create or copy mode the save is always treated
                                                        // as a form save.
                                                        true
                                                    } else {
                                                        // When editing an existing item, it is a form save
                                                        // only if the item's related type equals
                                                        // FORMS_RELATED_ITEM_TYPE; null domainItemData gives
                                                        // false.
                                                        viewModel.domainItemData?.relateditemtype ==
                                                            FORMS_RELATED_ITEM_TYPE
                                                    }
                                                raiseEvent(
                                                    DomainItemEvents.OnSaveClickedEvent(
                                                        isSaveForm,
                                                    ),
                                                )
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Collecting the view model flow recomposes the page whenever the button's
                    // visibility flag changes.
                    val showHierarchyButton by viewModel.showHeirarchyButton.collectAsState()
                    // The button is also hidden while the attribute editor is open, even if the
                    // flow says to show it.
                    if (showHierarchyButton && !showAttributesEditorView) {
                        // Pinned to the bottom end of the Box; the 93 dp bottom padding raises it
                        // above the bottom edge.
                        Box(
                            modifier = Modifier.padding(end = 16.dp, bottom = 93.dp).align(Alignment.BottomEnd),
                        ) {
                            ModusFloatingActionButton(
                                stringResource(SharedRes.strings.hierarchy),
                                modifier = Modifier.kmpTestTag("hierarchyButton"),
                                SharedRes.images.ic_map_hierarchy,
                                null,
                                ButtonSize.DEFAULT,
                                FloatingActionButtonStyle.TERTIARY,
                                true,
                                onClick = {
                                    scope.launch {
                                        bottomSheetScaffoldState.bottomSheetState.show()
                                    }
                                },
                            )
                        }
                    }

                    // The hierarchy sheet is composed only while the scaffold's bottom sheet is
                    // visible, so the show() call from the button is what brings it into the tree.
                    if (bottomSheetScaffoldState.bottomSheetState.isVisible) {
                        ShowHierarchyBottomSheet(
                            showBottomSheetActionButtons = showBottomSheetActionButtons,
                            scaffoldState = bottomSheetScaffoldState,
                            peekHeight = peekHeight,
                            onNavigate = onNavigate,
                            onNavigateForResult = onNavigateForResult,
                            identifyFeaturesHelper = viewModel.identifyFeaturesHelper,
                            bottomSheetNavigator = bottomSheetNavigator,
                            onHierarchyClicked = { scope.launch { showHierarchySheetAction(bottomSheetScaffoldState, viewModel) } },
                        )
                    }

                    // Flag from the view model that controls the more-options sheet for hierarchy
                    // cards.
                    val isShowHierarchyCardMoreOptionsSheetVisible by viewModel.showHierarchyListMoreOptionsSheet.collectAsState()
                    // Hierarchy expandable cards more options sheet
                    if (isShowHierarchyCardMoreOptionsSheetVisible) {
                        // Zoom is always enabled in this sheet. Zoom and open-in-web go to the
                        // view model as events; the open-in-web event carries the UriHandler so
                        // the link can be opened.
                        GISFeatureItemScreen.MoreActionSheetMain(
                            scaffoldState = moreActionsSheetState,
                            isZoomEnabled = true,
                            onZoomOnMap = { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureZoomEvent) },
                            onOpenInWeb = { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent(localUriHandler)) },
                        ) {
                            // The sheet's trailing lambda hides the sheet in a coroutine and
                            // passes the view model so the helper can act on both.
                            scope.launch {
                                hideHierarchyListSheet(moreActionsSheetState, viewModel)
                            }
                        }
                    }
                    // Drawn after the content in the Box, so the spinner sits centred over the
                    // page without replacing it.
                    if (showCircularProgressBar.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }
                    // The multi-select bar needs both a multi-select attribute and an enabled
                    // mode; a null selected attribute fails the first check.
                    if (selectedAttributeUiState?.multiSelect == true &&
                        selectedAttributeUiState.multiSelectUiState.modeEnabled
                    ) {
                        // IDs picked so far in multi-select mode; they are handed to every option
                        // click.
                        val selectedDomainItems = selectedAttributeUiState.multiSelectUiState.selectedDomainItemIds
                        // With nothing selected, every option button is disabled and the bar is
                        // dimmed.
                        val isEnableButton = selectedDomainItems.isNotEmpty()
                        // The list is rebuilt on each recomposition, so its contents always follow
                        // the current isZoomOnMapEnabled value.
                        val moreActionItems = mutableListOf<MoreActionItem>()
                        // Zoom on map is added first and only when enabled, so the bar shows
                        // either two buttons or just the remove option.
                        if (isZoomOnMapEnabled) {
                            val zoomOption =
                                MoreActionItem(
                                    text =
                                        text(
                                            SharedRes.strings.zoom_on_map,
                                        ),
                                    contentDescription =
                                        text(
                                            SharedRes.strings.zoom_on_map,
                                        ),
                                    icon = null,
                                )
                            moreActionItems.add(zoomOption)
                        }
                        // The remove option is always added, so the bar never has an empty button
                        // list.
                        val removeAssetFromDomainItemOption =
                            MoreActionItem(
                                text =
                                    text(
                                        SharedRes.strings.remove_asset_from_domain_item,
                                    ),
                                contentDescription =
                                    text(
                                        SharedRes.strings.remove_asset_from_domain_item,
                                    ),
                                icon = null,
                            )
                        moreActionItems.add(removeAssetFromDomainItemOption)

                        // Each option routes through multiSelectOptionClicked with the option's
                        // id, the selected attribute and the current selection.
                        val selectMoreActionOption =
                            { actionId: String ->
                                multiSelectOptionClicked(
                                    attributeValueChangedEvent,
                                    selectedAttributeUiState,
                                    selectedDomainItems,
                                    actionId,
                                )
                            }
                        // Aligned to the bottom centre of the Box, so the bar covers the bottom of
                        // the content rather than pushing it up. Padding and spacing are both 10
                        // dp.
                        Column(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .background(ModusTheme.colors.surface)
                                    // The bar is dimmed while its option buttons are disabled.
                                    .then(if (!isEnableButton) Modifier.alpha(0.4f) else Modifier)
                                    .padding(10.dp)
                                    .align(Alignment.BottomCenter),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // One full-width outlined button per option, in list order. Each
                            // button's test tag is built from its visible text.
                            moreActionItems.forEach { option ->
                                ModusButton(
                                    title = option.text,
                                    modifier =
                                        Modifier
                                            .fillMaxWidth()
                                            .kmpTestTag("${option.text} Button"),
                                    null as ImageResource?,
                                    style = ButtonStyle.OUTLINE_PRIMARY,
                                    enable = isEnableButton,
                                    onClick = { selectMoreActionOption(option.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
