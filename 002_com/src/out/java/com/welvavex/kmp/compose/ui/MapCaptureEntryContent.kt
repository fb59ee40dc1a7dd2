/*
 * Shows the map-capture screen for one back-stack entry. It reads the item id and title from the
 * entry's query, gets a MapViewModel from Koin with that id, and passes the constructor's
 * navigation and back callbacks to MapCaptureScreen.Content.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.MapCaptureScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

class MapCaptureEntryContent(
    val checkAutoSyncOnNavigate: (path: String) -> Unit,
    val defaultOnNavigate: (path: String) -> Unit,
    val onNavigateForResult: suspend (path: String) -> Any?,
    val defaultOnBack: () -> Unit,
    val onBackWithResult: (result: Any?) -> Unit
) {

    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing domainItemId gives null, but a non-numeric value makes toLong throw.
        val domainItemId: Long? = backStackEntry.query<String?>("domainItemId")?.toLong()
        val attribId: String? = backStackEntry.query<String?>("attributeId")
        // The title comes from the "Map View" query key; if the key is absent, an empty string is
        // decoded.
        val title = decodeURLParam(backStackEntry.query<String?>("Map View") ?: "")

        val mapViewModel: MapViewModel = koinViewModel(parameters = {
            parametersOf(domainItemId, null)
        })

        // Each navigation runs the auto-sync check before the default navigation.
        val onNavigate = { path: String ->
            checkAutoSyncOnNavigate(path)
            defaultOnNavigate(path)
        }

        // The top bar is always shown here.
        MapCaptureScreen.Content(
            mapViewModel = mapViewModel,
            domainItemId = domainItemId,
            topBarVisible = true,
            title = title,
            onNavigate = onNavigate,
            onNavigateForResult = onNavigateForResult,
            onBack = defaultOnBack,
            onBackWithResult = onBackWithResult
        )
    }
}
