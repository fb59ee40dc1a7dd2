/*
 * These helpers connect a domain item screen's bottom sheets, weather search and lifecycle effects
 * to DomainItemViewModel and to Compose state. Several of them launch on a caller-supplied
 * CoroutineScope, hide a Material3 SheetState, and change the matching MutableState<Boolean> flag
 * only in invokeOnCompletion, once the hide coroutine has ended. The small is/set/get helpers read
 * or write the .value of the State objects passed in. Two DisposableEffectScope extensions return
 * onDispose cleanups: one raises a map dispose event, and the other pairs a sync listener
 * registration with its removal.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.welvavex.data.repository.weather.LocalWeatherLocation
import com.welvavex.kmp.compose.ui.content.BottomSheetItem
import com.welvavex.kmp.compose.ui.content.SyncEventListeners
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeUiState
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemEvents
import com.welvavex.kmp.compose.ui.content.domainitem.DomainItemViewModel
import com.welvavex.kmp.compose.ui.content.domainitem.FieldAddAttachmentSheetState
import com.welvavex.kmp.compose.ui.content.domainitem.WeatherInformationState
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Maps the chosen action id of the asset actions sheet to the matching attribute editor event.
private fun onAssetActionSelected(
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
    selectedAttribute: AttributeUiState,
    selectedIds: Set<String>,
    actionId: String,
) {
    // Each branch compares actionId with resolved localized text, so the sheet must pass the same
    // resolved strings as ids; an id that matches neither branch does nothing.
    when (actionId) {
        // The zoom event carries attributeDefinitionId, and the selected ids are copied into a
        // list.
        text(SharedRes.strings.zoom_on_map) ->
            onUiEvent(
                AttributeEditorUiEvent.OnAssetViewAllOnMapEvent(
                    selectedAttribute.attributeDefinitionId,
                    selectedIds.toList(),
                ),
            )
        // The remove event is keyed by columnName rather than by attributeDefinitionId.
        text(SharedRes.strings.remove_asset_from_domain_item) ->
            onUiEvent(
                AttributeEditorUiEvent.ShowRemoveAssetFromDomainItemDialogEvent(
                    selectedAttribute.columnName,
                    selectedIds.toList(),
                ),
            )
    }
}

private fun launchAttributeAction(
    scope: CoroutineScope,
    selectedAttribute: AttributeUiState,
    viewModel: DomainItemViewModel,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // The returned Job is not kept, so only cancelling the scope stops this call.
    scope.launch {
        runAttributeAction(selectedAttribute, viewModel, onUiEvent)
    }
}

private suspend fun runAttributeAction(
    selectedAttribute: AttributeUiState?,
    viewModel: DomainItemViewModel,
    onUiEvent: (AttributeEditorUiEvent) -> Unit,
) {
    // The parameter is nullable, and a null attribute returns here without calling the view model.
    val attribute = selectedAttribute ?: return
    // Only the failure case is handled below; on success this function does nothing more.
    viewModel.showAttributeActionsBottomSheet(
        columnType = attribute.domainItemColumnUiType,
        command = attribute.format,
    ).onFailure {
        // A DomainException gets its own onFailure with the toast callback and the logging
        // continuation; any other throwable goes straight to logFormatterFailure.
        if (it is DomainException) {
            it.onFailure(
                onShowKmpToast = onUiEvent,
                continuation = logFormatterFailure(onUiEvent),
            )
        } else {
            logFormatterFailure(onUiEvent).invoke(it)
        }
    }
}

private fun onActionsSheetDismissed(showActionsSheet: MutableState<Boolean>) {
    setActionsSheetShown(showActionsSheet, false)
}

// Hides the actions sheet first and only then forwards the selected action.
private fun selectAction(
    scope: CoroutineScope,
    actionsSheetState: SheetState,
    onActionSelected: (String) -> Unit,
    showActionsSheet: MutableState<Boolean>,
    selected: String,
) {
    scope.launch {
        actionsSheetState.hide()
    }.invokeOnCompletion {
        setActionsSheetShown(showActionsSheet, false)
        // The action is forwarded only after the flag is cleared, so its handler sees the sheet
        // marked closed.
        onActionSelected(selected)
    }
}

private fun onWeatherSheetDismissed(showWeatherSheet: MutableState<Boolean>) {
    setWeatherSheetShown(showWeatherSheet, false)
}

private fun onWeatherLocationSheetDismissed(showWeatherLocationSheet: MutableState<Boolean>) {
    setWeatherLocationSheetShown(showWeatherLocationSheet, false)
}

private fun launchWeatherSearch(
    scope: CoroutineScope,
    viewModel: DomainItemViewModel,
    query: String,
) {
    scope.launch {
        runWeatherSearch(viewModel, query)
    }
}

private suspend fun runWeatherSearch(
    viewModel: DomainItemViewModel,
    query: String,
) {
    // Only an empty string counts as cleared. For example, "" resets the query and refreshes the
    // widget, while " " is nonempty and is sent as a search.
    if (query.isNotEmpty()) {
        viewModel.getLocationsByNameOrCode(query)
    } else {
        viewModel.resetLocationSearchQuery()
        viewModel.refreshWeatherWidget()
    }
}

private fun launchWeatherLocationSelected(
    scope: CoroutineScope,
    viewModel: DomainItemViewModel,
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>,
    location: LocalWeatherLocation,
) {
    scope.launch {
        runWeatherLocationSelected(viewModel, location, scope, weatherLocationSheetState, showWeatherLocationSheet)
    }
}

private suspend fun runWeatherLocationSelected(
    viewModel: DomainItemViewModel,
    location: LocalWeatherLocation,
    scope: CoroutineScope,
    weatherLocationSheetState: SheetState,
    showWeatherLocationSheet: MutableState<Boolean>,
) {
    // The sheet starts hiding only after selectLocation returns, because this body runs in order
    // inside one coroutine.
    viewModel.selectLocation(location)
    // hide runs in a nested launch on the same scope so that the flag reset in invokeOnCompletion
    // happens even if hide is cancelled.
    scope.launch {
        weatherLocationSheetState.hide()
    }.invokeOnCompletion {
        setWeatherLocationSheetShown(showWeatherLocationSheet, false)
    }
}

// Looks up the selected item among the current form list by id and opens that form.
private fun selectFormItem(
    formListItems: State<List<BottomSheetItem>>,
    viewModel: DomainItemViewModel,
    onNavigateForResult: (String, Any?) -> Unit,
    selectedBottomSheetItem: BottomSheetItem,
) {
    // The lookup uses the list's current value. If no item has the same id, nothing is opened and
    // hideBottomSheet is not called.
    val selectedForm = formListItems.value.firstOrNull { it.id == selectedBottomSheetItem.id }
    selectedForm?.let {
        // The form is opened before the bottom sheet is asked to hide.
        viewModel.onFormDefinitionSelected(it, onNavigateForResult)
        viewModel.hideBottomSheet()
    }
}

private fun updateDisplayGroupSheet(
    scope: CoroutineScope,
    displayGroupSheetState: SheetState,
    showDisplayGroupSheet: MutableState<Boolean>,
    show: Boolean,
) {
    // The sheet is always hidden first, even when show is true. In that case the flag becomes true
    // only after the hide job completes.
    scope.launch {
        closeDisplayGroupSheet(displayGroupSheetState)
    }.invokeOnCompletion {
        setDisplayGroupSheetShown(showDisplayGroupSheet, show)
    }
}

private suspend fun closeDisplayGroupSheet(displayGroupSheetState: SheetState) {
    displayGroupSheetState.hide()
}

private fun forwardEvent(
    raiseEvent: (DomainItemEvents) -> Unit,
    event: DomainItemEvents,
) {
    raiseEvent(event)
}

private fun DisposableEffectScope.onDisposeRaiseEvent(raiseEvent: (DomainItemEvents) -> Unit): DisposableEffectResult =
    onDispose {
        raiseEvent(DomainItemEvents.DisposeDomainItemMapViewEvent)
    }

// Keeps the view model subscribed to sync progress while the screen is shown.
private fun DisposableEffectScope.registerSyncListener(viewModel: DomainItemViewModel): DisposableEffectResult {
    // The same viewModel instance is registered here and unregistered in onDispose, so the removed
    // listener matches the added one.
    SyncEventListeners.registerListener(viewModel)
    return onDispose {
        SyncEventListeners.unregisterListener(viewModel)
    }
}

/**
 * When these accessors are called during composition, reading .value subscribes the caller to
 * recomposition when the flag changes.
 */
