/*
 * Wraps the map screen's bottom-sheet composables and adds small helpers for Compose state and
 * sheet events. Each "Restart" composable passes its arguments unchanged to one sheet composable,
 * so callers reach each sheet through a single fixed signature. The read helpers return the
 * current value of a State or MutableState, and the write helpers replace it; a read made during
 * composition makes that composition recompose when the value changes. handleAttachmentUiEvent
 * sends attribute editor events either to map-capture navigation or to the view model.
 * handleSheetValueChange turns sheet state transitions into callbacks or a peek-height update.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.esri.core.geometry.Geometry
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.data.repository.util.DocumentActionTarget
import com.welvavex.kmp.compose.ui.common.expandablelist.IdentifyFeaturesHelper
import com.welvavex.kmp.compose.ui.content.CreatableClassificationSheetDelegate
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.CompassInfo
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.util.info
import com.welvavex.presenter.domainitem.CreateDomainItemHelperInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passes all eight arguments in their original order to CreateDomainItemClassificationsSheet and
 * adds no logic of its own.
 */
@Composable
private fun createDomainItemClassificationsSheetRestart(scope: CoroutineScope, creatableClassificationSheetState: SheetState, showCreatableClassificationsSheet: Boolean, creatableClassificationSheetDelegate: CreatableClassificationSheetDelegate, createDomainItemHelper: CreateDomainItemHelperInterface, identifyFeaturesHelper: IdentifyFeaturesHelper, onClose: () -> Unit, onActivityTypeSelected: (ActivityType) -> Unit) { CreateDomainItemClassificationsSheet(scope, creatableClassificationSheetState, showCreatableClassificationsSheet, creatableClassificationSheetDelegate, createDomainItemHelper, identifyFeaturesHelper, onClose, onActivityTypeSelected) }

/**
 * Returns null when no document action target has been stored yet, so callers must handle the
 * empty case.
 */
private fun attachmentTargetValue(attachmentTarget: androidx.compose.runtime.MutableState<DocumentActionTarget?>): DocumentActionTarget? = attachmentTarget.value

/**
 * Only map-capture events start navigation, and that navigation runs in a new coroutine in the
 * given scope, so this function returns before it finishes. Every other event type goes directly
 * to the view model's DomainItemContextEvent.
 */
private fun handleAttachmentUiEvent(scope: CoroutineScope, mapViewModel: MapViewModel, onNavigateForResult: (AttachmentRequest, () -> Unit) -> Unit, e: AttributeEditorUiEvent) {
    // Matches on the event's runtime type. For example, an OnMapCaptureEvent goes to navigation,
    // and any other AttributeEditorUiEvent subtype falls through to else.
    when (e) {
        is AttributeEditorUiEvent.OnMapCaptureEvent -> scope.launch { mapCaptureNavigation(onNavigateForResult, mapViewModel) }
        else -> mapViewModel.DomainItemContextEvent(e)
    }
}

/**
 * Returns whichever handler lambda was last stored, so callers always invoke the newest one
 * instead of a copy captured earlier.
 */
private fun readOnUiEvent(onUiEvent: androidx.compose.runtime.MutableState<(AttributeEditorUiEvent) -> Unit>): (AttributeEditorUiEvent) -> Unit = onUiEvent.value

/**
 * Passes scope, sheet state, view model, navigation callback and the select and close callbacks to
 * AttachmentsSheetMain.
 */
@Composable
private fun attachmentsSheetRestart(scope: CoroutineScope, attachmentsSheetState: SheetState, mapViewModel: MapViewModel, onNavigateForResult: (AttachmentRequest, () -> Unit) -> Unit, onSelect: () -> Unit, onClose: () -> Unit) { AttachmentsSheetMain(scope, attachmentsSheetState, mapViewModel, onNavigateForResult, onSelect, onClose) }

private fun readCompassInfo(compassInfo: State<CompassInfo>): CompassInfo = compassInfo.value

@Composable
private fun advancedLocationBottomSheetRestart(mapViewModel: MapViewModel, scaffoldState: BottomSheetScaffoldState, peekHeight: Dp, onHideBottomSheet: () -> Unit) { AdvancedLocationBottomSheet(mapViewModel, scaffoldState, peekHeight, onHideBottomSheet) }

@Composable
private fun baseMapSelectionBottomSheetRestart(mapViewModel: MapViewModel, scaffoldState: BottomSheetScaffoldState, peekHeight: Dp, onHideBottomSheet: () -> Unit) { BaseMapSelectionBottomSheet(mapViewModel, scaffoldState, peekHeight, onHideBottomSheet) }

