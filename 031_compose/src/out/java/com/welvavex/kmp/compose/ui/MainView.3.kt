/*
 * Routes navigation requests from the main view's screens into a precompose Navigator, and hosts a
 * few screen entries. Each handler takes one route string. All handlers except the single-app one
 * first pass that route to checkAutoSyncOnNavigate. The handler then either pushes the route
 * directly when it matches a known path, or hands it to a caller-supplied callback that goes back,
 * navigates, or navigates with a pop-up to "/login". The value-change helpers pass attribute
 * editor events to the model-attributes or GIS-feature view model. The composable entries record
 * an analytics screen view once, then render their screen with back and navigate callbacks
 * attached.
 */
package com.welvavex.kmp.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import com.welvavex.kmp.compose.matchesRoute
import com.welvavex.kmp.compose.matchesRouteWithBase
import com.welvavex.kmp.compose.ui.content.domainitem.AttributeEditorUiEvent
import com.welvavex.kmp.compose.ui.content.map.GISFeatureItemViewModel
import com.welvavex.kmp.compose.ui.screens.AppChooserFromListScreen
import com.welvavex.kmp.compose.ui.screens.AppChooserScreen
import com.welvavex.kmp.compose.ui.screens.AttachmentsScreen
import com.welvavex.kmp.compose.ui.trimbleconnect.ModelAttributesViewModel
import com.welvavex.kmp.core.analytics.AnalyticsInterface
import com.welvavex.kmp.core.analytics.ScreenName
import com.welvavex.kmp.util.info
import moe.tlaster.precompose.navigation.BackStackEntry
import moe.tlaster.precompose.navigation.NavOptions
import moe.tlaster.precompose.navigation.Navigator
import moe.tlaster.precompose.navigation.PopUpTo

/**
 * Navigation handler for domain item and related screens.
 */
private fun domainItemRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    defaultOnBack: () -> Unit,
    route: String,
) {
    // The auto-sync check runs before any branch, so it also runs for routes that end in
    // defaultOnBack rather than a push.
    checkAutoSyncOnNavigate(route)

    info("ModuleScreen - DomainItem Route- $route")
    // Conditions are tested from top to bottom and the first true one wins, so a route that
    // matches several bases takes the earliest branch.
    when {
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
        // This is an exact comparison, not a base match. "/login" is not pushed; it goes through
        // defaultOnNavigatePopUpTo with "/login" as its own target.
        route == "/login" -> {
            defaultOnNavigatePopUpTo("/login")
        }
        // "/app-chooser" is not pushed on top of this screen but resolved with defaultOnBack,
        // which is the same outcome as the else branch.
        route == "/app-chooser" -> {
            defaultOnBack()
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
            // Any route not listed above results in a back action rather than a navigation.
            defaultOnBack()
        }
    }
}

/**
 * Helper to handle value change events for model attributes.
 */
private fun onModelAttributeValueChanged(
    modelAttributesViewModel: ModelAttributesViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent,
) {
    // Only forwards the event; how the edit is applied is up to ModelAttributesViewModel.
    modelAttributesViewModel.onValueChanged(event)
}

/**
 * Navigation handler for model attributes screen.
 */
private fun modelAttributesRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String,
) {
    checkAutoSyncOnNavigate(route)
    // Only the model-attributes path is pushed; every other route leads to defaultOnBack.
    when {
        matchesRouteWithBase("/3d-model-attributes-screen", route) -> {
            navigator.navigate(route)
        }
        else -> {
            defaultOnBack()
        }
    }
}

/**
 * Helper to handle value change events for GIS feature attributes.
 */
private fun onGisFeatureValueChanged(
    gisFeatureItemViewModel: GISFeatureItemViewModel,
    event: AttributeEditorUiEvent.ValueChangedEvent,
) {
    // Only forwards the event; how the edit is applied is up to GISFeatureItemViewModel.
    gisFeatureItemViewModel.onValueChanged(event)
}

/**
 * Navigation handler for GIS feature detail screen.
 */
private fun gisFeatureRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnBack: () -> Unit,
    route: String,
) {
    checkAutoSyncOnNavigate(route)
    when {
        matchesRouteWithBase("/gis-feature-advance-locate-map-view", route) -> {
            navigator.navigate(route)
        }
        matchesRouteWithBase("/gis-feature-screen", route) -> {
            navigator.navigate(route)
        }
        matchesRouteWithBase("/domain-item", route) -> {
            navigator.navigate(route)
        }
        // PopUpTo.First() is passed with the push, so the back stack is trimmed toward its first
        // entry before module detail is shown. A later back press therefore does not walk through
        // the GIS screens.
        matchesRouteWithBase("/module_detail/{isSingleApp}", route) -> {
            navigator.navigate(route, NavOptions(popUpTo = PopUpTo.First()))
        }
        else -> {
            defaultOnBack()
        }
    }
}