private fun isActionsSheetShown(showActionsSheet: MutableState<Boolean>): Boolean = showActionsSheet.value

private fun setActionsSheetShown(
    showActionsSheet: MutableState<Boolean>,
    shown: Boolean,
) {
    showActionsSheet.value = shown
}

private fun isDisplayGroupSheetShown(showDisplayGroupSheet: MutableState<Boolean>): Boolean =
    showDisplayGroupSheet.value

private fun setDisplayGroupSheetShown(
    showDisplayGroupSheet: MutableState<Boolean>,
    shown: Boolean,
) {
    showDisplayGroupSheet.value = shown
}

private fun isWeatherSheetShown(showWeatherSheet: MutableState<Boolean>): Boolean = showWeatherSheet.value

private fun setWeatherSheetShown(
    showWeatherSheet: MutableState<Boolean>,
    shown: Boolean,
) {
    showWeatherSheet.value = shown
}

private fun isWeatherLocationSheetShown(showWeatherLocationSheet: MutableState<Boolean>): Boolean =
    showWeatherLocationSheet.value

private fun setWeatherLocationSheetShown(
    showWeatherLocationSheet: MutableState<Boolean>,
    shown: Boolean,
) {
    showWeatherLocationSheet.value = shown
}

/**
 * These take read-only State, so this file has no setter for them.
 */
