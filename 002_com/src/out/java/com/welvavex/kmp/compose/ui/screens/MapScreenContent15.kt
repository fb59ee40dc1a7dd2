/*
 * Renders the map screen body and wires it to the view model: a column holds the map with its
 * action buttons, the location status and a custom snackbar, and effects launched beside it load
 * data and collect the view model's flows. The view model's state decides which bottom sheet,
 * floating window, dialog or loading overlay is shown. User actions and results go back through
 * the constructor callbacks and the shared MutableState delegates. mapEnabled is rewritten on each
 * composition from the discard-changes dialog state. noInteractionMapAreaDelegate is set by the
 * floating window's layout callback, relative to mapPositionInRootDelegate.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ScaffoldState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.welvavex.data.FeatureItem
import com.welvavex.data.repository.util.SnackbarState
import com.welvavex.data.repository.util.SnackbarType
import com.welvavex.kmp.compose.ArcGisMapView
import com.welvavex.kmp.compose.DeviceType
import com.welvavex.kmp.compose.deviceType
import com.welvavex.kmp.compose.ui.common.CustomSnackbar
import com.welvavex.kmp.compose.ui.common.LocationStatus
import com.welvavex.kmp.compose.ui.common.SnackbarDelegate
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.ShowLoadingDialog
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

import dev.icerock.moko.resources.StringResource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import moe.tlaster.precompose.navigation.Navigator

/**
 * Holds every dependency of the screen as a constructor value, so that invoke can be passed as the
 * content lambda of a scaffold that supplies padding values.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterial3WindowSizeClassApi::class)
internal class MapScreenContent15(private val domainItemId: kotlin.Long?, private val mapViewModel: MapViewModel, private val showBottomSheetContent: kotlin.Function1<com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent, kotlin.Unit>, private val shouldShowActions: kotlin.Boolean?, private val onNavigate: kotlin.Function1<kotlin.String, kotlin.Unit>, private val onNavigateForResult: suspend (kotlin.String) -> kotlin.Any?, private val onSaveFeatures: kotlin.Function1<kotlin.collections.List<com.welvavex.data.FeatureItem>, kotlin.Unit>, private val onBackWithResult: kotlin.Function1<kotlin.Any, kotlin.Unit>, private val bottomSheetScaffoldState: androidx.compose.material3.BottomSheetScaffoldState, private val bottomSheetScope: kotlinx.coroutines.CoroutineScope, private val peekHeight: androidx.compose.runtime.MutableState<androidx.compose.ui.unit.Dp>, private val bottomSheetNavigator: moe.tlaster.precompose.navigation.Navigator, private val onBack: kotlin.Function0<kotlin.Unit>, private val modalBottomSheetState: androidx.compose.material3.SheetState, private val scope: kotlinx.coroutines.CoroutineScope, private val modifier: androidx.compose.ui.Modifier, private val snackBarDelegate: SnackbarDelegate, private val snackBarState: androidx.compose.runtime.State<com.welvavex.data.repository.util.SnackbarState?>, private val scaffoldState: androidx.compose.material.ScaffoldState, private val mapEnabled: MutableState<kotlin.Boolean>, private val onSave: kotlin.Function1<kotlin.Any, kotlin.Unit>, private val noInteractionMapAreaDelegate: MutableState<Pair<IntSize, Offset>>, private val snackbarBottomPaddingDelegate: MutableState<Dp>, private val mapPositionInRootDelegate: MutableState<androidx.compose.ui.geometry.Offset>, private val enabled: kotlin.Boolean) {
  
  @Composable
  operator fun invoke(it: PaddingValues) {
    Column(Modifier, Arrangement.Top, Alignment.Start) {
      // The caller's modifier is applied to this box, not to the column, and weight(1f) gives the
      // map all height left after the location status and snackbar rows.
      Box(modifier.fillMaxWidth().weight(1.0f).background(Color.White), Alignment.Center) {
        // Reading the two state values here recomposes the map whenever the map is enabled or
        // disabled, or the no-interaction area moves.
        ArcGisMapView(mapViewModel, mapEnabled.value, noInteractionMapAreaDelegate.value, onSave)
        with(MapScreen) { MapActions(mapViewModel) }
      }
      
      LocationStatus(Modifier.fillMaxWidth())
      if (snackBarState.value != null) {
        // Text from the string resource wins over the raw message, and when both are null no
        // snackbar is shown.
        val snackBarText: kotlin.String? = snackBarState.value?.messageResource?.let({ it: StringResource ->
          text(it)})?:snackBarState.value?.message
        if (snackBarText != null) {
          // Keyed on the state value, so recomposition with the same snackbar state does not show
          // it again, while a new state restarts the effect.
          LaunchedEffect(snackBarState.value) {
            snackBarDelegate.showSnackbar(snackBarText, snackBarState.value)
          }
        }
      }
      
      LaunchedEffect(Unit) {
        // Runs for as long as this composition lives. The padding is set before showing, so the
        // snackbar box below already has the event's bottom padding when the message appears.
        mapViewModel.customSnackBarEvents.collect { event ->
          snackbarBottomPaddingDelegate.value = event.bottomPadding
          // showSnackbar suspends until the snackbar is dismissed, so later events wait in the
          // collector and are shown one at a time.
          event.message?.let { message -> scaffoldState.snackbarHostState.showSnackbar(message) }
        }
      }
      Box(Modifier.fillMaxWidth(), Alignment.BottomCenter) {
        val type: SnackbarType = SnackbarType.INFO
        val snackbarHostState: androidx.compose.material.SnackbarHostState = scaffoldState.snackbarHostState
        val modifier: androidx.compose.ui.Modifier = Modifier.align(Alignment.Center)
          .padding(start = 16.dp, end = 16.dp, bottom = snackbarBottomPaddingDelegate.value)
        // Always shown with the INFO type and the scaffold's host state; the callback sends
        // ShowCustomSnackBar(null) to the view model.
        CustomSnackbar(type, snackbarHostState, modifier) {
          mapViewModel.onMapEvent(MapEvent.ShowCustomSnackBar(null))
        }
      }
      
    }
    
    if (domainItemId != null) {
      // Keyed on the id passed in, so a different argument loads that item again, and nothing is
      // loaded when the argument is null.
      LaunchedEffect(domainItemId) {
        mapViewModel.loadDomainItem(domainItemId)
      }
    }
    
    // Shadows the constructor value, so this effect follows the view model's id and reloads child
    // items whenever it changes.
    val domainItemId: kotlin.Long? = mapViewModel.domainItemId
    LaunchedEffect(domainItemId) {
      mapViewModel.loadChildDomainItems()
    }
    LaunchedEffect(Unit) {
      mapViewModel.initMap()
    }
    val showBottomSheetInModuleView = mapViewModel.showBottomSheetInModuleView
    // Keyed on the flow object itself, so collection restarts only if the view model exposes a
    // different flow.
    LaunchedEffect(showBottomSheetInModuleView) {
      mapViewModel.showBottomSheetInModuleView.collect { content ->
        showBottomSheetContent(content)
      }
    }
    // Reading the nested state here makes a new child list restart the effect and redraw the
    // children on the map.
    val childDomainItems = mapViewModel.uiState.value.childDomainItems.value
    LaunchedEffect(childDomainItems) {
      mapViewModel.updateChildDomainItemsOnMap()
    }
    val expandableListNavigationRequest: kotlin.Boolean = mapViewModel.expandableListNavigationRequest
    // The effect restarts on every change of the flag but navigates only on the change to true.
    LaunchedEffect(expandableListNavigationRequest) {
      if (expandableListNavigationRequest) {
        mapViewModel.navigateToExpandableList(bottomSheetNavigator)
      }
    }
    // onDispose runs when the screen leaves composition and also each time the view model's
    // domainItemId changes.
    DisposableEffect(mapViewModel.domainItemId) {
      onDispose {
        mapViewModel.onMapScreenDisposed()
      }
    }
    // None shows nothing. Scaffold contents become a floating window or a bottom sheet scaffold,
    // and other contents become a dialog or a modal sheet.
    if (mapViewModel.bottomSheetContent.value != BottomSheetContent.None) {
      if (mapViewModel.bottomSheetContent.value.isScaffold()) {
        // Tablet detection here uses the device type, while the modal branch below uses the window
        // width class.
        val isTablet = deviceType() == DeviceType.TABLET
        // Contents shown as a floating window only on tablets
        val tabletOnlyFloatingWindow = listOf(BottomSheetContent.AdvancedLocateContent::class)
          .contains(mapViewModel.bottomSheetContent.value::class)
        // Contents always shown as a floating window
        val floatingWindow = listOf(
          BottomSheetContent.GisItemHeaderContent::class,
          BottomSheetContent.ChildDomainItemHeaderContent::class,
          BottomSheetContent.DomainItemHeaderContent::class
        ).contains(mapViewModel.bottomSheetContent.value::class)
        // && binds tighter than ||. AdvancedLocateContent on a phone therefore falls back to the
        // scaffold, while the three header contents float on every device.
        if (isTablet && tabletOnlyFloatingWindow || floatingWindow) {
          MapScreen.LaunchAsFloatingWindow(
            mapViewModel,
            shouldShowActions ?: true,
            mapViewModel::onBottomSheetDismissed,
            onNavigate,
            onNavigateForResult,
            onSaveFeatures,
            onBackWithResult,
            { coordinates: LayoutCoordinates ->
              val localOffset = coordinates.positionInRoot() - mapPositionInRootDelegate.value
              val size = coordinates.size
              // The offset is relative to the map. A window at root (300, 200) over a map at root
              // (0, 80) stores (300, 120) with the window's size.
              noInteractionMapAreaDelegate.value = Pair(size, localOffset)
            }
          )
        } else {
          MapScreen.LaunchAsBottomSheetScaffold(
            mapViewModel,
            bottomSheetScaffoldState,
            bottomSheetScope,
            peekHeight,
            onNavigate,
            onNavigateForResult,
            onBackWithResult,
            bottomSheetNavigator,
            onBack,
            {
              // The hide animation runs in bottomSheetScope, and the dismissal reaches the view
              // model at once without waiting for it to finish.
              bottomSheetScope.launch { bottomSheetScaffoldState.bottomSheetState.hide() }
              mapViewModel.onBottomSheetDismissed()
            }
          )
        }
      } else if (!mapViewModel.bottomSheetContent.value.isScaffold()) {
        // Medium and Expanded width classes both count as wide here.
        val isTablet = calculateWindowSizeClass().widthSizeClass != WindowWidthSizeClass.Compact
        // Sheets that are shown in a dialog instead of full screen on wider windows
        val sheetNotFullScreen = listOf(
          BottomSheetContent.FileOptionMenuContent,
          BottomSheetContent.ModuleViewOptionMenuContent,
          BottomSheetContent.MapLayerConfigurationContent,
          BottomSheetContent.MapMoreActionsBottomSheetContent,
          BottomSheetContent.BaseMapSelectionBottomSheetContent(true)
        ).contains(mapViewModel.bottomSheetContent.value)
        if (isTablet && sheetNotFullScreen) {
          // With an empty dismiss request and both dismiss flags off, only the sheet content
          // itself can close this dialog.
          Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
          ) {
            MapScreen.DialogSheetContent(mapViewModel, onNavigate, scope, modalBottomSheetState, onNavigateForResult)
          }
        } else {
          MapScreen.LaunchAsModalBottomSheet(
            modalBottomSheetState,
            mapViewModel,
            onNavigate,
            {
              // As in the scaffold branch, the sheet hides in scope while the view model is told
              // of the dismissal right away.
              scope.launch { modalBottomSheetState.hide() }
              mapViewModel.onBottomSheetDismissed()
            },
            mapViewModel.bottomSheetContent.value,
            onNavigateForResult
          )
        }
      }
      
    }
    
    // While a discard-changes prompt is pending the map is disabled. Otherwise each composition
    // resets it to the enabled value passed in.
    mapViewModel.discardChangesDialogState.value?.let { dialogState ->
      mapEnabled.value = false
      // Back press or a tap outside clears the dialog state, which in turn restores mapEnabled on
      // the next composition.
      Dialog(
        onDismissRequest = { mapViewModel.updateDiscardChangesDialogState(null) },
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
      ) {
        MapScreen.DiscardChangesDialog(dialogState, mapViewModel, onBack)
      }
    } ?: run {
      mapEnabled.value = enabled
    }
    
    // A generic dialog from the dialog delegate. Dismissing it clears the delegate state, and it
    // does not touch mapEnabled.
    mapViewModel.dialogDelegate.dialogState.value?.let { dialogState ->
      Dialog(
        onDismissRequest = { mapViewModel.dialogDelegate.updateDialogState(null) },
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
      ) {
        MapScreen.DialogContent(dialogState, mapViewModel, onNavigateForResult, onSave)
      }
    }
    
    if (mapViewModel.progressBarState.value) {
      // The empty dismiss callback keeps the loading dialog open until progressBarState turns
      // false.
      ShowLoadingDialog(text(SharedRes.strings.loading_text), {})
    }
    
  }
}
