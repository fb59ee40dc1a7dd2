package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend

/**
 * Initializes the expanded/collapsed state map for legends when the list is first loaded.
 *
 * If the map is empty (uninitialized), this function seeds it with default expanded states
 * derived from the original legend list.
 *
 * @param originalList The full list of legends to inspect.
 * @param expandedStateMap The map to populate. Uses legend IDs as keys and boolean expanded flags as values.
 *
 * ### Implementation Notes
 * - No-op if [expandedStateMap] already contains entries.
 * - Delegates actual seeding to [initializeExpandedState].
 *
 * ### Example (typical usage when a list is set)
 * initializeLegendExpandedState(original, expandedStateMap)
 * // At this point, [expandedStateMap] will have entries seeded.
 */
internal fun initializeLegendExpandedState(
    originalList: List<LayerLegend>,
    expandedStateMap: SnapshotStateMap<String, Boolean>,
) {
    // Seeding happens only while the map is empty, so later calls keep existing expanded flags and
    // add no entries for newly arrived legends.
    if (expandedStateMap.isEmpty()) {
        initializeExpandedState(originalList, expandedStateMap)
    }
}
