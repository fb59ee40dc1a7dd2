/*
 * Renders the map's level chip inside a box, driven by flows on CommonMapUiState, and passes taps
 * to MapViewModel. Each flow is collected as Compose state, so the chip redraws when visibility,
 * levels or the selection change. A tap only asks the view model to open the floor picker sheet,
 * and the new selection comes back through the state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.FacilityLevelData
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

class MapScreen {

    // Chip at the top of the map showing the selected level; tapping it opens the floor picker sheet.
    @Composable
    private fun BoxScope.LevelPickerChip(
        mapViewModel: MapViewModel,
        commonMapUiState: CommonMapUiState,
    ) {
        // Each collectAsState call subscribes for as long as this composable stays in composition,
        // so these reads stay current without manual observation.
        val isFloorPickerVisible by commonMapUiState.isFloorPickerVisible.collectAsState()
        val availableFloors by commonMapUiState.availableLevels.collectAsState()
        val availableLevels by commonMapUiState.availableLevelsList.collectAsState()
        val selectedLevelId by commonMapUiState.selectedLevelId.collectAsState()
        // The selected level is looked up by id in the list flow and is null when nothing matches,
        // e.g. id "L3" against a list holding only "L1" and "L2".
        val selectedLevel: FacilityLevelData? = availableLevels.firstOrNull { it.id == selectedLevelId }

        // Both conditions must hold to show the chip. The emptiness test reads the availableLevels
        // flow, while the name lookup above reads availableLevelsList.
        if (isFloorPickerVisible && availableFloors.isNotEmpty()) {
            // The label falls back to the raw selected id when no level matches. The align call
            // needs the BoxScope receiver, which is why this is an extension on BoxScope.
            AssistChip(
                onClick = { mapViewModel.openFloorPickerBottomSheet() },
                label = {
                    Text(text = selectedLevel?.name ?: selectedLevelId)
                },
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .align(Alignment.TopCenter)
                    .heightIn(min = 40.dp)
                    .widthIn(min = 98.dp),
                leadingIcon = {
                    Icon(imageVector = Icons.Filled.Place, contentDescription = null)
                },
                trailingIcon = {
                    Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
                },
                shape = RoundedCornerShape(25.dp),
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = ModusTheme.colors.surface,
                    labelColor = ModusTheme.colors.secondaryVariant,
                ),
                elevation = AssistChipDefaults.elevatedAssistChipElevation(elevation = 2.dp),
                border = AssistChipDefaults.assistChipBorder(enabled = false),
            )
        }
    }
}
