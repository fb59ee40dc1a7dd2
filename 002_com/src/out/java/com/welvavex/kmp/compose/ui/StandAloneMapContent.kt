/*
 * Reads map settings from a navigation back-stack entry's query parameters, gets a map view model
 * from Koin for the chosen item, and shows the stand-alone map screen with its bottom sheet
 * visible.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

class StandAloneMapContent(
    val defaultOnBack: () -> Unit,
    private val navigator: Navigator
) {
    @Composable
    operator fun invoke(backStackEntry: BackStackEntry) {
        // A missing parameter gives null, but a present value that is not a whole number makes
        // toLong throw.
        val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
        val attributeId = backStackEntry.query<String>("attributeId")
        val selectedChildDomainItemId = backStackEntry.query<String>("childDomainItemId")?.toLong()
        // A missing title becomes an empty string before URL decoding.
        val title = (backStackEntry.query<String>("Map View") ?: "").decodeURLParam()

        // The second Koin parameter is always null here.
        val mapViewModel: MapViewModel =
            koinViewModel(parameters = { parametersOf(domainItemId, null) })

        StandAloneMapScreen.Content(
            viewModel = mapViewModel,
            domainItemId = domainItemId,
            isBottomSheetVisible = true,
            title = title,
            onPushPin = { _: BottomSheetContent -> },
            defaultOnBack = defaultOnBack,
            rootNavigator = navigator,
            attributeId = attributeId,
            childDomainItemId = selectedChildDomainItemId
        )
    }
}
