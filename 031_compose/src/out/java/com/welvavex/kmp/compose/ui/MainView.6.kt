/*
 * Reads a navigation entry's query arguments, obtains a Koin-provided MapViewModel tied to the
 * domain item id, and seeds it with the geometry type, selection, title and digitization flag
 * before rendering the drawing screen with back callbacks and a bottom-sheet lambda.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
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

// Builds the stand-alone map drawing screen from the query arguments of a back stack entry
// and creates its view model for the given domain item.
@Composable
private fun mainViewContent(
    defaultOnBack: () -> Unit,
    onBackWithResult: (result: Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // An absent argument gives null, but a non-numeric value makes toLong throw.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val selectedGeometry = backStackEntry.query<String>("selectedMapGeometry")
    val collectGeometryType = backStackEntry.query<String>("geometryType")
    val collectGeometryTitle = backStackEntry.query<String>("geometryTitle")
    // A missing flag defaults to false.
    val isDisableDigitization = backStackEntry.query<Boolean>("isDisableDigitization") ?: false
    // Keying remember on domainItemId rebuilds the parameter lambda only when the id changes.
    val viewModel = koinViewModel<MapViewModel>(
        parameters = remember(domainItemId) { { parametersOf(domainItemId, null) } }
    )
    // The type string is used as an ordinal: "2" selects entries[2], null selects entries[0], and
    // an out-of-range number throws.
    viewModel.initWithData(
        Geometry.Type.entries[collectGeometryType?.toInt() ?: 0],
        selectedGeometry,
        collectGeometryTitle,
        isDisableDigitization
    )
    // The unkeyed remember keeps one sheet lambda across recompositions.
    StandAloneMapDrawingScreen.Content(
        Modifier,
        viewModel,
        domainItemId,
        true,
        text(SharedRes.strings.select_location_from_map),
        remember {
            { content: BottomSheetContent ->
                mainViewSheetContentLambda(content)
            }
        },
        defaultOnBack,
        onBackWithResult,
        navigator
    )
}