/**
 * Navigation handler for module detail screen.
 */
private fun moduleDetailRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    checkAutoSyncOnNavigate(route)
    // Exact string equality against the literal placeholder text; a route such as
    // "/module_detail/true" does not match and goes to defaultOnNavigate.
    if (route == "/module_detail/{isSingleApp}") {
        navigator.navigate(route)
    } else {
        defaultOnNavigate(route)
    }
}

/**
 * Navigation handler for single-app mode.
 */
private fun singleAppRouteHandler(
    navigator: Navigator,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // Unlike the other handlers, this one never calls checkAutoSyncOnNavigate.
    when {
        matchesRoute("/module_detail/{isSingleApp}", route) -> {
            navigator.navigate(route)
        }
        matchesRouteWithBase("/gis-feature-screen", route) -> {
            // GIS Feature screen navigating to itself: pop current then push fresh
            navigator.popBackStack()
            navigator.navigate(route)
        }
        else -> {
            defaultOnNavigate(route)
        }
    }
}

/**
 * Navigation handler for login screen.
 */
private fun loginRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    defaultOnNavigatePopUpTo: (String) -> Unit,
    route: String,
) {
    checkAutoSyncOnNavigate(route)
    // Only "/login" takes the pop-up path. Both other branches call defaultOnNavigate with the
    // route unchanged.
    when (route) {
        "/module_detail/{isSingleApp}" -> defaultOnNavigate(route)
        "/login" -> defaultOnNavigatePopUpTo("/login")
        else -> defaultOnNavigate(route)
    }
}

/**
 * Default navigation handler.
 */
private fun defaultRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // Adds no routing of its own; the auto-sync check is its only extra step before the default
    // navigation.
    checkAutoSyncOnNavigate(route)
    defaultOnNavigate(route)
}

/**
 * Fallback navigation handler.
 */
private fun fallbackRouteHandler(
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    route: String,
) {
    // Same steps as defaultRouteHandler: the auto-sync check, then the default navigation.
    checkAutoSyncOnNavigate(route)
    defaultOnNavigate(route)
}

private fun navigateOrGoBack(navigator: Navigator, route: String) {
    // An empty route is treated as a back request. For example, "" calls goBack, while
    // "/project-details" is pushed.
    if (route.isEmpty()) {
        navigator.goBack()
    } else {
        navigator.navigate(route)
    }
}

private fun navigateSingleTop(navigator: Navigator, route: String) {
    // launchSingleTop keeps a second copy of the route from being stacked when it is already the
    // top entry.
    navigator.navigate(route, NavOptions(launchSingleTop = true))
}

private fun navigatePopUp(navigator: Navigator, route: String) {
    // Combines single-top with PopUpTo.First(), so the stack is cut back toward its first entry as
    // the route is shown.
    navigator.navigate(route, NavOptions(launchSingleTop = true, popUpTo = PopUpTo.First()))
}

@Composable
private fun attachmentsEntry(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    entry: BackStackEntry,
) {
    // LaunchedEffect keyed on Unit fires once when this entry enters composition, so
    // recompositions do not log repeat screen views.
    LaunchedEffect(Unit) { analytics.screenView(ScreenName.Attachments, emptyMap()) }
    AttachmentsScreen.Content(onBack = defaultOnBack)
}

@Composable
private fun appChooserEntry(
    analytics: AnalyticsInterface,
    defaultOnBack: () -> Unit,
    checkAutoSyncOnNavigate: (String) -> Unit,
    defaultOnNavigate: (String) -> Unit,
    entry: BackStackEntry,
) {
    // This log call sits in the composable body, so it runs on every composition of the entry, not
    // once like the screen-view event.
    info("++++++ MainView: AppChooserScreen.route")
    LaunchedEffect(Unit) { analytics.screenView(ScreenName.App_Chooser, emptyMap()) }
    // The lambda is remembered with both callbacks as keys, so onNavigate stays the same instance
    // across recompositions until one of those callbacks changes.
    val appChooserHandler = remember(checkAutoSyncOnNavigate, defaultOnNavigate) {
        { route: String -> appChooserRouteHandler(checkAutoSyncOnNavigate, defaultOnNavigate, route) }
    }
    AppChooserScreen.Content(onBack = defaultOnBack, onNavigate = appChooserHandler)
}

@Composable
private fun appChooserFromListEntry(
    defaultOnBack: () -> Unit,
    entry: BackStackEntry,
) {
    // This entry sends no screen-view event and gives the screen only a back callback, with no
    // navigate callback.
    AppChooserFromListScreen.Content(onBack = defaultOnBack)
}
