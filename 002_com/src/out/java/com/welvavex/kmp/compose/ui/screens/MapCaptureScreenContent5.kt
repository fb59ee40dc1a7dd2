/*
 * Renders a map capture screen by passing the stored view model, item id and callbacks to
 * MapScreen.SpiltView, with MapCaptureScreenContent52 as its bottom content. Map input is allowed
 * only while the screen is enabled and the bottom sheet is empty or shows the item header.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel

/**
 * T is the result type shared by onNavigateForResult and onSave.
 */
internal class MapCaptureScreenContent5<T>(
    private val mapViewModel: MapViewModel,
    private val enabled: Boolean,
    private val modifier: Modifier,
    private val domainItemId: Long?,
    private val onBack: () -> Unit,
    private val onSave: (T?) -> Unit,
    private val onNavigate: (path: String) -> Unit,
    private val onNavigateForResult: suspend (path: String) -> T?
){
    @Composable
    operator fun invoke(){
        // The map only takes input while no sheet or just the item header is shown
        val mapEnabled = (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
        // Sheet requests go to a remembered no-op, so they are ignored and the same lambda
        // survives recomposition; onSave casts the result back to T?.
        MapScreen.SpiltView(
            modifier = modifier,
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            enabled = mapEnabled,
            showBottomSheetContent = remember { { _: BottomSheetContent? -> } },
            bottomContent = {
                MapCaptureScreenContent52(
                    mapViewModel = mapViewModel
                )()
            },
            onBack = onBack,
            onSave = { onSave(it as T?) },
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult
        )
    }
}
