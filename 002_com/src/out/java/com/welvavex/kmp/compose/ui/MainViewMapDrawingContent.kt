/*
 * Reads the item id, selected geometry, geometry type and title from the back stack entry's query
 * parameters. It obtains a MapViewModel from Koin, keyed by that id, and seeds it with the
 * geometry data. It then renders the standalone map drawing screen with the back callbacks and
 * navigator given at construction.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.esri.core.geometry.Geometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapDrawingScreen
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

internal class MainViewMapDrawingContent(
    private val defaultOnBack: () -> Unit, private val onBackWithResult: (Any?) -> Unit,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing domainItemId gives null, but a non-numeric value makes toLong throw
        // NumberFormatException.
        val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
        val selectedGeometry = backStackEntry.query<String>("selectedMapGeometry")
        val collectGeometryType = backStackEntry.query<String>("geometryType")
        val collectGeometryTitle = backStackEntry.query<String>("geometryTitle")
        // initWithData sits in the composable body, so it runs again on every recomposition. A
        // missing geometryType falls back to entries[0], "2" selects entries[2], and an
        // out-of-range ordinal throws.
        val viewModel: MapViewModel = koinViewModel<MapViewModel>(parameters = { parametersOf(domainItemId, null) })
        // geometryType carries the ordinal of Geometry.Type
        viewModel.initWithData(
            Geometry.Type.entries[collectGeometryType?.toInt() ?: 0], selectedGeometry, collectGeometryTitle,
        )
        // The bottom sheet callback is a remembered no-op, so content changes are ignored and the
        // lambda stays the same across recompositions.
        StandAloneMapDrawingScreen.Content(
            mapViewModel = viewModel,
            domainItemId = domainItemId,
            isStandAlonePoiScreenEnabled = true,
            screenTitle = text(SharedRes.strings.select_location_from_map),
            addNewElementBottomSheetContentChanged = remember<(BottomSheetContent) -> Unit> {
                { content -> }
            },
            onBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator
        )
    }
}
