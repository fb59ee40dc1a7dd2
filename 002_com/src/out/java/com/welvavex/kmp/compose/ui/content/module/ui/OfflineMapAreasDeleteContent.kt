/*
 * Renders a confirmation panel for deleting an offline map area, with a heading, a message, and
 * Cancel and Delete buttons in one right-aligned row. The caller owns the shown-or-hidden flag as
 * a shared MutableState, and both buttons set it to false. Delete first passes the selected area,
 * when there is one, to the map view model, then clears the flag.
 */
package com.welvavex.kmp.compose.ui.content.module.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welvavex.data.repository.map.OfflineMapAreaListItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.modus.ButtonStyle
import com.welvavex.kmp.compose.modus.ModusButton
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

/**
 * Inputs are fixed at construction, so showing a different area needs a new instance; invoke reads
 * these fields on every composition.
 */
class OfflineMapAreasDeleteContent(
    private val showDeleteOfflineMapCacheDialogAlert: MutableState<Boolean>,
    private val selectedOfflineMapArea: OfflineMapAreaListItem?,
    private val mapViewModel: MapViewModel
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = SharedRes.strings.delete.text(),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.h3
            )
            Text(
                text = SharedRes.strings.offline_map_cache_delete_message.text(),
                color = ModusTheme.colors.onSurface,
                style = ModusTheme.typography.body1
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Keyed on the state object, so the same lambda instance survives recompositions
                // and is rebuilt only if a different MutableState is passed in.
                val onCancelClick = remember(showDeleteOfflineMapCacheDialogAlert) {
                    { showDeleteOfflineMapCacheDialogAlert.value = false }
                }
                ModusButton(
                    text = SharedRes.strings.cancel.text(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .kmpTestTag("cancelButton"),
                    style = ButtonStyle.SECONDARY,
                    onClick = onCancelClick
                )

                // All three captured values are keys, so the click handler never holds an outdated
                // selection, view model or flag.
                val onDeleteClick = remember(
                    selectedOfflineMapArea,
                    mapViewModel,
                    showDeleteOfflineMapCacheDialogAlert
                ) {
                    {
                        // With a null selection no delete is requested, but the flag below is
                        // still cleared.
                        selectedOfflineMapArea?.let {
                            mapViewModel.deleteOfflineMapArea(it)
                        }
                        // Cleared after the delete call returns, so a thrown exception would leave
                        // the flag true.
                        showDeleteOfflineMapCacheDialogAlert.value = false
                    }
                }
                ModusButton(
                    text = SharedRes.strings.delete.text(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .kmpTestTag("deleteButton"),
                    style = ButtonStyle.ERROR,
                    onClick = onDeleteClick
                )
            }
        }
    }
}
