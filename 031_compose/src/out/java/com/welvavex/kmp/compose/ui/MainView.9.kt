/*
 * Builds the map route's screen: query values from the navigation back stack entry become an id, a
 * title and a child-id list, which configure both the Koin-injected map view model and the
 * stand-alone map screen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapScreen
import kotlinx.serialization.json.Json
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Map route: reads its arguments from the back stack entry, creates the map view model
// and shows the stand-alone map screen.
@Composable
private fun MapViewRoute(
    defaultOnBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // A missing query gives null; a non-numeric one makes toLong throw, while "12" gives 12L.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val passedAttributeId = backStackEntry.query<String>("attributeId")

    val childDomainItemIdString = backStackEntry.query<String>("childDomainItemId")
    // orEmpty turns an absent "Map View" query into an empty string, so decodeURLParam always gets
    // a non-null value.
    val mapViewTags = backStackEntry.query<String>("Map View").orEmpty()
    val title = decodeURLParam(mapViewTags)

    // Koin receives domainItemId, possibly null, plus a null second parameter.
    val mapViewModel = koinViewModel(MapViewModel::class, parameters = {
        parametersOf(domainItemId, null)
    })

    // The child ids arrive as a JSON array of longs.
    val childDomainItemIds: List<Long>? = childDomainItemIdString?.let {
        // Malformed JSON throws here; "[3,7]" gives listOf(3L, 7L), and an absent query leaves the
        // list null.
        Json.decodeFromString<List<Long>>(it)
    }

    // remember keeps one bottom-sheet lambda across recompositions, so the screen receives the
    // same instance each time.
    StandAloneMapScreen.Content(
        model = mapViewModel,
        domainItemId = domainItemId,
        enabled = true,
        title = title,
        onBottomSheetContent = remember { { it1: BottomSheetContent -> mapViewBottomSheetContent(it1) } },
        onBack = defaultOnBack,
        navigator = navigator,
        attributeId = passedAttributeId,
        selectedChildDomainItemIds = childDomainItemIds,
    )
}
