package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.data.repository.util.decodeURLParam
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.StandAloneMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Shows the standalone map screen for a back stack entry, built from its query values.
@Composable
private fun MapViewScreen(defaultOnBack: () -> Unit, navigator: Navigator, backStackEntry: BackStackEntry) {
    // A missing value yields null, but a present non-numeric one makes toLong() throw
    // NumberFormatException instead.
    val domainItemId: Long? = backStackEntry.query<String>("domainItemId")?.toLong()
    val attributeId: String? = backStackEntry.query<String>("attributeId")
    val childDomainItemId: Long? = backStackEntry.query<String>("childDomainItemId")?.toLong()
    // The title is read from the "Map View" query value and decoded even when it is missing.
    val title: String = (backStackEntry.query<String>("Map View") ?: "").decodeURLParam()
    // domainItemId is passed to Koin as the view model's parameter, so it receives null when the
    // query lacks it.
    val viewModel =
        koinViewModel<MapViewModel> { parametersOf(domainItemId) }
    // Always true, because this entry point only shows the standalone map.
    val isStandAlone: Boolean = true
    StandAloneMapScreen.Content(
        viewModel = viewModel,
        domainItemId = domainItemId,
        isStandAlone = isStandAlone,
        titleString = title,
        onExpandedTop = {},
        onBack = defaultOnBack,
        navigator = navigator,
        attributeId = attributeId,
        childDomainItemId = childDomainItemId,
    )
}