private fun isAddCommentsFormShown(showAddCommentsForm: State<Boolean>): Boolean = showAddCommentsForm.value

private fun isAddCommentsOptionMenuShown(showAddCommentsOptionMenu: State<Boolean>): Boolean =
    showAddCommentsOptionMenu.value

private fun isFieldTypeAddCommentsFormShown(showFieldTypeAddCommentsForm: State<Boolean>): Boolean =
    showFieldTypeAddCommentsForm.value

/**
 * The value returned is the current FieldAddAttachmentSheetState snapshot, not the State holder.
 */
private fun getFieldSpecificAttachmentSheetState(
    showFieldSpecificAttachmentSheet: State<FieldAddAttachmentSheetState>,
): FieldAddAttachmentSheetState = showFieldSpecificAttachmentSheet.value

private fun isCircularProgressBarShown(showCircularProgressBar: State<Boolean>): Boolean = showCircularProgressBar.value

/**
 * commentId is a MutableState, but this file only reads it.
 */
private fun getCommentId(commentId: MutableState<Long>): Long = commentId.value

private fun isFieldTypeCommentsPublicPrivateEnabled(fieldTypeCommentsPublicPrivateEnabled: State<Boolean>): Boolean = fieldTypeCommentsPublicPrivateEnabled.value

/**
 * This flag has both a reader and a writer, but nothing in this file calls the writer.
 */
private fun isCreatableClassificationsSheetShown(showCreatableClassificationsSheet: MutableState<Boolean>): Boolean =
    showCreatableClassificationsSheet.value

private fun setCreatableClassificationsSheetShown(
    showCreatableClassificationsSheet: MutableState<Boolean>,
    shown: Boolean,
) {
    showCreatableClassificationsSheet.value = shown
}

/**
 * This returns the current WeatherInformationState value, and the view model's weather calls above
 * may later replace it.
 */
private fun getWeatherInformationState(weatherInformationState: State<WeatherInformationState>): WeatherInformationState =
    weatherInformationState.value

private fun isWeatherWidgetShown(shouldShowWeatherWidget: MutableState<Boolean>): Boolean = shouldShowWeatherWidget.value

private fun setWeatherWidgetShown(
    shouldShowWeatherWidget: MutableState<Boolean>,
    shown: Boolean,
) {
    // The widget flag is written directly here, separately from the weather sheet flags.
    shouldShowWeatherWidget.value = shown
}
