/*
 * Builds the body of a domain item detail screen as a callable class: its constructor takes every
 * piece of state, sheet state and callback, and its invoke function draws them inside the scaffold
 * padding. While attributes are loading it shows only a loading view. After that it stacks several
 * layers in one Box: the attribute pages with an optional action and save area, a hierarchy
 * button, the hierarchy sheets, an optional feature edit layer and a progress spinner. Several
 * layers are driven by StateFlows on DomainItemViewModel, collected here. Clicks become
 * DomainItemEvents through raiseEvent, or suspend helpers launched on the given scope.
 */
package com.welvavex.kmp.compose.ui.screens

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
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.welvavex.data.FeatureType
import com.welvavex.data.repository.workflow.ActionDisplayItem
import com.welvavex.data.sync.cityworkssync.inspections.filtersortandcardconfig.QuickActionItems
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonSize
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.FloatingActionButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.modus.ModusFloatingActionButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.common.horizontaltabs.DisplayGroupsDisplayItem
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributesUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DetailsHeader
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.kmp.compose.ui.content.domainitem.getExcludedActions
import com.welvavex.kmp.util.info
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.Navigator

import org.koin.core.parameter.parametersOf

/**
 * Holds no state of its own; every value is passed in by the caller, and the MutableState values
 * are shared with it, so changes here and there show up on both sides.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
internal class DomainItemScreenContent813(
    private val attributesUiState: AttributesUiState,
    private val viewModel: DomainItemViewModel,
    private val showAttributesEditorView: Boolean,
    private val bottomSheetScaffoldState: BottomSheetScaffoldState,
    private val showBottomSheetActionButtons: Boolean,
    private val peekHeight: MutableState<Dp>,
    private val onNavigate: (String) -> Unit,
    private val onNavigateForResult: suspend (String) -> Any?,
    private val bottomSheetNavigator: Navigator,
    private val scope: CoroutineScope,
    private val hierarchyListMoreActionsSheetState: SheetState,
    private val raiseEvent: (DomainItemEvents) -> Unit,
    private val localUriHandler: UriHandler,
    private val header: DetailsHeader,
    private val onFieldValueChanged: (AttributeEditorUiEvent.ValueChangedEvent) -> Unit,
    private val onUiEvent: (AttributeEditorUiEvent) -> Unit,
    private val onQuickActionItemsClicked: MutableState<(QuickActionItems) -> Unit>,
    private val domainItemUiState: DomainItemUiState?,
    private val autoScrollToPageWithValidationError: Boolean,
    private val pagerState: PagerState,
    private val selectedDisplayGroupItem: DisplayGroupsDisplayItem,
    private val isOpenInWebEnabled: MutableState<Boolean>,
    private val focusRequester: FocusRequester,
    private val showWeatherSheet: MutableState<Boolean>,
    private val weatherSheetState: SheetState,
    private val showDisplayGroupSheet: MutableState<Boolean>,
    private val displayGroupSheetState: SheetState,
    private val shouldShowWeatherWidget: MutableState<Boolean>,
    private val weatherInformationState: androidx.compose.runtime.State<WeatherInformationState>,
    private val actions: List<ActionDisplayItem>,
    private val onActionSelected: (String) -> Unit,
    private val showActionsSheet: MutableState<Boolean>,
    private val actionsSheetState: SheetState,
    private val isSaveEnabled: Boolean,
    private val isCreate: Boolean,
    private val showCircularProgressBar: androidx.compose.runtime.State<Boolean>
) {
  
  // The padding parameter is never applied inside this function; each layer sets its own
  // modifiers.
  @Composable
  operator fun invoke(it: PaddingValues) {
    // During loading nothing else is composed, so none of the view model flows below are collected
    // yet.
    if (attributesUiState.isLoading) {
      AttributesLoading()
    } else {
      // Attributes Screen Content
      val domainItemData = viewModel.getDomainItemData()
      // Children of this Box are drawn in order, each on top of the last. The hierarchy button,
      // the sheets, the edit layer and the spinner therefore cover the attribute column.
      Box(
          modifier = Modifier
      ) {
        Column(
            modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface)
        ) {
          // The 8dp shadow under the divider marks off the header area from the scrolling content.
          HorizontalDivider(
              modifier =
                  Modifier.shadow((8).dp).background(ModusTheme.colors.outline)
          )
          // The elvis operator binds tighter than the comparison, so a null list counts as 0.
          // Null, 0 or 1 display groups use the single page layout; 2 or more use the paged layout
          // that fills the remaining height.
          if (attributesUiState.displayGroupList?.size ?: 0 > 1) {
            BoxWithConstraints(
                modifier = Modifier.weight(1.0f)
            ) {
              // The paged layout gets the pager state and the selected group. It also gets the
              // weather and display group sheet states, which the single page layout never uses.
              DomainItemScreenContent813Lambda1(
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
                onQuickActionItemsClicked,
                isOpenInWebEnabled,
                focusRequester,
                showWeatherSheet,
                weatherSheetState,
                showDisplayGroupSheet,
                displayGroupSheetState,
                shouldShowWeatherWidget,
                weatherInformationState
              )
            }
          } else {
            // The excluded actions come from the domain item data and are null when that data is
            // null. The MutableState values are read here, so a new value recomposes this layout.
            SinglePageComposable(
              header = header,
              uiState = attributesUiState,
              excludedActions = domainItemData?.getExcludedActions(),
              isOpenInWebEnabled = isOpenInWebEnabled.value,
              onFieldValueChanged = onFieldValueChanged,
              onAttributeEditorUiEvent = onUiEvent,
              quickActionItemEvent = onQuickActionItemsClicked.value
            )
          }
          val featureType = viewModel.getFeatureType()
          // The action area shows only when the attribute editor is closed and the UI state asks
          // for actions. A null UI state counts as false and hides the area.
          if (!showAttributesEditorView && domainItemUiState?.shouldShowActions == true) {
            Column(
                modifier = Modifier.background(ModusTheme.colors.surface)
            ) {
              HorizontalDivider(
                  modifier = Modifier.background(ModusTheme.colors.outline)
              )
              Column(
                  modifier =
                      Modifier.fillMaxWidth()
                          .padding(vertical = (16).dp)
                          .background(ModusTheme.colors.surface),
                  verticalArrangement = Arrangement.Center,
                  horizontalAlignment = Alignment.CenterHorizontally
              ) {
                // Any width class other than Compact, such as Medium or Expanded, counts as a
                // tablet. Tablets get 24dp side padding instead of 16dp.
                val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
                val horizontalPadding = if (isTablet) 24.dp else 16.dp
                
                // An empty action list shows no action button, but the save button below can still
                // appear.
                if (actions?.isNotEmpty() == true) {
                  // With exactly one action, its own description is the label and a click passes
                  // its id straight to onActionSelected, without a sheet.
                  if (actions.size == 1) {
                    // Render single default action
                    SingleAction(
                        actionText = actions[0].description,
                        modifier = Modifier.fillMaxWidth().padding(start = horizontalPadding, end = horizontalPadding),
                        onActionClicked = {
                          onActionSelected(actions[0].id)
                        }
                    )
                  } else {
                    // With two or more actions, a generic Take Action button opens the actions
                    // sheet so the user can pick one. The log line names only the first action.
                    SingleAction(
                        actionText = text(SharedRes.strings.take_action),
                        modifier = Modifier.fillMaxWidth().padding(start = horizontalPadding, end = horizontalPadding),
                        isTakeActionAction = true,
                        onActionClicked = {
                          info("Take Action clicked ${actions[0].description}")
                          scope.launch {
                            // The sheet is opened in a coroutine on the shared scope, so the click
                            // handler returns at once.
                            openActionsSheet(actionsSheetState, showActionsSheet)
                          }
                        }
                    )
                  }
                }
                // The save button exists only for the DOMAINITEM feature type, whatever the action
                // list holds.
                if (featureType == FeatureType.DOMAINITEM) {
                  // A click first asks for focus on the save button, taking it away from any
                  // focused field, and only then raises the save event. The isCreate flag tells
                  // the handler whether the item is being created.
                  ModusButton(
                      text = text(SharedRes.strings.save),
                      modifier = Modifier.fillMaxWidth().padding(start = horizontalPadding, top = (16).dp, end = horizontalPadding)
                          .focusRequester(focusRequester)
                          .focusable(),
                      null,
                      null,
                      style = ButtonStyle.OUTLINE_PRIMARY,
                      enabled = isSaveEnabled,
                      onClick = {
                        focusRequester.requestFocus()
                        raiseEvent(DomainItemEvents.OnSaveDomainItemEvent(isCreate))
                      }
                  )
                }
              }
            }
          }
        }
        // This collection is set up only after loading ends; the button shows only while the view
        // model flow is true and the editor is closed.
        val shouldShowHierarchy by viewModel.showHeirarchyButton.collectAsState()
        if (shouldShowHierarchy && !showAttributesEditorView) {
          // Placed at the bottom end of the outer Box, 93dp up, so it floats above the bottom edge
          // of the screen.
          Box(
              modifier = Modifier.padding(end = (16).dp, bottom = (93).dp)
                  .align(Alignment.BottomEnd)
          ) {
            ModusFloatingActionButton(
                contentDescription = stringResource(SharedRes.strings.hierarchy),
                modifier = Modifier.kmpTestTag("hierarchyButton"),
                imageVector = SharedRes.images.ic_map_hierarchy,
                null,
                buttonSize = ButtonSize.DEFAULT,
                modusFABStyle = FloatingActionButtonStyle.TERTIARY,
                true,
                onClick = {
                  scope.launch {
                    // Opening the hierarchy runs in a coroutine on the scope, with the scaffold
                    // state passed in.
                    openHierarchy(bottomSheetScaffoldState)
                  }
                }
            )
          }
        }
        // BottomSheetScaffold
        if (bottomSheetScaffoldState.bottomSheetState.isVisible) {
          // The hierarchy sheet is composed only while its sheet state is visible. When the sheet
          // reports that it is hidden, hideBottomSheet runs in a coroutine with the view model.
          DomainItemScreen.showHierarchyBottomSheet(
              hierarchyListHeight = showBottomSheetActionButtons,
              hierarchyListSheetState = bottomSheetScaffoldState,
              peekHeight = peekHeight,
              navigator = onNavigate,
              navigatorForResult = onNavigateForResult,
              identifyFeaturesHelper = viewModel.getIdentifyFeaturesHelper(),
              bottomSheetNavigator = bottomSheetNavigator,
              onBottomSheetHidden = {
                scope.launch {
                  hideBottomSheet(bottomSheetScaffoldState, viewModel)
                }
              }
          )
        }
        // The more options sheet for a hierarchy item follows its own view model flow, separate
        // from the hierarchy sheet's visibility.
        val showHierarchyMoreOptionsSheet by viewModel.showHierarchyListMoreOptionsSheet.collectAsState()
        if (showHierarchyMoreOptionsSheet) {
          // Zoom and open in web only raise events, with the URI handler passed along for the web
          // case. Delete instead runs a suspend helper with the sheet state and view model.
          GISFeatureItemScreen.MoreActionSheetMain(
              sheetState = hierarchyListMoreActionsSheetState,
              showZoomToOption = true,
              onZoom = { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureZoomEvent) },
              onOpenInWeb = { raiseEvent(DomainItemEvents.OnHierarchyGisFeatureOpenInWebEvent(localUriHandler))  },
              onDelete = {
                scope.launch { deleteHierarchyItem(hierarchyListMoreActionsSheetState, viewModel) }
              }
          )
        }
        val showGisFeatureEditScreen by viewModel.showFeatureDetailEditScreen.collectAsState()
        if (showGisFeatureEditScreen) {
          val featureAttributesUIState = viewModel.getFeatureAttributesUIState()
          // The edit layer needs both the attributes state and the feature item; if either is
          // null, nothing is drawn even when the flag is true.
          if (featureAttributesUIState != null && viewModel.getFeatureItem() != null) {
            // The key ties the edit view model instance to one feature. When the view model has no
            // unique key, a remembered timestamp string is used so that a key is always given.
            val fallbackViewModelKey = remember { Clock.System.now().toString() }
            val viewModelKey =
                viewModel.getUniqueKeyForFeatureEditScreen() ?: fallbackViewModelKey

            // Koin keeps one view model per key, so recompositions with the same key reuse it. The
            // parameters lambda asks the view model again for the feature item and passes it with
            // the attributes state.
            val editFeatureViewModel: GISFeatureEditViewModel =
                koinViewModel(
                    GISFeatureEditViewModel::class,
                    key = viewModelKey,
                    parameters = {
                      parametersOf(
                          featureAttributesUIState,
                          viewModel.getFeatureItem()
                      )
                    }
                )
            // When no display group is selected yet (empty title), the first group is chosen. A
            // null or empty group list gives a placeholder with empty title and id, so the check
            // is true again on later recompositions.
            if(editFeatureViewModel.selectedDisplayGroupItem.value.title.isEmpty()) {
              editFeatureViewModel.setSelectedDisplayGroupItem(featureAttributesUIState.displayGroupList?.getOrNull(0) ?: DisplayGroupsDisplayItem(title = "", id = ""))
            }
            // Reading the collected value here recomposes this block whenever the edit view model
            // publishes new attributes.
            val uiState = editFeatureViewModel.attributesUIState.collectAsState().value
            // This column fills the whole Box and comes after the main column, so it covers the
            // detail content while the edit screen is open.
            Column(
                modifier = Modifier.fillMaxSize().background(ModusTheme.colors.surface)
            ) {
              BoxWithConstraints(
                  modifier = Modifier.weight(1.0f)
              ) {
                // The edit content gets both view models, so it can report results back through
                // the domain item view model and onNavigateForResult.
                DomainItemScreenContent813Lambda7(
                  showGisFeatureEditScreen,
                  editFeatureViewModel,
                  uiState,
                  onNavigateForResult,
                  scope,
                  viewModel
                )
              }
            }
          }

        }

        // CircularProgressBar
        if (showCircularProgressBar.value) {
          // The spinner is the last child of the Box, so it is drawn centered on top of every
          // other layer.
          CircularProgressIndicator(
              modifier = Modifier.align(Alignment.Center)
          )
        }
      }
    }
  }
}
