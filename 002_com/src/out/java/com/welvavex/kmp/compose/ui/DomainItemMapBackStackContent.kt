/*
 * Reads navigation query values from a back stack entry, obtains a Koin-provided map view model
 * for the item in domain-item map mode, and renders the domain item map screen with those values
 * plus the callbacks and navigator this class holds.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.content.map.MapMode
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

class DomainItemMapBackStackContent(
    private val defaultOnBack: () -> Unit,
    private val onBackWithResult: (Any?) -> Unit,
    private val navigator: Navigator,
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing id gives null, while a non-numeric value makes toLong throw; "42" becomes 42L.
        val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
        // The title comes from the query key "Domain Item Map View" and falls back to an empty
        // string.
        val title = backStackEntry.query<String>("Domain Item Map View") ?: ""
        val highlightChildDomainItemId = backStackEntry.query<String>("defaultItemId")?.toLong()
        // A missing flag stays null and is shown as true below.
        var shouldShowActions = backStackEntry.query<Boolean>("showActions")
        var showChildDomainItems = backStackEntry.query<Boolean>("showChildDomainItems")
        val gisAssetModelString = backStackEntry.query<String>("gisAssetModel")
        // The item id, the map mode and null are handed to Koin as the view model's parameters.
        val mapViewModel: MapViewModel = koinViewModel(vmClass = MapViewModel::class) {
            parametersOf(domainItemId, MapMode.DOMAIN_ITEM_MAP_MODE, null)
        }
        DomainItemMapScreen.Content(
            model = mapViewModel,
            domainItemId = domainItemId,
            enabled = true,
            title = title,
            onBottomSheetContent = {},
            defaultOnBack = defaultOnBack,
            onBackWithResult = onBackWithResult,
            navigator = navigator,
            highlightChildDomainItemId = highlightChildDomainItemId,
            showActions = shouldShowActions ?: true,
            showChildDomainItems = showChildDomainItems ?: true,
            gisAssetModel = gisAssetModelString
        )
    }
}
