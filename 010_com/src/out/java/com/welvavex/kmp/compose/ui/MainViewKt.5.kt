/*
 * Hosts a navigation graph in a full-screen box and defines the map capture scene. That scene
 * reads an item id and a title from the route query, builds a map view model keyed by the item id,
 * and passes navigation callbacks to the capture screen. Each outgoing navigation runs the
 * auto-sync check before the default navigation.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.MapCaptureScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.NavHost
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

@Composable
fun MainView(
    optionalBackHandler: OptionalBackHandler? = null,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // NavHost begins at startRoute and shows whichever scene matches the navigator's current
        // route.
        NavHost(
            navigator = navigator,
            initialRoute = startRoute,
        ) {
            scene(route = mapCaptureUrl) {
                // Query values arrive as strings; the item id must be numeric when present
                val domainItemId: Long? = it.query<String>("domainItemId")?.toLong()
                val attributeId: String? = it.query("attributeId")
                // A missing "Map View" query falls back to an empty string, so decodeURLParam
                // always receives a non-null value.
                val initialTitle: String = (it.query<String>("Map View") ?: "").decodeURLParam()

                // The same domainItemId goes into the Koin view model parameters and to the
                // screen.
                MapCaptureScreen.Content(
                    viewModel = koinViewModel(MapViewModel::class, parameters = {
                        parametersOf(domainItemId)
                    }),
                    domainItemId = domainItemId,
                    initialTitleVisible = true,
                    initialTitle = initialTitle,
                    onNavigate = { route ->
                        checkAutoSyncOnNavigate(route)
                        defaultOnNavigate(route)
                    },
                    onNavigateForResult = onNavigateForResult,
                    navigateBack = defaultOnBack,
                    navigateBackWithResult = onBackWithResult,
                )
            }
        }
    }
}

private fun onBottomSheetContent(bottomSheetContent: BottomSheetContent) {
}
