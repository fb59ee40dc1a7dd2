/*
 * Draws a floor-selection chip over the map, pinned to the top centre of the enclosing Box. It
 * collects four flows from CommonMapUiState as Compose state, so any new value recomposes it. The
 * chip appears only while the picker flag is true and the available-levels collection is
 * non-empty. Tapping it changes no state here; it asks MapViewModel to open the floor picker
 * bottom sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.AssistChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.CommonMapUiState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import org.jetbrains.compose.resources.vectorResource

/**
 * Its only member is private and a BoxScope extension, so it can be called only from a Box content
 * lambda inside this class.
 */
class MapScreen {

    // Floor picker chip shown at the top of the map; tapping it opens the floor picker sheet
    @Composable
    private fun BoxScope.LevelPickerChip(
        mapViewModel: MapViewModel,
        commonMapUiState: CommonMapUiState,
    ) {
        val isFloorPickerVisible by commonMapUiState.isFloorPickerVisible.collectAsState()
        val availableFloors by commonMapUiState.availableLevels.collectAsState()
        // The list searched for the selected level comes from availableLevelsList, a different
        // flow from the availableLevels collection that gates visibility below.
        val availableLevels by commonMapUiState.availableLevelsList.collectAsState()
        val selectedLevelId by commonMapUiState.selectedLevelId.collectAsState()

        // Derive the selected level object from the ID
        val selectedLevel = availableLevels.find { it.id == selectedLevelId }

        // Both conditions must hold: a true visibility flag with zero available levels emits
        // nothing, so the chip disappears rather than showing with nothing to pick.
        if (isFloorPickerVisible && availableFloors.isNotEmpty()) {

            // The onClick lambda is remembered with mapViewModel as key, so one instance is reused
            // across recompositions and rebuilt only when a different view model is passed. The
            // minimum height of 40 dp and width of 98 dp keep the chip at least that large however
            // short the label is. The empty leading and trailing slots leave the label as the
            // chip's only content.
            AssistChip(
                onClick = remember(mapViewModel) {
                    {
                        mapViewModel.openFloorPickerBottomSheet()
                    }
                },
                label = {
                    if (selectedLevel != null) {
                        // Show formatted display name from the level data using shared utility
                        val displayName = FacilityLevelUtils.formatLevelDisplayName(selectedLevel)
                        // This branch runs only when selectedLevelId matched an entry in the list;
                        // an unset or unmatched id falls to the fallback below even while levels
                        // exist.
                        ModusText(
                            text = displayName,
                            style = ModusTheme.textStyles.title5,
                            color = ModusTheme.colors.secondaryVariant
                        )
                        // An 8 dp gap separates the level name from the arrow icon.
                        Spacer(modifier = Modifier.width(8.dp))
                        ModusIcon(
                            painter = vectorResource(ModusIR.drawable.ic_action_up_open),
                            contentDescription = "Tap to change floor",
                            modifier = Modifier.size(24.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                    } else {
                        // Fallback to "Select Level"
                        ModusText(
                            text = "Select Level",
                            style = ModusTheme.textStyles.title5
                        )
                        // The spacer and icon repeat the named branch exactly; only the text
                        // differs, and here no color argument is passed.
                        Spacer(modifier = Modifier.width(8.dp))
                        ModusIcon(
                            painter = vectorResource(ModusIR.drawable.ic_action_up_open),
                            contentDescription = "Tap to change floor",
                            modifier = Modifier.size(24.dp),
                            tint = ModusTheme.colors.onSurface
                        )
                    }
                },
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .align(Alignment.TopCenter)
                    .heightIn(min = 40.dp)
                    .widthIn(min = 98.dp),
                leadingIcon = {},
                trailingIcon = {},
                shape = RoundedCornerShape(25.dp),
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = ModusTheme.colors.surface,
                    labelColor = ModusTheme.colors.secondaryVariant
                ),
                elevation = AssistChipDefaults.elevatedAssistChipElevation(
                    elevation = 2.dp
                ),
                border = AssistChipDefaults.assistChipBorder(enabled = false)
            )
        }
    }
}
