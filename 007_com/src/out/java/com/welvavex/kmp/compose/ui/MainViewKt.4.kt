/*
 * Builds a map screen for one domain item from the back-stack entry's query arguments, and picks
 * which navigation callback handles a route string. The map content parses ids, title and flags,
 * then passes them with a view model keyed by the selected id to DomainItemMapScreen.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.ui.common.bottomsheet.BottomSheetContent
import com.welvavex.kmp.compose.ui.content.map.MapViewModel
import com.welvavex.kmp.compose.ui.screens.DomainItemMapScreen
import moe.tlaster.precompose.koin.koinViewModel
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.query
import org.koin.core.parameter.parametersOf

// Builds the domain item map screen from the route's query arguments.
@Composable
private fun DomainItemMapContent(
    defaultOnBack: () -> Unit,
    onBackWithResult: (Any?) -> Unit,
    navigator: Navigator,
    backStackEntry: BackStackEntry,
) {
    // A missing query gives null, but a present value that is not numeric makes toLong throw;
    // defaultItemId below behaves the same way.
    val selectedId = backStackEntry.query<String>("domainItemId")?.toLong()
    val title = backStackEntry.query<String>("Domain Item Map View") ?: ""
    val highlightChild =
        backStackEntry
            .query<String>("defaultItemId")
            ?.toLong()

    // A missing flag stays null here and becomes true when passed to the screen, so only an
    // explicit false hides actions or child items.
    val showActions = backStackEntry.query<Boolean>("showActions")
    val showChildDomainItems =
        backStackEntry.query<Boolean>("showChildDomainItems")

    val gisAssetModelString =
        backStackEntry.query<String>("gisAssetModel")

    val mapViewModel =
        koinViewModel<MapViewModel> {
            // The possibly null selectedId is the Koin parameter for building MapViewModel.
            parametersOf(selectedId)
        }

    DomainItemMapScreen.Content(
        viewModel = mapViewModel,
        selectedId = selectedId,
        showBackButton = true,
        title = title,
        onShowBottomSheet = { bottomSheetContent: BottomSheetContent ->
            `MainView$lambda$163$lambda$162$lambda$161$lambda$160$lambda$159$lambda$158$lambda$151$lambda$150$lambda$84$lambda$83$lambda$82`(bottomSheetContent)
        },
        defaultOnBack = defaultOnBack,
        onBackWithResult = onBackWithResult,
        navigator = navigator,
        highlightChild = highlightChild,
        showActions = showActions ?: true,
        showChildDomainItems = showChildDomainItems ?: true,
        gisAssetModelString = gisAssetModelString,
    )
}

private fun navigateOnRoute(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigateLaunchSingleTop: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // The auto-sync check runs before every route, including ones that match no branch.
    checkAutoSyncOnNavigate.invoke(route)

    when (route) {
        "/home" -> {
            // Only "/home" uses the single-top callback; the module detail pattern and all other
            // routes go to defaultOnNavigate alike.
            defaultOnNavigateLaunchSingleTop.invoke(route)
        }

        "/module_detail/{isSingleApp}" -> {
            defaultOnNavigate.invoke(route)
        }

        else -> {
            defaultOnNavigate.invoke(route)
        }
    }
}
