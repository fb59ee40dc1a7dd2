/*
 * Renders a map capture screen by wrapping the shared map split view in a titled screen with a
 * single Capture button at the bottom. It reads the view model's module split content to choose
 * the title and whether the back button shows, and reads its bottom sheet content to decide
 * whether the map takes input. Navigation, back and save callbacks pass straight through to the
 * split view, while the wrapper's close action asks the view model to dismiss the split content.
 */
package com.welvavex.kmp.compose.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.welvavex.kmp.compose.ui.common.ModuleSplitContent
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapEvent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text

object MapCaptureScreen {
    const val title: String = "Map View"
    const val ROUTE_QUERY_DOMAINITEM_ID: String = "domainItemId"
    const val ROUTE_QUERY_ATTRIBUTE_ID: String = "attributeId"
    const val route: String = "/capture-map-view"

    @Composable
    fun Content(
        modifier: Modifier = Modifier,
        mapViewModel: MapViewModel,
        domainItemId: Long?,
        enabled: Boolean = true,
        screenTitle: String = title,
        onNavigate: (route: String) -> Unit,
        onNavigateForResult: suspend (route: String) -> Any?,
        onBack: () -> Unit = {},
        onSave: (Any?) -> Unit = {}
    ) {
        // Collecting as state makes the screen recompose whenever the split content changes, so
        // the title and back button stay in step with it.
        val moduleSplitContent = mapViewModel.moduleSplitContent.collectAsState().value
        // The back button shows only when no split content is open; otherwise closing the split
        // content takes its place.
        val isBackIconVisible = moduleSplitContent == ModuleSplitContent.None
        // This shadows the parameter: the legend panel gets its own title, and any other split
        // content keeps the caller's title.
        val screenTitle = when (moduleSplitContent) {
            ModuleSplitContent.MapLegend -> SharedRes.strings.legend.text()
            else -> screenTitle
        }

        ScreenWrapper(
            modifier = modifier,
            title = screenTitle,
            showBackButton = isBackIconVisible,
            onBack = { onBack() },
            onClose = {
                mapViewModel.onMapEvent(MapEvent.CloseModuleSplitContent)
            },
        ) {
            // The map is only interactive while no bottom sheet (other than the item header) is shown
            val enabled =
                (mapViewModel.bottomSheetContent.value == BottomSheetContent.None || mapViewModel.bottomSheetContent.value is BottomSheetContent.DomainItemHeader) && enabled
            MapScreen.SplitView(
                modifier = modifier,
                mapViewModel = mapViewModel,
                domainItemId = domainItemId,
                enabled = enabled,
                showBottomSheetContent = { },
                bottomContent = {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The button only sends CaptureEvent, so the capture itself is carried out
                        // by the view model.
                        SingleAction(
                            label = "Capture",
                            onClick = {
                                mapViewModel.onMapEvent(MapEvent.CaptureEvent)
                            }
                        )
                    }
                },
                onBack = onBack,
                onSave = onSave,
                onNavigate = onNavigate,
                onNavigateForResult = onNavigateForResult,
            )
        }
    }
}
