/*
 * Reads an optional item id and JSON geometry from the entry's query, obtains a Koin MapViewModel
 * built with the id, starts compass navigation toward the parsed geometry and shows the locate map
 * with compass bearing enabled.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.AdvanceLocateMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

internal class MapRoute(
    private val defaultOnBack: () -> Unit,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing query gives null; a present value must be numeric, e.g. "42" becomes 42L,
        // otherwise toLong throws.
        val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
        val domainItemGeometry = backStackEntry.query<String>("geometry")
        // Keyed on the id so the same parameter lambda is reused across recompositions until the
        // id changes; the second parameter is always null.
        val parameters = remember(domainItemId) { { parametersOf(domainItemId, null) } }
        val mapViewModel = koinViewModel<MapViewModel>(parameters = parameters)
        val destinationGeometry = domainItemGeometry?.let { MapGeometry.parseJsonGeometry(it) }
        mapViewModel.initCompassNavigation(destinationGeometry)
        AdvanceLocateMapScreen.Content(
            viewModel = mapViewModel,
            domainItemId = domainItemId,
            enableCompassBearing = true,
            toolbarTitle = "",
            // no-op handler
            onNavigate = remember { { _: BottomSheetContent -> } },
            onBack = defaultOnBack,
            navigator = navigator,
            destinationGeometry = destinationGeometry
        )
    }
}
