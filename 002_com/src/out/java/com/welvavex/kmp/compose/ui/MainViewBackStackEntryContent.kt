/*
 * Renders the module screen for one back stack entry and wires up its navigation callbacks. invoke
 * reads the app name, bottom bar selection and single-app flag from the entry. It then builds a
 * route handler and a back-to-projects action, and passes them with the injected result callback
 * to ModuleScreen.Content. The route handler reports every route to checkAutoSyncOnNavigate before
 * deciding whether to push it, pop up to login or go back.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.screens.ModuleScreen
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo
import moe.tlaster.precompose.navigation.path
import moe.tlaster.precompose.navigation.query

/**
 * Content block for the [ModuleScreen] back stack entry in the main view.
 */
internal class MainViewBackStackEntryContent(
    private val onNavigateForResult: suspend (String) -> Any?,
    private val checkAutoSyncOnNavigate: (String) -> Unit,
    private val navigator: Navigator,
    private val defaultOnNavigatePopUpTo: (String) -> Unit,
    private val defaultOnBack: () -> Unit
) {
    @Composable
    fun invoke(moduleEntry: BackStackEntry) {
        // The query result is nullable, so appNameValue below turns a null into an empty string
        // before it reaches the screen.
        val appName = moduleEntry.query<String>("APP_NAME", "")
        // When the entry carries no selection, this is passed on to the screen as null.
        val initialBottomBarSelection = moduleEntry.query<String?>("BOTTOM_BAR_SELECTION", null)
        val appNameValue = appName ?: ""
        // A missing or null path value counts as false.
        val isSingleApp = moduleEntry.path<Boolean>("isSingleApp", null) ?: false
        val onNavigateToDocIndexDomainItem: (String) -> Unit = { route ->
            checkAutoSyncOnNavigate(route)
            info("ModuleScreen - DomainItem Route- $route")
            when {
                // Branches are tried in order and the first match wins; each listed route family
                // is pushed onto the navigator unchanged.
                matchesRouteWithBase("/domain-item", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/documents-properties-view", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/alt-image-markup", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/advance-locate-map-view", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) -> {
                    navigator.navigate(route)
                }
                // Login and app-chooser match exact strings only; login goes through the injected
                // pop-up-to handler rather than a plain push.
                route == "/login" -> {
                    defaultOnNavigatePopUpTo.invoke("/login")
                }
                route == "/app-chooser" -> {
                    defaultOnBack.invoke()
                }
                matchesRouteWithBase("/gis-feature-screen", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/viewsListScreen", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/3dViewerWebView", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/3d-model-attributes-screen", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/project-details", route) -> {
                    navigator.navigate(route)
                }
                matchesRouteWithBase("/gis-feature-create-screen", route) -> {
                    navigator.navigate(route)
                }
                else -> {
                    // Any route not listed above falls back to the default back action, so a new
                    // destination must get its own branch to be reachable from here.
                    defaultOnBack.invoke()
                }
            }
        }
        // Pops the entries above the projects list but keeps the list itself, because inclusive is
        // false.
        val onBackToProjects: () -> Unit = {
            navigator.goBack(
                PopUpTo(route = "/projects-list", inclusive = false)
            )
        }

        ModuleScreen.Content(
            appName = appNameValue,
            isSingleApp = isSingleApp,
            initialBottomBarSelection = initialBottomBarSelection,
            onNavigateForResult = onNavigateForResult,
            onNavigateToDocIndexDomainItem = onNavigateToDocIndexDomainItem,
            onBackToProjects = onBackToProjects,
        )
    }
}
