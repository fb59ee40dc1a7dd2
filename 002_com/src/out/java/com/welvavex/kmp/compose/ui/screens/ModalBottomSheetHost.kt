/*
 * Passes the view model's current bottomSheetContent value to MapScreen.ModalBottomSheetContent,
 * along with both navigation callbacks and a dismiss action built from the scope and sheet state.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the map's modal bottom sheet.
 */
@Composable
internal fun modalBottomSheetContainer(
    mapViewModel: MapViewModel,
    onNavigate: (String) -> Unit,
    scope: CoroutineScope,
    modalBottomSheetState: SheetState,
    onNavigateForResult: suspend (String) -> Any?
) {
    MapScreen.ModalBottomSheetContent(
        mapViewModel.bottomSheetContent.value,
        mapViewModel,
        onNavigate,
        remember(
            scope,
            modalBottomSheetState,
            mapViewModel
        ) {
            // This is remembered on scope, sheet state and view model, so the dismiss lambda keeps
            // the same instance across recompositions while those three stay the same.
            dismissModalBottomSheetAction(scope, modalBottomSheetState, mapViewModel)
        },
        onNavigateForResult
    )
}
