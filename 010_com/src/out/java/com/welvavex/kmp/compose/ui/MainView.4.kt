package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.esrieditorapi.Geometry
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

// Map drawing route: reads the navigation arguments from the back stack entry, creates the
// map view model and shows the stand-alone map drawing screen.
@Composable
private fun StandAloneMapDrawingRoute(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry
) {
    // A missing domainItemId stays null, but a present non-numeric string makes toLong throw.
    val domainItemId = backStackEntry.query<String?>("domainItemId")?.toLong()
    val geometry = backStackEntry.query<String?>("selectedMapGeometry")
    val geometryType = backStackEntry.query<String?>("geometryType")
    val geometryTitle = backStackEntry.query<String?>("geometryTitle")
    // An absent flag means digitization stays enabled.
    val isDisableDigitization = backStackEntry.query<Boolean?>("isDisableDigitization") ?: false
    // domainItemId goes to Koin as the view model's constructor parameter.
    val mapViewModel: MapViewModel = koinViewModel(
        vmClass = MapViewModel::class, parameters = { parametersOf(domainItemId) })
    // geometryType is an ordinal into Geometry.Type.entries. A missing value selects the first
    // entry, and a non-numeric or out-of-range value throws.
    mapViewModel.initWithData(
        Geometry.Type.entries[geometryType?.toInt() ?: 0],
        geometry,
        geometryTitle,
        isDisableDigitization
    )
    // Drawing mode is always on here, and bottom sheet content updates are dropped.
    StandAloneMapDrawingScreen.Content(
        mapViewModel = mapViewModel,
        domainItemId = domainItemId,
        isDrawingMode = true,
        titleText = text(SharedRes.strings.select_location_from_map),
        onUpdateBottomSheetContent = { _: BottomSheetContent -> },
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator
    )
}
