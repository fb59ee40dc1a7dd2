/*
 * Lets a Compose SnapshotStateMap survive saved-state restoration. The saver stores the map as a
 * list of key-value pairs and rebuilds an observable map from that list, and the composable passes
 * this saver to rememberSaveable together with the caller's initializer.
 */
package com.welvavex.kmp.compose.ui.content.map

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.toMutableStateMap

fun <K, V> snapshotStateMapSaver(): Saver<SnapshotStateMap<K, V>, Any> = Saver(
    save = { state -> state.toList() },
    restore = { value ->
        // Anything other than a saved list of pairs restores to an empty map
        @Suppress("UNCHECKED_CAST")
        (value as? List<Pair<K, V>>)?.toMutableStateMap() ?: mutableStateMapOf()
    }
)

@Composable
fun <K, V> rememberSavableSnapshotStateMap(init: () -> SnapshotStateMap<K, V>): SnapshotStateMap<K, V> =
    rememberSaveable(saver = snapshotStateMapSaver(), init = init)
