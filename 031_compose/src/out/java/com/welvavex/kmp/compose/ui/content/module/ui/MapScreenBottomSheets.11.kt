package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Both buttons close the dialog by setting the shared flag to false, so the caller shows it only
 * while that flag is true.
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
        // The buttons sit right-aligned, with Cancel before Delete.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Cancel only clears the dialog flag and leaves the selection and stored areas
            // untouched. The tags "cancelButton" and "deleteButton" are the lookup keys for UI
            // tests, so renaming them breaks those tests.
            ModusButton(
                text = text(SharedRes.strings.cancel),
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp
                    )
                    .kmpTestTag("cancelButton"),
                null,
                style = ButtonStyle.SECONDARY,
                onClick = {
                    showDeleteOfflineMapCacheDialogAlert.value = false
                }
            )
            // Deletion runs only when an area is selected, but the dialog closes either way, so a
            // null selection dismisses it without deleting anything.
            ModusButton(
                text = text(SharedRes.strings.delete),
                modifier = Modifier
                    .padding(
                        horizontal = 16.dp
                    )
                    .kmpTestTag("deleteButton"),
                null,
                style = ButtonStyle.ERROR,
                onClick = {
                    selectedOfflineMapArea?.let { mapViewModel.deleteOfflineMapArea(it) }
                    showDeleteOfflineMapCacheDialogAlert.value = false
                }
            )
        }
    }
}

/**
 * This and the readers below return the value held at call time. The returned value does not
 * follow later changes to the state.
 */
private fun offlineMapAreasBottomSheetUiState(
    state: State<CommonMapUiState>
): CommonMapUiState = state.value

private fun offlineMapAreasBottomSheetAreas(
    state: State<List<OfflineMapAreaListItem>>
): List<OfflineMapAreaListItem> = state.value

private fun offlineMapAreasBottomSheetAllAreas(
    state: State<List<OfflineMapAreaListItem>>
): List<OfflineMapAreaListItem> = state.value

private fun offlineMapAreasBottomSheetShowDelete(
    state: MutableState<Boolean>
): Boolean = state.value