private fun readAllOfflineMapAreasList(allOfflineMapAreasList: State<List<OfflineMapAreaListItem>>): List<OfflineMapAreaListItem> = allOfflineMapAreasList.value

private fun readCommonMapUiState(uiState: State<CommonMapUiState>): CommonMapUiState = uiState.value

private fun readOfflineMapAreasList(offlineMapAreasList: State<List<OfflineMapAreaListItem>>): List<OfflineMapAreaListItem> = offlineMapAreasList.value

/**
 * Reads the same MutableState flag that writeShowDeleteOfflineMapCacheDialogAlert sets, so the two
 * together decide whether the delete dialog shows.
 */
private fun readShowDeleteOfflineMapCacheDialogAlert(showDeleteOfflineMapCacheDialogAlert: androidx.compose.runtime.MutableState<Boolean>): Boolean = showDeleteOfflineMapCacheDialogAlert.value

/**
 * Setting true or false replaces the flag, and composables that read it during composition
 * recompose.
 */
internal fun writeShowDeleteOfflineMapCacheDialogAlert(showDeleteOfflineMapCacheDialogAlert: androidx.compose.runtime.MutableState<Boolean>, v: Boolean) { showDeleteOfflineMapCacheDialogAlert.value = v }

@Composable
private fun offlineMapAreasBottomSheetRestart(mapViewModel: MapViewModel, scaffoldState: BottomSheetScaffoldState, peekHeight: Dp, onHideBottomSheet: () -> Unit) { OfflineMapAreasBottomSheetContent(mapViewModel, scaffoldState, peekHeight, onHideBottomSheet) }

private fun readWebMapsUiState(uiState: State<WebMapsBottomSheetUiState>): WebMapsBottomSheetUiState = uiState.value

/**
 * This reader and writeSelectedWebMap share one MutableState holding the selected web map string.
 */
internal fun readSelectedWebMap(selectedWebMap: androidx.compose.runtime.MutableState<String>): String = selectedWebMap.value

private fun writeSelectedWebMap(selectedWebMap: androidx.compose.runtime.MutableState<String>, v: String) { selectedWebMap.value = v }

/**
 * Takes web map items and offline area items as two separate typed lists, not one combined list.
 */
@Composable
private fun webMapsBottomSheetRestart(webmapconfiglist: List<OfflineMapAreaListItem.WebMapAreaListItem>, offlineMapAreaList: List<OfflineMapAreaListItem.OfflineMapAreaItem>, scaffoldState: BottomSheetScaffoldState, peekHeight: Dp, onHideBottomSheet: () -> Unit) { WebMapsBottomSheetContent(webmapconfiglist, offlineMapAreaList, scaffoldState, peekHeight, onHideBottomSheet) }
@Composable
private fun collectFeatureBottomSheetRestart(scaffoldState: BottomSheetScaffoldState, isAddLocationEnabled: Boolean, onUndo: () -> Unit, onClear: () -> Unit, onAddPoint: (Point) -> Unit, onAddLocation: () -> Unit, title: String, collectedGeometryType: Geometry.Type, isReticleEnabled: Boolean) { CollectFeatureBottomSheetContent(scaffoldState, isAddLocationEnabled, onUndo, onClear, onAddPoint, onAddLocation, title, collectedGeometryType, isReticleEnabled) }

/**
 * Unlike collectFeatureBottomSheetRestart, this takes no scaffold state and no reticle flag and
 * passes its parameters in a different order.
 */
@Composable
private fun collectFeatureContentRestart(onUndo: () -> Unit, onClear: () -> Unit, onAddPoint: (Point) -> Unit, isAddLocationEnabled: Boolean, onAddLocation: () -> Unit, title: String, collectedGeometryType: Geometry.Type) { CollectFeatureContent(onUndo, onClear, onAddPoint, isAddLocationEnabled, onAddLocation, title, collectedGeometryType) }

/**
 * Maps each proposed sheet value to an action. Expanded calls onExpanded, PartiallyExpanded sets
 * the peek height to 350.dp, and Hidden calls onHidden.
 */
private fun handleSheetValueChange(onExpanded: () -> Unit, peekHeight: androidx.compose.runtime.MutableState<Dp>, onHidden: () -> Unit, it: SheetValue): Boolean {
    // Logs every proposed value before acting on it, for example "confirmValueChange - sheetValue
    // = Hidden".
    info("confirmValueChange - sheetValue = $it")
    when (it) {
        SheetValue.Expanded -> onExpanded()
        SheetValue.PartiallyExpanded -> peekHeight.value = 350.dp
        SheetValue.Hidden -> onHidden()
    }
    // Always returns true, so when this is used as a confirm hook, no transition is refused.
    return true
}
