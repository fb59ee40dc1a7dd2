/*
 * Two private composables turn the query parameters of a navigation back-stack entry into screen
 * content. The map route reads an item id and a JSON geometry, gets a Koin MapViewModel built with
 * that id, starts compass navigation toward the parsed geometry, and shows AdvanceLocateMapScreen
 * as a locate session. The signature route passes an id and an action name to
 * DocumentSignatureStateScreen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.welvavex.data.repository.map.MapGeometry
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.AdvanceLocateMapScreen
import com.welvavex.kmp.compose.ui.screens.DocumentSignatureStateScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

@Composable
private fun mainViewMapScreen(
    defaultOnBack: () -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // A missing parameter gives a null id, but a value that is not a decimal number makes toLong
    // throw.
    val domainItemId = backStackEntry.query<String>("domainItemId")?.toLong()
    val domainItemGeometry = backStackEntry.query<String>("geometry")?.toString()

    val viewModel = koinViewModel(MapViewModel::class) {
        parametersOf(domainItemId)
    }

    val geometry = domainItemGeometry?.let { MapGeometry.parseJsonGeometry(it) }
    // This call sits directly in the composable body, so it runs again on every recomposition.
    viewModel.initCompassNavigation(geometry)

    // remember keeps one no-op lambda, so the screen receives the same instance across
    // recompositions.
    val updateBottomSheet: (BottomSheetContent) -> Unit = remember {
        {
        }
    }

    AdvanceLocateMapScreen.Content(
        viewModel = viewModel,
        domainItemId = domainItemId,
        isLocateSession = true,
        excludedDomainIds = "",
        updateBottomSheet = updateBottomSheet,
        onBackClicked = defaultOnBack,
        navigator = navigator,
        destGeometry = geometry
    )
}

@Composable
private fun mainViewDocumentSignature(
    onBackWithResult: (Any) -> Unit,
    defaultOnBack: () -> Unit,
    backStackEntry: BackStackEntry,
) {
    // Nothing is shown unless both query parameters are present
    val domainItemId = backStackEntry.query<String>("DOMAIN_ID")
        ?.toLong() ?: return
    val actionName = backStackEntry.query<String>("ACTION_NAME")
        ?: return
    DocumentSignatureStateScreen.Content(
        domainItemId,
        actionName,
        onBackWithResult,
        defaultOnBack
    )
}
