package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateMap

/**
 * Keeps the map across recreation, so its keys and values must be types that rememberSaveable can
 * store.
 */
@Composable
fun <K, V> rememberSavableSnapshotStateMap(
    init: () -> SnapshotStateMap<K, V>
): SnapshotStateMap<K, V> = rememberSaveable(
    saver = snapshotStateMapSaver(),
    init = init
)

/**
 * Saves the map as a list of key/value pairs. A restored value that is not a list gives an empty
 * map.
 */
fun <K, V> snapshotStateMapSaver(): Saver<SnapshotStateMap<K, V>, Any> =
    Saver(
        save = { value -> value.toList() },
        restore = { value ->
            (value as? List<Pair<K, V>>)?.toMutableStateMap() ?: mutableStateMapOf()
        }
    )
