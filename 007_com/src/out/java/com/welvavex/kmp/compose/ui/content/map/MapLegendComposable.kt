package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.toMutableStateMap

import com.welvavex.kmp.compose.ui.content.map.legend.LayerLegend

// Helper function to save and restore SnapshotStateMap state
fun <K, V> snapshotStateMapSaver() = Saver<SnapshotStateMap<K, V>, Any>(
    save = { map -> map.toList() },
    restore = { list ->
        @Suppress("UNCHECKED_CAST")
        (list as? List<Pair<K, V>>)?.toMutableStateMap() ?: mutableStateMapOf()
    }
)

/**
 * Recursively initializes expanded state for all layers.
 * Defaults all layers to expanded state.
 */
private fun initializeExpandedState(
    layers: List<LayerLegend>,
    expandedState: SnapshotStateMap<String, Boolean>,
) {
    // Every layer id at every depth is set to true, overwriting earlier values.
    layers.forEach { layer ->
        expandedState[layer.id] = true
        if (layer.children.isNotEmpty()) {
            initializeExpandedState(layer.children, expandedState)
        }
    }
}

/**
 * Filters layer hierarchy based on search query.
 * Returns a new list containing only layers whose name or legend items match,
 * or that have matching descendants.
 */
private fun filterHierarchicalLegends(
    layers: List<LayerLegend>,
    query: String,
): SnapshotStateList<LayerLegend> {
    // A blank query keeps the whole tree, copied into a new state list.
    if (query.isBlank()) {
        return layers.toMutableStateList()
    }
    // Only the query is trimmed; layer and item names are matched untrimmed.
    val lowerCaseQuery = query.lowercase().trim()
    return filterLegends(lowerCaseQuery, layers).toMutableStateList()
}

private fun filterLegends(
    query: String,
    layers: List<LayerLegend>,
): List<LayerLegend> = layers.mapNotNull { legend ->
    val legendMatches = legend.name.lowercase().contains(query)
    val legendItemMatches = legend.legend.any { item ->
        item.name.lowercase().contains(query)
    }
    // Children are filtered first so a deep match keeps all its ancestors.
    val childrenMatch = filterLegends(query, legend.children)

    if (legendMatches || legendItemMatches || childrenMatch.isNotEmpty()) {
        // Non-matching children are dropped even when the layer itself matches.
        legend.copy(children = childrenMatch)
    } else {
        null
    }
}

/**
 * Calculates the indentation level for nested layers based on hierarchy level.
 */
private fun calculateIndentation(level: Int): Int = when (level) {
    // Levels deeper than 3 stay at 100.
    0 -> 16
    1 -> 36
    2 -> 64
    3 -> 100
    else -> 100
}
