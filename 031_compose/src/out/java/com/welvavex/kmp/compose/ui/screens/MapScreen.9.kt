/*
 * Renders the map screen's composable content. It reads UI state and sheet height from a
 * MapViewModel as Compose state and keeps map geometry and snackbar padding in remembered state
 * across recompositions. Local helpers dismiss either a modal bottom sheet or a scaffold sheet,
 * then reset the view-model's sheet content and reopen the main sheet.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MapScreen {

    @Composable
    fun Content(
        mapViewModel: MapViewModel,
        scaffoldState: ScaffoldState
    ) {

        val commonMapUiState by mapViewModel.getCommonMapUiState().collectAsState()
        // Pairs an area size with its offset, starting at zero size at the origin.
        var noInteractionMapArea by remember {
            mutableStateOf(
                Pair(
                    IntSize.Zero,
                    Offset(0f, 0f)
                )
            )
        }
        var mapPositionInRoot by remember { mutableStateOf(Offset.Zero) }
        var snackbarBottomPadding by remember { mutableStateOf(0.dp) }
        val sheetHeightInDp by mapViewModel.sheetHeightInDp.collectAsState()

        // Clears the sheet content first, then reopens the main sheet.
        fun onCloseSheet() {
            mapViewModel.updateBottomSheetState(BottomSheetContent.None)
            mapViewModel.openMainBottomSheet()
        }

        fun dismissModalBottomSheet(scope: CoroutineScope, modalBottomSheetState: SheetState) {
            // Snapshot taken before hiding starts, so the completion check can tell whether
            // another sheet was opened during the animation. For example, if content changes from
            // A to B meanwhile, the close is skipped.
            val contentBeforeDismiss = mapViewModel.bottomSheetContent.value
            // The completion handler also runs if the hide is cancelled, which is why visibility
            // is checked again before closing.
            scope.launch { modalBottomSheetState.hide() }.invokeOnCompletion {
                // Close only if the sheet is hidden and its content did not change meanwhile
                if (!modalBottomSheetState.isVisible &&
                    mapViewModel.bottomSheetContent.value == contentBeforeDismiss
                ) {
                    onCloseSheet()
                }
            }
        }

        fun dismissScaffoldBottomSheet(
            bottomSheetScope: CoroutineScope,
            bottomSheetScaffoldState: BottomSheetScaffoldState
        ) {
            bottomSheetScope.launch { bottomSheetScaffoldState.bottomSheetState.hide() }
            // Unlike the modal path, this runs at once without waiting for the hide to finish.
            onCloseSheet()
        }

        val snackbarHost: @Composable (SnackbarHostState) -> Unit = {
            scaffoldState.snackbarHostState
        }
    }
}
