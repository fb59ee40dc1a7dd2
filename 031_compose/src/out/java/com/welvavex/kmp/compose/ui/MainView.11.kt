/*
 * Turns navigation query values into the arguments of the map capture screen, builds its view
 * model through Koin and combines the navigation callbacks it receives.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.MapCaptureScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Map capture route: reads the domain item id, attribute id and title from the back stack
// entry's query and shows the map capture screen for them.
@Composable
private fun MapCaptureRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    onNavigateForResult: (String, String) -> Unit,
    defaultOnBack: () -> Unit,
    onBackWithResult: (String) -> Unit,
    backStackEntry: BackStackEntry
) {
    // A missing query gives a null id; a value that is not a whole number makes toLong throw.
    val domainItemIdStr = backStackEntry.query<String>("domainItemId")
    val domainItemId = domainItemIdStr?.toLong()
    val attributeId = backStackEntry.query<String>("attributeId")
    // The title is read under the key "Map View"; when it is absent, an empty string is decoded.
    val title = (backStackEntry.query<String>("Map View") ?: "").decodeURLParam()
    // Keyed on domainItemId, so the parameter lambda, which passes the id and null to
    // MapViewModel, is rebuilt only when the id changes.
    val parameters = remember(domainItemId) {
        { parametersOf(domainItemId, null) }
    }
    val viewModel = koinViewModel<MapViewModel>(parameters = parameters)
    MapCaptureScreen.Content(
        viewModel = viewModel,
        domainItemId = domainItemId,
        isSelected = true,
        title = title,
        onNavigateHome = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
            { destination: String ->
                checkAutoSyncOnNavigate(destination)
                // For every home destination, the auto-sync check runs before the default
                // navigation.
                defaultOnNavigate(destination)
            }
        },
        onNavigateForResult = onNavigateForResult,
        onBack = defaultOnBack,
        onBackWithResult = onBackWithResult
    )
}
