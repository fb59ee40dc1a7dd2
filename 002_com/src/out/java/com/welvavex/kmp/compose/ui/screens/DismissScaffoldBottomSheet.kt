/*
 * Captures the scope, scaffold state and view model in a lambda that calls
 * dismissScaffoldBottomSheet only when invoked, giving the scaffold sheet a plain () -> Unit
 * dismiss action.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.BottomSheetScaffoldState
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

internal fun dismissScaffoldBottomSheetAction(
    bottomSheetScope: CoroutineScope,
    bottomSheetScaffoldState: BottomSheetScaffoldState,
    mapViewModel: MapViewModel
): () -> Unit = { dismissScaffoldBottomSheet(bottomSheetScope, bottomSheetScaffoldState, mapViewModel) }
