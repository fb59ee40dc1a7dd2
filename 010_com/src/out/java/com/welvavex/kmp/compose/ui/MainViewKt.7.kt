/*
 * Renders the integer, position-metadata and string type-view screens, passing each only the back
 * callback, and sends a target route to a destination. navigateFromRoute first reports the route
 * to the auto-sync check and logs it. It then picks the first matching branch. Routes that
 * matchesRouteWithBase accepts for a listed base are pushed onto the navigator unchanged. "/login"
 * is handed to the pop-up-to callback. "/app-chooser" and any other route go back.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.screens.TypeViewIntegerScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewPositionMetaDataScreen
import com.welvavex.kmp.compose.ui.screens.TypeViewStringScreen
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator

// Route-based content builders for the type-view screens and the navigation
// dispatch that picks a destination for a given route.

@Composable
private fun integerScreenContent(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    // The back stack entry is not read here, so route arguments never reach the screen.
    TypeViewIntegerScreen.Content(
        onBackPressed = onBack,
    )
}

@Composable
private fun positionMetaDataScreenContent(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    TypeViewPositionMetaDataScreen.Content(
        onBackPressed = onBack,
    )
}

@Composable
private fun stringScreenContent(
    onBack: () -> Unit,
    backStackEntry: BackStackEntry
) {
    TypeViewStringScreen.Content(
        onBackPressed = onBack,
    )
}

private fun navigateFromRoute(
    targetRoute: String,
    checkAutoSyncOnNavigate: (String?) -> Unit,
    navigator: Navigator,
    onNavigatePopUpTo: (String) -> Unit,
    onBack: () -> Unit
) {
    // Runs before any branch, so the sync check also sees routes that end in going back.
    checkAutoSyncOnNavigate(targetRoute)
    val route = targetRoute
    info("ModuleScreen - DomainItem Route- $route")
    when {

        route.matchesRouteWithBase("/domain-item") -> {

            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/documents-properties-view") -> {

            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/alt-image-markup") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/advance-locate-map-view") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/gis-feature-advance-locate-map-view") -> {
            navigator.navigate(route)
        }

        // Matched by exact equality, so a "/login" route carrying any extra suffix is not caught
        // here and falls through to the later checks.
        route == "/login" -> {
            onNavigatePopUpTo("/login")
        }
        route == "/app-chooser" -> {
            onBack.invoke()
        }
        route.matchesRouteWithBase("/gis-feature-screen") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/viewsListScreen") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/3dViewerWebView") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/3d-model-attributes-screen") -> {
            navigator.navigate(route)
        }
        route.matchesRouteWithBase("/project-details") -> {
            navigator.navigate(route)
        }

        route.matchesRouteWithBase("/gis-feature-create-screen") -> {
            navigator.navigate(route)
        }
        else -> {
            // Any route no branch accepts ends in going back rather than navigating.
            onBack.invoke()
        }
    }
}
