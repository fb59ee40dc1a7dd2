/*
 * Shows a bottom sheet that lists the offline map areas of the currently selected web map, plus a
 * confirmation dialog for deleting the selected area. Data comes from the MapViewModel's uiState:
 * the full area list and the selected web map are collected, filtered in a derived state, and
 * drawn as rows whose clicks go back to the view model. One LaunchedEffect expands the sheet on
 * first composition. Another copies the view model's delete-alert flow into a saveable flag that
 * opens the dialog, and the dialog content clears that flag itself.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import com.welvavex.kmp.compose.ui.content.map.ItemOfflineMapArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CustomDragHandle
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.utils.DragHandleWithTitleAndClose
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.flow.collectLatest
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton

@Composable
fun OfflineMapAreasBottomSheetContent(
    mapViewModel: MapViewModel,
    scaffoldState: BottomSheetScaffoldState,
    peekHeight: Dp,
    onHideBottomSheet: () -> Unit
) {

    // data
    val allOfflineMapAreasList by mapViewModel.uiState.value.offlineMapAreaListState.collectAsState()
    // Collecting uiState makes this composable recompose when a new state object is emitted. The
    // line above takes its nested flow from uiState.value at each composition, so it then follows
    // the current state object.
    val mapUiState by mapViewModel.uiState.collectAsState()

    // filter on select web map
    val selectedWebMapUiState by mapUiState.selectedWebMapUiState.collectAsState()
    // This is null when there is no selected web map state or it has no id.
    val userSelectedWebMap = selectedWebMapUiState?.selectedWebMapId
    // A null or blank id gives no rows. Otherwise areas are kept by matching webMapId: with id "a"
    // and areas whose ids are a, b, a, two rows remain.
    val offlineMapAreasList by derivedStateOf {
        if (userSelectedWebMap.isNullOrBlank()) {
            emptyList<OfflineMapAreaListItem>()
        } else {
            // If the full list is null, this stays null; the items call handles that case.
            allOfflineMapAreasList?.filter { it.webMapId == userSelectedWebMap }
        }
    }

    // This is the area used both for row highlighting and as the target of the delete button.
    val selectedOfflineMapArea = mapViewModel.uiState.collectAsState().value.selectedOfflineMapAreaItem

    // Saveable, so an open dialog stays open after state is saved and restored.
    val showDeleteOfflineMapCacheDialogAlert = rememberSaveable { mutableStateOf(false) }

    // The Unit key runs this once while the composable stays in composition, so the sheet opens
    // fully on entry whatever the peek height.
    LaunchedEffect(Unit) {
        scaffoldState.bottomSheetState.expand()
    }

    // alert collector
    LaunchedEffect(Unit) {
        // collectLatest writes every emission into the flag, so the view model can both open and
        // close the dialog. Collection ends when this composable leaves composition.
        mapViewModel.deleteOfflineMapCacheDialogAlert.collectLatest { showAlert ->
            showDeleteOfflineMapCacheDialogAlert.value = showAlert
        }
    }

    // The scaffold's main content lambda is empty; only the sheet and its handle are drawn.
    BottomSheetScaffold(
        scaffoldState = scaffoldState,
        sheetPeekHeight = peekHeight,
        sheetDragHandle = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(ModusTheme.colors.surface),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                CustomDragHandle()

                // Close only calls onHideBottomSheet; the caller decides how the sheet is hidden.
                DragHandleWithTitleAndClose(
                    title = text(SharedRes.strings.offline_map_areas),
                    showClose = true,
                    onClose = { onHideBottomSheet() }
                )
            }
        },
        sheetContent = {
            LazyColumn(
                modifier = Modifier
                    .kmpTestTag("OfflineMapAreasContentContainer")
                    .fillMaxSize()
                    .background(ModusTheme.colors.background)
                    .widthIn(min = 0.dp, max = 665.dp)
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null filtered list shows no rows. Highlighting compares each row with the
                // selected area using ==. offlineMapAreaClickHandler() runs during composition to
                // get the handler, not on each click.
                items(offlineMapAreasList ?: emptyList()) { offlineMapArea ->
                    ItemOfflineMapArea(
                        selected = selectedOfflineMapArea == offlineMapArea,
                        item = offlineMapArea,
                        getThumbnail = { mapViewModel.loadOfflineMapAreaThumbnail(it) },
                        onClickMore = mapViewModel::onClickOfflineMapAreaMoreMenu,
                        onClick = mapViewModel.offlineMapAreaClickHandler()
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) { }

    // Back press or an outside tap clears only the local flag; nothing here reports that dismissal
    // to the view model.
    if (showDeleteOfflineMapCacheDialogAlert.value) {
        Dialog(
            onDismissRequest = { showDeleteOfflineMapCacheDialogAlert.value = false },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            ),
        ) {
            Surface {
                // The MutableState itself is passed down so the dialog buttons can close the
                // dialog.
                offlineMapAreasDeleteDialogContent(
                    showDeleteOfflineMapCacheDialogAlert = showDeleteOfflineMapCacheDialogAlert,
                    selectedOfflineMapArea = selectedOfflineMapArea,
                    mapViewModel = mapViewModel
                )
            }
        }
    }
}

/**
 * Confirmation body for the delete dialog. selectedOfflineMapArea is the value captured when the
 * parent last composed.
 */
@Composable
private fun offlineMapAreasDeleteDialogContent(
    showDeleteOfflineMapCacheDialogAlert: MutableState<Boolean>,
    selectedOfflineMapArea: OfflineMapAreaListItem?,
    mapViewModel: MapViewModel
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            text = text(SharedRes.strings.delete),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.h3
        )
        Text(
            text = text(SharedRes.strings.offline_map_cache_delete_message),
            color = ModusTheme.colors.onSurface,
            style = ModusTheme.typography.body1
        )
        // Cancel and Delete sit side by side at the end of the row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            ModusButton(
                text = text(SharedRes.strings.cancel),
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp
                    )
                    .kmpTestTag("cancelButton"),
                leadingIcon = null,
                style = ButtonStyle.SECONDARY,
                onClick = {
                    showDeleteOfflineMapCacheDialogAlert.value = false
                }
            )
            // Deletion happens only when an area is selected. With null, nothing is deleted, but
            // the dialog still closes.
            ModusButton(
                text = text(SharedRes.strings.delete),
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp
                    )
                    .kmpTestTag("deleteButton"),
                leadingIcon = null,
                style = ButtonStyle.ERROR,
                onClick = {
                    selectedOfflineMapArea?.let { mapViewModel.deleteOfflineMapArea(it) }
                    showDeleteOfflineMapCacheDialogAlert.value = false
                }
            )
        }
    }
}
