/*
 * Renders the attributes area of a domain item detail screen. While attributes load it shows a
 * placeholder. Otherwise it shows a column holding either a paged display-group view or one inline
 * page, then an actions and Save footer. A Box stacks a hierarchy floating button, a hierarchy
 * bottom sheet, a more-options sheet and a progress spinner over that column. Sheet states and the
 * hoisted MutableState/State holders are owned by the caller. This code reads them and launches
 * coroutines on the passed scope to expand or hide sheets. User intents leave mostly through
 * raiseEvent and the callbacks; closing the more-options sheet is the one direct call into the
 * view model.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.domainitem.DomainItemData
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
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.compose.ui.utils.calculateWindowSizeClass
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds the screen's composables as members of one object, with the Material 3 opt-in covering the
 * sheet and scaffold state APIs used inside.
 */
@OptIn(ExperimentalMaterial3Api::class)
object DomainItemScreen {

    /**
     * Builds the attributes view from attributesUiState and the many hoisted states passed in. It
     * owns none of these states. It only reads their values during composition, which subscribes
     * it to changes, and mutates them from click handlers or coroutines on scope. The view model
     * is used for feature type, excluded actions, the hierarchy flags and the identify-features
     * helper. Everything else arrives as parameters, so the caller decides which sheets exist and
     * how events are handled.
     */
    @OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
    @Composable
    private fun attributesContent(
        attributesUiState: AttributesUiState,
        viewModel: DomainItemViewModel,
        showAttributesEditorView: Boolean,
        bottomSheetScaffoldState: BottomSheetScaffoldState,
        showBottomSheetActionButtons: Boolean,
        peekHeight: MutableState<Dp>,
        onNavigate: (Any) -> Unit,
        onNavigateForResult: (Any, ResultBackNavigator<DomainItemData>) -> Unit,
        bottomSheetNavigator: Navigator,
        scope: CoroutineScope,
        hierarchyListMoreActionsSheetState: SheetState,
        raiseEvent: (DomainItemEvents) -> Unit,
        localUriHandler: UriHandler,
        header: DetailsHeader?,
        onFieldValueChanged: (DomainItemAction) -> Unit,
        onUiEvent: (DomainItemAction) -> Unit,
        onQuickActionItemsClickedState: MutableState<(DomainItemAction) -> Unit>,
        domainItemUiState: DomainItemUiState?,
        autoScrollToPageWithValidationError: Boolean,
        pagerState: PagerState,
        selectedDisplayGroupItem: DisplayGroupsDisplayItem?,
        isOpenInWebEnabledState: MutableState<Boolean>,
        focusRequester: FocusRequester,
        showWeatherSheetsState: MutableState<Boolean>,
        weatherSheetState: SheetState,
        showDisplayGroupSheetState: MutableState<Boolean>,
        displayGroupSheetState: SheetState,
        shouldShowWeatherWidgetState: MutableState<Boolean>,
        weatherInformationState: State<WeatherInformation?>,
        actions: List<ActionDisplayItem>?,
        selectedActionSheetAction: (String) -> Unit,
        showActionsSheetState: MutableState<Boolean>,
        actionsSheetState: SheetState,
        isSaveEnabled: Boolean,
        isCreate: Boolean,
        showCircularProgressBarState: State<Boolean>,
        paddingValues: PaddingValues
    ) {
        when {
            // While loading, only the placeholder is composed: no footer, hierarchy button, sheets
            // or spinner.
            attributesUiState.isLoading() -> {
                AttributesLoading()
            }

            else -> {
                // Box children are drawn in declaration order, so the floating button, sheets and
                // spinner declared after the Column appear on top of it.
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(ModusTheme.colors.surface),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        HorizontalDivider(
                            modifier = Modifier
                                .shadow(8.dp)
                                .background(ModusTheme.colors.outline)
                        )

                        // Reading the list once keeps the size checks below consistent within this
                        // composition.
                        val displayGroupList = attributesUiState.displayGroupList
                        // Inline mode needs both exactly one group and no header. A single group
                        // with a header still goes to the paged view.
                        val showSinglePageAttributesInline = displayGroupList?.size == 1 && header == null

                        // Because size > 1 already makes inline mode false, this reduces to
                        // "non-empty and not inline". With 3 groups the paged branch is taken.
                        // With 1 group and a header it is also paged. With 1 group and no header,
                        // or a null or empty list, SinglePageComposable is used instead.
                        if(!displayGroupList.isNullOrEmpty() && (displayGroupList.size > 1 || !showSinglePageAttributesInline)) {
                            // weight(1f) gives this box the Column's leftover height, so the
                            // footer below keeps its natural height. The BoxWithConstraints scope
                            // is passed on as the last argument so the pager content can size
                            // itself.
                            BoxWithConstraints(
                                modifier = Modifier.weight(1f)
                            ) {
                                boxWithConstraintsContent(
                                    showAttributesEditorView,
                                    autoScrollToPageWithValidationError,
                                    pagerState,
                                    attributesUiState,
                                    raiseEvent,
                                    selectedDisplayGroupItem,
                                    onFieldValueChanged,
                                    onUiEvent,
                                    scope,
                                    header,
                                    viewModel,
                                    onQuickActionItemsClickedState,
                                    isOpenInWebEnabledState,
                                    focusRequester,
                                    showWeatherSheetsState,
                                    weatherSheetState,
                                    showDisplayGroupSheetState,
                                    displayGroupSheetState,
                                    shouldShowWeatherWidgetState,
                                    weatherInformationState,
                                    this
                                )
                            }
                        }
                        else {
                            // Receives the current values of the open-in-web flag and quick-action
                            // handler rather than the holders. Excluded actions are null when the
                            // view model has no domainItemData.
                            SinglePageComposable(
                                header,
                                attributesUiState,
                                viewModel.domainItemData?.getExcludedActions(),
                                isOpenInWebEnabledState.value,
                                onFieldValueChanged,
                                onUiEvent,
                                onQuickActionItemsClickedState.value
                            )
                        }
                        // Read on every composition and used only to decide whether the Save
                        // button is shown.
                        val featureType = viewModel.getFeatureType()
                        // The footer is hidden in the attributes editor view, and also whenever
                        // domainItemUiState is null or its shouldShowActions is not true.
                        if (!showAttributesEditorView && domainItemUiState?.shouldShowActions == true) {
                            Column(
                                modifier = Modifier.background(ModusTheme.colors.surface)
                            ) {
                                HorizontalDivider(
                                    modifier = Modifier.background(ModusTheme.colors.outline)
                                )
                                Column(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp).background(ModusTheme.colors.surface),
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // Any width class other than Compact counts as a tablet, which
                                    // widens the footer's side padding from 16dp to 24dp.
                                    val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                                    val horizontalPadding = if (isTablet) 24.dp else 16.dp
                                    // A null or empty actions list draws no action button, but the
                                    // Save button below can still appear.
                                    if (!actions.isNullOrEmpty()) {
                                        val singleAction = actions.size == 1
                                        // With exactly one action, the button shows that action's
                                        // description and selects its id directly. With two or
                                        // more, a generic "take action" button opens the actions
                                        // sheet instead.
                                        if (singleAction) {
                                            SingleAction(
                                                text = actions[0].description,
                                                modifier = Modifier.fillMaxWidth().padding(start = horizontalPadding, end = horizontalPadding),
                                                onClick = { selectedActionSheetAction(actions[0].id) })
                                        } else {
                                            SingleAction(
                                                text = SharedRes.strings.take_action.text(),
                                                modifier = Modifier.fillMaxWidth().padding(start = horizontalPadding, end = horizontalPadding),
                                                border = true,
                                                onClick = {
                                                    info("Take Action clicked ${actions[0].description}")
                                                    scope.launch {
                                                        // The visibility flag is set first, then expand() is
                                                        // awaited in the same coroutine, so the flag is
                                                        // already true while the sheet animates open.
                                                        showActionsSheetState.value = true
                                                        actionsSheetState.expand()
                                                    }
                                                })
                                        }

                                    }

                                    // Save is offered only for the DOMAINITEM feature type; other
                                    // feature types get just the action button.
                                    if (featureType == FeatureType.DOMAINITEM) {
                                        // The button is made focusable with its own requester. The
                                        // click can then move focus onto it, away from whichever
                                        // field held focus, before the save event is raised.
                                        ModusButton(
                                            text = SharedRes.strings.save.text(),
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(start = horizontalPadding, top = 16.dp, end = horizontalPadding)
                                                .focusRequester(focusRequester)
                                                .focusable(),
                                            style = ButtonStyle.OUTLINE_PRIMARY,
                                            enabled = isSaveEnabled,
                                            onClick = {
                                                focusRequester.requestFocus()
                                                // forms-only when creating, or when the related item type is the forms type
                                                val isFormsOnly = if (isCreate) true else
                                                    viewModel.domainItemData?.relateditemtype == FORMS_RELATED_ITEM_TYPE

                                                raiseEvent(
                                                    DomainItemEvents.OnSaveClickedEvent(
                                                        isFormsOnly
                                                    )
                                                )
                                            })
                                    }
                                }
                            }
                        }
                    }

                    // The flag is nullable, so the check below uses == true and treats null as
                    // hidden.
                    val showHeirarchyButton by viewModel.showHeirarchyButton.collectAsState()
                    // show hierarchy button
                    if (showHeirarchyButton == true && !showAttributesEditorView) {
                        // Anchored to the Box's bottom-end corner, so it floats over the column
                        // content rather than taking space in it.
                        Box(
                            modifier = Modifier
                                .padding(end = 16.dp, bottom = 93.dp)
                                .align(Alignment.BottomEnd),
                        ) {
                            ModusFloatingActionButton(
                                text = stringResource(SharedRes.strings.hierarchy),
                                modifier = Modifier.kmpTestTag("hierarchyButton"),
                                resource = SharedRes.images.ic_map_hierarchy,
                                size = ButtonSize.DEFAULT,
                                style = FloatingActionButtonStyle.TERTIARY,
                                onClick = {
                                    scope.launch {
                                        // Toggles the hierarchy sheet: a visible sheet is hidden,
                                        // and any other state is expanded.
                                        if (bottomSheetScaffoldState.bottomSheetState.isVisible) {
                                            bottomSheetScaffoldState.bottomSheetState.hide()
                                        } else {
                                            bottomSheetScaffoldState.bottomSheetState.expand()
                                        }
                                    }
                                })
                        }
                    }

                    // The hierarchy sheet is composed only while the scaffold's sheet reports
                    // visible. The trailing lambda is its close handler.
                    if (bottomSheetScaffoldState.bottomSheetState.isVisible) {
                        ShowHierarchyBottomSheet(
                            showBottomSheetActionButtons,
                            bottomSheetScaffoldState, peekHeight, onNavigate,
                            onNavigateForResult, viewModel.getIdentifyFeaturesHelper(),
                            bottomSheetNavigator
                        ) {
                            // Closing runs in steps inside one coroutine. A sheet heading to
                            // Expanded is first brought to partial height. Then, if it is still
                            // visible, any feature picked in the hierarchy is applied and the
                            // sheet is hidden. Example: dismissing a fully expanded sheet after
                            // picking a feature runs partialExpand(), then
                            // updateSelectedFeature(), then hide().
                            scope.launch {
                                val scaffoldBottomSheetState =
                                    bottomSheetScaffoldState.bottomSheetState
                                if (scaffoldBottomSheetState.targetValue == SheetValue.Expanded) {
                                    scaffoldBottomSheetState.partialExpand()
                                }
                                if (scaffoldBottomSheetState.isVisible) {
                                    // If a feature was selected from the hierarchy view,
                                    // update the selected feature.
                                    viewModel.getIdentifyFeaturesHelper()
                                        .apply {
                                            // Only a feature actually picked in the hierarchy view
                                            // updates the selection; closing without a pick leaves
                                            // it unchanged.
                                            if (wasFeatureSelected) {
                                                updateSelectedFeature()
                                            }
                                            // Although written inside apply, hide() acts on the
                                            // scaffold sheet, not on the helper, and runs whether
                                            // or not a feature was picked.
                                            scaffoldBottomSheetState.hide()
                                        }
                                }
                            }
                        }
                    }

                    // show more options sheet
                    if (viewModel.showHierarchyListMoreOptionsSheet.collectAsState().value == true) {
                        // Shown while the view model's flag is true. The arguments are a zoom
                        // event, an open-in-web event that carries the UriHandler, and a toggle
                        // for the sheet itself.
                        GISFeatureItemScreen.MoreActionSheetMain(hierarchyListMoreActionsSheetState,
                            true,
                            { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureZoomEvent) },
                            { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent(localUriHandler)) },
                            {
                                scope.launch {
                                    // On hide, the view model is also told to close. This drops
                                    // the collected flag above so the sheet leaves composition.
                                    // Expanding leaves the flag alone.
                                    if (hierarchyListMoreActionsSheetState.isVisible) {
                                        hierarchyListMoreActionsSheetState.hide()
                                        viewModel.closeHierarchyListMoreOptionsSheet()
                                    } else {
                                        hierarchyListMoreActionsSheetState.expand()
                                    }
                                }
                            })
                    }

                    // The spinner is declared last, so it is drawn centred above the column, the
                    // floating button and the sheets declared before it.
                    if (showCircularProgressBarState.value)
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

            }
        }
    }

}
